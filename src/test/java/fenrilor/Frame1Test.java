package fenrilor;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utility.StInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class Frame1Test {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    Frame1 frame;

    @After
    public void close() {
        if (frame != null) frame.setVisible(false);
    }

    Frame1 openEvent() throws Exception {
        frame = TestEvents.open(TestEvents.event(dir.getRoot(), "ev", false), TestEvents.freshOptions());
        return frame;
    }

    /** Picks P 3.25 s and S 4.50 s after the file start at the station. */
    static StInfo pick(Frame1 f, String station) {
        StInfo st = f.dataRoot.searchStation(station);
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
        Dialogs.onEdt(() -> f.jListFileButton_actionPerformed(null));
        assertTrue(arv.exists());
        Dialogs.seen.clear();
        Dialogs.onEdt(() -> f.jEraseFileButton_actionPerformed(null));
        assertFalse(arv.exists());
        assertTrue(Dialogs.anyMessage("ファイル作成ボタン"));
    }

    @Test
    public void usageHelpShowsTheAddressWhereNoBrowserOpens() throws Exception {
        frame = new Frame1();
        Dialogs.start();
        Dialogs.seen.clear();
        Dialogs.onEdt(() -> frame.jMenuHelpWeb_actionPerformed(null));
        assertTrue(Dialogs.anyMessage("http://quake-lab.example/hi-net/index.html"));
    }
}
