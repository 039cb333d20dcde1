package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * A view that draws measurement overlays (calibration, length, angle, area, diameter) on top of a
 * captured screen bitmap; drawCanvasForSave renders the whole composite for export.
 */
public class CustomView extends View implements Serializable {
    private Context context;

    private int screenWidth = 0;
    private int screenHeight = 0;
    private int sideOffset = 0;
    private int pointDiameter = 0;

    public String title = "";
    private int titleTextSize = 10;
    private String unit = "mm";

    private boolean showLength = true;
    private boolean showCalibration = false;
    private boolean showTitle = true;
    private boolean showGrid = false;
    private boolean showExportInformation = true;

    private String calRefObject = "Credit Card";
    private float calWidth = 85.2f;
    private float calHeight = 53.7f;

    private Bitmap bit_screen;

    // 0 = calibrate, 1 = length, 2 = angle, 3 = area, 4 = diameter
    public int mode = 1;

    private String calibrateClicked = "Point";
    private String lengthClicked = "Point";
    private String angleClicked = "Point";
    private String areaClicked = "Point";
    private String diameterClicked = "Point";

    private int lengthSelectedLine = -1;
    private int angleSelectedLine = -1;
    private int areaSelectedLine = -1;

    private ArrayList<PointF> calibratePointList;
    private PointF calibrateSelectedPoint;
    private ArrayList<PointF> lengthPointList_1;
    private ArrayList<PointF> lengthPointList_2;
    private PointF lengthSelectedPoint;
    private ArrayList<PointF> anglePointList_1;
    private ArrayList<PointF> anglePointList_2;
    private ArrayList<PointF> anglePointList_3;
    private ArrayList<Integer> angleColorList;
    private PointF angleSelectedPoint;
    private ArrayList<PointF> areaPointList;
    private PointF areaSelectedPoint;
    private ArrayList<PointF> areaRealPointList;
    private ArrayList<PointF> diameterPointList_1;
    private ArrayList<PointF> diameterPointList_2;
    private ArrayList<PointF> diameterPointList_3;
    private ArrayList<Integer> diameterColorList;
    private PointF diameterSelectedPoint;

    private Paint unitTextPaint;
    private Paint rlTextPaint;
    private Paint dimensionTextPaint;
    private Paint calDimensionTextPaint;
    private Paint angleResultTextPaint;
    private Paint titleTextPaint;
    private Paint unitFillPaint;
    private Paint pointPaint;
    private Paint centerPointPaint;
    private Paint midPointPaint;
    private Paint lengthSelectedPointPaint;
    private Paint angleSelectedPointPaint;
    private Paint areaSelectedPointPaint;
    private Paint diameterSelectedPointPaint;
    private Paint calibrateSelectedPointPaint;
    private Paint areaFillPaint;
    private Paint objectFillPaint;
    private Paint linePaint;
    private Paint thinLinePaint;
    private Paint calibrateLinePaint;
    private Paint lengthSelectedLinePaint;
    private Paint angleSelectedLinePaint;
    private Paint areaSelectedLinePaint;
    private Paint calibrateSelectedLinePaint;

    private Bitmap bit_calmode_object;
    private Rect unitRect;
    private Rect refObjectRect;
    private Rect titleRect;
    private Rect calModeObjectRect;

