/*
 * Opens a three-station test event in a shown Frame1 and drives its handlers: row orders, the
 * distance view, picking, the readings list and its file, options, printing, the about and debug
 * windows, exit and the animation map. Handlers run on the event thread through Dialogs.onEdt.
 * Those that open a modal dialog go through Dialogs.later while the test polls with
 * Dialogs.waitFor. freshOptions deletes EqWave.ini in the working folder, so what one test saves
 * never reaches the next, and close hides the frame after each test.
 */
package fenrilor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.OptionDialog;
import utility.StInfo;
import utility.WinCh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class Frame1Test {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Set by openEvent or by the test itself, so that close can hide the window after each test.
     */
    Frame1 frame;

    @After
    public void close() {
        if (frame != null) frame.setVisible(false);
    }

    Frame1 openEvent() throws Exception {
        return openEvent(TestEvents.freshOptions());
    }

    Frame1 openEvent(OptionDialog options) throws Exception {
        frame = TestEvents.open(TestEvents.event(dir.getRoot(), "ev", false), options);
        return frame;
    }

    /** The middle y of row r of the waveform view. */
    static int rowY(DrawingComponent d, int r) {
        // The first 25 pixels hold no row and the rest is split evenly; e.g. a height of 325 with
        // three rows gives h = 100, putting row 1's middle at 25 + 100 + 50 = 175.
        int h = (d.getHeight() - 25) / d.noDrawChannel;
        return 25 + r * h + h / 2;
    }

    /** The station drawn on row r of the waveform view. */
    static String stationOnRow(Frame1 f, int r) {
        // getStation maps a y to the station drawn there, and gives null below the last row.
        return f.drawingComponent1.getStation(rowY(f.drawingComponent1, r));
    }

    static String[] rows(Frame1 f) {
        return new String[] {stationOnRow(f, 0), stationOnRow(f, 1), stationOnRow(f, 2)};
    }

    /** Picks P 3.25 s and S 4.50 s after the file start at the station. */
    static StInfo pick(Frame1 f, String station) {
        StInfo st = f.dataRoot.searchStation(station);
        // t moves on by 1250 ms after P is set, so S lies 4.50 s after the start and S-P is 1.25
        // s.
        Calendar t = TestEvents.start();
        t.add(Calendar.MILLISECOND, 3250);
        st.setParrival(t);
        t.add(Calendar.MILLISECOND, 1250);
        st.setSarrival(t);
        st.phaseChanged = true;
        return st;
    }

    @Test
    public void eraseDeletesTheListFileWrittenByCreate() throws Exception {
        final Frame1 f = openEvent();
        pick(f, "N.CCCH");
        File arv = new File(dir.getRoot(), "ev.arv");
        // The list-file button writes ev.arv beside the event; erase must then delete it and show
        // a message.
        Dialogs.onEdt(() -> f.jListFileButton_actionPerformed(null));
        assertTrue(arv.exists());
        Dialogs.seen.clear();
        Dialogs.onEdt(() -> f.jEraseFileButton_actionPerformed(null));
        assertFalse(arv.exists());
        assertTrue(Dialogs.anyMessage("ファイル作成ボタン"));
    }

    @Test
    public void usageHelpShowsTheAddressWhereNoBrowserOpens() throws Exception {
        // No event is opened here, so the closer thread is started directly. The help handler must
        // leave a message containing its web address.
        frame = new Frame1();
        Dialogs.start();
        Dialogs.seen.clear();
        Dialogs.onEdt(() -> frame.jMenuHelpWeb_actionPerformed(null));
        assertTrue(Dialogs.anyMessage("http://quake-lab.example/hi-net/index.html"));
    }

    @Test
    public void optionSavedWithOkIsWrittenAndOrdersTheTraces() throws Exception {
        final Frame1 f = openEvent();
        assertEquals("N.AAAH", stationOnRow(f, 0));
        Dialogs.later(() -> f.jMenuItemOption_actionPerformed(null));
        Dialogs.waitFor("options", () -> f.optionDialog.isShowing());
        // Finds the text field at the same y as the label carrying the option key that is read
        // back below, and sets it to Code.
        Dialogs.onEdt(() -> {
            JLabel label = null;
            for (Component c : Dialogs.find(f.optionDialog, JTextField.class, null).getParent().getComponents()) {
                if (c instanceof JLabel && ((JLabel) c).getText().equals("表示順序")) label = (JLabel) c;
                if (c instanceof JTextField && label != null && c.getY() == label.getY()) {
                    ((JTextField) c).setText("Code");
                }
            }
        });
        Dialogs.press(f.optionDialog, "保存／閉じる");
        // The test waits until the view is in code order; a new OptionDialog must then read Code
        // back from EqWave.ini.
        Dialogs.waitFor("options applied", () -> f.drawingComponent1.getMode() == DrawingComponent.CODE_ORDER_MODE);
        assertEquals("Code", new OptionDialog().getOption("表示順序"));
        f.drawingComponent1.paintImmediately(f.drawingComponent1.getBounds());
        // Code order is 0x0100 CCCH, 0x0200 AAAH, 0x0300 BBBH.
        assertArrayEquals(new String[] {"N.CCCH", "N.AAAH", "N.BBBH"}, rows(f));
    }

    @Test
    public void waveformViewOrdersTracesAndSwitchesComponent() throws Exception {
        final Frame1 f = openEvent();
        // Mode 1 orders by distance (11, 56 and 111 km), mode 2 by name and mode 3 by channel
        // code.
        String[][] expected = {{"N.CCCH", "N.BBBH", "N.AAAH"}, {"N.AAAH", "N.BBBH", "N.CCCH"},
            {"N.CCCH", "N.AAAH", "N.BBBH"}};
        for (int mode = 1; mode <= 3; mode++) {
            f.drawingComponent1.changeMode(mode);
            assertArrayEquals(expected[mode - 1], rows(f));
        }
        // Selecting component 1 must hand the view seibun[1].udComponent, read from its private
        // winUD field. Code order stays, so CCCH still leads, and row 3, past the three stations,
        // has none.
        Dialogs.onEdt(() -> f.jComboBox1.setSelectedIndex(1));
        Field traces = DrawingComponent.class.getDeclaredField("winUD");
        traces.setAccessible(true);
        assertSame(f.dataRoot.seibun[1].udComponent, traces.get(f.drawingComponent1));
        assertEquals("N.CCCH", stationOnRow(f, 0));
        assertNull(stationOnRow(f, 3));
    }

    @Test
    public void distanceViewStartsAtTheOriginSecondAndEvenSpacingReturns() throws Exception {
        final Frame1 f = openEvent();
        // The order button turns on paste-up mode with the scroll bar starting at second 2, where
        // the origin lies 2.5 s after the file start. The station button brings back a minimum of
        // 0.
        Dialogs.onEdt(() -> f.jOrderButton_actionPerformed(null));
        assertEquals(DrawingComponent.PASTE_UP_MODE, f.drawingComponent1.getMode());
        assertEquals(2, f.jHorizontalScrollBar.getValue());
        assertEquals(2, f.jHorizontalScrollBar.getMinimum());
        Dialogs.onEdt(() -> f.jStationButton_actionPerformed(null));
        assertEquals(DrawingComponent.STATION_ORDER_MODE, f.drawingComponent1.getMode());
        assertEquals(0, f.jHorizontalScrollBar.getMinimum());
    }

    @Test
    public void listShowsDistanceAndReadingsOfPickedStation() throws Exception {
        final Frame1 f = openEvent();
        pick(f, "N.CCCH");
        Dialogs.onEdt(() -> f.jMenuShowList_actionPerformed(null));
        String list = f.jTextArea1.getText();
        // CCCH is listed with its distance and P 3.25, S 4.50 and their difference 1.25 s;
        // unpicked AAAH is left out.
        assertTrue(list, list.contains("N.CCCH\t11.1\t3.25\t4.50\t1.25\t"));
        assertFalse(list.contains("N.AAAH\t"));
    }

    @Test
    public void listFileIsReadBackWhenTheEventIsOpenedAgain() throws Exception {
        Frame1 f = openEvent();
        StInfo picked = pick(f, "N.CCCH");
        // The file is written, the frame hidden and the event opened afresh, so the picks can come
        // only from ev.arv. 10 ms allows for times kept to hundredths of a second.
        Dialogs.onEdt(() -> frame.jListFileButton_actionPerformed(null));
        f.setVisible(false);
        f = TestEvents.open(new File(dir.getRoot(), "ev.evt"), TestEvents.freshOptions());
        StInfo read = f.dataRoot.searchStation("N.CCCH");
        f.setVisible(false);
        assertTrue(read.pValid && read.sValid);
        assertEquals(picked.arriveP.getTimeInMillis(), read.arriveP.getTimeInMillis(), 10);
        assertEquals(picked.arriveS.getTimeInMillis(), read.arriveS.getTimeInMillis(), 10);
    }

    @Test
    public void printPrintsTheWaveformViewOnOnePage() throws Exception {
        final Frame1 f = openEvent();
        TestPrinter.pages.clear();
        // The print handler opens a modal print dialog, so it runs later while the test chooses
        // the test printer and presses Print.
        Dialogs.later(() -> f.jPrintWaveButton_actionPerformed(null));
        Dialogs.waitFor("print dialog", () -> Dialogs.showing(JDialog.class) != null);
        final Window dialog = Dialogs.showing(JDialog.class);
        Dialogs.onEdt(() -> Dialogs.find(dialog, JComboBox.class, null).setSelectedItem("test printer"));
        Dialogs.press(dialog, "Print");
        Dialogs.waitFor("page printed", () -> !TestPrinter.pages.isEmpty());
        Thread.sleep(300);
        assertEquals(1, TestPrinter.pages.size());
        // The expected page is the view painted at 0.7 scale from the imageable origin onto a
        // blank page; the printed page must match it pixel for pixel.
        BufferedImage expected = TestPrinter.blankPage(TestPrinter.format);
        Graphics2D g = expected.createGraphics();
        g.translate((int) TestPrinter.format.getImageableX(), (int) TestPrinter.format.getImageableY());
        g.transform(AffineTransform.getScaleInstance(0.7, 0.7));
        f.drawingComponent1.paint(g);
        BufferedImage page = TestPrinter.pages.get(0);
        int w = page.getWidth();
        int h = page.getHeight();
        assertArrayEquals(expected.getRGB(0, 0, w, h, null, 0, w), page.getRGB(0, 0, w, h, null, 0, w));
    }

    @Test
    public void aboutShowsTheRevisionAndDate() throws Exception {
        frame = new Frame1();
        Dialogs.later(() -> frame.jMenuHelpAbout_actionPerformed(null));
        Dialogs.waitFor("about", () -> Dialogs.showing(AboutDialog.class) != null);
        Window about = Dialogs.showing(AboutDialog.class);
        JTextArea area = Dialogs.find(about, JTextArea.class, null);
        String text = area.getText();
        Dialogs.press(about, "OK");
        // The text must hold the expanded revision and date keywords, and its colours must differ
        // so it can be seen.
        assertTrue(text, text.contains("$Revision: 1.18.4.2 $") && text.contains("$Date: 2009/10/09 12:07:31 $"));
        assertNotEquals(area.getBackground(), area.getForeground());
    }

    @Test
    public void debugLevelShowsTheDebugWindowWithTheLogOfALoad() throws Exception {
        OptionDialog options = TestEvents.freshOptions();
        // Debug level 2 shows the debug window, whose log must contain the loader's start line.
        options.setOption("デバッグレベル", "2");
        Frame1 f = openEvent(options);
        assertTrue(f.debugFrame.isVisible());
        f.debugFrame.setVisible(false);
        assertTrue(Dialogs.find(f.debugFrame, JTextArea.class, null).getText().contains("ShowWave Start"));
    }

    @Test
    public void exitSavesTheWindowPlaceAndUnsavedPicks() throws Exception {
        final Frame1 f = openEvent();
        pick(f, "N.CCCH");
        Dialogs.onEdt(() -> {
            // Bounds are set and exit called in one event-thread task. The window place must reach
            // EqWave.ini as tab-separated quoted values, and the unsaved pick must reach ev.arv.
            f.setBounds(60, 70, 800, 600);
            f.jMenuFileExit_actionPerformed(null);
        });
        assertFalse(f.isVisible());
        String ini = new String(Files.readAllBytes(new File("EqWave.ini").toPath()), "UTF-8");
        for (String line : Arrays.asList("Left\t\"60\"", "Top\t\"70\"", "Width\t\"800\"", "Height\t\"600\"")) {
            assertTrue(ini, ini.contains(line));
        }
        String arv = new String(Files.readAllBytes(new File(dir.getRoot(), "ev.arv").toPath()), "UTF-8");
        assertTrue(arv, arv.contains("N.CCCH\t11.1\t3.25\t4.50"));
    }

    @Test
    public void pickingSetsPAndSWhereTheUserClicks() throws Exception {
        final Frame1 f = openEvent();
        DrawingComponent d = f.drawingComponent1;
        // A click at x 300 on row 0 opens the pick window for N.AAAH. It is modal, so it runs
        // later, and the test waits until it is shown and drawn.
        Dialogs.later(() -> f.drawingComponent1_mouseClicked(Dialogs.click(d, 300, rowY(d, 0))));
        final Dialoglist list = f.dialoglist1;
        final DrawingThreeWave three = list.drawingThreeWave1;
        Dialogs.waitFor("pick window drawn", () -> list.isShowing() && three.dotPerSec > 0);
        assertEquals("N.AAAH", list.stName);
        long start = three.startCalendar.getTimeInMillis();
        double msPerDot = 1000 / three.dotPerSec;
        // Each phase button arms the next click. Clicks at x 290 and 490 land 200 and 400 dots
        // after the window's start time; e.g. at 100 dots per second msPerDot is 10, putting P at
        // start + 2000 ms.
        Dialogs.onEdt(() -> {
            list.jPrimaryWaveButton_actionPerformed(null);
            list.drawingThreeWave1_mouseClicked(Dialogs.click(three, 290, 50));
            list.jSecondaryWaveButton_actionPerformed(null);
            list.drawingThreeWave1_mouseClicked(Dialogs.click(three, 490, 50));
        });
        Dialogs.press(list, "閉じる");
        StInfo st = f.dataRoot.searchStation("N.AAAH");
        assertTrue(st.pValid && st.sValid && st.phaseChanged);
        assertEquals(start + 200 * msPerDot, st.arriveP.getTimeInMillis(), 1);
        assertEquals(start + 400 * msPerDot, st.arriveS.getTimeInMillis(), 1);

        // Picks in the last x0 pixels are marked too.
        final int x = three.getWidth() - 20;
        final BufferedImage image = new BufferedImage(three.getWidth(), three.getHeight(), BufferedImage.TYPE_INT_RGB);
        Dialogs.onEdt(() -> {
            list.jPrimaryWaveButton_actionPerformed(null);
            list.drawingThreeWave1_mouseClicked(Dialogs.click(three, x - 10, 50));
            list.jSecondaryWaveButton_actionPerformed(null);
            list.drawingThreeWave1_mouseClicked(Dialogs.click(three, x, 50));
            three.paint(image.createGraphics());
        });
        int y = three.getHeight() - 1;
        int p = new Color(255, 128, 32).getRGB();
        int s = new Color(35, 178, 35).getRGB();
        assertTrue(image.getRGB(x - 11, y) == p || image.getRGB(x - 10, y) == p);
        assertTrue(image.getRGB(x - 1, y) == s || image.getRGB(x, y) == s);
    }

    @Test
    public void animationColoursStationsByTheRmsOfTheSecondShown() throws Exception {
        OptionDialog options = TestEvents.freshOptions();
        options.setOption("更新間隔", "300");
        final Frame1 f = openEvent(options);
        final MaxWaveDialog anim = f.maxWaveDialog1;
        Dialogs.later(() -> f.jMenushowMaxWave_actionPerformed(null));
        // scaleX turns non-zero once the modal map dialog has been drawn, and mapsize must exceed
        // 1000.
        Dialogs.waitFor("animation drawn", () -> anim.isShowing() && anim.drawingMaxWave1.scaleX != 0);
        assertTrue(anim.mapsize > 1000);
        // Before the animation starts, the station at 36.1N (CCCH) is painted light.
        assertTrue(darkAtStation(anim.drawingMaxWave1, 36.1) < 0.5);
        Dialogs.onEdt(() -> anim.jStartButton_actionPerformed(null));
        Dialogs.waitFor("third second", () -> anim.thread.getCount() >= 4);
        Dialogs.onEdt(() -> anim.jStopButton_actionPerformed(null));
        DrawingMaxWave map = anim.drawingMaxWave1;
        WinCh trace = (WinCh) f.dataRoot.win.elementAt(6);
        // Trace 6 of win must have a 1-second RMS over 1e-2 (1e7 / 1e9) at RunSec, realSec must
        // trail RunSec by 2, and the station must then be painted almost black.
        assertTrue(trace.get_1SecRMS(map.RunSec) * 1e9 > 1e7);
        assertEquals(map.RunSec - 2, map.realSec);
        assertTrue(darkAtStation(map, 36.1) > 0.99);
        Dialogs.press(anim, "終了");

        // The system folder is used also where a folder's length is given as 0.
        final File system = dir.newFolder("system");
        Files.copy(new File("map_data.dat").toPath(), new File(system, "map2.dat").toPath());
        f.optionDialog.setOption("観測点地図ファイル", "map2.dat");
        // mapsize is zeroed so that a value over 1000 afterwards can only come from this read of
        // map2.dat in the system folder.
        anim.mapsize = 0;
        Dialogs.onEdt(() -> anim.readMapNet(new File(system.getPath()) {
            public long length() { return 0; }
        }));
        assertTrue(anim.mapsize > 1000);
    }

    /** How dark the map paints the station at this latitude and 140E: 0 white to 1 black. */
    static double darkAtStation(DrawingMaxWave map, double latitude) {
        BufferedImage image = new BufferedImage(map.getWidth(), map.getHeight(), BufferedImage.TYPE_INT_RGB);
        map.paint(image.createGraphics());
        double[] xy = new double[2];
        map.ec.deg_to_x_gk(new double[] {latitude, 140.0}, xy);
        int x = (int) (map.x0 + map.scaleX * (xy[0] - map.map0.getX()));
        int y = (int) (map.y0 + map.scaleY * (xy[1] - map.map0.getY()));
        // Only the blue byte is read: 255 gives 0 and 0 gives 1, so blue 64 gives about 0.75.
        return 1 - (image.getRGB(x, y) & 0xff) / 255.0;
    }
}
