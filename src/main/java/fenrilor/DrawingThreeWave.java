/*
 * Draws one station's channel traces, each in a row one third of the height below a time axis,
 * with P and S arrival lines and an optional marker line at mouseX. initObject sets the data,
 * station, channel indices, window length and start time. showWave then sets mode, so that paint
 * draws more than the blank panel and gutter line. Each paint derives the horizontal scale from
 * panel width and window length, and getCalendar maps a pixel back to a time using that last
 * scale.
 */
package fenrilor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.JComponent;

import utility.DataRoot;
import utility.DebugFrame;
import utility.EqInfo;
import utility.StInfo;
import utility.WinCh;

public class DrawingThreeWave extends JComponent {
    DataRoot         dataRoot;
    String           stName;
    EqInfo           eqInfo;
    DebugFrame       debugFrame;
    /**
     * A cumulative gain: two expand_amplitude_axis calls with 2 give 4.
     */
    double           verticalRatio = 1;
    Calendar         startCalendar;
    int              drawLengthSec;
    int              noCh;
    int []           winNo;

    public int       mode = -1;//まだデータなし
    int              panelWidth,panelHeight;
    int              drawWidth, drawHeight;
    int              x0 = 90;
    int              y0 =  20;		//時間軸のy座標

    int              x,h;
    double           rr,dt = 0,dotPerSec; 
    int              Pwave;//P波が存在しているか
    int              Swave;//S波が存在しているか
    int              mouseX;//マウスを押した時のX座標

    Vector           win;
    boolean          changeAmp;

    public DrawingThreeWave() { //initialization
    }
    public void initObject(DataRoot data,String name,int no,int [] win, int dl, Calendar cc) {
	dataRoot = data;
	stName   = name;
	noCh = no;
	winNo = win;
	drawLengthSec = dl;
	startCalendar = cc;
	eqInfo = dataRoot.eqInfo;

	changeAmp = true;
	y0 = 20;
	x0 = 90;
	debugFrame = dataRoot.debugFrame1;
    }
    public void showWave() {
	mode = 1;
	setVisible(true);
    }
    public void change_Amp() {changeAmp = true;}
    /**
     * Also sets changeAmp, which paint passes to getTempMax.
     */
    public void setDrawLength( int dl) {drawLengthSec = dl; change_Amp();}
    
