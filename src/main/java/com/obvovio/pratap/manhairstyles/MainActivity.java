/*
 * Wires the six buttons of the launcher layout so that each starts its own hairstyle screen.
 * onCreate has to set the content view before opens looks the buttons up by id.
 */
package com.obvovio.pratap.manhairstyles;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The launcher screen: one button per hairstyle, each opening that style's screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        opens(R.id.combover_button, Combover_Activity.class);
        opens(R.id.fade_button, Fade_Activity.class);
        opens(R.id.pompadour_button, Pompadour_Activity.class);
        opens(R.id.quiff_button, Quiff_Activity.class);
        opens(R.id.slicked_button, Slicked_Activity.class);
        opens(R.id.undercut_button, Undercut_Activity.class);
    }

    /**
     * Looks the button up in the layout that is already set. screen is final because the anonymous
     * listener captures it, and each click builds a fresh explicit Intent from this activity to
     * that class.
     */
    private void opens(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
