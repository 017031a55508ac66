/*
 * Shows the undercut pictures as swipeable pages. On every onCreate it asks for permission to
 * write external storage, using request code 1, because the adapter's download button writes
 * there. It then attaches an Undercut_Adapter that uses this activity as its context.
 */
package com.obvovio.pratap.manhairstyles;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

public class Undercut_Activity extends AppCompatActivity {
    private ViewPager viewPager;
    private Undercut_Adapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_undercut);
        ActivityCompat.requestPermissions(Undercut_Activity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        viewPager=findViewById(R.id.viewpager);
        adapter=new Undercut_Adapter(this);
        viewPager.setAdapter(adapter);
    }
}
