package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Full-screen measuring overlay. Touches are hit-tested on DOWN, applied as drags on MOVE and
 * ended on UP. Each measurement kind keeps several parallel lists that share one index per shape.
 */
public class CustomView extends View implements Serializable {
	
	/* SECTION: Inter-activity variables */
	private Context context;
	private Rect scrollRect;
	/**
	 * Mode values used below: 0 calibration, 1 length, 2 angle, 3 area, 4 diameter.
	 */
	public int mode = 1;
	public String title = "";
	
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	/* SECTION: Action variables */
	private int tempx = 0;
	private int tempy = 0;
	private boolean pointerMoving = false;
	private boolean pointerScrolling = false; // User fine-moving the selected point inside the scroll box
	private boolean lineMoving = false;  // Drag the line
	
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
	
	private ArrayList<PointF> diameterPointList_1;
	private ArrayList<PointF> diameterPointList_2;
	private ArrayList<PointF> diameterPointList_3;
	private ArrayList<PointF> diameterRealPointList_1;
	private ArrayList<PointF> diameterRealPointList_2;
	private ArrayList<PointF> diameterRealPointList_3;
	private ArrayList<PointF[]> diameterSegmentPoints;
	private ArrayList<PointF> diameterMidPointList;
	private ArrayList<PointF> diameterRealMidPointList;
	private ArrayList<Integer> diameterColorList;
	private PointF diameterSelectedPoint;
	
	
	/**
	 * "Point" or "Line" says whether the last DOWN grabbed a single point or a whole shape. The
	 * scroll box fine-moves a point only in "Point" state, except in calibration mode.
	 */
	private String calibrateClicked = "Point";
	private String lengthClicked = "Point";
	private String angleClicked = "Point";
	private String areaClicked = "Point";
	private String diameterClicked = "Point";
	
	/**
	 * -1 means no line is selected. The delete and line-drag branches index the lists with these
	 * values, so they must hold a valid index when those keys are hit.
	 */
	private int lengthSelectedLine = -1; // index of selected line
	private int angleSelectedLine = -1;
	private int areaSelectedLine = -1;
	private int diameterSelectedLine = -1;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The result of super is ignored and true is always returned, so this view keeps receiving
		// the MOVE and UP events of every gesture it starts.
		super.onTouchEvent(event);
		
		int action = event.getAction();
		int tomaX = (int) event.getX();
		int tomaY = (int) event.getY();
		
		String key_instruction = "";
		
