/*
 * Runs the menu jobs of the main screen through Robolectric: settings, save, load, open picture
 * and send. PictureCamera shadows the device camera, so a capture yields a solid-colour JPEG.
 * Saved measurements go into folders under ON-3D-CamMeasure in external storage, which the tests
 * list to check file and folder names. The activity's count, modified, cameraOn and imageReady
 * fields report its state between steps. Results of other activities are handed back through
 * Screen.started and Screen.result, and failure messages are read back with ShadowToast.
 */
package com.zaltevik.on3dcamerameasure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCamera.class)
public class MenuJobsTest {

    private static File storage() {
        // The folder that saved measurements and the send snapshot are expected in.
        return new File(Environment.getExternalStorageDirectory(), "ON-3D-CamMeasure");
    }

    private static File[] savedFolders() {
        // listFiles gives null when the folder is missing or unreadable, and that becomes an empty
        // array so a test with nothing saved sees a length of 0.
        File[] folders = storage().listFiles(File::isDirectory);
        return folders == null ? new File[0] : folders;
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsShowTheirValuesAndApplyOnReturn() {
        // Menu item 1 is expected to start ON3DPreferenceActivity for a result, which started then
        // builds and sets up.
        Screen screen = new Screen().surfaceCreated().menu(1);
        ON3DPreferenceActivity settings = screen.started(ON3DPreferenceActivity.class);
        ListPreference textSize = (ListPreference) settings.findPreference("TextSizePref");
        ListPreference pointSize = (ListPreference) settings.findPreference("PointSizePref");
        assertEquals("Normal", textSize.getSummary());
        assertEquals("3", settings.findPreference("LineWidthPref").getSummary());
        pointSize.setValue("Very Small");
        // After setValue("Very Small") the summary reads "Very small", so the summary shows the
        // entry label rather than the stored value.
        assertEquals("Very small", pointSize.getSummary());

        Preference privacy = settings.findPreference("PrivacyPolicyPref");
        // The privacy entry's listener is called directly, and it must start an ACTION_VIEW intent
        // with an https address.
        privacy.getOnPreferenceClickListener().onPreferenceClick(privacy);
        Intent browser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());

        // The title is drawn while ShowTitlePref is on. After it is turned off and the finished
        // settings result is handed back, the redraw must omit it, so the change applies on
        // return.
        assertTrue(screen.draw().has("3D-Measurement 1"));
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putBoolean("ShowTitlePref", false).commit();
        settings.finish();
        screen.result(settings);
        assertFalse(screen.draw().has("3D-Measurement 1"));
    }

    @Test
    public void saveWritesTheMeasurementFolderAndCountsIt() {
        Screen screen = new Screen().surfaceCreated().tap("captureRect").menu(2);
        assertEquals("Measurement saved.", ShadowToast.getTextOfLatestToast());
        // count goes from 1 to 2 and a freshly built activity also reads 2, so the counter must
        // outlive the activity instance.
        assertEquals(2, screen.activity.count);
        assertEquals(2, new Screen().activity.count);
        File[] folders = savedFolders();
        assertEquals(1, folders.length);
        for (String name : new String[] {"lengthPointList_1_x.txt", "unit.txt", "title.txt", "ScreenImage.jpg", "OriginalImage.jpg", "ThumbnailImage.jpg"}) {
            // File.length is 0 for a missing file, so this checks that each listed file both
            // exists and has content.
            assertTrue(name, new File(folders[0], name).length() > 0);
        }
        // A successful save clears the modified flag.
        assertFalse(screen.activity.modified);
    }

    @Test
    public void loadRestoresASavedMeasurement() {
        // The saved measurement is taken in cm, chosen with unit entry 1, while in mode 0.
        Screen screen = new Screen().surfaceCreated().tap("unitRect").choose(1).mode(0);
        screen.tap("captureRect").menu(2);
        screen.activity.findViewById(R.id.btn_live).performClick();
        // After the save, the live screen is changed: unit entry 0, a line added in mode 1 and a
        // fourth area point in mode 3. The load must undo all of this.
        screen.tap("unitRect").choose(0).mode(1).tap("addRect");
        assertTrue(screen.activity.cameraOn);
        screen.mode(3).tap(500, 210).tap(500, 210).tap(450, 165); // a fourth area point; edge 3 selected

        screen.menu(3);
        // The load dialog lists saved folders by name, and its first entry must be the one just
        // written.
        assertEquals(savedFolders()[0].getName(), screen.choices()[0]);
        screen.choose(0);
        assertTrue(screen.activity.imageReady);
        assertFalse(screen.activity.cameraOn);
        assertEquals(1, screen.view.mode); // a measurement saved while calibrating opens in Length
        Screen.Drawn drawn = screen.draw();
        assertTrue(drawn.has("Unit: cm"));
        assertEquals("cm", PreferenceManager.getDefaultSharedPreferences(screen.activity).getString(ON3DMeasureActivity.UNIT_PREF, ""));
        // Exactly one drawn label of the form number plus cm means the line added before loading
        // did not survive.
        assertEquals(1, drawn.all("").stream().filter(t -> t.matches("[0-9.]+cm")).count());
        assertTrue(screen.view.getBackground() instanceof BitmapDrawable);
        screen.mode(3).tap(100, 200); // the loaded triangle has no edge 3
        // The tap that would hit the fourth edge of the unsaved shape leaves the loaded three
        // points as they are.
        assertEquals(3, ((java.util.List<?>) Screen.field(screen.view, "areaPointList")).size());
    }

