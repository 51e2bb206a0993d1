/*
 * Main window of a seismic waveform viewer. It builds a menu bar, a toolbar and two cards, a
 * waveform panel and a text list, then responds to user actions. Opening a file clears the shared
 * DataRoot and fills it on a background thread through DialogFileReading; ShowWave then sizes the
 * scroll bars from the loaded data. Scroll bars and buttons keep currentCalendar, drawLengthInSec
 * and compo up to date and push them into DrawingComponent before each repaint. Clicking a trace
 * opens Dialoglist to pick readings, and writePhase saves them as a tab-separated file on request,
 * on exit and on window close. initObject must run before any action, because debugFrame and
 * optionDialog stay null until then.
 */
package fenrilor;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import utility.DataRoot;
import utility.DebugFrame;
import utility.OptionDialog;
import utility.StInfo;
import utility.WinCh;

public class Frame1 extends JFrame {
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  /**
   * The one data container for the window's whole life. Each file load clears and refills it, and
   * the dialogs receive this same instance.
   */
  DataRoot dataRoot=new DataRoot();
  /**
   * Index of the component on screen. The values 0, 1 and 2 follow the combo box items UD, NS and
   * EW, and the value indexes dataRoot.seibun.
   */
  int compo=0;

  /**データファイル*/
  File file;

  /**EVTファイル*/
  String evtfile;

  String chfile;

  /**TXTファイル*/
  String txtfile;

  /**ARVファイル*/
  String arvfile;

  /**EVT,CH,TXT,ARVファイルのあるフォルダ*/
  File path;

/**イベントファイルが与えられた時の震源ID（数値）*/
  int ID;

  double time=1.0;

  /**波動データの長さ（秒）*/
  int lengthInSec;     //波形データの全長
  /**波形ファイルの先頭時刻*/
  Calendar startCalendar;
  /**地震の発生時刻*/
  Calendar eqCalendar;
  /**画面に出した現在時刻*/
  Calendar currentCalendar;
  /**ミリ秒単位の波形データの先頭時刻*/
  long startMilli;
  /**地震の発現時刻（先頭時刻からの秒数）*/
  int eqSec;           //地震の発生から数えて何秒か
  /**現在画面に出している時刻（先頭時刻からの秒数）*/
  int drawSec;           //画面の時刻から数えて何秒か

  /**パネルに書き込む秒数*/
  int drawLengthInSec;

  //震央に関するデータ
  boolean eqValid;
  double latitude;
  double longitude;
  double depth;
  double mag;

  /**波形データの1ブロックのサンプル数*/
  int BlockLength;
  int noDrawChannel=15;
  Vector chinfo;

  /**画面モード（震源距離順/地点名順/地点コード順）*/
  int mode;

  /**表示モード（震源距離順/地点名順/地点コード順）*/
  int displayMode;

  /**
   * The dialogs are built once here and reused. Each one is handed the current DataRoot when it is
   * shown.
   */
  Dialoglist dialoglist1=new Dialoglist();
  DialogFileReading dialogFileReading1=new DialogFileReading(this);
  DrawingComponent drawingComponent1 = new DrawingComponent();  //描画クラス

  MaxWaveDialog maxWaveDialog1=new MaxWaveDialog();

  /**
   * Both stay null until initObject. reflectOptionChange, setSizePosition, saveOption and the file
   * loading all dereference them.
   */
  DebugFrame debugFrame;
  OptionDialog optionDialog;

  /**印刷用定数*/
  private static final double A4W = 595.275590551181; //A4用紙の幅
  private static final double A4H = 841.8897637795276; //A4用紙の高さ
  private static final double A4IX = 15.0; //印刷領域のx座標
  private static final double A4IY = 15.0; //印刷領域のy座標
  /**
   * The A4 sizes are in points of 1/72 inch, which is 210 by 297 millimetres. With 15-point
   * margins on every side, the printable area is 595.28 - 30 = 565.28 points wide and 841.89 - 30
   * = 811.89 points high.
   */
  private static final double A4IW = A4W - A4IX*2; //印刷領域の幅
  private static final double A4IH = A4H - A4IY*2; //印刷領域の高さ
  /**
   * Applied to the drawing when it is printed. A component 800 pixels wide comes out 560 points
   * wide, just inside the 565-point printable width.
   */
  private static final double SCALE = 0.7; //拡大率

  JMenuItem jMenuIOpenFile = new JMenuItem();
  JFileChooser jFileChooser1 = new JFileChooser();
  CardLayout cardLayout1 = new CardLayout();
  JButton jStationButton = new JButton();
  JButton jWidthReductionButton = new JButton();
  JButton jWidthExpandButton = new JButton();
  JButton jVerticalReductionButton = new JButton();
  JButton jVerticalExpandButton = new JButton();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel2 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JTextField jTextField2 = new JTextField();
  JTextField jTextField1 = new JTextField();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton jOrderButton = new JButton();
  JMenuItem jMenuFileExit = new JMenuItem();
  /**
   * Built as a vertical bar with the range 0 to 1. jbInit turns it horizontal, and ShowWave gives
   * it a model measured in seconds from the file start.
   */
  JScrollBar jHorizontalScrollBar = new JScrollBar(JScrollBar.VERTICAL,0,1,0,1);
  /**
   * Its value is the index of the first channel drawn, which is passed to changeStartCh.
   */
  JScrollBar jVerticalScrollBar = new JScrollBar();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea jTextArea1 = new JTextArea();
  JMenu jMenuIndication = new JMenu();
  JMenuItem jMenuShowWave = new JMenuItem();
  JMenuItem jMenuShowList = new JMenuItem();
  JPanel jPanel4 = new JPanel();
  JButton jListFileButton = new JButton();
  JButton jPrintWaveButton = new JButton();
  JMenuItem jMenushowMaxWave = new JMenuItem();
  JMenuItem jMenuHelpWeb = new JMenuItem();
  JButton jEraseFileButton = new JButton();

