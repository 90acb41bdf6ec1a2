/*
 * Robolectric tests for the main screen. One checks that the launcher intent opens it with the
 * default colour, and that a colour chosen in the picker appears when the picker's return intent
 * starts it again. The other checks that its button opens the picker and finishes. Both activities
 * share the default preferences during a test.
 */
package com.raltero.chromakeymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static int shown(MainActivity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.colorView).getBackground()).getColor();
    }

    @Test
    public void launchesWithDefaultColourThenShowsTheColourThePickerSaved() {
        // Resolving the launch intent through the package manager checks that the launcher entry
        // points at this activity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.raltero.chromakeymobile");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(activity.getColor(R.color.settings_custom_color_default), shown(activity));

        ColorPickerActivity picker = Robolectric.setupActivity(ColorPickerActivity.class);
        View image = picker.findViewById(R.id.imageView);
        // Touching the centre and clicking the FAB saves that pixel's colour to the shared
        // preferences.
        ColorPickerActivityTest.touch(image, MotionEvent.ACTION_DOWN, image.getWidth() / 2, image.getHeight() / 2);
        picker.findViewById(R.id.fab).performClick();
        Intent back = shadowOf(picker).getNextStartedActivity();
        // The expected value is the same colour as the picker tests' SHAPE, with full alpha.
        assertEquals(0xFFD02060, shown(Robolectric.buildActivity(MainActivity.class, back).setup().get()));
    }

    @Test
    public void buttonOpensPickerAndFinishes() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Clicking should both start the picker and finish this activity, so it is rebuilt on
        // return.
        activity.findViewById(R.id.pickButton).performClick();
        assertEquals(ColorPickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
