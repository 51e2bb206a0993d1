/*
 * Shows a modal dialog that plays an animation over a station map and can also switch the drawing
 * panel to a second mode (type 1). initObject must run first: it copies hypocenter and timing data
 * from the DataRoot, reads the map polyline file through readMapNet, and passes the projected
 * bounds and points to the DrawingMaxWave panel. The Start and Stop buttons share the thread,
 * count and StopOrNot fields, so Stop followed by Start resumes from the saved count. The
 * component combo box writes its selection back to dataRoot.displayComp for the next drawing.
 */
package fenrilor;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import utility.DataRoot;
import utility.DebugFrame;
import utility.EarthModel;
import utility.OptionDialog;
import utility.WinCh;

/*Dialog for map (amplitude wave).*/
public class MaxWaveDialog extends JDialog{

  /**
   * Stays null until initObject; the two combo box handlers check for null because adding the
   * items in jbInit fires them before this is set.
   */
  DataRoot dataRoot=null;
  Vector X=new Vector(10,10);
  Vector Y=new Vector(10,10);
  /**
   * Converts degree coordinates to planar map coordinates; readMapNet centers it on the map
   * midpoint before any point is converted.
   */
  EarthModel ec=new EarthModel();

  /**
   * Map bounds in degrees and after projection; maptmp is a scratch point reused for every map
   * line in readMapNet.
   */
  Point2D.Double mapCenterDeg=new Point2D.Double();
  /**
   * Projected map points, sized by the first pass of readMapNet and filled by the second.
   */
  Point2D.Double mapnet[];
  Point2D.Double mapmindeg=new Point2D.Double();
  Point2D.Double mapmaxdeg=new Point2D.Double();
  Point2D.Double mapmin=new Point2D.Double();
  Point2D.Double mapmax=new Point2D.Double();
  Point2D.Double maptmp=new Point2D.Double();
  /**
   * Counts lines while the file is read, then ends as the number of points actually stored in
   * mapnet.
   */
  int mapsize;

  double chLatLon[][];
  int lengthInSec=0;
  /**
   * Seconds from the start of the record to the origin time, or 0 when no origin time is
   * available.
   */
  int eqStartSec;

  double depth;
  double mag;
  double Eqlatlon[]=new double[2];

  AnimationThread thread;
  /**
   * True only after Stop, so that the next Start keeps the saved count instead of recomputing it.
   */
  boolean StopOrNot=false;
  /**
   * Animation position handed to a new thread, and saved from the old one when Stop is pressed.
   */
  int count=0;

  int debugLevel;
  DebugFrame debugFrame;
  OptionDialog optionDialog;

  JPanel panel1 = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  DrawingMaxWave drawingMaxWave1 = new DrawingMaxWave();
  JPanel jPanel1 = new JPanel();
  JButton jStartButton = new JButton();
  JButton jMaxAmpButton = new JButton();
  JButton jStopButton = new JButton();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JPanel jPanel2 = new JPanel();
  JTextField jMagField = new JTextField();
  JPanel jPanel3 = new JPanel();
  JTextField jDepsField = new JTextField();
  JPanel jPanel4 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JTextField jTimeField = new JTextField();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JButton exitButton = new JButton();
  JLabel jLabel6 = new JLabel();
  private JPanel jPanel5 = new JPanel();
  private JLabel jLabel7 = new JLabel();
  private JComboBox jComboBox1 = new JComboBox();
  private JToggleButton jToggleButtonMaxNormalize = new JToggleButton();
  private JPanel jPanel6 = new JPanel();

  /**
   * Exceptions from building the controls are printed, so the dialog is still created even if its
   * layout failed.
   */
  public MaxWaveDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      pack();
    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public MaxWaveDialog() {
    this(null, "地震伝播アニメーション", false);
  }

  /**
   * These hypocenter values are replaced by initObject, which reads them from the DataRoot.
   */
  public MaxWaveDialog(Frame frame,double tmplat,double tmplon,
     double tmpdep,double tmpmag){
    this(frame, "地震伝播アニメーション", false);
    Eqlatlon[0]=tmplat;
    Eqlatlon[1]=tmplon;
    depth=tmpdep;
    mag=tmpmag;
  }

