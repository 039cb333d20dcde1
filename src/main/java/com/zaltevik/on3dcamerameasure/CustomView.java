package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

// The CustomView class declares the view's state: measurement points, paints, bitmaps,
// rectangles, display flags and text settings, plus an accelerometer listener
// that derives the device tilt angle from sensor readings.
public class CustomView extends View implements Serializable{
	/**
	 * Selects which overlay onDraw paints and which branch getPressKey and onTouchEvent take: 0
	 * calibration quadrilateral, 1 length lines, 2 angles, 3 area polygon, 4 circles.
	 * deserializeCustomView turns a loaded 0 into 1, so a restored measurement never opens in
	 * calibration mode.
	 */
	public int mode = 1;
	public int tempMode = 1;
	/**
	 * File name looked up in the app folder on external storage by setBackground.
	 * deserializeCustomView overwrites it with the relative path "folderName/ScreenImage.jpg" read
	 * from the saved files, so after a load it names a path rather than a bare file name.
	 */
	public String bitFileName = "TempImage.jpg"; 
	/**
	 * Text of the title box drawn at top left. It is also the subject and body text of the share
	 * intent, and a tap on its box opens TitleActivity with this value as an extra.
	 */
	public String title = "";
	
	/**
	 * Display size read once in the full constructor. Almost every layout value (button size,
	 * margins, text sizes, point size, default point positions) is derived from these two numbers,
	 * so the view assumes the display size does not change while it lives.
	 */
	private int screenWidth = 0, screenHeight = 0;
	/**
	 * Square button edge, one fifth of screenHeight; on a 1080 px tall screen each button is 216
	 * px square.
	 */
	private int btnWidth = 0, btnHeight = 0;
	private int paneWidth, paneHeight; // width of right & left panel
	private int sideOffset = 0;
	private int pointDiameter = 0;
	/**
	 * Width of bit_original divided by width of bit_screen. Multiplying a screen coordinate by it
	 * gives the matching pixel in the original picture, which is how the zoom box crops a sharp
	 * area: with a 4000 px wide original shown 1920 px wide the ratio is about 2.08.
	 */
	private float bitOriginalScreenRatio = 0;
	/**
	 * Index into the point lists of the mode's selected line, angle, edge or circle. Delete and
	 * line-drag code use it directly as a list index, so it has to be valid whenever the matching
	 * Clicked string is "Line".
	 */
	private int lengthSelectedLine = -1; //-1 means no line selected
	private int angleSelectedLine = -1; //-1 means no line selected
	private int areaSelectedLine = -1; //-1 means no line selected 
	private int diameterSelectedLine = -1;//-1 means no line selected
	
	/**
	 * One of "mm", "cm", "m", "yd", "ft", "in"; convertUnit scales only for the last five, so any
	 * other string, including "mm", is treated as millimetres. It is appended to every displayed
	 * measurement and stored in preferences and in saved measurements.
	 */
	private String unit = "mm";
	private String calRefObject = "Credit Card";
	private double angleW = 5;// this is the calibrated w value, default is 5 pixel
	/**
	 * Found by calculateM from the ratio in which the crossing of the two calibration diagonals
	 * splits diagonal 3-1; floored at 0.000001 when that ratio is not above 1. lps and the grid's
	 * backward bound both divide by it.
	 */
	private double calM = 0; // this is the calibrated m value
	/**
	 * Degrees per pixel along the calibration diagonal: calculateAngleA(calM) divided by the pixel
	 * length of the longer diagonal part. calculateRealDistanceFromPixel multiplies a pixel
	 * distance by it to get the angle fed to its tangent.
	 */
	private double app = 0;  //this is the app value
	private float calWidth = 85.2f;//this is the width of caliberation object, default is 85.2
	private float calHeight = 53.7f;//this is the height of caliberation object, default is 53.7
	/**
	 * sqrt(calWidth² + calHeight²); for the default 85.2 by 53.7 object this is about 100.71. The
	 * real-to-screen conversions scale x by calWidth/calDiagonal and y by calHeight/calDiagonal.
	 */
	private float calDiagonal = 0; //this is the calculated diagonal when screen calibration is done.
	private float calDiagonalPixel = 0; //this is the pixel length of diagonal of calibration object.
	/**
	 * Pixel vector from calOriginPoint to calOppositePoint. Multiplying it by a fraction of
	 * calDiagonalPixel places a point along the calibration diagonal, as the grid and
	 * calculateScreenPointFromRealPoint do.
	 */
	private float span_x = 0;
	private float span_y = 0;
	/**
	 * Set to calDiagonal / (2 * calM) in renewCalibrationParameters; it scales the tangent
	 * expression in the pixel/real distance conversions into the current unit.
	 */
	private double lps = 0; //this is the value of length/(pixel*scale) which is a constant
	
    private Bitmap bit_original; //this is the original bitmap chosen
    private Bitmap bit_screen; //this is the scaled bitmap that follow screen orientation
    
    /**
     * Intersection of the lines through corners 3-0 and 2-1 (the two sides labelled with
     * calHeight). Every grid line and every screen/real conversion along the first axis passes
     * through this point.
     */
    private PointF calIntersectPoint_x;
    /**
     * Intersection of the lines through corners 3-2 and 0-1 (the two sides labelled with
     * calWidth), used like calIntersectPoint_x for the second axis.
     */
    private PointF calIntersectPoint_y;
    /**
     * Endpoints of diagonal 3-1. renewCalibrationParameters makes the corner farther from the
     * crossing of the two diagonals the origin, and real coordinates are measured from it, so the
     * origin maps to real (0, 0).
     */
    private PointF calOppositePoint;
    private PointF calOriginPoint;
    
	/**
	 * Coefficients a, b, c of a*x + b*y + c = 0 through corners 3 and 1, in the form
	 * getLineEquation returns. Screen points are projected onto this line to measure their
	 * distance from the origin.
	 */
	private float[] diagonalLine = new float[3];
	
	/**
	 * Screen points on the calibration diagonal at whole multiples of calDiagonal from the origin,
	 * forwards and backwards. plotGrid draws a line from each intersection point through each of
	 * them.
	 */
	private ArrayList<PointF> diagonalIntersectList; //list for diagnal intersect point
	
    /**
     * The four corners of the reference object, in drawing order. Code indexes 0 to 3 directly:
     * sides 0-1 and 2-3 are labelled with calWidth, sides 1-2 and 3-0 with calHeight, and diagonal
     * 3-1 is the measuring diagonal.
     */
    private ArrayList<PointF> calibratePointList;
    /**
     * Holds a reference to one element of calibratePointList, not a copy. Dragging adds to this
     * object's x and y, which moves the corner inside the list as well.
     */
    private PointF calibrateSelectedPoint; //the selected point for Computing
    
    /**
     * Index i of both lists forms length line i, so the two lists must always be added to and
     * removed from together.
     */
    private ArrayList<PointF> lengthPointList_1; //Length measurement is very special, it has two set of points
    private ArrayList<PointF> lengthPointList_2; 
    private PointF lengthSelectedPoint;
    
    /**
     * Parallel lists indexed by angle: sides run from list 1 to list 2 and from list 2 to list 3,
     * so the list 2 point is the vertex.
     */
    private ArrayList<PointF> anglePointList_1; 
    private ArrayList<PointF> anglePointList_2; 
    private ArrayList<PointF> anglePointList_3; 
    /**
     * Colour id from 1 to 4 per angle, picked by getNextColorIdForAngle and mapped to an arc paint
     * by getUsedArcPaint; it is removed together with its angle so ids stay distinct.
     */
    private ArrayList<Integer> angleColorList;
    private PointF angleSelectedPoint; 
    
    /**
     * Polygon vertices in drawing order; the last edge joins the last vertex back to the first.
     * The delete button is offered only while more than three vertices exist.
     */
    private ArrayList<PointF> areaPointList;
    private PointF areaSelectedPoint; //the selected point for Computing
    /**
     * Same order and size as areaPointList; entry i is vertex i converted by
     * calculateRealPointFromScreenPoint. Area, perimeter and edge labels read only this cache, so
     * it must be refreshed through updateAreaRealPointList after any change.
     */
    private ArrayList<PointF> areaRealPointList; //this is a catched list of areaPoint, for converting to real unit
    
    /**
     * Three screen points per circle, parallel by circle index. The real lists hold the same
     * points in real units; updateDiameterRealPointList writes them with set, so each real list
     * must already have an entry for every circle.
     */
    private ArrayList<PointF> diameterPointList_1; //Diameter measurement has three sets of points
    private ArrayList<PointF> diameterPointList_2;
    private ArrayList<PointF> diameterPointList_3;
    private ArrayList<PointF> diameterRealPointList_1; //this is a catched list for drawing result
    private ArrayList<PointF> diameterRealPointList_2;
    private ArrayList<PointF> diameterRealPointList_3;
    /**
     * Outline points of each circle, one array of 72 per entry. The constructor creates four
     * arrays and deleting a circle removes one and appends a fresh one, so four arrays are kept,
     * enough for the four-circle limit.
     */
    private ArrayList<PointF[]> diameterSegmentPoints;
    /**
     * Colour id from 1 to 4 per circle, mapped to a fill paint by getUsedDiameterPaint.
     */
    private ArrayList<Integer> diameterColorList;
    /**
     * Circle centres: the real list from calculateCircleRealMidPoint and the screen list converted
     * back from it. isCircleClicked and calculateRealDiameter read the real centre.
     */
    private ArrayList<PointF> diameterMidPointList;
    private ArrayList<PointF> diameterRealMidPointList;
    private PointF diameterSelectedPoint;
    
    
    /**
     * Touch position from the previous touch event. Each move adds the offset since this position
     * to the dragged point or points and then stores the new position, so motion is applied
     * incrementally.
     */
    private int tempx = 0, tempy = 0;
    
    /**
     * These three flags are set by a touch-down and cleared together on touch-up; only the one set
     * by the last touch-down acts on move events.
     */
    private boolean pointerScrolling = false; //this tell us, now we are scrolling bit or not
    private boolean pointerMoving =false; //this tell us, now we are moving point
    private boolean lineMoving =false; //this tell us, now we are moving line
    
    /**
     * "Point" when a point of that mode was picked last, "Line" when a line, edge or circle was.
     * It chooses the highlight colour, enables the delete button and decides whether the
     * selected-line index is read.
     */
    private String calibrateClicked = "Point";
    private String lengthClicked = "Point";
    private String angleClicked = "Point";
    private String areaClicked = "Point"; 
    private String diameterClicked = "Point"; //this indicate the selectedPoint mode
    
    /**
     * Starting values only; setTextSize replaces them with fractions of screenHeight before any
     * paint is created.
     */
    private int unitTextSize = 10; // font size of unit Text box
    private int dimensionTextSize = 10; // font size of length result
    private int angleResultTextSize = 10; //font size of angle result
    private int titleTextSize = 10;
    
    /**
     * Display switches read from default shared preferences in the constructor and again in
     * renewData, with the same keys and defaults in both places.
     */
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
    
    /**
     * Raw preference strings. setTextSize and setPointSize match "Small", "Normal", "Large" (plus
     * "Very Small" for points) and keep the old values for anything else; lineWidth goes through
     * Integer.parseInt.
     */
    private String textSize = "Normal";
    private String lineWidth = "3";
    private String pointSize = "Normal";
    /**
     * Stroke width in pixels parsed from lineWidth; the thin and grid paints use half of it.
     */
    private int lineWidthValue = 2;
    
    /**
     * Cast to ON3DMeasureActivity throughout for its fields (cameraOn, adWidth, count, modified)
     * and callbacks, so this view works only inside that activity.
     */
    private Context context;
    
    /**
     * Locale number format capped at two decimals: 3.14159 shows as "3.14" and 12.0 as "12". Used
     * for every length, angle, area and diameter label.
     */
    private NumberFormat numberFormat;
    
    /**
     * Shared default preferences and one editor kept for the view's lifetime; every write here is
     * followed by commit.
     */
    private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;
	
