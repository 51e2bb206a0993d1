/*
 * Paints a map outline with station dots colored on a log scale of ground velocity, an epicenter
 * cross and a color legend. initDrawingMaxWave must run first: it stores the map, the projection
 * and the data, finds each channel's largest velocity, builds the log color scale and takes paint
 * out of its blank state (type -1). changeMaxAmp rescales the legend against the displayed
 * channel's maximum and repaints. drawStation paints one frame of dots onto a cached Graphics,
 * using the scale and offsets saved by the last paint. It also stores its type and second, so a
 * later repaint shows the same frame.
 */
package fenrilor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.UIManager;

import utility.DataRoot;
import utility.DebugFrame;
import utility.EarthModel;
import utility.EqInfo;
import utility.StInfo;
import utility.WinCh;

//最大速度分布を地図の上に表示するクラス
public class DrawingMaxWave extends JComponent {
	DataRoot dataRoot;
	DebugFrame debugFrame;
	EarthModel ec;
	EqInfo eqInfo;
	int panelWidth;
	int panelHeight;
	/**
	 * Map outline in projected units; a point whose x is 9000 or more ends one polyline and starts
	 * the next.
	 */
	Point2D.Double [] map;
	Point2D.Double map0;

	int mapsize;
	double mapWidth;
	double scaleX , scaleY;
	double [] chLatLon=new double[2];
	double [] xy=new double[2];
	double [] eqLatlon=new double[2];
	int eqX, eqY;
	double [] eqXy=new double[2];
	int type = -1;//0=station 1 = 最大速度、2=1秒RMS
	int RunSec;
	int realSec;//本当の秒数
	int xgra;
	int c;  //色の変化
	double minAmp=500;//nm/sec 凡例での最小値：原則変化させない
	double maxAmp=1.0e7;//nm/sec 凡例での最大値
	double maxAmpOrg=1.0e7;//凡例変更時の元の値
	double maxAmpEachCh[]=new double[3];//Chごとの最大値
	int colorInterval = 740;//色段階数
	int x0,y0;
	private double amp;
	private double logA;//RGB段階のときの定数
	private double logAmp;
	private double logMin;
	private Vector tmpV;
	private int noUD,chId;
	private boolean eqAvailable;
	/**
	 * Taken once by getGraphics() in initDrawingMaxWave; drawStation draws through it outside
	 * paint.
	 */
	Graphics G;
	boolean componentAvailable=false;

