/*
 * Fills a ViewPager with one page per comb-over image, each found at a URL held in a string
 * resource. instantiateItem inflates a page, has Glide show the image and wires three buttons that
 * each fetch the image again on a new thread: one saves it as a PNG under Pictures, one adds it to
 * the media store and opens a share chooser, one scales it to the screen and sets it as wallpaper.
 * The wallpaper path passes the screen size and its bitmaps through shared fields.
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

public class Combover_Adapter extends PagerAdapter {

    /**
     * The creating activity; used to inflate, read strings, reach system services and start the
     * share chooser.
     */
    private Context ctx;
    private LayoutInflater layoutInflater;
    /**
     * Rebound on every instantiateItem call, so they hold the views of the last page built; the
     * click handlers never read them.
     */
    private TextView dawnload, share, wallpaper;
    private ImageView imageView;

    public Combover_Adapter(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Entry i names the string resource holding image i's URL. Its length sets the page count, so
     * style_name needs at least as many entries, in the same order.
     */
    private int[] img_resources = {
            R.string.combover1,

            R.string.combover2,

            R.string.combover3,

            R.string.combover4,

            R.string.combover5,

            R.string.combover6,

            R.string.combover7,

            R.string.combover8,

            R.string.combover9,

            R.string.combover10,

            R.string.combover11,

            R.string.combover12,

            R.string.combover13,

            R.string.combover14,

            R.string.combover15,

            R.string.combover16,

            R.string.combover17,

            R.string.combover18,

    };

    /**
     * Save name per position: position 0 saves as Comb_Over1.png, and saving it again overwrites
     * that file.
     */
    private String style_name[] = {
            "Comb_Over1.png",
            "Comb_Over2.png",
            "Comb_Over3.png",
            "Comb_Over4.png",
            "Comb_Over5.png",
            "Comb_Over6.png",
            "Comb_Over7.png",
            "Comb_Over8.png",
            "Comb_Over9.png",
            "Comb_Over10.png",
            "Comb_Over11.png",
            "Comb_Over12.png",
            "Comb_Over13.png",
            "Comb_Over14.png",
            "Comb_Over15.png",
            "Comb_Over16.png",
            "Comb_Over17.png",
            "Comb_Over18.png"
    };

    @Override
    public int getCount() {
        return img_resources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity against the page returned from instantiateItem; the cast throws
        // ClassCastException if that page is not a LinearLayout.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Not attached here, because the page is added to the container below.
        final View item_view = layoutInflater.inflate(R.layout.image_combover, container, false);

        dawnload = item_view.findViewById(R.id.combover_dawnload);
        share = item_view.findViewById(R.id.combover_share);
        wallpaper = item_view.findViewById(R.id.combover_wallpaper);
        imageView = item_view.findViewById(R.id.combover_img);

        // position is final and captured, so each page's handlers act on their own image even
        // though the view fields are shared.
        dawnload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Fetches and decodes the image on a thread of its own, so a slow host does not
                            // hold the screen. A malformed URL, a failed read or a reply that is no image
                            // ends up in the outer catch.
                            URL url = new URL((String) ctx.getText(img_resources[position]));
                            InputStream in = url.openConnection().getInputStream();
                            Bitmap image = BitmapFactory.decodeStream(in);
                            in.close();
                            if (image == null) {
                                throw new IOException("Not an image: " + url);
                            }
                            // Saves into Pictures at the root of external storage. A false result
                            // from mkdirs, as when the folder already exists, is ignored; if the
                            // folder is missing, opening the stream throws.
                            File sdCardDirectory = Environment.getExternalStorageDirectory();
                            File dir = new File(sdCardDirectory + "/Pictures/");
                            dir.mkdirs();
                            File file = new File(dir, style_name[position]);
                            // try-with-resources closes the file on every path; a failure here is
                            // printed and no toast is shown.
                            try (OutputStream outStream = new FileOutputStream(file)) {
                                // PNG is lossless, so the quality value of 100 has no effect. compress returns false
                                // when the write fails.
                                if (!image.compress(Bitmap.CompressFormat.PNG, 100, outStream)) {
                                    throw new IOException("Could not write " + file);
                                }
                                outStream.flush();
                                // A toast needs a thread with a Looper, so the message is posted
                                // to the main thread instead of shown here.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx.getApplicationContext(), "Image Download Successfully", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            System.out.println(e);
                        }
                    }
                }).start();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL((String) ctx.getText(img_resources[position]));
                            InputStream in = url.openConnection().getInputStream();
                            Bitmap mBitmap = BitmapFactory.decodeStream(in);
                            in.close();
                            // insertImage stores the bitmap in the shared image collection and
                            // returns its content URI as a string, or null on failure; every press
                            // adds a new entry.
                            String bitmapPath = MediaStore.Images.Media.insertImage(ctx.getContentResolver(), mBitmap, "Image Description", null);
                            if (bitmapPath == null) {
                                throw new IOException("Could not add the image to the gallery");
                            }
                            Uri bitmapUri = Uri.parse(bitmapPath);
                            // The receiving app gets the content URI as the stream, typed as PNG.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/png");
                            intent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                            ctx.startActivity(Intent.createChooser(intent, "Share Image"));
                        } catch (IOException e) {
                            System.out.println(e);
                        }
                    }
                }).start();
            }
        });

        wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL((String) ctx.getText(img_resources[position]));
                            InputStream in = url.openConnection().getInputStream();
                            bitmap1 = BitmapFactory.decodeStream(in);
                            in.close();
                            if (bitmap1 == null) {
                                throw new IOException("Not an image: " + url);
                            }
                            // Order matters: SetBitmapSize scales bitmap1 to the size this call
                            // stores. Presses on different pages write the same fields.
                            GetScreenWidthHeight();
                            SetBitmapSize();
                            WallpaperManager m = WallpaperManager.getInstance(ctx);
                            try {
                                // Only an IOException from setBitmap lands in the inner catch,
                                // which prints it and skips the toast.
                                m.setBitmap(bitmap2);
                                m.suggestDesiredDimensions(width, height);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ctx.getApplicationContext(), "Set Wallpaper Successfully", Toast.LENGTH_LONG).show();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            System.out.println(e);
                        }
                    }
                }).start();
            }
        });

        // Displays the same URL, showing a half-size thumbnail first and cross-fading to the full
        // image, with source and result cached on disk; the button handlers do not use this cache.
        Glide.with(ctx)
                .load((String) ctx.getText(img_resources[position]))
                .asBitmap()
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);


        // destroyItem later removes this same view from the container.
        container.addView(item_view);

        // Lifts StrictMode's checks on this thread. The click handlers no longer need it: they
        // read from the network on threads of their own.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        LinearLayout dwnld = item_view.findViewById(R.id.dwnld);
        LinearLayout shar = item_view.findViewById(R.id.shar);

        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    DisplayMetrics displayMetrics;
    /**
     * Screen size in pixels, set by GetScreenWidthHeight and read when scaling and when sizing the
     * wallpaper.
     */
    int height, width;

    public void GetScreenWidthHeight() {

        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

    }

    Bitmap bitmap2;
    Bitmap bitmap1;

    /**
     * Stretches bitmap1 to exactly width by height, ignoring aspect ratio: an 800×600 image on a
     * 1080×1920 screen becomes 1080×1920. With filter false, nearest pixels are copied without
     * smoothing. GetScreenWidthHeight must run first; while width or height is still 0,
     * createScaledBitmap throws IllegalArgumentException.
     */
    public void SetBitmapSize() {

        bitmap2 = Bitmap.createScaledBitmap(bitmap1, width, height, false);

    }

}
