/*
 * Full-screen viewer that pages through image files listed in a path list shared with
 * MRYTCHAE_MyWork, opening at the page given by the static displayPosition and showing a one-based
 * page counter. An interstitial ad is requested once in onCreate. Share and delete show that ad
 * first when it has loaded and run their action when it closes; otherwise they run the action at
 * once. Delete asks for confirmation, removes the current file, returns result code SAVE and
 * closes the activity. Header, button and dialog sizes are scaled from the screen size against a
 * 1080x1920 reference.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

public class MRYTCHAE_AlbumPreview extends Activity {

    ArrayList<String> file = new ArrayList<>();
    /**
     * Result code passed to setResult after a confirmed delete, so the caller can tell that a file
     * was removed.
     */
    int SAVE = 10;
    RelativeLayout main, rl_header;
    ImageView btnMyBack, share, delete, btnLeft, btnRight, yes, no;
    ViewPager mViewPager;
    CustomPagerAdapter mCustomPagerAdapter;
    /**
     * Index into file of the page to open first. It is static, so it must be set before this
     * activity starts.
     */
    public static int displayPosition;
    TextView txtTotal, txtCurPo;
    LinearLayout wFrame, alertLay;
    InterstitialAd interstitialAd;
    File resFile;
    /**
     * Kept as a field so the yes and no handlers built in delete() can dismiss the same popup.
     */
    PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This is the same list object as MRYTCHAE_MyWork.filePaths, not a copy. It must be filled before
        // this activity starts, and share and delete assume it holds at least one path.
        file = MRYTCHAE_MyWork.filePaths;

        loadInterstitial();

        main = findViewById(R.id.main);
        rl_header = findViewById(R.id.rl_header);
        share = findViewById(R.id.share);
        delete = findViewById(R.id.delete);
        btnRight = findViewById(R.id.btnRight);
        btnLeft = findViewById(R.id.btnLeft);
        mViewPager = findViewById(R.id.pager);
        txtCurPo = findViewById(R.id.txtCurPo);
        txtTotal = findViewById(R.id.txtTotal);
        wFrame = findViewById(R.id.wFrame);
        btnMyBack = findViewById(R.id.btnBack);

        // Uses the screen width for both sides so wFrame is a square; for example, a
        // 1080-pixel-wide screen gives a 1080x1080 frame.
        int heightWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = wFrame.getLayoutParams();
        layoutParams.height = heightWidth;
        layoutParams.width = heightWidth;
        wFrame.setLayoutParams(layoutParams);

        mCustomPagerAdapter = new CustomPagerAdapter(this);
        mViewPager.setAdapter(mCustomPagerAdapter);
        // The adapter must be set before setCurrentItem, or there are no pages to select. The
        // counter is one-based, so position 0 shows "1".
        mViewPager.setCurrentItem(displayPosition);

        txtCurPo.setText(String.valueOf(displayPosition + 1));
        txtTotal.setText(String.valueOf(file.size()));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with swipes as well as arrow taps.
                txtCurPo.setText(String.valueOf(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnMyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action runs from onAdClosed when an ad is shown. Each click sets a new
                // listener, which replaces the one set before.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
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

    public void left(View v) {
        // On the first or last page the target index is one past the range, and ViewPager clamps
        // it, so the page stays where it is.
        mViewPager.setCurrentItem(getItem(-1), true);
    }

    public void right(View v) {
        mViewPager.setCurrentItem(getItem(+1), true);
    }

    private int getItem(int i) {
        return mViewPager.getCurrentItem() + i;
    }

    public void shareMe(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // The page index is read when the ad closes, not when share was tapped.
                    int k = mViewPager.getCurrentItem();
                    resFile = new File(file.get(k));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    // The authority string must match a FileProvider declared for the app.
                    // getUriForFile throws IllegalArgumentException if the file lies outside that
                    // provider's configured paths.
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MRYTCHAE_AlbumPreview.this, getString(R.string.provider), resFile));
                    startActivity(Intent.createChooser(share, "Share via"));
                }
            });
            interstitialAd.show();
        } else {
            int m = mViewPager.getCurrentItem();
            resFile = new File(file.get(m));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MRYTCHAE_AlbumPreview.this, getString(R.string.provider), resFile));
            startActivity(Intent.createChooser(share, "Share via"));
        }
    }

    public void delete() {
        int k = mViewPager.getCurrentItem();
        // The file is chosen when the dialog opens. The yes handler deletes this file even if the
        // pager has moved since then.
        resFile = new File(file.get(k));
        View popUpView = getLayoutInflater().inflate(R.layout.conform_alert, null);
        alertLay = popUpView.findViewById(R.id.alertLay);
        yes = popUpView.findViewById(R.id.yes);
        no = popUpView.findViewById(R.id.no);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set and the activity finishes whether or not File.delete returns
                // true.
                resFile.delete();
                Intent in = new Intent();
                setResult(SAVE, in);
                popupWindow.dismiss();
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The popup covers the whole window, centred on main. dialogParam runs after this call
        // because it resizes the views inside the inflated popup.
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(main, Gravity.CENTER, 0, 0);
        dialogParam();
    }

    void dialogParam() {
        // Integer maths multiplies before dividing so the result keeps its precision. On a
        // 720x1280 screen the dialog is 850*720/1080 = 566 by 530*1280/1920 = 353 pixels, and each
        // button is 166 by 86.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(850 * getResources().getDisplayMetrics().widthPixels / 1080, 530 * getResources().getDisplayMetrics().heightPixels / 1920);
        alertLay.setLayoutParams(layoutParam);

        LinearLayout.LayoutParams layoutParamBtn = new LinearLayout.LayoutParams(250 * getResources().getDisplayMetrics().widthPixels / 1080, 130 * getResources().getDisplayMetrics().heightPixels / 1920);
        yes.setLayoutParams(layoutParamBtn);
        no.setLayoutParams(layoutParamBtn);
    }

    void setLayout() {
        // The header spans the full width and is 150 pixels tall at 1920; on a 1280-pixel-tall
        // screen it is 100.
        RelativeLayout.LayoutParams layoutParamBarH = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, 150 * getResources().getDisplayMetrics().heightPixels / 1920);
        rl_header.setLayoutParams(layoutParamBarH);

        RelativeLayout.LayoutParams layoutParamBtn = new RelativeLayout.LayoutParams(100 * getResources().getDisplayMetrics().widthPixels / 1080, 100 * getResources().getDisplayMetrics().heightPixels / 1920);
        layoutParamBtn.addRule(RelativeLayout.CENTER_VERTICAL);
        // This margin is in raw pixels and is not scaled with the screen.
        layoutParamBtn.leftMargin = 35;
        btnMyBack.setLayoutParams(layoutParamBtn);

        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(100 * getResources().getDisplayMetrics().widthPixels / 1080, 100 * getResources().getDisplayMetrics().heightPixels / 1920);
        btnRight.setLayoutParams(layoutP);
        btnLeft.setLayoutParams(layoutP);

        // A new params object is used so share and delete do not receive the CENTER_VERTICAL rule
        // or the margin set on the back button.
        layoutParamBtn = new RelativeLayout.LayoutParams(100 * getResources().getDisplayMetrics().widthPixels / 1080, 100 * getResources().getDisplayMetrics().heightPixels / 1920);
        share.setLayoutParams(layoutParamBtn);
        delete.setLayoutParams(layoutParamBtn);
    }

    /**
     * isLoaded stays false until this request completes, so taps made before then skip the ad. The
     * request comes from ConsentSDK.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads the shared file list directly, so the page count and images follow whatever that list
     * holds.
     */
    class CustomPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return file.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast relies on the root of pager_item being a LinearLayout, as destroyItem also
            // does.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageViewPager);
            // Decodes the full-size image each time the page is created. BitmapFactory returns
            // null when the file cannot be decoded, which leaves the page blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.get(position)));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets ViewPager drop pages it no longer keeps, so only nearby pages
            // hold bitmaps.
            container.removeView((LinearLayout) object);
        }
    }
}
