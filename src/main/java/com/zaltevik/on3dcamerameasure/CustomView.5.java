package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.Toast;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * Touch-routing and drawing view for the measuring modes; the mode field selects which point lists
 * are hit-tested and drawn, and each mode keeps its own selected point and selected line.
 */
public class CustomView extends View implements Serializable {
    private Context context;
    private Bitmap bit_screen;
    private Rect scrollRect, titleRect;
    private ArrayList<PointF> calibratePointList;
    private PointF calibrateSelectedPoint;
    private ArrayList<PointF> lengthPointList_1;
    private ArrayList<PointF> lengthPointList_2;
    private PointF lengthSelectedPoint;
    private ArrayList<PointF> diameterPointList_1;
    private ArrayList<PointF> diameterPointList_2;
    private ArrayList<PointF> diameterPointList_3;
    private ArrayList<Integer> diameterColorList;
    private PointF diameterSelectedPoint;
    private ArrayList<PointF> diameterRealMidPointList;
    private ArrayList<PointF> anglePointList_1;
    private ArrayList<PointF> anglePointList_2;
    private ArrayList<PointF> anglePointList_3;
    private ArrayList<Integer> angleColorList;
    private PointF angleSelectedPoint;
    private ArrayList<PointF> areaPointList;
    private ArrayList<PointF> areaRealPointList;
    private PointF areaSelectedPoint;
    private Paint firstAngleArcPaint, secondAngleArcPaint, thirdAngleArcPaint, forthAngleArcPaint, angleResultTextPaint;
    private Paint firstDiameterPaint, secondDiameterPaint, thirdDiameterPaint, forthDiameterPaint;
    private Rect captureRect, flashRect, focusRect, deleteRect, addRect, unitRect, menuRect, refObjectRect, picResRect, sendRect;
    public int mode = 1; //0-> calibrate, 1-> length, 2->angle, 3->area, 4->diameter
    private int btnHeight = 0, sideOffset = 0, pointDiameter = 0;
    private int lengthSelectedLine = -1, angleSelectedLine = -1, areaSelectedLine = -1, diameterSelectedLine = -1;
    private String lengthClicked = "Point", angleClicked = "Point", areaClicked = "Point", diameterClicked = "Point";
    private boolean showPointZoom = true, showTitle = true, showSendBtn = true, showMenuBtn= true;
    private NumberFormat numberFormat ;

