/*
 * Starts the program as a user would: main must show a Frame2 that already holds a built Frame1
 * and over a thousand coastline points, with no dialog open and no message seen, and its first
 * button must then show Frame1.
 */
package fenrilor;

import javax.swing.JDialog;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ApplicationTest {

    @Test
    public void startShowsTheLauncherWithFrame1BuiltAndTheCoastlineRead() throws Exception {
        Dialogs.start();
        Dialogs.seen.clear();
        Application1.main(new String[0]);
        Frame2 launcher = (Frame2) Dialogs.showing(Frame2.class);
        assertNotNull("launcher shown", launcher);
        assertNotNull(launcher.frame);
        assertTrue(launcher.mapFrame.mapdataX.length > 1000);
        assertTrue(launcher.mapFrame.mapdataY[0] != 0.0);
        assertNull("no dialog open", Dialogs.showing(JDialog.class));
        assertTrue(Dialogs.seen.isEmpty());

        final Frame2 l = launcher;
        // The handler runs on the event thread and the call waits for it, so isShowing can be
        // checked at once.
        Dialogs.onEdt(new Runnable() {
            public void run() { l.jButton1_actionPerformed(null); }
        });
        assertTrue("直接ファイルを開いて表示 opens Frame1", launcher.frame.isShowing());
        launcher.frame.setVisible(false);
        launcher.dispose();
    }
}
