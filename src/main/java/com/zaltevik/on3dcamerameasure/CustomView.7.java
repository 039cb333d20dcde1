package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import java.io.Serializable;
import java.util.ArrayList;

public class CustomView extends View implements Serializable {
    public int mode = 1; //0 = grid lines always drawn and grid points shown
    private ArrayList<PointF> diagonalIntersectList;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int pointDiameter = 0;

    private double angleW = 5; //W defaults to 5 degree
    private double calM = 0; //calibration m
    private double app = 0; //a'(h')

    private float calWidth = 85.2f;
    private float calHeight = 53.7f;
    private float calDiagonal = 0;//renewCalibrationParameters
    private float calDiagonalPixel = 0;//renewCalibrationParameters
    private PointF calOriginPoint, calOppositePoint;//renewCalibrationParameters
    private float span_x = 0, span_y = 0;//renewCalibrationParameters
    private double lps = 0;

    private float[] diagonalLine = new float[3];

    private PointF calIntersectPoint_x, calIntersectPoint_y;
    private ArrayList<PointF> calibratePointList;

    private Paint rlTextPaint;
    private Paint unitTextPaint;
    private Paint dimensionTextPaint;
    private Paint calDimensionTextPaint;
    private Paint angleResultTextPaint;
    private Paint verticalityTextPaint;
    private Paint titleTextPaint;
    private Paint picResTextPaint;
    private Paint linePaint;
    private Paint thinLinePaint;
    private Paint areaFillPaint;
    private Paint lengthSelectedLinePaint;
    private Paint angleSelectedLinePaint;
    private Paint areaSelectedLinePaint;
    private Paint diameterSelectedLinePaint;
    private Paint calibrateSelectedLinePaint;
    private Paint calibrateLinePaint;
    private Paint gridLinePaint;

    private int unitTextSize = 10;
    private int dimensionTextSize = 10;
    private int angleResultTextSize = 10;
    private int titleTextSize = 10;

    private boolean showVerticality = true;

    private String textSize = "Normal";
    private int lineWidthValue = 2;
    private String lineWidth = "3";
    private String pointSize = "Normal";

    private boolean onSensor = false;

    private Context context;

    /**
     * Needs calibratePointList to hold at least four corner points in order; index 1 and 3 form
     * the measured diagonal and 0 and 2 the other one. calDiagonal is the real diagonal of the
     * calibration rectangle, e.g. 85.2 by 53.7 gives about 100.7.
     */
    public void renewCalibrationParameters() {
        calDiagonal = (float) Math.sqrt(Math.pow(calWidth, 2) + Math.pow(calHeight, 2));
        calDiagonalPixel = getPixelBetweenPoints(calibratePointList.get(3), calibratePointList.get(1));

        float ac_diaPixel = calDiagonalPixel;
        float[] diaspan_line = getLineEquation(calibratePointList.get(3), calibratePointList.get(1));
        float[] xy_line = getLineEquation(calibratePointList.get(2), calibratePointList.get(0));
        PointF okpoint = getIntersectPoint(diaspan_line, xy_line);
        float o_p1_dis = getPixelBetweenPoints(calibratePointList.get(1), okpoint);
        float o_p2_dis = getPixelBetweenPoints(okpoint, calibratePointList.get(3));

        // The end nearer the diagonals' crossing is the far side in perspective, so the opposite
        // end becomes the origin and the longer segment is the numerator of the ratio.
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

        diagonalLine = diaspan_line;
        span_x = calOppositePoint.x - calOriginPoint.x;
        span_y = calOppositePoint.y - calOriginPoint.y;

        // lps scales real lengths so that, at the calibrated m, the diagonal matches calDiagonal.
        lps = calDiagonal / (2 * calM);

        // Opposite rectangle sides meet at the two vanishing points used by the grid and by the
        // point conversions.
        float[] hl_x = getLineEquation(calibratePointList.get(3), calibratePointList.get(0));
        float[] hl_y = getLineEquation(calibratePointList.get(2), calibratePointList.get(1));
        float[] wl_x = getLineEquation(calibratePointList.get(3), calibratePointList.get(2));
        float[] wl_y = getLineEquation(calibratePointList.get(0), calibratePointList.get(1));
        calIntersectPoint_x = getIntersectPoint(hl_x, hl_y);
        calIntersectPoint_y = getIntersectPoint(wl_x, wl_y);
    }