    void     expand_amplitude_axis(double ratio) {
	verticalRatio *= ratio;
	repaint();
    }
    /**
     * Inverts the last paint's mapping X = x0 + seconds*dotPerSec: X 390 at 15 px/s is 20 s, i.e.
     * 20000 ms after the start.
     */
    public Calendar getCalendar( int X) {
	long           msec;
	msec = (long) (startCalendar.getTimeInMillis()+(X-x0)/dotPerSec*1000);
	Calendar tmp = Calendar.getInstance();
	tmp.setTimeInMillis(msec);
	return tmp;
    }
    public void paint (Graphics gra) {
	panelWidth=getWidth();
        panelHeight=getHeight();
	gra.setColor(Color.white);
	gra.fillRect(0, 0, panelWidth, panelHeight);
	gra.setColor(Color.black);
	gra.drawLine(x0,0,x0,panelHeight);
	gra.setFont(new Font("SansSerif",Font.PLAIN,15));

	if (mode < 0) return;
	// The window length must be positive because dotPerSec below divides by it.
	if (drawLengthSec<=0) return;
	if (noCh <=0) return;
      debugFrame.append(3,   "**DrawingThreeWave**\n"+
			"  stationName="+stName+"\n"+
			"  drawLengthSec="+drawLengthSec+"\n"+
			"  panelwidth="+panelWidth+"\n"+
			"  panelheight="+panelHeight+"\n"+
			"  drawWidth="+panelWidth+"\n"+
			"  drawHeight="+drawHeight+"\n");
	drawWidth = panelWidth - x0;
	dotPerSec = (double)drawWidth/drawLengthSec;
	y0 = 20;
	drawTimeScale(gra);
	y0+= 5;
	drawHeight = panelHeight - y0 ;
	h  = drawHeight/3;
	// h/2 is integer division, so h2, the trace half-height around row center yy, is a whole
	// number of pixels.
	double h2 = h/2;
	int yy = (int) (y0+h2);
	long startMilli = startCalendar.getTimeInMillis();
	// drawHeight はそのパネルに割り当てられた高さ (pixel),  h : 時系列一つに割り当てられる高さ
	// drawWidth はそのパネルに割り当てられた幅、sampling は波形データの sampling Rate (データの/sec)
	// rr : データの値1に相当するピクセル数
	for (int ch=0;ch<noCh;ch++) {
	    WinCh        winch=(WinCh)dataRoot.win.elementAt(winNo[ch]);
	    int          nod=drawLengthSec * winch.getSampling();
	    dt=(double)drawWidth/nod;//x軸におけるsampliing間の幅を算出
	    long         topMilli = winch.getTopMilliSec();
	    // First sample of the window: sampling 100 and a start 2500 ms after the data top give
	    // 250; indices outside the data are skipped below.
	    int          i=(int)((startMilli-topMilli)*winch.getSampling()/1000);
	    //表示区間の最大値を取得
	    int tmpMax = winch.getTempMax(changeAmp,i,i+nod);
	    // A zero or negative maximum becomes 1 so rr stays finite; the peak spans half a row times
	    // verticalRatio.
	    if (tmpMax<=0) tmpMax = 1;
	    rr=h2/tmpMax * verticalRatio;		
	    double xx= x0; int x1 = (int)xx, x = x1, y, y1 = (int) (yy+0.5);
	    // Above 0.25 px per sample, samples are joined by lines (20 s at 20 Hz over 455 px gives
	    // dt ≈ 1.14); otherwise each pixel column gets a min-max bar.
	    if (dt>0.25) {
		for (int j=0;j<nod;j++) {
		    xx += dt; x = (int) xx;
		    y = y1;
		    if(i>=0 && i<winch.getDataLength() ) {
			int isec = i/winch.getSampling();
			// Samples outside the data or in seconds flagged missing keep the previous y and draw
			// nothing, leaving a gap.
			if (winch.exist[isec]) {
			    y = (int)(yy - winch.array[i]*rr);
			    gra.drawLine(x1,y1,x,y);
			}
		    }
		    x1 = x;
		    y1 = y;		    
		    i++;
		}
	    }
	    else {
		//1ピクセルに複数サンプルが入るときは縦線で最小値～最大値を描く
		int y2 = y1, y3 = y1;
		for (int j=0;j<nod;j++) {
		    xx += dt; x = (int) xx;
		    y = y1;
		    if(i>=0 && i<winch.getDataLength() ) {
			int isec = i/winch.getSampling();
			if (winch.exist[isec]) {
			    y = (int)(yy - winch.array[i]*rr);
			    // Entering a new column draws the previous column's bar, and the new range starts
			    // from the previous extreme so bars join.
			    if (x>x1) {
				gra.drawLine(x1,y2,x1,y3);
				if (y>y3) {y2 = y3; y3 = y;}
				else if (y<y2) {y3 = y2; y2 = y;}
				else {y3 = y; y2 = y;}
				
			    } 
			    if (y<y2) y2 = y;
			    if (y>y3) y3 = y;
			}else { y2 = y; y3 = y;}
		    }else { y2 = y; y3 = y;}
		    x1 = x;
		    y1 = y;		    
		    i++;
		}
		// Draws the bar for the last column.
		gra.drawLine(x1,y2,x1,y3);
	    }
	    gra.drawString(winch.getName(),0,yy);
	    yy+=h;//yyを次の位置へ
	}
	StInfo tmpSt = dataRoot.searchStation(stName);
	if (tmpSt.pValid) {		//P波到着時刻に線を引く
	    // Offset seconds times dotPerSec: 12.5 s at 15 px/s gives x 277; lines outside the trace
	    // area are skipped.
	    long tt = tmpSt.arriveP.getTimeInMillis()-startMilli;
	    double xx = x0+tt/1000.0*dotPerSec;
	    int x = (int) xx;
	    if (x>=x0 && x<=panelWidth) {
		gra.setColor(new Color(255,128,32));
		gra.drawString ("P", x-10, y0);
		gra.drawLine(x,y0,x,panelHeight);
	    }
	}
	if (tmpSt.sValid) {
	    long tt = tmpSt.arriveS.getTimeInMillis()-startMilli;
	    double xx = x0+tt/1000.0*dotPerSec;
	    int x = (int) xx;
	    if (x>=x0 && x<=panelWidth) {
		gra.setColor(new Color(35,178,35));
		gra.drawString ("S", x-10, y0);
		gra.drawLine(x,y0,x,panelHeight);
	    }
	}

	if (Pwave==1||Swave==1){
	    if (mouseX>x0) {//x0の左までハミ出すとmouseXが計算されてしまうのでここでしておく
		gra.setColor(Color.black);
		gra.drawLine(mouseX,y0,mouseX,panelHeight);
	    }
        }


    }
    void drawTimeScale(Graphics gra) {
	long startMilli = startCalendar.getTimeInMillis();	
	int sec;
	if (eqInfo.available) {
	    // Labels count seconds from the origin time when earthquake info is available, otherwise
	    // from the data start.
	    sec = (int) ((startMilli-eqInfo.originTime.getTimeInMillis())/1000);
	}
	else {
	    sec = (int)((startMilli - dataRoot.startCalendar.getTimeInMillis())/1000);
	}
        // Tick spacing is 5 s up to 60 s, then 10, 20, 30, and 60 s beyond 300 s.
        int di = 5;
        if (drawLengthSec>60) {
            di = 10;
            if (drawLengthSec>120) {
                di = 20;
                if (drawLengthSec>180) {
                    di = 30;
                    if (drawLengthSec>300) {
                        di = 60;
                    }
                }
            }
        }
        for(int j=0,i=sec;j<drawLengthSec;j++,i++) {
            // Java's % gives zero for negative multiples too, so a start of -7 s with di 5 labels
            // -5 at j=2.
            if(i%di==0) {
		int x= (int) (x0+dotPerSec*j);
		gra.drawString(""+i,x,y0-5);
		gra.drawLine(x,y0,x,y0+5);
	    }
        }
        gra.drawLine(x0,y0,panelWidth,y0);
    }        
}