    /**
     * Renders the export image in draw order: background bitmap, grid, current mode's shapes,
     * calibration outline, unit label, title, then export info. Later steps paint over earlier
     * ones, so changing the order changes what stays visible.
     */
    public void drawCanvasForSave(Canvas canvas) {
        // The screen bitmap is stretched to the full view size, so it must be drawn first or it
        // would cover every overlay.
        Rect bitmapRect = new Rect(0, 0, screenWidth, screenHeight);
        canvas.drawBitmap(bit_screen, null, bitmapRect, null);

        // The grid is always drawn in calibrate mode; in other modes it appears only when showGrid
        // is set.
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

            // The box is the text bounds plus a 2*sideOffset margin inside and outside. With
            // sideOffset 10 and text 200x30 it spans (20, H-90) to (260, H-20).
            refObjectRect = new Rect(2 * sideOffset, (screenHeight - 6 * sideOffset - refObjectTextHeight),
                    (refObjectTextWidth + 6 * sideOffset), (screenHeight - 2 * sideOffset));
            // Fill first, then outline with the same corner radius, so the border sits on top of
            // the fill.
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, unitFillPaint);
            canvas.drawRoundRect(new RectF(refObjectRect), refObjectRect.height() / 4, refObjectRect.height() / 4, linePaint);
            // The (int) cast truncates the baseline offset. With sideOffset 10 it is 45, and with
            // 7 it is 31.
            canvas.drawText(refObjectText, (4 * sideOffset), (screenHeight - (int) (4.5 * sideOffset)), rlTextPaint);

            Path refObjectPath = new Path();
            // Calibration needs at least four points. A shorter list throws on these get calls.
            refObjectPath.moveTo(calibratePointList.get(0).x, calibratePointList.get(0).y);
            refObjectPath.lineTo(calibratePointList.get(1).x, calibratePointList.get(1).y);
            refObjectPath.lineTo(calibratePointList.get(2).x, calibratePointList.get(2).y);
            refObjectPath.lineTo(calibratePointList.get(3).x, calibratePointList.get(3).y);

            // The path is left open. Filling still closes it from the last point back to the
            // first.
            canvas.drawPath(refObjectPath, objectFillPaint);

            // A selected point gets a fourth, outer outline circle, but only while the mode is in
            // "Point" state. Otherwise every point uses the plain three-circle marker.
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

                // Wraps the last index to 0, so edge i joins point i to point i+1 and the final
                // edge closes the outline.
                int j = i + 1;
                if (j == calibratePointList.size()) {
                    j = 0;
                }

