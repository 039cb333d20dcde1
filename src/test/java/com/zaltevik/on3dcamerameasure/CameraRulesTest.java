package com.zaltevik.on3dcamerameasure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.preference.PreferenceManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {

    private static List<Camera.Size> sizes(Camera camera, int... widthHeight) {
        List<Camera.Size> list = new ArrayList<>();
        for (int i = 0; i < widthHeight.length; i += 2) {
            list.add(camera.new Size(widthHeight[i], widthHeight[i + 1]));
        }
        return list;
    }

    private static String text(Camera.Size size) {
        return size.width + "x" + size.height;
    }

    @Test
    public void bestPreviewSizeIsTheSmallestWithTheScreenRatioElseTheClosestRatio() {
        Screen screen = new Screen().surfaceCreated(); // an 800x480 screen
        Camera camera = screen.camera();
        screen.activity.previewSizeList = sizes(camera, 1280, 720, 1600, 960, 1000, 600, 640, 480);
        assertEquals("1000x600", text(screen.activity.cameraSurfaceView.getBestPreviewSize()));
        screen.activity.previewSizeList = sizes(camera, 320, 240, 1280, 720, 960, 720, 640, 480);
        assertEquals("1280x720", text(screen.activity.cameraSurfaceView.getBestPreviewSize()));
    }

    @Test
    public void bestPictureSizeStaysWellBelowTheSensorMaximum() {
        Screen screen = new Screen().surfaceCreated();
        Camera camera = screen.camera();
        CameraSurfaceView view = screen.activity.cameraSurfaceView;
        screen.activity.pictureSizeList = sizes(camera, 4000, 3000, 2000, 1500, 1600, 1200, 1000, 600);
        assertEquals("2000x1500", text(view.getBestPictureSize()));
        screen.activity.pictureSizeList = sizes(camera, 1000, 1000, 800, 480, 500, 300);
        assertEquals("800x480", text(view.getBestPictureSize()));
        screen.activity.pictureSizeList = sizes(camera, 176, 144, 1600, 1200, 1920, 1080);
        assertEquals("1920x1080", text(view.getBestPictureSize()));
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void aCameraThatCannotBeOpenedLeavesTheCameraOffWithAMessage() {
        Screen screen = new Screen().surfaceCreated();
        assertEquals("Failed to connect to the camera.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.activity.cameraOn);
        assertFalse(screen.activity.findViewById(R.id.btn_live).isSelected());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen.activity).getBoolean("DisableRatingPopupPref", false));
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void aPictureThatCannotBeWrittenStillSwitchesToTheImageViewAndLiveReopensTheCamera() throws Exception {
        Screen screen = new Screen().surfaceCreated();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ON-3D-CamMeasure").createNewFile());
        screen.tap("captureRect");
        assertTrue(screen.activity.noSdCard);
        assertTrue(screen.activity.imageReady);
        assertFalse(screen.activity.cameraOn);
        assertFalse(screen.activity.findViewById(R.id.btn_live).isSelected());
        screen.activity.findViewById(R.id.btn_live).performClick();
        assertTrue(screen.activity.cameraOn);
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void captureSkipsFocusingWhenTheSettingIsOff() {
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("CameraAutoFocusPref", false).commit();
        Screen screen = new Screen();
        shadowOf(screen.activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        screen.surfaceCreated();
        Camera camera = screen.camera();
        screen.tap("captureRect");
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(screen.activity.imageReady);
    }
}
