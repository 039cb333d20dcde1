package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Full-screen overlay view that keeps the on-screen measuring handles (calibration, length, angle,
 * area, diameter) together with the paints, button bitmaps and hit rectangles used to draw them.
 * All geometry is derived from the display size read in the constructor.
 */
public class CustomView extends View implements Serializable{
    
    public  String  title             = "";
    
    private int     screenWidth       = 0;
    private int     screenHeight      = 0;
    private int     btnWidth          = 0;
    private int     btnHeight         = 0;
    private int 	paneWidth		  = 0;
    private int 	paneHeight		  = 0;
    private int     sideOffset        = 0;
    private String	unit			  = "mm";
    private String  calRefObject	  = "Credit Card";
    private int     unitTextSize      = 10;
    private int		dimensionTextSize = 10;
    private int     angleResultTextSize = 10;
    private int     titleTextSize     = 10;
    
    private boolean showLength        = true;
    private boolean showCalibration	  = false;
    private boolean showPerimeter     = true;
    private boolean	showArea		  = false;
    private boolean showVerticality   = true;
    private boolean showPointZoom     = true;
    private boolean showTitle      	  = true;
    private boolean showSendBtn		  = true;
    private boolean showMenuBtn		  = true;
    private boolean showGrid		  = false;
    private boolean showExportInformation = true;
    
    private String  textSize	      = "Normal";
    private String	lineWidth		  = "3";
    private String	pointSize		  = "Normal";
    private int     lineWidthValue    = 2;
    
    private Context                         context;
    private SharedPreferences               pref;
    private SharedPreferences.Editor        pref_editor;
    private NumberFormat                    numberFormat;
    
    private float[]	  						accelerometerValues;
    
    private ArrayList<PointF>               diagonalIntersectList;
    
    private ArrayList<PointF>               calibratePointList;
    private PointF                          calibrateSelectedPoint;
    
    private ArrayList<PointF>               lengthPointList_1;
    private ArrayList<PointF>               lengthPointList_2;
    private PointF                          lengthSelectedPoint;
    
    private ArrayList<PointF>               anglePointList_1;
    private ArrayList<PointF>               anglePointList_2;
    private ArrayList<PointF>               anglePointList_3;
    private ArrayList<Integer>              angleColorList; // angle color 1~4
    private PointF                          angleSelectedPoint;
    
    
    private ArrayList<PointF>               areaPointList;
    private PointF                          areaSelectedPoint;
    private ArrayList<PointF>               areaRealPointList;
    
    private ArrayList<PointF>               diameterPointList_1;
    private ArrayList<PointF>               diameterPointList_2;
    private ArrayList<PointF>               diameterPointList_3;
    private ArrayList<PointF>               diameterRealPointList_1;
    private ArrayList<PointF>               diameterRealPointList_2;
    private ArrayList<PointF>               diameterRealPointList_3;
    private ArrayList<PointF[]>             diameterSegmentPoints;
    private ArrayList<Integer>              diameterColorList; // diameter color 1~4
    private ArrayList<PointF>               diameterMidPointList;
    private ArrayList<PointF>               diameterRealMidPointList;
    private PointF                          diameterSelectedPoint;
    
    private Paint                           unitTextPaint;
    private Paint                           rlTextPaint;
    private Paint                           dimensionTextPaint;
    private Paint                           calDimensionTextPaint;
    private Paint                           angleResultTextPaint;
    private Paint                           verticalityTextPaint;
    private Paint                           titleTextPaint;
    private Paint                           picResTextPaint;
    private Paint                           unitFillPaint;
    private Paint                           scrollBorderPaint;
    private Paint                           pointPaint;
    private Paint                           centerPointPaint;
    private Paint                           midPointPaint;
    private Paint                           lengthSelectedPointPaint;
    private Paint                           angleSelectedPointPaint;
    private Paint                           areaSelectedPointPaint;
    private Paint                           diameterSelectedPointPaint;
    private Paint                           calibrateSelectedPointPaint;
    private Paint                           firstAngleArcPaint;
    private Paint                           secondAngleArcPaint;
    private Paint                           thirdAngleArcPaint;
    private Paint                           forthAngleArcPaint;
    private Paint                           firstDiameterPaint;
    private Paint                           secondDiameterPaint;
    private Paint                           thirdDiameterPaint;
    private Paint                           forthDiameterPaint;
    private Paint                           areaFillPaint;
    private Paint                           objectFillPaint;
    private Paint                           linePaint;
    private Paint                           thinLinePaint;
    private Paint                           calibrateLinePaint;
    private Paint                           lengthSelectedLinePaint;
    private Paint                           angleSelectedLinePaint;
    private Paint                           areaSelectedLinePaint;
    private Paint                           diameterSelectedLinePaint;
    private Paint                           calibrateSelectedLinePaint;
    private Paint                           gridLinePaint;
    private Paint                    		smoothPaint;
    