                // All edges are highlighted together when calibration is not in "Point" state. No
                // single edge is chosen here.
                if (calibrateClicked.equals("Point")) {
                    canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(j).x, calibratePointList.get(j).y, calibrateLinePaint);
                } else {
                    canvas.drawLine(calibratePointList.get(i).x, calibratePointList.get(i).y, calibratePointList.get(j).x, calibratePointList.get(j).y, calibrateSelectedLinePaint);
                }

                // Opposite edges share a label: edges 0 and 2 show calWidth and edges 1 and 3 show
                // calHeight, matching a rectangular reference object. Points beyond index 3 get no
                // label.
                if (i == 0 || i == 2) {
                    drawDimension(canvas, calDimensionTextPaint, calibratePointList.get(i), calibratePointList.get(j), calWidth);
                } else if (i == 1 || i == 3) {
                    drawDimension(canvas, calDimensionTextPaint, calibratePointList.get(i), calibratePointList.get(j), calHeight);
                }
            }
        } else if (mode == 1) {
            // lengthPointList_1 and lengthPointList_2 are parallel: index i of each is one end of
            // segment i. The second list must be at least as long as the first.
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

                // A line is highlighted only when its index matches lengthSelectedLine and the
                // mode is not in "Point" state. A selectedLine of -1 never matches.
                if ((i == lengthSelectedLine) && !lengthClicked.equals("Point")) {
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, lengthSelectedLinePaint);
                } else {
                    canvas.drawLine(lengthPointList_1.get(i).x, lengthPointList_1.get(i).y, lengthPointList_2.get(i).x, lengthPointList_2.get(i).y, linePaint);
                }

                // The distance is measured between the converted real points, but the label is
                // placed using the screen points.
                PointF realPoint1 = calculateRealPointFromScreenPoint(lengthPointList_1.get(i));
                PointF realPoint2 = calculateRealPointFromScreenPoint(lengthPointList_2.get(i));

                float distance = getPixelBetweenPoints(realPoint1, realPoint2);
                drawDimension(canvas, dimensionTextPaint, lengthPointList_1.get(i), lengthPointList_2.get(i), distance);
            }
        } else if (mode == 2) {
            // The three angle lists and angleColorList are parallel and must each be at least as
            // long as anglePointList_1. The two arms meet at the point in anglePointList_2.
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

                // All three points are converted before the angle is computed, so the angle and
                // both arm lengths come from the same real coordinates.
                PointF realPoint1 = calculateRealPointFromScreenPoint(anglePointList_1.get(i));
                PointF realPoint2 = calculateRealPointFromScreenPoint(anglePointList_2.get(i));
                PointF realPoint3 = calculateRealPointFromScreenPoint(anglePointList_3.get(i));

                float distance_one = getPixelBetweenPoints(realPoint1, realPoint2);
                float distance_two = getPixelBetweenPoints(realPoint2, realPoint3);

                // The arc paint is picked per measurement from angleColorList, so that list must
                // hold an entry for every angle index.
                calculateAngleAndDraw(canvas, realPoint1, realPoint2, realPoint3, anglePointList_1.get(i), anglePointList_2.get(i), anglePointList_3.get(i), getUsedArcPaint(angleColorList.get(i)), i);

                // Arm lengths are optional. The angle itself is drawn whether or not showLength is
                // set.
                if (showLength) {
                    drawDimension(canvas, dimensionTextPaint, anglePointList_1.get(i), anglePointList_2.get(i), distance_one);
                    drawDimension(canvas, dimensionTextPaint, anglePointList_2.get(i), anglePointList_3.get(i), distance_two);
                }
            }
        } else if (mode == 3) {
            // The area polygon is a single list whose edges wrap from the last point back to the
            // first, like the calibration outline.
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

                    // The midpoint of the selected edge marks it. For (10,20) and (30,40) it is
                    // (20,30).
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

            // The fill path starts with moveTo at index 0. An empty list gives an empty path and
            // no fill.
            Path path = new Path();
            for (int i = 0; i < areaPointList.size(); i++) {
                if (i == 0) {
                    path.moveTo(areaPointList.get(i).x, areaPointList.get(i).y);
                } else {
                    path.lineTo(areaPointList.get(i).x, areaPointList.get(i).y);
                }
            }

            canvas.drawPath(path, areaFillPaint);
            // The area value is drawn after the polygon fill so the fill does not cover it.
            calculateRealAreaAndDraw(canvas, areaFillPaint);

            if (showLength) {
                // The loop runs over areaRealPointList but places labels using areaPointList at
                // the same index. areaPointList must therefore have at least as many entries.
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
            // The diameter shape is drawn before its three points so the point markers stay on
            // top. diameterColorList and the other two lists must match diameterPointList_1 in
            // length.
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

        // The calibration outline can be shown in any mode, but only as small markers and edges,
        // without handles or dimension labels.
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

        // The unit label is drawn after the mode content so it is never covered by measurements.
        String unitText = context.getString(R.string.unit_string) + unit;
        Rect unitTextBounds = new Rect();
        unitTextPaint.getTextBounds(unitText, 0, unitText.length(), unitTextBounds);
        int unitTextWidth = unitTextBounds.width();
        int unitTextHeight = unitTextBounds.height();

        // The box is anchored to the top-right corner. With width 1080, sideOffset 10 and text
        // 120x30 it spans (860, 20) to (1060, 90).
        unitRect = new Rect((screenWidth - 6 * sideOffset - unitTextWidth), (2 * sideOffset), (screenWidth - 2 * sideOffset), (6 * sideOffset + unitTextHeight));
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, unitFillPaint);
        canvas.drawRoundRect(new RectF(unitRect), unitRect.height() / 4, unitRect.height() / 4, linePaint);
        canvas.drawText(unitText, (screenWidth - 4 * sideOffset - unitTextWidth), unitTextHeight + (4 * sideOffset), unitTextPaint);

        if (showTitle) {
            // The title may use whatever width is left beside the unit box, minus 14*sideOffset of
            // margins.
            int availableTitleWidth = screenWidth - unitRect.width() - 14 * sideOffset;

            // Concatenating with "" turns a null title into the text "null" rather than throwing.
            String titleText = "" + title;
            Rect titleTextBounds = new Rect();
            int titleTextWidth;
            int titleTextHeight;

            // shrink the title text until it fits beside the unit label
            int temp_size = titleTextSize + 2;
            do {
                temp_size -= 2;
                titleTextPaint.setTextSize(temp_size);
                titleTextPaint.getTextBounds(titleText, 0, titleText.length(), titleTextBounds);
                titleTextWidth = titleTextBounds.width();
                titleTextHeight = titleTextBounds.height();
            } while (titleTextWidth > availableTitleWidth && temp_size > 2);

            // The title box uses the same margins as the unit box but is anchored top-left, sized
            // from the final text bounds.
            titleRect = new Rect((2 * sideOffset), (2 * sideOffset), (titleTextWidth + 6 * sideOffset), (titleTextHeight + 6 * sideOffset));
            canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, unitFillPaint);
            canvas.drawRoundRect(new RectF(titleRect), titleRect.height() / 4, titleRect.height() / 4, linePaint);
            canvas.drawText(titleText, (4 * sideOffset), (titleTextHeight + 4 * sideOffset), titleTextPaint);
        }

        if (showExportInformation) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            int export_year = calendar.get(Calendar.YEAR);
            int month_temp = calendar.get(Calendar.MONTH);
            int export_day = calendar.get(Calendar.DAY_OF_MONTH);
            String export_month = "";

            // Calendar.MONTH is zero-based, so the Calendar constants are matched here rather than
            // raw numbers. The abbreviations are fixed English whatever the locale.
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

            // The mode line is empty for any mode value outside 0 to 4.
            String exported_mode = "";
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

            // The day is zero-padded to two digits, so day 5 prints as "05". The year is not
            // padded.
            String exported_date = context.getString(R.string.date_string) + export_year + "-" + export_month + "-" + (export_day < 10 ? "0" : "") + export_day;
            // Reports the view size in pixels, which is also the size the background bitmap was
            // stretched to.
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

            // The widest of the three lines sets the box width, so all three share one left edge.
            int max_export_text_line_width = Math.max(Math.max(exported_date_width, exported_size_width), exported_mode_line_width);

            // Skew is set on a shared paint for the italic export text and reset afterwards.
            // Without the reset, other text drawn with this paint would stay slanted.
            angleResultTextPaint.setTextSkewX(-0.2f);
            // The box height is the three line heights plus 7*sideOffset. Its bottom-right corner
            // sits 3*sideOffset in from the view corner.
            Rect exportBitmapRect = new Rect((screenWidth - 7 * sideOffset) - max_export_text_line_width,
                    (screenHeight - 10 * sideOffset) - exported_date_height - exported_size_height - exported_mode_line_height,
                    (screenWidth - 3 * sideOffset),
                    (screenHeight - 3 * sideOffset));
            // The export box is only filled, with a smaller corner radius (height/8) and no
            // outline, unlike the other label boxes.
            canvas.drawRoundRect(new RectF(exportBitmapRect), exportBitmapRect.height() / 8, exportBitmapRect.height() / 8, unitFillPaint);

            // Baselines are stacked upward from the bottom: the mode line at H-5*sideOffset, the
            // size line one mode-line height plus 1.5*sideOffset higher, and the date line above
            // that.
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
     * Returns true if any network is connected or still connecting. A null array or no such
     * network gives false.
     */
    public boolean checkNetworkAvailability() {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkinfo = conn.getAllNetworkInfo();
        if (networkinfo != null) {
            for (int i = 0; i < networkinfo.length; i++) {
                if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED || networkinfo[i].getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setTitle(String t) {
        this.title = t;
    }
}