    /**
     * Builds points along the diagonal at whole multiples of calDiagonal: 15 forward from the
     * origin, and up to 15 backward, fewer when 1/(2m) is smaller, since the backward side reaches
     * the horizon sooner.
     */
    public void renewGridIntersectPoints() {
        // Requires renewCalibrationParameters to have run first; all the values used here come
        // from it.
        diagonalIntersectList.clear();
        int itbound = (int) (1.0 / (2 * calM));
        if (itbound > 15) {
            itbound = 15;
        }

        diagonalIntersectList.add(calOriginPoint);
        float origin_x = calOriginPoint.x;
        float origin_y = calOriginPoint.y;
        for (int a = 1; a < 16; a++) {
            // mt is the fraction of the calibration diagonal's pixel span, so the new point lies
            // on the same screen line as the diagonal.
            float mt = calculatePixelFromRealDistance(a * calDiagonal) / calDiagonalPixel;//real pixel times multi = measure pixel
            float pxdis = span_x * mt;
            float pydis = span_y * mt;
            PointF npoint = new PointF(pxdis + origin_x, pydis + origin_y);
            diagonalIntersectList.add(npoint);
        }

        for (int b = 1; b < itbound + 1; b++) {
            float mt = calculatePixelFromRealDistance(-b * calDiagonal) / calDiagonalPixel;//real pixel times multi = measure pixel
            float pxdis = span_x * mt;
            float pydis = span_y * mt;
            PointF npoint = new PointF(pxdis + origin_x, pydis + origin_y);
            diagonalIntersectList.add(npoint);
        }
    }

    public void plotGrid(Canvas canvas) {
        //plot horizontal
        for (int a = 0; a < diagonalIntersectList.size(); a++) {
            // Extends each line from the vanishing point past the grid point by at least twice the
            // screen width so it reaches the screen edge.
            float mt = (screenWidth * 2) / getPixelBetweenPoints(calIntersectPoint_x, diagonalIntersectList.get(a)) + 2;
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

        if (mode == 0) {
            for (int a = 0; a < diagonalIntersectList.size(); a++)
                canvas.drawCircle(diagonalIntersectList.get(a).x, diagonalIntersectList.get(a).y, 6, areaFillPaint);
        }
    }

    public void drawGridLine(PointF start, PointF end, Canvas canvas) {
        // Grid lines are hidden over the live camera preview unless mode is 0; the cast assumes
        // the view was created with an ON3DMeasureActivity context.
        if (!((ON3DMeasureActivity) context).cameraOn || mode == 0) {
            canvas.drawLine(start.x, start.y, end.x, end.y, gridLinePaint);
        }
    }

    //(x1,y1) (x2,y2)
    public float[] getLineEquation(PointF f1, PointF f2) {
        float x1, y1, x2, y2;
        x1 = f1.x;
        y1 = f1.y;
        x2 = f2.x;
        y2 = f2.y;
        float a, b, c;
        // Exact float comparison: nearly vertical lines take the slope branch and can get a very
        // large a.
        if (x1 == x2) {//vertical line x=k
            a = 1;
            b = 0;
            c = -x1;
        } else if (y1 == y2) {//parallel to x
            a = 0;
            b = -1;
            c = y1;
        } else {//has slope
            a = (y1 - y2) / (x1 - x2);
            b = -1;
            c = y1 - x1 * a;
        }
        //ax+by+c=0
        return new float[]{a, b, c};
    }

    public PointF getIntersectPoint(float[] line_1, float[] line_2) {
        float l1a = line_1[0];
        float l1b = line_1[1];
        float l1c = line_1[2];
        float l2a = line_2[0];
        float l2b = line_2[1];
        float l2c = line_2[2];

        float x, y;
        // Two vertical or two horizontal lines never meet, so both are tilted in opposite
        // directions by 0.00001 to get a finite, distant intersection instead of a division by
        // zero.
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

        // Special cases handle one horizontal line (b = -1, a = 0) because the general formula is
        // not used when either line is axis-aligned in this form.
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
            // Cramer's rule for a1x + b1y + c1 = 0 and a2x + b2y + c2 = 0; denominator is zero for
            // parallel sloped lines, giving Infinity or NaN coordinates.
            float denominator = l2b * l1a - l1b * l2a;
            y = (l1c * l2a - l1a * l2c) / denominator;
            x = (l2c * l1b - l1c * l2b) / denominator;
        }

        return new PointF(x, y);
    }

