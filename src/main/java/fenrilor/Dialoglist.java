/*
 * Opens a modal window that plots one station's channels over a scrollable time span and lets the
 * user pick the P and S arrival times by clicking. showDialog must be called first. It looks up
 * the station's StInfo and channels in DataRoot, builds a scrollbar model counted in whole seconds
 * from the record start, and hands the ordered channel indices to DrawingThreeWave. After that,
 * the scrollbar value marks the left-edge offset and its extent the visible length, and the scroll
 * and zoom handlers keep currentCalendar in step. The P and S buttons enter a picking mode, and
 * the next click on the plot stores that time in StInfo.
 */
package fenrilor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Calendar;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;

import utility.DataRoot;
import utility.DebugFrame;
import utility.StInfo;
import utility.WinCh;

public class Dialoglist extends JDialog {
    DataRoot dataRoot;
    int drawLengthSec;
    double dotPerSec;
    String stName;
    Calendar startCalendar, currentCalendar;
    StInfo stInfo;
    /**
     * Set to true only after the modal dialog has closed.
     */
    boolean result = false;
    int listlength = 0;
    int[] item;
    int itemlength = 0;
    /**
     * Indices into dataRoot.win of this station's channels, in drawing order. noCh counts the
     * filled slots, up to 10.
     */
    int[] winNo = new int[10];
    int noCh;

    int lengthInSec;
    long startMilli, currentMilli;
    /**
     * Each is 1 while the next plot click should set that arrival time, and 0 otherwise. The
     * button handlers keep at most one of them at 1.
     */
    int Pwave, Swave;

    /**
     * Pixels subtracted from the plot width before the width is converted to seconds.
     */
    int x0 = 80;

    int debugLevel;
    DebugFrame debugFrame;

    JPanel jPanel2 = new JPanel();
    JButton jPrimaryWaveButton = new JButton();
    JPanel jPanel1 = new JPanel();
    JButton jWidthReductionButton2 = new JButton();
    JButton jWidthExpandButton2 = new JButton();
    JTextField jTextField3Wm = new JTextField();
    JButton jSecondaryWaveButton = new JButton();
    JButton jVercalReductionButton2 = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JLabel jLabel5 = new JLabel();
    JButton jCloseButton = new JButton();
    JLabel jLabel3 = new JLabel();
    JButton jVercalExpandButton2 = new JButton();
    JTextField jTextField3Wtop = new JTextField();
    DrawingThreeWave drawingThreeWave1 = new DrawingThreeWave();
    JScrollBar jHorizontalScrolBar3W = new JScrollBar();
    BorderLayout borderLayout1 = new BorderLayout();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();