		// Event when user presses the touch screen (DOWN)
		if (action == MotionEvent.ACTION_DOWN) {
			
			// DOWN only decides what was hit and records the anchor; the actual movement happens
			// on MOVE.
			key_instruction = getPressKey(tomaX,tomaY);
			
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
				// The current title is passed in for editing. The new one comes back through the
				// activity result with TITLE_ACTIVITY_CODE.
				Intent intent = new Intent(context, TitleActivity.class);
	            intent.putExtra(ON3DMeasureActivity.TITLE_NAME, title);
				((ON3DMeasureActivity) context).startActivityForResult(intent, ON3DMeasureActivity.TITLE_ACTIVITY_CODE);
			} else if (key_instruction.equals("Add Length Line")) {
				// Integer division places a new line from a quarter to half the width, at three
				// quarters of the height. For example, 1080x1920 gives (270,1440) to (540,1440).
				lengthPointList_1.add(new PointF(screenWidth / 4, 3 * screenHeight / 4));
				lengthPointList_2.add(new PointF(screenWidth / 2, 3 * screenHeight / 4));
				
			} else if (key_instruction.equals("Delete Length Line")) {
				
				// if the selected point belongs to the deleted line, select the first point of the first remaining line
				boolean resetSelectedPoint = lengthSelectedPoint.equals(lengthPointList_1.get(lengthSelectedLine)) || lengthSelectedPoint.equals(lengthPointList_2.get(lengthSelectedLine));
				
				// resetSelectedPoint is worked out before removal, because afterwards this index
				// refers to a different line. Both point lists are removed at the same index to
				// stay parallel.
				lengthPointList_1.remove(lengthSelectedLine);
				lengthPointList_2.remove(lengthSelectedLine);
				lengthClicked = "Point";
				lengthSelectedLine = -1;
				
				if (resetSelectedPoint) {
					// At least one line must remain here, or get(0) throws.
					lengthSelectedPoint = lengthPointList_1.get(0);
				}
				
			} else if (key_instruction.equals("Add Angle Lines")) {
				anglePointList_1.add(new PointF(screenWidth / 2, screenHeight / 2)); // vertex shared by both lines
				anglePointList_2.add(new PointF(screenWidth / 4, 3 * screenHeight / 4)); // end point of first line
				anglePointList_3.add(new PointF(screenWidth / 2, 3 * screenHeight / 4)); // end point of the second line
				
				// The colour list grows with the point lists so one index still addresses both.
				angleColorList.add(getNextColorIdForAngle());
				
			} else if (key_instruction.equals("Delete Angle Lines")) {

				// if the selected point belongs to the deleted lines, select the first point of the first remaining pair
				boolean resetSelectedPoint = angleSelectedPoint.equals(anglePointList_1.get(angleSelectedLine)) || angleSelectedPoint.equals(anglePointList_2.get(angleSelectedLine)) || angleSelectedPoint.equals(anglePointList_3.get(angleSelectedLine));
				
				// All four angle lists are removed at the same index to keep them aligned.
				anglePointList_1.remove(angleSelectedLine);
				anglePointList_2.remove(angleSelectedLine);
				anglePointList_3.remove(angleSelectedLine);
				angleColorList.remove(angleSelectedLine);
				angleClicked = "Point";
				angleSelectedLine = -1;
				if (resetSelectedPoint) {
					// Needs at least one remaining angle pair, as with the length lines.
					angleSelectedPoint = anglePointList_1.get(0);
				}
				
			} else if (key_instruction.equals("Delete Area Point")) {
				// This stays -1 when no point matched. The selection then falls back to the last
				// point in the list.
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
					// The point before the deleted one becomes selected, so the selection stays
					// next to the edit.
					areaSelectedPoint = areaPointList.get(deleteIndex-1);
				} else {
					areaSelectedPoint = areaPointList.get(areaPointList.size() - 1);
				}
				
				// Reset selected line
				if (deleteIndex >= 1 ) {
					// The selected segment shifts back by one along with the removed point.
					areaSelectedLine = areaSelectedLine - 1;	
				} else {
					areaSelectedLine = areaPointList.size() - 1;
				}
				
