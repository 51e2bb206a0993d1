/*
 * Shows recorded earthquakes as markers on a map in a modal dialog and lets the user pick one,
 * returning its event file. showEqMap scans a directory for .evt files that have a matching .txt
 * file, parses each .txt for origin time, position and magnitude, projects the positions through
 * EarthModel and hands them to DrawingMap and WinList. Index i means the same event in evtF, txtF,
 * latlon, LatLon, orgDate, orgTime and the marker array from getXY, so the click, hover and list
 * handlers all use one index. Because the dialog is modal, the caller reads isFileSelected and
 * getevtFile after showEqMap returns. MapRead separately loads the coastline coordinates that
 * DrawingMap draws.
 */
package test_map;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import utility.DebugFrame;
import utility.EarthModel;

import fenrilor.WinList;

public class MapFrame extends JDialog {
	Vector X = new Vector(10,10);
	Vector Y = new Vector(10,10);
	DebugFrame debugFrame;
	/**
	 * Coastline coordinates filled by MapRead and passed by reference to drawingMap1.
	 */
	public double[] mapdataX, mapdataY;
	File evtFile;
	/**
	 * Parallel lists built by SearchFile: txtF element i is the .txt partner of evtF element i.
	 */
	Vector evtF = new Vector();
	Vector txtF = new Vector();
	/**
	 * latlon holds degrees latitude, longitude and magnitude per event; LatLon holds the projected
	 * position with the magnitude copied into column 2.
	 */
	double LatLon[][], latlon[][];
	String orgDate[], orgTime[];
	/**
	 * Reset by showEqMap and set only when the user picks a marker or list entry, so it tells the
	 * caller whether the dialog closed with a choice.
	 */
	boolean fileSelected = false;
	/**
	 * Keeps mouseMoved from reading the event arrays until ReadLatLon has filled them.
	 */
	boolean available;

	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * One EarthModel is shared with drawingMap1, so points projected here with deg_to_x_gk and the
	 * map drawing use the same model.
	 */
	EarthModel ec = new EarthModel(35.6581,139.7414);
	DrawingMap drawingMap1 = new DrawingMap(ec);
	WinList winList = new WinList();
	String dirName = "evtfile";

	public MapFrame() {
      	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      	try  {
         	jbInit(); 
      	} catch(Exception e) {
		  	e.printStackTrace();
      	}
   	}

	public MapFrame(String dir) {
		dirName = dir;
      	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      	try  {
         	jbInit(); 
      	} catch(Exception e) {
		  	e.printStackTrace();
      	}
   	}