    @Test
    public void aCaptureAfterALoadShowsTheNewPicture() {
        Screen screen = new Screen().surfaceCreated().tap("captureRect").menu(2).menu(3).choose(0);
        screen.activity.findViewById(R.id.btn_live).performClick();
        // The colour is static on the shadow class, so it is reset to blue in finally for the
        // tests that follow.
        PictureCamera.colour = Color.GREEN;
        try {
            screen.tap("captureRect");
        } finally {
            PictureCamera.colour = Color.BLUE;
        }
        int pixel = ((BitmapDrawable) screen.view.getBackground()).getBitmap().getPixel(400, 240);
        // The centre pixel must be green within JPEG rounding, showing that the new capture
        // replaced the loaded picture.
        assertTrue(Color.green(pixel) > 240 && Color.blue(pixel) < 16);
    }

    @Test
    public void openPictureMakesThePickedImageTheMeasuredPicture() throws Exception {
        Screen screen = new Screen().surfaceCreated().menu(4);
        Intent pick = shadowOf(screen.activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picture = new File(screen.activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 1200x720 red JPEG is written as the file the picker returns.
            out.write(Screen.jpeg(1200, 720, Color.RED));
        }
        // The request is taken off the queue so receiveResult can answer it, and idle then runs
        // the work the result posts.
        Intent request = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        shadowOf(screen.activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Screen.idle();

        assertTrue(screen.activity.imageReady);
        assertFalse(screen.activity.cameraOn);
        assertTrue(screen.activity.modified);
        android.graphics.Bitmap background = ((BitmapDrawable) screen.view.getBackground()).getBitmap();
        // The 1200x720 picture must end up 800 pixels wide with its red kept at the centre.
        assertEquals(800, background.getWidth());
        int pixel = background.getPixel(400, 240);
        assertTrue(Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
    }

    @Test
    public void sendWritesTheSnapshotAndSharesItOnlyWithANetwork() {
        // A send after a capture is expected to write SendImage.png and share its file URI with
        // ACTION_SEND as image/png.
        Screen screen = new Screen().surfaceCreated().tap("captureRect").tap("sendRect");
        Intent share = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertTrue(new File(storage(), "SendImage.png").length() > 0);
        assertEquals(Uri.fromFile(new File(storage(), "SendImage.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));

        ConnectivityManager connectivity = (ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both Wi-Fi and mobile are marked disconnected, so no network is left for the second
            // send.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        screen.tap("sendRect");
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        // The first share intent was already taken off the queue, so null here means the second
        // send started nothing.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void savingLoadingAndOpeningFailWithAMessage() throws Exception {
        Screen screen = new Screen().surfaceCreated().menu(2); // live camera: no picture to save
        assertEquals("The measurement could not be saved.", ShadowToast.getTextOfLatestToast());
        // A failed save must leave the counter at 1.
        assertEquals(1, screen.activity.count);

        // An empty folder named broken is listed as a saved measurement but holds none of its
        // files, so loading it must fail with a message.
        assertTrue(new File(storage(), "broken").mkdirs());
        screen.menu(3).choose(0);
        assertEquals("The measurement could not be loaded.", ShadowToast.getTextOfLatestToast());

        File notAPicture = new File(screen.activity.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }
        // A fresh screen is built so that the open-picture request is the next one queued.
        screen = new Screen().surfaceCreated().menu(4);
        Intent request = shadowOf(screen.activity).getNextStartedActivityForResult().intent;
        shadowOf(screen.activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        Screen.idle();
        assertEquals("The measurement could not be loaded.", ShadowToast.getTextOfLatestToast());
        // After the failed open, the live camera stays on.
        assertTrue(screen.activity.cameraOn);
    }
}
