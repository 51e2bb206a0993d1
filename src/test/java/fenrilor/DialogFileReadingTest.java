/*
 * Writes small WIN events with TestEvents and reads each one through DialogFileReading into a
 * DataRoot, then checks what was loaded: traces, start and length, hypocentre, distances, the
 * channel table's rules and fallback, both hypocentre text layouts and picks from a readings file.
 * A test that reads again first takes a new DataRoot, and messages raised while reading gather in
 * Dialogs.seen, which is cleared before each test.
 */
package fenrilor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.DataRoot;
import utility.StInfo;
import utility.WinCh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DialogFileReadingTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    DataRoot data = new DataRoot();

    @Before
    public void clearMessages() {
        Dialogs.seen.clear();
    }

    /**
     * Returns FileRead's result: 1 when the event loaded, -1 when no channel table is found. The
     * temporary folder is also the system folder.
     */
    int read(File evt, String readComp) {
        return TestEvents.read(data, evt, readComp, dir.getRoot());
    }

    /** The hypocentre every test event has: 2.5 s after the start at 36N 140E, 10 km, M5.0. */
    void assertHypocentre() {
        assertTrue(data.eqInfo.available);
        assertEquals(TestEvents.start().getTimeInMillis() + 2500, data.eqInfo.originTime.getTimeInMillis());
        assertArrayEquals(new double[] {36.0, 140.0, 10.0, 5.0}, new double[] {data.eqInfo.latitude,
            data.eqInfo.longitude, data.eqInfo.depth, data.eqInfo.magnitude}, 1e-9);
    }

    WinCh trace(int code) {
        return data.searchWinCh(code);
    }

    @Test
    public void openReadsTracesTimesHypocentreAndDistances() throws Exception {
        assertEquals(1, read(TestEvents.event(dir.getRoot(), "ev", false), "ALL"));
        assertEquals(9, data.noData);
        assertEquals(TestEvents.start().getTimeInMillis(), data.startCalendar.getTimeInMillis());
        assertEquals(TestEvents.SECONDS, data.lengthInSec);
        for (int code : new int[] {0x0100, 0x0201, 0x0302}) {
            int[] expected = new int[TestEvents.SECONDS * TestEvents.SAMP];
            for (int i = 0; i < expected.length; i++) {
                // Expected is the written sample less its offset 1000 + low byte; e.g. 0x0201
                // (AAAH's N) sample 0 has amplitude 2, so it is written as 1001 - 18 = 983 and
                // read as -18.
                expected[i] = TestEvents.sample(code, i) - 1000 - (code & 0xff);
            }
            assertArrayEquals(expected, trace(code).array);
        }
        assertHypocentre();
        // All stations are at 140E, so 0.1, 0.5 and 1.0 degree of latitude from the 36.0 epicentre
        // give about 11.1, 55.6 and 111.2 km.
        assertEquals(11.1, data.searchStation("N.CCCH").epDistance, 0.2);
        assertEquals(55.6, data.searchStation("N.BBBH").epDistance, 0.5);
        assertEquals(111.2, data.searchStation("N.AAAH").epDistance, 1.0);

        DataRoot classic = data;
        // The same event in the 32 layout, written to a new folder so its ev.* files stay apart,
        // must give the same nine arrays, matched by channel code.
        data = new DataRoot();
        File dir32 = dir.newFolder();
        assertEquals(1, TestEvents.read(data, TestEvents.event(dir32, "ev", true), "ALL", dir32));
        assertEquals(TestEvents.start().getTimeInMillis(), data.startCalendar.getTimeInMillis());
        for (int i = 0; i < 9; i++) {
            WinCh w = (WinCh) classic.win.elementAt(i);
            assertArrayEquals(w.array, trace(w.getChannelCode()).array);
        }
    }

    /** Ten samples from start whose differences are the largest and the most negative of the size. */
    static int[] samples(int size, int start) {
        // Step per size: 7 for nibbles, 2^(8·size-1)-1 for sizes 1 to 3 (127, 32767, 8388607), and
        // 2^30 for size 4 so the running sums stay inside int; block then picks exactly this size.
        long max = size == 0 ? 7 : size == 4 ? 1 << 30 : (1L << (8 * size - 1)) - 1;
        int[] s = new int[10];
        s[0] = start;
        // Odd steps add max and even ones subtract max+1; for size 1 from 0 this gives 0, 127, -1,
        // 126, -2.
        for (int i = 1; i < 10; i++) s[i] = (int) (s[i - 1] + (i % 2 == 1 ? max : -max - 1));
        return s;
    }

    static void assertDecoded(int[] expected, WinCh w, int second) {
        for (int i = 1; i < 10; i++) {
            // There are ten samples per second, so second s starts at index s*10. Only differences
            // from that first sample are compared, within 1, since the loaded trace has its offset
            // taken off.
            long got = (long) w.array[second * 10 + i] - w.array[second * 10];
            assertEquals(w.getName() + " sample " + i, (long) expected[i] - expected[0], got, 1);
        }
    }

    @Test
    public void decodingOfEveryDifferenceSizeGapsSkippedAndUnknownChannels() throws Exception {
        StringBuilder table = new StringBuilder();
        // Codes are 0x0A00 + size*2 + comp, with a U and an N per size; e.g. size 3's N is 0x0A07
        // on N.DEC3.
        for (int size = 0; size <= 4; size++) {
            for (int comp = 0; comp < 2; comp++) {
                table.append(String.format("%04X 1 0 N.DEC%d %s 6 27 200 m/s 1 0.7 0 1e-7 36.0 140.0 0%n",
                    0x0A00 + size * 2 + comp, size, comp == 0 ? "U" : "N"));
            }
        }
        TestEvents.write(new File(dir.getRoot(), "dec.ch"), table.toString());
        byte[][][] seconds = new byte[3][][];
        for (int sec = 0; sec < 3; sec++) {
            List<byte[]> blocks = new ArrayList<byte[]>();
            for (int size = 0; size <= 4; size++) {
                for (int comp = 0; comp < 2; comp++) {
                    // Second 1 lacks 0x0A02, size 1's U, so exist must be false there and only
                    // there.
                    if (sec == 1 && size == 1 && comp == 0) continue;
                    blocks.add(TestEvents.block(0x0A00 + size * 2 + comp, samples(size, sec * 1000 - comp), false));
                }
                // 0x0B00 has no table line, so each second carries one block of an unknown
                // channel.
                if (size == 2) blocks.add(TestEvents.block(0x0B00, samples(2, 5), false));
            }
            seconds[sec] = blocks.toArray(new byte[0][]);
        }
        File evt = new File(dir.getRoot(), "dec.evt");
        TestEvents.evt(evt, false, seconds);

        // Under ALL, noData counts the ten table channels plus the unknown one, which raises a
        // message. Under UD only the five U channels count and no such message appears.
        for (String readComp : new String[] {"ALL", "UD"}) {
            data = new DataRoot();
            Dialogs.seen.clear();
            assertEquals(1, read(evt, readComp));
            assertEquals(readComp.equals("ALL") ? 11 : 5, data.noData);
            assertEquals(5, data.seibun[0].noUD);
            assertEquals(readComp.equals("ALL"), Dialogs.anyMessage("1個のチャンネルデータが不明です"));
            for (int size = 0; size <= 4; size++) {
                for (int comp = 0; comp < (readComp.equals("ALL") ? 2 : 1); comp++) {
                    WinCh w = trace(0x0A00 + size * 2 + comp);
                    for (int sec = 0; sec < 3; sec++) {
                        boolean gap = sec == 1 && size == 1 && comp == 0;
                        assertEquals(!gap, w.exist[sec]);
                        if (!gap) assertDecoded(samples(size, sec * 1000 - comp), w, sec);
                    }
                }
            }
        }
    }

    @Test
    public void channelTableRulesAndItsFallback() throws Exception {
        File evt = TestEvents.event(dir.getRoot(), "ev", false);
        // Before the nine usual lines come three more: one starting with #, one whose station
        // starts with *, and one with m/s/s units and no place.
        TestEvents.channelTable(new File(dir.getRoot(), "ev.ch"),
            "#0E00 1 0 N.CMTH U 6 27 200.0 m/s 1 0.7 0 1e-7\n"
            + "0C00 1 0 *N.SKPH U 6 27 200.0 m/s 1 0.7 0 1e-7 36 140 0\n"
            + "0D00 1 0 N.NOCH U 6 27 200.0 m/s/s 1.00 0.70 0 1.0e-7\n");
        assertEquals(1, read(evt, "ALL"));
        assertEquals(10, data.noChannel);
        assertNull(data.searchChannel(0x0C00));
        assertNull(data.searchStation("*N.SKPH"));
        assertNull(data.searchStation("N.CMTH"));
        // An m/s/s channel is divided further by atov_ratio, which TestEvents.read sets to 20:
        // 1e-7/200 = 5e-10 for m/s becomes 2.5e-11.
        assertEquals(1e-7 / 200 / 20, data.searchChannel(0x0D00).kinePerLsb, 1e-20);
        assertEquals(1e-7 / 200, data.searchChannel(0x0100).kinePerLsb, 1e-20);
        StInfo noPlace = data.searchStation("N.NOCH");
        assertEquals(0.0, noPlace.latitude, 0);
        assertEquals(-1.0, noPlace.epDistance, 0);

        // Without ev.ch, channels.tbl in the system folder is read instead; without both, FileRead
        // returns -1 and a message names ev.ch.
        assertTrue(new File(dir.getRoot(), "ev.ch").renameTo(new File(dir.getRoot(), "channels.tbl")));
        data = new DataRoot();
        assertEquals(1, read(evt, "ALL"));
        assertEquals(10, data.noChannel);
        assertTrue(new File(dir.getRoot(), "channels.tbl").delete());
        data = new DataRoot();
        assertEquals(-1, read(evt, "ALL"));
        assertTrue(Dialogs.anyMessage("ev.chが見つかりません"));
    }

    @Test
    public void hypocentreLayoutsAgreeAndAMissingOrBrokenFileLeavesItUnavailable() throws Exception {
        File evt = TestEvents.event(dir.getRoot(), "ev", false);
        File txt = new File(dir.getRoot(), "ev.txt");
        // Both header forms, #p and #st, precede a whitespace line giving 42.5 s, 36.00, 140.00,
        // depth -10.0 and magnitude 5.0 last. The depth read must be 10.
        String line = "x y 2008 06 14 08 43 42.5 la 36.00 lo 140.00 dp -10.0 a b c d 5.0\n";
        for (String text : new String[] {"#p date place\n" + line, "#st date place\n" + line}) {
            TestEvents.write(txt, text);
            data = new DataRoot();
            assertEquals(1, read(evt, "ALL"));
            assertHypocentre();
        }
        // The cases are a missing .txt, a line cut after the date, and a seconds field that is no
        // number. Each still loads (1) but leaves the hypocentre unavailable, distances at -1 and
        // at least one message shown.
        for (String text : new String[] {null, "#st date place\nx y 2008 06 14\n",
                "ORIGIN TIME : 2008/06/14 08:43:4x.5\n"}) {
            if (text == null) assertTrue(txt.delete());
            else TestEvents.write(txt, text);
            data = new DataRoot();
            Dialogs.seen.clear();
            assertEquals(1, read(evt, "ALL"));
            assertFalse(data.eqInfo.available);
            assertEquals(-1.0, data.searchStation("N.CCCH").epDistance, 0);
            assertFalse(Dialogs.seen.isEmpty());
        }
    }

    @Test
    public void readingsFileGivesPicksAndAZeroTimeMeansNoPick() throws Exception {
        File evt = TestEvents.event(dir.getRoot(), "ev", false);
        // The first line is the time base, equal to the event start. After two header lines, each
        // line gives station, distance, P, S, another number and the unit, with times in seconds
        // from the base.
        TestEvents.write(new File(dir.getRoot(), "ev.arv"), "2008\t6\t14\t8\t43\t40\nheader\n\n"
            + "N.CCCH\t11.1\t0.00\t4.50\t-1.00\t1.0E-7 m/s\n"
            + "N.ZZZH\t50.0\t1.00\t2.00\t1.00\t1.0E-7 m/s\n"
            + "N.AAAH\t111.2\t3.25\t-1.00\t-1.00\t1.0E-7 m/s\n");
        assertEquals(1, read(evt, "ALL"));
        long start = TestEvents.start().getTimeInMillis();
        StInfo c = data.searchStation("N.CCCH");
        StInfo a = data.searchStation("N.AAAH");
        // P 0.00 and S -1.00 both mean no pick, so CCCH has only S at start + 4500 ms and AAAH
        // only P at start + 3250 ms. BBBH, absent from the file, has none.
        assertFalse(c.pValid || a.sValid);
        assertEquals(start + 4500, c.arriveS.getTimeInMillis());
        assertEquals(start + 3250, a.arriveP.getTimeInMillis());
        assertFalse(data.searchStation("N.BBBH").pValid);
    }
}
