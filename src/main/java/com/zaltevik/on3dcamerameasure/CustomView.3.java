package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Draws the measurement overlay for the current mode, the shared unit and title boxes, and either
 * the camera controls or the zoom, menu and send buttons. The context is cast to
 * ON3DMeasureActivity during drawing, so this view only works when hosted by that activity. The
 * shown constructors set only the context, so the point lists, paints, bitmaps and rects must be
 * assigned before the first onDraw.
 */
public class CustomView extends View implements Serializable {

    /**
     * Chooses the branch in onDraw. Values outside 0 to 4 draw no mode overlay but still draw the
     * shared boxes and buttons.
     */
    public int mode = 1; //      Mode 0: Calibration; Mode 1: Length; Mode 2: Angle; Mode 3: Area; Mode 4: Diameter/Circle;
    public String title = "";  //Title of the measurement session
    private int screenWidth = 0;            //Width of the screen
    private int screenHeight = 0;           //Height of the screen
    private int btnWidth = 0;
    private int btnHeight = 0;
    private int paneWidth = 0;
    private int sideOffset = 0;             //Standard offset of objects on the outer side
    private int pointDiameter = 0;          //Standard diameter of points
    private Bitmap bit_original;
    /**
     * Scale from screen coordinates to bit_original pixel coordinates. It is used to locate the
     * zoom area.
     */
    private float bitOriginalScreenRatio = 0;
    private Rect srcRect;

    //  The point and line that selected by the user
    private int lengthSelectedLine = -1;
    private int angleSelectedLine = -1;
    private int areaSelectedLine = -1;

    private String unit = "mm";
    private String calRefObject = "Credit Card";
    private float calWidth = 85.2f;
    private float calHeight = 53.7f;

    /**
     * These strings switch between selecting a point and selecting a line. Only "Point" and "Line"
     * are compared.
     */
    private String calibrateClicked = "Point";
    private String lengthClicked = "Point";
    private String angleClicked = "Point";
    private String areaClicked = "Point";
    private String diameterClicked = "Point";

    private Context context;                //Context of application

    //  Data for calculation
    private NumberFormat numberFormat;      //Number format used
    private float real_inclination = 0.0f;  //Inclination used for the verticality indicator
    private ArrayList<PointF> calibratePointList;    //Point list for calibration
    private PointF calibrateSelectedPoint;
    private ArrayList<PointF> lengthPointList_1;     //Point list for length 1
    private ArrayList<PointF> lengthPointList_2;     //Point list for length 2
    private PointF lengthSelectedPoint;
    private ArrayList<PointF> anglePointList_1;      //Point list for angle 1
    private ArrayList<PointF> anglePointList_2;      //Point list for angle 2
    private ArrayList<PointF> anglePointList_3;      //Point list for angle 3
    private ArrayList<Integer> angleColorList;       //Color list for angle
    private PointF angleSelectedPoint;
    private ArrayList<PointF> areaPointList;         //Point list for area
    private PointF areaSelectedPoint;
    private ArrayList<PointF> areaRealPointList;
    private ArrayList<PointF> diameterPointList_1;   //Point list for diameter 1 (1-2-3)
    private ArrayList<PointF> diameterPointList_2;   //Point list for diameter 2 (1-2-3)
    private ArrayList<PointF> diameterPointList_3;   //Point list for diameter 3 (1-2-3)
    private ArrayList<Integer> diameterColorList;    //Color list for diameter
    private PointF diameterSelectedPoint;

    //  Paint (Color) Object
    //  Text
    private Paint unitTextPaint;        //This object is used for unit text
    private Paint rlTextPaint;          //This object is used for reference object text
    private Paint dimensionTextPaint;   //This object is used for dimension text
    private Paint calDimensionTextPaint;   //This object is used for dimension text
    private Paint verticalityTextPaint; //This object is used for verticality text
    private Paint titleTextPaint;       //This object is used for title text
    private Paint picResTextPaint;      //This object is used for picture resolution text

