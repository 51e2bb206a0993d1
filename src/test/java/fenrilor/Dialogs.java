package fenrilor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.fail;

/**
 * Test helper: presses the first button of every message or confirm dialog that comes up, keeps
 * its text, and runs handlers on the event thread.
 */
public class Dialogs {
    public static final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private static final Map<JOptionPane, Boolean> done = new WeakHashMap<JOptionPane, Boolean>();
    private static Thread closer;

    public static synchronized void start() {
        if (closer != null) return;
        closer = new Thread() {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(50);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() { closeOptionPanes(); }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        closer.setDaemon(true);
        closer.start();
    }

    static void closeOptionPanes() {
        for (Window w : Window.getWindows()) {
            if (!(w instanceof JDialog) || !w.isShowing()) continue;
            JOptionPane pane = find(w, JOptionPane.class, null);
            if (pane == null || done.containsKey(pane)) continue;
            done.put(pane, Boolean.TRUE);
            seen.add(String.valueOf(pane.getMessage()));
            find(pane, AbstractButton.class, null).doClick();
        }
    }

    /** The first component of the type under c, with the given text when text is not null. */
    public static <T extends Component> T find(Component c, Class<T> type, String text) {
        if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first showing window of the type, or null. */
    public static Window showing(Class<?> type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) return w;
        }
        return null;
    }

    /** A mouse click at x, y on c, as its mouse handlers receive it. */
    public static MouseEvent click(Component c, int x, int y) {
        return new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false);
    }

    /** Presses the button with this text in the window. */
    public static void press(final Window w, final String text) {
        onEdt(new Runnable() {
            public void run() { find(w, AbstractButton.class, text).doClick(); }
        });
    }

    public static boolean anyMessage(String part) {
        synchronized (seen) {
            for (String s : seen) if (s.contains(part)) return true;
        }
        return false;
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        onEdt(new Runnable() { public void run() { } });
    }

    public static void onEdt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** For handlers that open a modal dialog and so return only when it closes. */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }
}