	public DrawingMaxWave() {
		componentAvailable=false;
		try {
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	private void jbInit() throws Exception {
		setBackground(UIManager.getColor("control"));
		type = -1;
	}

	public void initDrawingMaxWave(DataRoot dt,Point2D.Double mapmin,Point2D.Double mapmax,Point2D.Double [] map, int mapsize, EarthModel ec) {
		dataRoot=dt;
		this.ec=ec;
		eqInfo=dataRoot.eqInfo;
		debugFrame = dataRoot.debugFrame1;
		map0 = mapmin;
		mapWidth = mapmax.getX() - mapmin.getX();
		this.mapsize=mapsize;
		if (eqInfo.available) {
			eqLatlon[0]=eqInfo.latitude;
			eqLatlon[1]=eqInfo.longitude;
			// The epicenter is projected once with the same conversion used for stations, so both
			// share map units.
			ec.deg_to_x_gk(eqLatlon, eqXy);
			eqAvailable=true;
		}
		else eqAvailable=false;
		this.map=map;
		type=0;
		// A color index is (log10(amp)-logMin)/logA; with the defaults logMin ≈ 2.699 and logA ≈
		// 0.00581, so 1e5 nm/s gets index 395 and 1e7 gets 740.
		logMin=Math.log(minAmp)/Math.log(10);
		logA=(Math.log(maxAmp)/Math.log(10)-logMin)/ colorInterval;
		RunSec=0;
		realSec=0;
		// getGraphics() returns null while the component is not displayable, so drawStation needs
		// the component on screen before this call.
		G=getGraphics();
		componentAvailable=true;
		// Each seibun[ch].udComponent holds indices into dataRoot.win for its first noUD entries;
		// a component with no channels keeps a maximum of 0.
		for(int ch=0;ch<3;ch++){//Chごとのmax値を決定する。
			noUD=dataRoot.seibun[ch].noUD;
			tmpV=dataRoot.seibun[ch].udComponent;
			maxAmpEachCh[ch]=0.0d;
			for (int i=0;i<noUD;i++) {
				WinCh winch=(WinCh) dataRoot.win.elementAt((Integer) tmpV.elementAt(i));
				double amp=winch.getMaxGroundVelocity()*1.0e9;//nm/sec に変換
				if (amp>maxAmpEachCh[ch]) maxAmpEachCh[ch]=amp;
			}
		}
		//表示用chの決定
		if (dataRoot.displayComp.equals("NS")) chId=DataRoot.Enum_Component_NS;
		else if (dataRoot.displayComp.equals("EW")) chId=DataRoot.Enum_Component_EW;
		else chId=DataRoot.Enum_Component_UD;
	}

	//地震波線の最大値を変更し、それに準じて凡例(log). 
	public void changeMaxAmp(double max1){
		// Without initDrawingMaxWave there is no data, so the call does nothing.
		if (!componentAvailable) return;
		// A negative factor restores the 1e7 nm/s top; otherwise e.g. a channel maximum of 2e6
		// nm/s times 0.5 gives 1e6, and logA becomes ≈ 0.00446.
		if (max1<0){
			maxAmp=maxAmpOrg;
		}
		else{
			maxAmp=maxAmpEachCh[chId]*max1;
		}
		type=1;
		logMin=Math.log(minAmp)/Math.log(10);
		logA=(Math.log(maxAmp)/Math.log(10)-logMin)/ colorInterval;

		RunSec=0;
		realSec=0;
		repaint();
	}

	//点のみの描写
	public void drawStation(int dtype,int count, int sec){

		Font orgFont = G.getFont();	
		// Re-reads the displayed component on each call, so chId, which changeMaxAmp uses, follows
		// dataRoot.displayComp.
		if (dataRoot.displayComp.equals("NS")) chId=DataRoot.Enum_Component_NS;
		else if (dataRoot.displayComp.equals("EW")) chId=DataRoot.Enum_Component_EW;
		else chId=DataRoot.Enum_Component_UD;
		noUD=dataRoot.seibun[chId].noUD;
		tmpV=dataRoot.seibun[chId].udComponent;
		type = dtype;
		RunSec = count;
		if (RunSec<0) RunSec=0;
		realSec=sec;
		// White boxes erase the previous component name and seconds label; the seconds line is
		// drawn only for type 2 and above.
		G.setFont(new Font("SansSerif",Font.BOLD,30));
		G.setColor(Color.white);
		G.fillRect(panelWidth/6,panelHeight/6-30,100,40);
		G.fillRect(panelWidth/6,panelHeight/6+10,100,40);
		G.setColor(Color.blue);
		G.drawString(dataRoot.displayComp, panelWidth/6, panelHeight/6);
		if (type>=2) G.drawString(Integer.toString(realSec)+" S", panelWidth/6, panelHeight/6+40);
		G.setFont(orgFont);
		for (int i=0;i<noUD;i++) {
			WinCh winch=(WinCh) dataRoot.win.elementAt((Integer) tmpV.elementAt(i));
			StInfo stInfo = dataRoot.searchStation(winch.getStName());
			chLatLon[0]=stInfo.latitude;
			chLatLon[1]=stInfo.longitude;
			ec.deg_to_x_gk(chLatLon, xy);
			// Uses x0, y0 and the scales saved by the last paint, so positions follow the last
			// painted size.
			int x=(int) (x0 + scaleX*(xy[0]-map0.getX()));
			int y=(int) (y0 + scaleY*(xy[1]-map0.getY()));

			switch (type){
			case 0: amp=1.0;
			break;
			case 1: amp=winch.getMaxGroundVelocity()*1.0e9; //nm/sec に変換
			break;
			case 2: amp=winch.get_1SecRMS(RunSec)*1.0e9; //nm/sec に変換
			break;
			default:
			}
			// At or below minAmp the index clamps to 0, the lightest color; above maxAmp it passes
			// colorInterval and makeColor gives black. Type 0 uses amplitude 1, so every dot gets
			// the lightest color.
			logAmp=Math.log(amp)/Math.log(10);
			logAmp -= logMin;
			if (logAmp<0) logAmp=0;
			int tmpcol=(int)(logAmp/logA);

			G.setColor(makeColor(tmpcol));
			G.fillOval(x-4,y-4,8,8);
			// Dots above minAmp get a dark outline, except in type 1, where every outline is the
			// lighter gray.
			if (!(amp<=minAmp) && type!=1) G.setColor(new Color(50,50,50));
			else G.setColor(new Color(150,150,150));
			G.drawOval(x-4, y-4, 8, 8);//外枠を打つ
		}
		eqX=(int) (x0 + scaleX*(eqXy[0]-map0.getX()));
		eqY=(int) (y0 + scaleY*(eqXy[1]-map0.getY()));
		Graphics2D g2 = (Graphics2D) G;
		if (eqAvailable){
			G.setColor(new Color(0,0,255));//青
			// The stroke goes back to width 1 after the cross, so later lines on this Graphics are
			// thin.
			g2.setStroke(new BasicStroke(3));
			G.drawLine(eqX-4,eqY-4, eqX+4, eqY+4);
			G.drawLine(eqX-4,eqY+4, eqX+4, eqY-4);
			g2.setStroke(new BasicStroke(1));
		}	
	}


	public void paint (Graphics gra) {
		int legendRight;

		panelWidth=getWidth();
		panelHeight=getHeight();
		// Until initDrawingMaxWave sets type, nothing is painted, not even the background.
		if (type<0) return;
		x0=0;y0=panelHeight;
		int x1=panelWidth;
		gra.setColor(Color.white);
		gra.fillRect(0, 0, panelWidth, panelHeight);
		gra.setColor(Color.black);
		int x, y;
		// The map width fills the panel width, and y is flipped with its origin at the bottom
		// left: mapWidth 100 on an 800 px panel gives scale 8, so a point 10 units right of and
		// above mapmin lands at (80, panelHeight-80).
		scaleX = (x1-x0)/mapWidth;
		scaleY = -scaleX;
		int xx=0,yy=0;

		//地図を描く。
		boolean jinit=true;

		for (int i=0;i<mapsize;i++) {
				debugFrame.append(2,
					"i=" + i +
					" : mapx = " + map[i].getX() +
					", mapy = " + map[i].getY() + "\n");

			//x座標が9000以上の点は線の区切りを表す
			if (map[i].getX() < 9000) {
				x = (int) (x0 + scaleX*(map[i].getX()-map0.getX()));
				y = (int) (y0 + scaleY*(map[i].getY()-map0.getY()));

				debugFrame.append(2,
					"     -> X = " + x + ", Y = " + y + "\n");
				// jinit is true at the start and after each separator, so the first point of each
				// polyline is only remembered, not joined.
				if (jinit != true)
					gra.drawLine(x,y,xx,yy);

				xx = x;
				yy = y;
				jinit = false;
			}
			else jinit = true;
		}//for内


		legendRight=panelWidth-110;
		int legendLeft = panelWidth-110-370;
		gra.setColor(Color.white);
		gra.fillRect(legendLeft-5,panelHeight-85,410,40);
		// 371 one-pixel bars, two indices per pixel, run from black at panelWidth-110 leftwards to
		// the lightest color at legendLeft, 370 pixels further left.
		for (xgra=panelWidth-110, c=0; c<=colorInterval; xgra--,c+=2) {
			gra.setColor(makeColor(colorInterval-c));
			gra.fillRect(xgra,panelHeight-80,1,10);
		}
		//表示のmaxAmpは、各Chの最大値のmaxAmpRate倍となる。
		double maxAmpLog = Math.log(maxAmp)/Math.log(10);
		double minAmpLog = Math.log(minAmp)/Math.log(10);
		int minAmpInt=(int) minAmp;
                gra.setColor(new Color(0,0,0));
		gra.drawLine(legendLeft, panelHeight-80, legendLeft, panelHeight-70);
		gra.drawString(""+minAmpInt,legendLeft,panelHeight-60);
		gra.drawString("1secRMS of velocity amplitude(nm/sec)",panelWidth/3,panelHeight-40);
		// Pixels per decade. With the defaults this is 370/4.301 ≈ 86, so ticks for 10^3..10^7 sit
		// about 86 px apart, the first ≈26 px right of legendLeft.
		double dotPerDecade=(legendRight-legendLeft)/(maxAmpLog -minAmpLog);	
		// One tick per whole power of ten in range, placed (i - minAmpLog) decades right of
		// legendLeft; labels come from Math.pow as doubles, printing like 1000.0 or 1.0E7.
		for (int i=(int)Math.ceil(minAmpLog);i<=(int) Math.floor(maxAmpLog);i++){
			int memoriX=(int)(dotPerDecade*i-dotPerDecade*minAmpLog+legendLeft);
			gra.drawLine(memoriX,panelHeight-80,memoriX,panelHeight-70);
			gra.drawString(""+Math.pow(10,i),memoriX,panelHeight-60);
		}
		
		Font orgFont = gra.getFont();
		
		if (dataRoot.displayComp.equals("NS")) {
			noUD=dataRoot.seibun[DataRoot.Enum_Component_NS].noUD;
			tmpV=dataRoot.seibun[DataRoot.Enum_Component_NS].udComponent;
		}
		else if (dataRoot.displayComp.equals("EW")) {
			noUD=dataRoot.seibun[DataRoot.Enum_Component_EW].noUD;
			tmpV=dataRoot.seibun[DataRoot.Enum_Component_EW].udComponent;
		}
		else {
			noUD=dataRoot.seibun[DataRoot.Enum_Component_UD].noUD;
			tmpV=dataRoot.seibun[DataRoot.Enum_Component_UD].udComponent;
		}

		gra.setFont(new Font("SansSerif",Font.BOLD,30));
		gra.setColor(Color.white);
		gra.fillRect(panelWidth/6,panelHeight/6-30,100,40);
		gra.fillRect(panelWidth/6,panelHeight/6+10,100,40);
		gra.setColor(Color.blue);
		gra.drawString(dataRoot.displayComp, panelWidth/6, panelHeight/6);
		if (type>=2) gra.drawString(Integer.toString(realSec)+" S", panelWidth/6, panelHeight/6+40);
		gra.setFont(orgFont);
		for (int i=0;i<noUD;i++) {
			WinCh winch=(WinCh) dataRoot.win.elementAt((Integer) tmpV.elementAt(i));
			StInfo stInfo = dataRoot.searchStation(winch.getStName());
			chLatLon[0]=stInfo.latitude;
			chLatLon[1]=stInfo.longitude;
			ec.deg_to_x_gk(chLatLon, xy);
			x=(int) (x0 + scaleX*(xy[0]-map0.getX()));
			y=(int) (y0 + scaleY*(xy[1]-map0.getY()));

			// type and RunSec are the values last set by drawStation or changeMaxAmp.
			switch (type){
			case 0: amp=1.0;
			break;
			case 1: amp=winch.getMaxGroundVelocity()*1.0e9; //nm/sec に変換
			break;
			case 2: amp=winch.get_1SecRMS(RunSec)*1.0e9; //nm/sec に変換
			break;
			default:
			}
			logAmp=Math.log(amp)/Math.log(10);
			logAmp -= logMin;
			if (logAmp<0) logAmp=0;
			int tmpcol=(int)(logAmp/logA);

			gra.setColor(makeColor(tmpcol));
			x=x-4;
			y=y-4;
			gra.fillOval(x,y,8,8);
			if (!(amp<=minAmp) && type!=1) gra.setColor(new Color(50,50,50));
			else gra.setColor(new Color(150,150,150));
			gra.drawOval(x, y, 8, 8);//外枠を打つ
		}
		eqX=(int) (x0 + scaleX*(eqXy[0]-map0.getX()));
		eqY=(int) (y0 + scaleY*(eqXy[1]-map0.getY()));
		Graphics2D g2 = (Graphics2D) gra;
		if (eqAvailable){
			gra.setColor(new Color(0,0,255));//青
			g2.setStroke(new BasicStroke(3));
			gra.drawLine(eqX-4,eqY-4, eqX+4, eqY+4);
			gra.drawLine(eqX-4,eqY+4, eqX+4, eqY-4);
			g2.setStroke(new BasicStroke(1));
		}
		
	}
		    
	/**
	 * Maps a color index to a color in reverse, so index 740 is black and 0 is near white
	 * (231,255,255). The reversed value t runs from black to red (0-230), then red to yellow
	 * (231-485), then yellow to cyan as red fades and blue rises (486-612), then cyan to white.
	 * For example, index 395 gives t 345, which is R 230, G 115, B 0. Indices above 740 clamp to
	 * black.
	 */
	private Color makeColor(int logamp){
		int colR=0; int colG=0;int colB=0;
		int tmpcol=colorInterval-logamp;
		if (tmpcol<0) tmpcol=0;
		if (tmpcol<=230){         //黒～赤まで
			colR=tmpcol;colG=0;colB=0;
		}
		else if (tmpcol<=485){      //赤～黄色まで
			colR=230;
			colG=tmpcol-230;
			colB=0;
		}
		else if (tmpcol<=612){
			colR=230-(tmpcol-485);  if (colR<0) colR=0;
			colG=255;			
			colB=(tmpcol-485)*2;
		}
		else{    //水色～白まで
			colB=255;
			colG=255;
			colR=103+(tmpcol-612);
		}
		return new Color(colR,colG,colB);
	} 
		    
		    
}
