/*
 * Drives MapFrame end to end against event files written into a temporary folder, checking
 * epicentre drawing, hover text, click selection, the date-sorted event list and the reading of
 * three hypocentre text layouts. show() starts the dialog helper, reads map data, opens the map on
 * the folder and polls until it has drawn points, and the tests then act through Dialogs helpers
 * and assert on MapFrame fields. An .evt file counts only when paired with a readable .txt of the
 * same name. After each test the map and its list window are hidden.
 */
package test_map;

import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import fenrilor.Dialogs;
import fenrilor.TestEvents;
import utility.DebugFrame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MapFrameTest {
    /**
     * Gives each test a fresh, empty folder that serves as the event directory.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    final MapFrame map = new MapFrame();

    @After
    public void close() {
        map.setVisible(false);
        map.winList.setVisible(false);
    }

    /**
     * Must run after the test's event files exist, because showEqMap reads the folder; the wait
     * ends only once getXY returns non-null.
     */
    void show() {
        Dialogs.start();
        map.MapRead("");
        Dialogs.later(() -> map.showEqMap(new DebugFrame(), dir.getRoot().getPath()));
        Dialogs.waitFor("map drawn", () -> map.isShowing() && map.drawingMap1.getXY() != null);
    }

    /** NAME.txt in the ORIGIN layout and an empty NAME.evt beside it. */
    void event(String name, String origin, String magnitude) throws Exception {
        TestEvents.write(new File(dir.getRoot(), name + ".txt"), "ORIGIN TIME : " + origin
            + "\nLATITUDE : 36.00N\nLONGITUDE : 140.00E\nDEPTH : 10km\nMAGNITUDE : " + magnitude + "\n");
        new File(dir.getRoot(), name + ".evt").createNewFile();
    }

    @Test
    public void mapShowsEpicentresOfPairedEventsAndAClickSelectsOne() throws Exception {
        event("ev1", "2008/06/14 08:43:42.5", "5.0");
        // ev2.evt has no matching .txt, so only ev1 should produce a drawn point.
        new File(dir.getRoot(), "ev2.evt").createNewFile();
        show();
        assertTrue(map.mapdataX.length > 1000);
        double[][] xy = map.drawingMap1.getXY();
        // Exactly one point: the unpaired ev2.evt contributes nothing.
        assertEquals(1, xy.length);
        final MouseEvent atEpicentre = Dialogs.click(map.drawingMap1, (int) xy[0][0], (int) xy[0][1]);
        Dialogs.onEdt(() -> map.drawingMap1_mouseMoved(atEpicentre));
        String hover = Dialogs.find(map, JTextField.class, null).getText();
        // Matching "8:43:42.5" accepts the time with or without its leading zero.
        assertTrue(hover, hover.contains("2008") && hover.contains("8:43:42.5") && hover.contains("M5.0"));
        Dialogs.onEdt(() -> map.drawingMap1_mouseClicked(atEpicentre));
        assertTrue(map.isFileSelected());
        // Clicking the point selects its .evt and hides the map.
        assertEquals("ev1.evt", map.getevtFile().getName());
        assertFalse(map.isVisible());

        // Earlier messages are cleared so the wait below can only be met by the message raised for
        // the missing folder.
        Dialogs.seen.clear();
        Dialogs.later(() -> map.showEqMap(new DebugFrame(), new File(dir.getRoot(), "none").getPath()));
        Dialogs.waitFor("empty map", () -> map.isShowing() && Dialogs.anyMessage("evtファイルがありません"));
    }

    @Test
    public void listSortsEventsByDateAndOpensTheChosenOne() throws Exception {
        event("a", "2008/10/03 12:00:05.3", "4.1");
        event("b", "2008/06/14 08:43:45.3", "5.2");
        event("c", "2008/09/20 01:02:08.3", "6.0");
        // d has an empty .txt, so it lacks the ORIGIN fields the other three have.
        TestEvents.write(new File(dir.getRoot(), "d.txt"), "");
        new File(dir.getRoot(), "d.evt").createNewFile();
        show();
        Dialogs.later(() -> map.jListButton_actionPerformed(null));
        Dialogs.waitFor("list", () -> map.winList.isShowing());
        JList<?> list = Dialogs.find(map.winList, JList.class, null);
        // Entries come in date order, June (b, M5.2), September (c, M6.0), October (a, M4.1), not
        // in file-name or magnitude order.
        assertTrue(String.valueOf(list.getModel().getElementAt(0)).contains("5.2"));
        assertTrue(String.valueOf(list.getModel().getElementAt(1)).contains("6.0"));
        assertTrue(String.valueOf(list.getModel().getElementAt(2)).contains("4.1"));
        Dialogs.press(map.winList, "決定");
        // Pressing the confirm button with nothing selected leaves the list open.
        assertTrue(map.winList.isShowing());
        Dialogs.onEdt(() -> list.setSelectedIndex(1));
        Dialogs.press(map.winList, "決定");
        Dialogs.waitFor("map closed", () -> !map.isVisible());
        assertEquals("c.evt", map.getevtFile().getName());

        show();
        Dialogs.later(() -> map.jListButton_actionPerformed(null));
        Dialogs.waitFor("list", () -> map.winList.isShowing());
        // Closing the list window, like the back button below, leaves the selection at -1 and the
        // map still open.
        Dialogs.onEdt(() -> map.winList.dispatchEvent(new WindowEvent(map.winList, WindowEvent.WINDOW_CLOSING)));
        Dialogs.waitFor("list closed", () -> !map.winList.isShowing());
        assertEquals(-1, map.winList.getSelection());
        assertTrue(map.isVisible());
        Dialogs.later(() -> map.jListButton_actionPerformed(null));
        Dialogs.waitFor("list", () -> map.winList.isShowing());
        Dialogs.press(map.winList, "戻る");
        assertEquals(-1, map.winList.getSelection());
        assertTrue(map.isVisible());
        Dialogs.onEdt(() -> map.jButton1_actionPerformed(null));
        assertFalse(map.isFileSelected());
    }

    @Test
    public void hypocentreLayoutsGiveTheSamePlaceAndTime() throws Exception {
        // The depth field reads -10.0, yet each row below expects 5.0 in third place, which is the
        // magnitude, so latlon rows hold latitude, longitude and magnitude.
        String line = "x y 2008 06 14 08 43 42.5 la 36.00 lo 140.00 dp -10.0 a b c d 5.0\n";
        TestEvents.write(new File(dir.getRoot(), "p.txt"), "#p date place\n" + line);
        TestEvents.write(new File(dir.getRoot(), "s.txt"), "#st date place\n" + line);
        event("o", "2008/06/14 08:43:42.5", "5.0");
        new File(dir.getRoot(), "p.evt").createNewFile();
        new File(dir.getRoot(), "s.evt").createNewFile();
        // show() is bypassed, so the frame and folder are set directly before ReadLatLon.
        map.debugFrame = new DebugFrame();
        map.dirName = dir.getRoot().getPath();
        map.ReadLatLon();
        assertEquals(3, map.latlon.length);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new double[] {36.0, 140.0, 5.0}, map.latlon[i], 1e-9);
            assertEquals(map.orgDate[0] + map.orgTime[0], map.orgDate[i] + map.orgTime[i]);
        }
    }
}
