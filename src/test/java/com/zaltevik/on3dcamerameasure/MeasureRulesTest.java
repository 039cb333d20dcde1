/*
 * Checks the measuring rules of the main screen's overlay view under Robolectric with native
 * graphics. It covers unit conversion, preset and custom reference sizes, and the round trip
 * between screen and real points. It also covers the perspective factor, circle, area and angle
 * results, touch hit tests, and how deleting items moves colours and selection. Most tests build a
 * fresh activity through Screen, fire the surface callbacks, pick a mode from the mode dialog,
 * then tap or drag at screen coordinates. Private lists and fields are read by reflection through
 * Screen.field, and settings go in through the default shared preferences before the Screen that
 * reads them is built.
 */
package com.zaltevik.on3dcamerameasure;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureRulesTest {

    /**
     * The default preferences that the activity is expected to read its unit and reference object
     * from; tests write them with commit so the values are stored before the next Screen is built.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Screen screen, String name) {
        // Unchecked cast: the caller's type argument decides the element type, so a wrong T only
        // fails when an element is used.
        return (List<T>) Screen.field(screen.view, name);
    }

    @Test
    public void unitsConvertThroughMillimetres() {
        CustomView view = new Screen().view;
        // Expected values: 2 ft × 12 = 24 in, 1 yd = 0.9144 m, 1 in = 2.54 cm, 3 cm = 30 mm; the
        // tolerances leave room for float rounding along the way.
        assertEquals(24f, view.convertUnit("ft", "in", 2), 1e-4);
        assertEquals(0.9144f, view.convertUnit("yd", "m", 1), 1e-6);
        assertEquals(2.54f, view.convertUnit("in", "cm", 1), 1e-6);
        assertEquals(30f, view.convertUnit("cm", "mm", 3), 1e-6);
    }

    @Test
    public void presetSizesFollowTheUnitButACustomSizeIsKeptAsStored() {
        // Letter size in inches must be labelled 11in and 8.5in, so a preset is expected to be
        // shown in the chosen unit.
        prefs().edit().putString(ON3DMeasureActivity.UNIT_PREF, "in")
                .putString(ON3DMeasureActivity.REF_OBJECT_PREF, "Paper (Letter Size)").commit();
        Screen.Drawn letter = new Screen().surfaceCreated().mode(0).draw();
        assertTrue(letter.has("11in"));
        assertTrue(letter.has("8.5in"));

        // A custom object stored as 5 by 3 must be labelled 5in and 3in, the stored numbers with
        // the current unit and no conversion.
        prefs().edit().putString(ON3DMeasureActivity.REF_OBJECT_PREF, "Custom Object")
                .putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 5).putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 3).commit();
        Screen.Drawn custom = new Screen().surfaceCreated().mode(0).draw();
        assertTrue(custom.has("5in"));
        assertTrue(custom.has("3in"));
    }

    @Test
    public void changingTheUnitConvertsTheStoredCustomSize() {
        // The stored custom width is expected to be rewritten in the new unit, 8 cm, and the unit
        // preference to become cm.
        Screen screen = new Screen().surfaceCreated().tap("unitRect").choose(1); // mm to cm, credit card
        assertEquals(8f, prefs().getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 0), 1e-4);
        assertEquals("cm", prefs().getString(ON3DMeasureActivity.UNIT_PREF, ""));
        // Entry 4 of the reference-object dialog starts CustomObjectActivity, whose width field
        // and unit label must show the converted value and the new unit.
        screen.mode(0).tap("refObjectRect").choose(4);
        CustomObjectActivity custom = screen.started(CustomObjectActivity.class);
        assertEquals("8", ((android.widget.EditText) custom.findViewById(R.id.et_custom_width)).getText().toString());
        assertEquals("cm", ((android.widget.TextView) custom.findViewById(R.id.tv_unit_custom_object)).getText().toString());
    }

    @Test
    public void screenAndRealPointsConvertBackAndForth() {
        // The drag in mode 0 changes the screen before the mapping is checked, so the round trip
        // runs on a mapping other than the starting one.
        Screen screen = new Screen().surfaceCreated().mode(0).drag(480, 264, 500, 290);
        for (PointF p : Arrays.asList(new PointF(200, 240), new PointF(420, 200), new PointF(600, 400), new PointF(100, 300))) {
            // Each point is mapped to real coordinates and back, and must land within half a pixel
            // of where it started.
            PointF back = screen.view.calculateScreenPointFromRealPoint(screen.view.calculateRealPointFromScreenPoint(p));
            assertEquals(p.x, back.x, 0.5);
            assertEquals(p.y, back.y, 0.5);
        }
    }

    @Test
    public void perspectiveFactorReachesTheDiagonalRatio() {
        CustomView view = new Screen().view;
        // calculateM(3, 2) must give a factor whose A/B ratio is 3/2 = 1.5; with the arguments
        // swapped the test expects the floor value 0.000001.
        double m = view.calculateM(3, 2);
        assertEquals(1.5, view.calculateABratio(m), 1e-3);
        assertEquals(0.000001, view.calculateM(2, 3), 1e-12);
    }

    @Test
    public void circleCentreIsEquallyFarFromItsThreePoints() {
        // The drag in mode 4 reshapes the first circle before its real centre and diameter are
        // read.
        Screen screen = new Screen().surfaceCreated().mode(4).drag(500, 180, 520, 230);
        PointF centre = MeasureRulesTest.<PointF>list(screen, "diameterRealMidPointList").get(0);
        float radius = screen.view.calculateRealDiameter(0) / 2;
        for (String points : new String[] {"diameterRealPointList_2", "diameterRealPointList_3"}) {
            PointF p = MeasureRulesTest.<PointF>list(screen, points).get(0);
            // Each of the other two points must lie one radius from the centre, within a
            // thousandth of the radius.
            assertEquals(radius, screen.view.getPixelBetweenPoints(centre, p), radius / 1000);
        }
        // the first two points one above the other: a vertical chord
        list(screen, "diameterRealPointList_1").set(0, new PointF(100, 0));
        list(screen, "diameterRealPointList_2").set(0, new PointF(100, 200));
        list(screen, "diameterRealPointList_3").set(0, new PointF(200, 100));
        // Through (100, 0), (100, 200) and (200, 100) the circle has centre (100, 100) and radius
        // 100; the first two points form a vertical chord, which has no finite slope.
        centre = screen.view.calculateCircleRealMidPoint(0);
        assertEquals(100, centre.x, 0.5);
        assertEquals(100, centre.y, 0.5);
    }

    @Test
    public void areaIsThePolygonAreaInRealUnits() {
        Screen screen = new Screen().surfaceCreated().mode(3).drag(600, 300, 640, 360);
        List<PointF> real = list(screen, "areaRealPointList");
        // Shoelace formula: twice the signed area is the sum of x_i·y_(i+1) − x_(i+1)·y_i around
        // the ring, and the modulo closes it from the last point back to the first.
        double twice = 0;
        for (int i = 0; i < real.size(); i++) {
            PointF a = real.get(i), b = real.get((i + 1) % real.size());
            twice += a.x * b.y - b.x * a.y;
        }
        // The number after "Area: " in the drawn label must match the polygon area within 0.1 %,
        // since twice/2000 is a thousandth of the area.
        float shown = Screen.number(screen.draw().starting("Area: "));
        assertEquals(Math.abs(twice) / 2, shown, Math.abs(twice) / 2000);
    }

    @Test
    public void angleIsTheInteriorAngleBetweenTheArms() {
        Screen screen = new Screen().surfaceCreated();
        Paint paint = new Paint();
        // arms at 350 and 10 degrees, 100 and 300, 45 and 135, 200 and 250
        double[][] arms = {{350, 10}, {100, 300}, {45, 135}, {200, 250}};
        double[] expected = {20, 160, 90, 50};
        PointF centre = new PointF(400, 240);
        for (int i = 0; i < arms.length; i++) {
            // The start arm is 100 px long and the end arm 60 px, so the result must not depend on
            // arm length.
            PointF start = new PointF(400 + 100 * (float) Math.cos(Math.toRadians(arms[i][0])), 240 + 100 * (float) Math.sin(Math.toRadians(arms[i][0])));
            PointF end = new PointF(400 + 60 * (float) Math.cos(Math.toRadians(arms[i][1])), 240 + 60 * (float) Math.sin(Math.toRadians(arms[i][1])));
            final String[] label = new String[1];
            // drawText is replaced so that it only keeps the last text drawn and draws nothing.
            Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint p) {
                    label[0] = text;
                }
            };
            screen.view.calculateAngleAndDraw(canvas, start, centre, end, start, centre, end, paint, 0);
            // substring(3) drops the first three characters of the label before the number is
            // parsed. The expected value is the smaller angle between the arms: 350° and 10° give
            // 20, not 340, and 100° and 300° give 160, not 200.
            assertEquals(label[0], expected[i], Screen.number(label[0].substring(3)), 0.01);
        }
    }

    @Test
    public void touchesHitPointsAndLinesOnlyNearThem() {
        CustomView view = new Screen().view;
        // The touch is 5 px away (a 3-4-5 triangle). A last argument of 5 is expected to miss and
        // 6 to hit, so the boundary itself counts as a miss.
        assertFalse(view.isPointClicked(new PointF(0, 0), 3, 4, 5));
        assertTrue(view.isPointClicked(new PointF(0, 0), 3, 4, 6));
        PointF a = new PointF(100, 100), b = new PointF(300, 100);
        // A horizontal segment is hit 20 px off it but missed 40 px off it. A point on its
        // extension 20 px past the end is also missed.
        assertTrue(view.isLineClicked(a, b, 200, 120));
        assertFalse(view.isLineClicked(a, b, 200, 140));
        assertFalse(view.isLineClicked(a, b, 320, 100)); // past the end
        // Vertical and diagonal segments are covered too: (210, 190) is about 14 px off the
        // diagonal, while (350, 350) lies on its extension beyond (300, 300).
        assertTrue(view.isLineClicked(a, new PointF(100, 300), 110, 200));
        assertTrue(view.isLineClicked(a, new PointF(300, 300), 210, 190));
        assertFalse(view.isLineClicked(a, new PointF(300, 300), 350, 350));
    }

    @Test
    public void aDeletedAngleFreesItsColourForTheNextOne() {
        Screen screen = new Screen().surfaceCreated().mode(2).tap("addRect").tap("addRect");
        screen.tap(300, 360).tap("deleteRect"); // the first added angle's arm, then delete it
        // Deleting the angle coloured 2 leaves 1 and 3. The next added angle takes the freed 2 and
        // is appended at the end rather than put back in order.
        assertEquals(Arrays.asList(1, 3), list(screen, "angleColorList"));
        screen.tap("addRect");
        assertEquals(Arrays.asList(1, 3, 2), list(screen, "angleColorList"));
    }

    @Test
    public void deletingALineMovesTheSelectionOffItOnlyWhenItWasOnIt() {
        Screen screen = new Screen().surfaceCreated().tap("addRect");
        List<PointF> starts = list(screen, "lengthPointList_1");
        screen.tap(400, 360).tap(300, 360).tap("deleteRect"); // select the new line's end, the line, delete
        // After deleting the line whose end was selected, the selection must be the very
        // start-point object held first in lengthPointList_1.
        assertSame(starts.get(0), Screen.field(screen.view, "lengthSelectedPoint"));

        screen.tap("addRect").tap(500, 240); // select the first line's end
        Object selected = Screen.field(screen.view, "lengthSelectedPoint");
        screen.tap(300, 360).tap("deleteRect");
        // When the selected point belongs to another line, deleting the tapped line must leave
        // that same object selected.
        assertSame(selected, Screen.field(screen.view, "lengthSelectedPoint"));
    }

    @Test
    public void deletingTheFirstAreaPointSelectsTheLast() {
        Screen screen = new Screen().surfaceCreated().mode(3);
        screen.tap(300, 210).tap(300, 210); // insert a fourth point on the first edge
        screen.tap(400, 120).tap("deleteRect");
        List<PointF> points = list(screen, "areaPointList");
        assertEquals(3, points.size());
        // Deleting the first of four points leaves three, and the selection must wrap round to the
        // last of them, the same object as in the list.
        assertSame(points.get(2), Screen.field(screen.view, "areaSelectedPoint"));
    }
}