  public double[] mapdataX,mapdataY;
  private JMenuItem jMenuItemOption=new JMenuItem();
  private JLabel jLabel5 = new JLabel();
  private JLabel jLabel6 = new JLabel();
  /**
   * Created once here and centred on the screen at the end of jbInit.
   */
  private AboutDialog aboutDialog1=new AboutDialog(
		  this,"バージョン情報","$Revision: 1.18.4.2 $","$Date: 2009/10/09 12:07:31 $",true);

  /**
   * Filled at the end of jbInit in the order UD, NS, EW, so the selected index can be used
   * directly as compo.
   */
  JComboBox<String> jComboBox1 = new JComboBox<String>();
  JLabel jLabel7 = new JLabel();

//Construct the frame
  public Frame1() {
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // If jbInit fails, the stack trace is printed and the frame is still constructed, possibly
    // without all of its parts.
    try {
      jbInit();
      pack();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
//Component initialization
  private void jbInit() throws Exception{

    // The content pane is a CardLayout holding two cards: "jPanel2" (waveforms and toolbar) and
    // "jPanel1" (text list). ShowWave and the view menu switch between cards by these names.
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(cardLayout1);
    // Disposing on close is what fires windowClosed, so unsaved readings and the window geometry
    // are written when the user closes the frame.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setSize(new Dimension(900, 700));
    this.setTitle("EQWAVE");
    this.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosed(WindowEvent e) {
        this_windowClosed(e);
      }
    });
    jMenuFile.setText("ファイル");
    jMenuHelp.setText("ヘルプ");
    jMenuHelpAbout.setText("バージョン情報");
    jMenuHelpAbout.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });
    jMenuIOpenFile.setText("開く");
    jMenuIOpenFile.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuIOpenFile_actionPerformed(e);
      }
    });
    jStationButton.setMaximumSize(new Dimension(61, 25));
    jStationButton.setToolTipText("波形を等間隔に並べます");
    jStationButton.setMargin(new Insets(2, 5, 2, 5));
    jStationButton.setText("等間隔");
    jStationButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jStationButton_actionPerformed(e);
      }
    });
    jWidthReductionButton.setToolTipText("時間軸を縮小します");
    jWidthReductionButton.setMargin(new Insets(2, 5, 2, 5));
    jWidthReductionButton.setText("縮小");
    jWidthReductionButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jWidthReductionButton_actionPerformed(e);
      }
    });
    jPanel3.setLayout(flowLayout1);
    jWidthExpandButton.setToolTipText("時間軸を拡大します");
    jWidthExpandButton.setMargin(new Insets(2, 5, 2, 5));
    jWidthExpandButton.setText("拡大");
    jWidthExpandButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jWidthExpandButton_actionPerformed(e);
      }
    });
    jPanel2.setLayout(borderLayout2);
    jPanel2.setPreferredSize(new Dimension(900, 700));
    jVerticalReductionButton.setToolTipText("波の振幅を縮小します");
    jVerticalReductionButton.setMargin(new Insets(2, 5, 2, 5));
    jVerticalReductionButton.setText("縮小");
    jVerticalReductionButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jVerticalReductionButton_actionPerformed(e);
      }
    });
    jVerticalExpandButton.setToolTipText("波の振幅を拡大します");
    jVerticalExpandButton.setMargin(new Insets(2, 5, 2, 5));
    jVerticalExpandButton.setText("拡大");
    jVerticalExpandButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jVerticalExpandButton_actionPerformed(e);
      }
    });
    // Placeholder texts. ShowWave overwrites both with the start time and the record length once a
    // file is read.
    jTextField2.setPreferredSize(new Dimension(30, 21));
    jTextField2.setText("000");
    jTextField2.setHorizontalAlignment(SwingConstants.RIGHT);
    jTextField1.setPreferredSize(new Dimension(120, 21));
    jTextField1.setText("00/00/00  00:00:00");
    jLabel4.setText("秒数");
    jLabel3.setVerifyInputWhenFocusTarget(true);
    jLabel3.setText("   先頭の時刻");
    jLabel2.setToolTipText("");
    jLabel2.setText("  時間軸");
    jLabel1.setToolTipText("");
    jLabel1.setText("   振幅");
    jOrderButton.setToolTipText("波形を震央距離に比例して並べます");
    jOrderButton.setMargin(new Insets(2, 5, 2, 5));
    jOrderButton.setText("震央距離");
    jOrderButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jOrderButton_actionPerformed(e);
      }
    });
    jMenuFileExit.setText("終了");
    jMenuFileExit.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });
    jHorizontalScrollBar.setOrientation(JScrollBar.HORIZONTAL);
    jHorizontalScrollBar.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
      public void adjustmentValueChanged(AdjustmentEvent e) {
        jHorizontalScrollBar_adjustmentValueChanged(e);
      }
    });
    jVerticalScrollBar.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