  /**
   * Forces the dialog to be modal whatever the constructor argument was, so setVisible in
   * showDialog blocks until the dialog is hidden.
   */
  void jbInit() throws Exception {
    panel1.setLayout(borderLayout1);
    panel1.setPreferredSize(new Dimension(550, 650));
    this.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
    this.setModal(true);
    this.setResizable(false);
    jStartButton.setToolTipText("アニメーションをスタートします");
    jStartButton.setText("スタート");
    jStartButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jStartButton_actionPerformed(e);
      }
    });
    jMaxAmpButton.setToolTipText("最大振幅の分布を表示します");
    jMaxAmpButton.setText("最大振幅分布");
    jMaxAmpButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jMaxAmpButton_actionPerformed(e);
      }
    });
    jStopButton.setToolTipText("アニメーションを一時停止できます");
    jStopButton.setText("ストップ");
    jStopButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jStopButton_actionPerformed(e);
      }
    });
    jPanel1.setBackground(SystemColor.inactiveCaptionText);
    jPanel1.setLayout(verticalFlowLayout1);
    jMagField.setPreferredSize(new Dimension(40, 21));
    jMagField.setRequestFocusEnabled(true);
    jMagField.setText("0");
    jMagField.setHorizontalAlignment(SwingConstants.CENTER);
    jDepsField.setPreferredSize(new Dimension(40, 21));
    jDepsField.setRequestFocusEnabled(true);
    jDepsField.setText("0");
    jDepsField.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel1.setText("発震時からの時間");
    jTimeField.setMinimumSize(new Dimension(10, 21));
    jTimeField.setPreferredSize(new Dimension(35, 21));
    jTimeField.setText("0");
    jTimeField.setHorizontalAlignment(SwingConstants.RIGHT);
    jLabel2.setText("秒");
    jLabel3.setText("震源の深さ");
    jLabel4.setText("km");
    jLabel5.setText("マグニチュード");
    jPanel4.setBackground(SystemColor.inactiveCaptionText);
    jPanel3.setBackground(SystemColor.inactiveCaptionText);
    jPanel2.setBackground(SystemColor.inactiveCaptionText);
    exitButton.setMaximumSize(new Dimension(50, 25));
    exitButton.setMinimumSize(new Dimension(50, 25));
    exitButton.setPreferredSize(new Dimension(50, 25));
    exitButton.setToolTipText("ウィンドウを閉じて波形表示画面に戻ります");
    exitButton.setVerifyInputWhenFocusTarget(true);
    exitButton.setText("終了");
    exitButton.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        exitButton_actionPerformed(e);
      }
    });
    jLabel6.setBackground(UIManager.getColor("inactiveCaptionText"));
    jLabel6.setMaximumSize(new Dimension(0, 50));
    jLabel6.setMinimumSize(new Dimension(0, 50));
    jLabel6.setPreferredSize(new Dimension(149, 50));
    jLabel6.setRequestFocusEnabled(true);
    jLabel6.setText(" ");
    jLabel7.setText("成分");
    jComboBox1.setMinimumSize(new Dimension(60, 21));
    jComboBox1.setPreferredSize(new Dimension(60, 21));
    jComboBox1.setToolTipText(
        "変更後スタートか最大振幅分布ボタンを押してください");
    jComboBox1.setSelectedIndex(-1);
    jComboBox1.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        jComboBox1_actionPerformed(e);
      }
    });
    jComboBox1.addInputMethodListener(new java.awt.event.InputMethodListener() {

      public void inputMethodTextChanged(InputMethodEvent e) {
        jComboBox1_inputMethodTextChanged(e);
      }

      public void caretPositionChanged(InputMethodEvent e) {
      }
    });
    jPanel5.setBackground(UIManager.getColor("inactiveCaptionText"));
    drawingMaxWave1.setOpaque(true);
    jToggleButtonMaxNormalize.setMargin(new Insets(2, 2, 2, 2));
    jToggleButtonMaxNormalize.setText("振幅正規化");
    jToggleButtonMaxNormalize.setBounds(new Rectangle(40, 50, 86, 27));
    jToggleButtonMaxNormalize.addChangeListener(new ChangeListener() { public void stateChanged(ChangeEvent changeEvent) { jToggleButtonMaxNormalize_stateChanged(changeEvent); } });
    jPanel6.setBackground(SystemColor.inactiveCaptionText);
    jPanel6.setPreferredSize(new Dimension(119, 100));
    // No layout is set on jPanel6, so the toggle button is placed only by its setBounds call.
    jPanel6.setLayout(null);
    getContentPane().add(panel1, BorderLayout.CENTER);
    panel1.add(drawingMaxWave1, BorderLayout.CENTER);
    jPanel4.add(jLabel1, null);
    jPanel4.add(jTimeField, null);
    jPanel4.add(jLabel2, null);
    jPanel1.add(jPanel3, null);
    jPanel1.add(jPanel4, null);
    jPanel3.add(jLabel3, null);
    jPanel3.add(jDepsField, null);
    jPanel3.add(jLabel4, null);
    jPanel1.add(jPanel2, null);
    jPanel2.add(jLabel5, null);
    jPanel2.add(jMagField, null);
    jPanel1.add(jStartButton, null);
    jPanel1.add(jStopButton, null);
    jPanel1.add(jMaxAmpButton, null);
    jPanel1.add(jLabel6, null);
    jPanel1.add(jPanel5, null);
    jPanel5.add(jLabel7, null);
    jPanel5.add(jComboBox1, null);
    jPanel1.add(exitButton, null);
    jPanel1.add(jPanel6);
    jPanel6.add(jToggleButtonMaxNormalize, null);
    getContentPane().add(jPanel1, BorderLayout.EAST);
    // Adding the first item selects it and fires the action listener; at this point dataRoot is
    // still null, so the handler does nothing.
    jComboBox1.addItem("UD");
    jComboBox1.addItem("NS");
    jComboBox1.addItem("EW");
  }

  /**
   * optionDialog and debugFrame must be set before readMapNet is called, because it reads the map
   * file option and writes debug lines. Example: an origin time 95,400 ms after the record start
   * gives eqStartSec 95, because integer division drops the fraction; an origin before the start
   * gives a negative value.
   */
  public void initObject(DataRoot dt ,OptionDialog optionDialog) {
    dataRoot=dt;
    Eqlatlon[0]=dataRoot.eqInfo.latitude;
    Eqlatlon[1]=dataRoot.eqInfo.longitude;
    depth=dataRoot.eqInfo.depth;
    mag=dataRoot.eqInfo.magnitude;
    this.optionDialog=optionDialog;
    lengthInSec=dataRoot.lengthInSec;
    if(dataRoot.eqInfo.available){
      eqStartSec=(int)
          ((dataRoot.eqInfo.originTime.getTimeInMillis()-
            dataRoot.startCalendar.getTimeInMillis())/1000);
    }else{
      eqStartSec=0;
    }
    debugFrame=dataRoot.debugFrame1;
    String comp=dataRoot.displayComp;
    jComboBox1.setSelectedItem(comp);
    readMapNet(dataRoot.systemDir);
    drawingMaxWave1.initDrawingMaxWave(dataRoot, mapmin,mapmax,
		mapnet, mapsize, ec);
    // The component can be changed only when the read-component option is exactly "ALL".
    if(optionDialog.getOption("読込成分").equals("ALL")){
      jComboBox1.setEnabled(true);
    }else{
      jComboBox1.setEnabled(false);
    }
  }

  /**
   * Centers the dialog on the size of r but offsets it by the parent's location. For a 800x600 r,
   * a 550x650 preferred size and a parent at (100,50): x0 = 125+100 = 225, y0 = -25+50 = 25. A
   * negative result is clamped to 0.
   */
  void showDialog(Rectangle r){
    Dimension ps=r.getSize();
    Dimension thisSize=this.getPreferredSize();
    Point ploc=this.getParent().getLocation();
    int x0=(ps.width-thisSize.width)/2+ploc.x;
    int y0=(ps.height-thisSize.height)/2+ploc.y;
    if(x0<0)x0=0;
    if(y0<0)y0=0;
    this.setLocation(x0,y0);
    jMagField.setText(""+mag);
    jDepsField.setText(""+depth);
    setVisible(true);
  }

  /**
   * A paused thread was already ended by Stop, so end is called only on a running one. The
   * interval comes from channel 1, so the win list needs at least two entries. A fresh start
   * begins 10 seconds before the origin: eqStartSec 25 with interval 4 gives count (25-10)*4 = 60;
   * eqStartSec of 10 or less gives 0.
   */
  void jStartButton_actionPerformed(ActionEvent e) {
    drawingMaxWave1.repaint();
    if(thread!=null){
      if(!StopOrNot){
        thread.end();
      }
      thread=null;
    }
    WinCh ch=(WinCh)dataRoot.win.elementAt(1);
    int interval=ch.intervalRMS;
    if(!StopOrNot){
      if(eqStartSec>10){
        count=(eqStartSec-10)*interval;
      }else{
        count=0;
      }
    }
    thread=new AnimationThread(jTimeField,drawingMaxWave1,lengthInSec,
                 eqStartSec,count,interval,dataRoot.repaintInterval);
    thread.start();
    StopOrNot=false;
  }

  /**
   * Clears StopOrNot so that the next Start begins fresh instead of resuming.
   */
  void jMaxAmpButton_actionPerformed(ActionEvent e) {
    if(thread!=null){
      thread.end();
      StopOrNot=false;
    }
    drawingMaxWave1.type=1;
    drawingMaxWave1.repaint();
  }

  /**
   * The count is read before the thread is ended so that Start can resume from that point.
   */
  void jStopButton_actionPerformed(ActionEvent e) {
    if(thread!=null){
      count=thread.getCount();
      thread.end();
      StopOrNot=true;
    }
  }

  /**
   * Only hides the dialog; its fields, map data and thread reference remain.
   */
  void exitButton_actionPerformed(ActionEvent e) {
    if(thread!=null){
      thread.end();
      StopOrNot=false;
    }
    setVisible(false);
  }

  void jComboBox1_inputMethodTextChanged(InputMethodEvent e) {
    if(dataRoot!=null){
      dataRoot.displayComp=(String)jComboBox1.getSelectedItem();
    }
  }

  /**
   * The new component is only stored; the drawing changes when Start or the second-mode button is
   * pressed next.
   */
  void jComboBox1_actionPerformed(ActionEvent e) {
    if(dataRoot!=null){
      dataRoot.displayComp=(String)jComboBox1.getSelectedItem();
    }
  }

  /**
   * Passes 1.0 while the toggle is selected and -1.0 when it is released.
   */
  public void jToggleButtonMaxNormalize_stateChanged(ChangeEvent e){
    if(jToggleButtonMaxNormalize.isSelected()){
      drawingMaxWave1.changeMaxAmp(1.0);
    }else{
      drawingMaxWave1.changeMaxAmp(-1.0);
    }
  }

  /**
   * Reads the map file in two passes. The first pass takes the bounds from the first line with at
   * least four tokens (min X, min Y, max X, max Y in degrees) and counts that line and every later
   * non-blank, non-# line to size mapnet. The second pass projects each later coordinate pair into
   * mapnet. Example: a header of 130 30 146 46 gives the center (138, 38).
   */
  public void readMapNet(File systemDir){
    File mapf=null;
    BufferedReader rd=null;
    FileReader fl=null;
    int j=0;
    String s;
    String filename=
        optionDialog.getOption("観測点地図ファイル");
    try {
      // An empty system folder opens the file name as given.
      if(systemDir.getPath().length()==0){
        mapf=new File(filename);
      }else{
        mapf=new File(systemDir,filename);
      }
      // A missing file throws FileNotFoundException, an IOException, so it reaches the error
      // message below.
      fl=new FileReader(mapf);
      rd=new BufferedReader(fl);
    }catch(IOException ex){
      JOptionPane.showMessageDialog(this,
          "観測網表示用地図データファイルが見つかりません."
          +"ファイル名は\n"+filename+"\nでした．",
          "Error",
          JOptionPane.ERROR_MESSAGE);
      return;
    }
    try{
      mapsize=0;
      while(true){
        s=rd.readLine();
        if(s==null)break;
        if(s.length()==0||s.charAt(0)=='#')continue;
        if(mapsize==0){
          StringTokenizer st=new StringTokenizer(s);
          int count=st.countTokens();
          // Lines before the header with fewer than four tokens are skipped without being counted.
          if(count<4)continue;
          String damySX=st.nextToken();
          String damySY=st.nextToken();
          debugFrame.append(2,"1:mapsize="+mapsize+",  X="+damySX
              +",  Y="+damySY+"\n");
          mapmindeg.setLocation(
              Double.parseDouble(damySX),Double.parseDouble(damySY));
          damySX=st.nextToken();
          damySY=st.nextToken();
          debugFrame.append(2,"2:mapsize="+mapsize+",  X="+damySX+
                            ",  Y="+damySY+"\n");
          mapmaxdeg.setLocation(
              Double.parseDouble(damySX),Double.parseDouble(damySY));
          mapCenterDeg.setLocation((mapmindeg.getX()+mapmaxdeg.getX())/2.,
                                   (mapmindeg.getY()+mapmaxdeg.getY())/2.);
        }
        mapsize++;
      }
      // A count of 1 means the file had a header and no data lines.
      if(mapsize<=1){
        JOptionPane.showMessageDialog(this,
            "観測点表示用地図データが0です",
            "Error",
            JOptionPane.ERROR_MESSAGE);
        rd.close();
        return;
      }
      // The projection center must be set before the bounds and points are converted.
      ec.initEarthLon(mapCenterDeg.getX(),mapCenterDeg.getY());
      ec.deg_to_x_gk_Lon(mapmindeg,mapmin);
      ec.deg_to_x_gk_Lon(mapmaxdeg,mapmax);
      // Removes the header from the count, leaving the array size.
      mapsize--;
      mapnet=new Point2D.Double[mapsize];
      for(j=0;j<mapsize;j++){
        mapnet[j]=new Point2D.Double();
      }
      rd.close();
      fl.close();
      // Opens the file again to read it from the beginning for the second pass.
      fl=new FileReader(mapf);
      rd=new BufferedReader(fl);
      j=0;
      mapsize=0;
      while(true){
        s=rd.readLine();
        if(s==null)break;
        if(s.length()==0||s.charAt(0)=='#')continue;
        StringTokenizer st=new StringTokenizer(s);
        int count=st.countTokens();
        // This pass skips lines with fewer than 2 tokens, other than a bare ">" break, and treats
        // the first remaining line as the header.
        if(count<2&&!s.startsWith(">"))continue;
        mapsize++;
        // Skips the header line, which was already used for the bounds.
        if(mapsize<2)continue;
        String damySX=st.nextToken();
        // A bare ">" line has no second token, so Y becomes an empty string that is never parsed.
        String damySY=st.hasMoreTokens()?st.nextToken():"";
        debugFrame.append(2,"3:j="+j+",  X="+damySX+",  Y="+
                          damySY+"\n");
        // ">" marks a break between polylines
        if(damySX.equals(">")){
          // Stored as a sentinel point (x 9999, y 0) without projection.
          mapnet[j].setLocation(9999.,0.);
        }else{
          maptmp.setLocation(Double.parseDouble(damySX),
                             Double.parseDouble(damySY));
          ec.deg_to_x_gk_Lon(maptmp,mapnet[j]);
        }
        debugFrame.append(2,"    -> X="+mapnet[j].getX()+",  Y="+
                          mapnet[j].getY()+"\n");
        j++;
      }
      rd.close();
      fl.close();
    }catch (IOException|NumberFormatException ex){
      try{rd.close();}catch(IOException e){}
      JOptionPane.showMessageDialog(this,
          "観測点表示用地図データ読み込みError",
          "Error",
          JOptionPane.ERROR_MESSAGE);
    }
    // Also runs after the error path, so mapsize matches the number of mapnet entries actually
    // filled.
    mapsize=j;
  }

}