  private JPanel jPanel1 = new JPanel();
  private JTextField jTextField1 = new JTextField();
  private JLabel jLabel1 = new JLabel();
  private JButton jButton1 = new JButton();
  private JButton jListButton = new JButton();
	//コンポーネントの初期化
	private void jbInit() throws Exception {
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		// Modal, so setVisible(true) in showEqMap blocks until a handler hides the dialog.
		this.setModal(true);
		this.setResizable(false);
		this.setSize(new Dimension(600, 700));
		this.setTitle("EQWAVE");
		contentPane.setEnabled(true);
		drawingMap1.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				drawingMap1_mouseClicked(e);
			}
		});
		jTextField1.setMinimumSize(new Dimension(180, 21));
		jTextField1.setPreferredSize(new Dimension(180, 21));
		jTextField1.setRequestFocusEnabled(true);
		jTextField1.setEditable(false);
		jTextField1.setText("null");
		jTextField1.setHorizontalAlignment(JTextField.CENTER);
		jTextField1.setScrollOffset(0);
		jLabel1.setText("           選択された地震");
		drawingMap1.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseMoved(MouseEvent e) {
				drawingMap1_mouseMoved(e);
			}
		});
		jButton1.setText("戻る");
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jButton1_actionPerformed(e);
			}
		});
		jListButton.setText("リスト");
		jListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jListButton_actionPerformed(e);
			}
		});
		contentPane.add(drawingMap1, BorderLayout.CENTER);
		contentPane.add(jPanel1, BorderLayout.NORTH);
		jPanel1.add(jListButton, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jTextField1, null);
		jPanel1.add(jButton1, null);
		available = false;
	}

  /**
   * debugFrame must be set before ReadLatLon, because SearchFile and read_hypo_file write to it.
   */
  public void showEqMap(DebugFrame debug, String dir){
		debugFrame = debug;
		fileSelected = false;
	    dirName = dir;
  		ReadLatLon();
		this.setVisible(true);
  	}


  /**
   * Reads the file twice: the first pass counts lines to size the arrays, the second parses
   * whitespace-separated x y pairs. If systemDir has no readable map_gk.dat, its etc subfolder is
   * tried.
   */
  public void MapRead(String systemDir){
    File mapf = null;
    BufferedReader rd = null;
    FileReader fl = null;
    String s,damySX,damySY;

    int j = 0,mapsize;
    StringTokenizer st;

    try{
	  if(systemDir.length() == 0)
		mapf = new File("map_gk.dat");
      else
      	mapf = new File(systemDir,"map_gk.dat");

	  if(!mapf.canRead()){
		mapf = new File(systemDir + "\\etc", "map_gk.dat");
      }

      fl = new FileReader(mapf);
      rd = new BufferedReader(fl);

      mapsize = 0;
    }catch(java.io.IOException ex){
      JOptionPane.showMessageDialog(this,"日本地図データファイルが見つかりません." +
      "ファイル名は\n"+mapf.getPath()+"\nでした．",
        "Error", JOptionPane.ERROR_MESSAGE);
        // Returning here leaves drawingMap1's coastline arrays as they were.
        return;
    }

    try{
      while((s = rd.readLine()) != null){
		    mapsize++;
      }
      mapdataX = new double[mapsize];
      mapdataY = new double[mapsize];

      rd.close();
      fl.close();

      fl = new FileReader(mapf);
      rd = new BufferedReader(fl);
      j = 0;
      while((s = rd.readLine()) != null){
        st = new StringTokenizer(s);
	    int count = st.countTokens();
        // Lines with fewer than two tokens are skipped without advancing j, so arrays sized by
        // line count may keep trailing zeros.
        if(count < 2) continue;
        damySX = st.nextToken();
        damySY = st.nextToken();

        mapdataX[j] = Double.parseDouble(damySX);
        mapdataY[j] = Double.parseDouble(damySY);
        // 9000を超える座標はデータの終端
        if(mapdataX[j] > 9000 && mapdataY[j] > 9000){
		  break;
		}
        j++;
      }
      rd.close();
      fl.close();
    }catch (java.io.IOException|NumberFormatException ex){
      try{ rd.close(); }catch(java.io.IOException e){}
      JOptionPane.showMessageDialog(this,"日本地図データ読み込みError",
                                    "Error",JOptionPane.ERROR_MESSAGE);
    }
	// Also reached after a parse error, so partially filled arrays are still handed over.
	drawingMap1.mapdataX = mapdataX;
	drawingMap1.mapdataY = mapdataY;
  }

  void ReadLatLon(){
  	SearchFile();
    // Sized by txtF, so rows stay aligned with evtF when every .evt found a partner. Rows for
    // files that fail to parse keep zeros and null strings.
    LatLon = new double[txtF.size()][3];
    latlon = new double[txtF.size()][3];
    orgDate = new String[txtF.size()];
    orgTime = new String[txtF.size()];

      for (int i = 0; i < txtF.size(); i++) {
	try{
          int ret = read_hypo_file((File)txtF.elementAt(i));
		  if(ret == 0){
            // Two-digit month and day, so that the list's string order is the date order.
            orgDate[i] = String.format(" %d/%02d/%02d", year, month, day);
            // Unpadded fields; second is a double, so it prints like 5.0.
            orgTime[i] = " " + hour + ":" + minute + ":" + second;
          	debugFrame.append(2, "  " + orgDate[i] + "\n");
            latlon[i][0] = latitude;
            latlon[i][1] = longitude;
            latlon[i][2] = magnitude;
            LatLon[i][2] = latlon[i][2];
            // The magnitude is copied into column 2 first; the projection writes the position into
            // LatLon[i].
            ec.deg_to_x_gk(latlon[i],LatLon[i]);
		  }
	}catch(Exception ee){
	 	 JOptionPane.showMessageDialog(this, "txtファイルが読めません" ,"txtFile読み込みError", JOptionPane.ERROR_MESSAGE);
	}
     }

      // The outer array is cloned but the rows are shared with LatLon.
      drawingMap1.LatLon = LatLon.clone();
      drawingMap1.check = true;
      drawingMap1.repaint();
      available = true;

	// The list gets degrees rather than projected values, in the same order as evtF.
	winList.initObject(dirName, latlon, orgDate, orgTime);
   }

   /**
    * For each file whose name contains ".evt" after position 0, the text before it plus ".txt"
    * must exactly match another file in the same listing. For example, "a.evt" pairs with "a.txt".
    * Without a match, the .evt is dropped. n counts the pairs found.
    */
   void SearchFile(){
	File [] ls = null;
	File dir = null;
	evtF.clear();
	txtF.clear();
	int j = 0, k = 0,i = -1, n = 0;

	if(dirName.length() == 0) dirName = ".";
	dir = new File(dirName);
	// listFiles gives null when dirName is not a readable directory; the resulting exception is
	// caught below and reported.
	ls = dir.listFiles();
	debugFrame.append(2, "MapFrame:dir=" + dir.getName() + "\n");
	n = 0;
	int indx;
	String fnode;
	try{
		for (i = 0; i < ls.length; i++) {
			if(ls[i].isFile()){
				debugFrame.append(2, "   " + ls[i].getName());
				fnode = ls[i].getName();
				indx = fnode.indexOf(".evt");
				if(indx > 0){
					String top = fnode.substring(0,indx);
					evtF.addElement(ls[i]);
          			for(j = 0; j < ls.length; j++){
						if(ls[j].getName().equals(top + ".txt")) {
							txtF.addElement(ls[j]);
							debugFrame.append(2, " select as txt file");
							break;
						}
					}
					// j reaching ls.length means the inner search found no partner.
					if(j == ls.length) {
						evtF.removeElement(ls[i]);
					} else n++;
				}
				debugFrame.append(2, "\n");
			}
		}
	}catch(Exception e){
      JOptionPane.showMessageDialog(this, "evtファイルがありません " + ", " + " i=" + i + "\n" 
									  + "dir = " + dir.getPath() + "  n=" + (ls == null ? 0 : ls.length) + "\n" 
									  + "ls  = " + (ls == null ? "" : ls[i].getName()) + "\n",
                         "evtFile読み込みError", JOptionPane.ERROR_MESSAGE);
	}
	if(evtF.size() != txtF.size()) {
	  JOptionPane.showMessageDialog(this, "n=" + n + "\n" + "evtファイル size=" + evtF.size() + "\n" + "txtファイル size=" + txtF.size(),"evtFile読み込み終了", JOptionPane.INFORMATION_MESSAGE);
	}
  }


	/**
	 * read_hypo_file returns its parsed values through these fields, which ReadLatLon reads right
	 * after a 0 return.
	 */
	private int year = 0, month = 0, day = 0, hour = 0, minute = 0, isec, millisec = 0;
	private double second = 0.0;
	private double longitude, latitude, depth, magnitude;
	/**
	 * Pass one picks the format from the first line that matches: "#p" gives type 1, a line
	 * starting with ORIGIN in any case gives type 2, "#st" gives type 3. Pass two parses that
	 * format. j counts the fields found, and only j of 5 or more gives 0; an unrecognised file
	 * parses nothing and gives -1.
	 */
	private int read_hypo_file(File txtfile){
    FileReader fl;
    BufferedReader rd;
    String s,damys,dmys,dmys2,su,ss;
    StringTokenizer st,st1,st2;
    int j = 0;

    int type = 0;
    debugFrame.append(2, "MapFrame:read_hypo_file():  file=" + txtfile + "\n");
    // ファイル形式の判定
    try{
			fl = new FileReader(txtfile);
			rd = new BufferedReader(fl);
			while((s = rd.readLine()) != null){
				su = s.toUpperCase();
				if(s.length() == 0){
					continue;
				}
				if(s.startsWith("#p")){
					type = 1;
					break;
				} else if(su.startsWith("ORIGIN")){
					type = 2;
					break;
				} else if(s.startsWith("#st")){
					type = 3;
					break;
				}
			}
			rd.close();
			fl.close();
    	}catch (java.io.IOException ex){
      		JOptionPane.showMessageDialog(this, "TXT FILE Read Error","read_channel_data",
        	JOptionPane.ERROR_MESSAGE);
				return -1;
    	}



	try{
		fl = new FileReader(txtfile);
		rd = new BufferedReader(fl);
		j = 0;
		switch(type){
			case 1: 
				// Type 1: the first line is skipped. The second has two leading tokens, then year,
				// month, day, hour, minute, second, then latitude, longitude and depth, each after
				// one skipped token, then the magnitude after four skipped tokens. Depth is
				// negated.
				s = rd.readLine();
				st = new StringTokenizer(s, " ");
				st.nextToken();
				st.nextToken();
				s = rd.readLine();
				st = new StringTokenizer(s, " ");
				st.nextToken();
				st.nextToken();
				dmys = st.nextToken();
			  	year = Integer.parseInt(dmys);
				dmys = st.nextToken();
			  	month = Integer.parseInt(dmys);
				dmys = st.nextToken();
			  	day = Integer.parseInt(dmys);
				dmys = st.nextToken();
			  	hour = Integer.parseInt(dmys);
				dmys = st.nextToken();
			  	minute = Integer.parseInt(dmys);
				dmys = st.nextToken();
			  	second = Double.parseDouble(dmys);
				dmys = st.nextToken();
				dmys = st.nextToken();
			  	latitude = Double.parseDouble(dmys);
				dmys = st.nextToken();
				dmys = st.nextToken();
			  	longitude = Double.parseDouble(dmys);
				dmys = st.nextToken();
				dmys = st.nextToken();
			  	depth = ( Double.parseDouble(dmys) * -1 );
				dmys = st.nextToken();
				dmys = st.nextToken();
				dmys = st.nextToken();
				dmys = st.nextToken();
				dmys = st.nextToken();
			  	magnitude = Double.parseDouble(dmys);
				j = 5;
				break;

			case 2: 
				// Type 2: keyword lines with the value after the first colon. Each matching line
				// adds one to j, so five matches of any keywords pass. Any line starting with M
				// counts as magnitude.
				while((s = rd.readLine()) != null){
 				if(s.length() == 0) continue;
					su = s.toUpperCase();
 				if(su.startsWith("ORIGIN")){
     				j++;
     				ss = su.substring(su.indexOf(':')+1);
     				// For "ORIGIN: 2000/01/02 03:04:05.6" this yields 2000, 01, 02, 03, 04 and
     				// 05.6.
     				st = new StringTokenizer(ss, " /:-");
     				dmys = st.nextToken();
 	    				year = Integer.parseInt(dmys);
     				dmys = st.nextToken();
 	    				month = Integer.parseInt(dmys);
     				dmys = st.nextToken();
 	    				day = Integer.parseInt(dmys);
     				dmys = st.nextToken();
 	    				hour = Integer.parseInt(dmys);
     				dmys = st.nextToken();
 	    				minute = Integer.parseInt(dmys);
     				dmys = st.nextToken();
 	    				second = Double.parseDouble(dmys);
 				}
 				if(su.startsWith("LATITUDE")){
     				j++;
					ss = su.substring(su.indexOf(':')+1);
     				// Adding N as a delimiter drops a trailing hemisphere letter, so "35.6N"
     				// parses as 35.6.
     				st2 = new StringTokenizer(ss," N");
     				dmys2 = st2.nextToken();
     				latitude = Double.parseDouble(dmys2);
 				}
 				if(su.startsWith("LONGITUDE")){
     				j++;
					ss = su.substring(su.indexOf(':')+1);
     				st2 = new StringTokenizer(ss," E");
     				dmys2 = st2.nextToken();
     				longitude = Double.parseDouble(dmys2);
 				}
 				if(su.startsWith("DEPTH")){
     				j++;
					ss = su.substring(su.indexOf(':')+1);
     				st2 = new StringTokenizer(ss," kK");
     				dmys2 = st2.nextToken();
     				depth = Double.parseDouble(dmys2);
 				}
 				if(su.startsWith("M")){
     				j++;
					ss = su.substring(su.indexOf(':')+1);
     				st1 = new StringTokenizer(ss," ");
     				dmys = st1.nextToken();
    					magnitude = Double.parseDouble(dmys);
				}
			}
			break;

	 		case 3: 
	 				j = 0;
					// Type 3: finds the first line that is non-empty and does not start with '#',
					// then parses it with the type 1 token layout.
					do{
	 					s = rd.readLine();
						if(s.length() > 0 && s.charAt(0) != '#'){
							j = 1;
							break;
						}
					}while(rd.ready());
	 				// No data line found, so nothing is parsed and the method returns -1.
	 				if(j == 0) break;
					try{
	 					st1 = new StringTokenizer(s, " ");
	 					damys = st1.nextToken();
	 					damys = st1.nextToken();
	 					dmys = st1.nextToken();
	 				  		year = Integer.parseInt(dmys);
						dmys = st1.nextToken();
	 				  		month = Integer.parseInt(dmys);
						dmys = st1.nextToken();
	 				  		day = Integer.parseInt(dmys);
						dmys = st1.nextToken();
	 				  		hour = Integer.parseInt(dmys);
						dmys = st1.nextToken();
	 				  		minute = Integer.parseInt(dmys);
						dmys = st1.nextToken();
	 				  		second = Double.parseDouble(dmys);
						dmys = st1.nextToken();
						dmys = st1.nextToken();
	 				  		latitude = Double.parseDouble(dmys);
						dmys = st1.nextToken();
						dmys = st1.nextToken();
	 				  		longitude = Double.parseDouble(dmys);
						dmys = st1.nextToken();
						dmys = st1.nextToken();
	 				  		depth = ( Double.parseDouble(dmys) * -1 );
						dmys = st1.nextToken();
						dmys = st1.nextToken();
						dmys = st1.nextToken();
						dmys = st1.nextToken();
						dmys = st1.nextToken();
	 				  		magnitude = Double.parseDouble(dmys);
	 				  		j = 5;
					}catch (java.lang.Exception ex){
                        JOptionPane.showMessageDialog(this, "TXT FILE Read Error","read_eqInfo_data",
                            JOptionPane.ERROR_MESSAGE);
						j = 0;
					}
	 			break;
		}	 				
		rd.close();
		fl.close();
	}catch (java.io.IOException ex){
		JOptionPane.showMessageDialog(this, "TXT FILE Read Error","read_hypo_data",
			JOptionPane.ERROR_MESSAGE);
		return -1;
	}catch (RuntimeException ex){
		try{ rd.close(); }catch(java.io.IOException e){}
		throw ex;
	}
	debugFrame.append(2, "  MapFrame:read_hypo_file:type=" + type + ", jd="+ j + "\n"); 

	if(j >= 5) return 0;
	return -1;
  }

  /**
   * Hit test against a square of side xy[i][2] centred on the marker, with strict bounds. For
   * centre (100,200) and size 10, a click hits when 95 < X < 105 and 195 < Y < 205. The first hit
   * wins and selects evtF at the same index.
   */
  void drawingMap1_mouseClicked(MouseEvent e) {
	  int X = e.getX();
	  int Y = e.getY();
	  double[][] xy = drawingMap1.getXY();
	  for(int i = 0; i < xy.length; i++){
		double rad = xy[i][2]/2;
		int damyX1 = (int)(xy[i][0] - rad);
		int damyX2 = (int)(xy[i][0] + rad);
		int damyY1 = (int)(xy[i][1] - rad);
		int damyY2 = (int)(xy[i][1] + rad);
		if(damyX1<X && X<damyX2 && damyY1<Y && Y<damyY2){
			evtFile = (File)evtF.elementAt(i);
			fileSelected = true;
			this.setVisible(false);
			break;
		}
	}
  }

  public File getevtFile() {return evtFile;}

  public boolean isFileSelected() {return fileSelected;}

  void drawingMap1_mouseMoved(MouseEvent e) {
	  int X = e.getX();
	  int Y = e.getY();
	  int i;

	  // Returns before ReadLatLon has run, when the event arrays do not exist yet.
	  if(available == false) return;
	  double[][] xy = drawingMap1.getXY();
	  if(xy == null) return;
	  for(i = 0; i < xy.length; i++){
			double rad = xy[i][2]/2;
	  		int damyX1 = (int)(xy[i][0] - rad);
	  		int damyX2 = (int)(xy[i][0] + rad);
	  		int damyY1 = (int)(xy[i][1] - rad);
	  		int damyY2 = (int)(xy[i][1] + rad);
        	if(damyX1<X && X<damyX2 && 
		    	damyY1<Y && Y<damyY2){
				jTextField1.setText(orgDate[i] + "  " + orgTime[i] + "  M" + LatLon[i][2]);
				break;
			}
		}
		// The loop finished without a hit, so the readout is cleared.
		if(i == xy.length) jTextField1.setText("");
  }

  /**
   * Closes without setting fileSelected, so the caller sees no choice.
   */
  void jButton1_actionPerformed(ActionEvent e) {
    this.setVisible(false);
  }

  void jListButton_actionPerformed(ActionEvent e) {
	winList.winListShow();
	// A negative value means nothing was chosen. Otherwise it indexes evtF, which matches the
	// order of the arrays given to initObject.
	int select = winList.getSelection();
	if(select >= 0) {
		evtFile = (File)evtF.elementAt(select);
		fileSelected = true;
		this.setVisible(false);
	}
  }

}