public void adjustmentValueChanged(AdjustmentEvent e) {
        jVerticalScrollBar_adjustmentValueChanged(e);
      }
    });
    // Clicks on the drawing area become reading requests in drawingComponent1_mouseClicked.
    drawingComponent1.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        drawingComponent1_mouseClicked(e);
      }
    });
    jPanel1.setLayout(borderLayout1);
    jTextArea1.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 14));
    jMenuIndication.setText("表示");
    jMenuShowWave.setText("地震波形");
    jMenuShowWave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuShowWave_actionPerformed(e);
      }
    });
    jMenuShowList.setText("リスト");
    jMenuShowList.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuShowList_actionPerformed(e);
      }
    });
    jListFileButton.setToolTipText("読み取り値をファイルに保存します");
    jListFileButton.setText("リストファイルを作成");
    jListFileButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jListFileButton_actionPerformed(e);
      }
    });
    jPrintWaveButton.setToolTipText("画面を印刷します");
    jPrintWaveButton.setMargin(new Insets(2, 5, 2, 5));
    jPrintWaveButton.setText("印刷");
    jPrintWaveButton.addActionListener(new java.awt.event.ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		jPrintWaveButton_actionPerformed(e);
    	}
      });
    jMenushowMaxWave.setText("地震伝播アニメーション");
    jMenushowMaxWave.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenushowMaxWave_actionPerformed(e);
      }
    });
    jPanel3.setBackground(SystemColor.inactiveCaptionText);
    jPanel4.setBackground(SystemColor.inactiveCaptionText);
    jMenuHelpWeb.setText("EQWAVEの使い方");
    jMenuHelpWeb.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpWeb_actionPerformed(e);
      }
    });
    jEraseFileButton.setToolTipText("保存したファイルを消去します");
    jEraseFileButton.setText("リストファイルを消去");
    jEraseFileButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jEraseFileButton_actionPerformed(e);
      }
    });
    jMenuItemOption.setText("オプション");
    jMenuItemOption.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuItemOption_actionPerformed(e);
      }
    });
    jLabel5.setToolTipText("");
    jLabel5.setVerifyInputWhenFocusTarget(true);
    jLabel5.setText("  並べ方");
    jLabel6.setPreferredSize(new Dimension(10, 0));
    jLabel6.setText("");
    jComboBox1.setAutoscrolls(false);
    jComboBox1.setPreferredSize(new Dimension(40, 19));
    jComboBox1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jComboBox1_actionPerformed(e);
      }
    });
    jLabel7.setText("成分");
    jMenuFile.add(jMenuIOpenFile);
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuItemOption);
    jMenuHelp.add(jMenuHelpWeb);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuIndication);
    jMenuBar1.add(jMenuHelp);
    this.setJMenuBar(jMenuBar1);
    // The waveform card is added first, so CardLayout shows it when the frame opens.
    contentPane.add(jPanel2, "jPanel2");
    jPanel2.add(jPanel3, java.awt.BorderLayout.NORTH);
    jPanel3.add(jLabel7, null);
    jPanel3.add(jComboBox1, null);
    jPanel3.add(jLabel3, null);
    jPanel3.add(jTextField1, null);
    jPanel3.add(jLabel4, null);
    jPanel3.add(jTextField2, null);
    jPanel3.add(jLabel1, null);
    jPanel3.add(jVerticalExpandButton, null);
    jPanel3.add(jVerticalReductionButton, null);
    jPanel3.add(jLabel2, null);
    jPanel3.add(jWidthExpandButton, null);
    jPanel3.add(jWidthReductionButton, null);
    jPanel3.add(jLabel5, null);
    jPanel3.add(jOrderButton, null);
    jPanel3.add(jStationButton, null);
    jPanel3.add(jLabel6, null);
    jPanel2.add(jHorizontalScrollBar, java.awt.BorderLayout.SOUTH);
    jPanel2.add(jVerticalScrollBar, java.awt.BorderLayout.EAST);
    jPanel2.add(drawingComponent1, java.awt.BorderLayout.CENTER);
    contentPane.add(jPanel1, "jPanel1");
    jPanel1.add(jScrollPane1,java.awt.BorderLayout.CENTER);
    jPanel1.add(jPanel4, java.awt.BorderLayout.NORTH);
    jPanel4.add(jListFileButton, null);
    jPanel4.add(jEraseFileButton, null);
    jScrollPane1.getViewport().add(jTextArea1, null);
    jMenuIndication.add(jMenuShowWave);
    jMenuIndication.add(jMenuShowList);
    jMenuIndication.add(jMenushowMaxWave);
    jPanel3.add(jPrintWaveButton, null);
    //Center the about dialog
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = aboutDialog1.getSize();
    // Clamping to the screen keeps the computed position non-negative. A 400 by 300 dialog on a
    // 1920 by 1080 screen lands at (760, 390).
    if (frameSize.height > screenSize.height) {
      frameSize.height = screenSize.height;
    }
    if (frameSize.width > screenSize.width) {
      frameSize.width = screenSize.width;
    }
    aboutDialog1.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    // These three items define the compo indices 0, 1 and 2, and reflectOptionChange selects one
    // of them by index.
    jComboBox1.addItem("UD");
    jComboBox1.addItem("NS");
    jComboBox1.addItem("EW");
  }

  /**
   * Restores the saved window bounds. It returns 0 when they are applied and -1 when any of the
   * four values is zero or negative, so a window saved at x = 0 is not restored. A value that is
   * not an integer throws NumberFormatException, and optionDialog must already have been set by
   * initObject.
   */
  public int setSizePosition(){
    int left=Integer.parseInt(optionDialog.getOption("Left"));
    int top=Integer.parseInt(optionDialog.getOption("Top"));
    int width=Integer.parseInt(optionDialog.getOption("Width"));
    int height=Integer.parseInt(optionDialog.getOption("Height"));
    if((left>0)&&(top>0)&&(width>0)&&(height>0)){
      setLocation(left,top);
      setSize(width,height);
      return 0;
    }
    else return -1;
  }

  /**
   * Must be called once before the frame is used. The fields are assigned before
   * reflectOptionChange, which reads optionDialog and debugFrame. It also sets path to the data
   * folder option, so the first file chooser opens there.
   */
  public void initObject(DebugFrame df,File f,OptionDialog option){
    debugFrame=df;
    file=f;
    optionDialog=option;
    dataRoot.setDebug(debugFrame);

    // NOT_READY means no waveform is drawn until a file is read.
    drawingComponent1.changeMode(DrawingComponent.NOT_READY);

    displayMode=DrawingComponent.CODE_ORDER_MODE;
    reflectOptionChange();

    // Before any file is read, distance ordering stays off because no origin time is known yet.
    jStationButton.setEnabled(true);
    jOrderButton.setEnabled(false);
  }
//File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
  	// Unsaved readings are written before the options. Here the frame is only hidden, not
  	// disposed.
  	checkPhaseReading();
    saveOption();
    this.setVisible(false);
  }

