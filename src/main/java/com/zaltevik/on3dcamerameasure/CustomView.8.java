package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CustomView extends View implements Serializable
{
	//mode
	public int mode = 1;
	
	//bit
	private Bitmap bit_original;
	private Bitmap bit_screen;
	public String bitFileName = "TempImage.jpg";
	
	//info
	public String title = "";
	private String unit = "mm";
	
	//size
	private int screenWidth = 0; // = bit_screen.getWidth()
	private int screenHeight = 0; // = bit_screen.getHeight()
	private float bitOriginalScreenRatio = 0; // = bit_original.getWidth() / bit_screen.getWidth()
	
	//preference
	private Resources res;
	private Context context;
	private SharedPreferences pref;
	private SharedPreferences.Editor pref_editor;
	private String calRefObject = "Credit Card";
	private float calWidth = (float) 85.2;
	private float calHeight = (float) 53.7;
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
	
	//length measurement
	private ArrayList<PointF> lengthPointList_1;
	private ArrayList<PointF> lengthPointList_2;
	private PointF lengthSelectedPoint;
	
	//angle measurement
	private ArrayList<PointF> anglePointList_1; //to store the first point for each angle
	private ArrayList<PointF> anglePointList_2; //to store the second point for each angle
	private ArrayList<PointF> anglePointList_3; //to store the third point for each angle
	private ArrayList<Integer> angleColorList;
	private PointF angleSelectedPoint;
	
	//diameter measurement
	private ArrayList<PointF> diameterPointList_1; //to store the first point for each diameter
	private ArrayList<PointF> diameterPointList_2; //to store the second point for each diameter
	private ArrayList<PointF> diameterPointList_3; //to store the third point for each diameter
	private ArrayList<PointF> diameterRealPointList_1;
	private ArrayList<PointF> diameterRealPointList_2;
	private ArrayList<PointF> diameterRealPointList_3;
	private ArrayList<Integer> diameterColorList;
	private ArrayList<PointF> diameterMidPointList;
	private ArrayList<PointF> diameterRealMidPointList;
	private PointF diameterSelectedPoint;
	
	//calibration measurement
	private ArrayList<PointF> calibratePointList; 
	private PointF calibrateSelectedPoint;
	
	//area measurement
	private ArrayList<PointF> areaPointList; 
	private PointF areaSelectedPoint;
	private ArrayList<PointF> areaRealPointList;
	
    /**
     * Reload saved settings for this view from the preference file.
     */
	public void renewData()
	{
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
			
			setTextSize();
			setLineWidth();
			setPointSize();
	        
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
			File targetDir = new File(sdcard.getAbsolutePath(), "/ON-3D-CamMeasure/"+folderName);
			targetDir.mkdirs();

			//list of variables to be saved in serialization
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
			
			//serialization
			serializationProcess(file_calibratePointList_x, this.getSeparateListFromPointList(this.calibratePointList, 1));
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
			serializationProcess(file_angleColorList, this.angleColorList);
			serializationProcess(file_diameterColorList, this.diameterColorList);
			serializationProcess(file_mode, this.mode);
			serializationProcess(file_unit, this.unit);
			serializationProcess(file_bitFileName, folderName+"/ScreenImage.jpg");
			serializationProcess(file_title, this.title);
			serializationProcess(file_calWidth, this.calWidth);
			serializationProcess(file_calHeight, this.calHeight);
			serializationProcess(file_calRefObject, this.calRefObject);
			serializationProcess(file_last_modified, System.currentTimeMillis());

			//FILE_SCREEN_IMAGE
			File bitScreenFile = new File(targetDir, "ScreenImage.jpg");
			FileOutputStream fos_bitscreen = new FileOutputStream(bitScreenFile); //save
			bit_screen.compress(Bitmap.CompressFormat.PNG, 100, fos_bitscreen);
			fos_bitscreen.flush();
			fos_bitscreen.close();

			//FILE_ORIGINAL_IMAGE
			File bitOriginalFile = new File(targetDir, "OriginalImage.jpg");
			FileOutputStream fos_bitoriginal = new FileOutputStream(bitOriginalFile); //save
			bit_original.compress(Bitmap.CompressFormat.PNG, 100, fos_bitoriginal);
			fos_bitoriginal.flush();
			fos_bitoriginal.close();
				 
			//FILE_THUMBNAIL_IMAGE
			Bitmap bitThumbNail = Bitmap.createScaledBitmap(bit_screen, bit_screen.getWidth()/4, bit_screen.getHeight()/4, true);
			File bitThumbNailFile = new File(targetDir, "ThumbnailImage.jpg");
			FileOutputStream fos_bitthumbnail = new FileOutputStream(bitThumbNailFile); //save
	        bitThumbNail.compress(Bitmap.CompressFormat.PNG, 100, fos_bitthumbnail);
	        fos_bitthumbnail.flush();
	        fos_bitthumbnail.close();
	        
	        ((ON3DMeasureActivity)context).modified = false;
			Toast.makeText(context, context.getString(R.string.measurement_saved), Toast.LENGTH_SHORT).show();
			((ON3DMeasureActivity)context).serializeSuccessful();
		}
		catch(Exception e)
		{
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
    	try
    	{	    	 
    		//ON-3DCameraMeasure folder path
			File sdcard = Environment.getExternalStorageDirectory();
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
			cPL_x = (ArrayList<Float>) deserializationProcess(file_calibratePointList_x);
			ArrayList<Float> cPL_y = new ArrayList<Float> (5);
			cPL_y = (ArrayList<Float>) deserializationProcess(file_calibratePointList_y);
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
			
			angleColorList = (ArrayList<Integer>) deserializationProcess(file_angleColorList);
			diameterColorList = (ArrayList<Integer>) deserializationProcess(file_diameterColorList);
			mode = (Integer) deserializationProcess(file_mode);
			bitFileName = (String) deserializationProcess(file_bitFileName);
			title = (String) deserializationProcess(file_title);
			calWidth = (Float) deserializationProcess(file_calWidth);
			calHeight = (Float) deserializationProcess(file_calHeight);
			calRefObject = (String) deserializationProcess(file_calRefObject);
			
            //test whether mode is broken
            if(mode==0){
        		mode = 1;
            }

            //ON-3DCAM_SETTING
            float oldWidth;
    		float oldHeight;
            String oldUnit = (String) deserializationProcess(file_unit); //unit stored with the loaded measurement
        	if(calRefObject.equals("Custom Object")){ //cal ref obj is custom
        		oldWidth = calWidth;
        		oldHeight = calHeight;
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, oldWidth);
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, oldHeight);
                pref_editor.commit();
        	}
        	else{ //convert the saved custom cal width & height to the loaded unit
        		oldWidth = pref.getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80);
        		oldHeight = pref.getFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 80);
    			oldWidth = convertUnit(unit, oldUnit, oldWidth);
    			oldHeight = convertUnit(unit, oldUnit, oldHeight);
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, oldWidth);
                pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, oldHeight);
                pref_editor.commit();
        	}
        	unit = oldUnit;
            pref_editor.putString(ON3DMeasureActivity.UNIT_PREF, oldUnit);
			
			//selected points initialization
			calibrateSelectedPoint = calibratePointList.get(0);
			lengthSelectedPoint = lengthPointList_1.get(0);
			angleSelectedPoint = anglePointList_1.get(0);
			areaSelectedPoint = areaPointList.get(0);
			diameterSelectedPoint = diameterPointList_1.get(0);
			
			//load parameters
	        areaRealPointList.clear();
	        diameterRealPointList_1.clear();
	        diameterRealPointList_2.clear();
	        diameterRealPointList_3.clear();
	        diameterRealMidPointList.clear();
			for(int i=0; i<(areaPointList.size()); i++){
				areaRealPointList.add(new PointF(0,0));
			}
			for(int i=0; i<(diameterPointList_1.size()); i++){
				diameterRealPointList_1.add(new PointF(0,0));
				diameterRealPointList_2.add(new PointF(0,0));
				diameterRealPointList_3.add(new PointF(0,0));
				diameterRealMidPointList.add(new PointF(0,0));
			}
			renewCalibrationParameters();
			renewGridIntersectPoints();
			updateAreaRealPointList();
			updateDiameterRealPointList();
			
			//BIT screen and original
			bit_screen = BitmapFactory.decodeFile(new File(targetDir, "ScreenImage.jpg").getAbsolutePath());
			bit_screen = Bitmap.createScaledBitmap(bit_screen, screenWidth, screenHeight, true);
			bit_original = BitmapFactory.decodeFile(new File(targetDir, "OriginalImage.jpg").getAbsolutePath());
			bitOriginalScreenRatio = bit_original.getWidth() / (1.0F * bit_screen.getWidth());
			setBackgroundDrawable(new BitmapDrawable(res, bit_screen));
			
			((ON3DMeasureActivity)context).deserializeSuccessful();
    	}
		catch(Exception e)
		{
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
    	ArrayList<Float> newList = new ArrayList<Float> (5);
    	for(int i=0; i<PL.size(); i++){
    		if(dimension==1){ //selected list is x
    			newList.add((Float)PL.get(i).x);
    		}
    		else if(dimension==2){ //selected list is y
    			newList.add((Float)PL.get(i).y);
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
    	FileOutputStream fos = new FileOutputStream(file); //save
		ObjectOutputStream os = new ObjectOutputStream(fos);
		os.writeObject(input);
		os.close();
    }
    
    /**
     * Method to perform deserialization from a certain file.
     * 
     * @param file The file that user want to deserialize.
     * @return the Object that stored in the designated file, or null if deserialization fails.
     */
    public Object deserializationProcess(File file)
    {
    	ObjectInputStream is;
    	Object obj;
    	try
    	{
			FileInputStream fis = new FileInputStream(file);
			is = new ObjectInputStream(fis);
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
    	try
    	{
    		if(!checkNetworkAvailability()){
				Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
			}
    		else{
	    		//get the current bit
	    		Bitmap snapshot = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
	    		Canvas canvasDelegate = new Canvas(snapshot);
	    		drawCanvasForSave(canvasDelegate);
				File sdcard = Environment.getExternalStorageDirectory();
				File targetDir = new File(sdcard.getAbsolutePath(), "/ON-3D-CamMeasure");
				targetDir.mkdirs();
				File bitSendFile = new File(targetDir, "SendImage.png");
				FileOutputStream fos_bitsend = new FileOutputStream(bitSendFile); //save
		        snapshot.compress(Bitmap.CompressFormat.PNG, 100, fos_bitsend);
		        fos_bitsend.flush();
		        fos_bitsend.close();
				
		        //share function
		    	final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT, "(ON-3DCameraMeasure) " + title);
			    intent.putExtra(Intent.EXTRA_TEXT, title);
			    intent.setType("image/png");
		        Uri imgUri=Uri.parse("file:///sdcard/ON-3D-CamMeasure/SendImage.png");
		        intent.putExtra(Intent.EXTRA_STREAM, imgUri);
		    	((ON3DMeasureActivity)context).startActivity(intent);
    		}
    	}
		catch(Exception e)
		{
			Toast.makeText(context, context.getString(R.string.image_sending_error), Toast.LENGTH_SHORT).show();
		}
    }
}
