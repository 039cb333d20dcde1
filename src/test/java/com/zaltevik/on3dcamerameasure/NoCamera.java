package com.zaltevik.on3dcamerameasure;

import android.hardware.Camera;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/** A camera that another app holds: opening it fails. */
@Implements(Camera.class)
public class NoCamera extends ShadowCamera {
    @Implementation
    protected static Camera open() {
        throw new RuntimeException("Fail to connect to camera service");
    }
}