	/**
	 * Created only in the one-argument constructor; the other two constructors leave them null.
	 */
	private Paint rlTextPaint, dimensionTextPaint, calDimensionTextPaint, angleResultTextPaint, verticalityTextPaint, titleTextPaint, picResTextPaint, unitTextPaint, unitFillPaint, scrollBorderPaint, pointPaint, 
	  		 centerPointPaint, midPointPaint, lengthSelectedPointPaint, angleSelectedPointPaint, areaSelectedPointPaint, diameterSelectedPointPaint, calibrateSelectedPointPaint,
	  		 firstAngleArcPaint, secondAngleArcPaint, thirdAngleArcPaint, forthAngleArcPaint, firstDiameterPaint, secondDiameterPaint, thirdDiameterPaint, forthDiameterPaint,
	  		 areaFillPaint, objectFillPaint, linePaint, thinLinePaint, calibrateLinePaint, lengthSelectedLinePaint, angleSelectedLinePaint, areaSelectedLinePaint, diameterSelectedLinePaint, 
	  		 calibrateSelectedLinePaint,gridLinePaint;
	/**
	 * Filtering and dither give smoother scaling when menu, send and zoom-frame bitmaps are drawn
	 * into rectangles of a different size.
	 */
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
	/**
	 * Hit areas read by getPressKey. Capture, flash, focus, add, delete, zoom and
	 * calibration-object boxes are fixed in the constructor; unit, menu, title, picture-size, send
	 * and reference-object boxes start empty and are rebuilt by each onDraw, so taps are tested
	 * against the last frame drawn.
	 */
	private Rect captureRect, flashRect, focusRect, deleteRect, addRect, scrollRect, unitRect, menuRect, appTitleRect, refObjectRect, titleRect, picResRect, sendRect, calModeObjectRect;
	/**
	 * Area of bit_original copied into the zoom box, rebuilt around the selected point on each
	 * frame.
	 */
	private Rect srcRect;

	
	/**
	 * Prevents registering the listener twice and unregistering when not registered.
	 */
	private boolean onSensor = false; // this indicate if sensor opened
	/**
	 * Registered by startSensor and removed by stopSensor; it only updates tilt fields and
	 * schedules redraws, and onDraw reads real_inclination for the verticality label.
	 */
	private SensorEventListener accelerateListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}	
	    public void onSensorChanged(SensorEvent event) {        
	        // Keeps the event's own value array; the computation below works on a clone instead.
	        accelerometerValues = event.values;
	        float x = accelerometerValues[0]; // acceleration along the x axis
	        float y = accelerometerValues[1]; // acceleration along the y axis
	        float z = accelerometerValues[2]; // acceleration along the z axis
	        
	        // Cloned so normalising does not change the array just stored in accelerometerValues.
	        float[] v = event.values.clone();
    		// Length of the acceleration vector. If all three readings are zero the divisions
    		// below give NaN, Math.round turns NaN into 0, and acc_inclination becomes 0.
    		float norm_Of_g = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    		
    		// Normalisation
    		v[0] = v[0] / norm_Of_g;
    		v[1] = v[1] / norm_Of_g;
    		v[2] = v[2] / norm_Of_g;
    		
    		// Angle between the device z axis and the measured gravity vector, rounded to whole
    		// degrees: z component 1 (lying flat, face up) gives 0, z component 0 (held upright)
    		// gives 90.
    		acc_inclination = (float)Math.round( Math.toDegrees(Math.acos(v[2])));
    		// Upright gives 0 and flat gives 90. onDraw shows (90 - |real_inclination|) / 90, so
    		// upright reads 1.0 and a device tilted 45 degrees reads 0.5.
    		real_inclination = 90.0f - acc_inclination;
    		
    		// redraw only on every 7th sensor update
    		sensorUpdateCounter ++;
    		if (sensorUpdateCounter % 7 == 0)
    		invalidate();
	    }
	};
	                     
	                     
	private float acc_inclination = 0;// angle in degrees between the device z axis and gravity
	private float real_inclination = 0;
	/**
	 * Count of sensor events; with the modulo above, seven events pass per redraw.
	 */
	private float sensorUpdateCounter = 0;
	/**
	 * Set to {0, 0, 0} in the constructor and then replaced by each event's value array.
	 */
	private float[] accelerometerValues;
	
	

	/**
	 * Builds all state from the display size and preferences. The order matters: text, line and
	 * point sizes are set before the paints that read them, calibration is computed before any
	 * real-unit cache is filled, and bitmaps are scaled to the final button size.
	 */
	public CustomView(Context context) {
		super(context);
		this.context = context;
		
        // Default title is a fixed label plus the activity's count field.
        title = "3D-Measurement " +
        		((ON3DMeasureActivity)this.context).count;
		
		// Reads the default display's width and height, which fix the layout for this view.
		Display display = ((ON3DMeasureActivity)this.context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // On a 1920 by 1080 screen: button 216 px, side pane 216 px wide and 1080 high, margin
        // 1080/72 = 15 px.
        btnWidth = screenHeight / 5;
        btnHeight = btnWidth;
        paneWidth = btnWidth;
        paneHeight = screenHeight;
        sideOffset = screenHeight / 72;
        
        // Get/Set default preference
        pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // The editor is kept in a field for later writes in setUnit and deserializeCustomView.
        pref_editor = pref.edit();
        showLength = pref.getBoolean("ShowLengthPref", true);
        showCalibration = pref.getBoolean("ShowCalibrationPref", true);
        showPerimeter = pref.getBoolean("ShowPerimeterPref", true);
        showArea = pref.getBoolean("ShowAreaPref", false);
        showVerticality = pref.getBoolean("ShowVerticalityPref", true);
        showPointZoom = pref.getBoolean("ShowPointZoomPref", true);
        showTitle = pref.getBoolean("ShowTitlePref", true);
        showSendBtn = pref.getBoolean("ShowSendPref", true);
        showMenuBtn = pref.getBoolean("ShowMenuPref", true);
        showGrid = pref.getBoolean("ShowGridPref", false);
        showExportInformation = pref.getBoolean("ShowExportInformationPref", true);
        textSize = pref.getString("TextSizePref", "Normal");
        lineWidth = pref.getString("LineWidthPref", "3");
        pointSize = pref.getString("PointSizePref", "Normal");
        
        // Paints are still null at this point, so these calls only store sizes and widths; the
        // null checks inside them skip the paint updates, and the paints created below pick up the
        // stored values.
        setTextSize();
        setLineWidth();
        setPointSize();
        
        // Two decimals at most, with the default locale's separator.
        numberFormat = DecimalFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        
        accelerometerValues = new float[] {0, 0, 0};
        
        // The unit must be known before getCalibrateObjectDimensions, which divides the preset
        // millimetre sizes by the unit factor.
        unit = pref.getString(ON3DMeasureActivity.UNIT_PREF, "mm");
        calRefObject = pref.getString(ON3DMeasureActivity.REF_OBJECT_PREF, "Credit Card");
        
        // Fills calWidth and calHeight for the stored reference object before
        // renewCalibrationParameters squares them into calDiagonal.
        getCalibrateObjectDimensions();
        
        // Initial capacity only; renewGridIntersectPoints adds 16 to 31 points.
        diagonalIntersectList = new ArrayList<PointF>(20);
        
        // Default corners as integer fractions of the screen. On 1920 by 1080 they are (816, 324),
        // (1104, 351), (1152, 594) and (768, 648): a slightly skewed four-sided shape around the
        // centre.
        calibratePointList = new ArrayList<PointF>(4);
        calibratePointList.add(new PointF(
                screenWidth * 17 / 40,
                screenHeight * 12 / 40));
        calibratePointList.add(new PointF(
                screenWidth * 23 / 40,
                screenHeight * 13 / 40));
        calibratePointList.add(new PointF(
                screenWidth * 24 / 40,
                screenHeight * 22 / 40));
        calibratePointList.add(new PointF(
                screenWidth * 16 / 40,
                screenHeight * 24 / 40));
        // Corner 0 starts selected so the zoom box has a point to follow.
        calibrateSelectedPoint = calibratePointList.get(0);
        
        // Calibration state first, then the grid that reads calOriginPoint, calM and the
        // intersection points; both must exist before the real-unit caches below are filled.
        renewCalibrationParameters();
        renewGridIntersectPoints();
    	
        // One default horizontal length line from a quarter to five eighths of the width at
        // mid-height.
        lengthPointList_1 = new ArrayList<PointF>(5);
        lengthPointList_2 = new ArrayList<PointF>(5);
        
        lengthPointList_1.add(new PointF(
                screenWidth / 4,
                screenHeight / 2));
        
        lengthPointList_2.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight / 2));
        
        // Refers to the first line's start point object.
        lengthSelectedPoint = lengthPointList_1.get(0);
        
        // One default angle whose vertex, the list 2 point, sits at lower left.
        anglePointList_1 = new ArrayList<PointF>(5);
        anglePointList_2 = new ArrayList<PointF>(5);
        anglePointList_3 = new ArrayList<PointF>(5);
        angleColorList = new ArrayList<Integer>(5);
        
        anglePointList_1.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight / 4));
        
        anglePointList_2.add(new PointF(
                screenWidth / 4,
                screenHeight * 5 / 8));
        
        anglePointList_3.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight * 5 / 8));
        
        // Colour id 1 for the first angle.
        angleColorList.add(1);
        
        angleSelectedPoint = anglePointList_1.get(0);
        
        // Default area is a triangle, the fewest vertices the delete rule allows.
        areaPointList = new ArrayList<PointF>(5);
        
        areaPointList.add(new PointF(
                screenWidth / 2,
                screenHeight / 4));
        
        areaPointList.add(new PointF(
                screenWidth / 4,
                screenHeight * 5 / 8));
        
        areaPointList.add(new PointF(
                screenWidth * 3 / 4,
                screenHeight * 5 / 8));
        
        areaSelectedPoint = areaPointList.get(0);
        
        areaRealPointList = new ArrayList<PointF>(5);
        // Fills the real-unit cache so the first frame can show area and edge lengths.
        updateAreaRealPointList();
        
        diameterPointList_1 = new ArrayList<PointF>(5);
        diameterPointList_2 = new ArrayList<PointF>(5);
        diameterPointList_3 = new ArrayList<PointF>(5);
        diameterRealPointList_1 = new ArrayList<PointF>(5);
        diameterRealPointList_2 = new ArrayList<PointF>(5);
        diameterRealPointList_3 = new ArrayList<PointF>(5);
        diameterSegmentPoints = new ArrayList<PointF[]>(5);
        diameterColorList = new ArrayList<Integer>(5);
        diameterMidPointList = new ArrayList<PointF>(5);
        diameterRealMidPointList = new ArrayList<PointF>(5);
        
        diameterPointList_1.add(new PointF(
                screenWidth * 3 / 8,
                screenHeight * 3 / 8));
        
        diameterPointList_2.add(new PointF(
                screenWidth / 2,
                screenHeight / 4));
        
        diameterPointList_3.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight * 3 / 8));
        
        // Placeholder entries; updateDiameterRealPointList replaces them with set, which needs an
        // existing index.
        diameterRealPointList_1.add(new PointF(0, 0));
        diameterRealPointList_2.add(new PointF(0, 0));
        diameterRealPointList_3.add(new PointF(0, 0));
        
        // Four outline arrays, one per possible circle, filled by updateDiameterRealPointList.
        diameterSegmentPoints.add(new PointF[72]);
        diameterSegmentPoints.add(new PointF[72]);
        diameterSegmentPoints.add(new PointF[72]);
        diameterSegmentPoints.add(new PointF[72]);
        
        // Placeholder centres, replaced with set in updateDiameterRealPointList.
        diameterMidPointList.add(new PointF(0, 0));
        diameterRealMidPointList.add(new PointF(0, 0));
        
        diameterColorList.add(1);
        
        // The first circle's first point starts selected.
        diameterSelectedPoint = diameterPointList_1.get(0);
        
        // Computes the default circle's real points, centre and outline before the first draw.
        updateDiameterRealPointList();
        
        // Text paints take the sizes set above; the shadow keeps white text readable on light
        // image areas.
        unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitTextPaint.setTextSize(unitTextSize);
        unitTextPaint.setColor(Color.WHITE);
        unitTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        
        rlTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rlTextPaint.setTextSize(unitTextSize);
        rlTextPaint.setColor(0xfffbc5fe);
        rlTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        
        dimensionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dimensionTextPaint.setTextSize(dimensionTextSize);
        dimensionTextPaint.setColor(Color.WHITE);
        dimensionTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        
        calDimensionTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        calDimensionTextPaint.setTextSize(dimensionTextSize);
        calDimensionTextPaint.setColor(0xfffbc5fe);
        calDimensionTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        
        angleResultTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        angleResultTextPaint.setTextSize(angleResultTextSize);
        angleResultTextPaint.setColor(Color.WHITE);
        angleResultTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);

        verticalityTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        verticalityTextPaint.setTextSize(unitTextSize);
        verticalityTextPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
        verticalityTextPaint.setTextSkewX(-0.25f);
        verticalityTextPaint.setColor(Color.GREEN);
        verticalityTextPaint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        
        titleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titleTextPaint.setTextSize(titleTextSize);
        titleTextPaint.setTypeface(Typeface.create("null", Typeface.BOLD));
        titleTextPaint.setColor(Color.WHITE);
        titleTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        
        picResTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        picResTextPaint.setTextSize(unitTextSize);
        picResTextPaint.setColor(0xffcaefff);
        picResTextPaint.setShadowLayer(3f, 1f, 1f, Color.BLACK);
        
        unitFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unitFillPaint.setStyle(Paint.Style.FILL);
        unitFillPaint.setColor(0x66000000);
        
        // Not read anywhere in the shown drawing code.
        scrollBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollBorderPaint.setStyle(Paint.Style.STROKE);
        scrollBorderPaint.setStrokeWidth(2);
        scrollBorderPaint.setColor(Color.WHITE);

        // Point fills and arc fills use partly transparent colours so the picture under a handle
        // stays visible.
        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(0x66ffffff);
        
        centerPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPointPaint.setStyle(Paint.Style.FILL);
        centerPointPaint.setColor(0x55000000);
        
        midPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        midPointPaint.setStyle(Paint.Style.FILL);
        midPointPaint.setColor(0x668cf254);
        
        lengthSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lengthSelectedPointPaint.setStyle(Paint.Style.FILL);
        lengthSelectedPointPaint.setColor(0x668cf254);
        
        angleSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        angleSelectedPointPaint.setStyle(Paint.Style.FILL);
        angleSelectedPointPaint.setColor(0x666cc6f9);
        
        areaSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaSelectedPointPaint.setStyle(Paint.Style.FILL);
        areaSelectedPointPaint.setColor(0x66922727);
        
        diameterSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        diameterSelectedPointPaint.setStyle(Paint.Style.FILL);
        diameterSelectedPointPaint.setColor(0x66ffa030);
        
        calibrateSelectedPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        calibrateSelectedPointPaint.setStyle(Paint.Style.FILL);
        calibrateSelectedPointPaint.setColor(0x66e88fee);
        
        firstAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstAngleArcPaint.setStyle(Paint.Style.FILL);
        firstAngleArcPaint.setColor(0x66c22020);
        
        secondAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondAngleArcPaint.setStyle(Paint.Style.FILL);
        secondAngleArcPaint.setColor(0x6637af26);
        
        thirdAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdAngleArcPaint.setStyle(Paint.Style.FILL);
        thirdAngleArcPaint.setColor(0x661d56ca);
        
        forthAngleArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        forthAngleArcPaint.setStyle(Paint.Style.FILL);
        forthAngleArcPaint.setColor(0x66d7b515);
        
        firstDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        firstDiameterPaint.setStyle(Paint.Style.FILL);
        firstDiameterPaint.setColor(0x66fffe95);
        
        secondDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondDiameterPaint.setStyle(Paint.Style.FILL);
        secondDiameterPaint.setColor(0x6637af26);
        
        thirdDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thirdDiameterPaint.setStyle(Paint.Style.FILL);
        thirdDiameterPaint.setColor(0x661d56ca);
        
        forthDiameterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        forthDiameterPaint.setStyle(Paint.Style.FILL);
        forthDiameterPaint.setColor(0x66c22020);
        
        areaFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaFillPaint.setStyle(Paint.Style.FILL);
        areaFillPaint.setColor(0x66c22020);
        
        objectFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        objectFillPaint.setStyle(Paint.Style.FILL);
        objectFillPaint.setColor(0x33900f0f);
        
        // Line paints take lineWidthValue now; setLineWidth updates them later when the preference
        // changes.
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidthValue);
        linePaint.setColor(Color.WHITE);
        
        // Half-width stroke for point centres, crosshairs and small outlines.
        thinLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thinLinePaint.setStyle(Paint.Style.STROKE);
        thinLinePaint.setStrokeWidth(lineWidthValue / 2f);
        thinLinePaint.setColor(Color.WHITE);
        
        calibrateLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        calibrateLinePaint.setStyle(Paint.Style.STROKE);
        calibrateLinePaint.setStrokeWidth(lineWidthValue);
        calibrateLinePaint.setColor(0xfffbc5fe);
        
        lengthSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lengthSelectedLinePaint.setStyle(Paint.Style.STROKE);
        lengthSelectedLinePaint.setStrokeWidth(lineWidthValue);
        lengthSelectedLinePaint.setColor(0xff8cf254);
        
        angleSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        angleSelectedLinePaint.setStyle(Paint.Style.STROKE);
        angleSelectedLinePaint.setStrokeWidth(lineWidthValue);
        angleSelectedLinePaint.setColor(0xff70cff7);
        
        areaSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaSelectedLinePaint.setStyle(Paint.Style.STROKE);
        areaSelectedLinePaint.setStrokeWidth(lineWidthValue);
        areaSelectedLinePaint.setColor(0xffef3030);
        
        diameterSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        diameterSelectedLinePaint.setStyle(Paint.Style.STROKE);
        diameterSelectedLinePaint.setStrokeWidth(lineWidthValue);
        diameterSelectedLinePaint.setColor(0xffffdf30);
        
        calibrateSelectedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        calibrateSelectedLinePaint.setStyle(Paint.Style.STROKE);
        calibrateSelectedLinePaint.setStrokeWidth(lineWidthValue);
        calibrateSelectedLinePaint.setColor(0xffe54def);
        
        // Integer half of the line width: 3 gives 1, and 1 gives 0, which Android draws as a
        // one-pixel hairline.
        gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setStrokeWidth(lineWidthValue / 2);
        gridLinePaint.setColor(0xddffffff);
        
        // Used where bitmaps are scaled into rectangles of a different size.
        smoothPaint = new Paint();
    	smoothPaint.setAntiAlias(true);
    	smoothPaint.setFilterBitmap(true);
    	smoothPaint.setDither(true);
        
        // Each button image is decoded and scaled to the button square once, so onDraw only copies
        // it.
        res = ((ON3DMeasureActivity)this.context).getResources();
        bit_capture = BitmapFactory.decodeResource(res, R.drawable.btn_capture);
        bit_capture = Bitmap.createScaledBitmap(bit_capture, btnWidth, btnHeight, true);
        bit_flash = BitmapFactory.decodeResource(res, R.drawable.btn_flash);
        bit_flash = Bitmap.createScaledBitmap(bit_flash, btnWidth, btnHeight, true);
        bit_flash_selected = BitmapFactory.decodeResource(res, R.drawable.btn_flash_selected);
        bit_flash_selected = Bitmap.createScaledBitmap(bit_flash_selected, btnWidth, btnHeight, true);
        bit_focus = BitmapFactory.decodeResource(res, R.drawable.btn_focus);
        bit_focus = Bitmap.createScaledBitmap(bit_focus, btnWidth, btnHeight, true);
        bit_add = BitmapFactory.decodeResource(res, R.drawable.btn_add);
        bit_add = Bitmap.createScaledBitmap(bit_add, btnWidth, btnHeight, true);
        bit_add_inactive = BitmapFactory.decodeResource(res, R.drawable.btn_add_inactive);
        bit_add_inactive = Bitmap.createScaledBitmap(bit_add_inactive, btnWidth, btnHeight, true);
        bit_delete = BitmapFactory.decodeResource(res, R.drawable.btn_delete);
        bit_delete = Bitmap.createScaledBitmap(bit_delete, btnWidth, btnHeight, true);
        bit_delete_inactive = BitmapFactory.decodeResource(res, R.drawable.btn_delete_inactive);
        bit_delete_inactive = Bitmap.createScaledBitmap(bit_delete_inactive, btnWidth, btnHeight, true);
        bit_send = BitmapFactory.decodeResource(res, R.drawable.btn_send);
        // Send and menu images are scaled to five sixths of a button; onDraw then draws them into
        // four-fifths-size boxes.
        bit_send = Bitmap.createScaledBitmap(bit_send,
        		btnWidth * 5 / 6,
        		btnHeight * 5 / 6,
        		true);
        bit_calmode_object = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_object);
        bit_calmode_object = Bitmap.createScaledBitmap(bit_calmode_object, btnWidth, btnHeight, true);
        bit_scroll_bound = BitmapFactory.decodeResource(res, R.drawable.round_bound);
        // The zoom frame is five thirds of a button, about 360 px on a 1080 px tall screen.
        bit_scroll_bound = Bitmap.createScaledBitmap(bit_scroll_bound, btnWidth * 5 / 3, btnHeight * 5 / 3, true);
        bit_menu = BitmapFactory.decodeResource(res, R.drawable.btn_menu);
        bit_menu = Bitmap.createScaledBitmap(bit_menu,
        		btnWidth * 5 / 6,
        		btnHeight * 5 / 6,
        		true);
        
        // The title image is prepared only when the activity reports adAppear with a non-zero
        // adOffset; its height is adOffset and its width adOffset * 500 / 90.
        if (((ON3DMeasureActivity)this.context).adAppear && ((ON3DMeasureActivity)this.context).adOffset != 0) {
            bit_apptitle = BitmapFactory.decodeResource(res, R.drawable.title);
            bit_apptitle = Bitmap.createScaledBitmap(bit_apptitle,
            		((ON3DMeasureActivity)this.context).adOffset * 500 / 90,
            		((ON3DMeasureActivity)this.context).adOffset,
            		true);
        }

        // Capture, flash and focus sit in a bottom row ending left of the right pane, each one
        // button width plus one margin further left. With a 1920 by 1080 screen captureRect spans
        // x 1473 to 1689.
        captureRect         = new Rect(
        		screenWidth - paneWidth - sideOffset - btnWidth,
        		screenHeight - sideOffset - btnHeight,
        		screenWidth - paneWidth - sideOffset,
        		screenHeight - sideOffset);
        flashRect           = new Rect(
        		screenWidth - paneWidth - sideOffset * 2 - btnWidth * 2,
        		screenHeight - sideOffset - btnHeight,
        		screenWidth - paneWidth - sideOffset * 2 - btnWidth,
        		screenHeight - sideOffset);
        focusRect           = new Rect(
        		screenWidth - paneWidth - sideOffset * 3 - btnWidth * 3,
        		screenHeight - sideOffset - btnHeight,
        		screenWidth - paneWidth - sideOffset * 3 - btnWidth * 2,
        		screenHeight - sideOffset);
        // Delete and add buttons sit in the bottom-left corner, delete first, one margin apart.
        deleteRect          = new Rect(
        		sideOffset,
        		screenHeight - sideOffset - btnHeight,
        		sideOffset + btnWidth,
        		screenHeight - sideOffset);
        addRect             = new Rect(
        		sideOffset * 2 + btnWidth,
        		screenHeight - sideOffset - btnHeight,
        		sideOffset * 2 + btnWidth * 2,
        		screenHeight - sideOffset);
        // Zoom box in the bottom right, left of the pane. Its width and height are both five
        // thirds of a button minus one margin, so it is square.
        scrollRect          = new Rect(
        		screenWidth - paneWidth - sideOffset - btnWidth * 5 / 3,
        		screenHeight - sideOffset - btnHeight * 5/ 3,
        		screenWidth - paneWidth - sideOffset * 2,
        		screenHeight - sideOffset * 2);
        // Empty until onDraw sizes them from the measured text, so nothing matches these before
        // the first frame.
        unitRect            = new Rect();
        menuRect            = new Rect();
        // Same size as the scaled title image, anchored at the top left.
        appTitleRect        = new Rect(
        		0,
        		0,
        		((ON3DMeasureActivity)this.context).adOffset * 500 / 90,
        		((ON3DMeasureActivity)this.context).adOffset);
        refObjectRect       = new Rect();
        titleRect           = new Rect();
        picResRect          = new Rect();
        sendRect            = new Rect();
        // Calibration-mode object image, one button square, placed one button below the top edge.
        calModeObjectRect   = new Rect(
        		sideOffset * 2,
        		btnHeight,
        		sideOffset * 2 + btnWidth,
        		btnHeight * 2);
        
	}

    /**
     * Only stores the context; none of the lists, paints, bitmaps or rectangles created by the
     * one-argument constructor exist here.
     */
    public CustomView(Context c, AttributeSet a) {
        super(c, a);
        context = c;
    }


    /**
     * Same as the two-argument form: only the context is stored.
     */
    public CustomView(Context c, AttributeSet a, int i) {
        super(c, a, i);
        context = c;
    }


    /**
     * Draws one frame: grid, the current mode's overlay, the calibration outline, the unit and
     * title boxes, then either camera controls or (with no camera) the zoom box and menu and send
     * buttons. Several hit rectangles are rebuilt here, so getPressKey depends on the last frame
     * drawn.
     */
    public void onDraw(Canvas canvas) {
        // The grid is drawn first so everything else lies on top; in calibration mode it is drawn
        // whatever showGrid says.
        if(mode == 0 || showGrid)
            plotGrid(canvas);

        if (mode == 0) {
            //  Mode 0, plot cal mode
            canvas.drawBitmap(bit_calmode_object, null, calModeObjectRect, null);

            //  Reference object label
            String str = context.getString(R.string.ref_object_string) + calRefObject;
            // The reference-object label is measured every frame and refObjectRect rebuilt from
            // it, so the tappable area matches the current text.
            Rect rect = new Rect();
            rlTextPaint.getTextBounds(str, 0, str.length(), rect);
            int refTextWidth = rect.width();
            int refTextHeight = rect.height();
            refObjectRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 6 - refTextHeight, sideOffset * 6 + refTextWidth, screenHeight - sideOffset * 2);
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, unitFillPaint); //Background
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, linePaint); //Stroke
            canvas.drawText(str, sideOffset * 4, (screenHeight - (int) (sideOffset * 4.5f)), rlTextPaint);           //Draw Text

            //  Mode 0, plot calibration points
            Path path = new Path();
            // Fills the quadrilateral through the four corners in list order.
            path.moveTo(calibratePointList.get(0).x, calibratePointList.get(0).y);
            path.lineTo(calibratePointList.get(1).x, calibratePointList.get(1).y);
            path.lineTo(calibratePointList.get(2).x, calibratePointList.get(2).y);
            path.lineTo(calibratePointList.get(3).x, calibratePointList.get(3).y);
            canvas.drawPath(path, objectFillPaint);
            for(int i = 0;i < calibratePointList.size(); i++){
                // PointF.equals compares coordinates, so the selected object is found by value; a
                // corner dragged exactly onto another would also be highlighted.
                if (calibratePointList.get(i).equals(calibrateSelectedPoint) && calibrateClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 2, calibrateSelectedPointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 6, thinLinePaint);
                }

                // The next index wraps to 0 after the last corner, closing the shape. Sides
                // starting at corners 0 and 2 are labelled with calWidth and those at 1 and 3 with
                // calHeight, so these are known sizes, not measurements.
                int index = i+1;
                if(index == calibratePointList.size())index = 0;
                if (calibrateClicked.equals("Point")) {
                    //Point selected instead of line
                    canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(index).x, calibratePointList.get(index).y, calibrateLinePaint);
                } else {
                    //Line selected
                    canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(index).x, calibratePointList.get(index).y, calibrateSelectedLinePaint);
                }
                //Draw reference dimensions
                if(i == 0 || i == 2)drawDimension(canvas, calDimensionTextPaint, calibratePointList.get(i), calibratePointList.get(index), calWidth);
                else if(i == 1 || i == 3)drawDimension(canvas, calDimensionTextPaint, calibratePointList.get(i), calibratePointList.get(index), calHeight);
            }

        } else if (mode == 1) {
            //  Mode 1, plot length
            canvas.drawBitmap(bit_add, null, addRect, null);
            // Delete appears active only when more than one line exists and a line was tapped,
            // matching the condition getPressKey checks before returning the delete command.
            if (lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) {
                //Line selected and ready to be deleted
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            } else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);

            // One pass per line: both end handles, the line, and its length label.
            for (int i = 0; i < lengthPointList_1.size(); i++) {
                if (lengthPointList_1.get(i).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 2, lengthSelectedPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);
                }
                if (lengthPointList_2.get(i).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 2, lengthSelectedPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);
                }
                // A line is highlighted only when its index is the selected one and the last tap
                // picked a line rather than a point.
                if (i == lengthSelectedLine && !lengthClicked.equals("Point")) {
                    //Line selected
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, lengthSelectedLinePaint);
                } else {
                    //Line unselected
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, linePaint);
                }

                // Both ends are converted to real coordinates and their straight distance is the
                // label, so the value is in the current unit rather than pixels.
                PointF p1 = calculateRealPointFromScreenPoint(lengthPointList_1.get(i));
                PointF p2 = calculateRealPointFromScreenPoint(lengthPointList_2.get(i));
                float pixels = getPixelBetweenPoints(p1,p2);
                drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(i), lengthPointList_2.get(i), pixels);
            }
        } else if (mode == 2) {
            //  Mode 2
            if (anglePointList_1.size() < 4) {
                // Add stays active below four angles, the same limit getPressKey enforces.
                canvas.drawBitmap(bit_add, null, addRect, null);
            } else {
                canvas.drawBitmap(bit_add_inactive, null, addRect, null);
            }
            // Delete requires a selected angle and at least two angles, so one always remains.
            if (anglePointList_1.size() > 1 && angleClicked.equals("Line")) {
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            } else {
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);
            }

            // Handles for all three points of each angle, then the two sides meeting at the list 2
            // vertex.
            for (int i = 0; i < anglePointList_1.size(); i++) {
                if (anglePointList_1.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 2, angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, pointDiameter / 6, thinLinePaint);
                }
                if (anglePointList_2.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 2, angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, pointDiameter / 6, thinLinePaint);
                }
                if (anglePointList_3.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 2, angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, pointDiameter / 6, thinLinePaint);
                }

                // Both sides of the selected angle are highlighted together, since a tap on either
                // side selects the whole angle.
                if (i == angleSelectedLine && !angleClicked.equals("Point")) {
                    //Line selected
                    canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, angleSelectedLinePaint);
                    canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, angleSelectedLinePaint);
                } else {
                    //Line unselected
                    canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, linePaint);
                    canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, linePaint);
                }

                // Converts all three points to real units; calculateAngleAndDraw then gets real
                // points for the value, screen points for the arc, the colour paint and the index
                // that places its result box.
                PointF p1 = calculateRealPointFromScreenPoint(anglePointList_1.get(i));
                PointF p2 = calculateRealPointFromScreenPoint(anglePointList_2.get(i));
                PointF p3 = calculateRealPointFromScreenPoint(anglePointList_3.get(i));
                float pixels1 = getPixelBetweenPoints(p1,p2);
                float pixels2 = getPixelBetweenPoints(p2,p3);

                //Draw the angle with its arc
                calculateAngleAndDraw(canvas, p1, p2, p3, anglePointList_1.get(i), anglePointList_2.get(i), anglePointList_3.get(i), getUsedArcPaint(angleColorList.get(i)), i);
                // Side lengths are labelled only when the length display preference is on.
                if(showLength) {
                    drawDimension(canvas, dimensionTextPaint, anglePointList_1.get(i), anglePointList_2.get(i), pixels1);
                    drawDimension(canvas, dimensionTextPaint, anglePointList_2.get(i), anglePointList_3.get(i), pixels2);
                }
            }
        } else if (mode == 3) {
            //  Mode 3, plot area
            if (areaClicked.equals("Point") && areaPointList.size() > 3)
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);

            // Each vertex handle, then the edge to the next vertex with the last edge wrapping to
            // the first.
            for (int i = 0; i < areaPointList.size(); i++) {
                if (areaPointList.get(i).equals(areaSelectedPoint) && areaClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 2, areaSelectedPointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, pointDiameter / 6, thinLinePaint);
                }
                // The next index wraps to 0, so the last edge joins the last vertex to the first.
                int index = i+1;
                if(index == areaPointList.size())index = 0;
                // The selected edge gets a midpoint handle; getPressKey tests the same midpoint
                // with radius pointDiameter/3, and tapping it inserts a new vertex there.
                if (i == areaSelectedLine && !areaClicked.equals("Point")) {
                    canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(index).x, areaPointList.get(index).y, areaSelectedLinePaint);
                    float midX = (areaPointList.get(i).x + areaPointList.get(index).x) / 2;
                    float midY = (areaPointList.get(i).y + areaPointList.get(index).y) / 2;
                    canvas.drawCircle(midX, midY, pointDiameter / 3, midPointPaint);
                    canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(midX, midY, pointDiameter / 6, pointPaint);
                    canvas.drawCircle(midX, midY, pointDiameter / 3, linePaint);
                } else {
                    canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(index).x, areaPointList.get(index).y, linePaint);
                }
            }
            // Filling an open path fills it as if closed, so the last-to-first edge needs no extra
            // lineTo.
            Path path = new Path();
            for (int i = 0; i < areaPointList.size(); i++) {
                if (i == 0)
                    path.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
                else
                    path.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
            }
            canvas.drawPath(path, areaFillPaint);
            // Area and perimeter boxes come from areaRealPointList, which must already match the
            // current vertices.
            calculateRealAreaAndDraw(canvas, areaFillPaint);

            // Edge lengths come from the cached real points while the labels are placed at the
            // screen points of the same indices.
            if(showLength) {
                for (int i = 0; i < areaRealPointList.size(); i++) {
                    int index = i+1;
                    if(index == areaRealPointList.size())index = 0;
                    float pixels = getPixelBetweenPoints(areaRealPointList.get(i), areaRealPointList.get(index));
                    drawDimension(canvas, dimensionTextPaint, areaPointList.get(i), areaPointList.get(index), pixels);
                }
            }
        } else if (mode == 4) {
            //  Mode 4
            if (diameterPointList_1.size() < 4) {
                // Add stays active below four circles, matching getPressKey and the four outline
                // arrays held in diameterSegmentPoints.
                canvas.drawBitmap(bit_add, null, addRect, null);
            } else {
                canvas.drawBitmap(bit_add_inactive, null, addRect, null);
            }
            // Delete requires a selected circle and at least two circles.
            if (diameterClicked.equals("Line") && diameterPointList_1.size() > 1) {
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            } else {
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);
            }
            for (int i = 0; i < diameterPointList_1.size(); i++) {
                // The circle outline, fill and result box are drawn before the three handles so
                // the handles lie on top.
                calculateDiameterAndDraw(canvas, getUsedDiameterPaint(diameterColorList.get(i)), i);
                if (diameterPointList_1.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 2, diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, pointDiameter / 6, thinLinePaint);
                }
                if (diameterPointList_2.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 2, diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, pointDiameter / 6, thinLinePaint);
                }
                if (diameterPointList_3.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    //A point is selected
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 2, diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, thinLinePaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 2, linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 2, pointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, centerPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, pointDiameter / 6, thinLinePaint);
                }
            }
        }

        // With showCalibration on, the reference outline and corner dots appear in every mode,
        // with no selection colouring.
        if(showCalibration) {
            for (int i = 0; i < calibratePointList.size(); i++) {
                canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 6, centerPointPaint);
                canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, pointDiameter / 6, thinLinePaint);

                int index = i + 1;
                if (index == calibratePointList.size()) index = 0;
                canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(index).x, calibratePointList.get(index).y, calibrateLinePaint);
            }
        }

        //  Unit box, all modes
        String str1 = context.getString(R.string.unit_string) + unit;
        // The unit label is measured each frame to size unitRect, which getPressKey then tests for
        // the unit command.
        Rect rect = new Rect();
        unitTextPaint.getTextBounds(str1, 0, str1.length(), rect);
        int textWidth = rect.width();
        int textHeight = rect.height();

        //Define rect first before drawing it
        int rectLeft = screenWidth - sideOffset * 6 - textWidth - paneWidth;
        int rectTop = sideOffset * 2;
        //Check if there is enough to place unit text box
        if (rectLeft < ((ON3DMeasureActivity) context).adWidth * 1.1)
            rectLeft = screenWidth * 2;   //Draw outside of screen
        // Four margins wider and taller than the text, giving two margins of padding all round.
        unitRect = new Rect(rectLeft, rectTop, rectLeft + sideOffset * 4 + textWidth, rectTop + sideOffset * 4 + textHeight);

        //Draw background rectangle
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, unitFillPaint); //Background
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, linePaint); //Stroke
        canvas.drawText(str1, rectLeft + sideOffset * 2, rectTop + sideOffset * 2 + textHeight, unitTextPaint);

        //Draw title
        if(showTitle) {
            // Width left for the title between the left edge and the unit box, after the pane and
            // fourteen margins.
            int availWidth = screenWidth - paneWidth - unitRect.width() - sideOffset * 14;
            String strTitle = "" + title;
            Rect rectT = new Rect();
            // The loop subtracts 2 before each try, so the first try is titleTextSize itself. It
            // keeps shrinking by 2 until the text fits or the size reaches 2; the next frame
            // starts again from titleTextSize.
            int titleTextSizeTemp = titleTextSize + 2;
            //Shrink the title text until it fits
            do{
                titleTextSizeTemp = titleTextSizeTemp - 2;
                titleTextPaint.setTextSize(titleTextSizeTemp);
                titleTextPaint.getTextBounds(strTitle, 0, strTitle.length(), rectT);
                textWidth = rectT.width();
                textHeight = rectT.height();
            }while(textWidth > availWidth && titleTextSizeTemp > 2);

            // titleRect is rebuilt from the final text size so the tap area for changing the title
            // matches what is shown.
            titleRect = new Rect(sideOffset * 2, sideOffset * 2, sideOffset * 6 + textWidth, sideOffset * 6 + textHeight);
            //Draw background rectangle
            canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, unitFillPaint); //Background
            canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, linePaint); //Stroke
            canvas.drawText(strTitle, sideOffset * 4, sideOffset * 4 + textHeight, titleTextPaint);
        }

        //  Camera controls
        if (((ON3DMeasureActivity) context).cameraOn) {
            //  Draw camera control buttons
            canvas.drawBitmap(bit_capture, null, captureRect, null);
            // The flash button image reflects the activity's cameraFlashOn flag.
            if (!((ON3DMeasureActivity) context).cameraFlashOn)
                canvas.drawBitmap(bit_flash, null, flashRect, null);
            else
                canvas.drawBitmap(bit_flash_selected, null, flashRect, null);
            canvas.drawBitmap(bit_focus, null, focusRect, null);

            // Verticality is shown only with the preference on; real_inclination comes from the
            // accelerometer listener.
            if (showVerticality && ((ON3DMeasureActivity) context).cameraOn) {
                //  Draw verticality text
                double verticality = ((90.0f - Math.abs(real_inclination)) / 90.0);
                // The label shows the ratio, 1.0 for upright down to 0.0 for flat.
                String str = context.getString(R.string.verticality_string) + numberFormat.format(verticality);
                // Width is measured on a fixed "0.00" text so the label's position does not shift
                // as the digits change.
                String strTemp = context.getString(R.string.verticality_string) + "0.00";
                Rect rectTemp = new Rect();
                verticalityTextPaint.getTextBounds(strTemp, 0, strTemp.length(), rectTemp);
                int width = rectTemp.width();
                int height = rectTemp.height();

                // Right-aligned next to the pane and placed below the unit box.
                float transX = screenWidth - paneWidth - (int) (sideOffset * 3.5f) - width;
                float transY = sideOffset * 4 + unitRect.height() + height;
                // Same off-screen rule as the unit box when it would fall inside the adWidth
                // range.
                if (transX < ((ON3DMeasureActivity) context).adWidth * 1.1)
                    transX = screenWidth * 2;   //Draw outside of screen
                // Below 0.35 the text is red, below 0.80 yellow, otherwise green; the colour is
                // reset to green after drawing so the next frame starts green. A 45 degree tilt
                // reads 0.5 and shows yellow.
                if (verticality < 0.35) {
                    //Warning, too steep
                    verticalityTextPaint.setColor(0xFFFF2929);
                    canvas.drawText(str, transX, transY, verticalityTextPaint);
                    verticalityTextPaint.setColor(Color.GREEN);
                } else if (verticality < 0.80) {
                    //Caution
                    verticalityTextPaint.setColor(0xFFFFFF00);
                    canvas.drawText(str, transX, transY, verticalityTextPaint);
                    verticalityTextPaint.setColor(Color.GREEN);
                } else
                    canvas.drawText(str, transX, transY, verticalityTextPaint);

                // With the verticality label shown, the menu button moves below it instead of
                // directly under the unit box.
                if(showMenuBtn) {
                    menuRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, sideOffset * 5 + unitRect.height() + height + sideOffset * 3, screenWidth - paneWidth - sideOffset * 2, sideOffset * 5 + unitRect.height() + height + sideOffset * 3 + btnHeight * 4 / 5);
                    canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
                }
            } else {
                // Without the verticality label the menu button sits two margins under the unit
                // box.
                if (showMenuBtn) {
                    menuRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, unitRect.bottom + sideOffset * 2, screenWidth - paneWidth - sideOffset * 2, unitRect.bottom + sideOffset * 2 + btnHeight * 4 / 5);
                    canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
                }
            }

            //  Picture resolution
            String str1b = context.getString(R.string.pic_res_string) + ((ON3DMeasureActivity) context).pictureSizeWidth + "x" + ((ON3DMeasureActivity) context).pictureSizeHeight;
            // Picture-size label, built from the activity's picture width and height fields;
            // tapping its box asks for the resolution dialog.
            Rect rect0b = new Rect();
            picResTextPaint.getTextBounds(str1b, 0, str1b.length(), rect0b);
            int textWidthb = rect0b.width();
            int textHeightb = rect0b.height();

            // Placed under the title box; titleRect is the rectangle from this frame, or an
            // earlier one when the title is hidden.
            int rectTopb = sideOffset * 4 + titleRect.height();
            picResRect = new Rect(sideOffset * 2, Math.max(rectTopb,0), sideOffset * 6 + textWidthb, Math.max(rectTopb,0) + sideOffset * 4 + textHeightb);

            //Draw background rectangle for pictuer resolution
            canvas.drawRoundRect(new RectF(picResRect), picResRect.height() / 4, picResRect.height() / 4, unitFillPaint); //Background
            canvas.drawRoundRect(new RectF(picResRect), picResRect.height() / 4, picResRect.height() / 4, linePaint); //Stroke
            canvas.drawText(str1b, sideOffset * 4, Math.max(rectTopb,0) + sideOffset * 2 + textHeightb, picResTextPaint);

        } else {
            // The zoom box needs a loaded original picture and the preference on; it is shown only
            // while the camera is off.
            if (bit_original != null && showPointZoom) {
                // Source square around the selected point of the current mode: half-side
                // btnWidth/10 screen pixels, scaled into original-picture pixels. With ratio 2,
                // btnWidth 216 and point (500, 300) it spans x 957 to 1043 and y 557 to 643.
                if (mode == 0)
                    srcRect = new Rect((int) (bitOriginalScreenRatio * calibrateSelectedPoint.x) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * calibrateSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * calibrateSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * calibrateSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                else if (mode == 1)
                    srcRect = new Rect((int) (bitOriginalScreenRatio * lengthSelectedPoint.x) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * lengthSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * lengthSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * lengthSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                else if (mode == 2)
                    srcRect = new Rect((int) (bitOriginalScreenRatio * angleSelectedPoint.x) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * angleSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * angleSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * angleSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                else if (mode == 3)
                    srcRect = new Rect((int) (bitOriginalScreenRatio * areaSelectedPoint.x) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * areaSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * areaSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * areaSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                else if (mode == 4)
                    srcRect = new Rect((int) (bitOriginalScreenRatio * diameterSelectedPoint.x) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * diameterSelectedPoint.y) - (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * diameterSelectedPoint.x) + (int) (bitOriginalScreenRatio * btnWidth / 10), (int) (bitOriginalScreenRatio * diameterSelectedPoint.y) + (int) (bitOriginalScreenRatio * btnWidth / 10));
                //  Draw zoomed view around the selected point
                Bitmap b = Bitmap.createBitmap(scrollRect.width(), scrollRect.height(), Bitmap.Config.ARGB_8888);
                // A fresh off-screen bitmap the size of the zoom box is made each frame to build
                // the round masked view.
                Canvas c = new Canvas(b);
                // Square destination, since the zoom box width and height are equal.
                Rect circleRect = new Rect(0, 0, scrollRect.width(), scrollRect.width());
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                paint.setColor(0xff424242);

                // Clears the bitmap to fully transparent before drawing the mask.
                c.drawARGB(0, 0, 0, 0);
                // Opaque disc at 96 percent of the box width; only its pixels keep the picture in
                // the next step.
                c.drawCircle(scrollRect.width() / 2, scrollRect.height() / 2, (int) (scrollRect.width() * 0.96 / 2), paint);
                // SRC_IN keeps source pixels only where the destination is already opaque, so the
                // enlarged crop shows inside the disc only.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                c.drawBitmap(bit_original, srcRect, circleRect, paint);
                canvas.drawBitmap(b, null, scrollRect, null);
                // The frame image and a crosshair reaching a third of the box from its centre mark
                // the exact point being fine-moved.
                canvas.drawBitmap(bit_scroll_bound, null, scrollRect, smoothPaint);
                canvas.drawLine(scrollRect.centerX() - scrollRect.width() / 3, scrollRect.centerY(), scrollRect.centerX() + scrollRect.width() / 3, scrollRect.centerY(), thinLinePaint);
                canvas.drawLine(scrollRect.centerX(), scrollRect.centerY() - scrollRect.height() / 3, scrollRect.centerX(), scrollRect.centerY() + scrollRect.height() / 3, thinLinePaint);
            }

            // Without a camera the menu button sits two margins under the unit box.
            if (showMenuBtn) {
                menuRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, unitRect.bottom + sideOffset * 2, screenWidth - paneWidth - sideOffset * 2, unitRect.bottom + sideOffset * 2 + btnHeight * 4 / 5);
                canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
            }

            // The send button goes one margin under the menu button, or takes the menu's place
            // when the menu is hidden.
            if (showSendBtn) {
                if (showMenuBtn)
                    sendRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, menuRect.bottom + sideOffset, screenWidth - paneWidth - sideOffset * 2, menuRect.bottom + sideOffset + btnHeight * 4 / 5);
                else
                    sendRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, unitRect.bottom + sideOffset * 2, screenWidth - paneWidth - sideOffset * 2, unitRect.bottom + sideOffset * 2 + btnHeight * 4 / 5);

                canvas.drawBitmap(bit_send, null, sendRect, smoothPaint);
            }
        }

        // The base View drawing is called last, after the overlays.
        super.onDraw(canvas);
    }

	/**
	 * On touch-down the pressed key decides the action, and for drags it records the start
	 * position and which drag kind is active. On move the active drag adds the finger's offset to
	 * points and refreshes dependent caches; on touch-up all drag flags clear. Every event ends
	 * with a redraw and is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Calls the base handler but ignores its result; this method returns true itself.
		super.onTouchEvent(event);
		
		int action = event.getAction();
		// Coordinates are truncated to whole pixels; drags therefore move in whole-pixel steps, or
		// fifteenths of them inside the zoom box.
		int touchX = (int) event.getX();
		int touchY = (int) event.getY();
		
		// getPressKey fills this only for ACTION_DOWN; for other actions it stays empty and no
		// command branch runs.
		String key_instruction = "";
		
		// Event when user presses the touch screen (DOWN)
		if (action == MotionEvent.ACTION_DOWN) {
			
			// Besides returning a command, getPressKey may already set the selected point or the
			// selected line index, which the branches below rely on.
			key_instruction = getPressKey(touchX,touchY);
			
			// Camera and dialog commands are handed to the activity; this view only reports which
			// one was pressed.
			if (key_instruction.equals("Camera Capture"))  {
				((ON3DMeasureActivity) context).startCameraCapture();				
			} else if (key_instruction.equals("Camera Flash")) {
				((ON3DMeasureActivity) context).startCameraFlash();	
			} else if (key_instruction.equals("Camera Focus")) {
				((ON3DMeasureActivity) context).startCameraFocus();	
			} else if (key_instruction.equals("Change Picture Resolution")) {
				((ON3DMeasureActivity) context).showDialog(ON3DMeasureActivity.CHANGE_RESOLUTION_DIALOG);
			} else if (key_instruction.equals("Change Unit")) {
				((ON3DMeasureActivity) context).triggerUnitSelection();
			} else if (key_instruction.equals("Change Title")) {
				// The current title is passed to TitleActivity; the result comes back through the
				// activity, which can call setTitle.
				Intent intent = new Intent(context, TitleActivity.class);
	            intent.putExtra(ON3DMeasureActivity.TITLE_NAME, title);
				((ON3DMeasureActivity) context).startActivityForResult(intent, ON3DMeasureActivity.TITLE_ACTIVITY_CODE);
			} else if (key_instruction.equals("Add Length Line")) {
				// The new line goes into both lists at the same index, keeping them paired.
				lengthPointList_1.add(new PointF(screenWidth / 4, 3 * screenHeight / 4));
				lengthPointList_2.add(new PointF(screenWidth / 2, 3 * screenHeight / 4));
				
			} else if (key_instruction.equals("Delete Length Line")) {
				
				// if the selected point belongs to the deleted line, select the first point of the first remaining line
				boolean resetSelectedPoint = lengthSelectedPoint.equals(lengthPointList_1.get(lengthSelectedLine)) || lengthSelectedPoint.equals(lengthPointList_2.get(lengthSelectedLine));
				
				// The selection test above runs before removal because afterwards the same index
				// refers to the next line. Delete is offered only with at least two lines, so
				// index 0 still exists for the reset below.
				lengthPointList_1.remove(lengthSelectedLine);
				lengthPointList_2.remove(lengthSelectedLine);
				lengthClicked = "Point";
				lengthSelectedLine = -1;
				
				// Clicked is set to "Point" and the index to -1 so no stale line index is read
				// later.
				if (resetSelectedPoint) {
					lengthSelectedPoint = lengthPointList_1.get(0);
				}
				
			} else if (key_instruction.equals("Add Angle Lines")) {
				// The three new points form one angle; as in drawing and hit testing, the list 2
				// point is the vertex that both sides meet at, and lists 1 and 3 hold the two side
				// ends.
				anglePointList_1.add(new PointF(screenWidth / 2, screenHeight / 2)); // vertex shared by both lines
				anglePointList_2.add(new PointF(screenWidth / 4, 3 * screenHeight / 4)); // end point of first line
				anglePointList_3.add(new PointF(screenWidth / 2, 3 * screenHeight / 4)); // end point of the second line
				
				// Takes the lowest colour id from 1 to 4 not yet used, so the new angle gets a
				// colour distinct from the others.
				angleColorList.add(getNextColorIdForAngle());
				
			} else if (key_instruction.equals("Delete Angle Lines")) {

				// if the selected point belongs to the deleted lines, select the first point of the first remaining pair
				boolean resetSelectedPoint = angleSelectedPoint.equals(anglePointList_1.get(angleSelectedLine)) || angleSelectedPoint.equals(anglePointList_2.get(angleSelectedLine)) || angleSelectedPoint.equals(anglePointList_3.get(angleSelectedLine));
				
				// All four parallel lists lose the same index; delete is offered only with at
				// least two angles, so get(0) below succeeds.
				anglePointList_1.remove(angleSelectedLine);
				anglePointList_2.remove(angleSelectedLine);
				anglePointList_3.remove(angleSelectedLine);
				angleColorList.remove(angleSelectedLine);
				angleClicked = "Point";
				angleSelectedLine = -1;
				if (resetSelectedPoint) {
					angleSelectedPoint = anglePointList_1.get(0);
				}
				
			} else if (key_instruction.equals("Delete Area Point")) {
				// Finds the selected vertex by coordinate equality and removes it; delete is
				// offered only with more than three vertices, so at least three remain.
				int deleteIndex = -1;
				// Delete at position i
				for (int i = 0; i < areaPointList.size(); i++) {
					if (areaSelectedPoint.equals(areaPointList.get(i))) {
						areaPointList.remove(i);
						deleteIndex =i;
					}
				}
				
				// Set selected point
				if (deleteIndex >= 1) {
					// The vertex before the removed one becomes selected; removing vertex 0
					// selects the last vertex. With five vertices, deleting index 2 selects the
					// new index 1.
					areaSelectedPoint = areaPointList.get(deleteIndex-1);
				} else {
					areaSelectedPoint = areaPointList.get(areaPointList.size() - 1);
				}
				
				// Reset selected line
				if (deleteIndex >= 1 ) {
					// The selected edge index moves back one, or wraps to the last edge when
					// vertex 0 was removed, keeping it inside the shortened list.
					areaSelectedLine = areaSelectedLine - 1;	
				} else {
					areaSelectedLine = areaPointList.size() - 1;
				}
				
				// The vertex count changed, so the real-unit cache is rebuilt to the new size.
				updateAreaRealPointList();
				
			} else if (key_instruction.equals("Add Diameter Circle")) {
            	// Each screen list gets the new circle's three points at the same index; the real
            	// and centre lists get placeholders so updateDiameterRealPointList can use set on
            	// them.
            	diameterPointList_1.add(new PointF(4 * screenWidth / 16, 5 * screenHeight / 8));
            	diameterPointList_2.add(new PointF(5 * screenWidth / 16, 4 * screenHeight / 8));
            	diameterPointList_3.add(new PointF(6 * screenWidth / 16, 5 * screenHeight / 8));

            	diameterRealPointList_1.add(new PointF(0,0));
            	diameterRealPointList_2.add(new PointF(0,0));
            	diameterRealPointList_3.add(new PointF(0,0));
            	
            	diameterMidPointList.add(new PointF(0, 0));
            	diameterRealMidPointList.add(new PointF(0,0));
            	
            	diameterColorList.add(getNextColorIdForDiameter());
            	// Computes the new circle's real points, centre and outline immediately so the
            	// next frame can draw it.
            	updateDiameterRealPointList();
			} else if (key_instruction.equals("Delete Diameter Circle")) {

            	// if the selected point belongs to the deleted circle, select the first point of the first remaining circle
        		boolean resetSelectedPoint = diameterSelectedPoint.equals(diameterPointList_1.get(diameterSelectedLine)) || diameterSelectedPoint.equals(diameterPointList_2.get(diameterSelectedLine)) || diameterSelectedPoint.equals(diameterPointList_3.get(diameterSelectedLine));

            	// Removes the circle's entry from all ten parallel lists at the same index.
            	diameterPointList_1.remove(diameterSelectedLine);
				diameterPointList_2.remove(diameterSelectedLine);
				diameterPointList_3.remove(diameterSelectedLine);
			
				diameterRealPointList_1.remove(diameterSelectedLine);
				diameterRealPointList_2.remove(diameterSelectedLine);
				diameterRealPointList_3.remove(diameterSelectedLine);
				
				diameterMidPointList.remove(diameterSelectedLine);
				diameterRealMidPointList.remove(diameterSelectedLine);
				diameterColorList.remove(diameterSelectedLine);
				
				// The removed outline array is replaced by a fresh 72-entry one at the end, so
				// diameterSegmentPoints keeps four arrays for the four-circle limit.
				diameterSegmentPoints.remove(diameterSelectedLine);
				diameterSegmentPoints.add(new PointF[2*36]);
				
				// As with lines and angles, selection returns to point mode and the index is
				// cleared.
				diameterClicked = "Point";
				diameterSelectedLine = -1;
				
				if (resetSelectedPoint) {
					diameterSelectedPoint = diameterPointList_1.get(0);
				}
			} else if (key_instruction.equals("Scroll Box")) {
				// Starts fine-moving: later move events inside the zoom box shift the selected
				// point by a fraction of the finger's motion.
				pointerScrolling = true;
				tempx = touchX;
            	tempy = touchY;
			} else if ((key_instruction.equals("Calibrate Point Clicked"))) {
				// Starts a point drag; getPressKey has already made the tapped corner the selected
				// point.
				pointerMoving = true;
            	tempx = touchX;
            	tempy = touchY;
            	calibrateClicked = "Point";
			
		    } else if (key_instruction.equals("Calibrate Line Clicked")) {
		    	// A tap on any side of the calibration shape drags all four corners together.
		    	lineMoving = true;
		    	tempx = touchX;
	        	tempy = touchY;
				calibrateClicked = "Line";
				
			} else if ((key_instruction.equals("Length Point Clicked"))) {
				pointerMoving = true;
            	tempx = touchX;
            	tempy = touchY;
            	lengthClicked = "Point";
			
		    } else if (key_instruction.equals("Length Line Clicked")) {
		    	// Drag the line
		    	lineMoving = true;
		    	tempx = touchX;
	        	tempy = touchY;
				lengthClicked = "Line";
						
				
			} else if ((key_instruction.equals("Angle Point Clicked"))) {
				pointerMoving = true;
            	tempx = touchX;
            	tempy = touchY;
            	angleClicked = "Point";
			
		    } else if (key_instruction.equals("Angle Line Clicked")) {
		    	lineMoving = true;
		    	tempx = touchX;
	        	tempy = touchY;
				angleClicked = "Line";
				
			} else if ((key_instruction.equals("Area Point Clicked"))) {
				pointerMoving = true;
            	tempx = touchX;
            	tempy = touchY;
            	areaClicked = "Point";
			
		    } else if (key_instruction.equals("Area Line Clicked")) {
		    	lineMoving = true;
		    	tempx = touchX;
	        	tempy = touchY;
				areaClicked = "Line";
				
			} else if ((key_instruction.equals("Diameter Point Clicked"))) {
				pointerMoving = true;
            	tempx = touchX;
            	tempy = touchY;
            	diameterClicked = "Point";
			
		    } else if (key_instruction.equals("Diameter Line Clicked")) {
		    	lineMoving = true;
		    	tempx = touchX;
	        	tempy = touchY;
				diameterClicked = "Line";
			
			} else if (key_instruction.equals("Area Mid Point Clicked")) {
				
				// Add new midpoint
				int i = areaSelectedLine;
				// Index of the vertex after the selected edge, which is where the new vertex will
				// be inserted.
				int iPlus1 = i + 1;
				// the segment after the last point closes the polygon back to the first point
				int nextIndex = iPlus1 == areaPointList.size() ? 0 : iPlus1;
				// The midpoint of the selected edge, using the wrapped next index for the last
				// edge.
				PointF newPoint = getMidPoint(areaPointList.get(i), areaPointList.get(nextIndex));
				// Inserting at iPlus1 places the vertex between the edge's ends; for the last edge
				// iPlus1 equals the size, so it is appended between the last and first vertices.
				// With four vertices and edge 3 selected it goes to index 4.
				areaPointList.add(iPlus1, newPoint); // insert
				// The new vertex is selected and a point drag starts at once, so the same touch
				// can pull it into place.
				areaSelectedPoint = newPoint;
				
				// Set the edit mode
				pointerMoving = true;
            	// The same finger continues as a normal point drag from here.
            	tempx = touchX;
            	tempy = touchY;
            	areaClicked = "Point";
            	
			} else if (key_instruction.equals("Change Ref Object")) {
				((ON3DMeasureActivity) context).triggerObjectSelection();
			} else if (key_instruction.equals("Send Snapshot")) {
				// Renders and shares a snapshot; it needs a loaded picture, since
				// drawCanvasForSave draws bit_screen.
				saveAndSendSnapshot();
			} else if (key_instruction.equals("Open Menu")) {
			    ((ON3DMeasureActivity) context).startMenu();
	    	}
           
		}
		
		// Event when user moves along the contours (MOVE)
		if (action == MotionEvent.ACTION_MOVE) {
			
			// Fine-move the selected point while dragging inside the scroll box
			if (pointerScrolling && scrollRect.contains(touchX,touchY)) { 
    			// Fine move: the point shifts by one fifteenth of the finger's motion, so a 30 px
    			// swipe moves it 2 px. The movement counts only while the finger stays inside the
    			// zoom box.
    			if (mode == 0) { // calibration
				    calibrateSelectedPoint.x += (touchX - tempx) / 15.0F;
    			    calibrateSelectedPoint.y += (touchY - tempy) / 15.0F;
    				tempx = touchX;
    			    tempy = touchY;
    			    ((ON3DMeasureActivity) context).modified = true;
				    // Moving a corner changes the whole calibration, so parameters and grid points
				    // are recomputed on each move.
				    renewCalibrationParameters();
				    renewGridIntersectPoints();	      
    			} else if (mode == 1 && lengthClicked.equals("Point")) { // length
            		// Length and angle results are computed from the points in onDraw, so no cache
            		// refresh is needed here.
            		lengthSelectedPoint.x += (touchX - tempx) / 15.0F;
            		lengthSelectedPoint.y += (touchY - tempy) / 15.0F;
        			tempx = touchX;
                	tempy = touchY;
            		((ON3DMeasureActivity) context).modified = true;
            	
    			} else if (mode == 2 && angleClicked.equals("Point")) { // angle
        			angleSelectedPoint.x += (touchX - tempx) / 15.0F;
            		angleSelectedPoint.y += (touchY - tempy) / 15.0F;
        			tempx = touchX;
                	tempy = touchY;
                	((ON3DMeasureActivity) context).modified = true;
                	
            	} else if (mode == 3 && areaClicked.equals("Point")) { // area
        			areaSelectedPoint.x += (touchX - tempx) / 15.0F;
            		areaSelectedPoint.y += (touchY - tempy) / 15.0F;
        			tempx = touchX;
                	tempy = touchY;
                	// Area and circle results read cached real points, so the cache is rebuilt on
                	// each move.
                	updateAreaRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
            
    			} else if (mode == 4 && diameterClicked.equals("Point")) { // diameter
            		diameterSelectedPoint.x += (touchX - tempx) / 15.0F;
            		diameterSelectedPoint.y += (touchY - tempy) / 15.0F;
        			tempx = touchX;
                	tempy = touchY;
                	updateDiameterRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
    			}
			} 
			
		    // Normal drag: the selected point follows the finger one to one.
		    if (pointerMoving) {
		    	
    			if (mode == 0) {
    			    calibrateSelectedPoint.x += (touchX - tempx);
    			    calibrateSelectedPoint.y += (touchY - tempy);
    				tempx = touchX;
    			    tempy = touchY;
                	((ON3DMeasureActivity) context).modified = true;
				    renewCalibrationParameters();
				    renewGridIntersectPoints();
    				
    			} else if (mode == 1) {
            		lengthSelectedPoint.x += (touchX - tempx);
            		lengthSelectedPoint.y += (touchY - tempy);
        			tempx = touchX;
                	tempy = touchY;
                	((ON3DMeasureActivity) context).modified = true;
                	
    			} else if (mode == 2) {
    				angleSelectedPoint.x += (touchX - tempx);
            		angleSelectedPoint.y += (touchY - tempy);
        			tempx = touchX;
                	tempy = touchY;
                	((ON3DMeasureActivity) context).modified = true;
                	
    			} else if (mode == 3) {
        			areaSelectedPoint.x += (touchX - tempx);
            		areaSelectedPoint.y += (touchY - tempy);
        			tempx = touchX;
                	tempy = touchY;	        
                	updateAreaRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                	
                } else if (mode == 4) {
        			diameterSelectedPoint.x += (touchX - tempx);
            		diameterSelectedPoint.y += (touchY - tempy);
        			tempx = touchX;
                	tempy = touchY;
                	updateDiameterRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                }
		    }
		    
		    // Line drag: every point of the selected item moves by the same offset, so lengths
		    // stay as they are on screen while the item slides.
		    if (lineMoving) {
		    	
    		    // In calibration mode the whole quadrilateral moves and the calibration is
    		    // recomputed from the new corner positions.
    		    if (mode == 0) {
    		    	for (int i = 0; i < calibratePointList.size(); i++) {
    	    		    calibratePointList.get(i).x += (touchX - tempx);
    		    	    calibratePointList.get(i).y += (touchY - tempy);
        		    }
    				tempx = touchX;
        			tempy = touchY;
        			((ON3DMeasureActivity) context).modified = true;
    				renewCalibrationParameters();
    				renewGridIntersectPoints();
    				
			    } else if (mode == 1) {
					// Uses the line index set by getPressKey at touch-down.
					lengthPointList_1.get(lengthSelectedLine).x += (touchX - tempx);
            		lengthPointList_1.get(lengthSelectedLine).y += (touchY - tempy);
					lengthPointList_2.get(lengthSelectedLine).x += (touchX - tempx);
            		lengthPointList_2.get(lengthSelectedLine).y += (touchY - tempy);
            		
        			tempx = touchX;
                	tempy = touchY;
                	((ON3DMeasureActivity) context).modified = true;
            		
			    } else if (mode == 2) {
					anglePointList_1.get(angleSelectedLine).x += (touchX - tempx);
            		anglePointList_1.get(angleSelectedLine).y += (touchY - tempy);
					anglePointList_2.get(angleSelectedLine).x += (touchX - tempx);
            		anglePointList_2.get(angleSelectedLine).y += (touchY - tempy);
					anglePointList_3.get(angleSelectedLine).x += (touchX - tempx);
            		anglePointList_3.get(angleSelectedLine).y += (touchY - tempy);
            		
        			tempx = touchX;
                	tempy = touchY;
                	((ON3DMeasureActivity) context).modified = true;
                	
        		
			    } else if (mode == 3) {
			    	// In area mode a tap on any edge drags the whole polygon.
			    	for (int i = 0; i < areaPointList.size(); i++) {
    		    		areaPointList.get(i).x += (touchX - tempx);
		    	        areaPointList.get(i).y += (touchY - tempy);
			        }
        			tempx = touchX;
                	tempy = touchY;	
                	
                	updateAreaRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                	
			    } else if (mode == 4) {
        			// Moves all three points of the selected circle, then rebuilds its real
        			// points, centre and outline.
        			diameterPointList_1.get(diameterSelectedLine).x += (touchX - tempx);
            		diameterPointList_1.get(diameterSelectedLine).y += (touchY - tempy);
        			diameterPointList_2.get(diameterSelectedLine).x += (touchX - tempx);
            		diameterPointList_2.get(diameterSelectedLine).y += (touchY - tempy);
        			diameterPointList_3.get(diameterSelectedLine).x += (touchX - tempx);
            		diameterPointList_3.get(diameterSelectedLine).y += (touchY - tempy);
            		
        			tempx = touchX;
                	tempy = touchY;
                	
                	updateDiameterRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                }
		    }
		    
		}
		
		// Lifting the finger ends any scroll, point or line drag.
		if (action == MotionEvent.ACTION_UP) {
			pointerScrolling = false;
			pointerMoving = false;
			lineMoving = false;
		} // end Action Up
	
		// Every touch event schedules a redraw and is reported as handled.
		invalidate();
		return true;
	}

    /**
     * Maps a touch position to a command string and, for point and line taps, also updates the
     * current mode's selected point or selected line index as a side effect. Tests run in a fixed
     * order and the first match wins; "Nothing" means no target.
     */
    public String getPressKey(int x, int y) {
        // The reference-object box is tappable only in calibration mode and is checked first.
        if ( refObjectRect.contains(x,y) && mode==0 ) return "Change Ref Object" ;

        // Unit box and menu are tested before the activity's selecting flags, so they respond even
        // while a selection is open.
        if (unitRect.contains(x,y) )  return "Change Unit" ;

        else if (menuRect.contains(x,y) && showMenuBtn)  return "Open Menu" ;

        else if (!((ON3DMeasureActivity)context).modeSelecting && !((ON3DMeasureActivity)context).unitSelecting && !((ON3DMeasureActivity)context).objectSelecting)
        {
            //keys for activity camera

            if (((ON3DMeasureActivity)context).cameraOn) {

                // With the camera on, capture, flash, focus and picture-size boxes are tested; the
                // zoom box and send button are ignored.
                if (captureRect.contains(x, y))
                    return "Camera Capture";
                else if (flashRect.contains(x, y))
                    return "Camera Flash";
                else if (focusRect.contains(x, y))
                    return "Camera Focus";
                else if (picResRect.contains(x, y))
                    return "Change Picture Resolution" ;
            }


            // when the camera off
            else  {

                // The zoom box responds only when a screen picture is loaded and the preference is
                // on, the same conditions under which something is drawn there.
                if ( scrollRect.contains(x,y) && bit_screen != null && showPointZoom)  {
                    return "Scroll Box";
                }
                else if (sendRect.contains(x,y) &&showSendBtn) {
                    return "Send Snapshot";
                }
            }

            // The title tap is tested after the camera or zoom buttons and before any measurement
            // handle.
            if (titleRect.contains(x,y) && showTitle )  return "Change Title" ;
            // mode == 0 , calibrate mode
            if (mode == 0) {
                // Corners are tested before sides, so a tap on a corner picks the corner even
                // though it also lies on two sides.
                for (int i = 0; i < calibratePointList.size(); i++) {
                    if (isPointClicked(calibratePointList.get(i), x, y, pointDiameter/2)) {
                        calibrateSelectedPoint = calibratePointList.get(i);
                        return "Calibrate Point Clicked";
                    }
                }

                // A side hit returns without changing the selection; onTouchEvent then drags all
                // corners.
                for (int i = 0; i < calibratePointList.size(); i++) {
                    int nextIndex = i + 1;
                    if (nextIndex == calibratePointList.size())  nextIndex = 0;
                    if (isLineClicked(calibratePointList.get(i), calibratePointList.get(nextIndex), x, y))  return "Calibrate Line Clicked";
                }
            }

            else if (mode == 1) {

                // Add has no limit for length lines; delete follows the same condition as the
                // drawn delete button.
                if (addRect.contains(x, y))
                    return "Add Length Line";
                else if (deleteRect.contains(x, y) && lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) {
                    return "Delete Length Line";
                }

                // Start points are searched before end points, and points before lines; the first
                // match becomes the selected point object.
                for (int j = 0; j < lengthPointList_1.size(); j++) {
                    if (isPointClicked(lengthPointList_1.get(j), x, y, pointDiameter/2)) {
                        lengthSelectedPoint = lengthPointList_1.get(j);
                        return "Length Point Clicked";
                    }
                }
                for (int j = 0; j < lengthPointList_2.size(); j++) {
                    if (isPointClicked(lengthPointList_2.get(j), x, y, pointDiameter/2)) {
                        lengthSelectedPoint = lengthPointList_2.get(j);
                        return "Length Point Clicked";
                    }
                }

                // A line hit records its index for drag and delete.
                for (int k = 0; k < lengthPointList_1.size(); k++) {
                    if (isLineClicked(lengthPointList_1.get(k), lengthPointList_2.get(k), x, y)) {
                        lengthSelectedLine = k;
                        return "Length Line Clicked";
                    }
                }
            }

            else if (mode == 2) {
                // Add is accepted only below four angles; at four a toast is shown below and the
                // tap still goes on to point and line tests.
                if (addRect.contains(x, y) && anglePointList_1.size()<4)
                    return "Add Angle Lines";
                else if (deleteRect.contains(x, y) && anglePointList_1.size() > 1 && angleClicked.equals("Line")) {
                    return "Delete Angle Lines";
                }
                if (addRect.contains(x, y) && anglePointList_1.size()==4 ){
                    Toast.makeText(context, context.getString(R.string.reach_maximum_angle_arc) , Toast.LENGTH_SHORT).show();
                }

                // List 1, list 2 and list 3 points are tested in that order; the first hit is
                // selected.
                for (int t = 0; t < anglePointList_1.size(); t++) {
                    if (isPointClicked(anglePointList_1.get(t), x, y, pointDiameter/2)) {
                        angleSelectedPoint = anglePointList_1.get(t);
                        return "Angle Point Clicked";
                    }
                }

                for (int t = 0; t < anglePointList_2.size(); t++) {
                    if (isPointClicked(anglePointList_2.get(t), x, y, pointDiameter/2)) {
                        angleSelectedPoint = anglePointList_2.get(t);
                        return "Angle Point Clicked";
                    }
                }

                for (int t = 0; t < anglePointList_3.size(); t++) {
                    if (isPointClicked(anglePointList_3.get(t), x, y, pointDiameter/2)) {
                        angleSelectedPoint = anglePointList_3.get(t);
                        return "Angle Point Clicked";
                    }
                }

                // A tap on either side of an angle selects the whole angle by index.
                for (int t = 0; t < anglePointList_1.size(); t++) {
                    if (isLineClicked(anglePointList_1.get(t), anglePointList_2.get(t), x, y)
                            || isLineClicked(anglePointList_2.get(t), anglePointList_3.get(t), x, y)) {
                        angleSelectedLine = t;
                        return "Angle Line Clicked";
                    }
                }
            }

            else if (mode == 3) {
                // Delete needs a selected point and more than three vertices, matching the delete
                // button's active state.
                if (deleteRect.contains(x, y) && areaClicked.equals("Point") && areaPointList.size() > 3 ) {
                    return "Delete Area Point";
                }
                else if (areaClicked.equals("Line")) {
                    // With an edge selected, its midpoint handle is tested first, using radius
                    // pointDiameter/3 as drawn.
                    int nextIndex = areaSelectedLine + 1;
                    if (nextIndex == areaPointList.size()) {
                        nextIndex = 0;
                    }
                    if (isPointClicked(getMidPoint(areaPointList.get(areaSelectedLine), areaPointList.get(nextIndex)), x, y, pointDiameter/3)){
                        return "Area Mid Point Clicked";
                    }
                }
                // Vertices are tested before edges so a tap near a corner selects the vertex.
                for (int m = 0; m < areaPointList.size(); m++) {
                    if (isPointClicked(areaPointList.get(m), x, y, pointDiameter/2)) {
                        areaSelectedPoint = areaPointList.get(m);
                        return "Area Point Clicked";
                    }
                }

                for (int m = 0; m < areaPointList.size(); m++) {
                    int nextIndex = m + 1;
                    if (nextIndex == areaPointList.size())  nextIndex = 0;
                    if (isLineClicked(areaPointList.get(m), areaPointList.get(nextIndex), x, y)) {
                        areaSelectedLine = m;
                        return "Area Line Clicked";
                    }
                }
            }

            else if (mode == 4) {
                // Add is accepted only below four circles, matching the four outline arrays.
                if (addRect.contains(x, y) &&  diameterPointList_1.size()<4)
                    return "Add Diameter Circle";
                else if (deleteRect.contains(x, y) && diameterClicked.equals("Line") &&  diameterPointList_1.size()>1)
                    return "Delete Diameter Circle";
                if (addRect.contains(x, y) &&  diameterPointList_1.size()==4)
                    Toast.makeText(context, context.getString(R.string.reach_maximum_diameter_circle) , Toast.LENGTH_SHORT).show();

                for (int n = 0; n < diameterPointList_1.size(); n++) {
                    if (isPointClicked(diameterPointList_1.get(n), x, y, pointDiameter/2)) {
                        diameterSelectedPoint = diameterPointList_1.get(n);
                        return "Diameter Point Clicked";
                    }
                }

                for (int n = 0; n < diameterPointList_2.size(); n++) {
                    if (isPointClicked(diameterPointList_2.get(n), x, y, pointDiameter/2)) {
                        diameterSelectedPoint = diameterPointList_2.get(n);
                        return "Diameter Point Clicked";
                    }
                }

                for (int n = 0; n < diameterPointList_3.size(); n++) {
                    if (isPointClicked(diameterPointList_3.get(n), x, y, pointDiameter/2)) {
                        diameterSelectedPoint = diameterPointList_3.get(n);
                        return "Diameter Point Clicked";
                    }
                }

                // Circles are hit on their outline ring in real units, not in their interior.
                for (int n = 0; n < diameterPointList_1.size(); n++) {
                    if (isCircleClicked(n, x, y)) {
                        diameterSelectedLine = n;
                        return "Diameter Line Clicked";
                    }
                }
            }
        }
        // Returned for any tap that matches nothing, including while the activity's selecting
        // flags are set.
        return "Nothing";
    }

    /**
     * Component-wise average; used for the area edge handle and for inserting the new vertex.
     */
    public PointF getMidPoint(PointF p1, PointF p2) {
        float midPointX = (p1.x + p2.x) / 2f;
        float midPointY = (p1.y + p2.y) / 2f;
        return new PointF(midPointX, midPointY);
    }

    /**
     * Straight-line distance from the tap to the point, compared strictly with the radius: with
     * radius 67 a tap 66.9 px away hits and one 67 px away misses.
     */
    public boolean isPointClicked(PointF point1, int x, int y, int radius) {
        float distance = (float) Math.sqrt(Math.pow(point1.x - x, 2.0) + Math.pow(point1.y - y, 2.0));
        return distance < radius;
    }

    /**
     * Converts the tap into real units and accepts it when its distance from the circle's real
     * centre lies between 0.9 and 1.1 times the real radius. For a real diameter of 100 the radius
     * is 50, so distances strictly between 45 and 55 hit.
     */
    public boolean isCircleClicked(int n, int x, int y) {
        PointF screenPoint = new PointF(x, y);
        PointF realPoint = calculateRealPointFromScreenPoint(screenPoint);
        float realClickedX = realPoint.x, realClickedY = realPoint.y;
        float midPointX = diameterRealMidPointList.get(n).x, midPointY = diameterRealMidPointList.get(n).y;
        double distance = (float) Math.sqrt(Math.pow(realClickedX - midPointX, 2.0) + Math.pow(realClickedY - midPointY, 2.0));
        return distance > (calculateRealDiameter(n) * 0.9 / 2) && distance < (calculateRealDiameter(n) * 1.1 / 2) ;
    }

    /**
     * Scans ids 1 to 4 and returns the first one not in angleColorList; with all four in use it
     * returns 0, which getUsedArcPaint maps to the first paint.
     */
    public int getNextColorIdForAngle (){
        int i = 1;
        while (i<=4){
            if (!angleColorList.contains(i)){
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Same lowest-free-id search over diameterColorList.
     */
    public int getNextColorIdForDiameter (){
        int i = 1;
        while (i<=4){
            if (!diameterColorList.contains(i)){
                return i;
            }
            i++;
        }
        return 0;
    }

    /**
     * Maps colour ids 1 to 4 to the four arc paints; any other id gets the first paint.
     */
    public Paint getUsedArcPaint(int i){
        if (i ==1) return  firstAngleArcPaint ;
        else if (i==2) return secondAngleArcPaint ;
        else if (i==3) return thirdAngleArcPaint ;
        else if (i==4) return forthAngleArcPaint ;
        else return firstAngleArcPaint ;
    }

    /**
     * Maps colour ids 1 to 4 to the four circle fill paints; any other id gets the first one.
     */
    public Paint getUsedDiameterPaint(int i){
        if (i ==1) return  firstDiameterPaint ;
        else if (i==2) return secondDiameterPaint ;
        else if (i==3) return thirdDiameterPaint ;
        else if (i==4) return forthDiameterPaint ;
        else return firstDiameterPaint ;
    }

    /**
     * Plain Euclidean distance; despite the name it is also used on real-unit points, where the
     * result is in the current unit.
     */
    public float getPixelBetweenPoints(PointF point1, PointF point2) {
        double x, y;
        x = Math.pow(point1.x - point2.x, 2.0);
        y = Math.pow(point1.y - point2.y, 2.0);
        float result = (float)Math.sqrt(x + y);
        return result;
    }

    /**
     * Computes two things separately: the real angle from the real points, shown as the label
     * value, and the screen arc from the screen points, so the arc follows what is drawn while the
     * number follows the calibration. Both use direction angles of each side measured from the
     * vertex.
     */
    public void calculateAngleAndDraw(Canvas c, PointF realStartPoint,
                                      PointF realCenterPoint, PointF realEndPoint, PointF screenStartPoint, PointF screenCenterPoint,
                                      PointF screenEndPoint, Paint arcPaint, int n) {
        float realStartX = realStartPoint.x, realStartY = realStartPoint.y;
        float realCenterX = realCenterPoint.x, realCenterY = realCenterPoint.y;
        float realEndX = realEndPoint.x, realEndY = realEndPoint.y;
        // Side lengths in real units, used to normalise the x differences before acos.
        double realLength1 = Math.sqrt(Math.pow(realStartX - realCenterX, 2.0) + Math.pow(realStartY - realCenterY, 2.0));
        double realLength2 = Math.sqrt(Math.pow(realEndX - realCenterX, 2.0) + Math.pow(realEndY - realCenterY,
                2.0));

        // direction angles of both sides, in [0, 2*PI)
        double acRealAngle1 = Math.acos((realStartX - realCenterX) / realLength1);
        // acos gives 0 to π only; a side pointing up on screen (negative y) is reflected to 2π
        // minus that value. Because screen y grows downward, directions then increase clockwise,
        // as Canvas.drawArc measures: a side straight up, (0, -1), gets 3π/2.
        if (realStartY - realCenterY <= 0) acRealAngle1 = 2 * Math.PI - acRealAngle1;
        else if (!(realStartY - realCenterY > 0))    acRealAngle1 = 0;
        double acRealAngle2 = Math.acos((realEndX - realCenterX) / realLength2);
        if (realEndY - realCenterY <= 0)    acRealAngle2 = 2 * Math.PI - acRealAngle2;
        else if (!(realEndY - realCenterY > 0))    acRealAngle2 = 0;

        // The same direction computation repeats for the screen points to place the arc.
        float screenCenterX = screenCenterPoint.x, screenCenterY = screenCenterPoint.y;
        float screenStartX = screenStartPoint.x, screenStartY = screenStartPoint.y;
        float screenEndX = screenEndPoint.x, screenEndY = screenEndPoint.y;
        double screenSide1 = Math.sqrt(Math.pow(screenStartY - screenCenterY, 2.0)
                + Math.pow(screenStartX - screenCenterX, 2.0));
        double screenSide2 = Math.sqrt(Math.pow(screenEndY - screenCenterY, 2.0)
                + Math.pow(screenEndX - screenCenterX, 2.0));

        // The arc is sized from the shorter side, so it stays within both sides.
        int radius = (int) Math.min(screenSide1, screenSide2) ;

        double acAngle1 = Math.acos((screenStartX - screenCenterX) / screenSide1);
        if (screenStartY - screenCenterY <= 0) acAngle1 = 2 * Math.PI - acAngle1;
        else if (!(screenStartY - screenCenterY > 0))   acAngle1 = 0;
        double acAngle2 = Math.acos((screenEndX - screenCenterX) / screenSide2);
        if (screenEndY - screenCenterY <= 0)   acAngle2 = 2 * Math.PI - acAngle2;
        else if (!(screenEndY - screenCenterY > 0))    acAngle2 = 0;

        // The real angle is the difference of the two directions folded to at most π. Directions
        // 3π/2 (up) and 0 (right) differ by 3π/2, which folds to 2π - 3π/2 = π/2, shown as 90
        // degrees.
        double realAngle = 0;
        if (acRealAngle1 >= Math.PI && acRealAngle2 <= Math.PI) {
            realAngle = acRealAngle1 - acRealAngle2;
            if (!(realAngle <= Math.PI))
                realAngle = 2 * Math.PI - acRealAngle1 + acRealAngle2;
        } else if (acRealAngle2 >= Math.PI && acRealAngle1 <= Math.PI) {
            realAngle = acRealAngle2 - acRealAngle1;
            if (!(realAngle <= Math.PI))
                realAngle = 2 * Math.PI - acRealAngle2 + acRealAngle1;
        } else if ((acRealAngle1 > Math.PI && acRealAngle2 > Math.PI)
                || (acRealAngle1 < Math.PI && acRealAngle2 < Math.PI)) {
            if (acRealAngle2 > acRealAngle1) {
                realAngle = acRealAngle2 - acRealAngle1;
            } else {
                realAngle = acRealAngle1 - acRealAngle2;
            }
        }
        // The arc starts at one side and sweeps the smaller angle to the other. For directions
        // 3π/2 and 0 the difference exceeds π, so it starts at 3π/2 (270 degrees) and sweeps π/2
        // through 360.
        if (acAngle1 >= Math.PI && acAngle2 <= Math.PI) {
            double angle_2 = acAngle1 - acAngle2;
            if (angle_2 <= Math.PI)
                drawArcAndMeasure(c, screenCenterX, screenCenterY, acAngle2, angle_2, realAngle, arcPaint, radius, n);
            else
                drawArcAndMeasure(c, screenCenterX, screenCenterY, acAngle1,
                        2 * Math.PI - acAngle1 + acAngle2, realAngle, arcPaint, radius, n);
        } else if (acAngle2 >= Math.PI && acAngle1 <= Math.PI) {
            double angle_2 = acAngle2 - acAngle1;
            if (angle_2 <= Math.PI)
                drawArcAndMeasure(c, screenCenterX, screenCenterY, acAngle1, angle_2, realAngle, arcPaint, radius , n);
            else
                drawArcAndMeasure(c, screenCenterX, screenCenterY, acAngle2,
                        2 * Math.PI - acAngle2 + acAngle1, realAngle, arcPaint, radius , n);
        } else if ((acAngle1 > Math.PI && acAngle2 > Math.PI)
                || (acAngle1 < Math.PI && acAngle2 < Math.PI)) {
            if (acAngle2 > acAngle1)
                drawArcAndMeasure(c, screenCenterX, screenCenterY, acAngle1, acAngle2 - acAngle1,
                        realAngle, arcPaint, radius , n);
            else
                drawArcAndMeasure(c, screenCenterX, screenCenterY, acAngle2, acAngle1 - acAngle2,
                        realAngle, arcPaint, radius , n);
        }
    }

    /**
     * Draws a filled wedge at the vertex and a labelled result box on the left side, stacked by
     * angle index n so several angles do not overlap.
     */
    public void drawArcAndMeasure(Canvas c, float mx, float my, double startAngle,
                                  double sweepAngle, double realAngle, Paint arcPaint, int radius, int n) {
        // Square of half-side radius*5/8 in integer maths: a shorter side of 200 px gives a 125 px
        // arc radius.
        RectF rectf = new RectF(mx - (radius*5/8), my - (radius*5/8), mx + (radius*5/8), my + (radius*5/8));
        c.drawArc(rectf, (float)(startAngle*180/ Math.PI), (float)(sweepAngle*180/ Math.PI), true, arcPaint);
        // Radians are converted to degrees and formatted to two decimals with theta and degree
        // signs.
        String text = "\u03B8: " + numberFormat.format(realAngle*180/Math.PI) + "\u00B0";

        // The result column starts at the larger of one button height and 1.2 times the activity's
        // adHeight.
        int tempHeight = (int)Math.max(btnHeight, ((ON3DMeasureActivity)context).adHeight*1.2f);
        Rect bounds = new Rect();
        angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width(), textHeight = bounds.height() ;
        // Each further angle's box moves down by seven margins plus one text height.
        Rect textRect = new Rect(sideOffset*2,tempHeight + (sideOffset*7+textHeight)*n ,textWidth + sideOffset*6, tempHeight + (sideOffset*7+textHeight)*n + textHeight + sideOffset*4);
        RectF textRectf = new RectF(textRect);
        // The box is filled with the angle's own arc paint so each value is matched to its arc by
        // colour.
        c.drawRoundRect(textRectf, textRect.height()/4, textRect.height()/4, arcPaint);
        c.drawText(text ,sideOffset*4 ,tempHeight + (sideOffset*2 + textHeight) + (textHeight + sideOffset*7)*n, angleResultTextPaint);

    }

    /**
     * Rebuilds the cache from scratch so its size and order match areaPointList; call it after any
     * vertex or calibration change, because area and edge labels read only this list.
     */
    public void updateAreaRealPointList (){
        areaRealPointList.clear();
        for (int i=0 ; i<areaPointList.size() ; i++){
            PointF cache = calculateRealPointFromScreenPoint(areaPointList.get(i));
            areaRealPointList.add(cache);
        }
    }

	/**
	 * Takes the mean of the real vertices as a centre and adds, for each edge, the triangle formed
	 * by the centre and that edge: distance from centre to edge line times edge length over two.
	 * For a convex polygon the mean lies inside and the triangles tile it, so the sum is the area.
	 * Results are drawn as an area box and an optional perimeter box.
	 */
	public void calculateRealAreaAndDraw(Canvas canvas, Paint areaPaint) {
		int n = areaRealPointList.size();
		float xc = 0;
		float yc = 0;

		// get the center point of the designated area
		for (int i = 0; i < n; i++) {
			// Plain average of vertex coordinates, not an area-weighted centroid.
			xc += areaRealPointList.get(i).x;
			yc += areaRealPointList.get(i).y;
		}
		xc /= n;
		yc /= n;

		float areaValue = 0;

		// accumulate area of each triangles formed by the center point and the
		// two
		// points of each edge
		for (int i = 0; i < n; i++) {
			// Wraps the last vertex to the first, so the closing edge is included.
			int j = i + 1 == n ? 0 : i + 1;
			float x1 = areaRealPointList.get(i).x;
			float y1 = areaRealPointList.get(i).y;
			float x2 = areaRealPointList.get(j).x;
			float y2 = areaRealPointList.get(j).y;
			float a, b, c;

			// solve for the line equation of edge "i" ( a*x + b*y + c = 0)
			// in vertical case
			if (x1 == x2) {
				// Vertical edge written as 1*x + 0*y - x1 = 0, avoiding a zero denominator in the
				// slope.
				a = 1;
				b = 0;
				c = -x1;

				// in horizontal case
			} else if (y1 == y2) {
				// Horizontal edge written as 0*x - y + y1 = 0.
				a = 0;
				b = -1;
				c = y1;

			} else {
				// General edge as slope*x - y + c = 0. Example: square (0,0), (10,0), (10,10),
				// (0,10) has centre (5,5); each triangle is 5 * 10 / 2 = 25, so the area is 100.
				a = (y1 - y2) / (x1 - x2);
				b = -1;
				c = y1 - a * x1;
			}

			// calculate the area of the designated triangle
			areaValue += Math.abs(a * xc + b * yc + c)
					/ (float) (Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)))
					* (float) (Math.sqrt(Math.pow(x1 - x2, 2)
							+ Math.pow(y1 - y2, 2))) / 2;
		}

		// draw total area on canvas
		String text = context.getString(R.string.area_string)
				+ numberFormat.format(areaValue) + unit + "\u00B2";
		// Same column start as the angle results: the larger of one button height and 1.2 times
		// adHeight.
		int baseTop = (int) Math.max(btnHeight,
				1.2f * ((ON3DMeasureActivity) context).adHeight);
		Rect bounds = new Rect();
		angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
		int w = bounds.width();
		int h = bounds.height();
		int left = sideOffset * 2;
		int top = baseTop;
		int right = sideOffset * 6 + w;
		int bottom = top + h + sideOffset * 4;
		Rect r = new Rect(left, top, right, bottom);
		RectF rf = new RectF(r);
		// The area box is filled with the area paint, matching the polygon fill.
		canvas.drawRoundRect(rf, r.height() / 4, r.height() / 4, areaPaint);
		canvas.drawText(text, left + 2 * sideOffset, top + 2
				* sideOffset + h, angleResultTextPaint);

		// The same accumulator is reused for the perimeter, the sum of real edge lengths including
		// the closing edge.
		if (showPerimeter) {
			areaValue = 0;
			// calculate the perimeter of the area
			for (int i = 0; i < areaRealPointList.size(); i++) {
				int j = i + 1 == areaRealPointList.size() ? 0 : i + 1;
				areaValue += getPixelBetweenPoints(areaRealPointList.get(i),
						areaRealPointList.get(j));
			}

			// draw the perimeter on canvas
			text = context.getString(R.string.perimeter_string)
					+ numberFormat.format(areaValue) + unit;
			bounds = new Rect();
			angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
			w = bounds.width();
			h = bounds.height();
			left = sideOffset * 2;
			// The perimeter box sits one text height plus seven margins below the area box.
			top = baseTop + sideOffset * 7 + h;
			right = sideOffset * 6 + w;
			bottom = baseTop + h * 2 + sideOffset * 11;
			r = new Rect(left, top, right, bottom);
			rf = new RectF(r);
			canvas.drawRoundRect(rf, r.height() / 4, r.height() / 4,
					unitFillPaint);
			canvas.drawText(text, left + 2 * sideOffset, top + 2
					* sideOffset + h, angleResultTextPaint);
		}
	}
	
	/**
	 * For each circle: converts its three screen points to real units, finds the real centre
	 * through those points, maps the centre back to the screen, then samples 72 points around the
	 * real circle and maps each back. The outline is thus the screen image of a true circle in the
	 * calibrated plane.
	 */
	public void updateDiameterRealPointList() {
		// Entries are replaced with set, so every real, centre and outline list needs at least as
		// many entries as diameterPointList_1.
		for (int i = 0; i < diameterPointList_1.size(); i++) {
			PointF point1, point2, point3;
			point1 = calculateRealPointFromScreenPoint(diameterPointList_1
					.get(i));
			point2 = calculateRealPointFromScreenPoint(diameterPointList_2
					.get(i));
			point3 = calculateRealPointFromScreenPoint(diameterPointList_3
					.get(i));
			// Real points are stored first because calculateCircleRealMidPoint reads them from
			// these lists.
			diameterRealPointList_1.set(i, point1);
			diameterRealPointList_2.set(i, point2);
			diameterRealPointList_3.set(i, point3);

			// get mid point of that circle
			diameterRealMidPointList.set(i, calculateCircleRealMidPoint(i));
			// The real centre is stored before calculateRealDiameter, which reads it, and its
			// screen image becomes the drawn centre marker.
			diameterMidPointList.set(i,
					calculateScreenPointFromRealPoint(diameterRealMidPointList
							.get(i)));

			// calculate the radius and center point
			float radius = calculateRealDiameter(i) / 2;
			// Centre and radius are in real units; the outline is sampled in real space before
			// conversion.
			float centerX = diameterRealMidPointList.get(i).x;
			float centerY = diameterRealMidPointList.get(i).y;

			// divide circle into 72 segments
			for (int j = 0; j < 72; j++) {
				// Steps of 5 degrees: j = 0 gives offset (0, r) and j = 18 gives (r, 0).
				double angle = j * 2 * Math.PI / 72;

				// calculate end points of each segment
				float xp = (float) Math.sin(angle) * radius;
				// Each real sample is converted separately, so perspective bends the screen
				// outline.
				float yp = (float) Math.cos(angle) * radius;
				PointF p = calculateScreenPointFromRealPoint(new PointF(xp
						+ centerX, yp + centerY));
				// Writes into the preallocated array for circle i.
				diameterSegmentPoints.get(i)[j] = p;
			}
		}
	}

	/**
	 * Circumcentre of the three real points, from the perpendicular bisectors of chords 1-2 and
	 * 2-3 with slopes ma and mb. Points (-3,4), (4,3), (3,-4) give ma = -1/7, mb = 7, and centre
	 * (0, 0).
	 */
	public PointF calculateCircleRealMidPoint(int index) {
		float x1 = diameterRealPointList_1.get(index).x;
		float y1 = diameterRealPointList_1.get(index).y;
		float x2 = diameterRealPointList_2.get(index).x;
		float y2 = diameterRealPointList_2.get(index).y;
		float x3 = diameterRealPointList_3.get(index).x;
		float y3 = diameterRealPointList_3.get(index).y;

		// shift coordinates slightly to avoid zero or infinite slopes
		if (y1 == y2)
			y1 += 0.1;

		// The 0.1 shifts keep both chord slopes finite and ma non-zero, since ma is a divisor in
		// the y formula below. Three collinear points give mb equal to ma, and the x denominator
		// becomes zero.
		if (x2 == x3)
			x2 += 0.1;

		if (x1 == x2)
			x1 += 0.1;

		// Slopes of chords 1-2 and 2-3; multiplying by 1.00 makes the division double precision.
		double ma = (y2 - y1) * 1.00 / (x2 - x1);
		double mb = (y3 - y2) * 1.00 / (x3 - x2);

		// x of the bisector intersection; for the example points the numerator is -8 + 7 + 1 = 0,
		// so x = 0.
		float xp = (float) ((ma * mb * (y1 - y3) + mb * (x1 + x2) - ma
				* (x2 + x3)) / (2 * (mb - ma)));
		// y from the perpendicular bisector of chord 1-2 through its midpoint: -(0 - 0.5) / (-1/7)
		// + 3.5 = 0 for the example.
		float yp = (float) ((-1 * (xp - (x1 + x2) * 1.00 / 2) / ma) + ((y1 + y2) * 1.00 / 2));
		return new PointF(xp, yp);
	}

	/**
	 * Twice the real distance from the centre to the first point; it relies on
	 * diameterRealMidPointList being current for this index.
	 */
	public float calculateRealDiameter(int index) {
		float diameter = 0;
		float x1 = diameterRealPointList_1.get(index).x;
		float y1 = diameterRealPointList_1.get(index).y;
		float x2 = diameterRealMidPointList.get(index).x;
		float y2 = diameterRealMidPointList.get(index).y;

		// calculate the length from mid point to first point of the circle
		diameter = (float) Math.sqrt((Math.pow(x1 - x2, 2) + Math.pow(
				(y1 - y2), 2))) * 2;
		return diameter;
	}

	/**
	 * Draws the circle as 72 outline segments plus 72 fan triangles from the screen centre, then a
	 * centre marker and a result box stacked by index.
	 */
	public void calculateDiameterAndDraw(Canvas canvas, Paint fillPaint,
			int index) {
		// Wraps the last outline point back to the first so the outline closes.
		for (int i = 0; i < diameterSegmentPoints.get(index).length; i++) {
			// The highlight depends only on the selected index, not on whether the last tap picked
			// a point.
			int j = i + 1 == diameterSegmentPoints.get(index).length ? 0 : i + 1;

			// draw the segment lines
			if (diameterSelectedLine == index)
				canvas.drawLine(diameterSegmentPoints.get(index)[i].x,
						diameterSegmentPoints.get(index)[i].y,
						diameterSegmentPoints.get(index)[j].x,
						diameterSegmentPoints.get(index)[j].y,
						diameterSelectedLinePaint);
			else
				canvas.drawLine(diameterSegmentPoints.get(index)[i].x,
						diameterSegmentPoints.get(index)[i].y,
						diameterSegmentPoints.get(index)[j].x,
						diameterSegmentPoints.get(index)[j].y, linePaint);

			// Each wedge from the centre to one outline segment is filled separately, which
			// together fills the circle's image.
			Path path = new Path();
			path.moveTo(this.diameterMidPointList.get(index).x,
					this.diameterMidPointList.get(index).y);
			path.lineTo(diameterSegmentPoints.get(index)[i].x,
					diameterSegmentPoints.get(index)[i].y);
			path.lineTo(diameterSegmentPoints.get(index)[j].x,
					diameterSegmentPoints.get(index)[j].y);
			canvas.drawPath(path, fillPaint);

		}

		// draw the center circle of the calculated diameter
		canvas.drawCircle(this.diameterMidPointList.get(index).x,
				this.diameterMidPointList.get(index).y, 8, unitFillPaint);
		// An 8 px circle and a cross two margins long mark the centre.
		canvas.drawCircle(this.diameterMidPointList.get(index).x,
				this.diameterMidPointList.get(index).y, 8, thinLinePaint);
		// The cross spans one margin on each side of the centre.
		canvas.drawLine(this.diameterMidPointList.get(index).x - sideOffset,
				this.diameterMidPointList.get(index).y,
				this.diameterMidPointList.get(index).x + sideOffset,
				this.diameterMidPointList.get(index).y, linePaint);
		canvas.drawLine(this.diameterMidPointList.get(index).x,
				this.diameterMidPointList.get(index).y - sideOffset,
				this.diameterMidPointList.get(index).x, this.diameterMidPointList
						.get(index).y + sideOffset, linePaint);

		// draw text
		String text = context.getString(R.string.diameter_string)
				+ numberFormat.format(calculateRealDiameter(index)) + unit;
		// append the circle area when enabled
		float circleArea = (float) (Math.pow((calculateRealDiameter(index) / 2),
				2) * Math.PI);
		// With showArea on, the label adds π times the real radius squared: a diameter of 10 gives
		// 78.54.
		if (showArea)
			text += ", " + context.getString(R.string.area_string)
					+ numberFormat.format(circleArea) + unit + "\u00B2";

		// Same result column start as the angle and area boxes.
		int baseTop = (int) Math.max(btnHeight,
				1.2f * ((ON3DMeasureActivity) context).adHeight);
		Rect bounds = new Rect();
		angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
		int w = bounds.width();
		int h = bounds.height();
		int left = sideOffset * 2;
		// Each circle's box moves down by seven margins plus one text height per index.
		int top = baseTop + sideOffset * 7 * index + h * index;
		int right = sideOffset * 6 + w;
		int bottom = baseTop + sideOffset * 7 * index + h * index + h
				+ sideOffset * 4;
		Rect r = new Rect(left, top, right, bottom);
		RectF rf = new RectF(r);
		canvas.drawRoundRect(rf, r.height() / 4, r.height() / 4, fillPaint);
		canvas.drawText(text, left + 2 * sideOffset, baseTop + 2
				* sideOffset + h + sideOffset * 7 * index + h * index,
				angleResultTextPaint);
	}
	
	/**
	 * Loads the picture file, centre-crops it to the screen's aspect ratio, scales it to the
	 * screen and shows it as the view background. Any failure is caught and printed, leaving the
	 * previous background and bitmaps.
	 */
	public void setBackground() {
		// If decodeFile cannot read the file it returns null, and the width call below throws; the
		// catch handles that.
		try {
			File folder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "/ON-3D-CamMeasure");
			// Creates the app folder if needed so the path resolves.
			folder.mkdirs();
			File file = new File(folder, bitFileName);
			String absolutePath = file.getAbsolutePath();

			// load bitmap from specified file path
			bit_original = BitmapFactory.decodeFile(absolutePath);

			// current image dimensions for screen rotate
			int w = bit_original.getWidth();
			int h = bit_original.getHeight();
			// Aspect ratios in floating point for choosing the crop direction.
			float bitmapRatio = w / (h * 1.0f);
			float screenRatio = screenWidth / (screenHeight * 1.0f);

			// If screen with image bit-map ratio not match
			// scale image to fill screen
			if (screenHeight * w != screenWidth * h) {
				// Cross-multiplied integers decide whether the aspects differ without float
				// rounding. A 4000 by 3000 picture on a 1920 by 1080 screen is narrower than the
				// screen, so its height is cut to 2250 starting 375 px down.
				if (bitmapRatio < screenRatio) {
					int newH = (int) (w / screenRatio);
					bit_original = Bitmap.createBitmap(bit_original, 0,
							(h - newH) / 2, w, newH);
				} else {
					// A picture wider than the screen keeps its full height and loses equal strips
					// left and right.
					int newW = (int) (h * screenRatio);
					bit_original = Bitmap.createBitmap(bit_original,
							(w - newW) / 2, 0, newW, h);
				}
			}
			
			// After cropping, the scale to the screen is uniform, so the width ratio alone serves
			// both axes; for the 4000 px crop on 1920 px it is about 2.08.
			bit_screen = Bitmap.createScaledBitmap(bit_original, screenWidth, screenHeight, true);

			// calculate ratio of image to screen size ( to fit screen )
			bitOriginalScreenRatio = bit_original.getWidth() / (bit_screen.getWidth() * 1f);

			// set bitmap to current display
			setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
		} catch (Exception e) {
			// The stack trace is printed and the method returns without changing the background.
			e.printStackTrace();
		}
	}
	
	/**
	 * Fully transparent background, so whatever lies beneath the view shows through.
	 */
	public void clearBackground() {
		setBackgroundColor(0x00FFFFFF);
	}
	
	/**
	 * Same centre-crop and scaling as setBackground, applied to a bitmap that is already loaded;
	 * when aspects match the given bitmap itself becomes bit_original.
	 */
	public void setBackgroundWithGalleryImage(Bitmap bitmapGalleryImage) {
		// current image dimensions for screen rotate
		int w = bitmapGalleryImage.getWidth();
		int h = bitmapGalleryImage.getHeight();
		float bitmapRatio = w / (h * 1.0f);
		float screenRatio = screenWidth / (screenHeight * 1.0f);

		// If screen with image bitmap ratio not match
		// scale image to fill screen
		if (screenHeight * w != screenWidth * h) {
			// Narrower picture: full width kept and height cut to width / screenRatio, centred
			// vertically.
			if (bitmapRatio < screenRatio) {
				int newH = (int) (w / screenRatio);
				bit_original = Bitmap.createBitmap(bitmapGalleryImage, 0,
						(h - newH) / 2, w, newH);
			} else {
				int newW = (int) (h * screenRatio);
				bit_original = Bitmap.createBitmap(bitmapGalleryImage,
						(w - newW) / 2, 0, newW, h);
			}
		} else {
			// Matching aspect: no crop, the caller's bitmap is used as is.
			bit_original = bitmapGalleryImage;
		}
		
		// Scaled copy for display; the zoom box reads the uncropped resolution through the ratio
		// below.
		bit_screen = Bitmap.createScaledBitmap(bit_original, screenWidth, screenHeight, true);

		// calculate image ratio to chosen object size
		bitOriginalScreenRatio = bit_original.getWidth() / (bit_screen.getWidth() * 1f);

		// set bitmap to current layout
		setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
	}
	
	/**
	 * Switches the display unit. The reference size is converted, the stored custom size is kept
	 * in the new unit, calibration and real-unit caches are rebuilt from the converted size, and
	 * the new unit is saved.
	 */
	public void setUnit(String newUnit) {
		String oldUnit = this.unit;
		// Converted from the unit still in the field; the field changes only at the end.
		calWidth = convertUnit(oldUnit, newUnit, calWidth);
		calHeight = convertUnit(oldUnit, newUnit, calHeight);

		float customWidth, customHeight;
		customWidth = pref.getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);

		// When the custom object is active, the converted reference size is itself the custom
		// size, so it replaces the stored one.
		if (calRefObject.equals("Custom Object")) {
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, calWidth);
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, calHeight);
			pref_editor.commit();
		} else {
			customWidth = pref.getFloat(
					ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
			customHeight = pref.getFloat(
					ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);

			// Otherwise the stored custom size is converted as well, so both stay in the same unit
			// as the display.
			customWidth = convertUnit(oldUnit, newUnit, customWidth);
			customHeight = convertUnit(oldUnit, newUnit, customHeight);
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF,
					customWidth);
			pref_editor.putFloat(
					ON3DMeasureActivity.CUSTOM_HEIGHT_PREF,
					customHeight);
			pref_editor.commit();
		}

		// calDiagonal and lps follow the converted size, so the caches rebuilt next hold values in
		// the new unit.
		renewCalibrationParameters();
		updateAreaRealPointList();
		updateDiameterRealPointList();

		// store the new unit
		this.unit = newUnit;
		// The unit field is assigned just before this, after the recalculation, which reads only
		// the converted sizes.
		pref_editor.putString(ON3DMeasureActivity.UNIT_PREF, unit);
		pref_editor.commit();
	}
	
	/**
	 * Converts through millimetres: first multiplies by the factor of unit1, then divides by the
	 * factor of unit2. 10 in to cm is 10 * 25.4 = 254 mm, then 25.4 cm; any unrecognised unit,
	 * including "mm", applies no factor.
	 */
	public float convertUnit(String unit1, String unit2, float value) {
		float newValue = value;

		// Step into millimetres.
		if (unit1.equals("cm"))
			newValue *= 10;
		else if (unit1.equals("m"))
			newValue *= 1000;
		else if (unit1.equals("yd"))
			newValue *= 914.4f;
		else if (unit1.equals("ft"))
			newValue *= 304.8f;
		else if (unit1.equals("in"))
			newValue *= 25.4f;

		// Step out of millimetres into the target unit.
		if (unit2.equals("cm"))
			newValue /= 10;
		else if (unit2.equals("m"))
			newValue /= 1000;
		else if (unit2.equals("yd"))
			newValue /= 914.4f;
		else if (unit2.equals("ft"))
			newValue /= 304.8f;
		else if (unit2.equals("in"))
			newValue /= 25.4f;

		return newValue;
	}
	
	/**
	 * Accepts a tap whose perpendicular distance to the line through p1 and p2 is under 30 px and
	 * whose foot on that line lies between the ends, allowing 9 px of slack. For line
	 * (0,100)-(200,100), tap (50,120) hits; tap (250,100) fails because its foot is beyond an end.
	 */
	public boolean isLineClicked(PointF p1, PointF p2, int clickX, int clickY) {
		// checks whether the click lies close to the segment between
		// p1 ( x1, y1) and p2 ( x2, y2)
		int x1 = (int) p1.x;
		// Endpoints are truncated to integers before the test.
		int y1 = (int) p1.y;
		int x2 = (int) p2.x;
		int y2 = (int) p2.y;

		float a, b, c, x, y;
		a = b = 0;

		// for vertical line
		if (x1 == x2) {
			// Vertical line: the foot of the perpendicular has the line's x and the tap's y.
			x = x1;
			y = clickY;
			a = 1;
			b = 0;
			c = -x1;
		}

		// for horizontal line and for other line
		else {
			if (y1 == y2) {
				// Horizontal line: the foot has the tap's x and the line's y.
				y = y1;
				x = clickX;
				a = 0;
				b = -1;
				c = y1;
			} else {
				// a is the slope of the requested line
				a = (y1 - y2) * 1f / (x1 - x2);
				// Same a*x + b*y + c form as getLineEquation, used for the distance formula below.
				b = -1;
				c = y1 - a * x1;

				// the requested line as y = m1*x + c1
				float m1, m2, c1, c2;
				m1 = a;
				c1 = y1 - m1 * x1;

				// perpendicular line through the click point
				m2 = -1 / a;
				// The perpendicular through the tap has slope -1/a; a is non-zero here because y1
				// differs from y2.
				c2 = clickY - m2 * clickX;

				// solving for finding the common point of two lines ( the
				// intersection point)
				x = (c2 - c1) / (m1 - m2);
				// x and y are the foot of the perpendicular, where the two lines cross.
				y = m1 * x + c1;
			}
		}

		// If the foot lies between the ends, its distances to them add up to the segment length;
		// outside, the sum is larger.
		double dxt = Math.sqrt(Math.pow(x - x1, 2) + Math.pow(y - y1, 2));
		double dty = Math.sqrt(Math.pow(x2 - x, 2) + Math.pow(y2 - y, 2));
		double dxy = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
		// Standard point-to-line distance |a*x + b*y + c| / sqrt(a² + b²).
		float distanceClickToLine = Math.abs(a * clickX + b * clickY + c)
				/ (float) (Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)));

		// Both limits are fixed pixel values, independent of point size or screen density.
		return (distanceClickToLine < 30 && (dxt + dty) > dxy - 9
				&& (dxt + dty) < dxy + 9);
	}
	
	/**
	 * Writes the measurement text at the segment's midpoint, rotated to lie along the segment. The
	 * second parameter is the text paint despite its name and shadows the linePaint field.
	 */
	public void drawDimension(Canvas canvas, Paint linePaint, PointF p1,
			PointF p2, float realLength) {
		float x, y;

		float x1 = p1.x;
		float y1 = p1.y;
		float x2 = p2.x;
		float y2 = p2.y;

		// find the mid point from two given points
		x = (x1 + x2) / 2;
		// Midpoint where the text is centred.
		y = (y1 + y2) / 2;

		// calculate the rotate angle
		float rotate = 0;

		// atan returns -90 to 90 degrees, so the text is never upside down; a segment from (0,0)
		// to (100,100) gives 45 degrees, and a vertical one 90.
		if (x1 == x2) {
			rotate = 90;
		} else {
			if (y1 == y2) {
				rotate = 0;
			} else {
				rotate = (float) (Math.atan((y1 - y2) / (x1 - x2)) * 180 / Math.PI);
			}
		}

		// draw the dimension unit
		String text = numberFormat.format(realLength) + unit;
		// Text width is measured so the text can be centred on the midpoint.
		Rect bounds = new Rect();
		linePaint.getTextBounds(text, 0, text.length(), bounds);
		int w = bounds.width();
		int h = bounds.height();

		// Saving and restoring keeps the rotation from affecting later drawing.
		canvas.save();
		canvas.rotate(rotate, x, y);
		// Drawn one margin above the line in the rotated frame, centred on the midpoint.
		canvas.drawText(text, x - w / 2, y - sideOffset, linePaint);
		canvas.restore();
	}
	
	/**
	 * Reloads the reference size when the stored object name changed; the custom object is
	 * reloaded even under the same name because its stored size can change while the name stays.
	 */
	public void updateRefObject() {
		String newRefObject = pref.getString(ON3DMeasureActivity.REF_OBJECT_PREF,
				"Credit Card");
		// Calibration parameters are recomputed, but the real-unit caches are refreshed separately
		// by finalizeCalibrateObject.
		if (!newRefObject.equals(calRefObject) || newRefObject.equals("Custom Object")) {
			calRefObject = newRefObject;
			getCalibrateObjectDimensions();
			renewCalibrationParameters();
		}
	}
	
	/**
	 * Refreshes the area and circle caches after a calibration change.
	 */
	public void finalizeCalibrateObject() {
		updateAreaRealPointList();
		updateDiameterRealPointList();
	}
	
	/**
	 * Sets calWidth and calHeight for the named reference object. Presets are in millimetres and
	 * are divided into the current unit; the custom size is read from preferences as stored, which
	 * setUnit keeps in the current unit. An unknown name leaves the previous values.
	 */
	public void getCalibrateObjectDimensions() {
		if (calRefObject.equals("Credit Card")) {
			calWidth = 85.2f;
			calHeight = 53.7f;
		} else if (calRefObject.equals("A4 Paper")) {
			// A4 in millimetres; in "cm" it becomes 29.7 by 21.
			calWidth = 297;
			calHeight = 210;
		} else if (calRefObject.equals("Paper (Letter Size)")) {
			calWidth = 279.4f;
			calHeight = 215.9f;
		} else if (calRefObject.equals("A3 Paper")) {
			calWidth = 420;
			calHeight = 297;
		} else if (calRefObject.equals("Custom Object")) {
			// The default when no custom size was stored is 80 by 80.
			calWidth = pref.getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
			calHeight = pref.getFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);
		}

		// Presets only: the custom branch is excluded from every unit division.
		if (unit.equals("cm") && !calRefObject.equals("Custom Object")) {
			calWidth /= 10;
			calHeight /= 10;
		} else if (unit.equals("m") && !calRefObject.equals("Custom Object")) {
			calWidth /= 1000;
			calHeight /= 1000;
		} else if (unit.equals("yd") && !calRefObject.equals("Custom Object")) {
			calWidth /= 914.4f;
			calHeight /= 914.4f;
		} else if (unit.equals("ft") && !calRefObject.equals("Custom Object")) {
			calWidth /= 304.8f;
			calHeight /= 304.8f;
		} else if (unit.equals("in") && !calRefObject.equals("Custom Object")) {
			calWidth /= 25.4f;
			calHeight /= 25.4f;
		}
	}

    /**
     * Derives the calibration from the four corners: the real diagonal length, its pixel length,
     * which end of diagonal 3-1 is the origin, the calM and app values from how the other diagonal
     * splits it, and the two intersections of opposite sides. Call it after any corner change and
     * before converting points.
     */
    public void renewCalibrationParameters() {
        // Real diagonal; for an A4 sheet in millimetres sqrt(297² + 210²) ≈ 363.7.
        calDiagonal = (float) Math.sqrt(Math.pow(calWidth, 2) + Math.pow(calHeight, 2));
        // Pixel length of diagonal 3-1 on screen.
        calDiagonalPixel = getPixelBetweenPoints(calibratePointList.get(3), calibratePointList.get(1));

        // The two diagonals 3-1 and 2-0; okpoint is where they cross.
        float[] diaspan_line = getLineEquation(calibratePointList.get(3), calibratePointList.get(1));
        float[] xy_line = getLineEquation(calibratePointList.get(2), calibratePointList.get(0));
        PointF okpoint = getIntersectPoint(diaspan_line, xy_line);
        float o_p1_dis = getPixelBetweenPoints(calibratePointList.get(1), okpoint);
        float o_p2_dis = getPixelBetweenPoints(okpoint, calibratePointList.get(3));

        // The corner farther from the crossing becomes the origin. If the crossing is 120 px from
        // corner 1 and 80 px from corner 3, corner 1 is the origin, calM comes from
        // calculateM(120, 80) with ratio 1.5, and app divides by 120.
        if (o_p1_dis <= o_p2_dis) {
            calOriginPoint = calibratePointList.get(3);
            calOppositePoint = calibratePointList.get(1);
            calM = calculateM(o_p2_dis, o_p1_dis);
            app = calculateAngleA(calM) / o_p2_dis; //a'(h')
        } else {
            calOriginPoint = calibratePointList.get(1);
            calOppositePoint = calibratePointList.get(3);
            calM = calculateM(o_p1_dis, o_p2_dis);
            app = calculateAngleA(calM) / o_p1_dis; //a'(h')
        }

        // Stored for calculateRealPointFromScreenPoint, which projects points onto this line.
        diagonalLine = diaspan_line;
        // Pixel vector from origin to opposite corner along the diagonal.
        span_x = calOppositePoint.x - calOriginPoint.x;
        span_y = calOppositePoint.y - calOriginPoint.y;

        // Real length per unit of the tangent expression in the distance conversions; calM's
        // 0.000001 floor keeps this division finite.
        lps = calDiagonal / (2 * calM);

        // Lines through opposite sides: 3-0 with 2-1, and 3-2 with 0-1.
        float[] hl_x = getLineEquation(calibratePointList.get(3), calibratePointList.get(0));
        float[] hl_y = getLineEquation(calibratePointList.get(2), calibratePointList.get(1));
        float[] wl_x = getLineEquation(calibratePointList.get(3), calibratePointList.get(2));
        float[] wl_y = getLineEquation(calibratePointList.get(0), calibratePointList.get(1));
        // Intersections of the opposite sides; grid lines and conversions fan out from these two
        // points.
        calIntersectPoint_x = getIntersectPoint(hl_x, hl_y);
        calIntersectPoint_y = getIntersectPoint(wl_x, wl_y);
    }

    /**
     * Rebuilds the points on the calibration diagonal at whole multiples of calDiagonal: the
     * origin, 15 points forwards and up to itbound points backwards. It reads calOriginPoint,
     * calM, span and calDiagonalPixel, so it must follow renewCalibrationParameters.
     */
    public void renewGridIntersectPoints() {
        diagonalIntersectList.clear();
        // Backward count is 1 / (2 * calM) truncated and capped at 15: calM 0.05 gives 10 points,
        // and the floor 0.000001 gives the cap of 15.
        int itbound = (int) (1.0 / (2 * calM));
        if (itbound > 15) {
            itbound = 15;
        }

        // The origin itself, at real distance zero, is the first grid point.
        diagonalIntersectList.add(calOriginPoint);
        float origin_x = calOriginPoint.x;
        float origin_y = calOriginPoint.y;
        for (int a = 1; a < 16; a++) {
            // mt is the pixel distance for a real diagonal multiple divided by the diagonal's
            // pixel length; scaling the span vector by it steps along the diagonal.
            float mt = calculatePixelFromRealDistance(a * calDiagonal) / calDiagonalPixel;//real pixel times multi = measure pixel
            float pxdis = span_x * mt;
            float pydis = span_y * mt;
            PointF npoint = new PointF(pxdis + origin_x, pydis + origin_y);
            diagonalIntersectList.add(npoint);
        }

        // Negative real distances step back past the origin, away from the opposite corner.
        for (int b = 1; b < itbound + 1; b++) {
            float mt = calculatePixelFromRealDistance(-b * calDiagonal) / calDiagonalPixel;//real pixel times multi = measure pixel
            float pxdis = span_x * mt;
            float pydis = span_y * mt;
            PointF npoint = new PointF(pxdis + origin_x, pydis + origin_y);
            diagonalIntersectList.add(npoint);
        }
    }

    /**
     * Draws two families of grid lines: from each intersection point through every diagonal grid
     * point, extended past the screen. In calibration mode the diagonal grid points are also
     * marked.
     */
    public void plotGrid(Canvas canvas) {
        //plot horizontal
        for (int a = 0; a < diagonalIntersectList.size(); a++) {
            // Scale factor so the end lies 2 * screenWidth plus twice the distance beyond the
            // start: at 500 px with a 1920 px screen, mt is 9.68 and the line is 4840 px long.
            float mt = (screenWidth * 2) / getPixelBetweenPoints(calIntersectPoint_x, diagonalIntersectList.get(a)) + 2;
            // Start plus mt times the vector to the diagonal point, which extends the line through
            // that point.
            float fx_prop = calIntersectPoint_x.x + mt * (diagonalIntersectList.get(a).x - calIntersectPoint_x.x);
            float fy_prop = calIntersectPoint_x.y + mt * (diagonalIntersectList.get(a).y - calIntersectPoint_x.y);
            PointF nend = new PointF(fx_prop, fy_prop);
            drawGridLine(calIntersectPoint_x, nend, canvas);
        }
        //plot vertical
        for (int a = 0; a < diagonalIntersectList.size(); a++) {
            float mt = (screenWidth * 2) / getPixelBetweenPoints(calIntersectPoint_y, diagonalIntersectList.get(a)) + 2;
            float fx_prop = calIntersectPoint_y.x + mt * (diagonalIntersectList.get(a).x - calIntersectPoint_y.x);
            float fy_prop = calIntersectPoint_y.y + mt * (diagonalIntersectList.get(a).y - calIntersectPoint_y.y);
            PointF nend = new PointF(fx_prop, fy_prop);
            drawGridLine(calIntersectPoint_y, nend, canvas);
        }

        // Calibration mode marks each diagonal grid point with a 6 px dot.
        if (mode == 0) {
            for (int a = 0; a < diagonalIntersectList.size(); a++)
                canvas.drawCircle(diagonalIntersectList.get(a).x, diagonalIntersectList.get(a).y, 6, areaFillPaint);
        }
    }

    /**
     * With the camera on, grid lines are drawn only in calibration mode; without the camera they
     * are always drawn.
     */
    public void drawGridLine(PointF start, PointF end, Canvas canvas) {
        if (!((ON3DMeasureActivity) context).cameraOn || mode == 0) {
            canvas.drawLine(start.x, start.y, end.x, end.y, gridLinePaint);
        }
    }

    //(x1,y1) (x2,y2)
    public float[] getLineEquation(PointF f1, PointF f2) {
        // Returns [a, b, c] for a*x + b*y + c = 0. Non-vertical lines use b = -1, so a is the
        // slope and c the y-intercept: (0,1) and (2,5) give 2x - y + 1 = 0. Vertical lines give
        // [1, 0, -x]; horizontal ones [0, -1, y].
        float x1, y1, x2, y2;
        x1 = f1.x;
        y1 = f1.y;
        x2 = f2.x;
        y2 = f2.y;
        float a, b, c;
        // Equal x would divide by zero in the slope, so the vertical form is used.
        if (x1 == x2) {//vertical line x=k
            a = 1;
            b = 0;
            c = -x1;
        } else if (y1 == y2) {//parallel to x
            a = 0;
            b = -1;
            c = y1;
        } else {//has slope
            // Slope from the two points; the horizontal case above already covers a zero slope.
            a = (y1 - y2) / (x1 - x2);
            b = -1;
            c = y1 - x1 * a;
        }
        //ax+by+c=0
        return new float[]{a, b, c};
    }

    /**
     * Intersects two lines in getLineEquation's form. Exactly parallel vertical or horizontal
     * pairs are tilted slightly so they meet far away; a horizontal/vertical mix is read off
     * directly; otherwise Cramer's rule applies. Lines y = x and y = -x + 2 give (1, 1).
     */
    public PointF getIntersectPoint(float[] line_1, float[] line_2) {
        float l1a = line_1[0];
        float l1b = line_1[1];
        float l1c = line_1[2];
        float l2a = line_2[0];
        float l2b = line_2[1];
        float l2c = line_2[2];

        float x, y;
        // Both vertical: opposite tiny tilts turn them into steep lines that cross at a large but
        // finite point.
        if (l1a == 1 && l2a == 1 && l1b == 0 && l2b == 0) {//both are vertical, tilt them slightly so they intersect
            l1a = 1.00001f;
            l2a = 0.99999f;
            l1b = 0.00001f;
            l2b = -0.00001f;
        } else if (l1a == 0 && l2a == 0 && l1b == -1 && l2b == -1) {//both are horizontal, tilt them slightly so they intersect
            l1a = 0.00001f;
            l2a = -0.00001f;
            l1b = -1.00001f;
            l2b = -0.99999f;
        }

        if (l1a == 0 && l1b == -1 && l2a == 1 && l2b == 0) {
            x = (-l2c) / l2a;
            y = (-l1c) / l1b;
        } else if (l1a == 0 && l1b == -1) {
            x = (l2b * ((l1c / (-1)) - (l2c / l2b))) / l2a;
            y = (-l1c) / l1b;
        } else if (l2a == 0 && l2b == -1 && l1a == 1 && l1b == 0) {
            x = (-l1c) / l1a;
            y = (-l2c) / l2b;
        } else if (l2a == 0 && l2b == -1) {
            x = (l1b * ((l2c / (-1)) - (l1c / l1b))) / l1a;
            y = (-l2c) / l2b;
        } else {
            // General case by Cramer's rule; for y = x and y = -x + 2 the denominator is -2 and
            // the result (1, 1).
            float denominator = l2b * l1a - l1b * l2a;
            y = (l1c * l2a - l1a * l2c) / denominator;
            x = (l2c * l1b - l1c * l2b) / denominator;
        }

        return new PointF(x, y);
    }

    /**
     * Finds the mn at which calculateABratio reaches the ratio l_ / w_ by stepping upward in
     * passes of 1, 0.1, 0.01, 0.001, 0.0001 and 0.00001. Each pass stops at the first value whose
     * ratio is not below the target, steps back one, and scans the next finer step over one step
     * of the coarser pass. The result's absolute value is returned.
     */
    public double calculateM(float l_, float w_) {
        double a, b, rat, bound;
        double up = 0.000001;

        // Callers pass the longer diagonal part first, so the ratio is at least 1.
        rat = l_ / w_;
        // A ratio of 1 or less skips the search and returns 0.000001; at mn = 0 calculateABratio
        // itself is 1.
        if (rat > 1) {
            //coarse-to-fine search: each pass restarts one step below the previous hit
            b = -1;
            // Integer pass from 0, stopping at the first hit or when b reaches 20.
            do {
                b = b + 1;
            } while (calculateABratio(b) < rat && b < 20);
            // Steps back one so the next, finer pass starts below the crossing.
            b = b - 1;
            bound = 1 + b;
            a = b - 0.1;
            // Tenths pass, limited to one unit above the previous pass's start.
            do {
                a = a + 0.1;
            } while (calculateABratio(a) < rat && a < bound);
            a = a - 0.1;
            bound = 0.1f + a;
            b = a - 0.01;
            do {
                b = b + 0.01;
            } while (calculateABratio(b) < rat && b < bound);
            b = b - 0.01;
            bound = 0.01f + b;
            a = b - 0.001;
            do {
                a = a + 0.001;
            } while (calculateABratio(a) < rat && a < bound);
            a = a - 0.001;
            bound = 0.001f + a;
            b = a - 0.0001;
            do {
                b = b + 0.0001;
            } while (calculateABratio(b) < rat && b < bound);
            b = b - 0.0001;
            bound = 0.0001f + b;
            a = b - 0.00001;
            do {
                a = a + 0.00001;
            } while (calculateABratio(a) < rat && a < bound);
            // Keeps the result at least 0.000001, since lps and the grid bound divide by calM.
            if (a < 0.000001) {
                a = up;
            }
        } else {
            // Same floor value for ratios not above 1.
            a = up;
        }
        return Math.abs(a);
    }

    /**
     * Ratio of two triangle angles in degrees for a given mn, built with the law of cosines.
     * Cosines above 1 are treated as 0.000001 degrees and negative ones as 89.999999, and
     * exact-zero angles are lifted, so the division is finite. At mn = 0 both angles are lifted to
     * 0.000001 and the ratio is 1.
     */
    public double calculateABratio(double mn) {
        double ABratio = 0;
        double da, B, C;
        double acosa, acosb;

        // 1 / sin(90 - angleW degrees), equal to 1 / cos(angleW); with angleW 5 this is about
        // 1.0038.
        da = 1 / Math.sin((90 - angleW) * Math.PI / 180);

        // B and C are side lengths that grow with mn, forming triangles with da.
        double boab = Math.pow(da, 2) + 2 * mn + Math.pow(mn, 2);
        B = Math.sqrt(boab);
        double coac = Math.pow(da, 2) + 4 * mn + 4 * Math.pow(mn, 2);
        C = Math.sqrt(coac);

        // Law of cosines: cosa for the angle between da and B opposite side mn, cosb for the angle
        // between B and C opposite mn.
        double cosa = (Math.pow(da, 2) + Math.pow(B, 2) - Math.pow(mn, 2)) / (2 * da * B);
        double cosb = (Math.pow(B, 2) + Math.pow(C, 2) - Math.pow(mn, 2)) / (2 * B * C);
        // Rounding can push a cosine just above 1, which would make acos return NaN; the clamps
        // avoid that.
        if (cosa >= 0 && cosa <= 1) {
            acosa = (Math.acos(cosa) * 180 / Math.PI);
        } else if (cosa > 1) {
            acosa = 0.000001;
        } else {
            acosa = 89.999999;
        }
        if (cosb >= 0 && cosb <= 1) {
            acosb = (Math.acos(cosb) * 180 / Math.PI);
        } else if (cosb > 1) {
            acosb = 0.000001;
        } else {
            acosb = 89.999999;
        }
        // Lifts an exact zero angle so the division below is never by zero.
        if (acosa == 0.000000) {
            acosa = 0.000001;
        }
        if (acosb == 0.000000) {
            acosb = 0.000001;
        }
        // Degrees divided by degrees, so the ratio has no unit.
        ABratio = acosa / acosb;
        return ABratio;
    }

    /**
     * Only the first angle of calculateABratio for mn, in degrees, with the same clamping;
     * renewCalibrationParameters divides it by a pixel length to get app.
     */
    public double calculateAngleA(double mn) //the A angle
    {
        double angleA = 0;
        double da, B, C;
        double acosa;

        // Same da as in calculateABratio, from angleW.
        da = 1 / Math.sin((90 - angleW) * Math.PI / 180);

        double boab = Math.pow(da, 2) + 2 * mn + Math.pow(mn, 2);
        B = Math.sqrt(boab);
        double coac = Math.pow(da, 2) + 4 * mn + 4 * Math.pow(mn, 2);
        C = Math.sqrt(coac);

        double cosa = (Math.pow(da, 2) + Math.pow(B, 2) - Math.pow(mn, 2)) / (2 * da * B);
        if (cosa >= 0 && cosa <= 1) {
            acosa = (Math.acos(cosa) * 180 / Math.PI);
        } else if (cosa > 1) {
            acosa = 0.000001;
        } else {
            acosa = 89.999999;
        }
        if (acosa == 0.000000) {
            acosa = 0.000001;
        }

        angleA = acosa;
        return angleA;
    }

    /**
     * Converts a pixel distance along the calibration diagonal into a real distance: (tan(angleW)
     * * tan(90 - angleW + app * px) - 1) * lps, angles in degrees. At 0 px the two tangents
     * multiply to 1, giving 0; negative pixels give negative distances.
     */
    public float calculateRealDistanceFromPixel(double pxdis) {
        double bh = Math.tan(angleW * Math.PI / 180);
        // app turns pixels into degrees, so the angle grows with distance along the diagonal.
        double otan = Math.tan((90 - angleW + app * pxdis) * Math.PI / 180);
        // Scaled into the current unit by lps.
        double hlrealul = (bh * otan - 1) * lps;
        return (float) hlrealul;
    }

    /**
     * Exact inverse of calculateRealDistanceFromPixel: solves the tangent equation for the angle
     * and divides the angle above 90 - angleW by app. A real distance of 0 gives 0 px.
     */
    public float calculatePixelFromRealDistance(double hlrealul) {
        double bh = Math.tan(angleW * Math.PI / 180);
        // atan(1 / tan(angleW)) equals 90 - angleW, which is why zero distance maps to zero
        // pixels.
        double nApp = (Math.atan((hlrealul / (lps) + 1) / bh) * 180 / Math.PI - (90 - angleW));
        // Divides degrees by degrees per pixel; app must be non-zero.
        double pxdis = nApp / app;

        return (float) pxdis;
    }

    ///point to point: dis to intersect on origin&oppo line to distance
    public PointF calculateRealPointFromScreenPoint(PointF screenPoint) {
        // Projects the screen point from each intersection point onto the calibration diagonal,
        // converts the two distances from the origin into real distances, and scales them by
        // calWidth/calDiagonal and calHeight/calDiagonal into real x and y. The origin corner maps
        // to (0, 0).
        double disx = 0, disy = 0;
        float dis2x, dis2y;
        // Lines from the point to each intersection point; where they cross the diagonal gives the
        // point's x and y positions along it.
        float[] pfx_line = getLineEquation(screenPoint, calIntersectPoint_x);
        float[] pfy_line = getLineEquation(screenPoint, calIntersectPoint_y);
        // Crossing points on the calibration diagonal for each axis.
        PointF rfx_point = getIntersectPoint(pfx_line, diagonalLine);
        PointF rfy_point = getIntersectPoint(pfy_line, diagonalLine);

        // Distances from the origin are positive by default.
        dis2x = getPixelBetweenPoints(calOriginPoint, rfx_point);
        double ffp = getPixelBetweenPoints(calOppositePoint, rfx_point);
        // A crossing farther from the opposite corner than from the origin, and farther than the
        // whole diagonal, lies behind the origin, so its distance is made negative.
        if (ffp > dis2x && ffp > calDiagonalPixel) {
            dis2x = -1 * dis2x;
        }

        dis2y = getPixelBetweenPoints(calOriginPoint, rfy_point);
        double ffp2 = getPixelBetweenPoints(calOppositePoint, rfy_point);
        if (ffp2 > dis2y && ffp2 > calDiagonalPixel) {
            dis2y = -1 * dis2y;
        }

        // Pixel distances along the diagonal become real distances through the tangent formula.
        disx = calculateRealDistanceFromPixel(dis2x);
        disy = calculateRealDistanceFromPixel(dis2y);

        //keep ratio from theoretical calibrate result
        float nrx = (float) ((disx * calWidth) / calDiagonal);
        // Diagonal distances are split into x and y by the reference object's proportions, so
        // corner positions scale with calWidth and calHeight.
        float nry = (float) ((disy * calHeight) / calDiagonal);

        return new PointF(nrx, nry);
    }

    public PointF calculateScreenPointFromRealPoint(PointF rPoint) {
        //span to diagonal line
        double dis2x, dis2y;
        // Converts a real point back to the screen by reversing calculateRealPointFromScreenPoint:
        // each coordinate is placed on the real diagonal, converted to a pixel distance along the
        // screen diagonal, and lines from the two intersection points through those positions are
        // crossed.
        float rx = rPoint.x;
        float ry = rPoint.y;

        // Points on the real diagonal from (0,0) toward (calWidth, calHeight) with the same x, and
        // the same y, as the real point.
        PointF rp_px = new PointF(rx, ((rx * calHeight) / calWidth));//x's point on span
        PointF rp_py = new PointF(((ry * calWidth) / calHeight), ry);//y's point on span
        // Distance along the real diagonal, made negative when the point lies behind the origin,
        // by the same rule as the forward conversion.
        double nflx = getPixelBetweenPoints(new PointF(0, 0), rp_px);
        double ffp = getPixelBetweenPoints(new PointF(calWidth, calHeight), rp_px);

        // Same sign rule as the forward conversion, using calDiagonal in place of
        // calDiagonalPixel.
        if (ffp > nflx && ffp > calDiagonal) {
            nflx = nflx * -1;
        }
        double nfly = getPixelBetweenPoints(new PointF(0, 0), rp_py);
        double ffp2 = getPixelBetweenPoints(new PointF(calWidth, calHeight), rp_py);
        if (ffp2 > nfly && ffp2 > calDiagonal) {
            nfly = nfly * -1;
        }

        // Real diagonal distances become pixel distances on the screen diagonal.
        dis2x = calculatePixelFromRealDistance(nflx);
        dis2y = calculatePixelFromRealDistance(nfly);

        //keep ratio from theoretical calibrate result
        float nrx = (float) (calOriginPoint.x + ((span_x * dis2x) / calDiagonalPixel));
        // Both coordinates come from dis2x scaled by span_x and span_y: a point along the screen
        // diagonal from the origin.
        float nry = (float) (calOriginPoint.y + ((dis2x * span_y) / calDiagonalPixel));
        PointF pg_px = new PointF(nrx, nry);

        // The same placement for the y position.
        nrx = (float) (calOriginPoint.x + ((span_x * dis2y) / calDiagonalPixel));
        nry = (float) (calOriginPoint.y + ((dis2y * span_y) / calDiagonalPixel));
        PointF pg_py = new PointF(nrx, nry);

        //intersect point
        float[] pfx_line = getLineEquation(calIntersectPoint_x, pg_px);
        // Lines from each intersection point through its diagonal position; their crossing is the
        // screen point.
        float[] pfy_line = getLineEquation(calIntersectPoint_y, pg_py);

        return getIntersectPoint(pfx_line, pfy_line);
    }

    /**
     * Text sizes as fractions of screenHeight. On a 1080 px screen "Normal" gives unit 54,
     * dimension 49, angle result 54 and title 67. Unknown strings keep the previous sizes. The
     * null checks let the constructor call this before the paints exist.
     */
    public void setTextSize() {
        if (textSize.equals("Small")) {
            unitTextSize = screenHeight / 24;
            dimensionTextSize = screenHeight / 27;
            angleResultTextSize = screenHeight / 25;
            titleTextSize = screenHeight / 21;
        } else if (textSize.equals("Normal")) {
            unitTextSize = screenHeight / 20;
            dimensionTextSize = screenHeight / 22;
            angleResultTextSize = screenHeight / 20;
            titleTextSize = screenHeight / 16;
        } else if (textSize.equals("Large")) {
            unitTextSize = screenHeight / 17;
            dimensionTextSize = screenHeight / 18;
            angleResultTextSize = screenHeight / 17;
            titleTextSize = screenHeight / 14;
        }

        // Applies the sizes to paints that already exist; the constructor's paints read the fields
        // instead.
        if (unitTextPaint != null) {
            unitTextPaint.setTextSize(unitTextSize);
        }
        if (rlTextPaint != null) {
            rlTextPaint.setTextSize(unitTextSize);
        }
        if (dimensionTextPaint != null) {
            dimensionTextPaint.setTextSize(dimensionTextSize);
        }
        if (calDimensionTextPaint != null) {
            calDimensionTextPaint.setTextSize(dimensionTextSize);
        }
        if (angleResultTextPaint != null) {
            angleResultTextPaint.setTextSize(angleResultTextSize);
        }
        if (verticalityTextPaint != null) {
            verticalityTextPaint.setTextSize(unitTextSize);
        }
        if (titleTextPaint != null) {
            titleTextPaint.setTextSize(titleTextSize);
        }
        if (picResTextPaint != null) {
            picResTextPaint.setTextSize(unitTextSize);
        }
    }

    /**
     * Parses the line width preference and applies it to every stroke paint; a value that is not
     * an integer makes Integer.parseInt throw.
     */
    public void setLineWidth() {
        // The thin paint takes half as a float, the grid paint an integer half.
        lineWidthValue = Integer.parseInt(lineWidth);
        if (linePaint != null) {
            linePaint.setStrokeWidth(lineWidthValue);
        }
        if (thinLinePaint != null) {
            thinLinePaint.setStrokeWidth(lineWidthValue / 2f);
        }
        if (calibrateLinePaint != null) {
            calibrateLinePaint.setStrokeWidth(lineWidthValue);
        }
        if (lengthSelectedLinePaint != null) {
            lengthSelectedLinePaint.setStrokeWidth(lineWidthValue);
        }
        if (angleSelectedLinePaint != null) {
            angleSelectedLinePaint.setStrokeWidth(lineWidthValue);
        }
        if (areaSelectedLinePaint != null) {
            areaSelectedLinePaint.setStrokeWidth(lineWidthValue);
        }
        if (diameterSelectedLinePaint != null) {
            diameterSelectedLinePaint.setStrokeWidth(lineWidthValue);
        }
        if (calibrateSelectedLinePaint != null) {
            calibrateSelectedLinePaint.setStrokeWidth(lineWidthValue);
        }
        // Integer division: 3 gives 1.
        if (gridLinePaint != null) {
            gridLinePaint.setStrokeWidth(lineWidthValue / 2);
        }
    }

    /**
     * Handle diameter as a fraction of screenHeight: on 1080 px "Normal" is 135, so taps within 67
     * px of a point select it. Unknown strings keep the previous value.
     */
    public void setPointSize() {
        if (pointSize.equals("Very Small")) {
            pointDiameter = screenHeight / 14;
        } else if (pointSize.equals("Small")) {
            pointDiameter = screenHeight / 11;
        } else if (pointSize.equals("Normal")) {
            pointDiameter = screenHeight / 8;
        } else if (pointSize.equals("Large")) {
            pointDiameter = screenHeight / 6;
        }
    }

    /**
     * Registers the accelerometer listener at the fastest rate, only when not already on,
     * verticality is enabled, the camera is on and a sensor exists. The listener redraws every
     * seventh event.
     */
    public void startSensor() {
        if (!onSensor) {
            if (showVerticality) {
                if (((ON3DMeasureActivity) context).cameraOn) {
                    // The sensor service is looked up on each call; nothing is cached.
                    SensorManager sensormanager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                    Sensor sensor = sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor != null) {
                        // onSensor is set only after a successful registration, so a device
                        // without the sensor can retry later.
                        sensormanager.registerListener(accelerateListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                        onSensor = true;
                    }
                }
            }
        }
    }

    /**
     * Unregisters the same listener and sensor; the flag resets only if the sensor is found again.
     */
    public void stopSensor() {
        if (onSensor) {
            SensorManager sensormanager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor sensor = sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensormanager.unregisterListener(accelerateListener, sensor);
                onSensor = false;
            }
        }
    }

    /**
     * Reload saved settings for this view from the preference file.
     */
	public void renewData()
	{
		// Re-reads the same preference keys and defaults as the constructor, reapplies sizes,
		// starts or stops the sensor, and redraws. The sensor still starts only if the camera is
		// on at that moment.
		if(pref != null)
		{
			showLength = pref.getBoolean("ShowLengthPref", true);
			showCalibration = pref.getBoolean("ShowCalibrationPref", true);
			showPerimeter = pref.getBoolean("ShowPerimeterPref", true);
			showArea = pref.getBoolean("ShowAreaPref", false);
			showVerticality = pref.getBoolean("ShowVerticalityPref", true);
			showPointZoom = pref.getBoolean("ShowPointZoomPref", true);
			showTitle = pref.getBoolean("ShowTitlePref", true);
			showSendBtn = pref.getBoolean("ShowSendPref", true);
			showMenuBtn = pref.getBoolean("ShowMenuPref", true);
			showGrid = pref.getBoolean("ShowGridPref", false);
			showExportInformation = pref.getBoolean("ShowExportInformationPref", true);
			textSize = pref.getString("TextSizePref", "Normal");
			lineWidth = pref.getString("LineWidthPref", "3");
			pointSize = pref.getString("PointSizePref", "Normal");
			
			// Sizes are reapplied to the existing paints, which the null checks now allow.
			setTextSize();
			setLineWidth();
			setPointSize();
	        
			// Turning verticality off also stops the sensor so no further events arrive.
			if(showVerticality){
				startSensor();
			}
			else{
				stopSensor();
			}
			invalidate();
		}
	}
	
    /**
     * Method for serialization. 
     * It saves all points' locations, the color lists, the mode, unit, title, calibration settings and a timestamp.
     * The measurement data along with the screen shot, the original picture and a thumbnail of the screen shot will be saved under external storage.
     * 
     * @param folderName folder name for the designated folder that stores all the measurement data.
     */
    public void serializeCustomView(String folderName)
    {
		//save custom view data
		try
		{
			//ON-3DCameraMeasure folder path
			File sdcard = Environment.getExternalStorageDirectory();
			// Measurements are saved under the app folder in a subfolder named by the caller;
			// mkdirs creates it if needed.
			File targetDir = new File(sdcard.getAbsolutePath(), "/ON-3D-CamMeasure/"+folderName);
			targetDir.mkdirs();

			//list of variables to be saved in serialization
			File file_calibratePointList_x = new File(targetDir,"calibratePointList_x.txt");
			// One file per value; each point list is stored as two lists of Float, x and y,
			// recombined by combineArrayList when loading.
			File file_calibratePointList_y = new File(targetDir,"calibratePointList_y.txt");
			File file_lengthPointList_1_x = new File(targetDir,"lengthPointList_1_x.txt");
			File file_lengthPointList_1_y = new File(targetDir,"lengthPointList_1_y.txt");
			File file_lengthPointList_2_x = new File(targetDir,"lengthPointList_2_x.txt");
			File file_lengthPointList_2_y = new File(targetDir,"lengthPointList_2_y.txt");
			File file_anglePointList_1_x = new File(targetDir,"anglePointList_1_x.txt");
			File file_anglePointList_1_y = new File(targetDir,"anglePointList_1_y.txt");
			File file_anglePointList_2_x = new File(targetDir,"anglePointList_2_x.txt");
			File file_anglePointList_2_y = new File(targetDir,"anglePointList_2_y.txt");
			File file_anglePointList_3_x = new File(targetDir,"anglePointList_3_x.txt");
			File file_anglePointList_3_y = new File(targetDir,"anglePointList_3_y.txt");
			File file_areaPointList_x = new File(targetDir,"areaPointList_x.txt");
			File file_areaPointList_y = new File(targetDir,"areaPointList_y.txt");
			File file_diameterPointList_1_x = new File(targetDir,"diameterPointList_1_x.txt");
			File file_diameterPointList_1_y = new File(targetDir,"diameterPointList_1_y.txt");
			File file_diameterPointList_2_x = new File(targetDir,"diameterPointList_2_x.txt");
			File file_diameterPointList_2_y = new File(targetDir,"diameterPointList_2_y.txt");
			File file_diameterPointList_3_x = new File(targetDir,"diameterPointList_3_x.txt");
			File file_diameterPointList_3_y = new File(targetDir,"diameterPointList_3_y.txt");
			File file_diameterMidPointList_x = new File(targetDir,"diameterMidPointList_x.txt");
			File file_diameterMidPointList_y = new File(targetDir,"diameterMidPointList_y.txt");
			File file_angleColorList = new File(targetDir,"angleColorList.txt");
			File file_diameterColorList = new File(targetDir,"diameterColorList.txt");
			File file_mode = new File(targetDir,"mode.txt");
			File file_unit = new File(targetDir,"unit.txt");
			File file_bitFileName = new File(targetDir,"bitFileName.txt");
			File file_title = new File(targetDir,"title.txt");
			File file_calWidth = new File(targetDir,"calWidth.txt");
			File file_calHeight = new File(targetDir,"calHeight.txt");
			File file_calRefObject = new File(targetDir,"calRefObject.txt");
			File file_last_modified = new File(targetDir,"last_modified.txt");
			
			//serialization
			serializationProcess(file_calibratePointList_x, this.getSeparateListFromPointList(this.calibratePointList, 1));
			// Each file holds one object written with ObjectOutputStream; failures throw
			// IOException to the catch below.
			serializationProcess(file_calibratePointList_y, this.getSeparateListFromPointList(this.calibratePointList, 2));
			serializationProcess(file_lengthPointList_1_x, this.getSeparateListFromPointList(this.lengthPointList_1, 1));
			serializationProcess(file_lengthPointList_1_y, this.getSeparateListFromPointList(this.lengthPointList_1, 2));
			serializationProcess(file_lengthPointList_2_x, this.getSeparateListFromPointList(this.lengthPointList_2, 1));
			serializationProcess(file_lengthPointList_2_y, this.getSeparateListFromPointList(this.lengthPointList_2, 2));
			serializationProcess(file_anglePointList_1_x, this.getSeparateListFromPointList(this.anglePointList_1, 1));
			serializationProcess(file_anglePointList_1_y, this.getSeparateListFromPointList(this.anglePointList_1, 2));
			serializationProcess(file_anglePointList_2_x, this.getSeparateListFromPointList(this.anglePointList_2, 1));
			serializationProcess(file_anglePointList_2_y, this.getSeparateListFromPointList(this.anglePointList_2, 2));
			serializationProcess(file_anglePointList_3_x, this.getSeparateListFromPointList(this.anglePointList_3, 1));
			serializationProcess(file_anglePointList_3_y, this.getSeparateListFromPointList(this.anglePointList_3, 2));
			serializationProcess(file_areaPointList_x, this.getSeparateListFromPointList(this.areaPointList, 1));
			serializationProcess(file_areaPointList_y, this.getSeparateListFromPointList(this.areaPointList, 2));
			serializationProcess(file_diameterPointList_1_x, this.getSeparateListFromPointList(this.diameterPointList_1, 1));
			serializationProcess(file_diameterPointList_1_y, this.getSeparateListFromPointList(this.diameterPointList_1, 2));
			serializationProcess(file_diameterPointList_2_x, this.getSeparateListFromPointList(this.diameterPointList_2, 1));
			serializationProcess(file_diameterPointList_2_y, this.getSeparateListFromPointList(this.diameterPointList_2, 2));
			serializationProcess(file_diameterPointList_3_x, this.getSeparateListFromPointList(this.diameterPointList_3, 1));
			serializationProcess(file_diameterPointList_3_y, this.getSeparateListFromPointList(this.diameterPointList_3, 2));
			serializationProcess(file_diameterMidPointList_x, this.getSeparateListFromPointList(this.diameterMidPointList, 1));
			serializationProcess(file_diameterMidPointList_y, this.getSeparateListFromPointList(this.diameterMidPointList, 2));
			// Colour id lists are stored as they are, so angles and circles keep their colours
			// after loading.
			serializationProcess(file_angleColorList, this.angleColorList);
			serializationProcess(file_diameterColorList, this.diameterColorList);
			// Boxed Integer; loading casts it back to Integer.
			serializationProcess(file_mode, this.mode);
			serializationProcess(file_unit, this.unit);
			// The stored file name is relative to the app folder, so a loaded measurement points
			// at its own screen image.
			serializationProcess(file_bitFileName, folderName+"/ScreenImage.jpg");
			serializationProcess(file_title, this.title);
			// Reference size in the unit current at save time, boxed as Float.
			serializationProcess(file_calWidth, this.calWidth);
			serializationProcess(file_calHeight, this.calHeight);
			serializationProcess(file_calRefObject, this.calRefObject);
			// Save time in milliseconds.
			serializationProcess(file_last_modified, System.currentTimeMillis());

			//FILE_SCREEN_IMAGE
			File bitScreenFile = new File(targetDir, "ScreenImage.jpg");
			// PNG data is written under a .jpg name; BitmapFactory detects the format from the
			// file content when loading.
			FileOutputStream fos_bitscreen = new FileOutputStream(bitScreenFile); //save
			// Writing bit_screen with no picture loaded throws, which ends in the saving-error
			// toast.
			bit_screen.compress(Bitmap.CompressFormat.PNG, 100, fos_bitscreen);
			fos_bitscreen.flush();
			fos_bitscreen.close();

			//FILE_ORIGINAL_IMAGE
			File bitOriginalFile = new File(targetDir, "OriginalImage.jpg");
			FileOutputStream fos_bitoriginal = new FileOutputStream(bitOriginalFile); //save
			// The uncropped original is saved too so the zoom box works after loading.
			bit_original.compress(Bitmap.CompressFormat.PNG, 100, fos_bitoriginal);
			fos_bitoriginal.flush();
			fos_bitoriginal.close();
				 
			//FILE_THUMBNAIL_IMAGE
			Bitmap bitThumbNail = Bitmap.createScaledBitmap(bit_screen, bit_screen.getWidth()/4, bit_screen.getHeight()/4, true);
			// Quarter-size thumbnail, 480 by 270 for a 1920 by 1080 screen.
			File bitThumbNailFile = new File(targetDir, "ThumbnailImage.jpg");
			FileOutputStream fos_bitthumbnail = new FileOutputStream(bitThumbNailFile); //save
	        bitThumbNail.compress(Bitmap.CompressFormat.PNG, 100, fos_bitthumbnail);
	        fos_bitthumbnail.flush();
	        fos_bitthumbnail.close();
	        
	        ((ON3DMeasureActivity)context).modified = false;
			// On success the activity's modified flag is cleared and the activity is told through
			// serializeSuccessful.
			Toast.makeText(context, context.getString(R.string.measurement_saved), Toast.LENGTH_SHORT).show();
			((ON3DMeasureActivity)context).serializeSuccessful();
		}
		catch(Exception e)
		{
			// Any failure, including missing bitmaps, shows the saving-error toast; files written
			// before the failure stay in the folder.
			Toast.makeText(context, context.getString(R.string.saving_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
    }
    
    /**
     * Method for deserialization. 
     * The measurement data will be loaded from the designated folder and updates almost all of the instance attributes.
     * 
     * @param folderName folder name for the designated folder that stores all the measurement data.
     */
    public void deserializeCustomView(String folderName)
    {
    	// Loads a measurement saved by serializeCustomView from the named folder. Point lists are
    	// rebuilt from their x and y files, settings restored, custom-size preferences and unit
    	// adjusted, caches rebuilt, and the saved images set as the picture.
    	try
    	{	    	 
    		//ON-3DCameraMeasure folder path
			File sdcard = Environment.getExternalStorageDirectory();
			// Same folder layout as saving; mkdirs creates an empty folder if it is missing.
			File targetDir = new File(sdcard.getAbsolutePath(), "/ON-3D-CamMeasure/"+folderName);
			targetDir.mkdirs();

			//list of variables to be loaded in deserialization
			File file_calibratePointList_x = new File(targetDir,"calibratePointList_x.txt");
			File file_calibratePointList_y = new File(targetDir,"calibratePointList_y.txt");
			File file_lengthPointList_1_x = new File(targetDir,"lengthPointList_1_x.txt");
			File file_lengthPointList_1_y = new File(targetDir,"lengthPointList_1_y.txt");
			File file_lengthPointList_2_x = new File(targetDir,"lengthPointList_2_x.txt");
			File file_lengthPointList_2_y = new File(targetDir,"lengthPointList_2_y.txt");
			File file_anglePointList_1_x = new File(targetDir,"anglePointList_1_x.txt");
			File file_anglePointList_1_y = new File(targetDir,"anglePointList_1_y.txt");
			File file_anglePointList_2_x = new File(targetDir,"anglePointList_2_x.txt");
			File file_anglePointList_2_y = new File(targetDir,"anglePointList_2_y.txt");
			File file_anglePointList_3_x = new File(targetDir,"anglePointList_3_x.txt");
			File file_anglePointList_3_y = new File(targetDir,"anglePointList_3_y.txt");
			File file_areaPointList_x = new File(targetDir,"areaPointList_x.txt");
			File file_areaPointList_y = new File(targetDir,"areaPointList_y.txt");
			File file_diameterPointList_1_x = new File(targetDir,"diameterPointList_1_x.txt");
			File file_diameterPointList_1_y = new File(targetDir,"diameterPointList_1_y.txt");
			File file_diameterPointList_2_x = new File(targetDir,"diameterPointList_2_x.txt");
			File file_diameterPointList_2_y = new File(targetDir,"diameterPointList_2_y.txt");
			File file_diameterPointList_3_x = new File(targetDir,"diameterPointList_3_x.txt");
			File file_diameterPointList_3_y = new File(targetDir,"diameterPointList_3_y.txt");
			File file_diameterMidPointList_x = new File(targetDir,"diameterMidPointList_x.txt");
			File file_diameterMidPointList_y = new File(targetDir,"diameterMidPointList_y.txt");
			File file_angleColorList = new File(targetDir,"angleColorList.txt");
			File file_diameterColorList = new File(targetDir,"diameterColorList.txt");
			File file_mode = new File(targetDir,"mode.txt");
			File file_unit = new File(targetDir,"unit.txt");
			File file_bitFileName = new File(targetDir,"bitFileName.txt");
			File file_title = new File(targetDir,"title.txt");
			File file_calWidth = new File(targetDir,"calWidth.txt");
			File file_calHeight = new File(targetDir,"calHeight.txt");
			File file_calRefObject = new File(targetDir,"calRefObject.txt");
			File file_last_modified = new File(targetDir,"last_modified.txt");
			
			ArrayList<Float> cPL_x = new ArrayList<Float> (5);
			// A missing or unreadable file makes deserializationProcess return null, which fails
			// in combineArrayList and lands in the catch with the loading-error toast. Fields
			// assigned before that point keep their new values.
			cPL_x = (ArrayList<Float>) deserializationProcess(file_calibratePointList_x);
			ArrayList<Float> cPL_y = new ArrayList<Float> (5);
			cPL_y = (ArrayList<Float>) deserializationProcess(file_calibratePointList_y);
			// Lists are replaced with new ones, so references held elsewhere to old point objects
			// no longer match.
			this.calibratePointList = combineArrayList (cPL_x, cPL_y);
			
			ArrayList<Float> lPL1_x = new ArrayList<Float> (5);
			lPL1_x = (ArrayList<Float>) deserializationProcess(file_lengthPointList_1_x);
			ArrayList<Float> lPL1_y = new ArrayList<Float> (5);
			lPL1_y = (ArrayList<Float>) deserializationProcess(file_lengthPointList_1_y);
			this.lengthPointList_1 = combineArrayList (lPL1_x, lPL1_y);

			ArrayList<Float> lPL2_x = new ArrayList<Float> (5);
			lPL2_x = (ArrayList<Float>) deserializationProcess(file_lengthPointList_2_x);
			ArrayList<Float> lPL2_y = new ArrayList<Float> (5);
			lPL2_y = (ArrayList<Float>) deserializationProcess(file_lengthPointList_2_y);
			this.lengthPointList_2 = combineArrayList (lPL2_x, lPL2_y);
			
			ArrayList<Float> aPL1_x = new ArrayList<Float> (5);
			aPL1_x = (ArrayList<Float>) deserializationProcess(file_anglePointList_1_x);
			ArrayList<Float> aPL1_y = new ArrayList<Float> (5);
			aPL1_y = (ArrayList<Float>) deserializationProcess(file_anglePointList_1_y);
			this.anglePointList_1 = combineArrayList (aPL1_x, aPL1_y);

			ArrayList<Float> aPL2_x = new ArrayList<Float> (5);
			aPL2_x = (ArrayList<Float>) deserializationProcess(file_anglePointList_2_x);
			ArrayList<Float> aPL2_y = new ArrayList<Float> (5);
			aPL2_y = (ArrayList<Float>) deserializationProcess(file_anglePointList_2_y);
			this.anglePointList_2 = combineArrayList (aPL2_x, aPL2_y);
			
			ArrayList<Float> aPL3_x = new ArrayList<Float> (5);
			aPL3_x = (ArrayList<Float>) deserializationProcess(file_anglePointList_3_x);
			ArrayList<Float> aPL3_y = new ArrayList<Float> (5);
			aPL3_y = (ArrayList<Float>) deserializationProcess(file_anglePointList_3_y);
			this.anglePointList_3 = combineArrayList (aPL3_x, aPL3_y);
			
			ArrayList<Float> aP_x = new ArrayList<Float> (5);
			aP_x = (ArrayList<Float>) deserializationProcess(file_areaPointList_x);
			ArrayList<Float> aP_y = new ArrayList<Float> (5);
			aP_y = (ArrayList<Float>) deserializationProcess(file_areaPointList_y);
			this.areaPointList = combineArrayList (aP_x, aP_y);
			
			ArrayList<Float> dPL1_x = new ArrayList<Float> (5);
			dPL1_x = (ArrayList<Float>) deserializationProcess(file_diameterPointList_1_x);
			ArrayList<Float> dPL1_y = new ArrayList<Float> (5);
			dPL1_y = (ArrayList<Float>) deserializationProcess(file_diameterPointList_1_y);
			this.diameterPointList_1 = combineArrayList (dPL1_x, dPL1_y);
			
			ArrayList<Float> dPL2_x = new ArrayList<Float> (5);
			dPL2_x = (ArrayList<Float>) deserializationProcess(file_diameterPointList_2_x);
			ArrayList<Float> dPL2_y = new ArrayList<Float> (5);
			dPL2_y = (ArrayList<Float>) deserializationProcess(file_diameterPointList_2_y);
			this.diameterPointList_2 = combineArrayList (dPL2_x, dPL2_y);
			
			ArrayList<Float> dPL3_x = new ArrayList<Float> (5);
			dPL3_x = (ArrayList<Float>) deserializationProcess(file_diameterPointList_3_x);
			ArrayList<Float> dPL3_y = new ArrayList<Float> (5);
			dPL3_y = (ArrayList<Float>) deserializationProcess(file_diameterPointList_3_y);
			this.diameterPointList_3 = combineArrayList (dPL3_x, dPL3_y);
			
			ArrayList<Float> dML1_x = new ArrayList<Float> (5);
			dML1_x = (ArrayList<Float>) deserializationProcess(file_diameterMidPointList_x);
			ArrayList<Float> dML1_y = new ArrayList<Float> (5);
			dML1_y = (ArrayList<Float>) deserializationProcess(file_diameterMidPointList_y);
			this.diameterMidPointList = combineArrayList (dML1_x, dML1_y);
			
			// Colour lists come back in saved order, aligned with the loaded angle and circle
			// lists.
			angleColorList = (ArrayList<Integer>) deserializationProcess(file_angleColorList);
			diameterColorList = (ArrayList<Integer>) deserializationProcess(file_diameterColorList);
			// Casts assume the types written by serializeCustomView.
			mode = (Integer) deserializationProcess(file_mode);
			// The loaded file name is the relative path written by saving.
			bitFileName = (String) deserializationProcess(file_bitFileName);
			title = (String) deserializationProcess(file_title);
			// The saved reference size, in the unit saved with it.
			calWidth = (Float) deserializationProcess(file_calWidth);
			calHeight = (Float) deserializationProcess(file_calHeight);
			calRefObject = (String) deserializationProcess(file_calRefObject);
			
            //test whether mode is broken
            if(mode==0){
        		// A measurement saved in calibration mode reopens in length mode.
        		mode = 1;
            }

            //ON-3DCAM_SETTING
            float oldWidth;
    		// The unit saved with the measurement becomes the active unit below.
    		float oldHeight;
            // Read now, while unit still holds the current unit, for the conversion below.
            String oldUnit = (String) deserializationProcess(file_unit); //unit stored with the loaded measurement
        	// With the custom object, the loaded reference size is stored as the custom size in
        	// the loaded unit.
        	if(calRefObject.equals("Custom Object")){ //cal ref obj is custom
        		oldWidth = calWidth;
        		oldHeight = calHeight;
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, oldWidth);
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, oldHeight);
                pref_editor.commit();
        	}
        	else{ //convert the saved custom cal width & height to the loaded unit
        		// Otherwise the stored custom size is converted from the current unit into the
        		// loaded one, so it stays consistent once that unit becomes active.
        		oldWidth = pref.getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
        		oldHeight = pref.getFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);
    			// This must run before unit is overwritten, since it converts from the old unit.
    			oldWidth = convertUnit(unit, oldUnit, oldWidth);
    			oldHeight = convertUnit(unit, oldUnit, oldHeight);
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, oldWidth);
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, oldHeight);
                pref_editor.commit();
        	}
        	// The loaded unit becomes active and is saved to preferences.
        	unit = oldUnit;
            pref_editor.putString(ON3DMeasureActivity.UNIT_PREF, oldUnit);
            pref_editor.commit();
			
			//selected points initialization
			lengthClicked = angleClicked = areaClicked = diameterClicked = "Point"; // no line of the lists shown before stays selected
			// Selection resets to the first point of each list; this needs every loaded list to be
			// non-empty.
			calibrateSelectedPoint = calibratePointList.get(0);
			lengthSelectedPoint = lengthPointList_1.get(0);
			angleSelectedPoint = anglePointList_1.get(0);
			areaSelectedPoint = areaPointList.get(0);
			diameterSelectedPoint = diameterPointList_1.get(0);
			
			//load parameters
	        areaRealPointList.clear();
	        // Real-unit caches are cleared and refilled with placeholders to the loaded sizes,
	        // because updateDiameterRealPointList uses set. diameterSegmentPoints is kept as it
	        // is, with its four arrays.
	        diameterRealPointList_1.clear();
	        diameterRealPointList_2.clear();
	        diameterRealPointList_3.clear();
	        diameterRealMidPointList.clear();
			for(int i=0; i<(areaPointList.size()); i++){
				areaRealPointList.add(new PointF(0,0));
			}
			// One placeholder per loaded circle in each real list.
			for(int i=0; i<(diameterPointList_1.size()); i++){
				diameterRealPointList_1.add(new PointF(0,0));
				diameterRealPointList_2.add(new PointF(0,0));
				diameterRealPointList_3.add(new PointF(0,0));
				diameterRealMidPointList.add(new PointF(0,0));
			}
			// Calibration first, then grid and caches, the same order as in the constructor; the
			// loaded circle centres are recalculated and overwrite the file's values.
			renewCalibrationParameters();
			renewGridIntersectPoints();
			updateAreaRealPointList();
			updateDiameterRealPointList();
			
			//BIT screen and original
			bit_screen = BitmapFactory.decodeFile(new File(targetDir, "ScreenImage.jpg").getAbsolutePath());
			// The saved screen image is rescaled to this view's screen size.
			bit_screen = Bitmap.createScaledBitmap(bit_screen, screenWidth, screenHeight, true);
			bit_original = BitmapFactory.decodeFile(new File(targetDir, "OriginalImage.jpg").getAbsolutePath());
			// Recomputed from the loaded images so the zoom box finds the right area in the
			// original.
			bitOriginalScreenRatio = bit_original.getWidth() / (1.0F * bit_screen.getWidth());
			// The loaded screen image becomes the view background.
			setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
			
			((ON3DMeasureActivity)context).deserializeSuccessful();
    	}
		catch(Exception e)
		{
			// Any failure shows the loading-error toast; the activity's success callback is not
			// called.
			Toast.makeText(context, context.getString(R.string.loading_error), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
    }
    
    /**
     * Method to get a list of float values from a list of PointF type objects.
     * This method is designed for saving PointF type data separately.
     * 
     * @param PL The PointF type object List that user wants to convert.
     * @param dimension 1 to get the x values, 2 to get the y values from the source list.
     * @return an arraylist containing the floats of PL selected by dimension.
     */
    public ArrayList<Float> getSeparateListFromPointList(ArrayList<PointF> PL, int dimension)
    {
    	// Collects the x values when dimension is 1 and the y values when it is 2; any other value
    	// returns an empty list.
    	ArrayList<Float> newList = new ArrayList<Float> (5);
    	for(int i=0; i<PL.size(); i++){
    		if(dimension==1){ //selected list is x
    			newList.add(PL.get(i).x);
    		}
    		else if(dimension==2){ //selected list is y
    			newList.add(PL.get(i).y);
    		}
    	}
    	return newList;
    }
    
    /**
     * Method to combine two lists of float values together. 
     * This method is designed for combining two separate float value lists.
     * 
     * @param AL_1 The list of x values.
     * @param AL_2 The list of y values.
     * @return an arraylist of points built from AL_1 and AL_2, empty if their sizes differ.
     */
    public ArrayList<PointF> combineArrayList(ArrayList<Float> AL_1, ArrayList<Float> AL_2)
    {
    	ArrayList<PointF> newList = new ArrayList<PointF> (5);
    	// Only same-size lists are combined; otherwise the result is empty. A null argument throws
    	// when its size is read.
    	if(AL_1.size()==AL_2.size()){
    		for(int i = 0; i<AL_1.size(); i++){
    			newList.add(new PointF(AL_1.get(i), AL_2.get(i)));
    		}
    	}
    	return newList;
    }
    
    /**
     * Method to perform serialization to a certain file.
     * 
     * @param file The file that user want to serialize.
     * @param input The object that user want to save in the designated file.
     */
    public void serializationProcess(File file, Object input) throws IOException
    {
    	// try-with-resources closes the file stream even if writing fails; closing the object
    	// stream also closes it on success.
    	try (FileOutputStream fos = new FileOutputStream(file)) { //save
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(input);
			os.close();
    	}
    }
    
    /**
     * Method to perform deserialization from a certain file.
     * 
     * @param file The file that user want to deserialize.
     * @return the Object that stored in the designated file, or null if deserialization fails.
     */
    public Object deserializationProcess(File file)
    {
    	// Any failure (missing file, bad data, unknown class) returns null instead of throwing, so
    	// callers must expect null.
    	ObjectInputStream is;
    	Object obj;
    	try (FileInputStream fis = new FileInputStream(file))
    	{
			is = new ObjectInputStream(fis);
			// One object is read per file, matching serializationProcess.
			obj = is.readObject();
			is.close();
			return obj;
    	}
    	catch(Exception e)
    	{
    		return null;
    	}
    }
    
    /**
     * Method for sharing the current point of view.
     * It will save an image of what the user sees in the app on the memory card, and open sharing menu for user to select to share that image.
     */
    public void saveAndSendSnapshot()
    {
    	// Renders what the user sees into an off-screen bitmap, writes it as SendImage.png in the
    	// app folder, and starts an ACTION_SEND intent with it attached. Without a connected or
    	// connecting network it only shows a toast.
    	try
    	{
    		// The network check comes first, so nothing is written when offline.
    		if(!checkNetworkAvailability()){
				Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			}
    		else{
	    		//get the current bit
	    		Bitmap snapshot = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	    		// A screen-sized bitmap gives drawCanvasForSave the view's coordinate space.
	    		Canvas canvasDelegate = new Canvas(snapshot);
	    		// drawCanvasForSave rebuilds refObjectRect, unitRect and titleRect with its own
	    		// layout; they stay that way until the next onDraw.
	    		drawCanvasForSave(canvasDelegate);
				File sdcard = Environment.getExternalStorageDirectory();
				File targetDir = new File(sdcard.getAbsolutePath(), "/ON-3D-CamMeasure");
				targetDir.mkdirs();
				// The same file name is overwritten on each send.
				File bitSendFile = new File(targetDir, "SendImage.png");
				FileOutputStream fos_bitsend = new FileOutputStream(bitSendFile); //save
		        snapshot.compress(Bitmap.CompressFormat.PNG, 100, fos_bitsend);
		        fos_bitsend.flush();
		        fos_bitsend.close();
				
		        //share function
		    	final Intent intent = new Intent(Intent.ACTION_SEND);
				// The title appears in both the subject and the body.
				intent.putExtra(Intent.EXTRA_SUBJECT, "(ON-3DCameraMeasure) " + title);
			    intent.putExtra(Intent.EXTRA_TEXT, title);
			    intent.setType("image/png");
		        // The file is shared by its file URI.
		        Uri imgUri=Uri.fromFile(bitSendFile);
		        intent.putExtra(Intent.EXTRA_STREAM, imgUri);
		    	((ON3DMeasureActivity)context).startActivity(intent);
    		}
    	}
		catch(Exception e)
		{
			Toast.makeText(context, context.getString(R.string.image_sending_error), Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Draws the export image: background picture, grid, the current mode's overlay, calibration
     * outline, unit and title boxes, and an optional date, size and mode box. Buttons, zoom box
     * and camera controls are left out, and the unit box is placed against the right screen edge
     * since there is no side pane.
     */
    public void drawCanvasForSave(Canvas canvas) {
        // An off-screen canvas has no view background, so bit_screen is drawn first to fill it.
        Rect bitmapRect = new Rect(0, 0, screenWidth, screenHeight);
        canvas.drawBitmap(bit_screen, null, bitmapRect, null);

        // Same rule as onDraw: grid in calibration mode or when enabled.
        if (mode == 0 || showGrid) {
            plotGrid(canvas);
        }

        if (mode == 0) {
            canvas.drawBitmap(bit_calmode_object, null, calModeObjectRect, null);

            String refObjectText = context.getString(R.string.ref_object_string) + calRefObject;
            Rect refObjectTextBounds = new Rect();
            rlTextPaint.getTextBounds(refObjectText, 0, refObjectText.length(), refObjectTextBounds);
            int refObjectTextWidth = refObjectTextBounds.width();
            int refObjectTextHeight = refObjectTextBounds.height();

            // refObjectRect is overwritten here as well, the same hit rectangle onDraw uses.
            refObjectRect = new Rect(2 * sideOffset, (screenHeight - 6 * sideOffset - refObjectTextHeight),
                    (refObjectTextWidth + 6 * sideOffset), (screenHeight - 2 * sideOffset));
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, unitFillPaint);
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, linePaint);
            canvas.drawText(refObjectText, (4 * sideOffset), (screenHeight - (int) (4.5 * sideOffset)), rlTextPaint);

            Path refObjectPath = new Path();
            refObjectPath.moveTo(calibratePointList.get(0).x, calibratePointList.get(0).y);
            refObjectPath.lineTo(calibratePointList.get(1).x, calibratePointList.get(1).y);
            refObjectPath.lineTo(calibratePointList.get(2).x, calibratePointList.get(2).y);
            refObjectPath.lineTo(calibratePointList.get(3).x, calibratePointList.get(3).y);

            canvas.drawPath(refObjectPath, objectFillPaint);

            for (int i = 0; i < calibratePointList.size(); i++) {
                if (calibratePointList.get(i).equals(calibrateSelectedPoint) && calibrateClicked.equals("Point")) {
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 2), calibrateSelectedPointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                int j = i + 1;
                if (j == calibratePointList.size()) {
                    j = 0;
                }

                if (calibrateClicked.equals("Point")) {
                    canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(j).x, calibratePointList.get(j).y, calibrateLinePaint);
                } else {
                    canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(j).x, calibratePointList.get(j).y, calibrateSelectedLinePaint);
                }

                if (i == 0 || i == 2) {
                    drawDimension(canvas, calDimensionTextPaint, calibratePointList.get(i), calibratePointList.get(j), calWidth);
                } else if (i == 1 || i == 3) {
                    drawDimension(canvas, calDimensionTextPaint, calibratePointList.get(i), calibratePointList.get(j), calHeight);
                }
            }
        } else if (mode == 1) {
            // Same length overlay as onDraw, without add and delete buttons.
            for (int i = 0; i < lengthPointList_1.size(); i++) {
                if (lengthPointList_1.get(i).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, (pointDiameter / 2), lengthSelectedPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                if (lengthPointList_2.get(i).equals(lengthSelectedPoint) && lengthClicked.equals("Point")) {
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, (pointDiameter / 2), lengthSelectedPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                if ((i == lengthSelectedLine) && !lengthClicked.equals("Point")) {
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, lengthSelectedLinePaint);
                } else {
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, linePaint);
                }

                // Labels show real distances from the calibration, as on screen.
                PointF realPoint1 = calculateRealPointFromScreenPoint(lengthPointList_1.get(i));
                PointF realPoint2 = calculateRealPointFromScreenPoint(lengthPointList_2.get(i));

                float distance = getPixelBetweenPoints(realPoint1, realPoint2);
                drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(i), lengthPointList_2.get(i), distance);
            }
        } else if (mode == 2) {
            for (int i = 0; i < anglePointList_1.size(); i++) {
                if (anglePointList_1.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, (pointDiameter / 2), angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(anglePointList_1.get(i).x, anglePointList_1.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                if (anglePointList_2.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, (pointDiameter / 2), angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(anglePointList_2.get(i).x, anglePointList_2.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                if (anglePointList_3.get(i).equals(angleSelectedPoint) && angleClicked.equals("Point")) {
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, (pointDiameter / 2), angleSelectedPointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(anglePointList_3.get(i).x, anglePointList_3.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                if ((i == angleSelectedLine) && !angleClicked.equals("Point")) {
                    canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, angleSelectedLinePaint);
                    canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, angleSelectedLinePaint);
                } else {
                    canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, linePaint);
                    canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, linePaint);
                }

                PointF realPoint1 = calculateRealPointFromScreenPoint(anglePointList_1.get(i));
                PointF realPoint2 = calculateRealPointFromScreenPoint(anglePointList_2.get(i));
                PointF realPoint3 = calculateRealPointFromScreenPoint(anglePointList_3.get(i));

                float distance_one = getPixelBetweenPoints(realPoint1, realPoint2);
                float distance_two = getPixelBetweenPoints(realPoint2, realPoint3);

                // As on screen, the list 2 point is the vertex, and the index stacks the result
                // boxes.
                calculateAngleAndDraw(canvas, realPoint1, realPoint2, realPoint3, anglePointList_1.get(i), anglePointList_2.get(i), anglePointList_3.get(i), getUsedArcPaint(angleColorList.get(i)), i);

                if (showLength) {
                    drawDimension(canvas, dimensionTextPaint, anglePointList_1.get(i), anglePointList_2.get(i), distance_one);
                    drawDimension(canvas, dimensionTextPaint, anglePointList_2.get(i), anglePointList_3.get(i), distance_two);
                }
            }
        } else if (mode == 3) {
            for (int i = 0; i < areaPointList.size(); i++) {
                if (areaPointList.get(i).equals(areaSelectedPoint) && areaClicked.equals("Point")) {
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, (pointDiameter / 2), areaSelectedPointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(areaPointList.get(i).x, areaPointList.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                int j = i + 1;
                if (j == areaPointList.size()) {
                    j = 0;
                }

                if ((i == areaSelectedLine) && !areaClicked.equals("Point")) {
                    canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(j).x, areaPointList.get(j).y, areaSelectedLinePaint);

                    float mid_x = (areaPointList.get(i).x + areaPointList.get(j).x) / (float) 2.0;
                    float mid_y = (areaPointList.get(i).y + areaPointList.get(j).y) / (float) 2.0;

                    canvas.drawCircle(mid_x, mid_y, (pointDiameter / 3), midPointPaint);
                    canvas.drawCircle(mid_x, mid_y, (pointDiameter / 6), pointPaint);
                    canvas.drawCircle(mid_x, mid_y, (pointDiameter / 6), pointPaint);
                    canvas.drawCircle(mid_x, mid_y, (pointDiameter / 6), pointPaint);
                    canvas.drawCircle(mid_x, mid_y, (pointDiameter / 3), linePaint);
                } else {
                    canvas.drawLine(areaPointList.get(i).x, areaPointList.get(i).y, areaPointList.get(j).x, areaPointList.get(j).y, linePaint);
                }
            }

            Path path = new Path();
            for (int i = 0; i < areaPointList.size(); i++) {
                if (i == 0) {
                    path.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
                } else {
                    path.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
                }
            }

            canvas.drawPath(path, areaFillPaint);
            // Area and perimeter come from the cached real vertices, as in onDraw.
            calculateRealAreaAndDraw(canvas, areaFillPaint);

            if (showLength) {
                for (int i = 0; i < areaRealPointList.size(); i++) {
                    int j = i + 1;
                    if (j == areaRealPointList.size()) {
                        j = 0;
                    }

                    float distance = getPixelBetweenPoints(areaRealPointList.get(i), areaRealPointList.get(j));
                    drawDimension(canvas, dimensionTextPaint, areaPointList.get(i), areaPointList.get(j), distance);
                }
            }
        } else if (mode == 4) {
            // Each circle is drawn before its handles, as on screen.
            for (int i = 0; i < diameterPointList_1.size(); i++) {
                calculateDiameterAndDraw(canvas, getUsedDiameterPaint(diameterColorList.get(i)), i);

                if (diameterPointList_1.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, (pointDiameter / 2), diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(diameterPointList_1.get(i).x, diameterPointList_1.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                if (diameterPointList_2.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, (pointDiameter / 2), diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(diameterPointList_2.get(i).x, diameterPointList_2.get(i).y, (pointDiameter / 6), thinLinePaint);
                }

                if (diameterPointList_3.get(i).equals(diameterSelectedPoint) && diameterClicked.equals("Point")) {
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, (pointDiameter / 2), diameterSelectedPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, (pointDiameter / 6), thinLinePaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, (pointDiameter / 2), linePaint);
                } else {
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, (pointDiameter / 2), pointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, (pointDiameter / 6), centerPointPaint);
                    canvas.drawCircle(diameterPointList_3.get(i).x, diameterPointList_3.get(i).y, (pointDiameter / 6), thinLinePaint);
                }
            }
        }

        // Calibration outline overlay when enabled, as in onDraw.
        if (showCalibration) {
            for (int i = 0; i < calibratePointList.size(); i++) {
                canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 6), centerPointPaint);
                canvas.drawCircle(calibratePointList.get(i).x, calibratePointList.get(i).y, (pointDiameter / 6), thinLinePaint);

                int j = i + 1;
                if (j == calibratePointList.size()) {
                    j = 0;
                }

                canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(j).x, calibratePointList.get(j).y, calibrateLinePaint);
            }
        }

        // The unit label is placed against the right edge of the image, two margins in.
        String unitText = context.getString(R.string.unit_string) + unit;
        Rect unitTextBounds = new Rect();
        unitTextPaint.getTextBounds(unitText, 0, unitText.length(), unitTextBounds);
        int unitTextWidth = unitTextBounds.width();
        int unitTextHeight = unitTextBounds.height();

        // No ad check here, unlike onDraw; unitRect is overwritten until the next onDraw.
        unitRect = new Rect((screenWidth - 6 * sideOffset - unitTextWidth), (2 * sideOffset), (screenWidth - 2 * sideOffset), (6 * sideOffset + unitTextHeight));
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, unitFillPaint);
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, linePaint);
        canvas.drawText(unitText, (screenWidth - 4 * sideOffset - unitTextWidth), unitTextHeight + (4 * sideOffset), unitTextPaint);

        if (showTitle) {
            // Title width ignores the side pane, matching the unit box placement above.
            int availableTitleWidth = screenWidth - unitRect.width() - 14 * sideOffset;

            String titleText = "" + title;
            Rect titleTextBounds = new Rect();
            int titleTextWidth;
            int titleTextHeight;

            // shrink the title text until it fits beside the unit label
            int temp_size = titleTextSize + 2;
            // Same shrink-by-2 loop as onDraw, starting at titleTextSize.
            do {
                temp_size -= 2;
                titleTextPaint.setTextSize(temp_size);
                titleTextPaint.getTextBounds(titleText, 0, titleText.length(), titleTextBounds);
                titleTextWidth = titleTextBounds.width();
                titleTextHeight = titleTextBounds.height();
            } while (titleTextWidth > availableTitleWidth && temp_size > 2);

            // titleRect is also overwritten with this layout.
            titleRect = new Rect((2 * sideOffset), (2 * sideOffset), (titleTextWidth + 6 * sideOffset), (titleTextHeight + 6 * sideOffset));
            canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, unitFillPaint);
            canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, linePaint);
            canvas.drawText(titleText, (4 * sideOffset), (titleTextHeight + 4 * sideOffset), titleTextPaint);
        }

        // Adds the export date, image size and measuring mode in the bottom-right corner.
        if (showExportInformation) {
            // Reads the current local date from the device clock.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int export_year = calendar.get(Calendar.YEAR);
            int month_temp = calendar.get(Calendar.MONTH);
            int export_day = calendar.get(Calendar.DAY_OF_MONTH);
            String export_month = "";

            // Calendar months are constants starting at 0; each is mapped to a three-letter label.
            switch (month_temp) {
                case Calendar.JANUARY:
                    export_month = "JAN";
                    break;
                case Calendar.FEBRUARY:
                    export_month = "FEB";
                    break;
                case Calendar.MARCH:
                    export_month = "MAR";
                    break;
                case Calendar.APRIL:
                    export_month = "APR";
                    break;
                case Calendar.MAY:
                    export_month = "MAY";
                    break;
                case Calendar.JUNE:
                    export_month = "JUN";
                    break;
                case Calendar.JULY:
                    export_month = "JUL";
                    break;
                case Calendar.AUGUST:
                    export_month = "AUG";
                    break;
                case Calendar.SEPTEMBER:
                    export_month = "SEP";
                    break;
                case Calendar.OCTOBER:
                    export_month = "OCT";
                    break;
                case Calendar.NOVEMBER:
                    export_month = "NOV";
                    break;
                case Calendar.DECEMBER:
                    export_month = "DEC";
                    break;
            }

            String exported_mode = "";
            // Mode names come from string resources, so they follow the app language.
            switch (mode) {
                case 0:
                    exported_mode = context.getString(R.string.calibration_title_string);
                    break;
                case 1:
                    exported_mode = context.getString(R.string.length_title_string);
                    break;
                case 2:
                    exported_mode = context.getString(R.string.angle_title_string);
                    break;
                case 3:
                    exported_mode = context.getString(R.string.area_title_string);
                    break;
                case 4:
                    exported_mode = context.getString(R.string.diameter_title_string);
                    break;
            }

            // Day numbers below 10 get a leading zero: day 5 becomes "05".
            String exported_date = context.getString(R.string.date_string) + export_year + "-" + export_month + "-" + (export_day < 10 ? "0" : "") + export_day;
            // Image size is the screen size, which is also the snapshot bitmap size.
            String exported_size = context.getString(R.string.size_string) + screenWidth + "x" + screenHeight;
            String exported_mode_line = context.getString(R.string.mode_string) + exported_mode;

            Rect exported_date_bounds = new Rect();
            angleResultTextPaint.getTextBounds(exported_date, 0, exported_date.length(), exported_date_bounds);
            int exported_date_width = exported_date_bounds.width();
            int exported_date_height = exported_date_bounds.height();

            Rect exported_size_bounds = new Rect();
            angleResultTextPaint.getTextBounds(exported_size, 0, exported_size.length(), exported_size_bounds);
            int exported_size_width = exported_size_bounds.width();
            int exported_size_height = exported_size_bounds.height();

            Rect exported_mode_bounds = new Rect();
            angleResultTextPaint.getTextBounds(exported_mode_line, 0, exported_mode_line.length(), exported_mode_bounds);
            int exported_mode_line_width = exported_mode_bounds.width();
            int exported_mode_line_height = exported_mode_bounds.height();

            // The box is sized to the widest of the three lines.
            int max_export_text_line_width = Math.max(Math.max(exported_date_width, exported_size_width), exported_mode_line_width);

            // Skew is set on the shared angle-result paint and reset after the three lines, so
            // on-screen results stay unskewed.
            angleResultTextPaint.setTextSkewX(-0.2f);
            // Box in the bottom-right corner, three margins from the edges, tall enough for three
            // lines plus margins.
            Rect exportBitmapRect = new Rect((screenWidth - 7 * sideOffset) - max_export_text_line_width,
                    (screenHeight - 10 * sideOffset) - exported_date_height - exported_size_height - exported_mode_line_height,
                    (screenWidth - 3 * sideOffset),
                    (screenHeight - 3 * sideOffset));
            canvas.drawRoundRect(new RectF(exportBitmapRect), exportBitmapRect.height() / 8, exportBitmapRect.height() / 8, unitFillPaint);

            // Lines are drawn bottom-up: mode at five margins above the bottom edge, then size and
            // date above it.
            canvas.drawText(exported_date, (screenWidth - 5 * sideOffset) - max_export_text_line_width,
                    (screenHeight - 8 * sideOffset) - exported_mode_line_height - exported_size_height, angleResultTextPaint);
            canvas.drawText(exported_size, (screenWidth - 5 * sideOffset) - max_export_text_line_width,
                    (screenHeight - (int) (6.5 * sideOffset) - exported_mode_line_height), angleResultTextPaint);
            canvas.drawText(exported_mode_line, (screenWidth - 5 * sideOffset) - max_export_text_line_width,
                    (screenHeight - 5 * sideOffset), angleResultTextPaint);

            angleResultTextPaint.setTextSkewX(0.0f);
        }
    }

    /**
     * Returns true if any network reported by the connectivity service is connected or connecting;
     * a null array counts as offline.
     */
    public boolean checkNetworkAvailability() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, not only the active one.
        NetworkInfo[] networkinfo = conn.getAllNetworkInfo();
        if (networkinfo != null) {
            for (int i = 0; i < networkinfo.length; i++) {
                // CONNECTING counts as available, so the share can start while a connection is
                // still being set up.
                if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED || networkinfo[i].getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only stores the title; it appears on screen after the next redraw.
     */
    public void setTitle(String t) {
        this.title = t;
    }
}
