/*
 * Checks data rules of the utility package with hand-built inputs: station ordering by name,
 * channel code and epicentral distance; mean removal with missing seconds; round trips through
 * EarthModel's coordinate conversions; and settings-file persistence. The ordering test builds a
 * DataRoot from stations, channels and waveforms and then calls initializeData. Each test
 * constructs its own objects, except the settings test, which writes and deletes EqWave.ini in the
 * working directory.
 */
package utility;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.swing.JTextArea;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class DataRulesTest {

    /**
     * Maps each order entry through the up-down component's channel list to a WinCh and returns
     * that channel's station name.
     */
    static String[] stations(DataRoot d, int[] order) {
        String[] names = new String[order.length];
        for (int i = 0; i < order.length; i++) {
            int w = (Integer) d.seibun[0].udComponent.elementAt(order[i]);
            names[i] = ((WinCh) d.win.elementAt(w)).getStName();
        }
        return names;
    }

    @Test
    public void ordersByNameCodeAndDistanceAndNoPlaceKeepsMinusOne() {
        DataRoot d = new DataRoot();
        d.setDebug(new DebugFrame());
        String[] names = {"N.EEEH", "N.BBBH", "N.DDDH", "N.AAAH", "N.CCCH"};
        int[] codes = {0x500, 0x100, 0x400, 0x300, 0x200};
        // The third station sits at latitude 0 and gets longitude 0, which stands for a station
        // without a position.
        double[] latitudes = {36.2, 36.6, 0.0, 36.4, 36.8};
        for (int i = 0; i < 5; i++) {
            d.addStInfo(new StInfo(names[i], latitudes[i], latitudes[i] > 0 ? 140.0 : 0.0, 0.0));
            d.addChInfo(new ChInfo(codes[i], names[i], "U"));
            WinCh w = new WinCh(codes[i], 1, 1, Calendar.getInstance());
            w.addData(new int[] {i}, 1);
            d.addWinCh(w);
        }
        d.eqInfo.available = true;
        d.eqInfo.latitude = 36.0;
        d.eqInfo.longitude = 140.0;
        d.initializeData(new JTextArea());
        Seibun ud = d.seibun[0];
        assertArrayEquals(new String[] {"N.AAAH", "N.BBBH", "N.CCCH", "N.DDDH", "N.EEEH"}, stations(d, ud.nameOrder));
        assertArrayEquals(new String[] {"N.BBBH", "N.CCCH", "N.AAAH", "N.DDDH", "N.EEEH"}, stations(d, ud.codeOrder));
        // The unplaced station comes first with distance -1; the rest rise with latitude, 0.2 to
        // 0.8 degrees north of the epicentre.
        assertArrayEquals(new String[] {"N.DDDH", "N.EEEH", "N.AAAH", "N.BBBH", "N.CCCH"}, stations(d, ud.distOrder));
        assertEquals(-1.0, d.searchStation("N.DDDH").epDistance, 0);
        // The farthest station is 0.8 degrees of latitude away, about 0.8 × 111.2 = 88.9 km.
        assertEquals(88.9, ud.maxDistance, 0.5);
    }

    @Test
    public void meanAndOneSecondRmsUsePresentSamplesOnly() {
        WinCh w = new WinCh(1, 4, 3, Calendar.getInstance());
        w.setDebug(new DebugFrame());
        w.setVelPerLsb(1.0);
        w.clearAddFrag();
        w.addData(new int[] {2, 4, 9, 5}, 4);
        w.checkExist();
        w.clearAddFrag();
        // The second fragment gets no addData, so that second counts as missing.
        w.checkExist();
        w.clearAddFrag();
        w.addData(new int[] {5, 3, 1, 11}, 4);
        w.checkExist();
        w.normalize();
        // The mean of the eight present samples is 40 / 8 = 5 and is subtracted from them only,
        // while the missing second stays zero.
        assertArrayEquals(new int[] {-3, -1, 4, 0, 0, 0, 0, 0, 0, -2, -4, 6}, w.array);
        assertEquals(6.0, w.getMaxGroundVelocity(), 0);
        assertEquals(Math.sqrt(5), w.get_1SecRMS(0), 1e-12);
        assertEquals(Math.sqrt(8), w.get_1SecRMS(1), 1e-12);
        assertEquals(Math.sqrt(2), w.get_1SecRMS(2), 1e-12);
    }

    @Test
    public void distanceAndPlaneCoordinatesOfTheEarthModel() {
        EarthModel earth = new EarthModel();
        assertEquals(400.0, earth.delta(35.6581, 139.7414, 34.6937, 135.5023), 5.0);
        double[] osaka = {34.6937, 135.5023, 0.0};
        double[] xy = new double[3];
        double[] back = new double[3];
        earth.deg_to_x(osaka, xy, 0);
        assertEquals(-385.0, xy[0], 10.0);
        earth.x_to_deg(xy, back, 0);
        assertArrayEquals(osaka, back, 1e-6);
        earth.deg_to_x1(osaka, xy);
        earth.x_to_deg1(xy, back);
        assertArrayEquals(osaka, back, 1e-6);
    }

    @Test
    public void settingsKeepSpacesAndBackslashesAndIgnoreUnknownNames() throws Exception {
        // EqWave.ini sits in the working directory and is deleted first, so the first IniFile
        // starts from its defaults.
        File ini = new File("EqWave.ini");
        ini.delete();
        IniFile written = new IniFile();
        written.options[1].setValue("C:\\My Data\\events");
        written.writeIni();
        String text = new String(Files.readAllBytes(ini.toPath()), "UTF-8");
        // An unknown entry is put ahead of the written text; reading must skip it without shifting
        // the known options.
        Files.write(ini.toPath(), ("未知の設定\t\"1\"\n" + text).getBytes("UTF-8"));
        IniFile read = new IniFile();
        for (int i = 0; i < read.noEntry; i++) {
            assertEquals(written.options[i].getValue(), read.options[i].getValue());
        }
        assertEquals("C:\\My Data\\events", read.options[1].getValue());
        ini.delete();
    }
}
