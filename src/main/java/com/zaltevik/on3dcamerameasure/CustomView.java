package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

// The CustomView class declares the view's state: measurement points, paints, bitmaps,
// rectangles, display flags and text settings, plus an accelerometer listener
// that derives the device tilt angle from sensor readings.
public class CustomView extends View implements Serializable{
	public int mode = 1;
	public int tempMode = 1;
	public String bitFileName = "TempImage.jpg"; 
	public String title = "";
	
	private int screenWidth = 0, screenHeight = 0;
	private int btnWidth = 0, btnHeight = 0;
	private int paneWidth, paneHeight; // width of right & left panel
	private int sideOffset = 0;
	private int pointDiameter = 0;
	private float bitOriginalScreenRatio = 0;
	/**
	 * Index into the length point lists. Every place that reads it must handle -1.
	 */
	private int lengthSelectedLine = -1; //-1 means no line selected
	private int angleSelectedLine = -1; //-1 means no line selected
	private int areaSelectedLine = -1; //-1 means no line selected 
	private int diameterSelectedLine = -1;//-1 means no line selected
	
	private String unit = "mm";
	private String calRefObject = "Credit Card";
	private double angleW = 5;// this is the calibrated w value, default is 5 pixel
	private double calM = 0; // this is the calibrated m value
	private double app = 0;  //this is the app value
	private float calWidth = 85.2f;//this is the width of caliberation object, default is 85.2
	private float calHeight = 53.7f;//this is the height of caliberation object, default is 53.7
	private float calDiagonal = 0; //this is the calculated diagonal when screen calibration is done.
	private float calDiagonalPixel = 0; //this is the pixel length of diagonal of calibration object.
	private float span_x = 0;
	private float span_y = 0;
	private double lps = 0; //this is the value of length/(pixel*scale) which is a constant
	
    private Bitmap bit_original; //this is the original bitmap chosen
    private Bitmap bit_screen; //this is the scaled bitmap that follow screen orientation
    
    private PointF calIntersectPoint_x;
    private PointF calIntersectPoint_y;
    private PointF calOppositePoint;
    private PointF calOriginPoint;
    
	/**
	 * Three values describing the calibration diagonal.
	 */
	private float[] diagonalLine = new float[3];
	
	private ArrayList<PointF> diagonalIntersectList; //list for diagnal intersect point
	
    private ArrayList<PointF> calibratePointList;
    private PointF calibrateSelectedPoint; //the selected point for Computing
    
    private ArrayList<PointF> lengthPointList_1; //Length measurement is very special, it has two set of points
    private ArrayList<PointF> lengthPointList_2; 
    private PointF lengthSelectedPoint;
    
    private ArrayList<PointF> anglePointList_1; 
    private ArrayList<PointF> anglePointList_2; 
    private ArrayList<PointF> anglePointList_3; 
    private ArrayList<Integer> angleColorList;
    private PointF angleSelectedPoint; 
    
    private ArrayList<PointF> areaPointList;
    private PointF areaSelectedPoint; //the selected point for Computing
    /**
     * Kept separate from areaPointList so the screen points stay unchanged while values are
     * converted to real units.
     */
    private ArrayList<PointF> areaRealPointList; //this is a catched list of areaPoint, for converting to real unit
    
    private ArrayList<PointF> diameterPointList_1; //Diameter measurement has three sets of points
    private ArrayList<PointF> diameterPointList_2;
    private ArrayList<PointF> diameterPointList_3;
    private ArrayList<PointF> diameterRealPointList_1; //this is a catched list for drawing result
    private ArrayList<PointF> diameterRealPointList_2;
    private ArrayList<PointF> diameterRealPointList_3;
    /**
     * Each entry is an array of points for one diameter measurement, kept alongside
     * diameterColorList.
     */
    private ArrayList<PointF[]> diameterSegmentPoints;
    private ArrayList<Integer> diameterColorList;
    private ArrayList<PointF> diameterMidPointList;
    private ArrayList<PointF> diameterRealMidPointList;
    private PointF diameterSelectedPoint;
    
    
    private int tempx = 0, tempy = 0;
    
    private boolean pointerScrolling = false; //this tell us, now we are scrolling bit or not
    private boolean pointerMoving =false; //this tell us, now we are moving point
    private boolean lineMoving =false; //this tell us, now we are moving line
    
    private String calibrateClicked = "Point";
    private String lengthClicked = "Point";
    private String angleClicked = "Point";
    private String areaClicked = "Point"; 
    /**
     * Each mode keeps its own selection kind, so switching modes does not reset the others. All
     * start at "Point".
     */
    private String diameterClicked = "Point"; //this indicate the selectedPoint mode
    
    private int unitTextSize = 10; // font size of unit Text box
    private int dimensionTextSize = 10; // font size of length result
    private int angleResultTextSize = 10; //font size of angle result
    private int titleTextSize = 10;
    