    private Resources						res;
    private Bitmap		                	bit_capture;
    private Bitmap		                	bit_flash;
    private Bitmap		                	bit_flash_selected;
    private Bitmap		                	bit_focus;
    private Bitmap		                	bit_add;
    private Bitmap		                	bit_add_inactive;
    private Bitmap		                	bit_delete;
    private Bitmap		                	bit_delete_inactive;
    private Bitmap		                	bit_send;
    private Bitmap 				            bit_calmode_object;
    private Bitmap		                	bit_scroll_bound;
    private Bitmap		                	bit_menu;
    private Bitmap		                	bit_apptitle;
    
    private Rect				            captureRect;
    private Rect				            flashRect;
    private Rect				            focusRect;
    private Rect				            deleteRect;
    private Rect				            addRect;
    private Rect				            scrollRect;
    private Rect                        	unitRect;
    private Rect                        	menuRect;
    private Rect				            appTitleRect;
    private Rect                        	refObjectRect;
    private Rect                        	titleRect;
    private Rect                        	picResRect;
    private Rect				            sendRect;
    private Rect				            calModeObjectRect;
    
	/**
	 * The context must be an ON3DMeasureActivity. The constructor casts it repeatedly to read
	 * count, adAppear, adOffset, the window manager and resources, so any other Context throws
	 * ClassCastException.
	 */
	public CustomView(Context context) {
		super(context);
		this.context = context;
		
        title = "3D-Measurement " +
        		((ON3DMeasureActivity)this.context).count;
		
		Display display = ((ON3DMeasureActivity)this.context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Every button is a square one fifth of the screen height. For a 1920x1080 display,
        // btnWidth = btnHeight = paneWidth = 216 and sideOffset = 1080 / 72 = 15. All the
        // rectangles below scale from these values.
        btnWidth = screenHeight / 5;
        btnHeight = btnWidth;
        // The right-hand pane is one button wide and spans the full height. Bottom-row buttons are
        // laid out to its left.
        paneWidth = btnWidth;
        paneHeight = screenHeight;
        sideOffset = screenHeight / 72;
        
        // Get/Set default preference
        pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        pref_editor = pref.edit();
        // These stored preferences override the field initialisers. Note that showCalibration
        // defaults to true here but to false in its field declaration.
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
        
        // These run only after textSize, lineWidth and pointSize have been loaded from
        // preferences. The paints created further down read unitTextSize, dimensionTextSize,
        // angleResultTextSize, titleTextSize and lineWidthValue, so these calls must stay before
        // the paint setup.
        setTextSize();
        setLineWidth();
        setPointSize();
        
        numberFormat = DecimalFormat.getInstance();
        // Measurement text shows at most two fraction digits, using the default locale's
        // separators.
        numberFormat.setMaximumFractionDigits(2);
        
        // This starts at zero on all three axes until real sensor values are supplied.
        accelerometerValues = new float[] {0, 0, 0};
        
        unit = pref.getString(ON3DMeasureActivity.UNIT_PREF, "mm");
        calRefObject = pref.getString(ON3DMeasureActivity.REF_OBJECT_PREF, "Credit Card");
        
        // The reference-object dimensions depend on calRefObject, so this call must follow the
        // preference read above.
        getCalibrateObjectDimensions();
        
        diagonalIntersectList = new ArrayList<PointF>(20);
        
        calibratePointList = new ArrayList<PointF>(4);
        // The four starting calibration corners form a quadrilateral near the screen centre, in
        // order top-left, top-right, bottom-right, bottom-left. Multiplication happens before the
        // integer division. On 1920x1080 the corners are (816,324), (1104,351), (1152,594) and
        // (768,648).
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
        // The selected point is the same PointF object as the first list entry, not a copy.
        // Dragging the selection therefore moves the list entry directly.
        calibrateSelectedPoint = calibratePointList.get(0);
        
        // This runs only once all four calibration points exist. The grid intersections are
        // recomputed right after it, in that order.
        renewCalibrationParameters();
        renewGridIntersectPoints();
    	
        lengthPointList_1 = new ArrayList<PointF>(5);
        lengthPointList_2 = new ArrayList<PointF>(5);
        
        // Each length handle list starts with one segment. On 1920x1080 it runs from (480,540) to
        // (1200,540), so the two lists must stay the same size.
        lengthPointList_1.add(new PointF(
                screenWidth / 4,
                screenHeight / 2));
        
        lengthPointList_2.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight / 2));
        
