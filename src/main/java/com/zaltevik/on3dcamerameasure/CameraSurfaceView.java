/*
 * Shows the live camera preview on a surface and takes still pictures for the measuring activity,
 * sharing state through fields of ON3DMeasureActivity, which the context must be. When the surface
 * is created and no image is ready, the camera is opened, sizes are chosen once or taken from the
 * activity's stored values, and the preview starts. startCamera and stopCamera reopen and release
 * the camera for the Live button, and surfaceDestroyed releases it too. takePicture may autofocus
 * first; the JPEG callback then writes the image to external storage and stops the camera, which
 * switches the activity to its image view.
 */
package com.zaltevik.on3dcamerameasure;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Set only by the one-argument constructor; every method casts it to ON3DMeasureActivity.
	 */
	private Context context;
	private SurfaceHolder mHolder;
	/**
	 * Null whenever no camera is held; startCamera and the stop paths check it, and every release
	 * sets it back to null, so a repeated stop does nothing.
	 */
	private Camera mCamera;
	/**
	 * Display size in pixels, read once in the constructor; both size choosers compare camera
	 * sizes against it.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only this constructor stores the context, reads the screen size and registers the surface
	 * callback, so the surface lifecycle methods run only for views built this way.
	 */
	public CameraSurfaceView(Context context) {
		super(context);
		this.context = context;
		// The cast requires the context to be an ON3DMeasureActivity, and the width and height
		// reflect the orientation at the moment of construction.
		Display display = ((ON3DMeasureActivity)this.context).getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder = getHolder();
        // The old camera API needs a push-buffer surface for its preview; newer platforms set this
        // type on their own and ignore the call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With an image already shown, the camera stays closed so the still image stays visible;
		// startCamera opens it later.
		if(!((ON3DMeasureActivity)context).imageReady){
			try{
				// The Surface has been created, now tell the camera where to draw the preview.  
		        mCamera = Camera.open();
		        mCamera.setPreviewDisplay(holder);
		        // The supported size lists are stored on the activity, where getBestPictureSize
		        // and getBestPreviewSize read them, so they must be stored before either chooser
		        // runs.
		        Parameters parameters = mCamera.getParameters();
		        ((ON3DMeasureActivity)context).pictureSizeList = parameters.getSupportedPictureSizes();
		        ((ON3DMeasureActivity)context).previewSizeList = parameters.getSupportedPreviewSizes();
		        
		        // detect the supported picture resolution
		        if(((ON3DMeasureActivity)context).pictureSizeWidth == 0 || 
		        	((ON3DMeasureActivity)context).pictureSizeHeight == 0){
		        	// A zero width or height means no size was stored yet, so the best size is
		        	// chosen and recorded once; later surfaces reuse the stored size.
		        	Camera.Size pictureSize = getBestPictureSize();
		        	((ON3DMeasureActivity)context).pictureSizeWidth = pictureSize.width;
				    ((ON3DMeasureActivity)context).pictureSizeHeight = pictureSize.height;
				    ((ON3DMeasureActivity)context).recordUsedPictureSize();
		        }
		        
		        // detect the supported preview resolution
		        if(((ON3DMeasureActivity)context).previewSizeWidth == 0 || 
		        	((ON3DMeasureActivity)context).previewSizeHeight == 0){
		        	Camera.Size previewSize = getBestPreviewSize();
		        	((ON3DMeasureActivity)context).previewSizeWidth = previewSize.width;
				    ((ON3DMeasureActivity)context).previewSizeHeight = previewSize.height;
				    ((ON3DMeasureActivity)context).recordUsedPreviewSize();
		        }
		        
		        // change settings
		        parameters.setPictureSize(((ON3DMeasureActivity)context).pictureSizeWidth, 
		        	((ON3DMeasureActivity)context).pictureSizeHeight);
		        parameters.setPreviewSize(((ON3DMeasureActivity)context).previewSizeWidth, 
			        	((ON3DMeasureActivity)context).previewSizeHeight);
		        // setParameters throws if a size is not supported, which leads to the catch,
		        // releases the camera and leaves the preview off.
		        mCamera.setParameters(parameters);
		        
		        // start preview
		        mCamera.startPreview();
		        ((ON3DMeasureActivity)context).cameraOn = true; // camera is on
		        ((ON3DMeasureActivity)context).redrawLiveButton(); // update "live" button
			    ((ON3DMeasureActivity)context).startVerticalitySensor(); // enable sensor after camera is on
			}catch(Exception e){
				// Opening or setup failed; the camera is released only if open() returned one, and
				// the user is told the camera could not be reached.
				if(mCamera != null){
					mCamera.release();
					mCamera = null;
					e.printStackTrace();
				}
				Toast.makeText(context, context.getString(R.string.fail_to_connect_to_camera), Toast.LENGTH_LONG).show();
				Toast.makeText(context, context.getString(R.string.fail_to_connect_to_camera), Toast.LENGTH_LONG).show();
				((ON3DMeasureActivity)context).disableRatingPopupInFuture();
			}
		}
    }
	
	/**
	 * Nothing to do, because the preview size is fixed when the camera is opened.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here frees the camera whenever the surface goes away; cameraOn, the Live
		// button and the verticality sensor follow the camera state.
		if(mCamera != null){
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			((ON3DMeasureActivity)context).cameraOn = false; // camera is off
			((ON3DMeasureActivity)context).redrawLiveButton(); // update "live" button
			((ON3DMeasureActivity)context).stopVerticalitySensor(); // disable sensor after camera is off
		}
	}
	
	/**
	 * Reopens the camera for the Live button with the sizes already stored on the activity,
	 * without choosing new ones, and clears the views' background so the preview shows through; a
	 * call while a camera is held does nothing.
	 */
	public void startCamera(){
		if(mCamera == null){
			try{
		        mCamera = Camera.open();
		        // Uses the holder kept from construction, so the surface must still exist; on
		        // failure the camera is released and cameraOn keeps its old value.
		        mCamera.setPreviewDisplay(mHolder);
		        Parameters parameters = mCamera.getParameters();
		        parameters.setPictureSize(((ON3DMeasureActivity)context).pictureSizeWidth, 
		        	((ON3DMeasureActivity)context).pictureSizeHeight);
		        parameters.setPreviewSize(((ON3DMeasureActivity)context).previewSizeWidth, 
			        	((ON3DMeasureActivity)context).previewSizeHeight);
		        mCamera.setParameters(parameters);
		        
		        mCamera.startPreview();
		        ((ON3DMeasureActivity)context).cameraOn = true; // camera is on
		        ((ON3DMeasureActivity)context).redrawLiveButton(); // update "live" button
			    ((ON3DMeasureActivity)context).startVerticalitySensor(); // enable sensor after camera is on
				((ON3DMeasureActivity)context).clearViewsBackground(); // clear background to see camera live capture
			}catch(Exception e){
				if(mCamera != null){
					mCamera.release();
					mCamera = null;
					e.printStackTrace();
				}
				((ON3DMeasureActivity)context).disableRatingPopupInFuture();
			}
	    }
	}
	
	/**
	 * Counterpart of startCamera; it does nothing when no camera is held.
	 */
	public void stopCamera(){
		if(mCamera != null){
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			((ON3DMeasureActivity)context).cameraOn = false; // camera is off
			((ON3DMeasureActivity)context).redrawLiveButton(); // update "live" button
			((ON3DMeasureActivity)context).stopVerticalitySensor(); // disable sensor after camera is off
			((ON3DMeasureActivity)context).setViewsBackground(); // set background to not see camera live capture
		}
	}
	
	/**
	 * Torch mode keeps the flash lit for the whole preview; the preview is stopped around
	 * setParameters, and cameraFlashOn becomes true only after the change succeeds.
	 */
	public void onFlashLight(){
		if(mCamera != null) {
			try{
				mCamera.stopPreview();
				Parameters param = mCamera.getParameters();
				param.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(param);
				mCamera.startPreview();
				((ON3DMeasureActivity)context).cameraFlashOn = true;
			}catch(Exception e){
				mCamera.startPreview(); // the preview runs on with the flash as it was
				Toast.makeText(context, context.getString(R.string.fail_to_switch_on_flash_light), Toast.LENGTH_SHORT).show();
				((ON3DMeasureActivity)context).disableRatingPopupInFuture();
			}
		}
	}
	
	/**
	 * Mirror of onFlashLight; a failure leaves cameraFlashOn unchanged and shows no message.
	 */
	public void offFlashLight(){
		if(mCamera != null) {
			try{
				mCamera.stopPreview();
				Parameters param = mCamera.getParameters();
				param.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(param);
				mCamera.startPreview();
				((ON3DMeasureActivity)context).cameraFlashOn = false;
			}catch(Exception e){
				mCamera.startPreview(); // the preview runs on with the flash as it was
				((ON3DMeasureActivity)context).disableRatingPopupInFuture();
			}
		}
	}
	
	/**
	 * Only the picture size is reapplied here; the preview size stays as set, and a size that the
	 * camera refuses leaves the old size, with the preview running again.
	 */
	public void onChangeResolution(){
		try{
			if(mCamera != null) {
				mCamera.stopPreview();
				Parameters param = mCamera.getParameters();
				param.setPictureSize(((ON3DMeasureActivity)context).pictureSizeWidth, 
			        ((ON3DMeasureActivity)context).pictureSizeHeight);
				mCamera.setParameters(param);
				mCamera.startPreview();
			}
		}catch(Exception e){
			e.printStackTrace();
			mCamera.startPreview();
		}
	}
	
	/**
	 * The shutter and raw stages are empty callbacks; only the JPEG stage does any work.
	 */
	ShutterCallback shutterCallback = new ShutterCallback(){
		@Override
		public void onShutter() {
			
		}
	};
	
	PictureCallback rawCallback = new PictureCallback(){
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			
		}
	};
	
	/**
	 * Receives the compressed image, writes it to one fixed file in a folder on external storage,
	 * then flags the activity to show and save it.
	 */
	PictureCallback jpegCallback = new PictureCallback(){
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
	    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	File storageDir = new File(path, "/ON-3D-CamMeasure");
	    	// The mkdirs result is not checked; if the folder cannot be made, opening the stream
	    	// fails and the catch path runs.
	    	storageDir.mkdirs();
	    	// The name is the same every time, so each capture overwrites the previous temporary
	    	// image.
	    	storageDir = new File(storageDir, "TempImage.jpg");
		    try {
		        FileOutputStream fos = new FileOutputStream(storageDir);
		        try {
		            fos.write(data);
		            fos.flush();
		        } finally {
		            // Closing in finally releases the file even when the write throws.
		            fos.close();
		        }
		        
		        ((ON3DMeasureActivity)context).imageReady = true; // switch to image view
		        ((ON3DMeasureActivity)context).modified = true; // force to save after switching to image view
		        ((ON3DMeasureActivity)context).noSdCard = false;
		        
		        // stopCamera also redraws the Live button, stops the sensor and sets the views'
		        // background, which completes the switch to the image view.
		        stopCamera(); // stop camera and enter image view
		        
		    } catch (Exception error) {
		        // On a write failure the camera is released, so that the Live button can open it
		        // again, and the flags and button are switched to the image view.
		        error.printStackTrace();
		        if(mCamera != null){
		        	mCamera.release();
		        	mCamera = null;
		        }
		        ((ON3DMeasureActivity)context).imageReady = true; // switch to image view
		        ((ON3DMeasureActivity)context).cameraOn = false; // force camera to switch off
		        ((ON3DMeasureActivity)context).noSdCard = true;
		        ((ON3DMeasureActivity)context).redrawLiveButton(); // switch off camera
		    }
		}
	};
	
	/**
	 * Reads the auto-focus setting, default true, on each call; focusing runs only if the device
	 * reports auto-focus and the setting is on. The picture is taken in the focus callback whether
	 * or not focus succeeded, and at once if autoFocus itself throws.
	 */
	public void takePicture(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean cameraAutoFocus = pref.getBoolean("CameraAutoFocusPref", true);
		if(mCamera != null){
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) &&
				cameraAutoFocus){ // if auto focus is needed before capturing picture
				try{
					mCamera.autoFocus(new AutoFocusCallback() {
					    @Override
					    public void onAutoFocus(boolean success, Camera camera) {
					        mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
					    }
					});
				}catch(Exception e){
					e.printStackTrace();
					mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
				}
			}else{
				mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
			}
		}
	}
	
	/**
	 * Starts a focus pass with no callback while the preview keeps running; a failure only turns
	 * off the future rating popup.
	 */
	public void autoFocus(){
		try{
			if(mCamera != null){
				mCamera.autoFocus(null);
			}			
		}catch(Exception e){
			((ON3DMeasureActivity)context).disableRatingPopupInFuture();
		}
	}
	
	/**
	 * Picks the smallest preview size that has exactly the screen's aspect ratio and at least the
	 * screen's area. Otherwise it picks the size whose ratio is nearest the screen's among sizes
	 * above 0.8 of the screen area, starting from the first size. Example: on a 1920x1080 screen,
	 * the sizes 1280x720, 1920x1080 and 2560x1440 give the big-enough list {1920x1080, 2560x1440},
	 * and 1920x1080 wins as the smaller.
	 */
	public Camera.Size getBestPreviewSize(){
		// get a camera preview size close to the screen size
    	List<Camera.Size> listPreviewSize = ((ON3DMeasureActivity)context).previewSizeList;
    	float screenRatio = screenWidth / (screenHeight * 1.0f);
    	float ratioDiff = 1.0f;
    	float screenArea = screenWidth * screenHeight;
    	
    	List<Float> ratioDiffList = new ArrayList<Float>(5);
    	List<Float> areaList = new ArrayList<Float>(5);
    	
    	List<Integer> bigEnoughList = new ArrayList<Integer>(5);
    	
    	for(int i = 0; i < listPreviewSize.size(); i++){
    		int width = (listPreviewSize.get(i)).width;
	    	int height = (listPreviewSize.get(i)).height;
	    	float aRatio = width / (height * 1.0f);
	    	
	    	ratioDiff = Math.abs(aRatio - screenRatio);
	    	ratioDiffList.add(ratioDiff);
	    	float area = width * height;
	    	areaList.add(area);
	    	// Comparing ratios by cross-multiplying integers makes the test exact, unlike the
	    	// float ratios kept for the fallback.
	    	if(width * screenHeight == height * screenWidth && area >= screenArea){
	    		bigEnoughList.add(i);
	    	}
    	}
    	
    	int bestIndex = 0;
    	if(bigEnoughList.size() > 0){ // if contains big enough elements
    		bestIndex = bigEnoughList.get(0);
    		for(int i = 1; i < bigEnoughList.size(); i++){
    			int index = bigEnoughList.get(i);
    			if(areaList.get(index) < areaList.get(bestIndex)){
    				bestIndex = index;
    			}
    		}
    	}else{
    		// Index 0 is the default and is never tested against the area rule, so it wins when no
    		// other size both passes that rule and has a closer ratio.
    		for(int i = 1; i < listPreviewSize.size(); i++){
    			if(areaList.get(i) > 0.8f * screenArea){ // preview size should be reasonable
    				if(ratioDiffList.get(i) < ratioDiffList.get(bestIndex)){
    					bestIndex = i;
    				}
    			}
    		}
    	}
    	
    	// An empty size list makes this get throw.
    	return listPreviewSize.get(bestIndex);
	}
	
	/**
	 * Picks a picture size in three tiers. First, the largest size with the largest size's aspect
	 * ratio whose area lies between the screen area and 0.4 of the maximum. Second, the largest
	 * size with exactly the screen's ratio between the screen area and 0.7 of the maximum. Last,
	 * the nearest screen ratio among sizes over 0.8 of the screen area. Example: with a 1920x1080
	 * screen and the sizes 4000x3000, 2592x1944 and 2048x1536, the limits are 2073600 and 4800000,
	 * so 2592x1944 (5038848) is too big and 2048x1536 (3145728) is chosen.
	 */
	public Camera.Size getBestPictureSize(){
		// get a camera picture size close to the screen size
    	List<Camera.Size> listPictureSize = ((ON3DMeasureActivity)context).pictureSizeList;
    	int maxWidth = 0;
    	int maxHeight = 0;
    	float screenRatio = screenWidth / (screenHeight * 1.0f);
    	float ratioDiff = 1.0f;
    	float maxArea = 0;
    	float screenArea = screenWidth * screenHeight;
    	
    	// compute the maximum area
		for(int i = 0; i < listPictureSize.size(); i++){
        	int width = (listPictureSize.get(i)).width;
        	int height = (listPictureSize.get(i)).height;
        	float area = width * height;
        	// The strict comparison keeps the first of several equal-area sizes as the reference
        	// ratio.
        	if(area > maxArea){
        		maxArea = area;
        		maxWidth = width;
        		maxHeight = height;
        	}        	
        }
    	
		List<Float> ratioDiffList = new ArrayList<Float>(5);
    	List<Float> areaList = new ArrayList<Float>(5);
    	
    	List<Integer> maxRatioList = new ArrayList<Integer>(5);
    	List<Integer> screenRatioList = new ArrayList<Integer>(5);
    	
		for(int i = 0; i < listPictureSize.size(); i++){
        	int width = (listPictureSize.get(i)).width;
        	int height = (listPictureSize.get(i)).height;
        	float aRatio = width / (height * 1.0f);
        	
        	ratioDiff = Math.abs(aRatio - screenRatio);
        	ratioDiffList.add(ratioDiff);
	    	float area = width * height;
	    	areaList.add(area);
        	if(width * maxHeight == height * maxWidth && area >= screenArea && area <= (int)(maxArea * 0.4)){ // smaller than or equal to 0.4 maximum
	    		maxRatioList.add(i);
	    	}
        	if(width * screenHeight == height * screenWidth && area >= screenArea && area <= (int)(maxArea * 0.7)){ // smaller than or equal to 0.7 maximum
	    		screenRatioList.add(i);
	    	}
        }
    	
    	int bestIndex;
    	if(maxRatioList.size() > 0){
    		bestIndex = maxRatioList.get(0);
    		for(int i = 1; i < maxRatioList.size(); i++){
    			if(areaList.get(maxRatioList.get(i)) > areaList.get(bestIndex)){
    				bestIndex = maxRatioList.get(i);
    			}
    		}
    	}else if(screenRatioList.size() > 0){
    		bestIndex = screenRatioList.get(0);
    		for(int i = 1; i < screenRatioList.size(); i++){
    			if(areaList.get(screenRatioList.get(i)) > areaList.get(bestIndex)){
    				bestIndex = screenRatioList.get(i);
    			}
    		}
    	}else{
	    	bestIndex = 0;
	    	// Unlike the preview fallback, this loop also tests index 0, but index 0 still stays
	    	// the result when no size qualifies.
	    	for(int i = 0; i < listPictureSize.size(); i++){
	    		if(areaList.get(i) > 0.8f * screenArea){ // picture size should be larger than 0.8f * screen size
	    			if(ratioDiffList.get(i) < ratioDiffList.get(bestIndex)){
	    				bestIndex = i;
	    			}
	    		}
	    	}
    	}
    	
    	return listPictureSize.get(bestIndex);
	}

}