    /**
     * Maps a touch to an action name; the first matching rule wins, so the order of checks is the
     * priority order. Returns "Nothing" when no rule matches.
     */
    public String getPressKey(int x, int y) {
        // The reference-object button is only reachable in calibrate mode, and it is checked
        // before the unit and menu buttons.
        if ( refObjectRect.contains(x,y) && mode==0 ) return "Change Ref Object" ;

        if (unitRect.contains(x,y) )  return "Change Unit" ;

        else if (menuRect.contains(x,y) && showMenuBtn)  return "Open Menu" ;

        else if (!((ON3DMeasureActivity)context).modeSelecting && !((ON3DMeasureActivity)context).unitSelecting && !((ON3DMeasureActivity)context).objectSelecting)
        {
            //keys for activity camera

            if (((ON3DMeasureActivity)context).cameraOn) {

                // While the camera is on, the camera buttons take precedence over any measurement
                // point lying under them.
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

                // The zoom box only counts as a target once a captured bitmap exists and zoom is
                // shown.
                if ( scrollRect.contains(x,y) && bit_screen != null && showPointZoom)  {
                    return "Scroll Box";
                }
                else if (sendRect.contains(x,y) &&showSendBtn) {
                    return "Send Snapshot";
                }
            }

            // Title and measurement hit tests run whether or not the camera is on, after the
            // camera or snapshot buttons have had their chance.
            if (titleRect.contains(x,y) && showTitle )  return "Change Title" ;
            // mode == 0 , calibrate mode
            if (mode == 0) {
                // Points are tested before lines so that a touch near a vertex selects the vertex
                // rather than the edge running through it.
                for (int i = 0; i < calibratePointList.size(); i++) {
                    if (isPointClicked(calibratePointList.get(i), x, y, pointDiameter/2)) {
                        calibrateSelectedPoint = calibratePointList.get(i);
                        return "Calibrate Point Clicked";
                    }
                }

                // The calibration points form a closed outline; the last point connects back to
                // index 0.
                for (int i = 0; i < calibratePointList.size(); i++) {
                    int nextIndex = i + 1;
                    if (nextIndex == calibratePointList.size())  nextIndex = 0;
                    if (isLineClicked(calibratePointList.get(i), calibratePointList.get(nextIndex), x, y))  return "Calibrate Line Clicked";
                }
            }

            else if (mode == 1) {

                // Adding a length line has no upper limit here, unlike angles and diameters.
                if (addRect.contains(x, y))
                    return "Add Length Line";
                else if (deleteRect.contains(x, y) && lengthPointList_1.size() > 1 && lengthClicked.equals("Line")) {
                    return "Delete Length Line";
                }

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

                // Relies on lengthPointList_1 and lengthPointList_2 having the same size, pairing
                // the start and end of line k by index.
                for (int k = 0; k < lengthPointList_1.size(); k++) {
                    if (isLineClicked(lengthPointList_1.get(k), lengthPointList_2.get(k), x, y)) {
                        lengthSelectedLine = k;
                        return "Length Line Clicked";
                    }
                }
            }

            else if (mode == 2) {
                // At most four angles are allowed, one per arc paint colour.
                if (addRect.contains(x, y) && anglePointList_1.size()<4)
                    return "Add Angle Lines";
                else if (deleteRect.contains(x, y) && anglePointList_1.size() > 1 && angleClicked.equals("Line")) {
                    return "Delete Angle Lines";
                }
                // This branch is reached only when the add check above failed at four angles; the
                // toast is shown and hit testing still continues over the points.
                if (addRect.contains(x, y) && anglePointList_1.size()==4 ){
                    Toast.makeText(context, context.getString(R.string.reach_maximum_angle_arc) , Toast.LENGTH_SHORT).show();
                }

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

                // An angle is hit if either of its two arms is touched; the three lists must be
                // index-aligned.
                for (int t = 0; t < anglePointList_1.size(); t++) {
                    if (isLineClicked(anglePointList_1.get(t), anglePointList_2.get(t), x, y)
                            || isLineClicked(anglePointList_2.get(t), anglePointList_3.get(t), x, y)) {
                        angleSelectedLine = t;
                        return "Angle Line Clicked";
                    }
                }
            }

            else if (mode == 3) {
                // A polygon area keeps at least three points, so deletion is refused at three.
                if (deleteRect.contains(x, y) && areaClicked.equals("Point") && areaPointList.size() > 3 ) {
                    return "Delete Area Point";
                }
                else if (areaClicked.equals("Line")) {
                    // With a line selected, its midpoint acts as a smaller target (a third of the
                    // point diameter) so that a vertex can be inserted there. This assumes
                    // areaSelectedLine is a valid index while areaClicked is "Line".
                    int nextIndex = areaSelectedLine + 1;
                    if (nextIndex == areaPointList.size()) {
                        nextIndex = 0;
                    }
                    if (isPointClicked(getMidPoint(areaPointList.get(areaSelectedLine), areaPointList.get(nextIndex)), x, y, pointDiameter/3)){
                        return "Area Mid Point Clicked";
                    }
                }
                for (int m = 0; m < areaPointList.size(); m++) {
                    if (isPointClicked(areaPointList.get(m), x, y, pointDiameter/2)) {
                        areaSelectedPoint = areaPointList.get(m);
                        return "Area Point Clicked";
                    }
                }

                // The area outline is closed; the edge from the last point wraps to index 0.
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
                // Up to four diameter circles, matching the four diameter paints.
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

                // Circles are matched in real coordinates via diameterRealMidPointList, which must
                // stay index-aligned with diameterPointList_1.
                for (int n = 0; n < diameterPointList_1.size(); n++) {
                    if (isCircleClicked(n, x, y)) {
                        diameterSelectedLine = n;
                        return "Diameter Line Clicked";
                    }
                }
            }
        }
        return "Nothing";
    }

