/*
 * Shows the bitmap held in MRYTCHAE_SaveSplitActivity.shareBitmap in a square editing area, lets
 * the user lay one frame over it from the asset folder "frame" and any number of stickers from the
 * asset folder "sticker", then writes the composed area to external storage as a PNG and opens
 * MRYTCHAE_PreviewActivity. onCreate binds the views, fills both thumbnail strips through
 * initFrame and initSticker, and sizes the bars through setLay. Sticker edit state is shared
 * through mCurrentView, which setCurrentEdit, the sticker listeners and mTouch keep pointing at
 * the single sticker in edit mode. A save shows a dialog and runs RunSave two seconds later, which
 * may show an interstitial before the preview opens.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.daldaren.splitcameramultiphotocloneyourself.sticker.MRYTCHAE_StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class MRYTCHAE_FrameActivity extends Activity {
    Bitmap stickerBitmap;
    /**
     * Stickers in the order they were added; onTop moves one to the end, and onDeleteClick removes
     * it.
     */
    private ArrayList<View> mViews;
    LayoutInflater stickerInflater;
    ProgressDialog dialog;
    /**
     * RunSave points this at the file it picks for the next PNG before writing, so it names that
     * file even when the write then fails.
     */
    public static File resultingfile;
    ImageView back, im_save, frmBtn, stickerBtn;
    LinearLayout bottomBar, hFrameLay;
    ImageView frameIV, mainIV;
    RelativeLayout sFrame, topbar;
    String[] imgPathFrame;
    AssetManager assetManagerFrame;
    private String[] stickerdata;
    String[] stickerPath;
    AssetManager sAssetManager;
    Bitmap frameBitmap;
    boolean up = true;
    /**
     * The one sticker in edit mode; null until the first sticker is added, and it is not cleared
     * when a sticker is deleted.
     */
    public MRYTCHAE_StickerView mCurrentView;
    private LayoutInflater mInflaterFrame;
    LinearLayout hLinSticker;
    HorizontalScrollView hscSticker, hscrollFrame;
    InterstitialAd interstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadInterstitial();
        topbar = (RelativeLayout) findViewById(R.id.topbar);

        loadInterstitial();
        sFrame = (RelativeLayout) findViewById(R.id.sFrame);
        mainIV = (ImageView) findViewById(R.id.mainIV);
        frameIV = (ImageView) findViewById(R.id.frameIV);
        back = (ImageView) findViewById(R.id.back);
        im_save = (ImageView) findViewById(R.id.im_save);
        frmBtn = (ImageView) findViewById(R.id.frmBtn);
        stickerBtn = (ImageView) findViewById(R.id.stickerBtn);
        bottomBar = (LinearLayout) findViewById(R.id.bottomBar);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // The editing area is made a square as wide as the screen, so on a 1080-pixel-wide display
        // the saved image is 1080 by 1080.
        int mWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        ViewGroup.LayoutParams params = sFrame.getLayoutParams();

        params.height = mWidth;
        params.width = mWidth;
        sFrame.setLayoutParams(params);
        mainIV.setImageBitmap(MRYTCHAE_SaveSplitActivity.shareBitmap);

        frmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening one strip always hides the other, so at most one thumbnail strip is
                // visible at a time.
                hscSticker.setVisibility(View.GONE);
                if (hscrollFrame.getVisibility() == View.VISIBLE) {
                    hscrollFrame.setVisibility(View.GONE);
                } else {
                    hscrollFrame.setVisibility(View.VISIBLE);
                }

            }
        });

        // Both init methods must run before either toggle button is tapped, because they assign
        // hscrollFrame and hscSticker, which the click listeners use.
        initFrame();
        initSticker();
        stickerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hscrollFrame.setVisibility(View.GONE);
                if (hscSticker.getVisibility() == View.VISIBLE) {
                    hscSticker.setVisibility(View.GONE);
                } else {
                    hscSticker.setVisibility(View.VISIBLE);
                }

            }
        });

        setLay();
    }

    /**
     * The ProgressDialog cannot be cancelled, and the save runs 2000 ms later on the main thread
     * through a Handler; every path in RunSave dismisses the dialog.
     */
    public void saveImage(View view) {
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading....");
        dialog.setCancelable(false);
        dialog.show();
        new Handler().postDelayed(new RunSave(), 2000);


    }

    class RunSave implements Runnable {
        @Override
        public void run() {

            // Takes the current sticker out of edit mode first, so the captured image shows it as
            // it looks out of edit mode.
            mTouch();

            // The drawing cache of sFrame holds the photo, the frame and all stickers as drawn
            // together, and that bitmap is what gets compressed.
            sFrame.setDrawingCacheEnabled(true);
            sFrame.buildDrawingCache();
            Bitmap bitmap = sFrame.getDrawingCache();
            // Save bitmap
            String extr = getResources().getString(R.string.app_name);
            try {
                // The folder is named after the app_name string and sits under the external
                // storage root; mkdirs does nothing when it already exists.
                File file2 = new File(Environment.getExternalStorageDirectory().toString() + "/" + extr);

                file2.mkdirs();
                Random generator = new Random();
                int n = 10000;
                // n is in 0..9999, giving names from Image-0.png to Image-9999.png. A name already
                // taken moves on to the next number, so an earlier picture is never replaced.
                n = generator.nextInt(n);
                String fname = "Image-" + n + ".png";

                resultingfile = new File(file2, fname);
                // Example: if the random draw gives 42 and Image-42.png and Image-43.png exist,
                // the loop stops at Image-44.png.
                while (resultingfile.exists()) {
                    n++;
                    resultingfile = new File(file2, "Image-" + n + ".png");
                }
                try {
                    FileOutputStream out = new FileOutputStream(resultingfile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();


                    // With a loaded ad, the preview opens only when the ad is closed; otherwise it
                    // opens at once.
                    if (interstitialAd.isLoaded()) {

                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                Intent startIntent = new Intent(MRYTCHAE_FrameActivity.this, MRYTCHAE_PreviewActivity.class);
                                startActivity(startIntent);
                            }
                        });

                        interstitialAd.show();
                    } else {
                        Intent startIntent = new Intent(MRYTCHAE_FrameActivity.this, MRYTCHAE_PreviewActivity.class);
                        startActivity(startIntent);
                    }


                    dialog.dismiss();

                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // Failures before the output stream is opened, such as an error from the storage
                // path, land here and only close the dialog.
                dialog.dismiss();
            }
        }
    }

    /**
     * Adds one thumbnail per entry in the asset folder "frame"; if the folder is empty or listing
     * fails, the strip stays empty without any message.
     */
    public void initFrame() {
        mInflaterFrame = LayoutInflater.from(this);
        hFrameLay = (LinearLayout) findViewById(R.id.hFrameLay);
        hscrollFrame = (HorizontalScrollView) findViewById(R.id.hscrollFrame);
        assetManagerFrame = getAssets();


        try {
            imgPathFrame = assetManagerFrame.list("frame");
            for (int i = 0; i < imgPathFrame.length; i++) {
                View viewFrame = mInflaterFrame.inflate(R.layout.row_hori, null);
                ImageView mImageViewFrame = (ImageView) viewFrame.findViewById(R.id.hor_image_item);
                mImageViewFrame.setScaleType(ImageView.ScaleType.FIT_XY);
                // The view id is the entry's index in imgPathFrame, and the click listener reads
                // it back to find the asset to decode.
                mImageViewFrame.setId(i);
                // Glide loads each thumbnail at 200 by 200 pixels, so the full-size asset is
                // decoded only when a thumbnail is tapped.
                Glide.with(getApplicationContext()).load(Uri.parse("file:///android_asset/frame/" + imgPathFrame[i])).override(200, 200).into(mImageViewFrame);


                mImageViewFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first listed entry works as "no frame" and clears the overlay
                        // instead of decoding an image.
                        if (view.getId() == 0) {

                            frameIV.setImageDrawable(null);
                        } else {
                            try {
                                // If opening the asset fails, frameBitmap keeps its previous
                                // value, so the last frame chosen stays on screen.
                                frameBitmap = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("frame/" + imgPathFrame[view.getId()]));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            frameIV.setImageBitmap(frameBitmap);

                        }
                    }
                });
                hFrameLay.addView(viewFrame);


            }
        } catch (IOException e) {

        }
    }

    /**
     * Builds the sticker strip the same way as initFrame, but each tap decodes the asset again and
     * adds a new sticker, so one thumbnail can yield many stickers.
     */
    void initSticker() {
        mViews = new ArrayList<View>();
        stickerInflater = LayoutInflater.from(this);
        hLinSticker = (LinearLayout) findViewById(R.id.hLinSticker);
        hscSticker = (HorizontalScrollView) findViewById(R.id.hscSticker);
        sAssetManager = getAssets();

        try {
            stickerPath = sAssetManager.list("sticker");
            for (int i = 0; i < stickerPath.length; i++) {
                View viewSticker = stickerInflater.inflate(R.layout.row_hori, null);
                ImageView mImageViewSticker = (ImageView) viewSticker.findViewById(R.id.hor_image_item);
                mImageViewSticker.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageViewSticker.setId(i);
                Glide.with(getApplicationContext()).load(Uri.parse("file:///android_asset/sticker/" + stickerPath[i])).override(200, 200).into(mImageViewSticker);
                mImageViewSticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            stickerBitmap = BitmapFactory.decodeStream(getApplicationContext().getAssets().open("sticker/" + stickerPath[view.getId()]));
                            addSticker(stickerBitmap);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                hLinSticker.addView(viewSticker);

            }
        } catch (IOException e) {

        }


    }

    /**
     * Each sticker fills sFrame, is added on top of the children already there, and becomes the
     * sticker in edit mode.
     */
    public void addSticker(Bitmap stikBmp) {
        final MRYTCHAE_StickerView stickerView = new MRYTCHAE_StickerView(this);
        stickerView.setImageBitmap(stikBmp);
        stickerView.setOperationListener(new MRYTCHAE_StickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                mViews.remove(stickerView);
                sFrame.removeView(stickerView);
            }

            @Override
            public void onEdit(MRYTCHAE_StickerView stickerView) {
                // mCurrentView is non-null here, because addSticker sets it before any sticker can
                // be touched and deletion never clears it.
                mCurrentView.setInEdit(false);
                mCurrentView = stickerView;
                mCurrentView.setInEdit(true);
            }

            @Override
            public void onTop(MRYTCHAE_StickerView stickerView) {
                // Example: with [a, b, c], onTop(a) gives [b, c, a]; onTop(c) returns at once
                // because c is already last.
                int position = mViews.indexOf(stickerView);
                if (position == mViews.size() - 1) {
                    return;
                }
                MRYTCHAE_StickerView stickerTemp = (MRYTCHAE_StickerView) mViews.remove(position);
                mViews.add(mViews.size(), stickerTemp);
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        sFrame.addView(stickerView, layoutParams);
        mViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Turns off edit mode on the previous sticker first, which keeps edit mode on one sticker at a
     * time.
     */
    private void setCurrentEdit(MRYTCHAE_StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Takes a View so it can serve as a click handler; a tap there ends editing on the current
     * sticker.
     */
    public void mainTouch(View view) {
        mTouch();
    }

    public void mTouch() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super finishes this activity, then MRYTCHAE_StartActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an existing instance of it in
        // the task.
        gotoMain();

    }

    public void gotoMain() {

        Intent intent = new Intent(getApplicationContext(), MRYTCHAE_StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);


    }


    void setLay() {
        // Sizes are scaled from a 1080 by 1920 reference with integer division; on a
        // 2340-pixel-tall screen the top bar is 2340 * 150 / 1920 = 182 pixels high.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        topbar.setLayoutParams(params1);
        RelativeLayout.LayoutParams params1bl = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 100 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        back.setLayoutParams(params1bl);
        im_save.setLayoutParams(params1bl);


        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels * 180 / 1920);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setLayoutParams(params2);
        // Both bottom buttons share one params object; on a 1080 by 1920 screen each is 160 by 160
        // pixels.
        LinearLayout.LayoutParams ivBtmParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 160 / 1080, getResources().getDisplayMetrics().heightPixels * 160 / 1920);
        frmBtn.setLayoutParams(ivBtmParams);
        stickerBtn.setLayoutParams(ivBtmParams);


    }

    /**
     * Each call builds a new InterstitialAd with the fullscreen_id unit and starts loading it with
     * the request ConsentSDK builds, replacing the ad held before.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));

    }

}
