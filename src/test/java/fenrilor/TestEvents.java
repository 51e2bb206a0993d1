package fenrilor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;

import utility.DataRoot;
import utility.DebugFrame;
import utility.OptionDialog;

/**
 * Test helper: writes small events (WIN .evt in both layouts, .ch and .txt) and loads them the
 * way the program does.
 */
public class TestEvents {
    /** Three stations whose name, code and distance orders all differ. */
    public static final String[] NAMES = {"N.BBBH", "N.AAAH", "N.CCCH"};
    public static final double[] LATITUDES = {36.5, 37.0, 36.1};
    public static final int[] CODES = {0x0300, 0x0200, 0x0100};
    public static final String[] COMPONENTS = {"U", "N", "E"};
    public static final int SAMP = 100;
    public static final int SECONDS = 8;

    /** 2008-06-14 08:43:40, the first second of every event written here. */
    public static Calendar start() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2008, 5, 14, 8, 43, 40);
        return c;
    }

    /** A zero-mean pattern around an offset: small in the first three seconds, large after. */
    public static int sample(int code, int i) {
        int amp = i / SAMP < 3 ? 1 + (code & 3) : 10000000;
        return 1000 + (code & 0xff) + amp * ((i % 10) * 2 - 9);
    }

    /** Writes NAME.ch, NAME.txt (origin 2.5 s after the start at 36N 140E) and NAME.evt. */
    public static File event(File dir, String name, boolean win32) throws IOException {
        channelTable(new File(dir, name + ".ch"), "");
        write(new File(dir, name + ".txt"), "ORIGIN TIME : 2008/06/14 08:43:42.5\nLATITUDE : 36.00N\n"
            + "LONGITUDE : 140.00E\nDEPTH : 10km\nMAGNITUDE : 5.0\n");
        byte[][][] blocks = new byte[SECONDS][9][];
        for (int sec = 0; sec < SECONDS; sec++) {
            for (int k = 0; k < 9; k++) {
                int code = CODES[k / 3] + k % 3;
                int[] s = new int[SAMP];
                for (int i = 0; i < SAMP; i++) s[i] = sample(code, sec * SAMP + i);
                blocks[sec][k] = block(code, s, win32);
            }
        }
        File evt = new File(dir, name + ".evt");
        evt(evt, win32, blocks);
        return evt;
    }

    /** The three stations' channels, each line with its place, after the given lines. */
    public static void channelTable(File f, String lines) throws IOException {
        StringBuilder b = new StringBuilder("# code flag delay station comp\n" + lines);
        for (int k = 0; k < 9; k++) {
            b.append(String.format("%04X 1 0 %s %s 6 27 200.0 m/s 1.00 0.70 0 1.0e-7 %.2f 140.00 100%n",
                CODES[k / 3] + k % 3, NAMES[k / 3], COMPONENTS[k % 3], LATITUDES[k / 3]));
        }
        write(f, b.toString());
    }

    public static void write(File f, String text) throws IOException {
        PrintWriter w = new PrintWriter(f, "UTF-8");
        w.print(text);
        w.close();
    }

    /** One channel block, with the smallest difference size that holds the samples. */
    public static byte[] block(int code, int[] s, boolean win32) {
        long max = 0;
        for (int i = 1; i < s.length; i++) {
            long d = (long) s[i] - s[i - 1];
            max = Math.max(max, d < 0 ? -d - 1 : d);
        }
        int size = max < 8 ? 0 : max < 128 ? 1 : max < 32768 ? 2 : max < 8388608 ? 3 : 4;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if (win32) {
            b.write(1);
            b.write(2);
        }
        writeBytes(b, code, 2);
        writeBytes(b, (size << 12) | s.length, 2);
        writeBytes(b, s[0], 4);
        for (int i = 1; i < s.length; i++) {
            int d = s[i] - s[i - 1];
            if (size > 0) {
                writeBytes(b, d, size);
            } else if (i % 2 == 1) {
                int next = i + 1 < s.length ? s[i + 1] - s[i] : 0;
                b.write(((d & 0xf) << 4) | (next & 0xf));
            }
        }
        return b.toByteArray();
    }

    /** The seconds of an event, each a set of channel blocks, in the classic or the 32 layout. */
    public static void evt(File f, boolean win32, byte[][][] seconds) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (win32) writeBytes(out, 0, 4);
        Calendar t = start();
        for (byte[][] second : seconds) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (byte[] block : second) body.write(block);
            int year = t.get(Calendar.YEAR);
            int[] date = {year % 100, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
                t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND)};
            if (win32) {
                out.write(bcd(year / 100));
                for (int v : date) out.write(bcd(v));
                out.write(0);
                writeBytes(out, 0, 4);
                writeBytes(out, body.size(), 4);
            } else {
                writeBytes(out, body.size() + 10, 4);
                for (int v : date) out.write(bcd(v));
            }
            body.writeTo(out);
            t.add(Calendar.SECOND, 1);
        }
        FileOutputStream fo = new FileOutputStream(f);
        out.writeTo(fo);
        fo.close();
    }

    static int bcd(int v) {
        return (v / 10) << 4 | v % 10;
    }

    static void writeBytes(ByteArrayOutputStream b, int v, int n) {
        for (int k = n - 1; k >= 0; k--) b.write(v >> (8 * k));
    }

    /** Reads an event into a new DataRoot as Frame1 does; returns FileRead's result. */
    public static int read(DataRoot data, File evt, String readComp, File systemDir) {
        Dialogs.start();
        data.setDebug(new DebugFrame());
        data.atov_ratio = 20;
        data.setSystemDir(systemDir.getPath());
        DialogFileReading reading = new DialogFileReading(new JFrame());
        reading.showDialog(data, evt, readComp);
        int ret = reading.FileRead();
        reading.dispose();
        return ret;
    }

    /** Options as on a first start: any EqWave.ini from another test is removed first. */
    public static OptionDialog freshOptions() {
        new File("EqWave.ini").delete();
        return new OptionDialog();
    }

    /** A shown Frame1 with the event opened through SetFile_and_Show, loaded and drawn. */
    public static Frame1 open(final File evt, final OptionDialog options) {
        Dialogs.start();
        final Frame1 f = new Frame1();
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        Dialogs.onEdt(new Runnable() {
            public void run() {
                f.initObject(new DebugFrame(), evt, options);
                f.setVisible(true);
                f.SetFile_and_Show();
            }
        });
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && !t.isDaemon()) {
                try {
                    t.join(20000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        Dialogs.waitFor("waveforms drawn", () -> f.drawingComponent1.getDotPerSec() > 0);
        return f;
    }
}
