package com.zaltevik.on3dcamerameasure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {

    @Test
    public void startShowsLiveCameraWithOverlayAndPane() throws Exception {
        Screen screen = new Screen().surfaceCreated();
        ON3DMeasureActivity a = screen.activity;

        ActivityInfo info = a.getPackageManager().getActivityInfo(new ComponentName(a, ON3DMeasureActivity.class), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
        assertNotEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertTrue(a.cameraOn);
        assertTrue(a.findViewById(R.id.btn_live).isSelected());
        // the best picture size is picked from the camera's list and remembered
        assertEquals(320, a.pictureSizeWidth);
        assertEquals(320, PreferenceManager.getDefaultSharedPreferences(a).getInt("PictureSizeWidthPref", 0));
        Screen.Drawn drawn = screen.draw();
        assertTrue(drawn.has("Unit: mm"));
        assertTrue(drawn.has("3D-Measurement 1"));
        assertTrue(drawn.has("Picture: 320x240"));
        assertNotNull(drawn.starting("Verticality: "));
        assertTrue(drawn.bitmapRects.contains(screen.rect("captureRect")));
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void captureFocusesFirstThenShowsThePicture() {
        Screen screen = new Screen();
        shadowOf(screen.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        screen.surfaceCreated();
        Camera camera = screen.camera();

        screen.tap("captureRect");
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertFalse(screen.activity.imageReady);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        Screen.idle();

        File temp = new File(Environment.getExternalStorageDirectory(), "ON-3D-CamMeasure/TempImage.jpg");
        assertTrue(temp.length() > 0);
        assertTrue(screen.activity.imageReady);
        assertFalse(screen.activity.cameraOn);
        Bitmap background = ((BitmapDrawable) screen.view.getBackground()).getBitmap();
        assertEquals(800, background.getWidth());
        Screen.Drawn drawn = screen.draw();
        assertTrue(drawn.bitmapRects.contains(screen.rect("scrollRect")));
        assertTrue(drawn.bitmapRects.contains(screen.rect("menuRect")));
        assertTrue(drawn.bitmapRects.contains(screen.rect("sendRect")));
    }

    @Test
    public void flashButtonSwitchesTheTorchOnAndOff() {
        Screen screen = new Screen().surfaceCreated();
        screen.tap("flashRect");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, screen.camera().getParameters().getFlashMode());
        assertTrue(screen.activity.cameraFlashOn);
        screen.tap("flashRect");
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.camera().getParameters().getFlashMode());
        assertFalse(screen.activity.cameraFlashOn);
    }

    @Test
    public void focusButtonAsksTheCameraToFocus() {
        Screen screen = new Screen().surfaceCreated();
        screen.tap("focusRect");
        assertTrue(shadowOf(screen.camera()).hasRequestedAutoFocus());
    }

    @Test
    public void pictureSizeBoxAppliesShowsAndRemembersTheChosenSize() {
        Screen screen = new Screen().surfaceCreated();
        screen.tap("picResRect");
        assertArrayEquals(new CharSequence[] {"320x240", "640x480", "800x600"}, screen.choices());
        screen.choose(2);
        assertEquals(800, screen.camera().getParameters().getPictureSize().width);
        assertTrue(screen.draw().has("Picture: 800x600"));
        ON3DMeasureActivity next = new Screen().activity;
        assertEquals(800, next.pictureSizeWidth);
        assertEquals(600, next.pictureSizeHeight);
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void liveButtonSavesTheModifiedPictureThenReturnsToTheCamera() {
        Screen screen = new Screen().surfaceCreated();
        screen.tap("captureRect");
        assertTrue(screen.activity.modified);
        screen.activity.findViewById(R.id.btn_live).performClick();
        Screen.idle();
        assertEquals(2, screen.activity.count);
        assertEquals("Measurement saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.imageReady);
        assertTrue(screen.activity.cameraOn);
        assertEquals(0, ((ColorDrawable) screen.view.getBackground()).getAlpha());
    }

    @Test
    public void accelerometerReadingsTurnIntoVerticalityValueAndColour() {
        Screen screen = new Screen();
        SensorManager sensors = (SensorManager) screen.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        screen.surfaceCreated();
        float[][] readings = {{0, 9.81f, 0}, {0, 6.94f, 6.94f}, {0, 0, 9.81f}};
        String[] shown = {"Verticality: 1", "Verticality: 0.5", "Verticality: 0"};
        int[] colours = {Color.GREEN, 0xFFFFFF00, 0xFFFF2929};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(readings[i]).build());
            Screen.Drawn drawn = screen.draw();
            int at = drawn.texts.indexOf(shown[i]);
            assertTrue(shown[i], at >= 0);
            assertEquals(colours[i], (int) drawn.textColors.get(at));
        }
    }
}