    //  Object Area & Points
    private Paint unitFillPaint;        //This object is used as background of unit text
    private Paint pointPaint;           //This object is used for the point
    private Paint centerPointPaint;
    private Paint midPointPaint;
    private Paint lengthSelectedPointPaint;
    private Paint angleSelectedPointPaint;
    private Paint areaSelectedPointPaint;
    private Paint diameterSelectedPointPaint;
    private Paint calibrateSelectedPointPaint;

    private Paint areaFillPaint;        //This object is used for the area selection
    private Paint objectFillPaint;      //This object is used for white fill in object
    private Paint linePaint;
    private Paint thinLinePaint;
    private Paint calibrateLinePaint;
    private Paint lengthSelectedLinePaint;
    private Paint angleSelectedLinePaint;
    private Paint areaSelectedLinePaint;
    private Paint calibrateSelectedLinePaint;
    private Paint smoothPaint;          //This object is used for process the bitmap to smoother


    //  Buttons
    private Bitmap bit_capture;
    private Bitmap bit_flash;
    private Bitmap bit_flash_selected;
    private Bitmap bit_focus;
    private Bitmap bit_add;
    private Bitmap bit_add_inactive;
    private Bitmap bit_delete;
    private Bitmap bit_delete_inactive;
    private Bitmap bit_send;
    private Bitmap bit_calmode_object;
    private Bitmap bit_scroll_bound;
    private Bitmap bit_menu;

    //  Rectangles
    private Rect captureRect;
    private Rect flashRect;
    private Rect focusRect;
    private Rect deleteRect;
    private Rect addRect;
    private Rect scrollRect;
    private Rect unitRect;
    private Rect menuRect;
    private Rect refObjectRect;
    private Rect titleRect;
    private Rect picResRect;
    private Rect sendRect;
    private Rect calModeObjectRect;

    //  Settings
    private int titleTextSize = 10;
    private boolean showLength = true;
    private boolean showCalibration = false;
    private boolean showVerticality = true;
    private boolean showPointZoom = true;
    private boolean showTitle = true;
    private boolean showSendBtn = true;
    private boolean showMenuBtn = true;
    private boolean showGrid = false;

    public CustomView(Context c, AttributeSet a) {
        super(c, a);
        context = c;
    }              //CustomView1 Constructor


    public CustomView(Context c, AttributeSet a, int i) {
        super(c, a, i);
        context = c;
    }         //CustomView2 Constructor


    public void onDraw(Canvas canvas) {
        // The grid is drawn first so every other overlay is painted over it. It is always shown in
        // calibration mode.
        if(mode == 0 || showGrid)
            plotGrid(canvas);

        if (mode == 0) {
            //  Mode 0, plot cal mode
            canvas.drawBitmap(bit_calmode_object, null, calModeObjectRect, null);

            //  Reference object label
            String str = context.getString(R.string.ref_object_string) + calRefObject;
            Rect rect = new Rect();
            rlTextPaint.getTextBounds(str, 0, str.length(), rect);
            int refTextWidth = rect.width();
            int refTextHeight = rect.height();
            refObjectRect = new Rect(sideOffset * 2, screenHeight - sideOffset * 6 - refTextHeight, sideOffset * 6 + refTextWidth, screenHeight - sideOffset * 2);
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, unitFillPaint); //Background
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, linePaint); //Stroke
            canvas.drawText(str, sideOffset * 4, (screenHeight - (int) ((float) sideOffset * 4.5f)), rlTextPaint);           //Draw Text