        lengthSelectedPoint = lengthPointList_1.get(0);
        
        anglePointList_1 = new ArrayList<PointF>(5);
        anglePointList_2 = new ArrayList<PointF>(5);
        anglePointList_3 = new ArrayList<PointF>(5);
        angleColorList = new ArrayList<Integer>(5);
        
        // The three angle lists hold the arms and vertex of each angle at matching indices.
        // angleColorList holds one entry per angle, in the range 1 to 4, starting at 1.
        anglePointList_1.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight / 4));
        
        anglePointList_2.add(new PointF(
                screenWidth / 4,
                screenHeight * 5 / 8));
        
        anglePointList_3.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight * 5 / 8));
        
        angleColorList.add(1);
        
        angleSelectedPoint = anglePointList_1.get(0);
        
        areaPointList = new ArrayList<PointF>(5);
        
        // The starting area polygon is a triangle. On 1920x1080 its vertices are (960,270),
        // (480,675) and (1440,675).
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
        // areaRealPointList must exist before this call because the update fills it from
        // areaPointList.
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
        
        // Each diameter is defined by three screen points at the same index in the three lists.
        // Its real-coordinate counterparts start at (0,0) until updateDiameterRealPointList fills
        // them in.
        diameterPointList_1.add(new PointF(
                screenWidth * 3 / 8,
                screenHeight * 3 / 8));
        
        diameterPointList_2.add(new PointF(
                screenWidth / 2,
                screenHeight / 4));
        
        diameterPointList_3.add(new PointF(
                screenWidth * 5 / 8,
                screenHeight * 3 / 8));
        
        diameterRealPointList_1.add(new PointF(0, 0));
        diameterRealPointList_2.add(new PointF(0, 0));
        diameterRealPointList_3.add(new PointF(0, 0));
        
        // Four arrays of 72 slots are allocated up front. This is more entries than the other
        // diameter lists, which each start with one.
        diameterSegmentPoints.add(new PointF[72]);
        diameterSegmentPoints.add(new PointF[72]);
        diameterSegmentPoints.add(new PointF[72]);
        diameterSegmentPoints.add(new PointF[72]);
        
        diameterMidPointList.add(new PointF(0, 0));
        diameterRealMidPointList.add(new PointF(0, 0));
        
        diameterColorList.add(1);
        
        diameterSelectedPoint = diameterPointList_1.get(0);
        
        // This call must come after every diameter list, the mid-point lists and the colour list
        // have their first entry. Otherwise index 0 would be missing.
        updateDiameterRealPointList();
        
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
        
        scrollBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollBorderPaint.setStyle(Paint.Style.STROKE);
        scrollBorderPaint.setStrokeWidth(2);
        scrollBorderPaint.setColor(Color.WHITE);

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
        
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidthValue);
        linePaint.setColor(Color.WHITE);
        
        thinLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thinLinePaint.setStyle(Paint.Style.STROKE);
        // The thin line is always half the main line width, in float arithmetic. With
        // lineWidthValue 3 it is 1.5.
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
        
        gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        // This uses integer division, unlike thinLinePaint above. With lineWidthValue 3 the stroke
        // width is 1, and with 1 it is 0, which Paint draws as a hairline.
        gridLinePaint.setStrokeWidth(lineWidthValue / 2);
        gridLinePaint.setColor(0xddffffff);
        
        smoothPaint = new Paint();
    	smoothPaint.setAntiAlias(true);
    	smoothPaint.setFilterBitmap(true);
    	smoothPaint.setDither(true);
        
        res = ((ON3DMeasureActivity)this.context).getResources();
        bit_capture = BitmapFactory.decodeResource(res, R.drawable.btn_capture);
        // Each decoded drawable is replaced by a copy scaled to the button size. The reference to
        // the unscaled decode is dropped.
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
        // The send and menu icons are drawn at five sixths of a button. With btnWidth 216 that is
        // 180x180.
        bit_send = Bitmap.createScaledBitmap(bit_send,
        		btnWidth * 5 / 6,
        		btnHeight * 5 / 6,
        		true);
        bit_calmode_object = BitmapFactory.decodeResource(res, R.drawable.btn_cal_mode_object);
        bit_calmode_object = Bitmap.createScaledBitmap(bit_calmode_object, btnWidth, btnHeight, true);
        bit_scroll_bound = BitmapFactory.decodeResource(res, R.drawable.round_bound);
        // The scroll bound is five thirds of a button. With btnWidth 216 that is 360x360.
        bit_scroll_bound = Bitmap.createScaledBitmap(bit_scroll_bound, btnWidth * 5 / 3, btnHeight * 5 / 3, true);
        bit_menu = BitmapFactory.decodeResource(res, R.drawable.btn_menu);
        bit_menu = Bitmap.createScaledBitmap(bit_menu,
        		btnWidth * 5 / 6,
        		btnHeight * 5 / 6,
        		true);
        
        // The title bitmap is loaded only when ads are shown and adOffset is non-zero. Otherwise
        // bit_apptitle stays null and must be checked before drawing.
        if (((ON3DMeasureActivity)this.context).adAppear && ((ON3DMeasureActivity)this.context).adOffset != 0) {
            bit_apptitle = BitmapFactory.decodeResource(res, R.drawable.title);
            // The width is adOffset * 500 / 90, with height adOffset. For example, adOffset 90
            // gives a 500x90 bitmap.
            bit_apptitle = Bitmap.createScaledBitmap(bit_apptitle,
            		((ON3DMeasureActivity)this.context).adOffset * 500 / 90,
            		((ON3DMeasureActivity)this.context).adOffset,
            		true);
        }

        // The bottom row counts leftwards from the pane, one sideOffset gap per button. On
        // 1920x1080 captureRect is (1473,849)-(1689,1065), flashRect is (1242,849)-(1458,1065) and
        // focusRect is (1011,849)-(1227,1065).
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
        // delete and add sit at the bottom-left. With the example numbers they are
        // (15,849)-(231,1065) and (246,849)-(462,1065).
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
        // The scroll area is anchored to the same right edge as capture but is five thirds of a
        // button high and wide, inset by 2 * sideOffset.
        scrollRect          = new Rect(
        		screenWidth - paneWidth - sideOffset - btnWidth * 5 / 3,
        		screenHeight - sideOffset - btnHeight * 5/ 3,
        		screenWidth - paneWidth - sideOffset * 2,
        		screenHeight - sideOffset * 2);
        // These rectangles start empty and are sized later, since their extents are not known
        // here.
        unitRect            = new Rect();
        menuRect            = new Rect();
        // This rectangle is built even when no title bitmap was loaded. With adOffset 0 it is
        // empty, (0,0)-(0,0).
        appTitleRect        = new Rect(
        		0,
        		0,
        		((ON3DMeasureActivity)this.context).adOffset * 500 / 90,
        		((ON3DMeasureActivity)this.context).adOffset);
        refObjectRect       = new Rect();
        titleRect           = new Rect();
        picResRect          = new Rect();
        sendRect            = new Rect();
        // The calibration-mode button occupies the second button row on the left, from y =
        // btnHeight to 2 * btnHeight.
        calModeObjectRect   = new Rect(
        		sideOffset * 2,
        		btnHeight,
        		sideOffset * 2 + btnWidth,
        		btnHeight * 2);
        
	}
}
