/*
 * Draws a line chart: a Y axis with dashed gridlines, and an X axis with seven major ticks, each
 * split into five minor ticks. Each minor tick carries one data point, and neighbouring points are
 * joined by lines. SetInfo stores the labels and data and derives the geometry from the view size.
 * onDraw reads those fields, and YCoord maps each data string to a pixel row.
 */
package com.solritra.words4.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.Log;
import android.view.View;

public class ChartView extends View {
	public int XPoint = 30;	//原点坐标
	public int YPoint = 260;	//原点坐标
	public int XScale = 55;	//刻度宽度
	public int YScale = 40;	//刻度宽度
	public int XLength = 430;
	public int YLength = 240;
	public int XSmallScale = 11;
	public String[] XLabel;	
	public String[] YLabel;	
	public String[] Data;	
	public String Title;	
	private int XPointNum = 7;
	private int XSmallPointNum = 5;
	private  static String tag = "ChartView-->";
	public ChartView(Context context) {
		super(context);
	}

	/**
	 * Example: width 480, height 600 and five Y labels give XLength 390, YPoint 350, YLength 300,
	 * YScale 60, XScale 65 and XSmallScale 13. An empty YLabels array makes the division throw.
	 */
	public void SetInfo(String[] XLabels, String[] YLabels, String[] aData,
			String sTitle,int width,int height) {
		XLabel = XLabels;
		YLabel = YLabels;
		Data = aData;
		Title = sTitle;
		//背景宽度
		XLength = width-90;
		//背景高度
		YPoint = height-250;
		YLength = YPoint - 50;
		YScale = YLength/YLabel.length;
		XScale = XLength/(XPointNum-1);
		XSmallScale = XScale/XSmallPointNum;
		Log.i("tag",tag+"width:"+width);
		Log.i("tag",tag+"height:"+height);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(12);
		Paint Chinese = new Paint();
		Chinese.setStyle(Paint.Style.STROKE);
		Chinese.setAntiAlias(true);
		Chinese.setColor(Color.BLACK);
		Chinese.setTextSize(25);
		
		Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintLine.setStyle(Paint.Style.STROKE);
		paintLine.setColor(Color.GRAY);
		paintLine.setStrokeWidth(1);
		PathEffect effects = new DashPathEffect(new float[] { 1, 1, 1, 1}, 1);
		paintLine.setPathEffect(effects);
		
		canvas.drawLine(XPoint, YPoint - YLength, XPoint, YPoint, paint);//y轴底线
		
		// With YScale 60 and YLength 300, i runs from 0 to 4. A missing label is skipped, but its
		// gridline is still drawn.
		for (int i = 0; YScale * i < YLength - 10; i++) {
			try {
				canvas.drawText(YLabel[i], XPoint - 22, YPoint - YScale* i + 5, paint);	//Y轴刻度标识
			} catch (Exception e) {}
			canvas.drawLine(XPoint, YPoint - YScale* i, XPoint + XLength, YPoint - YScale* i,paintLine);	//y轴刻度线
		}
		
		canvas.drawLine(XPoint, YPoint - YLength, XPoint - 3, YPoint - YLength + 6, paint);// y轴箭头
		canvas.drawLine(XPoint, YPoint - YLength, XPoint + 3, YPoint - YLength + 6, paint);
		
		canvas.drawLine(XPoint, YPoint, XPoint + XLength, YPoint, paint);	//x轴底线
		
		int dataIndex = 0;
		
		for (int j = 0; j < XPointNum; j++) {
			canvas.drawLine(XPoint + XScale* j,YPoint,XPoint + XScale* j,YPoint - 5, paint); //x轴刻度
			// XLabel has no guard, so it needs seven entries and SetInfo must run before the first
			// draw.
			canvas.drawText(XLabel[j], XPoint + XScale * j - 20, YPoint + 20,paint);	//x轴刻度标识
			for(int k=0;k<XSmallPointNum;k++){
				canvas.drawLine(XPoint+XScale * j+XSmallScale*k,YPoint,XPoint+XScale * j+XSmallScale*k,YPoint+3, paint);
				// Up to 35 points are drawn. Once Data runs out, the exception is swallowed and
				// dataIndex stops advancing, so no later points are drawn. A segment is drawn only
				// when neither end maps to -999.
				try{
					if (dataIndex > 0) {
						if(YCoord(Data[dataIndex-1])!=-999&&YCoord(Data[dataIndex]) != -999){
							canvas.drawLine(XPoint + (dataIndex-1) * XSmallScale,YCoord(Data[dataIndex-1]),XPoint + XSmallScale * dataIndex,YCoord(Data[dataIndex]),paint); //画数据间线
						}
					}
					canvas.drawCircle(XPoint + XSmallScale * dataIndex, YCoord(Data[dataIndex]), 2, paint);//画数据点
					dataIndex++;		
				}catch(Exception e){}
			}
		}									
		
		canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 6, YPoint - 3, paint);//x轴箭头
		canvas.drawLine(XPoint + XLength, YPoint, XPoint + XLength - 6, YPoint + 3, paint);
		paint.setTextSize(16);
	}
	//计算数据点位置
	private int YCoord(String Y) {
		// Returns -999 only when the data string fails to parse. Otherwise YLabel[1] is the value
		// of one Y step: with YPoint 350, YScale 60 and YLabel[1] 20, a value of 40 maps to
		// 350-60*40/20=230.
		int y = -999;
		try{
			y = Integer.parseInt(Y);
			y = YPoint - YScale * y /Integer.parseInt(YLabel[1]);
		}catch(Exception e){
			return y;
		}
		return y;
	}
}