//Save readings and options when the window is closed
    void this_windowClosed(WindowEvent e) {
      // The same save sequence as the exit menu, reached when the frame is disposed.
      checkPhaseReading();
      saveOption();
  }

  /**
   * Stores the bounds under the same keys that setSizePosition reads back, then persists the
   * options.
   */
  private void saveOption(){
    Dimension d=getSize();
    optionDialog.setOption("Width",Integer.toString(d.width));
    optionDialog.setOption("Height",Integer.toString(d.height));
    Point p=getLocation();
    optionDialog.setOption("Left",Integer.toString(p.x));
    optionDialog.setOption("Top",Integer.toString(p.y));
    optionDialog.saveOption();
  }

  void jMenuIOpenFile_actionPerformed(ActionEvent e) {

    // The display is blanked (NOT_READY) before the chooser opens. If the user cancels, it stays
    // blank.
    drawingComponent1.changeMode(DrawingComponent.NOT_READY);
    drawingComponent1.repaint();
    jFileChooser1.setFileSelectionMode(JFileChooser.FILES_ONLY);
    // path is the folder of the last opened file or, after initObject or an options change, the
    // data folder option.
    if(path!=null) jFileChooser1.setCurrentDirectory(path);

    // On cancel nothing is reloaded. DataRoot keeps the previous data, but the display stays
    // blank.
    if (jFileChooser1.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      file=jFileChooser1.getSelectedFile();
      SetFile_and_Show();
      return;
    }
  }

  /**初期化処理*/
  void SetFile_and_Show(){
    if(debugFrame.isLevelHeigher(3)){
      JOptionPane. showMessageDialog(null,"filename="+file.getName()+"\n",
                                     "SetFile_and_Show()",JOptionPane.INFORMATION_MESSAGE);
    }
    // Data and list text are cleared before the read, so a failed read leaves nothing from the
    // previous file on screen.
    drawingComponent1.changeMode(DrawingComponent.NOT_READY);

    dataRoot.clear();
    jTextArea1.setText("");

    // Remembered for the next chooser. However, after a read that produced data, ShowWave(1) calls
    // reflectOptionChange, which sets path back to the data folder option.
    path=file.getParentFile();
    // The read-component option tells the reading dialog which components to load. The reading
    // itself happens in FileRead on the thread below.
    dialogFileReading1.showDialog(dataRoot,file,optionDialog.getOption("読込成分"));

    // Reading runs on its own thread, so this method returns at once and the time fields below are
    // filled in later.
    Thread ts=new Thread(){
      public void run(){
        int ret=dialogFileReading1.FileRead();
        // A result of 1 means the read succeeded. Any other value only hides the dialog and leaves
        // the display blank.
        if(ret==1){
          // Distance ordering needs eqCalendar, so its button is enabled only when the file
          // carried event information.
          if(dataRoot.eqInfo.available){
          	jOrderButton.setEnabled(true);
          }else{
          	jOrderButton.setEnabled(false);
	        }
          jStationButton.setEnabled(false);
          lengthInSec=dataRoot.lengthInSec;
          startCalendar= dataRoot.startCalendar;
          // A copy is made because scrolling moves currentCalendar with setTimeInMillis, while
          // startCalendar must keep the file start.
          currentCalendar=(Calendar)startCalendar.clone();
          eqCalendar=dataRoot.eqInfo.originTime;
          // The whole record is shown at first: the drawing width equals the record length, and
          // drawing starts at second 0.
          drawLengthInSec=lengthInSec;

          drawSec=0;
          // Scroll positions are counted in seconds from this instant. A scroll value of 120 means
          // startMilli + 120000 ms.
          startMilli = startCalendar.getTimeInMillis();

          dialogFileReading1.setVisible(false);
          if(debugFrame.isLevelHeigher(4)){
            debugFrame.append("End ReadFrame\n");
            StringBuffer temp=new StringBuffer("lengthInSec="+lengthInSec+"\n");
            temp.append(showCalendar(startCalendar)+"\n");
            temp.append("win size ="+dataRoot.noData+"\n");
            temp.append("winUD size="+dataRoot.seibun[DataRoot.Enum_Component_UD].noUD+"\n");
            JOptionPane.showMessageDialog( null,
                                           temp.toString(),
                                           "Read End",JOptionPane.INFORMATION_MESSAGE );
          }
          ShowWave(1);
        }
        else{
          dialogFileReading1.setVisible(false);
        }
      }
    };
    ts.start();
  }

  /**
   * Builds a space-separated string of year, 1-based month, day, hour, minute and seconds, with
   * the milliseconds folded into the seconds. For example, 12 s and 500 ms print as 12.5, and a
   * whole 12 s prints as 12.0.
   */
  final String showCalendar(Calendar c){
    String s=Integer.toString(c.get(Calendar.YEAR))+" "+Integer.toString(c.get(Calendar.MONTH)+1)
           +" "+Integer.toString(c.get(Calendar.DAY_OF_MONTH))+"  "
           +Integer.toString(c.get(Calendar.HOUR_OF_DAY))+" "+Integer.toString(c.get(Calendar.MINUTE))
           +" "+Double.toString(c.get(Calendar.SECOND)+c.get(Calendar.MILLISECOND)/1000.0);
    return s;
  }

  /**
   * Shows the waveform card and, if any channels exist, hands the current window state to the
   * drawing component and rebuilds both scroll bar models. A file that produced no data returns
   * after the card switch, leaving the old models in place.
   */
  void ShowWave(int init){
    ((CardLayout)contentPane.getLayout()).show(contentPane, "jPanel2");
    int nn=dataRoot.noData;
    debugFrame.append(2,"#####ShowWave Start#####\nwin size="+nn+"\n");
    if(nn<=0) return; //nn==0つまり波形ファイルが作られてない
    drawingComponent1.initObject(dataRoot,drawLengthInSec,currentCalendar,compo);

    BoundedRangeModel modelH=new DefaultBoundedRangeModel();
    BoundedRangeModel modelV=new DefaultBoundedRangeModel();

    debugFrame.append(4,"lengthInSec="+lengthInSec+"\n");

    // The horizontal range is the record length in whole seconds. For a 300-second record shown in
    // full, the extent is also 300, so there is no room to scroll until the time axis is expanded.
    modelH.setMinimum(0);
    modelH.setMaximum(lengthInSec);
    modelH.setExtent(drawLengthInSec);
    modelH.setValue(0);
    jHorizontalScrollBar.setModel(modelH);
    jHorizontalScrollBar.setBlockIncrement(drawLengthInSec);

    // The vertical range is the channel count of the shown component. One screenful of channels
    // serves as both the extent and the page step.
    modelV.setMinimum(0);
    modelV.setMaximum(dataRoot.seibun[compo].noUD);
    modelV.setExtent(drawingComponent1.noDrawChannel);
    modelV.setValue(0);
    jVerticalScrollBar.setModel(modelV);
    jVerticalScrollBar.setBlockIncrement(drawingComponent1.noDrawChannel);

    jTextField1.setText(showCalendar(currentCalendar));
    jTextField2.setText(""+lengthInSec);
    // On the initial load, options are applied to the fresh data, and the vertical bar and
    // horizontal minimum are restored from the changes distance mode makes.
    if(init==1){  //初期化のとき
      reflectOptionChange();
      jVerticalScrollBar.setEnabled(true);
      BoundedRangeModel model=jHorizontalScrollBar.getModel();
      model.setMinimum(0);
      jHorizontalScrollBar.setModel(model);
    }
    drawingComponent1.repaint();
  }


  /**
   * This switches to evenly spaced traces in displayMode order (distance, name or code).
   * Setting the minimum back to 0 allows scrolling before the origin again.
   */
  void jStationButton_actionPerformed(ActionEvent e) {
    // The mode applied is displayMode from the options, not a fixed order.
    drawingComponent1.changeMode(displayMode);
    jStationButton.setEnabled(false);
    jOrderButton.setEnabled(true);
    jVerticalScrollBar.setEnabled(true);
    BoundedRangeModel model=jHorizontalScrollBar.getModel();
    model.setMinimum(0);
    jHorizontalScrollBar.setModel(model);
    drawingComponent1.repaint();

  }

  /**
   * PASTE_UP_MODE places traces in proportion to epicentral distance, so vertical scrolling is
   * turned off. This needs eqCalendar, which the button's enabling ensures.
   */
  void jOrderButton_actionPerformed(ActionEvent e) {
    // Distance mode moves the left end of the time scroll bar to the origin time.
    drawingComponent1.changeMode(DrawingComponent.PASTE_UP_MODE);
    jStationButton.setEnabled(true);
    jOrderButton.setEnabled(false);
    jVerticalScrollBar.setEnabled(false);
    BoundedRangeModel model=jHorizontalScrollBar.getModel();
    //横スクロールバーの左端を地震発生時刻にする
    int tmpSec=(int)(eqCalendar.getTimeInMillis()-startCalendar.getTimeInMillis())/1000;

    // tmpSec is the whole number of seconds from the file start to the origin, truncated; an
    // origin 42.7 s after the start gives 42. Raising the minimum to it stops scrolling to times
    // before the origin.
    model.setMinimum(tmpSec);
    int curSec=model.getValue();
    //横スクロールバーの位置も地震発生時刻にする
    if(curSec<tmpSec){
      model.setValue(tmpSec);
      //表示幅が残りのデータ長を超える場合は縮める
      if(drawLengthInSec>lengthInSec-tmpSec){
        // The view is cut to the data left after the origin. For example, a 300-second record with
        // the origin at 42 leaves 258 seconds, so a 300-second view shrinks to 258.
        drawLengthInSec=lengthInSec-tmpSec;
        model.setExtent(drawLengthInSec);
      }
      currentCalendar.setTimeInMillis(startMilli+tmpSec*1000);
      //表示も更新
      drawingComponent1.change_Amp();
    }
    jHorizontalScrollBar.setModel(model);
    jHorizontalScrollBar.setBlockIncrement(drawLengthInSec);
    drawingComponent1.setDrawLength(drawLengthInSec);
    jTextField1.setText(showCalendar(currentCalendar));
    drawingComponent1.repaint();
  }

  /**
   * Each change converts the scroll value in seconds into currentCalendar, then recomputes
   * amplitudes for the new window before repainting.
   */
  void jHorizontalScrollBar_adjustmentValueChanged(AdjustmentEvent e) {
    int tmpSec=jHorizontalScrollBar.getValue();
    currentCalendar.setTimeInMillis(startMilli+tmpSec*1000);
    drawingComponent1.change_Amp();
    drawingComponent1.repaint();
  }

  /**
   * Zooms in on the time axis by halving the shown width while keeping the left edge fixed. 300 s
   * becomes 150, then 75, and so on down to 1, where 1/2 = 0 is raised back to 1.
   */
  void jWidthExpandButton_actionPerformed(ActionEvent e) {
    BoundedRangeModel model=jHorizontalScrollBar.getModel();
    int ex=model.getExtent()/2;
    if(ex<=0) ex=1;
    model.setExtent(ex);
    jHorizontalScrollBar.setModel(model);
    jHorizontalScrollBar.setBlockIncrement(ex);
    drawLengthInSec=ex;
    drawingComponent1.setDrawLength(drawLengthInSec);

    drawingComponent1.repaint();
  }

  /**
   * Zooms out by doubling the width, capped at the scroll range. In a 0 to 300 range showing 150 s
   * from 120, the width becomes 300 and its end at 420 passes the maximum, so the start moves to
   * 0.
   */
  void jWidthReductionButton_actionPerformed(ActionEvent e) {
    BoundedRangeModel model=jHorizontalScrollBar.getModel();
    int ex=model.getExtent()*2;
    if(ex>=model.getMaximum()-model.getMinimum()) ex=model.getMaximum()-model.getMinimum();

    int ss=model.getValue();
    int ll=ss+ex;
    if(ll>model.getMaximum()){
      ss=model.getMaximum()-ex;
      // In distance mode the minimum is the origin second, so the start is never moved before it.
      if(ss<model.getMinimum()) ss=model.getMinimum();
      // The value is moved before the extent is enlarged, because the model would otherwise clamp
      // the larger extent to the maximum minus the old value.
      model.setValue(ss);
      currentCalendar.setTimeInMillis(startMilli+ss*1000);
    }
    model.setExtent(ex);
    jHorizontalScrollBar.setModel(model);

    jHorizontalScrollBar.setBlockIncrement(ex);
    drawLengthInSec=ex;
    drawingComponent1.setDrawLength(drawLengthInSec);

    drawingComponent1.repaint();
  }

  /**
   * The scroll value is used as the index of the first channel to draw.
   */
  void jVerticalScrollBar_adjustmentValueChanged(AdjustmentEvent e) {
    drawingComponent1.changeStartCh(jVerticalScrollBar.getValue());
    drawingComponent1.repaint();
  }

  /**
   * A factor of 2 here and 0.5 in the reduction button scale the drawn amplitude up or down.
   */
  void jVerticalExpandButton_actionPerformed(ActionEvent e) {
    drawingComponent1.expand_amplitude_axis(2.0);
  }

  void jVerticalReductionButton_actionPerformed(ActionEvent e) {
    drawingComponent1.expand_amplitude_axis(0.5);
  }

  /**
   * Readings can only be picked in the evenly spaced modes (above PASTE_UP_MODE). Clicks that miss
   * a trace or the time axis return null and are ignored.
   */
  void drawingComponent1_mouseClicked(MouseEvent e) {
    // Readings can be picked only when data is loaded and the display is in an evenly spaced mode,
    // whose mode values are above PASTE_UP_MODE.
    if(dataRoot.noData>0){
      if(drawingComponent1.getMode()>DrawingComponent.PASTE_UP_MODE){
        int Y=e.getY();
        int X=e.getX();
        // The X position gives the clicked time and the Y position gives the station. A null from
        // either means the click missed.
        Calendar tmpCal=drawingComponent1.getCalendar(X);
        if(tmpCal==null) return;
        String stName=drawingComponent1.getStation(Y);
        if(stName==null) return;
        // The pixels-per-second scale and the frame bounds go to the dialog along with the station
        // and time.
        double dotPerSec=drawingComponent1.getDotPerSec();
        Rectangle r=this.getBounds();
        debugFrame.append(3,"Frame1: Clicked for "+stName+" at "+tmpCal.getTime().toString()+"\n");
        dialoglist1.showDialog(dataRoot,stName,tmpCal,dotPerSec,r);
        // After the dialog returns, amplitudes are recomputed and the traces are repainted.
        drawingComponent1.change_Amp();
        drawingComponent1.repaint();
      }
    }
  }

  /**
   * Rebuilds the list text from the vertical (UD) channels, whatever component is shown, and
   * switches to the list card. With no data, nothing changes and the waveform card stays.
   */
  void jMenuShowList_actionPerformed(ActionEvent e) {
    DecimalFormat df0=new DecimalFormat("####0");
    DecimalFormat df1=new DecimalFormat("####0.0");
    DecimalFormat df2=new DecimalFormat("###0.00");
    DecimalFormat df3=new DecimalFormat("0.00E0");
    if(dataRoot.noData>0){
      // The header gives the file start with whole seconds, unlike showCalendar.
      jTextArea1.setText(""+startCalendar.get(Calendar.YEAR)+" "+(startCalendar.get(Calendar.MONTH)+1)
      +" "+startCalendar.get(Calendar.DAY_OF_MONTH)+"   "
      +startCalendar.get(Calendar.HOUR_OF_DAY)+" "+startCalendar.get(Calendar.MINUTE)
      +" "+startCalendar.get(Calendar.SECOND)+"  (波形ファイルの先頭時刻)\n");
      jTextArea1.append("全"+dataRoot.seibun[DataRoot.Enum_Component_UD].noUD+"観測点\n");
      jTextArea1.append("観測点名"+"\t"
                        +"震央距離"+"\t"+"P波到着時"+"\t"+"S波到着時"+"\t"+"初期微動継続時間"
                        +"\t"+"最大振幅 \n");
      jTextArea1.append("   (P波到着時，S波到着時はファイル先頭時刻からの秒数)\n");
	  for(int i1=0;i1<dataRoot.seibun[DataRoot.Enum_Component_UD].noUD;i1++){
        int i;
        // With event information, rows follow distOrder; otherwise they follow channel order.
        if(dataRoot.eqInfo.available) i=dataRoot.seibun[DataRoot.Enum_Component_UD].distOrder[i1];
        else i=i1;
        // distOrder, or the loop index, picks an entry of udComponent, which holds an index into
        // dataRoot.win. The station name from that WinCh then finds the StInfo holding the
        // readings.
        WinCh winch=(WinCh)dataRoot.win.elementAt((Integer)dataRoot.seibun[DataRoot.Enum_Component_UD].udComponent.elementAt(i));
        StInfo tmpSt=dataRoot.searchStation(winch.getStName());
        // Arrival times are seconds after the file start. A value of -1 means no reading and is
        // printed as -1.00.
        double stime=-1.0;
        double ptime=-1.0;
        double distance=tmpSt.epDistance;
        if(tmpSt.pValid) ptime=(tmpSt.arriveP.getTimeInMillis()-startCalendar.getTimeInMillis())/1000.0;
        if(tmpSt.sValid) stime=(tmpSt.arriveS.getTimeInMillis()-startCalendar.getTimeInMillis())/1000.0;
        double sptime;
        // The S-P time needs both readings. A reading exactly at the file start counts as absent,
        // because the tests are > 0.
        if((ptime>0)&&(stime>0)) sptime=stime-ptime;
        else sptime=-1.0;
        // Maximum ground velocity is printed as a mantissa and exponent, so 0.000123 becomes
        // 1.23E-4.
        if((ptime>0)||(stime>0)){
        	//P波かS波の読み取りがある観測点だけ表示する
            jTextArea1.append(tmpSt.stName+"\t"+df1.format(distance)+"\t"+df2.format(ptime)+"\t"
                    +df2.format(stime)+"\t"+df2.format(sptime)+"\t"+df3.format(winch.getMaxGroundVelocity())
                    +" m/s\n");
          }
        }
      ((CardLayout)contentPane.getLayout()).show(contentPane, "jPanel1");
    }
  }

  /**
   * The list text is cleared on leaving and rebuilt when the list is shown again.
   */
  void jMenuShowWave_actionPerformed(ActionEvent e) {
    ((CardLayout)contentPane.getLayout()).show(contentPane, "jPanel2");
    jTextArea1.setText("");
  }