    /**
     * Finds m so that calculateABratio(m) just reaches l_/w_ (the longer over the shorter segment
     * of the diagonal split at the diagonals' crossing). A ratio of 1 or less means no
     * perspective, so m falls back to 0.000001. Integer steps are capped at 20.
     */
    public double calculateM(float l_, float w_) {
        double a, b, rat, bound;
        double up = 0.000001;

        rat = l_ / w_;
        if (rat > 1) {
            //coarse-to-fine search: each pass restarts one step below the previous hit
            b = -1;
            // Each pass steps up until the ratio is reached, then backs off one step so the next,
            // ten times finer pass starts just below the hit. Example: hit at 3 gives b = 2, then
            // tenths search in [2, 3).
            do {
                b = b + 1;
            } while (calculateABratio(b) < rat && b < 20);
            b = b - 1;
            bound = 1 + b;
            a = b - 0.1;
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
            // m is kept positive and nonzero because lps and renewGridIntersectPoints divide by 2
            // * calM.
            if (a < 0.000001) {
                a = up;
            }
        } else {
            a = up;
        }
        return Math.abs(a);
    }

    public double calculateABratio(double mn) {
        double ABratio = 0;
        double da, B, C;
        double acosa, acosb;

        // da is the secant of (90 - W) degrees; W defaults to 5, so da is about 11.47.
        da = 1 / Math.sin((90 - angleW) * Math.PI / 180);

        double boab = Math.pow(da, 2) + 2 * mn + Math.pow(mn, 2);
        B = Math.sqrt(boab);
        double coac = Math.pow(da, 2) + 4 * mn + 4 * Math.pow(mn, 2);
        C = Math.sqrt(coac);

        double cosa = (Math.pow(da, 2) + Math.pow(B, 2) - Math.pow(mn, 2)) / (2 * da * B);
        double cosb = (Math.pow(B, 2) + Math.pow(C, 2) - Math.pow(mn, 2)) / (2 * B * C);
        // Out-of-range cosines from rounding are clamped to near 0 or near 90 degrees instead of
        // letting acos return NaN.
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
        // Keeps acosb nonzero so the ratio never divides by zero.
        if (acosa == 0.000000) {
            acosa = 0.000001;
        }
        if (acosb == 0.000000) {
            acosb = 0.000001;
        }
        ABratio = acosa / acosb;
        return ABratio;
    }