				updateAreaRealPointList();
				
			} else if (key_instruction.equals("Add Diameter Circle")) {
            	// The three points sit in sixteenths of the width and eighths of the height. On a
            	// 1600x2560 screen that gives (400,1600), (500,1280) and (600,1600).
            	diameterPointList_1.add(new PointF(4 * screenWidth / 16, 5 * screenHeight / 8));
            	diameterPointList_2.add(new PointF(5 * screenWidth / 16, 4 * screenHeight / 8));
            	diameterPointList_3.add(new PointF(6 * screenWidth / 16, 5 * screenHeight / 8));

            	// Placeholder real points keep these lists the same length as the screen point
            	// lists. updateDiameterRealPointList fills in their values.
            	diameterRealPointList_1.add(new PointF(0,0));
            	diameterRealPointList_2.add(new PointF(0,0));
            	diameterRealPointList_3.add(new PointF(0,0));
            	
            	diameterMidPointList.add(new PointF(0, 0));
            	diameterRealMidPointList.add(new PointF(0,0));
            	
            	diameterColorList.add(getNextColorIdForDiameter());
            	updateDiameterRealPointList();
			} else if (key_instruction.equals("Delete Diameter Circle")) {

            	// if the selected point belongs to the deleted circle, select the first point of the first remaining circle
        		boolean resetSelectedPoint = diameterSelectedPoint.equals(diameterPointList_1.get(diameterSelectedLine)) || diameterSelectedPoint.equals(diameterPointList_2.get(diameterSelectedLine)) || diameterSelectedPoint.equals(diameterPointList_3.get(diameterSelectedLine));

            	// Every per-circle list is removed at the same index so the remaining circles stay
            	// aligned.
            	diameterPointList_1.remove(diameterSelectedLine);
				diameterPointList_2.remove(diameterSelectedLine);
				diameterPointList_3.remove(diameterSelectedLine);
			
				diameterRealPointList_1.remove(diameterSelectedLine);
				diameterRealPointList_2.remove(diameterSelectedLine);
				diameterRealPointList_3.remove(diameterSelectedLine);
				
				diameterMidPointList.remove(diameterSelectedLine);
				diameterRealMidPointList.remove(diameterSelectedLine);
				diameterColorList.remove(diameterSelectedLine);
				
				diameterSegmentPoints.remove(diameterSelectedLine);
				// After removing one entry, a fresh array of 2*36 slots is appended, so the
				// segment list keeps its size.
				diameterSegmentPoints.add(new PointF[2*36]);
				
				diameterClicked = "Point";
				diameterSelectedLine = -1;
				
				if (resetSelectedPoint) {
					// Needs at least one remaining circle, or get(0) throws.
					diameterSelectedPoint = diameterPointList_1.get(0);
				}
			} else if (key_instruction.equals("Scroll Box")) {
				// The scroll box only arms fine movement. The point itself changes on MOVE.
				pointerScrolling = true;
				tempx = tomaX;
            	tempy = tomaY;
			} else if ((key_instruction.equals("Calibrate Point Clicked"))) {
				pointerMoving = true;
            	tempx = tomaX;
            	tempy = tomaY;
            	calibrateClicked = "Point";
			
		    } else if (key_instruction.equals("Calibrate Line Clicked")) {
		    	// In calibration mode the line drag moves every calibration point together.
		    	lineMoving = true;
		    	tempx = tomaX;
	        	tempy = tomaY;
				calibrateClicked = "Line";
				
			} else if ((key_instruction.equals("Length Point Clicked"))) {
				pointerMoving = true;
            	tempx = tomaX;
            	tempy = tomaY;
            	lengthClicked = "Point";
			
		    } else if (key_instruction.equals("Length Line Clicked")) {
		    	// Drag the line
		    	lineMoving = true;
		    	tempx = tomaX;
	        	tempy = tomaY;
				lengthClicked = "Line";
						
				
			} else if ((key_instruction.equals("Angle Point Clicked"))) {
				pointerMoving = true;
            	tempx = tomaX;
            	tempy = tomaY;
            	angleClicked = "Point";
			
		    } else if (key_instruction.equals("Angle Line Clicked")) {
		    	lineMoving = true;
		    	tempx = tomaX;
	        	tempy = tomaY;
				angleClicked = "Line";
				
			} else if ((key_instruction.equals("Area Point Clicked"))) {
				pointerMoving = true;
            	tempx = tomaX;
            	tempy = tomaY;
            	areaClicked = "Point";
			
		    } else if (key_instruction.equals("Area Line Clicked")) {
		    	lineMoving = true;
		    	tempx = tomaX;
	        	tempy = tomaY;
				areaClicked = "Line";
				
			} else if ((key_instruction.equals("Diameter Point Clicked"))) {
				pointerMoving = true;
            	tempx = tomaX;
            	tempy = tomaY;
            	diameterClicked = "Point";
			
		    } else if (key_instruction.equals("Diameter Line Clicked")) {
		    	lineMoving = true;
		    	tempx = tomaX;
	        	tempy = tomaY;
				diameterClicked = "Line";
			
			} else if (key_instruction.equals("Area Mid Point Clicked")) {
				
				// Add new midpoint
				int i = areaSelectedLine;
				// The selected line index is the segment from point i to the next point.
				int iPlus1 = i + 1;
				// the segment after the last point closes the polygon back to the first point
				int nextIndex = iPlus1 == areaPointList.size() ? 0 : iPlus1;
				PointF newPoint = getMidPoint(areaPointList.get(i), areaPointList.get(nextIndex));
				// The new point is inserted after i, so it lies between i and nextIndex. When i is
				// the last point, it is appended at the end, which is still the closing segment
				// back to point 0.
				areaPointList.add(iPlus1, newPoint); // insert
				// The inserted point is selected and pointerMoving is set, so the same gesture can
				// drag it straight away.
				areaSelectedPoint = newPoint;
				
				// Set the edit mode
				pointerMoving = true;
            	tempx = tomaX;
            	tempy = tomaY;
            	areaClicked = "Point";
            	
			} else if (key_instruction.equals("Change Ref Object")) {
				((ON3DMeasureActivity) context).triggerObjectSelection();
			} else if (key_instruction.equals("Send Snapshot")) {
				saveAndSendSnapshot();
			} else if (key_instruction.equals("Open Menu")) {
			    ((ON3DMeasureActivity) context).startMenu();
	    	}
           
		}
		
		// Event when user moves along the contours (MOVE)
		if (action == MotionEvent.ACTION_MOVE) {
			
			// Fine-move the selected point while dragging inside the scroll box
			if (pointerScrolling && scrollRect.contains(tomaX,tomaY)) { 
    			if (mode == 0) { // calibration
				    // Scroll-box moves are scaled down 15 times for precision. A 30 px finger drag
				    // moves the point 2 px. The anchor is reset after each event, so the deltas
				    // add up gradually instead of being applied again.
				    calibrateSelectedPoint.x += (tomaX - tempx) / 15.0F;
    			    calibrateSelectedPoint.y += (tomaY - tempy) / 15.0F;
    				tempx = tomaX;
    			    tempy = tomaY;
    			    ((ON3DMeasureActivity) context).modified = true;
				    // The calibration parameters and the grid both depend on the calibration
				    // points, so they are rebuilt after every move.
				    renewCalibrationParameters();
				    renewGridIntersectPoints();	      
    			} else if (mode == 1 && lengthClicked.equals("Point")) { // length
            		lengthSelectedPoint.x += (tomaX - tempx) / 15.0F;
            		lengthSelectedPoint.y += (tomaY - tempy) / 15.0F;
        			tempx = tomaX;
                	tempy = tomaY;
            		((ON3DMeasureActivity) context).modified = true;
            	
    			} else if (mode == 2 && angleClicked.equals("Point")) { // angle
        			angleSelectedPoint.x += (tomaX - tempx) / 15.0F;
            		angleSelectedPoint.y += (tomaY - tempy) / 15.0F;
        			tempx = tomaX;
                	tempy = tomaY;
                	((ON3DMeasureActivity) context).modified = true;
                	
            	} else if (mode == 3 && areaClicked.equals("Point")) { // area
        			areaSelectedPoint.x += (tomaX - tempx) / 15.0F;
            		areaSelectedPoint.y += (tomaY - tempy) / 15.0F;
        			tempx = tomaX;
                	tempy = tomaY;
                	// The real-coordinate area points are recomputed from the moved screen point.
                	updateAreaRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
            
    			} else if (mode == 4 && diameterClicked.equals("Point")) { // diameter
            		diameterSelectedPoint.x += (tomaX - tempx) / 15.0F;
            		diameterSelectedPoint.y += (tomaY - tempy) / 15.0F;
        			tempx = tomaX;
                	tempy = tomaY;
                	updateDiameterRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
    			}
			} 
			
		    // A normal point drag applies the full finger delta, with no scaling.
		    if (pointerMoving) {
		    	
    			if (mode == 0) {
    			    // This and the line drags below can run on the same event as the scroll-box
    			    // branch if more than one flag is set.
    			    calibrateSelectedPoint.x += (tomaX - tempx);
    			    calibrateSelectedPoint.y += (tomaY - tempy);
    				tempx = tomaX;
    			    tempy = tomaY;
                	((ON3DMeasureActivity) context).modified = true;
				    renewCalibrationParameters();
				    renewGridIntersectPoints();
    				
    			} else if (mode == 1) {
            		lengthSelectedPoint.x += (tomaX - tempx);
            		lengthSelectedPoint.y += (tomaY - tempy);
        			tempx = tomaX;
                	tempy = tomaY;
                	((ON3DMeasureActivity) context).modified = true;
                	
    			} else if (mode == 2) {
    				angleSelectedPoint.x += (tomaX - tempx);
            		angleSelectedPoint.y += (tomaY - tempy);
        			tempx = tomaX;
                	tempy = tomaY;
                	((ON3DMeasureActivity) context).modified = true;
                	
    			} else if (mode == 3) {
        			areaSelectedPoint.x += (tomaX - tempx);
            		areaSelectedPoint.y += (tomaY - tempy);
        			tempx = tomaX;
                	tempy = tomaY;	        
                	updateAreaRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                	
                } else if (mode == 4) {
        			diameterSelectedPoint.x += (tomaX - tempx);
            		diameterSelectedPoint.y += (tomaY - tempy);
        			tempx = tomaX;
                	tempy = tomaY;
                	updateDiameterRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                }
		    }
		    
		    if (lineMoving) {
		    	
    		    if (mode == 0) {
    		    	// Calibration moves all of its points as a unit.
    		    	for (int i = 0; i < calibratePointList.size(); i++) {
    	    		    calibratePointList.get(i).x += (tomaX - tempx);
    		    	    calibratePointList.get(i).y += (tomaY - tempy);
        		    }
    				tempx = tomaX;
        			tempy = tomaY;
        			((ON3DMeasureActivity) context).modified = true;
    				renewCalibrationParameters();
    				renewGridIntersectPoints();
    				
			    } else if (mode == 1) {
					// Both ends move by the same delta, so the length of the line does not change.
					lengthPointList_1.get(lengthSelectedLine).x += (tomaX - tempx);
            		lengthPointList_1.get(lengthSelectedLine).y += (tomaY - tempy);
					lengthPointList_2.get(lengthSelectedLine).x += (tomaX - tempx);
            		lengthPointList_2.get(lengthSelectedLine).y += (tomaY - tempy);
            		
        			tempx = tomaX;
                	tempy = tomaY;
                	((ON3DMeasureActivity) context).modified = true;
            		
			    } else if (mode == 2) {
					// All three angle points shift together, so the angle itself stays the same.
					anglePointList_1.get(angleSelectedLine).x += (tomaX - tempx);
            		anglePointList_1.get(angleSelectedLine).y += (tomaY - tempy);
					anglePointList_2.get(angleSelectedLine).x += (tomaX - tempx);
            		anglePointList_2.get(angleSelectedLine).y += (tomaY - tempy);
					anglePointList_3.get(angleSelectedLine).x += (tomaX - tempx);
            		anglePointList_3.get(angleSelectedLine).y += (tomaY - tempy);
            		
        			tempx = tomaX;
                	tempy = tomaY;
                	((ON3DMeasureActivity) context).modified = true;
                	
        		
			    } else if (mode == 3) {
			    	// The whole polygon is translated, so its area stays the same.
			    	for (int i = 0; i < areaPointList.size(); i++) {
    		    		areaPointList.get(i).x += (tomaX - tempx);
		    	        areaPointList.get(i).y += (tomaY - tempy);
			        }
        			tempx = tomaX;
                	tempy = tomaY;	
                	
                	updateAreaRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                	
			    } else if (mode == 4) {
        			// All three circle points shift together, then the real coordinates are
        			// recomputed.
        			diameterPointList_1.get(diameterSelectedLine).x += (tomaX - tempx);
            		diameterPointList_1.get(diameterSelectedLine).y += (tomaY - tempy);
        			diameterPointList_2.get(diameterSelectedLine).x += (tomaX - tempx);
            		diameterPointList_2.get(diameterSelectedLine).y += (tomaY - tempy);
        			diameterPointList_3.get(diameterSelectedLine).x += (tomaX - tempx);
            		diameterPointList_3.get(diameterSelectedLine).y += (tomaY - tempy);
            		
        			tempx = tomaX;
                	tempy = tomaY;
                	
                	updateDiameterRealPointList();
                	((ON3DMeasureActivity) context).modified = true;
                }
		    }
		    
		}
		
		if (action == MotionEvent.ACTION_UP) {
			// Releasing the finger ends any kind of drag. A later MOVE does nothing until the next
			// DOWN arms a flag again.
			pointerScrolling = false;
			pointerMoving = false;
			lineMoving = false;
		} // end Action Up
	
		// Redraw after every event, including DOWN actions that only changed lists.
		invalidate();
		return true;
	}

}
