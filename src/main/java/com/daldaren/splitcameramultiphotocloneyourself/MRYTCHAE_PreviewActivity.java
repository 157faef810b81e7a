/*
 * Shows the image saved by MRYTCHAE_FrameActivity in a screen-wide square and lets the user share
 * it, delete it or go back to MRYTCHAE_StartActivity. onCreate loads a banner ad and an
 * interstitial ad, reads the file from the frame screen's static field, and sizes the header and
 * buttons against a 1080 by 1920 reference screen. Delete, share and back all follow the same
 * pattern. If the interstitial has loaded, they show it and run their action when it closes;
 * otherwise they run the action at once. Deleting asks first in a full-screen popup, and its yes
 * button removes the file and returns to the start screen.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class MRYTCHAE_PreviewActivity extends Activity {

    ImageView shareBtn, imageFinal, btnEBack, no, yes,deleteBtn;
    /**
     * Holds the same File object as the frame screen's static field at the time onCreate runs. The
     * preview, share and delete paths all use this one reference.
     */
    File resultingfile;
    RelativeLayout rl_header,main;
    PopupWindow popupWindow;
    LinearLayout frame,alertLay;
    AdView adView;
    /**
     * Created and loaded once per onCreate. Each action installs its own listener before showing
     * the ad, replacing whichever listener was set earlier.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        loadBanner();
        loadInterstitial();

        rl_header = findViewById(R.id.rl_header);
        imageFinal = findViewById(R.id.imageFinal);
        main = findViewById(R.id.main);
        frame = findViewById(R.id.sFrame);
        btnEBack = findViewById(R.id.btnBack);
        deleteBtn = findViewById(R.id.deleteBtn);
        shareBtn = findViewById(R.id.shareBtn);

        // The preview shows whatever file MRYTCHAE_FrameActivity last stored in its static field.
        resultingfile = MRYTCHAE_FrameActivity.resultingfile;

        Glide.with(this).load(resultingfile).into(imageFinal);
        // The frame becomes a square as wide as the screen, e.g. 1080 by 1080.
        int screenWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams param;

        param = frame.getLayoutParams();
        param.height = screenWidth;
        param.width = screenWidth;
        frame.setLayoutParams(param);


        btnEBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation popup appears only after the user closes the ad, or right away
                // if no ad is ready yet.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            delete();
                        }

                    });
                    interstitialAd.show();
                } else {
                    delete();
                }

            }
        });


        setLayout();
    }

    /**
     * Each call inflates a new popup and overwrites popupWindow, alertLay, yes and no. dialogParam
     * reads those fields, so it must run after they are assigned here.
     */
    public void delete() {
        View custom_view = getLayoutInflater().inflate(R.layout.conform_alert, null);
        popupWindow = new PopupWindow(custom_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        alertLay = custom_view.findViewById(R.id.alertLay);
        yes = custom_view.findViewById(R.id.yes);
        no = custom_view.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultingfile.delete();
                Toast.makeText(MRYTCHAE_PreviewActivity.this, "File is deleted!!!", Toast.LENGTH_SHORT).show();
                // The popup is dismissed before navigating so it does not stay attached to this
                // window.
                popupWindow.dismiss();
                gotoMain();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        popupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        // Sizing happens after the popup is shown, using the views just stored in the fields.
        dialogParam();
    }


    void dialogParam() {
        // Multiplying before dividing keeps integer precision. For example, a 720 by 1280 screen
        // gives 720*850/1080 = 566 and 1280*530/1920 = 353 after truncation.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 850 / 1080,
                getResources().getDisplayMetrics().heightPixels * 530 / 1920);
        alertLay.setLayoutParams(param);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 250 / 1080,
                getResources().getDisplayMetrics().heightPixels * 130 / 1920);
        // The yes and no buttons share one LayoutParams object, so they always get the same size.
        yes.setLayoutParams(param1);
        no.setLayoutParams(param1);

    }

    /**
     * Both branches build the same ACTION_SEND chooser. The image is passed as a FileProvider
     * content URI under the authority in R.string.provider, and the read-permission flag lets the
     * receiving app open it.
     */
    public void share(View v) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {

                    Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                    intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentShareFile.setType("image/*");


                    intentShareFile.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(MRYTCHAE_PreviewActivity.this, getString(R.string.provider), resultingfile));

                    startActivity(Intent.createChooser(intentShareFile, "Share via"));
                }
            });
            interstitialAd.show();
        } else {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intentShareFile.setType("image/*");


            intentShareFile.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(MRYTCHAE_PreviewActivity.this, getString(R.string.provider), resultingfile));

            startActivity(Intent.createChooser(intentShareFile, "Share via"));
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, so the activity is already finishing when the ad
        // or the start screen appears.
        super.onBackPressed();
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    gotoMain();
                }

            });
            interstitialAd.show();
        } else {
            gotoMain();
        }
    }

    /**
     * Asks the package manager for the given package name. A NameNotFoundException maps to false,
     * and any successful lookup maps to true.
     */
    private boolean appInstalledOrNot(String url) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;

    }

    public void gotoMain() {
        Intent mInHome = new Intent(getApplicationContext(), MRYTCHAE_StartActivity.class);
        // With CLEAR_TOP, an existing start activity in the task is brought forward and the
        // activities above it are removed. This method does not call finish itself.
        mInHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mInHome);
    }

    void setLayout() {
        // The header spans the full width and 150/1920 of the height, so a 1080 by 1920 screen
        // gives 1080 by 150.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        rl_header.setLayoutParams(param);

        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 100 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        btnEBack.setLayoutParams(param1);

        // One params object, 100/1080 of the width by 100/1920 of the height, is shared by the
        // share and delete buttons.
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 100 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        shareBtn.setLayoutParams(param2);
        deleteBtn.setLayoutParams(param2);

    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(MRYTCHAE_PreviewActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        // loadAd returns before the ad is ready, so an early tap finds isLoaded false and takes
        // the else branches.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        // The banner uses the same consent-based request as the interstitial.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
