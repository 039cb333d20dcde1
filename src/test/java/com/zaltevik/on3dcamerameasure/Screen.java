/*
 * Drives ON3DMeasureActivity under Robolectric the way a user would and reports what its
 * CustomView draws. A Screen builds and sets up the activity. Each step (touch, tap on a named
 * rectangle, mode choice, menu item, dialog entry) runs the main looper to idle before returning,
 * so chained calls see each other's effects. A draw goes onto an 800x480 canvas whose overrides
 * record texts, colours, bitmap rectangles, arc colours and the line count in a Drawn. Private
 * fields are read by reflection through field, which turns a missing field into an AssertionError.
 */
package com.zaltevik.on3dcamerameasure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Drives the main screen as a user would: touches, pane buttons, dialog choices; reads what it draws. */
class Screen {
    final ON3DMeasureActivity activity;
    final CustomView view;

    /** What one draw of the overlay put on the canvas. */
    static class Drawn {
        /**
         * Texts in drawing order; textColors holds the paint colour of each at the same index.
         */
        final List<String> texts = new ArrayList<>();
        final List<Integer> textColors = new ArrayList<>();
        final List<Rect> bitmapRects = new ArrayList<>();
        final List<Integer> arcColors = new ArrayList<>();
        /**
         * Counts drawLine calls.
         */
        int lines;

        boolean has(String text) {
            // Exact match only, so labels that carry a number are given in full, such as "11in".
            return texts.contains(text);
        }

        /** The first drawn text that starts with the prefix, or null. */
        String starting(String prefix) {
            for (String t : texts) {
                if (t.startsWith(prefix)) return t;
            }
            return null;
        }

        List<String> all(String prefix) {
            List<String> found = new ArrayList<>();
            for (String t : texts) {
                if (t.startsWith(prefix)) found.add(t);
            }
            return found;
        }
    }

    Screen() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // customView and cameraSurfaceView exist before any step.
        this(Robolectric.buildActivity(ON3DMeasureActivity.class).setup().get());
    }

    Screen(ON3DMeasureActivity activity) {
        this.activity = activity;
        this.view = activity.customView;
    }

    /** The preview surface appears: the holder's callbacks fire as the system fires them. */
    Screen surfaceCreated() {
        SurfaceHolder holder = activity.cameraSurfaceView.getHolder();
        // The fake holder only keeps the registered callbacks; each is called in turn with the
        // surface view's own holder.
        for (SurfaceHolder.Callback callback : shadowOf(activity.cameraSurfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return this;
    }

    Drawn draw() {
        final Drawn drawn = new Drawn();
        // Each override records the call and then draws for real, so native graphics still renders
        // the frame; the tests' tap coordinates fall inside 800x480.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.texts.add(text);
                drawn.textColors.add(paint.getColor());
                super.drawText(text, x, y, paint);
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                // dst is copied so that later changes to the caller's Rect do not alter what was
                // recorded.
                drawn.bitmapRects.add(new Rect(dst));
                super.drawBitmap(bitmap, src, dst, paint);
            }

            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                drawn.arcColors.add(paint.getColor());
                super.drawArc(oval, start, sweep, useCenter, paint);
            }

            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                drawn.lines++;
                super.drawLine(startX, startY, stopX, stopY, paint);
            }
        };
        // view.draw runs the view's whole draw path onto the recording canvas.
        view.draw(canvas);
        return drawn;
    }

    Rect rect(String name) {
        return (Rect) field(view, name);
    }

    /** Draws first, so that the rectangles laid out while drawing are current. */
    Screen tap(String rectName) {
        draw();
        Rect r = rect(rectName);
        // The tap goes to the rectangle's centre: Rect(700, 0, 800, 60) gives (750, 30).
        return tap(r.centerX(), r.centerY());
    }

    Screen tap(float x, float y) {
        // A tap is DOWN then UP at the same point, with no MOVE between.
        touch(MotionEvent.ACTION_DOWN, x, y);
        return touch(MotionEvent.ACTION_UP, x, y);
    }

    Screen drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // A drag has a single MOVE straight to the end point, with no positions in between.
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        return touch(MotionEvent.ACTION_UP, toX, toY);
    }

    Screen touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and metaState is 0. The event is dispatched
        // rather than handed to onTouchEvent, so touch listeners run as well.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Idling after each event runs whatever the handler posted before the next event arrives.
        idle();
        return this;
    }

    /** Picks an entry of the list dialog that is showing. */
    Screen choose(int index) {
        // Works on the most recent alert dialog, so it must directly follow the step that opened
        // the intended list.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(index);
        idle();
        return this;
    }

    CharSequence[] choices() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    Screen mode(int mode) {
        // The mode button opens a list dialog, and the index picks its entry.
        activity.findViewById(R.id.btn_mode).performClick();
        return choose(mode);
    }

    Screen menu(int itemId) {
        // clickMenuItem passes this item id to the activity's menu handling.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
        return this;
    }

    /** Runs the started activity from the intent this screen sent, for its result. */
    <T extends Activity> T started(Class<T> type) {
        // peek leaves the intent queued, so result can still find and answer it later.
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // Builds the started activity from that intent, extras included, and runs it through
        // setup.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished activity's result back to this screen. */
    Screen result(Activity finished) {
        Intent request;
        do { // skips what the finished screen started itself
            request = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!finished.getComponentName().equals(request.getComponent()));
        // Delivers the finished activity's result code and data to this activity as the answer to
        // that request.
        shadowOf(activity).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
        return this;
    }

    /** Presses the button with this label on another screen, as its android:onClick says. */
    static void press(Activity screen, String label) {
        press(screen.getWindow().getDecorView(), label);
        idle();
    }

    private static boolean press(View view, String label) {
        // contentEquals compares the label with the button text exactly, case included.
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            // performClick returns true only when a click listener ran, so a matching button with
            // no listener lets the search go on.
            return view.performClick();
        }
        // Depth-first in child order; the first button that handles the click stops the search.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (press(group.getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    Camera camera() {
        // The camera held in the surface view's mCamera field, read by reflection.
        return (Camera) field(activity.cameraSurfaceView, "mCamera");
    }

    static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses, so
            // inherited fields are not found.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError so the test fails instead of throwing a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs every task on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A real JPEG picture, as a camera hands it over. */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // One colour fills the picture, so a single pixel read after decoding and scaling can be
        // checked channel by channel.
        picture.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 JPEG is lossy, so callers allow a margin such as above 240 and below 16.
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The first number in a drawn label such as "150.77mm". */
    static float number(String label) {
        // Optional minus, a digit, then digits or commas, an optional point and decimals;
        // "1,234.5cm" yields 1234.5 once the commas are removed.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?[0-9][0-9,]*\\.?[0-9]*").matcher(label);
        if (!m.find()) throw new AssertionError("no number in " + label);
        return Float.parseFloat(m.group().replace(",", ""));
    }
}