    public double calculateAngleA(double mn) //the A angle
    {
        double angleA = 0;
        double da, B, C;
        double acosa;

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
     * Inverse of calculatePixelFromRealDistance: pixel distance along the diagonal maps to an
     * angle offset app * pxdis from (90 - W), then to real length scaled by lps. At pxdis = 0 the
     * result is (tan W * tan(90 - W) - 1) * lps = 0.
     */
    public float calculateRealDistanceFromPixel(double pxdis) {
        double bh = Math.tan(angleW * Math.PI / 180);
        double otan = Math.tan((90 - angleW + app * pxdis) * Math.PI / 180);
        double hlrealul = (bh * otan - 1) * lps;
        return (float) hlrealul;
    }

    /**
     * app must be nonzero; it is set only by renewCalibrationParameters, so that must run first.
     */
    public float calculatePixelFromRealDistance(double hlrealul) {
        double bh = Math.tan(angleW * Math.PI / 180);
        double nApp = (Math.atan((hlrealul / (lps) + 1) / bh) * 180 / Math.PI - (90 - angleW));
        double pxdis = nApp / app;

        return (float) pxdis;
    }

    ///point to point: dis to intersect on origin&oppo line to distance
    public PointF calculateRealPointFromScreenPoint(PointF engPoint) {
        double disx = 0, disy = 0;
        float dis2x, dis2y;
        float[] pfx_line = getLineEquation(engPoint, calIntersectPoint_x);
        float[] pfy_line = getLineEquation(engPoint, calIntersectPoint_y);
        PointF rfx_point = getIntersectPoint(pfx_line, diagonalLine);
        PointF rfy_point = getIntersectPoint(pfy_line, diagonalLine);

        dis2x = (float) getPixelBetweenPoints(calOriginPoint, rfx_point);
        double ffp = getPixelBetweenPoints(calOppositePoint, rfx_point);
        // A point is taken as behind the origin (negative distance) only when it is farther from
        // the opposite end than both from the origin and the whole diagonal.
        if (ffp > dis2x && ffp > calDiagonalPixel) {
            dis2x = -1 * dis2x;
        }

        dis2y = (float) getPixelBetweenPoints(calOriginPoint, rfy_point);
        double ffp2 = getPixelBetweenPoints(calOppositePoint, rfy_point);
        if (ffp2 > dis2y && ffp2 > calDiagonalPixel) {
            dis2y = -1 * dis2y;
        }

        disx = calculateRealDistanceFromPixel(dis2x);
        disy = calculateRealDistanceFromPixel(dis2y);

        //keep ratio from theoretical calibrate result
        float nrx = (float) ((disx * calWidth) / calDiagonal);
        float nry = (float) ((disy * calHeight) / calDiagonal);

        return new PointF(nrx, nry);
    }

    public PointF calculateScreenPointFromRealPoint(PointF rPoint) {
        //span to diagonal line
        double dis2x, dis2y;
        float rx = rPoint.x;
        float ry = rPoint.y;

        // Projects each real coordinate onto the real diagonal from (0,0) to (calWidth,
        // calHeight), matching the ratio used in the reverse conversion.
        PointF rp_px = new PointF(rx, ((rx * calHeight) / calWidth));//x's point on span
        PointF rp_py = new PointF(((ry * calWidth) / calHeight), ry);//y's point on span
        double nflx = getPixelBetweenPoints(new PointF(0, 0), rp_px);
        double ffp = getPixelBetweenPoints(new PointF(calWidth, calHeight), rp_px);

        if (ffp > nflx && ffp > calDiagonal) {
            nflx = nflx * -1;
        }
        double nfly = getPixelBetweenPoints(new PointF(0, 0), rp_py);
        double ffp2 = getPixelBetweenPoints(new PointF(calWidth, calHeight), rp_py);
        if (ffp2 > nfly && ffp2 > calDiagonal) {
            nfly = nfly * -1;
        }

        dis2x = calculatePixelFromRealDistance(nflx);
        dis2y = calculatePixelFromRealDistance(nfly);

        //keep ratio from theoretical calibrate result
        float nrx = (float) (calOriginPoint.x + ((span_x * dis2x) / calDiagonalPixel));
        // Both points are placed on the screen diagonal; the result is where their lines to the
        // two vanishing points cross.
        float nry = (float) (calOriginPoint.y + ((dis2x * span_y) / calDiagonalPixel));
        PointF pg_px = new PointF(nrx, nry);

        nrx = (float) (calOriginPoint.x + ((span_x * dis2y) / calDiagonalPixel));
        nry = (float) (calOriginPoint.y + ((dis2y * span_y) / calDiagonalPixel));
        PointF pg_py = new PointF(nrx, nry);

        //intersect point
        float[] pfx_line = getLineEquation(calIntersectPoint_x, pg_px);
        float[] pfy_line = getLineEquation(calIntersectPoint_y, pg_py);

        return getIntersectPoint(pfx_line, pfy_line);
    }

    /**
     * Sizes scale with screen height; an unknown textSize value leaves the previous sizes in
     * place.
     */
    public void setTextSize() {
        if (textSize.equals("Small")) {
            unitTextSize = (int) (screenHeight / 24);
            dimensionTextSize = (int) (screenHeight / 27);
            angleResultTextSize = (int) (screenHeight / 25);
            titleTextSize = (int) (screenHeight / 21);
        } else if (textSize.equals("Normal")) {
            unitTextSize = (int) (screenHeight / 20);
            dimensionTextSize = (int) (screenHeight / 22);
            angleResultTextSize = (int) (screenHeight / 20);
            titleTextSize = (int) (screenHeight / 16);
        } else if (textSize.equals("Large")) {
            unitTextSize = (int) (screenHeight / 17);
            dimensionTextSize = (int) (screenHeight / 18);
            angleResultTextSize = (int) (screenHeight / 17);
            titleTextSize = (int) (screenHeight / 14);
        }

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

    public void setLineWidth() {
        // Throws NumberFormatException when lineWidth is not an integer string.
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
        if (gridLinePaint != null) {
            // Integer division: a width of 1 gives a grid stroke of 0, which Android draws as a
            // hairline.
            gridLinePaint.setStrokeWidth(lineWidthValue / 2);
        }
    }

    /**
     * An unknown pointSize value leaves pointDiameter unchanged.
     */
    public void setPointSize() {
        if (pointSize.equals("Very Small")) {
            pointDiameter = (int) (screenHeight / 14);
        } else if (pointSize.equals("Small")) {
            pointDiameter = (int) (screenHeight / 11);
        } else if (pointSize.equals("Normal")) {
            pointDiameter = (int) (screenHeight / 8);
        } else if (pointSize.equals("Large")) {
            pointDiameter = (int) (screenHeight / 6);
        }
    }

    /**
     * onSensor guards against registering the listener twice; nothing is registered without an
     * accelerometer or while the camera is off.
     */
    public void startSensor() {
        if (!onSensor) {
            if (showVerticality) {
                if (((ON3DMeasureActivity) context).cameraOn) {
                    SensorManager sensormanager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                    Sensor sensor = sensormanager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    if (sensor != null) {
                        sensormanager.registerListener(accelerateListener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
                        onSensor = true;
                    }
                }
            }
        }
    }

    /**
     * onSensor stays true if no accelerometer is found here, so a later start will not register
     * again.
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
}
