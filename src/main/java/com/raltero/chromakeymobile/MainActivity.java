/*
 * Shows the saved key colour as the background of a view and offers a button that leaves for the
 * colour picker. Each channel is read from the default shared preferences and falls back to the
 * matching channel of the colour resource. Colours are read only in onCreate, so a new colour
 * appears only when the activity is created again.
 */
package com.raltero.chromakeymobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Show the key color saved by ColorPickerActivity
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Missing keys fall back per channel, so if only red was saved as 10, the view shows
        // rgb(10, default green, default blue).
        int defaultColor = ContextCompat.getColor(this, R.color.settings_custom_color_default);
        int red = sharedPref.getInt(getString(R.string.settings_custom_color_key_R), Color.red(defaultColor));
        int green = sharedPref.getInt(getString(R.string.settings_custom_color_key_G), Color.green(defaultColor));
        int blue = sharedPref.getInt(getString(R.string.settings_custom_color_key_B), Color.blue(defaultColor));
        // Color.rgb always gives an opaque colour, so any alpha in the resource default is
        // dropped.
        findViewById(R.id.colorView).setBackgroundColor(Color.rgb(red, green, blue));

        findViewById(R.id.pickButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open ColorPickerActivity
                Intent intent = new Intent(MainActivity.this, ColorPickerActivity.class);
                startActivity(intent);
                // Finishing here means the next start of this activity runs onCreate again and
                // rereads the preferences.
                finish();
            }
        });
    }
}
