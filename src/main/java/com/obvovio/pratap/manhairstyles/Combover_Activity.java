/*
 * Shows comb-over styles as swipeable pages: it inflates the layout, asks to write external
 * storage, then gives the pager a Combover_Adapter built on this activity.
 */
package com.obvovio.pratap.manhairstyles;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class Combover_Activity extends AppCompatActivity {

    private ViewPager viewPager;
    private Combover_Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combover);

        // The answer is not awaited, so the pager fills even if the user refuses.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                1);

        viewPager = findViewById(R.id.viewpager);

        adapter = new Combover_Adapter(this);
        viewPager.setAdapter(adapter);
    }
}
