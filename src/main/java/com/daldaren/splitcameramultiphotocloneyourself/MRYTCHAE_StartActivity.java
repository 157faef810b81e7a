/*
 * Entry screen that handles ad consent and permissions, then routes the user to the camera, the
 * saved-work album, the privacy page or the store and share actions. onCreate shows the consent
 * dialog only when no consent is stored, a network is up and the user is in the EEA. Both the skip
 * path and the consent callback end in goToMain, which loads an interstitial and requests camera
 * and storage permissions under request code 100. onRequestPermissionsResult asks again while a
 * permission is still missing and may be asked for. Once the interstitial has loaded, the album
 * and start buttons show it first and open their screen when it closes.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MRYTCHAE_StartActivity extends Activity implements OnClickListener {
    ImageView btnStart,btnAlbum,shareBtn,moreBtn,rateBtn,privacyBtn;
    InterstitialAd interstitialAd;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initConsentSDK(this);

        // The checks short-circuit left to right. A stored consent flag skips the network and
        // location checks, and no network skips the location check.
        if (isConsentDone() || ! isNetworkAvailable() || ! ConsentSDK.isUserLocationWithinEea(this)) {
            goToMain();
        } else {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // The flag is stored whatever the callback's result, so the dialog is not
                    // shown again on later launches. It is stored before the dialog is dismissed
                    // and navigation starts.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        }

        btnStart = (ImageView)findViewById(R.id.btnStart);
        btnStart.setOnClickListener(this);
        btnAlbum = (ImageView)findViewById(R.id.btnAlbum);
        btnAlbum.setOnClickListener(this);

        shareBtn = (ImageView)findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        rateBtn = (ImageView)findViewById(R.id.rateBtn);
        rateBtn.setOnClickListener(this);
        moreBtn = (ImageView)findViewById(R.id.moreBtn);
        moreBtn.setOnClickListener(this);

        privacyBtn = (ImageView)findViewById(R.id.privacyBtn);
        privacyBtn.setOnClickListener(this);

        setLay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAlbum:
                // A loaded ad delays navigation until it is closed. The listener is replaced on
                // each click, so only the latest destination opens. While consent is still
                // pending there is no ad yet, and the screen opens at once.
                if(interstitialAd != null && interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(MRYTCHAE_StartActivity.this, MRYTCHAE_MyWork.class));
                        }
                    });
                    interstitialAd.show();
                }else{
                    startActivity(new Intent(this, MRYTCHAE_MyWork.class));
                }
                break;
            // Same ad-then-open rule as the album button, leading to the camera screen.
            case R.id.btnStart:
                if(interstitialAd != null && interstitialAd.isLoaded()){
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(MRYTCHAE_StartActivity.this, MRYTCHAE_MainActivity.class));
                        }
                    });
                    interstitialAd.show();
                }else{
                    startActivity(new Intent(this, MRYTCHAE_MainActivity.class));
                }
                break;
            case R.id.moreBtn:
                moreApp();
                break;
            case R.id.privacyBtn:
                startActivity(new Intent(MRYTCHAE_StartActivity.this,MRYTCHAE_PrivacyPolicy.class));
                break;
            case R.id.rateBtn:
                rateApp();
                break;
            case R.id.shareBtn:
                shareApp();
                break;
        }
    }

    /**
     * Opens whatever URL the moreapp string resource holds. Unlike rateApp, it has no fallback
     * when nothing can handle the intent.
     */
    public void moreApp(){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.moreapp)));
        startActivity(intent);
    }

    public void shareApp() {
        String storeLink = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "(Open it in Google Play Store to Download the Application)");
        sendIntent.putExtra(Intent.EXTRA_TEXT, storeLink);
        startActivity(Intent.createChooser(sendIntent, "Share via"));
    }

    public void rateApp()
    {
        // Tries the store's market scheme first. NO_HISTORY keeps the store page out of the back
        // stack, and NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task. If no app handles
        // the scheme, the web store page is opened.
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }

    /**
     * Buttons scale from a 1080 by 1920 reference. For example, on 720 by 1280 the start and album
     * buttons are 303 by 170 px and the row of three share-style buttons are each 186 by 166 px.
     */
    void setLay() {
        LinearLayout.LayoutParams start_final_params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*455/1080,getResources().getDisplayMetrics().heightPixels*255/1920);
        btnStart.setLayoutParams(start_final_params);
        btnAlbum.setLayoutParams(start_final_params);

        LinearLayout.LayoutParams share_final_params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*280/1080,getResources().getDisplayMetrics().heightPixels*250/1920);
        rateBtn.setLayoutParams(share_final_params);
        moreBtn.setLayoutParams(share_final_params);
        shareBtn.setLayoutParams(share_final_params);

        LinearLayout.LayoutParams privacy_final_params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels*130/1920);
        privacyBtn.setLayoutParams(privacy_final_params);

    }

    /**
     * Returns false at the first permission not granted. It returns true for an empty list, and
     * also when the context or the list is null.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Returns true when a permission not granted may still be asked for. */
    boolean mayAskAgain(String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An instance field, so it is filled when the activity is constructed, before onCreate or any
     * permission call reads it.
     */
    String permissionsRequired[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Asks again as long as a required permission is still missing and may still be asked
        // for. One refused with "don't ask again" would be refused again at once, without end.
        if (requestCode == 100) {
            if (!hasPermissions(this, permissionsRequired) && mayAskAgain(permissionsRequired)) {
                ActivityCompat.requestPermissions(this, permissionsRequired, 100);
            }
        }

    }

    /**
     * A new interstitial is created on each call. The ad request is built by ConsentSDK from this
     * context, and onClick shows the ad only once isLoaded reports true.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }

    private void initConsentSDK(Context context) {
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.publisher_id))
                .build();
    }

    /**
     * Despite its name this does not navigate: the start screen stays, with an ad loading and the
     * permission request shown when any required permission is missing.
     */
    private void goToMain() {
        loadInterstitial();
        if (!hasPermissions(this, permissionsRequired)) {
            ActivityCompat.requestPermissions(this, permissionsRequired, 100);
        }
    }
    /**
     * Writes the flag that isConsentDone reads; both use the "consentpreff" file and the "isDone"
     * key.
     */
    void setPref(){
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff",MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }
    boolean isConsentDone(){
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return prefs.getBoolean("isDone", false);
    }

    /**
     * No active network, or one that is not connected, counts as offline, and that skips the
     * consent dialog.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager  connectivityManager  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }
}
