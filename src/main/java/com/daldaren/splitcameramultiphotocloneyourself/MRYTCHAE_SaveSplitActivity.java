/*
 * Shows the two captured halves in one square preview and lets the user blend them along the split
 * with a seek bar, then renders the blended result and opens the frame screen. onCreate reads the
 * layout type and the right image's rectangle from the intent extras, then calls initView, which
 * sizes the preview and hands it both bitmaps, and then setLay, which sizes the bars. The halves
 * come from static bitmaps on MRYTCHAE_MainActivity. The blended result is kept in the static
 * shareBitmap. The isSeek flag links the seek bar to Save: moving the bar marks the cached result
 * stale, and Save renders again only then.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.daldaren.splitcameramultiphotocloneyourself.sysutillib.ScreenInfoUtil;
import com.daldaren.splitcameramultiphotocloneyourself.view.ShareMainView;

public class MRYTCHAE_SaveSplitActivity extends Activity {
    ImageView btnback,btnsave;
    String folderName;
    ShareMainView img_share;
    String layoutType;

    /**
     * Rectangle of the right image as passed in the extras; its width or height is subtracted from
     * the right bitmap's size to place the split.
     */
    Rect imgRect;
    Bitmap rightBitmap,leftBitmap;
    /**
     * Static, so the rendered result outlives this activity; Save reuses it while the blend is
     * unchanged and it is not recycled.
     */
    public static Bitmap shareBitmap;
    int containerWidth;
    SeekBar seekBar;
    RelativeLayout topbar;
    LinearLayout bottom;
    boolean isSeek;

    /**
     * isSeek starts true, so the first Save always renders even if an older shareBitmap is still
     * alive.
     */
    public MRYTCHAE_SaveSplitActivity() {
        this.imgRect = new Rect();
        this.containerWidth = 0;
        this.isSeek = true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_split);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        topbar = (RelativeLayout)findViewById(R.id.topbar);
        bottom = (LinearLayout)findViewById(R.id.bottom);

        this.folderName = getString(R.string.app_name);
        Intent i = getIntent();
        if (i != null) {
            Bundle b = i.getExtras();
            // Only the exact value "leftright" selects the side-by-side mode in initView; any
            // other value selects the top-bottom mode.
            layoutType = b.getString("type");
            imgRect.left = b.getInt("imgRight_left");
            imgRect.top = b.getInt("imgRight_top");
            imgRect.right = b.getInt("imgRight_right");
            imgRect.bottom = b.getInt("imgRight_bottom"); 
        }
        initView();
        setLay();
    }

    private void initView() {
        this.img_share = (ShareMainView) findViewById(R.id.img_share);

        btnback = (ImageView)findViewById(R.id.bt_back);
        btnback.setOnClickListener(new Back());
        btnsave = (ImageView)findViewById(R.id.im_save);
        btnsave.setOnClickListener(new Save());

        seekBar = (SeekBar)findViewById(R.id.trans_bar);
        seekBar.setOnSeekBarChangeListener(new SeekChange());

        // The preview is a square: screen height in dp less 220, converted to pixels and capped at
        // the screen width. For example, if that height converts to 1260 px on a screen 1080 px
        // wide, the square is 1080 by 1080; containerWidth keeps the chosen side.
        int heightDp = ScreenInfoUtil.screenHeightDp(this)-220;
        int containerSize = ScreenInfoUtil.dip2px(this, heightDp);
        int w = ScreenInfoUtil.screenWidth(this);
        if(containerSize>w){
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.img_share.getLayoutParams();
            lp.width = w;
            lp.height = w;
            containerWidth = w;
        }else{
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.img_share.getLayoutParams();
            lp.width = containerSize;
            lp.height = containerSize;
            containerWidth = containerSize;
        }

        // When the static left bitmap exists and this activity holds none yet, the activity adopts
        // it and the static reference stays. Otherwise any live static bitmap is recycled and the
        // reference cleared. The right bitmap below follows the same rule.
        if (MRYTCHAE_MainActivity.bitmapleft == null || leftBitmap != null) {
            if (MRYTCHAE_MainActivity.bitmapleft != null && !MRYTCHAE_MainActivity.bitmapleft.isRecycled()) {
            	MRYTCHAE_MainActivity.bitmapleft.recycle();
            }
            MRYTCHAE_MainActivity.bitmapleft = null;
        } else {
            this.leftBitmap = MRYTCHAE_MainActivity.bitmapleft;
        }
        if (MRYTCHAE_MainActivity.bitmapright == null || rightBitmap != null) {
            if (MRYTCHAE_MainActivity.bitmapright != null && !MRYTCHAE_MainActivity.bitmapright.isRecycled()) {
            	MRYTCHAE_MainActivity.bitmapright.recycle();
            }
            MRYTCHAE_MainActivity.bitmapright = null;
        } else {
            this.rightBitmap = MRYTCHAE_MainActivity.bitmapright;
        }
        System.gc();
        // The split offset is how far the right bitmap extends past its rectangle along the split
        // axis. For example, a bitmap 960 wide with a rectangle 480 wide gives 480. Face mode 1 is
        // side by side and 2 is top and bottom.
        if (rightBitmap != null) {
            if (layoutType.equals("leftright")) {
                img_share.setLocation(rightBitmap.getWidth() - imgRect.width());
                img_share.setFaceMode(1);
            } else {
                img_share.setLocation(rightBitmap.getHeight() - imgRect.height());
                img_share.setFaceMode(2);
            }
        }
        img_share.setLeftImageBitmap(leftBitmap);
        img_share.setRightImageBitmap(rightBitmap);
    }

    /**
     * After the default back handling, the start screen is launched with CLEAR_TOP, which finishes
     * any activities above an existing start screen in the task.
     */
    public void onBackPressed() {
        super.onBackPressed();
        gotoMain();
    }

    public void gotoMain() {
        Intent i = new Intent(getApplicationContext(), MRYTCHAE_StartActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    private void dismissProcessDialog() {
    }

    private void showProcessDialog() {
    }
    class SeekChange implements OnSeekBarChangeListener {
        /**
         * The progress value is passed straight through as the blend percentage. Any change, not
         * only one from the user, marks the cached result stale.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            img_share.setFacePercent(progress);
            isSeek = true;
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    class Back implements OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    class Save implements OnClickListener {
        public void onClick(View v) {
            System.gc();
            // The "high" tier gives a pixel size of 720, 800 or 960 depending on the device's
            // memory, and the renderer is handed that size.
            int imageCompress = MRYTCHAE_SysConfig.getImageQuality("high");
            // Re-render only when the blend changed or the cached result is gone
            if (shareBitmap == null || shareBitmap.isRecycled() || isSeek) {
                shareBitmap = img_share.getResultBitmap(imageCompress);
                isSeek = false;
            }
            System.gc();
            // The frame screen opens only when rendering produced a bitmap; otherwise the click
            // does nothing further.
            if (shareBitmap != null) {
                startActivity(new Intent(MRYTCHAE_SaveSplitActivity.this, MRYTCHAE_FrameActivity.class));
            }
        }
    }

    /**
     * Sizes scale from a 1080 by 1920 reference screen. For example, on a 720 by 1280 screen the
     * top bar is 1280*150/1920 = 100 px tall, and the back and save buttons are 66 by 66 px.
     */
    void setLay() {
        RelativeLayout.LayoutParams topbar_params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels*150/1920);
        topbar.setLayoutParams(topbar_params);

        RelativeLayout.LayoutParams Back_params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*100/1080,getResources().getDisplayMetrics().heightPixels*100/1920);
        btnback.setLayoutParams(Back_params);
        btnsave.setLayoutParams(Back_params);

        LinearLayout.LayoutParams bottom_params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1019/1080,getResources().getDisplayMetrics().heightPixels*170/1920);
        bottom_params.gravity = Gravity.CENTER;
        bottom.setLayoutParams(bottom_params);

    }
}
