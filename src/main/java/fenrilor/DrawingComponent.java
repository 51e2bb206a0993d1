/*
 * Draws a multi-channel seismogram in a Swing component. Each paint clears the panel, draws a time
 * scale, then draws one waveform per channel, taken from the shared window list through the
 * current component's channel index list. In ordered modes, channels fill fixed-height rows from
 * startCh, sorted by distance, name or code. In paste-up mode, each trace sits at a height
 * proportional to its epicentral distance, with an optional reduction-velocity time shift. Nothing
 * but the axis is drawn until initObject runs, and the mouse lookups reuse geometry saved by the
 * last paint.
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

public class DrawingComponent extends JComponent{
    
    DataRoot dataRoot;
    Calendar startCalendar;
    long startMilli;
    int drawLengthSec;
    /**
     * Refreshed on every paint; drawWidth excludes the x0 left margin.
     */
    private int panelWidth,panelHeight;
    private int drawWidth,drawHeight;
    /**
     * Left margin in pixels for channel names and distance labels; waveforms and the time axis
     * start here.
     */
    private int x0;
    private int h;
    /**
     * Top of the plot area; paint resets it to 20 for the time scale and then adds 5, so after a
     * paint getStation measures rows from 25.
     */
    private int y0;
    private int startCh;
    /**
     * Rows sharing the height below the time scale; paint draws no waveforms when this is zero or
     * less.
     */
    public int noDrawChannel;
    private int mode;
    /**
     * Horizontal pixels per second; set in paint and reused by getCalendar and getDotPerSec, so it
     * is 0 until a paint gets past the early returns.
     */
    private double dotPerSec;
    private Vector win;
    private Vector winUD;
    private int compo;
    private EqInfo eqInfo;
    private int debugLevel;
    private DebugFrame debugFrame1;
    /**
     * User gain on top of the automatic scale; initObject resets it to 1.
     */
    private double verticalRatio;
    private boolean changeAmp = true;
    /**
     * Distance span for paste-up scaling: the data-wide value when positive, otherwise the current
     * component's.
     */
    private double maxDistance;  
    
    public static final int NOT_READY = -1;
    public static final int PASTE_UP_MODE = 0;
    public static final int DISTANCE_ORDER_MODE = 1;
    public static final int STATION_ORDER_MODE = 2;
    public static final int CODE_ORDER_MODE = 3;
    
    
    public DrawingComponent(){
        verticalRatio = 1.0d;
        drawLengthSec = 0;
        mode = NOT_READY;
        noDrawChannel = 15;
        startCh = 0 ;
        x0 = 90;
    }
    
    /**
     * Binds the data and component index c, with dl seconds shown from stt at the left edge;
     * resets gain, first row and margins, and switches to station-name order so paint can draw.
     */
    public void initObject(DataRoot data,int dl,Calendar stt,int c){
        dataRoot = data;
        debugFrame1 = data.debugFrame1;
        win = data.win;
        compo = c;
        winUD = data.seibun[compo].udComponent;
        eqInfo = dataRoot.eqInfo;
        startCalendar = stt;        
        drawLengthSec = dl;
        if (dataRoot.maxDistance > 0) maxDistance = dataRoot.maxDistance;
        else maxDistance = dataRoot.seibun[compo].maxDistance;
        verticalRatio = 1.0d;
        startCh = 0;
        mode = STATION_ORDER_MODE;
        changeAmp = true;
        x0 = 90;
        y0 = 20;
    }
    
    public void changeMode(int m){
        mode = m;
        change_Amp();
    }
    
    public int getMode(){
        return mode;
    }

    public void setDrawLength(int dl){
        drawLengthSec = dl;
        change_Amp();
    }
    
    public void changeStartCh(int ch){
        startCh = ch;
        change_Amp();
    }
    
    /**
     * Swaps the channel index list and distance span and repaints, while the other setters only
     * flag amplitude recomputation.
     */
    public void changeComponent(int c){
        compo = c;
        winUD = dataRoot.seibun[compo].udComponent;
        if (dataRoot.maxDistance > 0) maxDistance = dataRoot.maxDistance;
        else maxDistance = dataRoot.seibun[compo].maxDistance;
        change_Amp();
        repaint();
    }
    
    
    public void paint(Graphics gra){
        int noch = 0;
        int ch = 0;
        int x,y,y1;
        double dt,yy = 0.0d,disLast,disInt = 0.0d;
        
        panelWidth = getWidth();
        panelHeight = getHeight();
        drawWidth = panelWidth - x0;
        
        gra.setColor(Color.white);
        gra.fillRect(0, 0, panelWidth, panelHeight);
        // Reset here because y0 is shifted by 5 further down; otherwise each repaint would push
        // the rows lower.
        x0 = 90;
        y0 = 20;
        gra.setColor(Color.black);
        
        gra.drawLine(x0, y0, x0, panelHeight);      
        
        gra.setFont(new Font("SansSerif",Font.PLAIN,15));
        
        if (mode == NOT_READY) return;
        
        if (dataRoot.maxDistance > 0) maxDistance = dataRoot.maxDistance;
        else maxDistance = dataRoot.seibun[compo].maxDistance;
        
        noch = dataRoot.seibun[compo].noUD;
        
        // An early return leaves changeAmp set, so the next complete paint still recomputes
        // amplitudes.
        if (drawLengthSec <= 0 )return;    
        if (noDrawChannel <= 0 )return;
        if (noch <= 0 ) return;
        
        debugFrame1.append(4,
	       "**drawingComponent1**"+"\n"+
	       "  drawLengthSec="+drawLengthSec+"\n"+
	       "  startCalendar="+startCalendar.getTime().toString()+"\n"+
	       "  noDrawChannel="+noDrawChannel+"\n"+
	       "  noch="+ noch+"\n");	    
        
        startMilli = startCalendar.getTimeInMillis();
        
        // With a 900-pixel panel, drawWidth is 810, and a 60 s window gives 13.5 pixels per
        // second.
        dotPerSec = drawWidth /(double)drawLengthSec;  //1秒あたりのdot数
        gra.setFont(new Font("SansSerif",Font.PLAIN,15));
        drawTimeScale(gra);
        // Rows start just below the time-scale tick marks drawn at y0 = 20.
        y0+=5;
        drawHeight = panelHeight - y0;
        // Integer division leaves the remainder unused; 600 pixels and 15 rows give h = 40.
        h = drawHeight / noDrawChannel;
        
        double h2 = h/2;// 1チャンネル分の高さの半分
        double dy = 1.0d;
        int ch1 =0;
        int ch2 =0;
        int ch0;
        
        switch (mode){
        case PASTE_UP_MODE :
            // Pixels per distance unit, leaving half a row so the farthest trace fits: drawHeight
            // 600, h 40 and maxDistance 290 give 2. disInt thins the traces, e.g. span 300 and 30
            // traces give 10.
            dy = (drawHeight - h / 2)/maxDistance;
            ch1 = 0;
            ch2 = noch -1;
            disInt = maxDistance / dataRoot.maxTraceInPasteUp;
            break;
        case DISTANCE_ORDER_MODE :
        case STATION_ORDER_MODE :
        case CODE_ORDER_MODE :
            // Ordered modes start mid-row and show at most noDrawChannel channels from startCh,
            // clipped to the last channel.
            yy = y0 + h2;
            ch1 = startCh;
            ch2 = ch1 + noDrawChannel - 1;
            if (ch2 >= noch) ch2 = noch - 1;
            
            break;
        }
        disLast = -1;        
        
        for (ch0 = ch1; ch0<=ch2; ch0++ ){
            
            switch (mode){
            case PASTE_UP_MODE  :   
            case DISTANCE_ORDER_MODE :
                // 表示順ch0 から winUD 内の番号を求める
                ch = dataRoot.seibun[compo].distOrder[ch0];
                break;
            case STATION_ORDER_MODE :
                ch = dataRoot.seibun[compo].nameOrder[ch0];
                break;
            case CODE_ORDER_MODE :
                ch =  dataRoot.seibun[compo].codeOrder[ch0];
                break;
            }
            
            gra.setColor(Color.black);
            
            // The order arrays index winUD, which holds the channel's index in the shared win
            // list.
            int nw = ((Integer) winUD.elementAt(ch)).intValue();
            
            WinCh tmpWin = (WinCh) win.elementAt(nw);
            
            // For 100 Hz over 60 s, nod is 6000, and 810 pixels give dt 0.135 pixels per sample.
            int nod = this.drawLengthSec * tmpWin.getSampling();
            
            dt = drawWidth/ (double)nod;
            
            StInfo tmpSt = dataRoot.searchStation(tmpWin.getStName());
            
            // Left-edge time in ms; paste-up shifts it by distance / reduceRate seconds, e.g. 120
            // / 6 = 20 s later.
            double reduceT =  startMilli;
            
            //PASTE_UP_MODE
            if (mode == PASTE_UP_MODE){
                
                // Skips a trace lying less than disInt beyond the last drawn one; the first trace
                // is always drawn.
                if (disLast > 0 && tmpSt.epDistance< disLast + disInt ) continue;
                disLast = tmpSt.epDistance;
                
                yy = tmpSt.epDistance * dy + y0;
                if (dataRoot.reduceRate > 0){
                    reduceT += tmpSt.epDistance / dataRoot.reduceRate *1000d;
                }
            }
            
            y1 = (int)(yy + 0.5d); 
            
            // First sample index from the ms offset between the left edge and the trace start; it
            // is negative when the window starts before the data, and such samples are not drawn.
            int i = (int)(((reduceT) - tmpWin.getTopMilliSec() ) * tmpWin.getSampling() / 1000d);
            // changeAmp stays true until one full paint ends, where it is cleared. The setters that
            // change mode, length, start channel or component set it again.
            int tmpMax = tmpWin.
                getTempMax(changeAmp, i ,   (i+nod) );
            
            // Avoids dividing by zero; rr maps the maximum to half a row times the gain, e.g. h2
            // 20 and max 400 give 0.05.
            if (tmpMax <= 0) tmpMax = 1;
            double rr = h2/tmpMax * verticalRatio;
            
            int x1;
            double xx = x0;
            
            x = x1 = (int)xx;
            
            debugFrame1.append(4,"   ch "+ch+", nw "+nw+", i "+i+", nod "+nod+", change "+changeAmp+", rr "+rr+", x "+x+", yy "+yy+"\n");
            
            // Above a quarter pixel per sample, consecutive samples are joined by lines; denser
            // data gets one vertical min-max stroke per pixel column.
            if (dt > 0.25d){
                for (int j = 0; j<nod; xx += dt,j++,i++){
                    x = (int)xx;
                    
                    y = y1;
                    
                    // Samples outside the array, or in a second marked missing, draw nothing and
                    // keep the previous y, so the line resumes from that height.
                    if (i >= 0 && i < tmpWin.getDataLength()){
                        int isec = i / tmpWin.getSampling();
                        if (tmpWin.exist[isec]){
                            
                            y = (int)(yy - tmpWin.array[i] * rr);
                            
                            gra.drawLine(x1,y1,x,y);
                        }
                    }
                    
                    // 次のループ用
                    x1 = x;
                    y1 = y;
                }
                
            }else {
                // 点だけで、波形を描く場合
                int yMin=y1,yMax=y1;
                for (int j = 0; j<nod; xx += dt,j++,i++){
                    x = (int)xx;
                    
                    y = y1;
                    
                    if (i >= 0 && i < tmpWin.getDataLength()){
                        int isec = i / tmpWin.getSampling();
                        if (tmpWin.exist[isec]){
                            y = (int)(yy - tmpWin.array[i] * rr);
                            // A new column's range spans from the nearest edge of the old range to
                            // the sample, so strokes touch: old 30..50 and y 60 give 50..60. A
                            // sample inside the old range starts a single-point range.
                            if (x>x1){
                                // x が進んだら前の列の縦線を描く
                                gra.drawLine(x1,yMin,x1,yMax);
                                if (yMax<y){
                                    yMin=yMax;
                                    yMax=y;
                                }else if (yMin>y){
                                    yMax=yMin;
                                    yMin=y;
                                }else{
                                    yMin=y;
                                    yMax=y;
                                }
                            }else{
                                if (y<yMin) yMin = y;
                                if (y>yMax) yMax = y;
                            }
                        }else{
                            // Missing data collapses the range to the previous y.
                            yMin = y1;
                            yMax = y1;
                        }
                    }else{
                        yMin = y1;
                        yMax = y1;
                    }
                    
                    // 次のループ用
                    x1 = x;
                    y1 = y;
                }
                // 最後の処理
                gra.drawLine(x1,yMin,x1,yMax);
            }
            
            if(tmpSt.pValid){
                // Uses the same reduced start, so in paste-up mode the marks shift with their
                // trace; marks at or left of the axis or past the panel are skipped.
                x = (int)(x0 + (tmpSt.arriveP.getTimeInMillis()-(reduceT)) / 1000d * dotPerSec);
                if (x>x0 && x < panelWidth){
                    gra.setColor(new Color(255,128,32));
                    gra.drawString("P",x-10,(int)(yy - h2 + 10));
                    gra.drawLine(x,(int)(yy - h2),x,(int)(yy + h2));
                }
            }          
            if(tmpSt.sValid){
                x = (int)(x0 + (tmpSt.arriveS.getTimeInMillis()-(reduceT)) / 1000d * dotPerSec);
                if (x>x0 && x < panelWidth){
                    gra.setColor(new Color(35,178,35));
                    gra.drawString("S",x-10,(int)(yy - h2 + 10));
                    gra.drawLine(x,(int)(yy - h2),x,(int)(yy + h2));
                }
            }
            
            // channel名を表示
            gra.setColor(Color.black);
            if (mode != PASTE_UP_MODE){
                gra.drawString(tmpWin.getChannelName(),0,(int)yy+5);
                yy += h; // 次の基線
            }
        }
        changeAmp = false;
        
        if (mode == PASTE_UP_MODE){
            // With maxDistance 300, ticks fall every 50 at 0 through 250, each at y0 + dis * dy.
            int dyy = 200;
            if (maxDistance > 500){
                dyy = 100;
            }else if (maxDistance > 200){
                dyy = 50;
            }else if(maxDistance > 100){
                dyy = 20;
            }else if (maxDistance > 50){
                dyy = 10;
            }else {dyy = 5;}
            
            // 震央距離(km)の目盛り
            for (int dis = 0;dis < maxDistance; dis+=dyy){
                y = (int)(y0 + dis * dy);
                gra.drawString(""+dis,x0 -40,y);
                gra.drawLine(x0-15,y,x0,y);
            }
        }
        
    }
    /**
     * Only sets the flag; the next completed paint passes it to getTempMax.
     */
    public void change_Amp(){
        changeAmp = true;
    }
    // 時間軸の目盛り表示
    void drawTimeScale(Graphics gra){
        double dsec; 
        int i,j,x;
        // Labels count seconds from the origin time when earthquake information exists, otherwise
        // from the data start.
        if (eqInfo.available){
            // 地震情報あり
            dsec = (startMilli - eqInfo.originTime.getTimeInMillis())/1000d;
        }else{
            // 地震情報なし
            dsec = (startMilli - dataRoot.startCalendar.getTimeInMillis())/1000d;
        }
        // 5 s up to a 60 s window, 10 to 120, 20 to 180, 30 to 300, then 60.
        int di = 5;
        if (drawLengthSec > 60){
            di = 10;
            if (drawLengthSec> 120){
                di = 20;
                if (drawLengthSec > 180){
                    di = 30;
                    if (drawLengthSec > 300){
                        di = 60;
                    }
                }
            }
        }
        
        // dsec is truncated, so a 12.7 s offset labels the left edge 12 and the tick for 15 falls
        // 3 s in; negative multiples of di also get ticks.
        for (j=0,i=(int) dsec; j<drawLengthSec;j++,i++){
            if (i % di == 0){
                x= (int)  (x0 + dotPerSec * j );
                gra.drawString(""+i,x,y0-5);
                gra.drawLine(x,y0 ,x,y0+5);
            }
        }
        gra.drawLine(x0,y0,panelWidth,y0);
    }
    
    // 振幅の表示倍率を変更する
    public void expand_amplitude_axis(double ratio){
        // Compounds with earlier calls.
        verticalRatio *= ratio;
        repaint();
    }
    
    Calendar tmpCal;
    // mouseEvent, click位置のカレンダ値を返す。
    public Calendar getCalendar(int X){
        // Inverse of the time mapping: at 13.5 pixels per second, X = 117 gives 2.0 s.
        double dsec = (X - x0)/ dotPerSec;
        if (dsec < 0) return null;
        // Cloned so startCalendar stays unchanged; tmpCal is replaced by each call.
        tmpCal = (Calendar)startCalendar.clone();
        int sec = ( (int) dsec);
        // E.g. 2.5 s adds 2 s, then 500 ms.
        int ms = (int)((dsec -sec) * 1000d) ;
        tmpCal.add(Calendar.SECOND, sec);
        tmpCal.add(Calendar.MILLISECOND, ms);
        return tmpCal;
    }
    /**  mouseEvent, click位置のstationNameを返す。
     *   mode に関しても考慮する。
     *   y が y0 より上、または最後の波形より下の場合は、nullを返す
     *
     */    
    public String getStation(int y){
        if (y < y0) return null;
        // Uses h and y0 from the last paint: y0 25 and h 40 put y = 110 at row 2 past startCh.
        // Paste-up mode applies no order array and uses this index directly.
        int no = startCh + (y - y0 )/ h;
        if (no >= dataRoot.seibun[compo].noUD) return null;
        switch (mode){
        case DISTANCE_ORDER_MODE :
            no = dataRoot.seibun[compo].distOrder[no];
            break;
        case STATION_ORDER_MODE :
            no = dataRoot.seibun[compo].nameOrder[no];
            break;
        case CODE_ORDER_MODE :
            no = dataRoot.seibun[compo].codeOrder[no];            
            break;
        }
        // Same two-step lookup as paint.
        int ch = ((Integer)winUD.elementAt(no)).intValue();
        return ((WinCh)dataRoot.win.elementAt(ch)).getStName();  
    }
    /** 
     * 1秒あたりのdot数を返す
     */
    public double getDotPerSec(){
        return dotPerSec;
    }
}