            //  Mode 0, plot calibration points
            Path path = new Path();
            // The calibration outline reads indices 0 to 3 directly, so calibratePointList must
            // hold at least four points whenever mode is 0.
            path.moveTo(calibratePointList.get(0).x, calibratePointList.get(0).y);
            path.lineTo(calibratePointList.get(1).x, calibratePointList.get(1).y);
            path.lineTo(calibratePointList.get(2).x, calibratePointList.get(2).y);
            path.lineTo(calibratePointList.get(3).x, calibratePointList.get(3).y);
            canvas.drawPath(path, objectFillPaint);
            for(int i = 0;i < calibratePointList.size(); i++){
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

                // Wrapping to index 0 closes the calibration rectangle with the edge from the
                // fourth point back to the first.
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
            // The delete button is shown active only when more than one length line exists and a
            // line is selected, so the last remaining line cannot be removed.
            if (lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) {
                //Line selected and ready to be deleted
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            } else
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);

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
                // lengthPointList_2 is read with the same index as lengthPointList_1, so both
                // lists must always have the same size.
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
                if (i == lengthSelectedLine && !lengthClicked.equals("Point")) {
                    //Line selected
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, lengthSelectedLinePaint);
                } else {
                    //Line unselected
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, linePaint);
                }

                // Lengths are measured between points mapped into picture coordinates, but the
                // label is placed at the screen points. Moving a point changes the value only
                // through this mapping.
                PointF p1 = calculateRealPointFromScreenPoint(lengthPointList_1.get(i));
                PointF p2 = calculateRealPointFromScreenPoint(lengthPointList_2.get(i));
                float pixels = getPixelBetweenPoints(p1,p2);
                drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(i), lengthPointList_2.get(i), pixels);
            }
        } else if (mode == 2) {
            //  Mode 2
            if (anglePointList_1.size() < 4) {
                canvas.drawBitmap(bit_add, null, addRect, null);
            } else {
                canvas.drawBitmap(bit_add_inactive, null, addRect, null);
            }
            if (anglePointList_1.size() > 1 && angleClicked.equals("Line")) {
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            } else {
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);
            }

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
                // anglePointList_2, anglePointList_3 and angleColorList are indexed in step with
                // anglePointList_1 and must stay the same length.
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

                if (i == angleSelectedLine && !angleClicked.equals("Point")) {
                    //Line selected
                    canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, angleSelectedLinePaint);
                    canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, angleSelectedLinePaint);
                } else {
                    //Line unselected
                    canvas.drawLine(anglePointList_1.get(i).x, anglePointList_1.get(i).y, anglePointList_2.get(i).x, anglePointList_2.get(i).y, linePaint);
                    canvas.drawLine(anglePointList_2.get(i).x, anglePointList_2.get(i).y, anglePointList_3.get(i).x, anglePointList_3.get(i).y, linePaint);
                }

                PointF p1 = calculateRealPointFromScreenPoint(anglePointList_1.get(i));
                PointF p2 = calculateRealPointFromScreenPoint(anglePointList_2.get(i));
                PointF p3 = calculateRealPointFromScreenPoint(anglePointList_3.get(i));
                float pixels1 = getPixelBetweenPoints(p1,p2);
                float pixels2 = getPixelBetweenPoints(p2,p3);

                //Draw the angle with its arc
                calculateAngleAndDraw(canvas, p1, p2, p3, anglePointList_1.get(i), anglePointList_2.get(i), anglePointList_3.get(i), getUsedArcPaint(angleColorList.get(i)), i);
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
                // The index wraps from the last point to 0, which draws the closing edge of the
                // polygon.
                int index = i+1;
                if(index == areaPointList.size())index = 0;
                // A selected edge also gets a marker at its midpoint. For points (100,200) and
                // (300,400) the marker sits at (200,300).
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
            Path path = new Path();
            for (int i = 0; i < areaPointList.size(); i++) {
                if (i == 0)
                    path.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
                else
                    path.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
            }
            canvas.drawPath(path, areaFillPaint);
            // The area is computed and drawn after the fill so its label lies above the shaded
            // polygon.
            calculateRealAreaAndDraw(canvas, areaFillPaint);

            if(showLength) {
                // areaRealPointList is walked in step with areaPointList, so the two lists must
                // have the same size. Otherwise the screen lookup for the label goes out of range.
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
                canvas.drawBitmap(bit_add, null, addRect, null);
            } else {
                canvas.drawBitmap(bit_add_inactive, null, addRect, null);
            }
            if (diameterClicked.equals("Line") && diameterPointList_1.size() > 1) {
                canvas.drawBitmap(bit_delete, null, deleteRect, null);
            } else {
                canvas.drawBitmap(bit_delete_inactive, null, deleteRect, null);
            }
            for (int i = 0; i < diameterPointList_1.size(); i++) {
                // The diameter shape is drawn before its three points so the point handles stay on
                // top. diameterPointList_2, diameterPointList_3 and diameterColorList must match
                // diameterPointList_1 in length.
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
        // unitRect is rebuilt on every draw and must exist before the title, verticality and menu
        // steps, which all use its width, height or bottom.
        unitRect = new Rect(rectLeft, rectTop, rectLeft + sideOffset * 4 + textWidth, rectTop + sideOffset * 4 + textHeight);

        //Draw background rectangle
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, unitFillPaint); //Background
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, linePaint); //Stroke
        canvas.drawText(str1, rectLeft + sideOffset * 2, rectTop + sideOffset * 2 + textHeight, unitTextPaint);

        //Draw title
        if(showTitle) {
            // The title gets the width left after the side pane, the unit box and fourteen side
            // offsets.
            int availWidth = screenWidth - paneWidth - unitRect.width() - sideOffset * 14;
            String strTitle = "" + title;
            Rect rectT = new Rect();
            // The loop subtracts 2 before measuring, so starting at titleTextSize + 2 makes the
            // first try titleTextSize itself. With a size of 10 it tries 10, 8, 6, 4 and 2, then
            // stops at 2 even if the text still does not fit.
            int titleTextSizeTemp = titleTextSize + 2;
            //Shrink the title text until it fits
            do{
                titleTextSizeTemp = titleTextSizeTemp - 2;
                titleTextPaint.setTextSize(titleTextSizeTemp);
                titleTextPaint.getTextBounds(strTitle, 0, strTitle.length(), rectT);
                // textWidth and textHeight are reused here, so from this point on they hold the
                // title size and no longer the unit text size.
                textWidth = rectT.width();
                textHeight = rectT.height();
            }while(textWidth > availWidth && titleTextSizeTemp > 2);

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
            if (!((ON3DMeasureActivity) context).cameraFlashOn)
                canvas.drawBitmap(bit_flash, null, flashRect, null);
            else
                canvas.drawBitmap(bit_flash_selected, null, flashRect, null);
            canvas.drawBitmap(bit_focus, null, focusRect, null);

            if (showVerticality && ((ON3DMeasureActivity) context).cameraOn) {
                //  Draw verticality text
                double verticality = ((90.0f - Math.abs(real_inclination)) / 90.0);
                String str = context.getString(R.string.verticality_string) + numberFormat.format(verticality);
                // The box is measured from a fixed "0.00" template instead of the live value, so
                // the text keeps the same position while the number changes.
                String strTemp = context.getString(R.string.verticality_string) + "0.00";
                Rect rectTemp = new Rect();
                verticalityTextPaint.getTextBounds(strTemp, 0, strTemp.length(), rectTemp);
                int width = rectTemp.width();
                int height = rectTemp.height();

                float transX = screenWidth - paneWidth - (int) ((float) sideOffset * 3.5f) - width;
                float transY = sideOffset * 4 + unitRect.height() + height;
                // This uses the same ad-overlap rule as the unit box and pushes the text off
                // screen.
                if (transX < ((ON3DMeasureActivity) context).adWidth * 1.1)
                    transX = screenWidth * 2;   //Draw outside of screen
                // Below 0.35 the text is drawn red and below 0.80 yellow. The paint is then set
                // back to green, because green is the colour the last branch relies on.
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

                if(showMenuBtn) {
                    // The menu button sits below the verticality text, so its top depends on both
                    // the unit box height and the text height.
                    menuRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, sideOffset * 5 + unitRect.height() + height + sideOffset * 3, screenWidth - paneWidth - sideOffset * 2, sideOffset * 5 + unitRect.height() + height + sideOffset * 3 + btnHeight * 4 / 5);
                    canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
                }
            } else {
                if (showMenuBtn) {
                    menuRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, unitRect.bottom + sideOffset * 2, screenWidth - paneWidth - sideOffset * 2, unitRect.bottom + sideOffset * 2 + btnHeight * 4 / 5);
                    canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
                }
            }

            //  Picture resolution
            String str1b = context.getString(R.string.pic_res_string) + ((ON3DMeasureActivity) context).pictureSizeWidth + "x" + ((ON3DMeasureActivity) context).pictureSizeHeight;
            Rect rect0b = new Rect();
            picResTextPaint.getTextBounds(str1b, 0, str1b.length(), rect0b);
            int textWidthb = rect0b.width();
            int textHeightb = rect0b.height();

            // The picture resolution box is stacked under the title box and reads titleRect's
            // height.
            int rectTopb = sideOffset * 4 + titleRect.height();
            picResRect = new Rect(sideOffset * 2, Math.max(rectTopb,0), sideOffset * 6 + textWidthb, Math.max(rectTopb,0) + sideOffset * 4 + textHeightb);

            //Draw background rectangle for pictuer resolution
            canvas.drawRoundRect(new RectF(picResRect), picResRect.height() / 4, picResRect.height() / 4, unitFillPaint); //Background
            canvas.drawRoundRect(new RectF(picResRect), picResRect.height() / 4, picResRect.height() / 4, linePaint); //Stroke
            canvas.drawText(str1b, sideOffset * 4, Math.max(rectTopb,0) + sideOffset * 2 + textHeightb, picResTextPaint);

        } else {
            if (bit_original != null && showPointZoom) {
                // The zoom source is a square in picture pixels centred on the selected point of
                // the current mode. The point is scaled by bitOriginalScreenRatio, and the half
                // side is btnWidth / 10 screen pixels. With a ratio of 2 and a btnWidth of 200,
                // the half side is 40 picture pixels. The selected point for the active mode must
                // not be null here.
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
                Canvas c = new Canvas(b);
                // The target rect is square, using the width for both sides, so the picture keeps
                // its aspect ratio inside the lens.
                Rect circleRect = new Rect(0, 0, scrollRect.width(), scrollRect.width());
                Paint paint = new Paint();
                paint.setAntiAlias(true);

                paint.setColor(0xff424242);

                // The offscreen bitmap is cleared to transparent, then filled with an opaque
                // circle. With SRC_IN, the picture is kept only where that circle is, which gives
                // a round lens. The 0.96 factor leaves a margin that the bound frame drawn
                // afterwards covers.
                c.drawARGB(0, 0, 0, 0);
                c.drawCircle(scrollRect.width() / 2, scrollRect.height() / 2, (int) ((double) scrollRect.width() * 0.96 / 2), paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                c.drawBitmap(bit_original, srcRect, circleRect, paint);
                canvas.drawBitmap(b, null, scrollRect, null);
                canvas.drawBitmap(bit_scroll_bound, null, scrollRect, smoothPaint);
                // The crosshair lines span two thirds of the lens, centred on the selected point.
                canvas.drawLine(scrollRect.centerX() - scrollRect.width() / 3, scrollRect.centerY(), scrollRect.centerX() + scrollRect.width() / 3, scrollRect.centerY(), thinLinePaint);
                canvas.drawLine(scrollRect.centerX(), scrollRect.centerY() - scrollRect.height() / 3, scrollRect.centerX(), scrollRect.centerY() + scrollRect.height() / 3, thinLinePaint);
            }

            if (showMenuBtn) {
                menuRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, unitRect.bottom + sideOffset * 2, screenWidth - paneWidth - sideOffset * 2, unitRect.bottom + sideOffset * 2 + btnHeight * 4 / 5);
                canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);
            }

            if (showSendBtn) {
                // When the menu button is shown, the send button is stacked one side offset below
                // it. Otherwise it takes the menu button's slot under the unit box.
                if (showMenuBtn)
                    sendRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, menuRect.bottom + sideOffset, screenWidth - paneWidth - sideOffset * 2, menuRect.bottom + sideOffset + btnHeight * 4 / 5);
                else
                    sendRect = new Rect(screenWidth - paneWidth - sideOffset * 2 - btnWidth * 4 / 5, unitRect.bottom + sideOffset * 2, screenWidth - paneWidth - sideOffset * 2, unitRect.bottom + sideOffset * 2 + btnHeight * 4 / 5);

                canvas.drawBitmap(bit_send, null, sendRect, smoothPaint);
            }
        }

        // The parent draw runs last, after all overlays.
        super.onDraw(canvas);
    }      //OnDraw
}
