/*
 * Robolectric tests for the picker screen. They cover the starting FAB tint from the resource
 * default or saved preferences, and saving when the FAB is clicked. They also check that a touch
 * samples an image pixel and moves the FAB to the mirrored point, that touches outside are
 * ignored, that back returns without saving, and that the image is rescaled after rotation.
 */
package com.raltero.chromakeymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerActivityTest {

    /**
     * Colour the tests expect at the quarter and centre points of the image.
     */
    private static final int SHAPE = Color.rgb(0xD0, 0x20, 0x60);
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    static void touch(View view, int action, float x, float y) {
        // Coordinates are relative to the view; down time, event time and meta state are all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int tint(ColorPickerActivity activity) {
        // The picker shows the chosen colour as the FAB's background tint, read here through its
        // default colour.
        return ((FloatingActionButton) activity.findViewById(R.id.fab)).getBackgroundTintList().getDefaultColor();
    }

    private void assertReturnedToMain(ColorPickerActivity activity) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithDefaultOrSavedColourAndFabBeforeTouchSavesItAgain() {
        // No preferences are saved yet, so the FAB starts with the resource default.
        assertEquals(app.getColor(R.color.settings_custom_color_default),
                tint(Robolectric.setupActivity(ColorPickerActivity.class)));

        String r = app.getString(R.string.settings_custom_color_key_R);
        String g = app.getString(R.string.settings_custom_color_key_G);
        String b = app.getString(R.string.settings_custom_color_key_B);
        prefs.edit().putInt(r, 10).putInt(g, 20).putInt(b, 30).commit();
        ColorPickerActivity activity = Robolectric.setupActivity(ColorPickerActivity.class);
        assertEquals(Color.rgb(10, 20, 30), tint(activity));
        // Clearing the preferences before the click proves the FAB writes the shown colour back,
        // not just leaves old values.
        prefs.edit().clear().commit();
        activity.findViewById(R.id.fab).performClick();
        // Defaults of 0 make any missing key fail the comparison.
        assertEquals(Color.rgb(10, 20, 30), Color.rgb(prefs.getInt(r, 0), prefs.getInt(g, 0), prefs.getInt(b, 0)));
        assertReturnedToMain(activity);
    }

    @Test
    public void touchPicksPixelTintsAndMirrorsFabAndIgnoresOutside() {
        ColorPickerActivity activity = Robolectric.setupActivity(ColorPickerActivity.class);
        View image = activity.findViewById(R.id.imageView);
        View fab = activity.findViewById(R.id.fab);
        int w = image.getWidth();
        int h = image.getHeight();
        int half = fab.getWidth() / 2;

        // A touch at (w/4, h/4) should put the FAB's centre at (w - w/4, h - h/4); for w = 400 and
        // a 56-pixel FAB, x = 400 - 100 - 28 = 272, within 1 pixel for rounding.
        touch(image, MotionEvent.ACTION_DOWN, w / 4, h / 4);
        assertEquals(SHAPE, tint(activity));
        assertEquals(w - w / 4 - half, fab.getX(), 1);
        assertEquals(h - h / 4 - half, fab.getY(), 1);

        // One point is past the right edge and one is above the top, so neither should change the
        // tint or the position.
        touch(image, MotionEvent.ACTION_MOVE, w + 10, h / 2);
        touch(image, MotionEvent.ACTION_MOVE, w / 2, -5);
        assertEquals(SHAPE, tint(activity));
        assertEquals(w - w / 4 - half, fab.getX(), 1);

        // The pixel near the top-left corner is expected to be transparent.
        touch(image, MotionEvent.ACTION_MOVE, 1, 1);
        assertEquals(Color.TRANSPARENT, tint(activity));
    }

    @Test
    public void backReturnsToMainWithoutSaving() {
        ColorPickerActivity activity = Robolectric.setupActivity(ColorPickerActivity.class);
        activity.onBackPressed();
        // An empty preference store shows that back wrote no channel.
        assertTrue(prefs.getAll().isEmpty());
        assertReturnedToMain(activity);
    }

    @Test
    public void touchAfterRotationRescalesToNewViews() {
        ActivityController<ColorPickerActivity> controller = Robolectric.buildActivity(ColorPickerActivity.class).setup();
        ColorPickerActivity activity = controller.get();
        View before = activity.findViewById(R.id.imageView);
        touch(before, MotionEvent.ACTION_DOWN, before.getWidth() / 2, before.getHeight() / 2);

        // Switching to landscape recreates the views, and idling the looper lets the new layout
        // finish before it is measured.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        View image = activity.findViewById(R.id.imageView);
        // Different widths ensure the next touch uses the new view size, not the one from before
        // rotation.
        assertNotEquals(before.getWidth(), image.getWidth());
        touch(image, MotionEvent.ACTION_DOWN, image.getWidth() / 4, image.getHeight() / 4);

        assertEquals(SHAPE, tint(activity));
        // The drawable's bitmap must match the new view size, so touch points map directly to
        // bitmap pixels.
        Bitmap scaled = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        assertEquals(image.getWidth(), scaled.getWidth());
        assertEquals(image.getHeight(), scaled.getHeight());
    }
}