//未保存の読み取り値があればファイルに書き出す
  void checkPhaseReading(){
    // Scans the stations of the vertical channels and stops at the first one with phaseChanged
    // set. A single writePhase then saves every station and clears all the flags.
    boolean changed=false;
    for(int i=0;i<dataRoot.seibun[DataRoot.Enum_Component_UD].noUD;i++){
      int ch=(Integer)dataRoot.seibun[DataRoot.Enum_Component_UD].udComponent.elementAt(i);
      WinCh tmpWin=(WinCh)dataRoot.win.elementAt(ch);
      StInfo tmpSt=dataRoot.searchStation(tmpWin.getStName());
      if(tmpSt.phaseChanged){
        changed=true;
        break;
      }
    }
    if(changed) writePhase();
  }

  /**
   * Saves on request, whether or not anything has changed.
   */
  void jListFileButton_actionPerformed(ActionEvent e) {
    writePhase();
  }
//読み取り値をファイルに書き出す
  void writePhase(){
  //震源・初期微動読み取り値の保存ファイルを作成する
    File fp=new File(dataRoot.systemTrgDir,dataRoot.arvFileName);
    // Writes the readings file into systemTrgDir under arvFileName, replacing its previous content
    // because FileWriter truncates. Nothing is written when no channels are loaded.
    if(dataRoot.noChannel>0){
      // A missing file is not writable, so creating it is tried first. If creation fails, a
      // message is shown and the method returns.
      if(!fp.canWrite()){
        try{
          fp.createNewFile();
        }catch(Exception ioe){
          JOptionPane.showMessageDialog(null,"\""+fp+"\"が開けません","Write Arrival",JOptionPane.INFORMATION_MESSAGE);
          return;
        }
      }
      BufferedWriter fw;
      try{
        fw=new BufferedWriter(new FileWriter(fp));
      }catch(Exception ioe){
        JOptionPane.showMessageDialog(null,"FileWriteが開けません","Write Arrival",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      DecimalFormat df0=new DecimalFormat("####0");
      DecimalFormat df1=new DecimalFormat("####0.0");
      DecimalFormat df2=new DecimalFormat("###0.00");
      DecimalFormat df3=new DecimalFormat("0.00E0");

      try{
        // The first line holds the file start as tab-separated year, month, day, hour, minute and
        // whole second.
        fw.write(df0.format(startCalendar.get(Calendar.YEAR))+"\t"+df0.format(startCalendar.get(Calendar.MONTH)+1)
        +"\t"+df0.format(startCalendar.get(Calendar.DAY_OF_MONTH))+"\t"
        +df0.format(startCalendar.get(Calendar.HOUR_OF_DAY))+"\t"+df0.format(startCalendar.get(Calendar.MINUTE))
        +"\t"+df0.format(startCalendar.get(Calendar.SECOND)));
        fw.newLine();
        // The header string ends in a line feed and newLine adds another, so an empty line follows
        // the header.
        fw.write("観測点名"+"\t"
                          +"震央距離"+"\t"+"P波到着時"+"\t"+"S波到着時"+"\t"+"初期微動継続時間"
                          +"\t"+"最大振幅 \n");
        fw.newLine();

        for(int i=0;i<dataRoot.seibun[DataRoot.Enum_Component_UD].noUD;i++){
          int i1;
          if(dataRoot.eqInfo.available) i1=dataRoot.seibun[DataRoot.Enum_Component_UD].distOrder[i];
          else i1=i;
          WinCh winch=(WinCh)dataRoot.win.elementAt((Integer)dataRoot.seibun[DataRoot.Enum_Component_UD].udComponent.elementAt(i1));
          StInfo tmpSt=dataRoot.searchStation(winch.getStName());
          double stime=-1.0;
          double ptime=-1.0;
          double distance=tmpSt.epDistance;
          if(tmpSt.pValid) ptime=(tmpSt.arriveP.getTimeInMillis()-startCalendar.getTimeInMillis())/1000.0;
          if(tmpSt.sValid) stime=(tmpSt.arriveS.getTimeInMillis()-startCalendar.getTimeInMillis())/1000.0;
          double sptime;
          if((ptime>0)&&(stime>0)) sptime=stime-ptime;
          else sptime=-1.0;
          // Rows use the same columns and rules as the on-screen list.
          if((ptime>0)||(stime>0)){
            //	P波かS波の読み取りがある観測点だけ出力する
            fw.write(tmpSt.stName+"\t"+df1.format(distance)+"\t"+df2.format(ptime)+"\t"
                     +df2.format(stime)+"\t"+df2.format(sptime)+"\t"+df3.format(winch.getMaxGroundVelocity())
                     +" m/s\n");
          }
          // The flag is cleared for every station in the loop, including those without a row, so
          // checkPhaseReading sees nothing pending afterwards.
          tmpSt.phaseChanged=false;
        }
        fw.flush();
        fw.close();
        JOptionPane.showMessageDialog(null,"初動読み取り値を保存しました","チェック",JOptionPane.INFORMATION_MESSAGE);
      }catch(Exception ioe){
        // On a write error, the writer is closed quietly and a message is shown.
        try{fw.close();}catch(Exception e){}
        JOptionPane.showMessageDialog(null,"FileWriteに書き込めません","Write Arrival",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
    }
  }

  /**
   * The animation dialog is re-initialised with the current data and options each time it opens,
   * and is given the frame bounds.
   */
  void jMenushowMaxWave_actionPerformed(ActionEvent e) {
    if(dataRoot.noChannel>0){
      Rectangle r=this.getBounds();
      maxWaveDialog1.initObject(dataRoot,optionDialog);
      maxWaveDialog1.showDialog(r);
    }
    else JOptionPane.showMessageDialog(this,"ファイルを読み込んで下さい","表示できません",JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Deleting the file leaves the phaseChanged flags cleared, so exit or close rewrites it only if
   * a reading changes later. The list file button writes it again on demand.
   */
  void jEraseFileButton_actionPerformed(ActionEvent e) {
    // The readings file of the loaded event, the one writePhase writes.
    File tmpfile=new File(dataRoot.systemTrgDir,dataRoot.arvFileName);
    if(tmpfile.exists()){
      tmpfile.delete();
      JOptionPane.showMessageDialog(this,"このフレームを消すとファイルデータが完全に消えます\nもう一度ファイルを作成したい場合はファイル作成ボタンを押してください","お知らせ",JOptionPane.INFORMATION_MESSAGE);
      tmpfile=null;
    }
  }

  /**
   * Prints the current waveform view on one A4 page once the user confirms the print dialog. Print
   * errors are ignored.
   */
  void jPrintWaveButton_actionPerformed(ActionEvent e) {
	PrinterJob job = PrinterJob.getPrinterJob();
	PageFormat pageFormat = job.defaultPage();
	Paper paper = pageFormat.getPaper();
	paper.setSize(A4W, A4H);  //A4用紙
	paper.setImageableArea(A4IX,A4IY,A4IW,A4IH);
	pageFormat.setPaper(paper);
	job.setPrintable(new Printable() {
		public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {	    	 
			if(pageIndex >=1) return NO_SUCH_PAGE; //2ページ目以降は印刷しない
	        // The origin moves to the printable corner, (15, 15) after truncation to int, before
	        // the drawing is scaled by 0.7.
	        g.translate((int)pf.getImageableX(), (int)pf.getImageableY()); //印刷領域に移動
	        ((Graphics2D)g).transform(AffineTransform.getScaleInstance(SCALE, SCALE)); //縮小
	        // The component paints its current state, so the page shows the same time window,
	        // channels and mode as the screen.
	        drawingComponent1.paint(g); //グラフを描画
	        return PAGE_EXISTS;
		}
	}, pageFormat);
	if(job.printDialog()) {
		try {
			job.print(); //印刷処理
		} catch (Exception ex) {
			//エラーの場合は何もしない
		}
	}	
  }

  /**
   * Opens the usage page in the system browser, or shows its address where that can't be done.
   */
  void jMenuHelpWeb_actionPerformed(ActionEvent e) {
    String url="http://quake-lab.example/hi-net/index.html";
    try{
      // Desktop.getDesktop throws where browsing is unsupported, and browse fails when no browser
      // opens. Both cases land in the catch.
      Desktop.getDesktop().browse(new URI(url));
    }catch(Exception ex){
      JOptionPane.showMessageDialog(this,"ブラウザを開けません\n"+url,jMenuHelpWeb.getText(),JOptionPane.INFORMATION_MESSAGE);
    }
  }

  void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    aboutDialog1.setVisible(true);
  }

  /**
   * Options are applied, and the display redrawn, only when the dialog was approved.
   */
  void jMenuItemOption_actionPerformed(ActionEvent e) {
    // A return value of OK_APPROVED means the options were changed.
    if(optionDialog.changeOptions()==OptionDialog.OK_APPROVED){
      reflectOptionChange();
      drawingComponent1.change_Amp();
      drawingComponent1.repaint();
    }
  }

  /**オプション変更を反映させる*/

  void reflectOptionChange(){

    // Integer and double options are parsed directly, so a non-numeric value throws
    // NumberFormatException out of this method.
    int debugLevel=Integer.parseInt(optionDialog.getOption("デバッグレベル"));
    debugFrame.setDebugLevel(debugLevel);
    String eventDir=optionDialog.getOption("データフォルダ");
    // Resets the chooser folder to the data folder, replacing the folder of the last opened file.
    path=new File(eventDir);
    // These settings are stored in dataRoot, where the drawing and reading code picks them up.
    dataRoot.displayComp=optionDialog.getOption("表示成分");
    dataRoot.setSystemDir(optionDialog.getOption("システムフォルダ"));
    dataRoot.maxTraceInPasteUp=Integer.parseInt(optionDialog.getOption("表示数"));
    dataRoot.repaintInterval=Integer.parseInt(optionDialog.getOption("更新間隔"));
    dataRoot.reduceRate=Double.parseDouble(optionDialog.getOption("補正速度"));
    dataRoot.atov_ratio=Double.parseDouble(optionDialog.getOption("加速度倍率"));    //加速度をVolocityに変換するときの倍率
    dataRoot.maxDistance=Integer.parseInt(optionDialog.getOption("最大距離"));

    // An order string that is not recognised falls back to code order.
    displayMode=DrawingComponent.CODE_ORDER_MODE;
    String displayOrder=optionDialog.getOption("表示順序");
    // Matching ignores case, so "name" or "Name" both select station order.
    if(displayOrder.compareToIgnoreCase("NAME")==0) displayMode=DrawingComponent.STATION_ORDER_MODE;
    if(displayOrder.compareToIgnoreCase("DISTANCE")==0)displayMode=DrawingComponent.DISTANCE_ORDER_MODE;
    if(displayOrder.compareToIgnoreCase("CODE")==0)displayMode=DrawingComponent.CODE_ORDER_MODE;
    int mode=drawingComponent1.getMode();
    // The new order is applied only in the evenly spaced modes. A blank display (NOT_READY) and
    // distance mode (PASTE_UP_MODE) are left as they are.
    if(mode!=DrawingComponent.NOT_READY) if(mode!=DrawingComponent.PASTE_UP_MODE) drawingComponent1.changeMode(displayMode);

    // compo is set before the combo box selection, so the combo listener sees no change and does
    // not call changeComponent.
    compo=dataRoot.getComponentInt(dataRoot.displayComp);
    jComboBox1.setSelectedIndex(compo);
    // This test is case-sensitive: only exactly "ALL" enables the combo box.
    if(!optionDialog.getOption("読込成分").equals("ALL")) {
			//読み込み成分が全成分でない場合は、コンボボックスを使用不可にする。
			jComboBox1.setEnabled(false);
		}else {
			jComboBox1.setEnabled(true);
		}
  }


  /**
   * Switches the drawn component only when the selection differs from compo. For example,
   * selecting NS while UD is shown sets compo to 1.
   */
  void jComboBox1_actionPerformed(ActionEvent e) {
    int tcompo=jComboBox1.getSelectedIndex();
    if(tcompo!=compo){
      compo=tcompo;
      drawingComponent1.changeComponent(compo);
    }
  }
 }
