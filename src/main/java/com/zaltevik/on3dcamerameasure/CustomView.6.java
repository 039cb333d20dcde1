package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class CustomView extends View implements Serializable
{
	/* VARIABLE DECLARATIONS */

	public String bitFileName = "TempImage.jpg"; // Name of the image taken by camera
	private Bitmap bit_original; //Orignal Image taken by camera
	private Bitmap bit_screen; // Image (background) on screen

	private int screenWidth = 0, screenHeight = 0;
	private int btnHeight = 0;
	private int sideOffset = 0;

	private Context context;
	private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;
	private Resources res;

	private int diameterSelectedLine = -1;
	private float bitOriginalScreenRatio = 0;
	private String unit = "mm";
	private String calRefObject = "Credit Card";

	private NumberFormat numberFormat;
	private Paint linePaint, thinLinePaint, unitFillPaint,
			diameterSelectedLinePaint;
	private Paint angleResultTextPaint;

	private float calWidth = 85.2f;// Width of the normal credit card
	private float calHeight = 53.7f; // Height of the normal credit card
	private boolean showPerimeter = true;
	private boolean showArea = false;

	/**
	 * The diameter lists stay index-aligned: entry i of each list belongs to the same circle, and
	 * set(i, ...) assumes that entry already exists.
	 */
	private ArrayList<PointF> areaRealPointList;
	private ArrayList<PointF> diameterPointList_1, diameterPointList_2,
			diameterPointList_3;
	private ArrayList<PointF> diameterRealPointList_1, diameterRealPointList_2,
			diameterRealPointList_3;
	/**
	 * Holds one PointF[72] per circle. The arrays must already exist, because
	 * updateDiameterRealPointList fills them in place.
	 */
	private ArrayList<PointF[]> diameterSegmentPoints; // 72 segments consist
														// all diameters
	private ArrayList<PointF> diameterMidPointList;
	private ArrayList<PointF> diameterRealMidPointList;
	
	
	/* METHODS */

	public void calculateRealAreaAndDraw(Canvas canvas, Paint areaPaint) {
		int n = areaRealPointList.size();
		float xc = 0;
		float yc = 0;

		// get the center point of the designated area
		for (int i = 0; i < n; i++) {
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
			int j = i + 1 == n ? 0 : i + 1;
			float x1 = areaRealPointList.get(i).x;
			float y1 = areaRealPointList.get(i).y;
			float x2 = areaRealPointList.get(j).x;
			float y2 = areaRealPointList.get(j).y;
			float a, b, c;

			// solve for the line equation of edge "i" ( a*x + b*y + c = 0)
			// in vertical case
			if (x1 == x2) {
				a = 1;
				b = 0;
				c = -x1;

				// in horizontal case
			} else if (y1 == y2) {
				a = 0;
				b = -1;
				c = y1;

			} else {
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
		// Text boxes start below whichever is lower, the buttons or 1.2 times the ad height, so
		// they never sit under either one. The cast requires the context to be an
		// ON3DMeasureActivity.
		int baseTop = (int) Math.max(btnHeight,
				1.2f * ((ON3DMeasureActivity) context).adHeight);
		Rect bounds = new Rect();
		angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
		int w = bounds.width();
		int h = bounds.height();
		int left = sideOffset * 2;
		int top = baseTop + 0;
		int right = sideOffset * 6 + w;
		int bottom = top + h + sideOffset * 4;
		Rect r = new Rect(left, top, right, bottom);
		RectF rf = new RectF(r);
		canvas.drawRoundRect(rf, r.height() / 4, r.height() / 4, areaPaint);
		canvas.drawText(text, left + 1 * 2 * sideOffset, top + 1 * 2
				* sideOffset + h, angleResultTextPaint);

		if (showPerimeter) {
			// areaValue is reused here to hold the perimeter, so the area text must already be
			// drawn by this point.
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
			// Places the perimeter box one row below the area box; a row is sideOffset * 7 + h
			// high, which matches the diameter rows.
			top = baseTop + sideOffset * 7 + h;
			right = sideOffset * 6 + w;
			bottom = baseTop + h * 2 + sideOffset * 11;
			r = new Rect(left, top, right, bottom);
			rf = new RectF(r);
			canvas.drawRoundRect(rf, r.height() / 4, r.height() / 4,
					unitFillPaint);
			canvas.drawText(text, left + 1 * 2 * sideOffset, top + 1 * 2
					* sideOffset + h, angleResultTextPaint);
		}
	}
	
	/**
	 * Must run after the calibration changes: it rebuilds the real points, the real and screen
	 * midpoints, and the 72 screen points on each circle's outline. The real midpoint has to be
	 * stored before calculateRealDiameter is called, because the diameter is read from it.
	 */
	public void updateDiameterRealPointList() {
		for (int i = 0; i < diameterPointList_1.size(); i++) {
			PointF point1, point2, point3;
			point1 = calculateRealPointFromScreenPoint(diameterPointList_1
					.get(i));
			point2 = calculateRealPointFromScreenPoint(diameterPointList_2
					.get(i));
			point3 = calculateRealPointFromScreenPoint(diameterPointList_3
					.get(i));
			diameterRealPointList_1.set(i, point1);
			diameterRealPointList_2.set(i, point2);
			diameterRealPointList_3.set(i, point3);

			// get mid point of that circle
			diameterRealMidPointList.set(i, calculateCircleRealMidPoint(i));
			diameterMidPointList.set(i,
					calculateScreenPointFromRealPoint(diameterRealMidPointList
							.get(i)));

			// calculate the radius and center point
			float radius = calculateRealDiameter(i) / 2;
			float centerX = diameterRealMidPointList.get(i).x;
			float centerY = diameterRealMidPointList.get(i).y;

			// divide circle into 72 segments
			for (int j = 0; j < 72; j++) {
				double angle = (double) (j * 2 * Math.PI) / 72;

				// calculate end points of each segment
				float xp = (float) Math.sin(angle) * radius;
				float yp = (float) Math.cos(angle) * radius;
				PointF p = calculateScreenPointFromRealPoint(new PointF(xp
						+ centerX, yp + centerY));
				diameterSegmentPoints.get(i)[j] = p;
			}
		}
	}

	/**
	 * Finds the centre of the circle through the three real points: it is where the perpendicular
	 * bisectors of chords 1-2 and 2-3 meet, with ma and mb as the slopes of those chords.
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

		if (x2 == x3)
			x2 += 0.1;

		double ma = (y2 - y1) * 1.00 / (x2 - x1);
		double mb = (y3 - y2) * 1.00 / (x3 - x2);

		float xp = (float) ((ma * mb * (y1 - y3) + mb * (x1 + x2) - ma
				* (x2 + x3)) / (2 * (mb - ma)));
		float yp = (float) ((-1 * (xp - (x1 + x2) * 1.00 / 2) / ma) + ((y1 + y2) * 1.00 / 2));
		return new PointF(xp, yp);
	}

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

	public void calculateDiameterAndDraw(Canvas canvas, Paint fillPaint,
			int index) {
		for (int i = 0; i < diameterSegmentPoints.get(index).length; i++) {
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
		canvas.drawCircle(this.diameterMidPointList.get(index).x,
				this.diameterMidPointList.get(index).y, 8, thinLinePaint);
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
		float CircleArea = (float) (Math.pow((calculateRealDiameter(index) / 2),
				2) * Math.PI);
		if (showArea)
			text += ", " + context.getString(R.string.area_string)
					+ numberFormat.format(CircleArea) + unit + "\u00B2";

		int baseTop = (int) Math.max(btnHeight,
				1.2f * ((ON3DMeasureActivity) context).adHeight);
		Rect bounds = new Rect();
		angleResultTextPaint.getTextBounds(text, 0, text.length(), bounds);
		int w = bounds.width();
		int h = bounds.height();
		int left = sideOffset * 2;
		// Each diameter index gets its own row of height sideOffset * 7 + h, so the labels for
		// circles 0, 1 and 2 are stacked and do not overlap.
		int top = baseTop + sideOffset * 7 * index + h * index + 0;
		int right = sideOffset * 6 + w;
		int bottom = baseTop + sideOffset * 7 * index + h * index + h
				+ sideOffset * 4;
		Rect r = new Rect(left, top, right, bottom);
		RectF rf = new RectF(r);
		canvas.drawRoundRect(rf, r.height() / 4, r.height() / 4, fillPaint);
		canvas.drawText(text, left + 1 * 2 * sideOffset, baseTop + 1 * 2
				* sideOffset + h + sideOffset * 7 * index + h * index,
				angleResultTextPaint);
	}
	
	public void setBackground() {
		try {
			File folder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath(), "/ON-3D-CamMeasure");
			// The folder is created if it does not exist. A missing or undecodable file leaves
			// bit_original null; the resulting exception is caught and only printed, so the
			// background stays as it was.
			folder.mkdirs();
			File file = new File(folder, bitFileName);
			String absolutePath = file.getAbsolutePath();

			// load bitmap from specified file path
			bit_original = BitmapFactory.decodeFile(absolutePath);

			// current image dimensions for screen rotate
			int w = bit_original.getWidth();
			int h = bit_original.getHeight();
			float bitmapRatio = w / (h * 1.0f);
			float screenRatio = screenWidth / (screenHeight * 1.0f);

			// If screen with image bit-map ratio not match
			// scale image to fill screen
			if (screenHeight * w != screenWidth * h) {
				if (bitmapRatio < screenRatio) {
					int newH = (int) (w / screenRatio);
					bit_original = Bitmap.createBitmap(bit_original, 0,
							(h - newH) / 2, w, newH);
				} else {
					int newW = (int) (h * screenRatio);
					bit_original = Bitmap.createBitmap(bit_original,
							(w - newW) / 2, 0, newW, h);
				}
			}
			
			bit_screen = Bitmap.createScaledBitmap(bit_original, screenWidth, screenHeight, true);

			// calculate ratio of image to screen size ( to fit screen )
			bitOriginalScreenRatio = bit_original.getWidth() / (bit_screen.getWidth() * 1f);

			// set bitmap to current display
			setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void clearBackground() {
		setBackgroundColor(0x00FFFFFF);
	}
	
	public void setBackgroundWithGalleryImage(Bitmap bitmapGalleryImage) {
		// current image dimensions for screen rotate
		int w = bitmapGalleryImage.getWidth();
		int h = bitmapGalleryImage.getHeight();
		float bitmapRatio = w / (h * 1.0f);
		float screenRatio = screenWidth / (screenHeight * 1.0f);

		// If screen with image bitmap ratio not match
		// scale image to fill screen
		if (screenHeight * w != screenWidth * h) {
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
			// A gallery image that already has the screen ratio is used as it is, without a copy.
			bit_original = bitmapGalleryImage;
		}
		
		bit_screen = Bitmap.createScaledBitmap(bit_original, screenWidth, screenHeight, true);

		// calculate image ratio to chosen object size
		bitOriginalScreenRatio = bit_original.getWidth() / (bit_screen.getWidth() * 1f);

		// set bitmap to current layout
		setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
	}
	
	/**
	 * Converts the calibration size and the stored custom size from the old unit to the new one
	 * before the unit field changes, because convertUnit needs the old unit; setting this.unit
	 * first would turn every conversion into an identity.
	 */
	public void setUnit(String newUnit) {
		String oldUnit = this.unit;
		calWidth = convertUnit(oldUnit, newUnit, calWidth);
		calHeight = convertUnit(oldUnit, newUnit, calHeight);

		float customWidth, customHeight;
		customWidth = pref.getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);

		if (calRefObject.equals("Custom Object")) {
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, calWidth);
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, calHeight);
			pref_editor.commit();
		} else {
			customWidth = pref.getFloat(
					ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
			customHeight = pref.getFloat(
					ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);

			customWidth = convertUnit(oldUnit, newUnit, customWidth);
			customHeight = convertUnit(oldUnit, newUnit, customHeight);
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF,
					customWidth);
			pref_editor.putFloat(
					ON3DMeasureActivity.CUSTOM_HEIGHT_PREF,
					customHeight);
			pref_editor.commit();
		}

		renewCalibrationParameters();
		updateAreaRealPointList();
		updateDiameterRealPointList();

		// store the new unit
		this.unit = newUnit;
		pref_editor.putString(ON3DMeasureActivity.UNIT_PREF, unit);
		pref_editor.commit();
	}
	
	/**
	 * Converts through millimetres: unit1 scales the value up to mm, unit2 scales it back down.
	 * For example, 2 ft to in is 2 * 304.8 = 609.6 mm, then 609.6 / 25.4 = 24 in. Any unit string
	 * not listed, "mm" included, counts as millimetres on either side.
	 */
	public float convertUnit(String unit1, String unit2, float value) {
		float newValue = value;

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
	 * A click counts as hitting the segment when it is within 30 px of the infinite line and its
	 * foot point lies on the segment. "On the segment" is tested by checking that dxt + dty is
	 * within 9 px of the segment length.
	 */
	public boolean isLineClicked(PointF p1, PointF p2, int clickX, int clickY) {
		// checks whether the click lies close to the segment between
		// p1 ( x1, y1) and p2 ( x2, y2)
		int x1 = (int) p1.x;
		int y1 = (int) p1.y;
		int x2 = (int) p2.x;
		int y2 = (int) p2.y;

		float a, b, c, x, y;
		// The points are truncated to whole pixels first, so the vertical and horizontal tests
		// work on integer coordinates.
		a = b = 0;

		// for vertical line
		if (x1 == x2) {
			x = x1;
			y = clickY;
			a = 1;
			b = 0;
			c = -x1;
		}

		// for horizontal line and for other line
		else {
			if (y1 == y2) {
				y = y1;
				x = clickX;
				a = 0;
				b = -1;
				c = y1;
			} else {
				// a is the slope of the requested line
				a = (y1 - y2) * 1f / (x1 - x2);
				b = -1;
				c = y1 - a * x1;

				// the requested line as y = m1*x + c1
				float m1, m2, c1, c2;
				m1 = a;
				c1 = y1 - m1 * x1;

				// perpendicular line through the click point
				m2 = -1 / a;
				c2 = clickY - m2 * clickX;

				// solving for finding the common point of two lines ( the
				// intersection point)
				x = (c2 - c1) / (m1 - m2);
				y = m1 * x + c1;
			}
		}

		double dxt = Math.sqrt(Math.pow(x - x1, 2) + Math.pow(y - y1, 2));
		double dty = Math.sqrt(Math.pow(x2 - x, 2) + Math.pow(y2 - y, 2));
		double dxy = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
		float distanceClickToLine = Math.abs(a * clickX + b * clickY + c)
				/ (float) (Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2)));

		return (distanceClickToLine < 30 && (dxt + dty) > dxy - 9
				&& (dxt + dty) < dxy + 9);
	}
	
	public void drawDimension(Canvas canvas, Paint linePaint, PointF p1,
			PointF p2, float realLength) {
		float x, y;

		float x1 = p1.x;
		float y1 = p1.y;
		float x2 = p2.x;
		float y2 = p2.y;

		// find the mid point from two given points
		x = (x1 + x2) / 2;
		y = (y1 + y2) / 2;

		// calculate the rotate angle
		float rotate = 0;

		// The text is rotated to follow the line; atan keeps the angle within -90 to 90 degrees,
		// so the label never reads upside down.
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
		Rect bounds = new Rect();
		linePaint.getTextBounds(text, 0, text.length(), bounds);
		int w = bounds.width();
		int h = bounds.height();

		canvas.save();
		canvas.rotate(rotate, x, y);
		canvas.drawText(text, x - w / 2, y - sideOffset, linePaint);
		canvas.restore();
	}
	
	/**
	 * A custom object is reloaded even when the name is unchanged, because its stored size may
	 * have been edited while the name stayed the same.
	 */
	public void updateRefObject() {
		String newRefObject = pref.getString(ON3DMeasureActivity.REF_OBJECT_PREF,
				"Credit Card");
		if (!newRefObject.equals(calRefObject) || newRefObject.equals("Custom Object")) {
			calRefObject = newRefObject;
			getCalibrateObjectDimensions();
			renewCalibrationParameters();
		}
	}
	
	public void finalizeCalibrateObject() {
		updateAreaRealPointList();
		updateDiameterRealPointList();
	}
	
	/**
	 * Preset sizes are stored in millimetres and divided into the current unit here; a custom
	 * object's size is skipped because setUnit already keeps the stored custom size in the current
	 * unit.
	 */
	public void getCalibrateObjectDimensions() {
		if (calRefObject.equals("Credit Card")) {
			calWidth = 85.2f;
			calHeight = 53.7f;
		} else if (calRefObject.equals("A4 Paper")) {
			calWidth = 297;
			calHeight = 210;
		} else if (calRefObject.equals("Paper (Letter Size)")) {
			calWidth = 279.4f;
			calHeight = 215.9f;
		} else if (calRefObject.equals("A3 Paper")) {
			calWidth = 420;
			calHeight = 297;
		} else if (calRefObject.equals("Custom Object")) {
			calWidth = pref.getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
			calHeight = pref.getFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);
		}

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
}
