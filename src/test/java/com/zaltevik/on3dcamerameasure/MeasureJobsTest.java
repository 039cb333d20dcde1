package com.zaltevik.on3dcamerameasure;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.widget.EditText;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureJobsTest {

    @SuppressWarnings("unchecked")
    private static List<PointF> points(Screen screen, String list) {
        return (List<PointF>) Screen.field(screen.view, list);
    }

    /** The lengths drawn beside lines: labels that end in the unit and carry no other name. */
    private static List<String> lengths(Screen.Drawn drawn) {
        List<String> found = drawn.all("");
        found.removeIf(t -> !t.matches("[-0-9.,]+mm"));
        return found;
    }

    @Test
    public void modeButtonSwitchesModesAndLeavingCalibrationFinalizesIt() {
        Screen screen = new Screen().surfaceCreated();
        screen.activity.findViewById(R.id.btn_mode).performClick();
        assertTrue(screen.activity.modeSelecting);
        assertEquals(5, screen.choices().length);
        screen.choose(3);
        assertFalse(screen.activity.modeSelecting);
        assertEquals(3, screen.view.mode);
        float area = Screen.number(screen.draw().starting("Area: "));

        screen.mode(0).drag(340, 144, 300, 110);
        screen.mode(3);
        assertNotEquals(area, Screen.number(screen.draw().starting("Area: ")), 0.01f);
    }

    @Test
    @Config(shadows = PictureCamera.class)
    public void calibrationCornersOutlineAndLensMoveTheReference() {
        Screen screen = new Screen().surfaceCreated().mode(0);
        List<PointF> corners = points(screen, "calibratePointList");
        Screen.Drawn drawn = screen.draw();
        assertEquals(2, drawn.all("85.2mm").size());
        assertEquals(2, drawn.all("53.7mm").size());
        assertTrue("grid lines", drawn.lines > 30);

        screen.drag(340, 144, 350, 154);
        assertEquals(new PointF(350, 154), corners.get(0));
        screen.drag(400, 150, 410, 160); // on the outline between the first two corners
        assertEquals(new PointF(360, 164), corners.get(0));
        assertEquals(new PointF(470, 166), corners.get(1));

        screen.tap("captureRect").tap(360, 164); // image view, first corner selected
        android.graphics.Rect lens = screen.rect("scrollRect");
        screen.drag(lens.centerX(), lens.centerY(), lens.centerX() + 30, lens.centerY());
        assertEquals(362, corners.get(0).x, 0.001);
    }

    @Test
    public void referenceObjectChangesTheReferenceSizesAndTheResults() {
        Screen screen = new Screen().surfaceCreated();
        float length = Screen.number(lengths(screen.draw()).get(0));
        screen.mode(0).tap("refObjectRect");
        assertTrue(screen.activity.objectSelecting);
        assertArrayEquals(new CharSequence[] {"Credit Card", "A4 Paper", "Paper (Letter Size)", "A3 Paper", "Custom Object"}, screen.choices());
        screen.choose(1);
        Screen.Drawn drawn = screen.draw();
        assertTrue(drawn.has("Reference: A4 Paper"));
        assertTrue(drawn.has("297mm"));
        assertTrue(drawn.has("210mm"));
        screen.mode(1);
        assertTrue(Screen.number(lengths(screen.draw()).get(0)) > 2 * length);
    }

    @Test
    public void customObjectSizeIsStoredAndUsed() {
        Screen screen = new Screen().surfaceCreated().mode(0).tap("refObjectRect").choose(4);
        CustomObjectActivity custom = screen.started(CustomObjectActivity.class);
        ((EditText) custom.findViewById(R.id.et_custom_width)).setText("100");
        ((EditText) custom.findViewById(R.id.et_custom_height)).setText("50.5");
        Screen.press(custom, "OK");
        assertTrue(custom.isFinishing());
        screen.result(custom);
        Screen.Drawn drawn = screen.draw();
        assertTrue(drawn.has("Reference: Custom Object"));
        assertTrue(drawn.has("100mm"));
        assertTrue(drawn.has("50.5mm"));

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        try {
            screen.tap("refObjectRect").choose(4);
            custom = screen.started(CustomObjectActivity.class);
            assertEquals("50.5", ((EditText) custom.findViewById(R.id.et_custom_height)).getText().toString());
            Screen.press(custom, "OK");
            assertEquals(50.5f, PreferenceManager.getDefaultSharedPreferences(custom).getFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 0), 1e-4);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void customObjectRefusesAnEmptyOrNonNumericSize() {
        Screen screen = new Screen().surfaceCreated().mode(0).tap("refObjectRect").choose(4);
        CustomObjectActivity custom = screen.started(CustomObjectActivity.class);
        for (String width : new String[] {"", "abc"}) {
            ((EditText) custom.findViewById(R.id.et_custom_width)).setText(width);
            Screen.press(custom, "OK");
            assertFalse(custom.isFinishing());
            assertEquals("Please key in a valid width and height.", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(PreferenceManager.getDefaultSharedPreferences(custom).contains(ON3DMeasureActivity.CUSTOM_WIDTH_PREF));
    }

    @Test
    public void unitBoxConvertsValuesAndSizes() {
        Screen screen = new Screen().surfaceCreated();
        float mm = Screen.number(lengths(screen.draw()).get(0));
        screen.tap("unitRect");
        assertTrue(screen.activity.unitSelecting);
        assertArrayEquals(new CharSequence[] {"mm", "cm", "m", "in", "ft", "yd"}, screen.choices());
        screen.choose(1);
        Screen.Drawn drawn = screen.draw();
        assertTrue(drawn.has("Unit: cm"));
        String cm = drawn.starting(String.valueOf((int) (mm / 10)));
        assertTrue(cm, cm.endsWith("cm"));
        assertEquals(mm / 10, Screen.number(cm), 0.01);
        screen.mode(0);
        assertTrue(screen.draw().has("8.52cm"));
    }

    @Test
    public void lengthLinesAreAddedDraggedAndDeleted() {
        Screen screen = new Screen().surfaceCreated();
        float length = Screen.number(lengths(screen.draw()).get(0));
        screen.tap("addRect");
        assertEquals(2, lengths(screen.draw()).size());
        screen.drag(200, 240, 150, 240);
        assertTrue(Screen.number(lengths(screen.draw()).get(0)) > length);
        assertTrue(screen.activity.modified);
        screen.tap(300, 360).tap("deleteRect"); // select the new line, then delete it
        assertEquals(1, lengths(screen.draw()).size());
    }

    @Test
    public void anglesAreColouredAndAFifthIsRefused() {
        Screen screen = new Screen().surfaceCreated().mode(2);
        assertNotNull(screen.draw().starting("\u03B8: "));
        screen.tap("addRect").tap("addRect").tap("addRect");
        Screen.Drawn drawn = screen.draw();
        assertEquals(4, drawn.all("\u03B8: ").size());
        assertEquals(4, new HashSet<>(drawn.arcColors).size());
        screen.tap("addRect");
        assertEquals("At most 4 angles can be measured.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, screen.draw().all("\u03B8: ").size());
    }

    @Test
    public void areaPointsAreInsertedAndDeletedKeepingThree() {
        Screen screen = new Screen().surfaceCreated().mode(3);
        Screen.Drawn drawn = screen.draw();
        float area = Screen.number(drawn.starting("Area: "));
        assertTrue(drawn.starting("Area: ").endsWith("mm\u00B2"));
        assertNotNull(drawn.starting("Perimeter: "));
        screen.tap("deleteRect");
        assertEquals(3, points(screen, "areaPointList").size());

        screen.tap(300, 210).tap(300, 210); // select the first edge, then its midpoint
        assertEquals(4, points(screen, "areaPointList").size());
        assertEquals(new PointF(300, 210), points(screen, "areaPointList").get(1));
        assertEquals(area, Screen.number(screen.draw().starting("Area: ")), area / 1000);
        screen.tap("deleteRect");
        assertEquals(3, points(screen, "areaPointList").size());
    }

    @Test
    public void circlesShowDiameterAndAreaAndAFifthIsRefused() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ShowAreaPref", true).commit();
        Screen screen = new Screen().surfaceCreated().mode(4);
        String label = screen.draw().starting("Diameter: ");
        assertTrue(label, label.matches("Diameter: [0-9.,]+mm, Area: [0-9.,]+mm\u00B2"));
        screen.tap("addRect").tap("addRect").tap("addRect");
        assertEquals(4, screen.draw().all("Diameter: ").size());
        screen.tap("addRect");
        assertEquals("At most 4 circles can be measured.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, screen.draw().all("Diameter: ").size());
    }

    @Test
    public void titleBoxEditsTheTitle() {
        Screen screen = new Screen().surfaceCreated().tap("titleRect");
        TitleActivity title = screen.started(TitleActivity.class);
        EditText field = (EditText) title.findViewById(R.id.et_title);
        assertEquals("3D-Measurement 1", field.getText().toString());
        field.setText("Kitchen table");
        Screen.press(title, "OK");
        screen.result(title);
        assertTrue(screen.draw().has("Kitchen table"));
        assertTrue(screen.activity.modified);
    }
}