    /**
     * For example, (0,0) and (3,5) give (1.5,2.5).
     */
    public PointF getMidPoint(PointF p1, PointF p2) {
        float midPointX = (p1.x + p2.x) / (float) 2.0;
        float midPointY = (p1.y + p2.y) / (float) 2.0;
        return new PointF(midPointX, midPointY);
    }

    /**
     * The test is strict: a touch exactly at distance radius misses, and a radius of 0 never hits.
     */
    public boolean isPointClicked(PointF point1, int x, int y, int radius) {
        float distance = (float) Math.sqrt(Math.pow(point1.x - x, 2.0) + Math.pow(point1.y - y, 2.0));
        return distance < radius;
    }

    /**
     * A hit lies in a ring from 90% to 110% of the circle's real radius, measured in real
     * coordinates. For example, a diameter of 10 accepts distances strictly between 4.5 and 5.5
     * from the centre.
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
     * Returns the lowest colour id from 1 to 4 not yet used, or 0 once all four are taken;
     * getUsedArcPaint maps 0 to the first paint.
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
     * Any id outside 1 to 4, including the 0 returned when no colour is free, falls back to the
     * first paint.
     */
    public Paint getUsedArcPaint(int i){
        if (i ==1) return  firstAngleArcPaint ;
        else if (i==2) return secondAngleArcPaint ;
        else if (i==3) return thirdAngleArcPaint ;
        else if (i==4) return forthAngleArcPaint ;
        else return firstAngleArcPaint ;
    }

    public Paint getUsedDiameterPaint(int i){
        if (i ==1) return  firstDiameterPaint ;
        else if (i==2) return secondDiameterPaint ;
        else if (i==3) return thirdDiameterPaint ;
        else if (i==4) return forthDiameterPaint ;
        else return firstDiameterPaint ;
    }

    /**
     * Euclidean distance in pixels; for example, (0,0) and (3,4) give 5.
     */
    public float getPixelBetweenPoints(PointF point1, PointF point2) {
        double x, y;
        x = Math.pow(point1.x - point2.x, 2.0);
        y = Math.pow(point1.y - point2.y, 2.0);
        float result = (float)Math.sqrt(x + y);
        return result;
    }

