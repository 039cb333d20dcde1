package com.zaltevik.on3dcamerameasure;

import android.graphics.Color;
import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** The device's part of a capture: hands the jpeg callback a real 1024x768 picture of one colour. */
@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    static int colour = Color.BLUE;
    @RealObject private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        jpeg.onPictureTaken(Screen.jpeg(1024, 768, colour), camera);
    }
}
