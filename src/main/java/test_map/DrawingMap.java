/*
 * Draws a map panel. Four latitude/longitude corners are projected through EarthModel at
 * construction. paint scales the projected frame so corner xy0 lands at the bottom-left pixel and
 * corner xy1 at the right edge, then draws a red outline, the map polylines and orange circles for
 * the LatLon points. Nothing beyond the white background is drawn until check is true, and
 * mapdataX, mapdataY and LatLon must be set by then. getXY returns the pixel centres and diameters
 * computed in the last paint.
 */
package test_map;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

import utility.EarthModel;

public class DrawingMap extends JComponent{
	int panelWidth,panelHeight;
	double[] mapdataX,mapdataY;
	double scaleX,scaleY;
	double[] deg0=new double[2],deg1=new double[2],deg2=new double[2],deg3=new double[2];
	double[] xy0=new double[2],xy1=new double[2],xy2=new double[2],xy3=new double[2];
	EarthModel ec;
	double[][] LatLon;
	double[][] xy;
	int xy_size=0;
	boolean check=false;

	public DrawingMap(){
		this(new EarthModel(35.6581,139.74140));

	}

	public DrawingMap(EarthModel em){
		ec=em;
		initDrawingMap();
	}

	private void initDrawingMap(){
	// 多角形の四隅の緯度・経度

		deg0[0]=27.0;	deg0[1]=128.0;
		deg1[0]=27.0;	deg1[1]=149.0;
		deg2[0]=48.0;	deg2[1]=149.0;
		deg3[0]=48.0;	deg3[1]=128.0;

	// 地理座標系による多角形の四隅のxy 座標を算出
		ec.deg_to_x_gk(deg0,xy0);
		ec.deg_to_x_gk(deg1,xy1);
		ec.deg_to_x_gk(deg2,xy2);
		ec.deg_to_x_gk(deg3,xy3);
	}

	public void paint(Graphics gra){
		panelWidth=getWidth();
		panelHeight=getHeight();

// ウィンドウの左上を(0, 0)、右下を(width, height)とする座標系で、実世界の左下が(x0, y0)、右上を(x1, y1)に写像する。
		int x0=0,y0=panelHeight,x1=panelWidth,y1=0;
		gra.setColor(Color.white);
	    gra.fillRect(0,0, panelWidth,panelHeight);

		int x,y,iinit=1;

		if(check==false)return;

		// スケールを作成...(1)
		scaleX=(x1-x0)/(xy1[0]-xy0[0]);
		// Negated so that a larger projected y moves up the screen, with the same pixels per unit
		// on both axes.
		scaleY=-scaleX;

		// スケールを反映して、四角形を描く・・・(2)
		gra.setColor(Color.red);
		x=(int)(x0+scaleX*(xy1[0]-xy0[0]));
		y=(int)(y0+scaleY*(xy1[1]-xy0[1]));
		gra.drawLine(x0,y0,x,y);
		x1=x;y1=y;
		x=(int)(x0+scaleX*(xy2[0]-xy0[0]));
		y=(int)(y0+scaleY*(xy2[1]-xy0[1]));
		gra.drawLine(x1,y1,x,y);
		x1=x;y1=y;
		x=(int)(x0+scaleX*(xy3[0]-xy0[0]));
		y=(int)(y0+scaleY*(xy3[1]-xy0[1]));
		gra.drawLine(x1,y1,x,y);
		gra.drawLine(x,y,x0,y0);


		// scaleX, scaleY, x0, y0 で、マップを描画（白地図）・・・（3）
		gra.setColor(Color.black);
		iinit=1;

		for(int i=0;i<mapdataX.length;i++){
			// An X value of 9000 or more splits the data into separate polylines, and iinit makes
			// the next point start a new line without drawing to it; a Y value above 9000 as well
			// ends the data.
			if(mapdataX[i]<9000){
				x=(int)(x0+scaleX*(mapdataX[i]-xy0[0]));
				y=(int)(y0+scaleY*(mapdataY[i]-xy0[1]));
				// 線分の始点では何も描かない
				if(iinit==1){
				}else{gra.drawLine(x1,y1,x,y);}
				iinit=0; x1=x;y1=y;
			}
			else{
				if(mapdataY[i]>9000){break;}
				iinit=1;
			}
		}

		// スケールを利用して、緯度経度からｘｙ座標へ・・・(4)
		// 地図グラフィックスに、EEWの計測震度をマッピング・・・(5)
		if(0<LatLon.length){
			if(LatLon.length>xy_size)xy=new double[LatLon.length][3];

			for(int i=0;i<LatLon.length;i++){
				x=(int)(x0+scaleX*(LatLon[i][0]-xy0[0]));
				y=(int)(y0+scaleY*(LatLon[i][1]-xy0[1]));
				gra.setColor(new Color(0xff,0x80,0x20));
				// The diameter grows by 4 pixels per whole unit above 3 and is never below 6, so a
				// value of 5.2 gives 6+2*4=14.
				int rad=6+(int)(LatLon[i][2]-3)*4;
				if(rad<6)rad=6;
				gra.fillOval(x-rad/2, y-rad/2, rad, rad);
				xy[i][0]=x;xy[i][1]=y;xy[i][2]=rad;
			}
		}

	}
	double[][] getXY(){
		return xy;
	}

}
