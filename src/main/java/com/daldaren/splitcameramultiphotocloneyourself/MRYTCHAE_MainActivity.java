/*
 * Runs a square split-screen camera preview in which two shots are taken and combined, with
 * controls for flash, focus, camera switch, layout direction and rotation. A shot-button tap
 * either asks MainView for a capture, whose completion comes back through CameraFinishedListener,
 * or, once MainView reports its camera state as true, puts the left and right bitmaps into static
 * fields and starts MRYTCHAE_SaveSplitActivity. Starting that screen clears isCropedImage. The
 * next onResume then shows a progress dialog, and 200 ms later camRunner decodes the two files in
 * picFileNames back into the view. onPause stops the camera, and onResume restarts it through the
 * mPaused flag.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldaren.splitcameramultiphotocloneyourself.bitmap.MRYTCHAE_BitmapUtil;
import com.daldaren.splitcameramultiphotocloneyourself.part.FragmentProcessDialog;
import com.daldaren.splitcameramultiphotocloneyourself.sysutillib.ScreenInfoUtil;
import com.daldaren.splitcameramultiphotocloneyourself.view.CameraView;
import com.daldaren.splitcameramultiphotocloneyourself.view.MainView;

public class MRYTCHAE_MainActivity extends FragmentActivity{

    static final int PICK_IMAGE = 1;
    static final int CROP_IMAGE=2;
    RelativeLayout topbar;
    LinearLayout bt_left;
    LinearLayout bt_mid;

    ImageView bt_topleft;
    ImageView bt_focus;
    ImageView bt_topright;

    ImageView im_mid;
    ImageView im_left;
    MainView mainView;

    static final int SIZE_PICK_IMAGE = 1;
    Uri imageUri;
    /**
     * Side length in pixels of the square MainView, fixed in initView. Bitmaps are extracted and
     * decoded at this size, so shots and reloads depend on initView having run first.
     */
    int containerWidth = 0;
    /**
     * Set on the first shot-button tap and cleared when a capture finishes or the save screen is
     * started, so repeated taps while a capture is pending are ignored.
     */
    boolean im_midisclicked = false;
    /**
     * When false, the next onResume reloads the images from picFileNames instead of only showing
     * the top tools. It is set back to true before the reload is posted, so later resumes don't
     * repeat the reload.
     */
    boolean isCropedImage = false;
    boolean mDestroy=false;
    /**
     * Set in onPause and cleared only after a successful camera restart in onResume.
     */
    private boolean mPaused = false;
    /**
     * Created on first use and reused for every later show and dismiss.
     */
    FragmentProcessDialog dlg;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mDestroy = false;
        // A resume after the save screen was started finds this false and takes the reload branch;
        // every other resume only refreshes tool visibility.
        if (isCropedImage)
        {
            SetTopToolsVisiable(View.VISIBLE);
        }
        else {
            isCropedImage = true;
            showProcessDialog();
            // Loading is posted to run 200 ms later on this thread's looper, after the dialog has
            // been shown. camRunner dismisses the dialog whether the load succeeded or not.
            new Handler().postDelayed(new camRunner(), 200);
        }
        /*
         * mPaused is used to determine if startCamera will be called.
         */
        if (mPaused && !mainView.getCameraState())
        {
            // initCamera runs only after startCamera reports success. On failure a toast is shown
            // and mPaused stays true, so the next resume tries again.
            if (mainView.getCameraView().startCamera())
            {
                mainView.getCameraView().initCamera();
                mPaused = false;
            } else
            {
                Toast.makeText(this, "Fail to connect to camera service", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (srcBitmap!=null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        srcBitmap=null;
        mDestroy = true;

        super.onDestroy();

    }

    /**
     * The method will be call when the activity will not be
     * the focus one.
     */
    @Override
    protected void onPause() {

        mPaused = true;
        // Stopping the camera here pairs with the restart in onResume, which happens only because
        // mPaused was set first.
        mainView.getCameraView().stopCamera();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void initView(){
        // Starts true so the first onResume only shows the tools and skips the image reload.
        isCropedImage=true;
        bt_left=(LinearLayout)findViewById(R.id.bottom_template);
        bt_left.setOnClickListener(new BtnLeftClickListener());
        im_left=(ImageView)findViewById(R.id.im_template);
        //-----------------------设置页面下部 界面------------
        im_mid=(ImageView)findViewById(R.id.im_shot);
        bt_mid=(LinearLayout)findViewById(R.id.bottom_shot);
        bt_mid.setOnClickListener(new BtnMidOnClickListener());
        //-----------------------设置页面上部 界面------------
        bt_topleft=(ImageView)findViewById(R.id.btflash);
        bt_topleft.setOnClickListener(new BtnTopLeftOnClickListener());
        bt_topleft.setImageResource(R.drawable.img_flash_auto);
        bt_topright=(ImageView)findViewById(R.id.btCameraSwitch);
        bt_topright.setOnClickListener(new BtnToprightOnClickListener());
        bt_focus=(ImageView)findViewById(R.id.btfocus);
        bt_focus.setOnClickListener(new BtnFocusOnClickListener());
        findViewById(R.id.btRotation).setOnClickListener(new BtnRotationSettingOnClickListener());
        findViewById(R.id.bt_right).setOnClickListener(new BtnRightOnClickListener());
        //------------------------设置中间界面---------------------
        mainView = (MainView) findViewById(R.id.size);
        mainView.cameraFinishedListener = new CameraFinishedListener();
        // The preview is a square whose side is the screen height minus 220 dp, capped at the
        // screen width. For example, if the converted value is 1260 px on a 1080 px wide screen,
        // the side becomes 1080.
        int wi = ScreenInfoUtil.screenHeightDp(this)-220;
        int wiPix = ScreenInfoUtil.dip2px(this,wi);
        int wi2  = ScreenInfoUtil.screenWidth(this);
        if (wiPix>wi2){
            FrameLayout.LayoutParams wip = (FrameLayout.LayoutParams)mainView.getLayoutParams();
            wip.width=wi2;wip.height=wi2;
            containerWidth = wi2;
        }else {
            FrameLayout.LayoutParams wip = (FrameLayout.LayoutParams)mainView.getLayoutParams();
            wip.width=wiPix;wip.height=wiPix;
            containerWidth = wiPix;
        }
        mainView.setBackgroundColor(Color.BLACK);


        // The camera view notifies camFun through this listener, and camFun shows the top tools
        // only while MainView's camera state is false.
        mainView.getCameraView().mFunctionSuportListener=new camFun();

        //--------------------------set device view size
        topbar = (RelativeLayout) findViewById(R.id.topbar);
        // Sizes are scaled from a 1080 x 1920 reference, with width and height scaled separately.
        // The top bar is 150/1920 of the screen height, so it is 100 px on a 1280 px tall screen.
        RelativeLayout.LayoutParams param0 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels*150/1920);
        topbar.setLayoutParams(param0);
        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels* 100/1080, getResources().getDisplayMetrics().heightPixels*100/1920);
        bt_topleft.setLayoutParams(param1);
        bt_focus.setLayoutParams(param1);
        bt_topright.setLayoutParams(param1);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels* 90/1080, getResources().getDisplayMetrics().heightPixels*90/1920);
        im_left.setLayoutParams(param2);
        LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels* 184/1080, getResources().getDisplayMetrics().heightPixels*184/1920);
        im_mid.setLayoutParams(param3);
    }
    /**
     * Applies n to all three top buttons, then sets to GONE any the camera view reports as
     * unsupported, so passing VISIBLE never reveals a button the camera lacks.
     */
    private void SetTopToolsVisiable(int n){
        bt_topleft.setVisibility(n);
        bt_topright.setVisibility(n);
        bt_focus.setVisibility(n);
        CameraView cv = mainView.getCameraView();
        if (!cv.getCameraSuportFlash())bt_topleft.setVisibility(View.GONE);
        if (!cv.getCameraSuportFocus())bt_focus.setVisibility(View.GONE);
        if (!cv.getCameraSuportSwitch())bt_topright.setVisibility(View.GONE);
    }
    class camFun implements CameraView.OnCameraFunctionSuportListener{

        @Override
        public void onCameraFunctionSuport() {
            // When the camera state is true, the tools stay as CameraFinishedListener left them.
            if (!mainView.getCameraState()){
                SetTopToolsVisiable(View.VISIBLE);
            }
        }
    }

    //-------------camera done handler-------
    class CameraFinishedListener implements MainView.OnCameraFinishedListener{

        @Override
        public void onCameraFinished() {
            // Closes the dialog opened by the shot button. If MainView's camera state is now true,
            // the shot button switches to the finish image and the top tools stay hidden until
            // BtnRightOnClickListener restores them.
            dismissProcessDialog();
            if (mainView.getCameraState()){
                im_mid.setImageResource(R.drawable.img_camera_finish);
                SetTopToolsVisiable(View.INVISIBLE);
            }
            // Re-enables the shot button after every capture, whether or not the state changed.
            im_midisclicked=false;
        }
    }
    //-------------------------------按钮监听器-------------------------
    protected class BtnToprightOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            mainView.SetCameraMode();
            // After the switch, the front camera hides flash and focus and the back camera shows
            // both.
            if(mainView.getCameraInfoFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT)
            {
                bt_topleft.setVisibility(View.GONE);
                bt_focus.setVisibility(View.GONE);
            } else
            {
                bt_topleft.setVisibility(View.VISIBLE);
                bt_focus.setVisibility(View.VISIBLE);
            }
        }
    }
    //-闪关灯
    protected class BtnTopLeftOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            mainView.ChangeFlashMode();
            // The icon follows the mode returned after ChangeFlashMode. If none of the three
            // branches matches, the icon is left unchanged.
            if (mainView.getFlashMode()=="auto"){
                bt_topleft.setImageResource(R.drawable.img_flash_auto);
            }else if(mainView.getFlashMode()=="off"){
                bt_topleft.setImageResource(R.drawable.img_flash_off);
            }else if(mainView.getFlashMode()=="on"){
                bt_topleft.setImageResource(R.drawable.img_flash_on);
            }
        }
    }
    protected class BtnRotationSettingOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            mainView.dialog();
        }
    }
    protected class BtnRightOnClickListener implements OnClickListener{

        @Override
        public void onClick(View v) {
            // Returns MainView to capture mode and restores the shot icon and the top tools,
            // undoing what CameraFinishedListener changed.
            mainView.returnToCameraState(null);
            im_mid.setImageResource(R.drawable.img_camera_shot);
            SetTopToolsVisiable(View.VISIBLE);
        }
    }
    //中间拍摄按钮
    static public Bitmap bitmapleft;
    static public Bitmap bitmapright;
    protected class BtnMidOnClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {

            // Ignores taps until the previous capture has finished.
            if(im_midisclicked){
                return;
            }
            im_midisclicked=true;
            // A true camera state sends the two halves to the save screen; otherwise a new picture
            // is taken.
            if (mainView.getCameraState()){
                Bitmap m1Bitmap = mainView.getLeftPicImage(containerWidth);
                Bitmap m2Bitmap = mainView.getRightPicImage(containerWidth);
                bitmapleft=m1Bitmap;
                bitmapright=m2Bitmap;
                Intent intent ;
                Bundle bundle;
                intent=new Intent(MRYTCHAE_MainActivity.this,MRYTCHAE_SaveSplitActivity.class);
                bundle=new Bundle();
                // If the layout type is neither of these, no type extra is put in the bundle.
                if(mainView.getLayoutType()==MainView.LayoutType.LEFTRIGHT){
                    bundle.putCharSequence("type", "leftright");
                }else if(mainView.getLayoutType()==MainView.LayoutType.TOPBOTTOM){
                    bundle.putCharSequence("type", "topbottom");
                }
                // The rectangle is computed for containerWidth and passed as four separate ints
                // under the imgRight_ keys.
                Rect rl_rect = mainView.getRightDisplayRect(containerWidth);
                bundle.putInt("imgRight_left", rl_rect.left);
                bundle.putInt("imgRight_top", rl_rect.top);
                bundle.putInt("imgRight_right", rl_rect.right);
                bundle.putInt("imgRight_bottom", rl_rect.bottom);
                intent.putExtras(bundle);
                // MainView's resources are cleared only after the bitmaps and the rectangle have
                // been read from it.
                mainView.clearResouce();
                startActivity(intent);
                //----------------------
                isCropedImage = false;
                im_midisclicked=false;
            }else {
                // The dialog stays up until CameraFinishedListener dismisses it.
                showProcessDialog();
                mainView.ReleasePicture();
                mainView.TakeCameraPicture();
            }
        }
    }

    /**
     * handleCropAndSetImage reads index 0 as the left image file and index 1 as the right one.
     */
    static public String[] picFileNames = {"",""};
    protected class BtnLeftClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            // Each tap toggles between the two layouts and updates the layout icon to match.
            if(mainView.getViewLayoutType()==MainView.LayoutType.TOPBOTTOM){
                mainView.setViewLayout(MainView.LayoutType.LEFTRIGHT);
                im_left.setImageResource(R.drawable.img_layout_virtical);
            }else if(mainView.getViewLayoutType()==MainView.LayoutType.LEFTRIGHT){
                mainView.setViewLayout(MainView.LayoutType.TOPBOTTOM);
                im_left.setImageResource(R.drawable.img_layout_horizontal);
            }
        }
    }


    //更新UI--------------------------------------------------------------------------------------

    private Bitmap srcBitmap;

    class camRunner implements  Runnable{
        @Override
        public void run() {
            handleCropAndSetImage();
            dismissProcessDialog();
        }
    }

    /**
     * Decodes each file once at size 320 only to read its orientation and recycles that probe. It
     * then decodes again at containerWidth and places the result in the matching half.
     */
    private void handleCropAndSetImage(){
        try {
            Bitmap bitmap = MRYTCHAE_BitmapUtil.sampeZoomFromFile(picFileNames[0], 320);
            // Only width strictly greater than height counts as landscape and uses
            // sampeZoomFromFile; square and portrait images use sampeMinZoomFromFile.
            boolean leftLand = bitmap.getWidth()>bitmap.getHeight()?true:false;
            bitmap.recycle();
            if(leftLand){
                Bitmap bit = MRYTCHAE_BitmapUtil.sampeZoomFromFile(picFileNames[0], containerWidth);
                mainView.setLeftImageWithStatKeep(bit);
            }else {
                Bitmap bit = MRYTCHAE_BitmapUtil.sampeMinZoomFromFile(picFileNames[0], containerWidth);
                mainView.setLeftImageWithStatKeep(bit);
            }

            bitmap = MRYTCHAE_BitmapUtil.sampeZoomFromFile(picFileNames[1], 320);
            boolean rightLand = bitmap.getWidth()>bitmap.getHeight()?true:false;
            bitmap.recycle();
            if(rightLand){
                Bitmap bit = MRYTCHAE_BitmapUtil.sampeZoomFromFile(picFileNames[1], containerWidth);
                mainView.setRightImageWithStatKeep(bit);
            }else {
                Bitmap bit = MRYTCHAE_BitmapUtil.sampeMinZoomFromFile(picFileNames[1], containerWidth);
                mainView.setRightImageWithStatKeep(bit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainView.setBackgroundColor(Color.BLACK);
        isCropedImage = true;
    }


    private void showProcessDialog(){
        // The dialog and its Processing text argument are built once, and later calls reuse it.
        if (dlg==null){
            dlg = new FragmentProcessDialog();
            Bundle bundle = new Bundle();
            bundle.putString("text","Processing");
            dlg.setArguments(bundle);
        }
        // Any exception from show is swallowed, so a failed show simply leaves no dialog.
        try {
            dlg.show(getSupportFragmentManager(),"process");
        } catch (Exception e) {
        }
    }
    private void dismissProcessDialog(){
        if (dlg!=null){
            // Allowing state loss lets the delayed camRunner or a capture callback dismiss the
            // dialog even after the activity state has been saved.
            dlg.dismissAllowingStateLoss();
        }
    }

    protected class BtnFocusOnClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            mainView.CameraAutoFocus();
        }

    }

    /**
     * Public entry point that lets a holder of this activity release the camera through MainView.
     */
    public void CameraRelease()
    {
        mainView.CameraRelease();
    }

}
