/*
 * Builds the launcher window and two hidden child windows, a Frame1 and a map frame, that are
 * shown on demand. The constructor reads the options into the directory and component fields. It
 * then centres both child windows, loads map data from the system folder and copies the map
 * coordinates into the Frame1. One button shows the Frame1 without a file. The other lets the user
 * pick an event on the map and then shows the Frame1 with that event file loaded. The options
 * button re-applies changed options, and closing the window or pressing the exit button stops the
 * JVM.
 */
package fenrilor;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import test_map.MapFrame;

import utility.DebugFrame;
import utility.OptionDialog;

public class Frame2 extends JFrame {
    /**
     * Stays false, so both child windows are validated rather than packed and keep the sizes they
     * already have.
     */
    boolean packFrame = false;
    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    EQimageComponent EQimageComponent1 = new EQimageComponent();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();
    OptionDialog optionDialog = new OptionDialog();
    DebugFrame debugFrame = new DebugFrame();
    /**
     * Set only after a map selection, and kept afterwards, so a later direct open still passes the
     * last selected file to initObject.
     */
    File evtFile;
    boolean isFileAvailable = false;
    /**
     * These four strings are filled only by refrectOptionChange from the option dialog.
     */
    String eventDir;
    String systemDir;
    String displayComp;
    String readComp;
    Frame1 frame;
    MapFrame mapFrame = new MapFrame();
    JButton jExitButton = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    JPanel jPanel2 = new JPanel();
    JTextPane jTextPane1 = new JTextPane();
    JButton optionButton = new JButton();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    //Construct the frame
    public Frame2() {
        // Window events must be enabled for processWindowEvent to receive WINDOW_CLOSING without a
        // registered listener.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        try {
            jbInit();
        }
        catch(Exception e) {
            // A failure here is only printed, so the window can be left partly built, without its
            // child windows or option values.
            e.printStackTrace();
        }
    }
    //Component initialization
    private void jbInit() throws Exception  {
        contentPane = (JPanel)this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.getContentPane().setBackground(Color.white);
        this.setResizable(false);
        this.setSize(new Dimension(464, 339));
        this.setTitle("EQWAVE");
        EQimageComponent1.setLayout(borderLayout2);
        contentPane.setBackground(SystemColor.inactiveCaptionText);
        jPanel1.setBackground(SystemColor.inactiveCaptionText);
        jPanel1.setLayout(flowLayout1);
        jButton1.setText("直接ファイルを開いて表示");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton1_actionPerformed(e);
            }
        });
        jButton2.setText("震源マップ（地図）から表示");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButton2_actionPerformed(e);
            }
        });
        jExitButton.setText("終了");
        jExitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jExitButton_actionPerformed(e);
            }
        });
        jTextPane1.setBackground(SystemColor.inactiveCaptionText);
        jTextPane1.setEditable(false);
        jTextPane1.setText(
        "ＥＱＷＡＶＥは\n" +
"高感度地震観測網(Hi-net)の\n" +
"イベント波形データを利用した\n" +
"地震教材ソフトウェアです。\n" +
"ＥＱＷＡＶＥは以下のような\n" +
"機能を備えています。\n" +
"◆地震波形表示\n" +
"◆地震波形の震央距離順表示\n" +
"◆地震伝播アニメーション\n" +
"◆Ｐ波Ｓ波の読み取り\n" +
"など\n"
        );
        optionButton.setText("オプション");
        optionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                optionButton_actionPerformed(e);
            }
        });
        jPanel2.setLayout(verticalFlowLayout1);
        jPanel2.setBackground(SystemColor.inactiveCaptionText);
        contentPane.add(EQimageComponent1, BorderLayout.CENTER);
        contentPane.add(jPanel1,  BorderLayout.SOUTH);
        jPanel1.add(jButton1, null);
        jPanel1.add(jButton2, null);
        jPanel1.add(jExitButton, null);
        contentPane.add(jPanel2, BorderLayout.EAST);
        jPanel2.add(jTextPane1, null);
        jPanel2.add(optionButton, null);

        // Must run before the map is read, because systemDir and eventDir stay null until the
        // options are applied.
        refrectOptionChange();

        frame = new Frame1();

        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packFrame) {
            frame.pack();
        }
        else {
            frame.validate();
        }
        //Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Each size is clamped to the screen so the centring offsets never go negative; for
        // example, a 1024x768 screen with an 800x600 frame gives location (112, 84).
        Dimension frameSize = frame.getSize();
        if (frameSize.height > screenSize.height) {
            frameSize.height = screenSize.height;
        }
        if (frameSize.width > screenSize.width) {
            frameSize.width = screenSize.width;
        }
        frame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packFrame) {
            mapFrame.pack();
        }
        else {
            mapFrame.validate();
        }
        //Center the window
        Dimension mapframeSize = mapFrame.getSize();
        if (mapframeSize.height > screenSize.height) {
            mapframeSize.height = screenSize.height;
        }
        if (mapframeSize.width > screenSize.width) {
            mapframeSize.width = screenSize.width;
        }
        mapFrame.setLocation((screenSize.width - mapframeSize.width) / 2, (screenSize.height - mapframeSize.height) / 2);
        // Map data is loaded from the system folder taken from the options; the map window stays
        // hidden until the map button calls showEqMap.
        mapFrame.MapRead(systemDir);
        mapFrame.setVisible(false);


        //set mapdata of frame1
        frame.mapdataX=mapFrame.mapdataX;
        frame.mapdataY=mapFrame.mapdataY;
        frame.setVisible(false);
    }
    //Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        // Exits the whole application, including the hidden child windows, once the superclass has
        // handled the event.
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            System.exit(0);
        }
    }

    void jButton1_actionPerformed(ActionEvent e) {
        // The flag is cleared so showFrame1 opens the Frame1 without loading a file, even if an
        // earlier map selection set it.
        isFileAvailable = false;
        showFrame1();
    }

    void jButton2_actionPerformed(ActionEvent e) {
        // If no event is selected on the map, nothing else happens and the previous file and flag
        // stay unchanged.
        mapFrame.showEqMap(debugFrame, eventDir);
        if (mapFrame.isFileSelected() == true) {
            isFileAvailable = true;
            evtFile = mapFrame.getevtFile();

            showFrame1();
        }
    }

    void showFrame1() {
        // Initialisation, sizing and showing come first; the file is loaded only afterwards, and
        // only when the map path set the flag.
        frame.initObject(debugFrame, evtFile, optionDialog);
        frame.setSizePosition();
        frame.setVisible(true);
        if (isFileAvailable) {
            // 直接フレームに取り込んでから表示
          frame.SetFile_and_Show();
        }
    }

    void jExitButton_actionPerformed(ActionEvent e) {
        System.exit(0);
    }

    void optionButton_actionPerformed(ActionEvent e) {
        // changeOptions returns OK_APPROVED when the options were changed
        if (optionDialog.changeOptions() == OptionDialog.OK_APPROVED) {
            refrectOptionChange();
        }
    }

    void refrectOptionChange() {
        // デバッグ
        int debugLevel = Integer.parseInt(optionDialog.getOption("デバッグレベル"));
        debugFrame.setDebugLevel(debugLevel);
        // 各種オプションを派生メンバに反映
        eventDir = optionDialog.getOption("データフォルダ");
        systemDir= optionDialog.getOption("システムフォルダ");
        readComp = optionDialog.getOption("読込成分");
        // With "ALL" the display component is read from its own option. Otherwise it is forced to
        // the read component and written back to the dialog, so both options agree; for example, a
        // read value of "U" makes the display value "U".
        if (readComp.equals("ALL")) {
          displayComp = optionDialog.getOption("表示成分");
        }
        else {
          displayComp = readComp;
          optionDialog.setOption("表示成分", displayComp);
        }
    }
}