    public Dialoglist(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Dialoglist() {
        this(null, "P波S波決定ウィンドウ", false);
    }

    public Dialoglist(Frame frame) {
        this(frame, "P波S波決定ウィンドウ", false);
    }

    void jbInit() throws Exception {
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setResizable(false);
        // Forces the dialog to be modal whatever the constructor received, so setVisible(true) in
        // showDialog blocks until the dialog is closed.
        this.setModal(true);
        jPrimaryWaveButton.setText("P波");
        jPrimaryWaveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jPrimaryWaveButton_actionPerformed(e);
            }
        });
        jPanel1.setLayout(flowLayout1);
        jWidthReductionButton2.setText("縮小");
        jWidthReductionButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jWidthReductionButton2_actionPerformed(e);
            }
        });
        jWidthExpandButton2.setText("拡大");
        jWidthExpandButton2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jWidthExpandButton2_actionPerformed(e);
            }
        });
        jTextField3Wm.setMaximumSize(new Dimension(80, 21));
        jTextField3Wm.setMinimumSize(new Dimension(80, 21));
        jTextField3Wm.setPreferredSize(new Dimension(80, 21));
        jTextField3Wm.setToolTipText("");
        jTextField3Wm.setText("0");
        jSecondaryWaveButton.setText("S波");
        jSecondaryWaveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jSecondaryWaveButton_actionPerformed(e);
            }
        });
        jVercalReductionButton2.setToolTipText("");
        jVercalReductionButton2.setText("縮小");
        jVercalReductionButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jVercalReductionButton2_actionPerformed(e);
            }
        });
        jLabel5.setText("カーソル");
        jCloseButton.setText("閉じる");
        jCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCloseButton_actionPerformed(e);
            }
        });
        jLabel3.setText("先頭の時刻");
        jVercalExpandButton2.setText("拡大");
        jVercalExpandButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jVercalExpandButton2_actionPerformed(e);
            }
        });
        jTextField3Wtop.setMaximumSize(new Dimension(80, 21));
        jTextField3Wtop.setMinimumSize(new Dimension(80, 21));
        jTextField3Wtop.setPreferredSize(new Dimension(80, 21));
        jTextField3Wtop.setToolTipText("");
        jTextField3Wtop.setText(" 00:00:00");
        jHorizontalScrolBar3W.setOrientation(JScrollBar.HORIZONTAL);
        jHorizontalScrolBar3W.setPreferredSize(new Dimension(745, 16));
        jHorizontalScrolBar3W.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                jHorizontalScrolBar3W_adjustmentValueChanged(e);
            }
        });
        jPanel2.setLayout(borderLayout1);
        drawingThreeWave1.setPreferredSize(new Dimension(745, 200));
        drawingThreeWave1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                drawingThreeWave1_mouseClicked(e);
            }
        });
        drawingThreeWave1.addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                drawingThreeWave1_mouseMoved(e);
            }
        });
        jLabel1.setText("縦");
        jLabel2.setText("横");
        jPanel1.setBackground(SystemColor.inactiveCaptionText);
        this.getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(jLabel3, null);
        jPanel1.add(jTextField3Wtop, null);
        jPanel1.add(jLabel5, null);
        jPanel1.add(jTextField3Wm, null);
        jPanel1.add(jLabel1, null);
        jPanel1.add(jVercalExpandButton2, null);
        jPanel1.add(jVercalReductionButton2, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(jWidthExpandButton2, null);
        jPanel1.add(jWidthReductionButton2, null);
        jPanel1.add(jPrimaryWaveButton, null);
        jPanel1.add(jSecondaryWaveButton, null);
        jPanel1.add(jCloseButton, null);
        jPanel2.add(drawingThreeWave1, BorderLayout.CENTER);
        this.getContentPane().add(jHorizontalScrolBar3W, BorderLayout.SOUTH);
        debugLevel = 0;

    }

    public boolean showDialog(DataRoot data, String name, Calendar cal, double dps, Rectangle r) {
        dataRoot = data;
        stName = name;
        stInfo = dataRoot.searchStation(stName);
        // Cleared here and set again by the P or S button, so the caller can tell whether a phase
        // was touched during this session.
        stInfo.phaseChanged = false;
        dotPerSec = dps;
        // Cloned so that scrolling changes this dialog's own calendar and not the caller's.
        currentCalendar = (Calendar) cal.clone();
        startCalendar = dataRoot.startCalendar;
        startMilli = startCalendar.getTimeInMillis();
        lengthInSec = dataRoot.lengthInSec;
        debugFrame = dataRoot.debugFrame1;

        Dimension ps = r.getSize();
        Point ploc = r.getLocation();
        debugFrame.append(5, "DialogList:  loc " + ploc.x + ", " + ploc.y + ",  size " + ps.width + ", " + ps.height + "\n");
        // The dialog is half the height of r and shifted down by a quarter. For a 600-pixel-high r
        // it is 300 high and starts 150 below r's top, so it is centred vertically.
        setSize(ps.width, ps.height / 2);
        setLocation(ploc.x, ploc.y + ps.height / 4);

        BoundedRangeModel model = new DefaultBoundedRangeModel();

        // For example, a 745-pixel plot minus x0 of 80 leaves 665 pixels, which at 10 dots per
        // second shows 66 seconds.
        int drawWidth = drawingThreeWave1.getWidth() - x0;
        drawLengthSec = (int) (drawWidth / dotPerSec);

        // If the record is shorter than the window, the whole record is shown and dotPerSec is
        // stretched so it fills the width.
        if (drawLengthSec > lengthInSec) {
            drawLengthSec = lengthInSec;
            dotPerSec = (double) drawWidth / drawLengthSec;
        }

        debugFrame.append(3, "DrawingList:  start " + startCalendar.getTime().toString() + "\n"
                + "              crrnt " + currentCalendar.getTime().toString() + "\n");

        currentMilli = currentCalendar.getTimeInMillis();

        // The requested start as an offset in whole seconds from the record start; this becomes
        // the scrollbar value.
        int sec = (int) (currentMilli - startMilli) / 1000;

        model.setMinimum(0);
        // The scrollbar counts seconds from the record start, running from 0 to lengthInSec.
        model.setMaximum(lengthInSec);
        model.setValue(sec);

        // Shortens the window near the end of the record. With lengthInSec 300, sec 280 and 66
        // seconds planned, only 20 seconds are shown.
        if (sec + drawLengthSec > lengthInSec) {
            drawLengthSec = lengthInSec - sec;
        }

        model.setExtent(drawLengthSec);
        jHorizontalScrolBar3W.setModel(model);
        // A page click on the scrollbar moves by one full window.
        jHorizontalScrolBar3W.setBlockIncrement(drawLengthSec);

        debugFrame.append(3, "DrawingList:  start " + startCalendar.getTime().toString() + "\n"
                + "              crrnt " + currentCalendar.getTime().toString() + "\n"
                + "              sec " + sec + ",  drawL " + drawLengthSec + "\n");


        // Collects the index of every channel in dataRoot that belongs to this station, in
        // dataRoot order.
        int[] tempA = new int[10];
        int tmpn = 0;
        for (int i = 0; i < dataRoot.noData; i++) {
            debugFrame.append(3, "dialogList:i=" + i + "\n");
            WinCh tmp = (WinCh) dataRoot.win.elementAt(i);
            if (tmp.isStation(stName)) {
                tempA[tmpn] = i;
                tmpn++;
            }
        }

        // order the station's channels as U, N, E, then any others
        noCh = 0;
        // Each pass moves matching channels into winNo and marks them -1. A channel taken by an
        // earlier pass is then skipped by later ones, so each index appears once.
        for (int i = 0; i < tmpn; i++) {
            if (tempA[i] >= 0) {
                WinCh tmp = (WinCh) dataRoot.win.elementAt(tempA[i]);
                if (tmp.getComponent().startsWith("U")) {
                    winNo[noCh] = tempA[i];
                    noCh++;
                    tempA[i] = -1;
                }
            }
        }
        for (int i = 0; i < tmpn; i++) {
            if (tempA[i] >= 0) {
                WinCh tmp = (WinCh) dataRoot.win.elementAt(tempA[i]);
                if (tmp.getComponent().startsWith("N")) {
                    winNo[noCh] = tempA[i];
                    noCh++;
                    tempA[i] = -1;
                }
            }
        }
        for (int i = 0; i < tmpn; i++) {
            if (tempA[i] >= 0) {
                WinCh tmp = (WinCh) dataRoot.win.elementAt(tempA[i]);
                if (tmp.getComponent().startsWith("E")) {
                    winNo[noCh] = tempA[i];
                    noCh++;
                    tempA[i] = -1;
                }
            }
        }
        // Any channels left, whatever their component, follow in their original order.
        for (int i = 0; i < tmpn; i++) {
            if (tempA[i] >= 0) {
                winNo[noCh] = tempA[i];
                noCh++;
                tempA[i] = -1;
            }
        }



        // jbInit sets debugLevel to 0, so this listing appears only if debugLevel is raised
        // elsewhere.
        if (debugLevel >= 3) {
            debugFrame.append("**Dialoglist**\n" + "ChannelName=" + stName + "   Noch " + noCh + "\n");

            for (int i = 0; i < noCh; i++) {
                WinCh tmp = (WinCh) dataRoot.win.elementAt(winNo[i]);
                debugFrame.append("     " + i + ",  no " + ", " + tmp.getName() + "\n");
            }
        }
        // Must run before showWave so the plot knows its channels, window length and start time.
        drawingThreeWave1.initObject(dataRoot, stName, noCh, winNo, drawLengthSec, currentCalendar);



        // Starts with no picking mode, so a click on the plot stores nothing until the P or S
        // button is pressed.
        Swave = 0;
        Pwave = 0;

        drawingThreeWave1.showWave();

        // Execution blocks here while the modal dialog is open, and the method returns only after
        // it closes.
        this.setVisible(true);
        result = true;
        return result;
    }

    void jHorizontalScrolBar3W_adjustmentValueChanged(AdjustmentEvent e) {
        // The scrollbar value is in seconds from the record start, so the new left-edge time is
        // the start plus the value times 1000 ms.
        currentCalendar.setTimeInMillis(startMilli + jHorizontalScrolBar3W.getValue() * 1000);

        drawingThreeWave1.change_Amp();

        drawingThreeWave1.repaint();
        // The fields are not zero-padded, so 9 h 5 min 3 s 0 ms displays as " 9:5:3.0".
        jTextField3Wtop.setText(" " + currentCalendar.get(Calendar.HOUR_OF_DAY)
                + ":" + currentCalendar.get(Calendar.MINUTE)
                + ":" + currentCalendar.get(Calendar.SECOND)
                + "." + currentCalendar.get(Calendar.MILLISECOND));

    }

    void jWidthExpandButton2_actionPerformed(ActionEvent e) {
        BoundedRangeModel model = jHorizontalScrolBar3W.getModel();

        // Halves the visible length and keeps the left edge in place. For example, 66 seconds
        // become 33, and 1 second stays at 1.
        int ex = model.getExtent() / 2;
        if (ex <= 0) {
            ex = 1;
        }
        model.setExtent(ex);
        jHorizontalScrolBar3W.setModel(model);
        jHorizontalScrolBar3W.setBlockIncrement(model.getExtent());
        drawLengthSec = ex;


        drawingThreeWave1.setDrawLength(ex);
        drawingThreeWave1.repaint();


    }

    void jWidthReductionButton2_actionPerformed(ActionEvent e) {


        BoundedRangeModel model = jHorizontalScrolBar3W.getModel();
        // Doubles the visible length, capped at the length of the whole record.
        int ex = model.getExtent() * 2;
        if (ex >= model.getMaximum() - model.getMinimum()) {
            ex = model.getMaximum() - model.getMinimum();
        }
        int ss = model.getValue();
        int ll = ss + ex;
        // If the wider window would run past the end, its start slides left. With maximum 300,
        // value 250 and extent 40, the extent becomes 80 and the start becomes 220. The start
        // never goes below the minimum.
        if (ll > model.getMaximum()) {
            ss = model.getMaximum() - ex;
            if (ss < model.getMinimum()) {
                ss = model.getMinimum();
            }
            model.setValue(ss);
            // The calendar moves only when the start has shifted; otherwise it already matches the
            // scrollbar value.
            currentCalendar.setTimeInMillis(startMilli + ss * 1000);
        }

        model.setExtent(ex);
        jHorizontalScrolBar3W.setModel(model);
        jHorizontalScrolBar3W.setBlockIncrement(ex);
        drawLengthSec = ex;

        drawingThreeWave1.setDrawLength(ex);
        drawingThreeWave1.repaint();
        jTextField3Wtop.setText(" " + currentCalendar.get(Calendar.HOUR_OF_DAY)
                + ":" + currentCalendar.get(Calendar.MINUTE)
                + ":" + currentCalendar.get(Calendar.SECOND)
                + "." + currentCalendar.get(Calendar.MILLISECOND));


    }

    void jVercalExpandButton2_actionPerformed(ActionEvent e) {
        // Doubles the amplitude scale; the reduction button passes 0.5 to halve it instead.
        drawingThreeWave1.expand_amplitude_axis(2.0);
    }

    void jVercalReductionButton2_actionPerformed(ActionEvent e) {

        drawingThreeWave1.expand_amplitude_axis(0.5);

    }

    void drawingThreeWave1_mouseMoved(MouseEvent e) {
        int X = e.getX();
        // The cursor time field updates on every mouse move, but the marker position is tracked
        // only while a P or S pick is pending.
        Calendar tcal = drawingThreeWave1.getCalendar(X);
        jTextField3Wm.setText("  " + tcal.get(Calendar.HOUR_OF_DAY) + ":" + tcal.get(Calendar.MINUTE) + ":" + tcal.get(Calendar.SECOND) + "." + tcal.get(Calendar.MILLISECOND));
        if (Pwave == 1) {
            drawingThreeWave1.mouseX = X;
            drawingThreeWave1.repaint();
        }
        if (Swave == 1) {
            drawingThreeWave1.mouseX = X;
            drawingThreeWave1.repaint();
        }
    }

    void jPrimaryWaveButton_actionPerformed(ActionEvent e) {
        Pwave = 1;
        // Entering P mode invalidates any earlier P pick until a click sets a new one, and it
        // cancels S mode so only one pick is pending. phaseChanged is set even if no click
        // follows.
        stInfo.pValid = false;
        if (Swave == 1) {
            Swave = 0;
            drawingThreeWave1.Swave = Swave;
        }
        drawingThreeWave1.Pwave = Pwave;
        drawingThreeWave1.repaint();
        stInfo.phaseChanged =true;
    }

    void jSecondaryWaveButton_actionPerformed(ActionEvent e) {
        // Mirrors the P button for the S arrival: it invalidates the earlier S pick and cancels P
        // mode.
        Swave = 1;
        stInfo.sValid = false;
        if (Pwave == 1) {
            Pwave = 0;
            drawingThreeWave1.Pwave = Pwave;
        }
        drawingThreeWave1.Swave = Swave;
        drawingThreeWave1.repaint();
        stInfo.phaseChanged =true;
    }

    void drawingThreeWave1_mouseClicked(MouseEvent e) {
        // Stores a copy of the clicked time, marks it valid and leaves picking mode. Because the
        // two modes are never active together, one click sets at most one arrival.
        if (Pwave == 1) {
            Pwave = 0;
            drawingThreeWave1.Pwave = Pwave;
            int X = e.getX();
            Calendar tmp = drawingThreeWave1.getCalendar(X);
            stInfo.arriveP = (Calendar) tmp.clone();
            stInfo.pValid = true;
            debugFrame.append(3, "P=" + tmp.getTime().toString() + "\n");
            drawingThreeWave1.repaint();
        }
        if (Swave == 1) {
            Swave = 0;
            drawingThreeWave1.Swave = Swave;
            int X = e.getX();
            Calendar tmp = drawingThreeWave1.getCalendar(X);
            stInfo.arriveS = (Calendar) tmp.clone();
            stInfo.sValid = true;
            debugFrame.append(3, "S=" + tmp.getTime().toString() + "\n");
            drawingThreeWave1.repaint();
        }
    }

    void jCloseButton_actionPerformed(ActionEvent e) {
        // Closing the dialog, whether with this button or from the window frame, disposes it and
        // lets the blocked setVisible call in showDialog return.
        this.dispose();
    }
}
