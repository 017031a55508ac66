/*
 * Backs a ViewPager with one page per slicked-back picture, taking each picture's URL from a
 * string resource. Each page shows its picture through Glide and has download, share and wallpaper
 * buttons, each of which downloads the picture again on a new thread. Download writes a PNG under
 * Pictures, share inserts the picture into the media store and opens a chooser, and wallpaper
 * stretches it to the display and sets it. Success toasts go back through the main looper, and the
 * wallpaper steps pass bitmaps and screen size through instance fields in a fixed order.
 */
package com.obvovio.pratap.manhairstyles;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Slicked_Adapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private TextView dawnload,share,wallpaper;
    private ImageView imageView;
    /**
     * Display size in pixels, set by GetScreenWidthHeight and used by SetBitmapSize and
     * suggestDesiredDimensions. Both are 0 until the first wallpaper tap.
     */
    int height,width;
    android.util.DisplayMetrics displayMetrics;
    /**
     * bitmap1 is the decoded download and bitmap2 its display-sized copy. Any page's wallpaper tap
     * overwrites both.
     */
    Bitmap bitmap1,bitmap2;
    /**
     * Source of resources, system services and toasts, and used to start the share chooser.
     * Slicked_Activity passes itself.
     */
    private Context ctx;
    public Slicked_Adapter(Context ctx){
        this.ctx=ctx;
    }


    /**
     * String resource ids whose text is read as an image URL. Entry i pairs with style_name[i], so
     * both arrays must keep the same length and order, 16 each here.
     */
    private int[] img_resources={
            R.string.slicked1,
            R.string.slicked2,
            R.string.slicked3,
            R.string.slicked4,
            R.string.slicked5,
            R.string.slicked6,
            R.string.slicked7,
            R.string.slicked8,
            R.string.slicked9,
            R.string.slicked10,
            R.string.slicked11,
            R.string.slicked12,
            R.string.slicked13,
            R.string.slicked14,
            R.string.slicked15,
            R.string.slicked16

    };
    /**
     * Names of the saved files. A repeat download of a page overwrites its file, since
     * FileOutputStream truncates it.
     */
    private String []style_name={
            "Slick_Back1.png",
            "Slick_Back2.png",
            "Slick_Back3.png",
            "Slick_Back4.png",
            "Slick_Back5.png",
            "Slick_Back6.png",
            "Slick_Back7.png",
            "Slick_Back8.png",
            "Slick_Back9.png",
            "Slick_Back10.png",
            "Slick_Back11.png",
            "Slick_Back12.png",
            "Slick_Back13.png",
            "Slick_Back14.png",
            "Slick_Back15.png",
            "Slick_Back16.png"
    };
    /**
     * One page per URL resource, so there are 16 pages, at positions 0 to 15.
     */
    @Override
    public int getCount() {
        return img_resources.length;
    }

    /**
     * instantiateItem returns the page view itself as its key, so a reference comparison suffices.
     * The cast assumes the layout root is a LinearLayout.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==(LinearLayout)object;}

    /**
     * Each listener captures position, not the button fields, which later pages overwrite. The
     * view is added to the container before it is returned, as the pager requires.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater=(LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View item_view=layoutInflater.inflate(R.layout.image_slicked,container,false);
        dawnload=item_view.findViewById(R.id.slicked_dawnload);
        share=item_view.findViewById(R.id.slicked_share);
        wallpaper=item_view.findViewById(R.id.slicked_wallpaper);
        imageView=item_view.findViewById(R.id.slicked_img);
        dawnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // position selects both the URL resource and the file name. Position 0
                            // gives the first URL and Slick_Back1.png.
                            URL url=new URL((String) ctx.getText(img_resources[position]));
                            // This fetches and decodes on a thread of its own, so a slow host does not hold
                            // the screen. A reply that is no image counts as a failed read.
                            InputStream in=url.openConnection().getInputStream();
                            Bitmap image=BitmapFactory.decodeStream(in);
                            in.close();
                            if (image == null) {
                                throw new IOException("Not an image: " + url);
                            }
                            // Writes into Pictures at the root of external storage. mkdirs gives
                            // false whether the folder exists or cannot be made; the code
                            // continues, and an unmade folder shows up as an IOException when the
                            // file is opened.
                            File path= Environment.getExternalStorageDirectory();
                            File dir = new File(path + "/Pictures/");
                            dir.mkdirs(); //create folders where write files
                            File file = new File(dir, style_name[position]);
                            // try-with-resources closes the stream even if compress fails. Open
                            // and write errors go to the catch below and are only printed, with no
                            // toast.
                            try (OutputStream out=new FileOutputStream(file)) {
                                // Quality 100 has no effect for PNG, which is lossless. compress returns false
                                // when the write fails.
                                if (!image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                                    throw new IOException("Could not write " + file);
                                }
                                out.flush();
                                // Toast must run on a thread with a Looper, so the message is
                                // posted to the main thread from this worker.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx.getApplicationContext(),"Image Download Successfully",Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }catch (IOException e){
                            // Bad URLs, failed reads and non-image replies land here and are
                            // printed to standard output only.
                            System.out.println(e);
                        }
                    }
                }).start();
            }
        });//dawnload image

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            URL url=new URL((String) ctx.getText(img_resources[position]));
                            InputStream in=url.openConnection().getInputStream();
                            Bitmap mBitmap=BitmapFactory.decodeStream(in);
                            in.close();
                            // Each tap adds a new media store entry titled "Image Description".
                            // The returned string is that entry's URI, or null if the insert
                            // failed.
                            String imgSaved = MediaStore.Images.Media.insertImage(
                                    ctx.getContentResolver(), mBitmap, "Image Description", null);
                            if (imgSaved == null) {
                                throw new IOException("Could not add the image to the gallery");
                            }
                            Uri imageUri =  Uri.parse(imgSaved);
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/png");
                            // EXTRA_STREAM hands over the media store URI rather than the bytes,
                            // and the receiving app reads the picture through it.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            ctx.startActivity(Intent.createChooser(shareIntent, "Share Image"));
                        }catch (IOException e){
                            System.out.println(e);
                        }
                    }
                }).start();
            }

        });//share image

        // Decodes into bitmap1, measures the display, scales into bitmap2, then gives bitmap2 to
        // WallpaperManager.
        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            URL url=new URL((String) ctx.getText(img_resources[position]));
                            InputStream in=url.openConnection().getInputStream();
                            bitmap1=BitmapFactory.decodeStream(in);
                            in.close();
                            if (bitmap1 == null) {
                                throw new IOException("Not an image: " + url);
                            }
                            // This call must come before SetBitmapSize. Until it runs, width and
                            // height are 0, and createScaledBitmap throws IllegalArgumentException
                            // for a width of 0.
                            GetScreenWidthHeight();
                            SetBitmapSize();
                            WallpaperManager m=WallpaperManager.getInstance(ctx);
                            try {
                                // setBitmap replaces the system wallpaper, then the display size
                                // is recorded as the desired wallpaper size. An IOException from
                                // either call is only printed.
                                m.setBitmap(bitmap2);
                                m.suggestDesiredDimensions(width, height);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx.getApplicationContext(),"Set Wallpaper Successfully",Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (IOException e){
                                e.printStackTrace();
                            }

                        }catch (IOException e){
                            System.out.println(e);
                        }
                    }
                }).start();
            }
        });//wallpaper image
        // Loads the picture from the same URL the buttons use. thumbnail(0.5f) shows a half-size
        // load first, crossFade animates the change, and DiskCacheStrategy.ALL caches source and
        // resized data on disk. The button threads do not read this cache.
        Glide.with(ctx)
                .load((String) ctx.getText(img_resources[position]))
                .asBitmap()
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
        container.addView(item_view);

        // Lifts StrictMode's checks on this thread. The click handlers no longer need it: they
        // read from the network on threads of their own.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        LinearLayout dwnld=item_view.findViewById(R.id.dwnld);
        LinearLayout shar=item_view.findViewById(R.id.shar);
        return item_view;
    }

    /**
     * Removes the page view that instantiateItem returned once the pager drops that page.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }
    /**
     * Stores the default display's pixel size. A 1080 x 1920 display gives width 1080 and height
     * 1920.
     */
    public void GetScreenWidthHeight() {
        WindowManager mWindowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
    }
    /**
     * Scales bitmap1 to exactly width by height without filtering, each axis by its own factor. An
     * 800 x 600 image on a 1080 x 1920 display becomes 1080 x 1920 with its aspect ratio lost.
     */
    public void SetBitmapSize() {
        bitmap2 = android.graphics.Bitmap.createScaledBitmap(
                bitmap1, width, height, false);

    }
}