    private boolean showLength = true;
    private boolean showCalibration = false;
    private boolean showPerimeter = true;
    private boolean showArea = false;
    private boolean showVerticality = true;
    private boolean showPointZoom = true;
    private boolean showTitle = true;
    private boolean showSendBtn = true;
    private boolean showMenuBtn = true;
    private boolean showGrid = false;
    private boolean showExportInformation = true;
    
    private String textSize = "Normal";
    private String lineWidth = "3";
    private String pointSize = "Normal";
    /**
     * Numeric value used for drawing, kept next to the lineWidth preference string, which starts
     * at "3" while this starts at 2.
     */
    private int lineWidthValue = 2;
    
    private Context context;
    
    private NumberFormat numberFormat;
    
    private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;
	
	private Paint rlTextPaint, dimensionTextPaint, calDimensionTextPaint, angleResultTextPaint, verticalityTextPaint, titleTextPaint, picResTextPaint, unitTextPaint, unitFillPaint, scrollBorderPaint, pointPaint, 
	  		 centerPointPaint, midPointPaint, lengthSelectedPointPaint, angleSelectedPointPaint, areaSelectedPointPaint, diameterSelectedPointPaint, calibrateSelectedPointPaint,
	  		 firstAngleArcPaint, secondAngleArcPaint, thirdAngleArcPaint, forthAngleArcPaint, firstDiameterPaint, secondDiameterPaint, thirdDiameterPaint, forthDiameterPaint,
	  		 areaFillPaint, objectFillPaint, linePaint, thinLinePaint, calibrateLinePaint, lengthSelectedLinePaint, angleSelectedLinePaint, areaSelectedLinePaint, diameterSelectedLinePaint, 
	  		 calibrateSelectedLinePaint,gridLinePaint;
	private Paint smoothPaint;
	
	private Resources res;
	private Bitmap bit_capture;
	private Bitmap bit_flash, bit_flash_selected;
	private Bitmap bit_focus;
	private Bitmap bit_add, bit_add_inactive, bit_delete, bit_delete_inactive; //Bitmap for add or delete point
	private Bitmap bit_send; //send button
	private Bitmap bit_calmode_object;
	private Bitmap bit_scroll_bound;
	private Bitmap bit_menu;
	private Bitmap bit_apptitle;
	private Rect captureRect, flashRect, focusRect, deleteRect, addRect, scrollRect, unitRect, menuRect, appTitleRect, refObjectRect, titleRect, picResRect, sendRect, calModeObjectRect;
	private Rect srcRect;

	
	/**
	 * Tracks whether the accelerometer listener is considered registered.
	 */
	private boolean onSensor = false; // this indicate if sensor opened
	private SensorEventListener accelerateListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}	
	    public void onSensorChanged(SensorEvent event) {        
	        accelerometerValues = event.values;
	        float x = accelerometerValues[0]; // acceleration along the x axis
	        float y = accelerometerValues[1]; // acceleration along the y axis
	        float z = accelerometerValues[2]; // acceleration along the z axis
	        
	        // The copy keeps normalisation from overwriting event.values, which
	        // accelerometerValues still refers to as raw readings.
	        float[] v = event.values.clone();
    		// Magnitude of the acceleration vector, about 9.81 when the device is at rest. If all
    		// three readings are 0 this is 0, the divisions below give NaN, and Math.round then
    		// yields 0.
    		float norm_Of_g = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    		
    		// Normalisation
    		v[0] = v[0] / norm_Of_g;
    		v[1] = v[1] / norm_Of_g;
    		v[2] = v[2] / norm_Of_g;
    		
    		// The z component of the unit vector is the cosine of the angle between the device z
    		// axis and gravity. Lying flat, (0, 0, 9.81) normalises to z = 1, so acos gives 0
    		// degrees. Standing upright, z = 0 gives 90 degrees. The angle is rounded to whole
    		// degrees.
    		acc_inclination = (float)Math.round( Math.toDegrees(Math.acos(v[2])));
    		// Tilt measured from the upright position: flat gives 90 - 0 = 90, and upright gives
    		// 90 - 90 = 0.
    		real_inclination = 90.0f - acc_inclination;
    		
    		// redraw only on every 7th sensor update
    		sensorUpdateCounter ++;
    		// Invalidating on every event would redraw at the sensor rate, so only updates 7, 14,
    		// 21 and so on request a redraw.
    		if (sensorUpdateCounter % 7 == 0)
    		invalidate();
	    }
	};
	                     
	                     
	/**
	 * Written by the listener and kept between events. It is 0 until the first sensor reading
	 * arrives.
	 */
	private float acc_inclination = 0;// angle in degrees between the device z axis and gravity
	/**
	 * Complement of acc_inclination, so it ranges from 0 (upright) to 90 (flat) for readings with
	 * a nonzero magnitude.
	 */
	private float real_inclination = 0;
	/**
	 * Only its remainder modulo 7 is used, to pace redraws.
	 */
	private float sensorUpdateCounter = 0;
	/**
	 * Holds the listener's reference to the latest event's value array, not a copy.
	 */
	private float[] accelerometerValues;
	
	
}