    /**
     * Computes the measured angle from real-coordinate points, but draws the arc from screen
     * points, so the drawn arc follows the screen geometry while the label shows the real value.
     * Both computations reduce the angle to the interior one, at most PI.
     */
    public void calculateAngleAndDraw(Canvas c, PointF realStartPoint,
                                      PointF realCenterPoint, PointF realEndPoint, PointF screenStartPoint, PointF screenCenterPoint,
                                      PointF screenEndPoint, Paint arcPaint, int n) {
        float realStartX = realStartPoint.x, realStartY = realStartPoint.y;
        float realCenterX = realCenterPoint.x, realCenterY = realCenterPoint.y;
        float realEndX = realEndPoint.x, realEndY = realEndPoint.y;
        double realLength1 = Math.sqrt(Math.pow(realStartX - realCenterX, 2.0) + Math.pow(realStartY - realCenterY, 2.0));
        double realLength2 = Math.sqrt(Math.pow(realEndX - realCenterX, 2.0) + Math.pow(realEndY - realCenterY,
                2.0));
        // This value is not used below.
        double min = Math.min(realLength1, realLength2) ;

        // direction angles of both sides, in [0, 2*PI)
        double acRealAngle1 = Math.acos((realStartX - realCenterX) / realLength1);
        // acos gives only 0 to PI, so a non-positive dy mirrors the angle into PI to 2PI. Because
        // of the <= test, the else-if that follows can only be reached by NaN.
        if (realStartY - realCenterY <= 0) acRealAngle1 = 2 * Math.PI - acRealAngle1;
        else if (!(realStartY - realCenterY > 0))    acRealAngle1 = 0;
        double acRealAngle2 = Math.acos((realEndX - realCenterX) / realLength2);
        if (realEndY - realCenterY <= 0)    acRealAngle2 = 2 * Math.PI - acRealAngle2;
        else if (!(realEndY - realCenterY > 0))    acRealAngle2 = 0;

        float screenCenterX = screenCenterPoint.x, screenCenterY = screenCenterPoint.y;
        float screenStartX = screenStartPoint.x, screenStartY = screenStartPoint.y;
        float screenEndX = screenEndPoint.x, screenEndY = screenEndPoint.y;
        double screenSide1 = Math.sqrt(Math.pow(screenStartY - screenCenterY, 2.0)
                + Math.pow(screenStartX - screenCenterX, 2.0));
        double screenSide2 = Math.sqrt(Math.pow(screenEndY - screenCenterY, 2.0)
                + Math.pow(screenEndX - screenCenterX, 2.0));

        // The arc radius follows the shorter arm, so the arc never extends past either arm.
        int radius = (int) Math.min(screenSide1, screenSide2) ;

        double acAngle1 = Math.acos((screenStartX - screenCenterX) / screenSide1);
        if (screenStartY - screenCenterY <= 0) acAngle1 = 2 * Math.PI - acAngle1;
        else if (!(screenStartY - screenCenterY > 0))   acAngle1 = 0;
        double acAngle2 = Math.acos((screenEndX - screenCenterX) / screenSide2);
        if (screenEndY - screenCenterY <= 0)   acAngle2 = 2 * Math.PI - acAngle2;
        else if (!(screenEndY - screenCenterY > 0))    acAngle2 = 0;

        // Stays 0 when exactly one direction equals PI and the other lies beyond it; none of the
        // branches covers that case.
        double realAngle = 0;
        // The two directions lie on opposite sides of PI; if their difference exceeds PI, the
        // wrap-around gap is taken instead. For example, 350° and 10° give 20°, not 340°.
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
        // This mirrors the real-angle logic, but also picks the start direction so that the
        // clockwise canvas sweep covers the interior angle.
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

    public void drawArcAndMeasure(Canvas c, float mx, float my, double startAngle,
                                  double sweepAngle, double realAngle, Paint arcPaint, int radius, int n) {
        // The arc is drawn at 5/8 of the given radius, using integer division; for example, a
        // radius of 80 gives a 50 px box half-size.
        RectF rectf = new RectF(mx - (radius*5/8), my - (radius*5/8), mx + (radius*5/8), my + (radius*5/8));
        // Canvas angles are in degrees, while the computation above is in radians.
        c.drawArc(rectf, (float)(startAngle*180/ Math.PI), (float)(sweepAngle*180/ Math.PI), true, arcPaint);
        String text = "\u03B8: " + numberFormat.format(realAngle*180/Math.PI) + "\u00B0";

        // The labels start below either the button row or 1.2 times the ad height, whichever is
        // taller.
        int tempHeight = (int)Math.max(btnHeight, ((ON3DMeasureActivity)context).adHeight*1.2f);
        Rect bounds = new Rect();
        angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width(), textHeight = bounds.height() ;
        // Each angle n gets its own stacked label row, one text height plus 7 side offsets apart,
        // so up to four labels never overlap.
        Rect textRect = new Rect(sideOffset*2,tempHeight + (sideOffset*7+textHeight)*n ,textWidth + sideOffset*6, tempHeight + (sideOffset*7+textHeight)*n + textHeight + sideOffset*4);
        RectF textRectf = new RectF(textRect);
        c.drawRoundRect(textRectf, textRect.height()/4, textRect.height()/4, arcPaint);
        c.drawText(text ,sideOffset*4 ,tempHeight + (sideOffset*2 + textHeight) + (textHeight + sideOffset*7)*n, angleResultTextPaint);

    }

    /**
     * Rebuilds the real-coordinate copy from scratch so it stays index-aligned with areaPointList;
     * this must be called after any change to the screen points.
     */
    public void updateAreaRealPointList (){
        areaRealPointList.clear();
        for (int i=0 ; i<areaPointList.size() ; i++){
            PointF cache = calculateRealPointFromScreenPoint(areaPointList.get(i));
            areaRealPointList.add(cache);
        }
    }
}
