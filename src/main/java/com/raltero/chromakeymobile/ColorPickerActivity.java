/*
 * Shows a color-picker image, samples the pixel under the user's finger and saves the chosen color
 * as separate R, G and B integers in the default shared preferences. actInitialize builds the
 * views and listeners and runs both from onCreate and after a configuration change, where the
 * layout is reloaded. The floating action button previews the sampled color and moves as the
 * finger moves. Tapping it saves the color and starts MainActivity. The scaled bitmap is built on
 * the first touch after each initialization, guarded by the firstTime flag.
 */
package com.raltero.chromakeymobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ColorPickerActivity extends AppCompatActivity {

    private int mCustomColorR;
    private int mCustomColorG;
    private int mCustomColorB;
    /**
     * 0 means the scaled bitmap has not yet been built for the current layout; the touch handler
     * sets it to 1 once it builds it.
     */
    private int firstTime = 0;
    /**
     * Last sampled color; it starts as the stored color, so tapping the button without touching
     * the image saves the same color again.
     */
    private int pixel;
    /**
     * Picker image resized to the ImageView's size, so touch coordinates index it directly.
     */
    private Bitmap bitmapScaled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        actInitialize();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is inflated again, so the old views lose their listeners until actInitialize
        // hooks up the new ones.
        setContentView(R.layout.activity_color_picker);
        //Initiate a flag to redraw color-picker graphics
        firstTime = 0;
        actInitialize();
    }

    private void actInitialize(){
        final ImageView targetImage = (ImageView) findViewById(R.id.imageView);
        Bitmap immutableBmp = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.color_picker_big);
        final Bitmap mutableBitmap = immutableBmp.copy(Bitmap.Config.ARGB_8888, true);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final SharedPreferences.Editor editor = sharedPref.edit();
        int defaultColor = ContextCompat.getColor(this, R.color.settings_custom_color_default);
        // When a channel has never been saved, it falls back to that channel of the resource
        // default color.
        mCustomColorR = sharedPref.getInt(getString(R.string.settings_custom_color_key_R), Color.red(defaultColor));
        mCustomColorG = sharedPref.getInt(getString(R.string.settings_custom_color_key_G), Color.green(defaultColor));
        mCustomColorB = sharedPref.getInt(getString(R.string.settings_custom_color_key_B), Color.blue(defaultColor));
        pixel = Color.rgb(mCustomColorR, mCustomColorG, mCustomColorB);

        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(mCustomColorR, mCustomColorG, mCustomColorB)));

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCustomColorR = Color.red(pixel);
                mCustomColorG = Color.green(pixel);
                mCustomColorB = Color.blue(pixel);
                editor.putInt(getString(R.string.settings_custom_color_key_R), mCustomColorR);
                editor.putInt(getString(R.string.settings_custom_color_key_G), mCustomColorG);
                editor.putInt(getString(R.string.settings_custom_color_key_B), mCustomColorB);
                // commit writes the three values synchronously, before the activity switch below.
                editor.commit();
                //Return to MainActivity
                Intent intent = new Intent(ColorPickerActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        //Hook up ImageView touch listener
        targetImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                //Get the pixel under the touch, then tint the FAB with it
                //and move the FAB to the point mirrored through the image center.
                float xFlt = event.getX();
                float yFlt = event.getY();
                int x = (int) event.getX();
                int y = (int) event.getY();
                // Only the upper bounds are checked here; negative coordinates are rejected by the
                // inner test.
                if (y < targetImage.getHeight() && x < targetImage.getWidth()){
                    if (firstTime == 0) {
                        firstTime = 1;
                        // Scaling happens on touch, when the view has been laid out and its width
                        // and height are real. Passing false skips filtering, so neighbouring
                        // colors are not blended.
                        bitmapScaled = Bitmap.createScaledBitmap(mutableBitmap, targetImage.getWidth(), targetImage.getHeight(), false);
                        targetImage.setImageBitmap(bitmapScaled);

                    }
                    if (bitmapScaled != null && (y >= 0 && x >= 0) && (y <= targetImage.getHeight() && x <= targetImage.getWidth())) {
                        // The outer test guarantees x < width and y < height, so these coordinates
                        // fall inside bitmapScaled.
                        pixel = bitmapScaled.getPixel(x, y);
                        fab.setBackgroundTintList(ColorStateList.valueOf(pixel));
                        fab.setSize(FloatingActionButton.SIZE_NORMAL);
                        int halfWidth = targetImage.getWidth() / 2;
                        int halfHeight = targetImage.getHeight() / 2;
                        int fabRadius = fab.getWidth() / 2;
                        // Each branch amounts to mirroring the point through the center, giving
                        // 2*half - coordinate. For example, in a 400x600 view a touch at (100,
                        // 150) gives 100+(200-100)*2 = 300 and 150+(300-150)*2 = 450, so the
                        // button sits opposite the finger.
                        if (xFlt <= halfWidth && yFlt <= halfHeight) {
                            xFlt = xFlt + (halfWidth - xFlt) * 2;
                            yFlt = yFlt + (halfHeight - yFlt) * 2;
                        } else if (xFlt > halfWidth && yFlt <= halfHeight) {
                            xFlt = xFlt - (xFlt - halfWidth) * 2;
                            yFlt = yFlt + (halfHeight - yFlt) * 2;
                        } else if (xFlt <= halfWidth && yFlt > halfHeight) {
                            xFlt = xFlt + (halfWidth - xFlt) * 2;
                            yFlt = yFlt - (yFlt - halfHeight) * 2;
                        } else if (xFlt > halfWidth && yFlt > halfHeight) {
                            xFlt = xFlt - (xFlt - halfWidth) * 2;
                            yFlt = yFlt - (yFlt - halfHeight) * 2;
                        }
                        // Subtracting the FAB radius centers the FAB on the mirrored point.
                        if (xFlt >= fabRadius && xFlt < (targetImage.getWidth() - fabRadius)) {
                            fab.setX(xFlt - fabRadius);
                        }
                        if (yFlt >= (fabRadius * 2) && yFlt < (targetImage.getHeight() - fabRadius)) {
                            fab.setY(yFlt - fabRadius);
                        }
                    }
                }
                // Consuming the event keeps move events coming, so the color updates while the
                // finger drags.
                return true;
            }
        });
    }

/**
 * Leaving with back writes nothing to preferences, so the sampled color is dropped.
 */
@Override
public void onBackPressed() {
    //Return to MainActivity
    Intent intent = new Intent(ColorPickerActivity.this, MainActivity.class);
    startActivity(intent);
    finish();
}
}
