/*
 * Runs a two-pane split camera: a live camera preview sits under two zoomable image panes, and a
 * draggable divider sets how much of a square work area each pane shows, so two shots can be
 * combined into one square picture. The picfinishs flags drive the flow: the first capture or
 * chosen picture fills the left pane, the second fills the right pane and stops the camera, and
 * returnToCameraState undoes them in reverse order. Touch listeners move the divider and reassign
 * each pane's display rectangle inside a square of side contextwidth. getResultBitmap and the crop
 * helpers scale those rectangles from view pixels to an output width, and captured crops are
 * written as temporary JPEG files whose paths go into the main activity's static picFileNames.
 */
package com.daldaren.splitcameramultiphotocloneyourself.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.daldaren.splitcameramultiphotocloneyourself.MRYTCHAE_MainActivity;
import com.daldaren.splitcameramultiphotocloneyourself.MRYTCHAE_SysConfig;
import com.daldaren.splitcameramultiphotocloneyourself.R;
import com.daldaren.splitcameramultiphotocloneyourself.bitmap.MRYTCHAE_BitmapDbUtil;
import com.daldaren.splitcameramultiphotocloneyourself.bitmap.MRYTCHAE_BitmapUtil;
import com.daldaren.splitcameramultiphotocloneyourself.imagezoom.ImageViewTouchBase.DisplayType;
import com.daldaren.splitcameramultiphotocloneyourself.imagezoom.MaskScrollImageViewTouch;
import com.daldaren.splitcameramultiphotocloneyourself.share.ShareOtherApp;
import com.daldaren.splitcameramultiphotocloneyourself.sysutillib.ScreenInfoUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class MainView extends FrameLayout {
    Context mContext;

    MaskScrollImageViewTouch img_left;
    MaskScrollImageViewTouch img_right;
    CameraView cameraView;
    View layout_drag;
    ImageView img_drag;
    ImageView img_center_focus;
    View layout_bg;

    static int viewAlpha = 255;
    int picWidth;
    int picHeight = 960;

    /**
     * Index 0 turns true once the left pane holds a captured or chosen picture, and index 1 once
     * the right pane does. Index 1 is only set while index 0 is already true, so the pair moves
     * from false,false to true,false to true,true, and returnToCameraState walks it back one step
     * at a time.
     */
    boolean[] picfinishs = new boolean[2];

    /**
     * Rotation angles in degrees, loaded from MRYTCHAE_SysConfig when dialog runs, with -1 read as
     * 0.
     */
    int backCameraRotation = 0;
    int frontCameraRotation = 0;


    /**
     * Side of the square work area in view pixels. The constructor sets contextwidth from the
     * screen size, and the touch listeners overwrite both fields from measured sizes. All display
     * rectangles and the output scaling in getLayoutPosition derive from contextwidth.
     */
    int contextheight = 720;
    int contextwidth = 720;

    /**
     * Thickness in pixels of the divider handle for the initial layout and for layout switches;
     * while dragging, the handle's measured size is used instead.
     */
    int dragwidth = 60;
    /**
     * Autofocus retries since the last CameraAutoFocus call; the focus listener stops retrying at
     * 10.
     */
    int focusCount = 0;
    /**
     * True between ACTION_DOWN and ACTION_UP on the divider; ACTION_MOVE only moves the divider
     * while it is set.
     */
    Boolean mDrogOnTouchDown = false;
    float drogx = 30;
    float drogy = 30;
    float oldDegree;
    PointF mMid = new PointF();
    PointF mStart = new PointF();
    int mode = 0;
    float oldDist = 1.0f;
    public  enum BlurDirection {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM,
    }
    public  enum LayoutType {
        LEFTRIGHT,
        TOPBOTTOM,
    }
    /**
     * LEFTRIGHT puts the panes side by side with a vertical divider; TOPBOTTOM stacks them, with
     * img_left as the top pane and img_right as the bottom one.
     */
    LayoutType mLayoutType=LayoutType.LEFTRIGHT;
    public CameraView.OnCameraFocusListener mFocusListener;
    public OnCameraFinishedListener cameraFinishedListener;
     public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_main, this, true);

        cameraView =(CameraView)findViewById(R.id.cameraView);


        cameraView.setZOrderOnTop(false);

        //不在surface的层之上画，这样上面就能盖东西了。
        cameraView.setZOrderMediaOverlay(false);
        
        if (cameraView != null) {
            // Captured photos arrive in CameraPictureTakedListener, which fills the next empty
            // pane.
            cameraView.mListener = new CameraPictureTakedListener();
            
            cameraView.mFocusListener= new CameraView.OnCameraFocusListener() {
				
				@Override
				public void onCameraFocus(boolean bfoucse) {
					// A failed result starts another focus attempt while fewer than 10 retries
					// have been made. The indicator is hidden on success or once the counter
					// reaches 10, so the tenth failure both retries and hides it.
					if(!bfoucse&&focusCount<10) {
						focusCount++;
						cameraView.CameraAutoFocus();
					}	
					if(focusCount==10|| bfoucse) {
			        	SetCenterFocusVisible(INVISIBLE);
					}
				}
			};  
            cameraView.mLayoutListener = new CameraView.OnCameraLayoutChangedListener() {

				@Override
				public void onCameraLayoutChanged() {
				}
				
			};
        }

        //设置layout的相关属性
        layout_drag =findViewById(R.id.layout_drag);
        // Dragging on this layer moves the divider; see LayoutDragOnTouchListener.
        layout_drag.setOnTouchListener(new LayoutDragOnTouchListener());
        img_drag=(ImageView)findViewById(R.id.img_drag);
        // The handle's own listener only locks and unlocks the panes and returns false, leaving
        // the event to normal handling.
        img_drag.setOnTouchListener(new ImgDragOnTouchListener());
        img_center_focus=(ImageView)findViewById(R.id.img_center_focus);
        // Hidden until CameraAutoFocus shows it.
        img_center_focus.setVisibility(GONE);

        img_left =(MaskScrollImageViewTouch) findViewById(R.id.img_left);
        // The left pane starts unfitted with a blur on its right edge, beside the divider. The
        // right pane gets a white placeholder and is locked against touch until a picture arrives.
        img_left.setDisplayType(DisplayType.NONE);
        img_left.setBlurDirection(BlurDirection.RIGHT);
        img_right =(MaskScrollImageViewTouch) findViewById(R.id.img_right);
        img_right.setDisplayType(DisplayType.FIT_TO_SCREEN);
        
        img_left.setIndentifier("left");
        img_right.setIndentifier("right");
        
        img_left.setCanRotationValue(false);
        img_right.setCanRotationValue(false);
        
        // The square side is the smaller of the screen width and the screen height minus 220dp.
        // Example at density 3 on a 360×800dp screen: ptop is 580dp, or 1740 px, pwidth is 1080,
        // so the side is 1080 and the preview becomes 1080×1440.
        int ptop=ScreenInfoUtil.dip2px(mContext, ScreenInfoUtil.screenHeightDp(mContext)-220);

        int pwidth=ScreenInfoUtil.screenWidth(mContext);
        if(ptop>pwidth)
        {
            if (cameraView != null) {
            	cameraView.getLayoutParams().width = pwidth;
            	// The preview keeps a 3:4 width-to-height shape; adding 0.5f before the cast
            	// rounds to the nearest pixel.
            	cameraView.getLayoutParams().height =(int)((pwidth*4.0f)/3.0f +0.5f);
            }
            contextwidth=pwidth;
        }else{
            if (cameraView != null) {
            	cameraView.getLayoutParams().width=ptop;
            	cameraView.getLayoutParams().height=(int)((ptop*4.0f)/3.0f+0.5f);
            }
            contextwidth=ptop;
        }

        // The initial split is at the middle: the left pane covers x 0 to side/2 and the right
        // pane side/2 to side, both at full height.
        RectF r1 = new RectF();
        r1.set( 0,0, contextwidth/2.0f, contextwidth);
        img_left.setDisplayLayout(r1);
        RectF r2 = new RectF();
        r2.set(contextwidth/2.0f, 0, contextwidth, contextwidth);
        img_right.setDisplayLayout(r2);

        img_right.setLockTouch(true);
        img_right.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_white_bk));
        img_left.invalidate();
        img_right.invalidate();
        
        
        // Centers the handle on the split: with side 1080 and dragwidth 60, its left margin is
        // 510.
        int dragwidthleft= (contextwidth-dragwidth)/2;
    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dragwidth,contextwidth);
        lp.setMargins(dragwidthleft, 0, 0,0); 
        lp.gravity =Gravity.LEFT;
        img_drag.setLayoutParams(lp);
        img_drag.invalidate();
    }
    /**
     * Builds the final square of the given width on a white canvas. Each pane's rendered region is
     * drawn at its display rectangle, scaled from contextwidth to width. The right pane is drawn
     * last, so it covers any overlap.
     */
    public Bitmap getResultBitmap(int width)
    {
        Paint paint = new Paint();  
        Bitmap b = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.WHITE);

       Rect rectleft=getLayoutPosition(width,img_left.getDisplayLayout());
       canvas.drawBitmap(createPicImage(width,img_left), rectleft.left, rectleft.top, paint);
       Rect rectright=getLayoutPosition(width,img_right.getDisplayLayout());
       canvas.drawBitmap(createPicImage(width,img_right), rectright.left, rectright.top, paint);
        
        return b;
    }

    /**
     * Renders one pane at output scale into a bitmap the size of its display rectangle. The pane's
     * current view matrix is copied, scaled by width over the pane's view width, then shifted by
     * the rectangle's origin so the region's top-left lands at 0,0. Example: view width 1080 and
     * output 2160 give scale 2, and a right pane starting at view x 540 maps to output x 1080 and
     * is shifted back by 1080. Without an image the bitmap stays transparent.
     */
    public  Bitmap createPicImage(int width,MaskScrollImageViewTouch pimg)
    {
    	Rect rectleft=getLayoutPosition(width,pimg.getDisplayLayout());
    	Bitmap b = Bitmap.createBitmap(rectleft.width(),rectleft.height(), Bitmap.Config.ARGB_8888);
    	if(pimg.getImageBitmap()!=null)
    	{
    		Canvas canvas = new Canvas(b);
            canvas.drawColor(Color.WHITE);
        	Matrix matrix = pimg.getImageViewMatrix();
	        Matrix cmatrix = new Matrix();
	        // Working on a copy leaves the pane's own matrix untouched.
	        cmatrix.set(matrix);

	        float presize=(float)width/(float)pimg.getWidth();
	        cmatrix.postScale(presize, presize);
	        cmatrix.postTranslate(-rectleft.left,-rectleft.top);

	        canvas.drawBitmap(pimg.getImageBitmap(), cmatrix, null);
    	}
    	return b;
    	
    }
    
    /**
     * Draws the left pane's bitmap with its view matrix, without output scaling, into a white
     * square of the given width; the square stays transparent when the pane has no image.
     */
    public Bitmap getLeftPicImage(int width)
    {
    	Bitmap b = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_8888);
    	ShareOtherApp.getSaveFolder(".tmp");

    	Bitmap leftorbitmap=img_left.getImageBitmap();

    	if(leftorbitmap!=null)
    	{
    		Canvas canvas = new Canvas(b);
            canvas.drawColor(Color.WHITE);

        	Matrix matrix = img_left.getImageViewMatrix();

        	Matrix cmatrix = new Matrix();
        	cmatrix.set(matrix);
        	
        	int picwid=leftorbitmap.getWidth();
        	
        	cmatrix.postTranslate(0,0);
    		
        	canvas.drawBitmap(leftorbitmap, cmatrix, null);
        	
        }
    	return b;
    	
    }
    /**
     * Left pane's display rectangle converted to output pixels for the given width.
     */
    public Rect getLeftDisplayRect(int width)
    {
    	return getLayoutPosition(width,img_left.getDisplayLayout());
    }
    
    /**
     * Like getLeftPicImage, but after the view matrix it also scales by width over the bitmap's
     * own pixel width.
     */
    public Bitmap getRightPicImage(int width)
    {
    	Bitmap b = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_8888);
    	ShareOtherApp.getSaveFolder(".tmp");

    	Bitmap rightorbitmap=img_right.getImageBitmap();

    	if(rightorbitmap!=null)
    	{
    		Canvas canvas = new Canvas(b);
            canvas.drawColor(Color.WHITE);

        	Matrix matrix = img_right.getImageViewMatrix();

        	Matrix cmatrix = new Matrix();
        	cmatrix.set(matrix);
        	
        	float presize=(float)width/(float)rightorbitmap.getWidth();
        	cmatrix.postScale(presize, presize);
        	cmatrix.postTranslate(0,0);
    		
        	canvas.drawBitmap(rightorbitmap, cmatrix, null);
        	
        }
    	return b;
    	
    }
    public Rect getRightDisplayRect(int width)
    {
    	return getLayoutPosition(width,img_right.getDisplayLayout());
    }
    /**
     * The captured frame is delivered later to CameraPictureTakedListener.
     */
    public void TakeCameraPicture(){
    	cameraView.tackPicture();
    }
    /**
     * True only when both panes are filled.
     */
    public boolean getCameraState(){
    	for(boolean bf:picfinishs)
    	{
    		if(!bf) {
    			return false;
    		}
    	}
    	return true;
    }

    public void SetCameraMode(){
    	cameraView.SetCameraMode();
    }
    public void SetCenterFocusVisible(int ilv){
       	img_center_focus.setVisibility(ilv);
    }
    /**
     * Cuts rect out of bmp and scales it by width over bmp's full width. Example: a 4000×3000
     * photo with a 3000×3000 rect and width 1600 scales by 0.4, giving 1200×1200; a 3000×4000
     * portrait gives exactly 1600×1600. The input is recycled whenever a new bitmap comes back, so
     * callers must not use bmp afterwards.
     */
    public Bitmap getCropImage(Bitmap bmp,Rect rect,int width)
    {
    	int bmpWidth=bmp.getWidth();
    	Matrix matrix = new Matrix();
    	float presize=(float)width/(float)bmpWidth;
    	matrix.postScale(presize, presize);
    	
    	//对图片大小重新设置
    	Bitmap rebmp=Bitmap.createBitmap(bmp,rect.left,rect.top,rect.width(),rect.height(),matrix , true);
        if(rebmp!=bmp)
  		{   //删除原图片
        	bmp.recycle();
  		}
        return rebmp;	
    }
    /**
     * Undoes the most recent fill. If the right pane is filled, it clears the given pane (or the
     * right one when null), frees the static right bitmap and brings the camera back. Otherwise,
     * if only the left is filled, it clears that pane, frees the static left bitmap and restores
     * the dimmed placeholder in a locked right pane. With neither filled, only the gc request
     * runs.
     */
    @SuppressLint("NewApi")
	public void returnToCameraState(MaskScrollImageViewTouch pimg)
    {
    	if(picfinishs[1]){
    		if(pimg==null)
    		{
    			img_right.setImageBitmap(null);
    		}else
    		{
    			pimg.setImageBitmap(null);
    		}
    		if(MRYTCHAE_MainActivity.bitmapright!=null&&!MRYTCHAE_MainActivity.bitmapright.isRecycled())
    		{
    			MRYTCHAE_MainActivity.bitmapright.recycle();
    		}
    		MRYTCHAE_MainActivity.bitmapright=null;
    		picfinishs[1]=false;
    		// The camera was stopped when the second picture arrived, so it is reopened, started
    		// and initialised here.
    		cameraView.CameraOpen();
    		cameraView.startCamera();
    		cameraView.initCamera();
    	}else{
    		if(picfinishs[0]) {
    			img_left.setImageBitmap(null);
    			if(MRYTCHAE_MainActivity.bitmapleft!=null&&!MRYTCHAE_MainActivity.bitmapleft.isRecycled())
    			{
    				MRYTCHAE_MainActivity.bitmapleft.recycle();
					MRYTCHAE_MainActivity.bitmapleft=null;
    			}
    			
    			img_right.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_white_bk));
        		img_right.zoomToWithrightbottom();
        		img_right.setLockTouch(true);
                // The placeholder is drawn at 30% opacity over the preview.
                img_right.setAlpha(0.3f);
    			picfinishs[0]=false;
    		}
    	}
        System.gc();


    }
    /**
     * Clears the pane the next picture would go to: the right one once the left is filled, else
     * the left. The flags are not changed.
     */
    public void ReleasePicture()
    {
    	if(picfinishs[0])
		{
			img_right.setImageBitmap(null);
		}else{
			img_left.setImageBitmap(null);
		}
    	System.gc();
    }
    public   LayoutType getViewLayoutType(){
		return mLayoutType;
    }
    /**
     * Resets the split to the center for the chosen orientation and swaps the handle drawable, so
     * any dragged divider position is lost. In TOPBOTTOM the handle spans the full width with a
     * top margin of (side - dragwidth)/2.
     */
    public void setViewLayout(LayoutType pltype){
		mLayoutType=pltype;
    	if(mLayoutType==LayoutType.LEFTRIGHT) {
	        RectF r1 = new RectF();
	        r1.set( 0,0, contextwidth/2.0f, contextwidth);
	        img_left.setDisplayLayout(r1);
	        RectF r2 = new RectF();
	        r2.set(contextwidth/2.0f, 0, contextwidth, contextwidth);
	        img_right.setDisplayLayout(r2);
	        img_left.invalidate();
	        img_right.invalidate();
	        
	        int dragwidthleft= (contextwidth-dragwidth)/2;
	        img_drag.setImageResource(R.drawable.img_drog_vertical);
	    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dragwidth,contextwidth);
	        lp.setMargins(dragwidthleft, 0, 0,0); 
	        lp.gravity =Gravity.LEFT;
	        img_drag.setLayoutParams(lp);
	        img_drag.invalidate();
    	}else if(mLayoutType==LayoutType.TOPBOTTOM)
    	{
	        RectF r1 = new RectF();
	        r1.set( 0,0, contextwidth, contextwidth/2.0f);
	        img_left.setDisplayLayout(r1);
	        RectF r2 = new RectF();
	        r2.set(0, contextwidth/2.0f, contextwidth, contextwidth);
	        img_right.setDisplayLayout(r2);
	        img_left.invalidate();
	        img_right.invalidate();
	        
	        int dragwidthleft= (contextwidth-dragwidth)/2;
	        img_drag.setImageResource(R.drawable.img_drog_horizontal);
	    	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(contextwidth,dragwidth);
	        lp.setMargins(0, dragwidthleft, 0,0); 
	        lp.gravity =Gravity.TOP;
	        img_drag.setLayoutParams(lp);
	        img_drag.invalidate();
    	}
    }
    /**
     * Called after each picture is placed, both from camera capture and from SetPicture.
     */
    public interface OnCameraFinishedListener {
        public void onCameraFinished();
    }
    /**
     * Resets the retry counter before a fresh focus and shows the indicator, which the focus
     * listener later hides.
     */
    public void CameraAutoFocus(){
        focusCount=0;
        cameraView.CameraAutoFocus();
       	img_center_focus.setVisibility(VISIBLE);
    }
    public void SetFlashModeAuto(){
        cameraView.SetFlashModeAuto();
    }
    public void SetFlashModeNone(){
        cameraView.SetFlashModeNone();
    }
    public int getCameraInfoFacing(){
        return cameraView.getCameraInfoFacing();
    }
    public void ChangeFlashMode(){
        cameraView.ChangeFlashMode();
    }
    public String getFlashMode(){
        return cameraView.getFlashMode();
    }
    /**
     * While the handle is held, both panes are locked and their touch-back is off, so finger
     * movement does not pan the pictures; releasing unlocks both. Each event also refreshes
     * contextwidth and contextheight from this MainView's size.
     */
    public class ImgDragOnTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
            	contextwidth=getWidth();
            	contextheight=getHeight();
            	switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    	mDrogOnTouchDown=true;
                    	drogx= event.getX();
                    	drogy=event.getY();
                    	img_left.setLockTouch(true);
                    	img_right.setLockTouch(true);
                    	img_left.setTouchBackValue(false);
                    	img_right.setTouchBackValue(false);
                    	
                        break;
                    case MotionEvent.ACTION_UP:
                    	mDrogOnTouchDown=false;
                    	img_left.setLockTouch(false);
                       	img_right.setLockTouch(false);
                    	img_left.setTouchBackValue(true);
                    	img_right.setTouchBackValue(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                    	break;

                }
            }catch(Exception ex) {
            	System.out.println("error:"+ex.getMessage());
            }
            return false;
        }
    }
    /**
     * Moves the divider. DOWN locks the left pane, and the right one only once picfinishs[1] is
     * set. MOVE recomputes both display rectangles from the finger position. UP unlocks the panes
     * under the same rule.
     */
    public class LayoutDragOnTouchListener implements OnTouchListener {
        int lastX = 0;
        int lastY = 0;
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
            	
            	switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    	img_left.setTouchBackValue(false);
                    	img_left.setLockTouch(true);

                    	if(picfinishs[1])
    					{
                    		img_right.setLockTouch(true);
    					}
    					img_right.setTouchBackValue(false);
                    	
                    	mDrogOnTouchDown=true;
                        break;
                    case MotionEvent.ACTION_UP:
                    	mDrogOnTouchDown=false;
                    	img_left.setTouchBackValue(true);
                    	img_left.setLockTouch(false);
                    	img_right.setTouchBackValue(true);
                    	if(picfinishs[1])
    					{
                    		img_right.setLockTouch(false);
    					}
                        break;
                    case MotionEvent.ACTION_MOVE:
                    	
                        lastX =(int) event.getX();  
                        lastY = (int) event.getY();
  
                        // Sizes come from the touched layout, so the split uses its coordinates;
                        // only the width matters because the area is square.
                        contextwidth=view.getWidth();
                        contextheight=view.getHeight();
                        
                    	// MOVE events without a preceding DOWN are ignored.
                    	if(mDrogOnTouchDown)
                    	{
                    	    RectF r;
                    	    LayoutParams lp;
                        	if(mLayoutType!=LayoutType.TOPBOTTOM) {
                            	
    		                    // dragwidthleft here is the handle's right edge, used only for the
    		                    // clamp test and not as a margin.
    		                    int widthdrog=img_drag.getWidth(); 
    		                    int cx=lastX;
    		                    int dragwidthleft= lastX+widthdrog;
    		                    // The divider is clamped to the middle three fifths of the square.
    		                    // With contextwidth 1080, touches left of 216 snap to 216 and
    		                    // touches past 864 snap to 864.
    		                    if(cx<contextwidth/5) {
					    		    cx=(contextwidth/5);					    			
    		                    	dragwidthleft=(contextwidth/5)+widthdrog;
    		                    }
    		                    // The upper test adds the full bar width on both sides, as the
    		                    // vertical split does.
    		                    if(dragwidthleft>(contextwidth*4/5+widthdrog)) {
    					    		cx=contextwidth*4/5+widthdrog-widthdrog;
    		                    }
    		                    // The panes meet at cx: the left pane covers 0 to cx and the right
    		                    // pane cx to side, both at full height.
    		                    r = new RectF();
    		                    r.set( 0,0, cx, contextwidth);
    		                    img_left.setDisplayLayout(r);
    		                    
    		                    //右边界值
    		                    r = new RectF();
    		                    r.set(cx, 0,contextwidth , contextwidth);
    		                    img_right.setDisplayLayout(r);
    		                    
    	                    	
    		            	    lp = new FrameLayout.LayoutParams(widthdrog,contextwidth);
    		                    // Centers the handle on cx: with cx 540 and a 60 px handle, the
    		                    // left margin is 510.
    		                    lp.setMargins(cx-widthdrog/2,0, 0,0); 
    		                    lp.gravity =Gravity.LEFT;
    		                    img_drag.setLayoutParams(lp);
    		                    img_drag.invalidate();
                        	}else
                        	{
                                // The horizontal split applies the same fifths rule to y, using
                                // the handle's measured height and contextwidth for both axes.
                                // Example with side 1080: a finger at y 100 gives cy 216, and one
                                // at y 1000 gives cy 864.
                                int heigthdrog=img_drag.getHeight(); 
                                int cy=lastY;
                                int dragheight= lastY+heigthdrog;
                                if(cy<contextwidth/5) {
					    		    cy=(contextwidth/5);					    			
    		                    	dragheight=(contextwidth/5)+heigthdrog;
    		                    }
    		                    if(dragheight>(contextwidth*4/5+heigthdrog)) {
    					    		cy=contextwidth*4/5+heigthdrog-heigthdrog;
    		                    }
                                
                                r = new RectF();
                                // The top pane covers 0 to cy and the bottom pane cy to side, both
                                // at full width.
                                r.set(0,0, contextwidth,cy);
                                img_left.setDisplayLayout(r);
                                
                                r = new RectF();
                                r.set( 0, cy,contextwidth, contextwidth);
                                img_right.setDisplayLayout(r);
                            	
                                lp = new FrameLayout.LayoutParams(contextwidth,heigthdrog);
                                // Centers the handle vertically on cy.
                                lp.setMargins(0,cy-heigthdrog/2, 0,0); 
                                lp.gravity =Gravity.TOP;
                                
                                img_drag.setLayoutParams(lp);
                                img_drag.invalidate();
                        	}
                    	}
                        break;
                }
            }catch(Exception ex) {
            	System.out.println("error:"+ex.getMessage());
            }
            img_left.invalidate();
            // Returning true consumes the DOWN, so the gesture's later MOVE and UP events keep
            // coming to this listener.
            return true;
        }
    }
    public CameraView getCameraView() {
    	return cameraView;
    }
    public LayoutType getLayoutType() {
        return mLayoutType;
    }
    /**
     * Converts a display rectangle from view pixels (side contextwidth) to an output of side
     * width. Origin and size are rounded separately, so right is left plus the rounded width.
     * Example: side 1080, width 2160, rect x 540 to 1080 and y 0 to 1080 gives Rect(1080, 0, 2160,
     * 2160).
     */
    private Rect getLayoutPosition(int width,RectF p)
    {
    	float presize=(float)width/(float)contextwidth;

    	//在这里就是展示图片的左边界值
    	int left=(int)(p.left*presize+0.5f);
    	int top=(int)(p.top*presize+0.5f);
    	int rwidth=(int)((p.right-p.left)*presize+0.5f);
    	int rheight=(int)((p.bottom-p.top)*presize+0.5f);
    	Rect rbound=new Rect();

    	rbound.left=left;
    	rbound.top = top;
    	rbound.right = left+rwidth;
    	rbound.bottom=top+rheight;
    	return rbound;
    }
    public void CameraRelease()
    {
    	cameraView.CameraRelease();
    }
    public void setLeftImageWithStatKeep(Bitmap bitmap)
    {
    	img_left.setImageBitmapWithStatKeep(bitmap);
    }
    public void setRightImageWithStatKeep(Bitmap bitmap)
    {
    	img_right.setImageBitmapWithStatKeep(bitmap);
    }
    /**
     * Frees a pane's resources only when its original bitmap is not the same object as the bitmap
     * held in the main activity's static field for that side.
     */
    public void clearResouce(){
	    //释放图片资源
	     if(MRYTCHAE_MainActivity.bitmapleft!=img_left.getOriBitmap())
         {
             img_left.clearResouce();
	     }
	     if(MRYTCHAE_MainActivity.bitmapright!=img_right.getOriBitmap())
	     {
	         img_right.clearResouce();
	     }
    }
	/**
	 * Places a picture chosen from storage into the next empty pane, as a camera capture would.
	 * The picture is resampled against contextwidth, the chosen file's path is stored in
	 * picFileNames, and filling the right pane also stops the camera and marks both panes
	 * finished.
	 */
	public void SetPicture(Bitmap bitamp,Uri ppath){
		Bitmap newbitmap;
		// Landscape input uses sampeZoomFromBitmap; portrait or square input takes the second
		// branch, sampeMinZoomFromBitmap.
		if(bitamp.getWidth()>bitamp.getHeight())
		{
			newbitmap = MRYTCHAE_BitmapUtil.sampeZoomFromBitmap(bitamp, contextwidth);
			// The source is recycled only when the helper returned a different bitmap, so the pane
			// never receives a recycled bitmap.
			if(newbitmap!=bitamp&&bitamp!=null&&!bitamp.isRecycled())
       		{
	    		bitamp.recycle();
       		}
       	}else
       	{
       		newbitmap=MRYTCHAE_BitmapUtil.sampeMinZoomFromBitmap(bitamp, contextwidth);
       		if(newbitmap!=bitamp&&bitamp!=null&&!bitamp.isRecycled())
       		{
	    		bitamp.recycle();
       		}
       	}
        String picpath=null;
        if(ppath.toString().startsWith("file://")) {
        	picpath=ppath.getPath();
        }else {
        	picpath=MRYTCHAE_BitmapDbUtil.imagelPathFromURI(mContext, ppath);
        }
        String mImageDir=ShareOtherApp.getSaveFolder(".tmp");
        
    	if(picfinishs[0])
    	{
    		try {
	        	MRYTCHAE_MainActivity.picFileNames[1]=picpath;
	            // The old temporary capture for this side is deleted, since picFileNames now
	            // points at the chosen file.
	            File file = new File(mImageDir+"/"+"tmppictureright");
	            if(file.exists()) {
	            	file.delete();
	            }
    		}catch(Exception ex) {
    			ex.printStackTrace();
    		}
    		try {
    		    img_right.setAlpha(1.0f);
    		}catch(Exception ex) {
    			ex.printStackTrace();
    		}
    		img_right.setImageBitmap(null);
	    	img_right.setDisplayType(DisplayType.FIT_TO_SCREEN);
	    	img_right.setLockTouch(false);
	    	img_right.setImageBitmap(newbitmap);
	    	img_right.setTouchBackValue(true);
	    	img_right.setLayoutChange(false);
	    	img_right.zoomToWithrightbottom();
	        picfinishs[1]=true;
	        
	        // The second picture ends capture: the camera stops and both panes are flagged
	        // finished.
	        cameraView.stopCamera();
	        img_right.cameraFinish=true;
	        img_left.cameraFinish=true;
    	}
    	else
    	{
    		try {
    			MRYTCHAE_MainActivity.picFileNames[0]=picpath;
	            File file = new File(mImageDir+"/"+"tmppictureleft");
	            if(file.exists()) {
	            	file.delete();
	            }	
    		}catch(Exception ex) {
    			ex.printStackTrace();
    		}
    		try {
    		    img_left.setAlpha(1.0f);
    		}catch(Exception ex) {
    			ex.printStackTrace();
    		}
    		img_left.setImageBitmap(null); 
    		
	    	img_left.setImageBitmap(newbitmap);
	    	img_left.setDisplayType(DisplayType.FIT_TO_SCREEN);
	    	img_left.setImageBitmap(newbitmap);
	    	img_left.setTouchBackValue(true);
	    	img_left.setLayoutChange(false);
	    	img_left.zoomToWithlefttop();
	        picfinishs[0]=true;
	        // After the left fill, the right pane's placeholder is removed and the pane unlocked,
	        // ready for the second picture.
	        img_right.setImageBitmap(null);
	    	img_right.setLockTouch(false);
    	}
    	// Fired after either branch, including when both panes are now filled.
    	if(cameraFinishedListener!=null){
			cameraFinishedListener.onCameraFinished();
    	}
	
    }
	/**
	 * Acts only once the left pane is filled. It loads the saved rotation for each camera and
	 * shows a dialog. The positive button turns the newest picture by 90 degrees and adds 90 to
	 * the active camera's angle. The negative button saves that angle and writes the newest
	 * picture to the temporary file for its side.
	 */
	public void dialog(){
		if(picfinishs[0]) {
			

			backCameraRotation = MRYTCHAE_SysConfig.getBackCameraRotation();
			if(backCameraRotation==-1) {
				backCameraRotation=0;
			}
			frontCameraRotation = MRYTCHAE_SysConfig.getFrontCameraRotation();
			if(frontCameraRotation==-1) {
				frontCameraRotation=0;
			}
	        Dialog dialog = new AlertDialog.Builder(mContext)
			    .setMessage("Yes")
			    .setPositiveButton("No", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			        		// The back camera's angle wraps only when it exceeds 360, so 270+90
			        		// stays 360 and the next press gives 90.
			        		if(cameraView.getCameraInfoFacing()==Camera.CameraInfo.CAMERA_FACING_BACK) {
			        			backCameraRotation=backCameraRotation+90;
			        			if(backCameraRotation>360) {
			        				backCameraRotation=backCameraRotation-360;
			        			}
			        			if(picfinishs[1]) {
				        			Bitmap pbimg=img_right.getImageBitmap();
				        			// The newest picture is the right pane's when that pane is
				        			// filled, otherwise the left's. It is redrawn rotated into a
				        			// square of side contextwidth, and the old bitmap is recycled
				        			// only after the pane holds the new one.
				        			Bitmap ptrimg= BitmapCopyRotation(pbimg,contextwidth,90);
				        			img_right.setImageBitmapWithStatKeep(ptrimg);
				        			pbimg.recycle();
			        			}else {
				        			Bitmap pbimg=img_left.getImageBitmap();
				        			Bitmap ptrimg= BitmapCopyRotation(pbimg,contextwidth,90);
				        			img_left.setImageBitmapWithStatKeep(ptrimg);
				        			pbimg.recycle();
			        			}
			        		}else{
			        			// The front camera's angle wraps at 360 itself, so 270+90 gives 0.
			        			frontCameraRotation=frontCameraRotation+90;
			        			if(frontCameraRotation>=360) {
			        				frontCameraRotation=frontCameraRotation-360;
			        			}
			        			if(picfinishs[1]) {
				        			Bitmap pbimg=img_right.getImageBitmap();
				        			Bitmap ptrimg= BitmapCopyRotation(pbimg,contextwidth,90);
				        			img_right.setImageBitmapWithStatKeep(ptrimg);
				        			pbimg.recycle();
			        			}else {
				        			Bitmap pbimg=img_left.getImageBitmap();
				        			Bitmap ptrimg= BitmapCopyRotation(pbimg,contextwidth,90);
				        			img_left.setImageBitmapWithStatKeep(ptrimg);
				        			pbimg.recycle();
			        			}
			        		}
			        		try {
                                // Setting the superclass's private mShowing field to false through
                                // reflection makes the dismissal that follows a button click skip,
                                // so the dialog stays up for further presses.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                // 将mShowing变量设为false，表示对话框已关闭
                                field.set(dialog, false);
                            }catch(Exception ex) {
                                ex.printStackTrace();
                            }		
			            }
			        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			        		if(cameraView.getCameraInfoFacing()==Camera.CameraInfo.CAMERA_FACING_BACK) {
			        			// Persists the angle for the camera currently in use.
			        			MRYTCHAE_SysConfig.setBackCameraRotation(backCameraRotation);
			                    Map<String, String> map = new HashMap<String,String>();
			                    map.put("BackCameraRotation",String.valueOf(backCameraRotation));
			        		}else{
			        			MRYTCHAE_SysConfig.setFrontCameraRotation(frontCameraRotation);
			                    Map<String, String> map = new HashMap<String,String>();
			                    map.put("frontCameraRotation",String.valueOf(frontCameraRotation));
			        		}
			        		// The newest picture, as currently rotated, replaces that side's
			        		// temporary capture file.
			        		if(picfinishs[1]) {
			        			ShareOtherApp.saveToCameraRoll(mContext,".tmp","tmppictureright",img_right.getImageBitmap());
				        	}else {
				        		ShareOtherApp.saveToCameraRoll(mContext,".tmp","tmppictureleft",img_left.getImageBitmap());
				        	}
			                try {
			                    // With mShowing back to true, the dismissal after this click
			                    // closes the dialog.
			                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
			                    field.setAccessible(true);
			                    // 将mShowing变量设为true，使对话框可以关闭
			                    field.set(dialog, true);
			                }catch(Exception ex) {
			                    ex.printStackTrace();
			                }
			              }
			        }).create();
			        // Touching outside the dialog does not dismiss it.
			        dialog.setCanceledOnTouchOutside(false);
			        dialog.show();
			}
	    }
	
		//将Bitmap缩放到指定宽度并旋转，绘制到一张正方形的新图上
		public  Bitmap BitmapCopyRotation(Bitmap bitmap,int width,int  rotation) {
	 		try{ 
	            int bmpWidth=bitmap.getWidth();
	 		    Bitmap b = Bitmap.createBitmap(width,width, Bitmap.Config.ARGB_8888);
	 		    Canvas canvas = new Canvas(b);

	            Matrix matrix =new Matrix();
	            float presize=(float)width/(float)bmpWidth;
	            matrix.postScale(presize,presize);

	            matrix.postRotate(rotation,bitmap.getWidth()/2,bitmap.getHeight()/2);
	            canvas.drawBitmap(bitmap, matrix, null);
	            return b;
	        } catch (Exception e) 
	        {
	            return null;
	        }
		}


    /**
     * Receives each capture, cuts the centered square out of it and places it in the left pane
     * when that is empty, otherwise in the right pane. When both are full, nothing is placed and
     * only the finished callback runs.
     */
    public class CameraPictureTakedListener implements CameraView.OnCameraPictureTakedListener {
        @SuppressLint("NewApi")
		@Override
        public void onCameraPictureTaked(Bitmap bitmap) {
    		Rect rect=new Rect();
        	// Centered square crop: a 3000×4000 portrait gets top 500, bottom 3500 and the full
        	// width; a 4000×3000 landscape gets left 500, right 3500 and the full height.
        	if(bitmap.getHeight()>bitmap.getWidth()) {
        		rect.top = Math.abs(bitmap.getHeight()-bitmap.getWidth())/2;
        		rect.left = 0;
        		rect.bottom = bitmap.getHeight()-rect.top ;
        		rect.right = bitmap.getWidth();
        	}else{
        		rect.top = 0;
        		rect.left = Math.abs(bitmap.getWidth()-bitmap.getHeight())/2;
        		rect.bottom = bitmap.getHeight();
        		rect.right =  bitmap.getWidth()-rect.left;
        	}
	        String mImageDir=ShareOtherApp.getSaveFolder(".tmp");
	    	// Marked open before placing the picture; only the second capture sets it back to true
	    	// after stopping the camera.
	    	cameraView.setCameraCloseValue(false);

	    	if(!picfinishs[0])
	    	{
	            // The full-quality crop is saved as the left temporary JPEG and its path recorded,
	            // then a display copy sized to contextwidth is made and the crop is recycled if
	            // the copy is a new bitmap.
	            Bitmap newbitmap=getCropImage(bitmap,rect,MRYTCHAE_SysConfig.getmaxImageQuality());
                ShareOtherApp.saveToCameraRoll(mContext,".tmp","tmppictureleft",newbitmap,Bitmap.CompressFormat.JPEG);
            	MRYTCHAE_MainActivity.picFileNames[0]=mImageDir+"/"+"tmppictureleft";

                Bitmap defalutlbitmap= MRYTCHAE_BitmapUtil.sampeMinZoomFromBitmap(newbitmap, contextwidth);

               if(defalutlbitmap!=newbitmap&&newbitmap!=null&&!newbitmap.isRecycled())
          	   {
                  	newbitmap.recycle();
          	   }
            	try {
               	    img_left.setAlpha(1.0f);
            	}catch(Exception ex) {
            		ex.printStackTrace();
            	}
            	img_left.setImageBitmap(null);
    	    	img_left.setDisplayType(DisplayType.FIT_TO_SCREEN);
    	    	img_left.setImageBitmap(defalutlbitmap);
    	    	img_left.setTouchBackValue(true);
    	    	img_left.setLayoutChange(false);
    	    	img_left.zoomToWithlefttop();
    	        picfinishs[0]=true;
    	        img_right.setImageBitmap(null);
    	    	img_right.setLockTouch(false);
	    	}
	    	else if(!picfinishs[1])
	    	{
	    		// Same steps as the left capture, written to the right temporary file.
	    		Bitmap newbitmap=getCropImage(bitmap,rect,MRYTCHAE_SysConfig.getmaxImageQuality());
                ShareOtherApp.saveToCameraRoll(mContext,".tmp","tmppictureright",newbitmap,Bitmap.CompressFormat.JPEG);
             	MRYTCHAE_MainActivity.picFileNames[1]=mImageDir+"/"+"tmppictureright";

              Bitmap newbitmap4= MRYTCHAE_BitmapUtil.sampeMinZoomFromBitmap(newbitmap, contextwidth);
              if(newbitmap4!=newbitmap&&newbitmap!=null&&!newbitmap.isRecycled())
       		   {
               	   newbitmap.recycle();
       		   }
         	    try {
         		    img_right.setAlpha(1.0f);
         	    }catch(Exception ex) {
         		    ex.printStackTrace();
         	    }
         	    img_right.setImageBitmap(null);
            	img_right.setDisplayType(DisplayType.FIT_TO_SCREEN);
            	img_right.setLockTouch(false);
            	img_right.setImageBitmap(newbitmap4);
            	img_right.setTouchBackValue(true);
            	img_right.setLayoutChange(false);
            	img_right.zoomToWithrightbottom();
                picfinishs[1]=true;
                // The second capture ends the session: the camera stops, is marked closed, and
                // both panes are flagged finished.
                cameraView.stopCamera();
                cameraView.setCameraCloseValue(true);
                img_right.cameraFinish=true;
                img_left.cameraFinish=true;
	    	}
	    	if(cameraFinishedListener!=null){
				cameraFinishedListener.onCameraFinished();
	    	}
        }
    }
}
