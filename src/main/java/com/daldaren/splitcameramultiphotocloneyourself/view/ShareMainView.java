/*
 * Composes two pictures into one split image. The left bitmap fills a background view. An overlay
 * bitmap of the same size is repainted from the right bitmap, from a seam position to the far
 * edge, with a blurred band that softens the seam. setLeftImageBitmap creates the overlay canvas
 * and setRightImageBitmap builds the shader paint; the overlay is repainted only once both exist,
 * so whichever is set second produces the first composite. mode, mlocation and currentPercent
 * drive both the on-screen repaint and getResultBitmap, which rebuilds the composite at a square
 * export size.
 */
package com.daldaren.splitcameramultiphotocloneyourself.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.daldaren.splitcameramultiphotocloneyourself.R;
import com.daldaren.splitcameramultiphotocloneyourself.bitmap.MRYTCHAE_BitmapUtil;
import com.daldaren.splitcameramultiphotocloneyourself.imagezoom.ImageViewTouch;
import com.daldaren.splitcameramultiphotocloneyourself.imagezoom.ImageViewTouchBase;

public class ShareMainView extends FrameLayout {

    Paint mPaint;
    Canvas dstAnimalCanvas;
    BitmapShader mShader;
    BlurMaskFilter mBlur;
    Bitmap human, animal, dstAnimal;
    /**
     * picWidth is the right bitmap's extent along the split axis: its width in mode 1, where the
     * seam moves along x, and its height in mode 2, where it moves along y.
     */
    int picWidth, currentPercent = 50, mlocation = 0, mode = 1;


    static int viewAlpha = 255;
    ImageViewTouch img_pic;
    ImageViewTouch img_face;

    public ShareMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_share_main, this, true);

        img_pic = (ImageViewTouch) findViewById(R.id.img_pic);
        img_pic.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        img_pic.setLockTouch(true);

        img_face = (ImageViewTouch) findViewById(R.id.img_fg);
        img_face.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        img_face.setLockTouch(true);

    }

    /**
     * 0 - 100
     */
    public void setFacePercent(int percentage){
        currentPercent = percentage;
        // Modes 1 and 2 repaint the overlay at once with the new blur width.
        if(mode == 1 || mode == 2) getAnimalFace();
    }

    public void setLocation(int location){
        // Only stored; the seam moves on the next repaint, such as one from setFacePercent or a
        // new bitmap.
        this.mlocation = location;
    }

    public void getAnimalFace() {
        if(animal != null && !animal.isRecycled() && dstAnimalCanvas != null) {
            // CLEAR wipes the overlay to transparent first, so pixels from an earlier seam
            // position do not stay visible.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            dstAnimalCanvas.drawPaint(mPaint);
            mPaint.setXfermode(null);
            // The mask filter is reset so the sharp copy below is not blurred by the filter left
            // from the previous pass.
            mPaint.setMaskFilter(null);

            // The band is at most one twentieth of picWidth, scaled by the percent: with picWidth
            // 1000 at 50 percent, (1000/20)*50/100 = 25. Integer division gives 0 when picWidth is
            // below 20.
            int blurWidth = (picWidth/20) * currentPercent/100;
            // The sharp copy starts half a band past the seam and runs to picWidth; source and
            // destination rects are the same, so pixels keep their coordinates.
            Rect srcRect = new Rect(mlocation+(blurWidth/2), 0 , picWidth, picWidth);
            if(mode == 2){
                srcRect = new Rect(0, mlocation+(blurWidth/2), picWidth, picWidth);
            }
            dstAnimalCanvas.drawBitmap(animal, srcRect, srcRect, mPaint);
            if(currentPercent == 0) {
                invalidate();
                return;
            }

            if(blurWidth == 0) {
                invalidate();
                return;
            }
            mBlur = new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL);
            mPaint.setMaskFilter(mBlur);
            // The blurred rect starts half a band before the seam, and mPaint's shader fills it
            // with the right bitmap. With mlocation 400 and blurWidth 25, the sharp copy starts at
            // 412 and the blur at 388.
            Rect rect = new Rect(mlocation-(blurWidth/2), 0 , picWidth, picWidth);
            if(mode == 2){
                rect = new Rect(0, mlocation-(blurWidth/2), picWidth, picWidth);
            }
            dstAnimalCanvas.drawRect(rect , mPaint);
            invalidate();
        }
    }



    public void setLeftImageBitmap(Bitmap input) {
        if(input == null) return;
        // The view lets go of the old bitmap before it is recycled.
        img_pic.setImageBitmap(null);

        if(human != null){
            human.recycle();
            human = null;
        }
        human = input;

        img_pic.setImageBitmap(human);

        // A new overlay sized to the left bitmap, which img_face displays and getAnimalFace draws
        // into.
        dstAnimal = Bitmap.createBitmap(human.getWidth(), human.getHeight(), Bitmap.Config.ARGB_8888);
        dstAnimalCanvas = new Canvas(dstAnimal);

        img_face.setImageBitmap(dstAnimal);

        getAnimalFace();
    }

    public void setRightImageBitmap(Bitmap input) {
        if(input == null) return;

        if(animal != null){
            animal.recycle();
            animal = null;
        }
        animal = input;

        mShader = new BitmapShader(animal, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // A new Paint carries this bitmap as its shader, which getAnimalFace uses to fill the
        // blurred band; CLAMP repeats edge pixels outside the bitmap.
        mPaint = new Paint();
        mPaint.setShader(mShader);
        if(mode == 1){
            picWidth = animal.getWidth();
        } else {
            picWidth = animal.getHeight();
        }

        mBlur = new BlurMaskFilter(picWidth/20, BlurMaskFilter.Blur.NORMAL);

        getAnimalFace();
    }

    public Bitmap getResultBitmap(int size){
        Paint p = new Paint();
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.BLACK);

        // The layers are drawn back to front over black: the positioned left picture first, then
        // the overlay with the seam.
        Bitmap bmPicPart = createPicImage(size);
        canvas.drawBitmap(bmPicPart, 0, 0, p);
        bmPicPart.recycle();

        Bitmap bmFacePart = createFaceImage(size);
        canvas.drawBitmap(bmFacePart, 0, 0, p);
        bmFacePart.recycle();

        return bm;
    }

    public Bitmap createPicImage(int size){
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Bitmap bmPicTmp = img_pic.getImageBitmap();

        if(bmPicTmp != null){
            Canvas canvas = new Canvas(bm);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
            Matrix mPicMatrix = img_pic.getImageViewMatrix();
            Matrix mImgMatrix = new Matrix();
            mImgMatrix.set(mPicMatrix);
            // The view's display matrix is copied so the view itself is unchanged, then scaled by
            // size over the bitmap width; a 2000-pixel-wide bitmap at size 1080 gives 0.54.
            float scaleRatio = (float)size/bmPicTmp.getWidth();
            mImgMatrix.postScale(scaleRatio, scaleRatio);
            canvas.drawBitmap(bmPicTmp, mImgMatrix, null);
        }
        return bm;
    }

    public Bitmap createFaceImage(int size){
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Bitmap bmFaceTmp = img_face.getImageBitmap();
        bmFaceTmp = MRYTCHAE_BitmapUtil.sampeMinZoomFromBitmap(bmFaceTmp, size);
        if(bmFaceTmp != null){
            Canvas canvas = new Canvas(bm);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
            int blurWidth = (size/20) * currentPercent/100;
            // The seam is converted from picWidth units to the export size: mlocation 500 with
            // picWidth 1000 and size 1080 gives 540, and blurWidth here is (1080/20)*50/100 = 27.
            int location = mlocation * size/picWidth;
            Rect srcRect = new Rect(location+(blurWidth/2), 0 , size, size);
            if(mode == 2){
                srcRect = new Rect(0, location+(blurWidth/2), size, size);
            }
            Paint p = new Paint();
            canvas.drawBitmap(bmFaceTmp, srcRect, srcRect, p);

            // The same two steps as getAnimalFace: a sharp region past the seam, then a blurred
            // rect before it, filled from the overlay through a shader.
            if(currentPercent > 0 && blurWidth > 0){
                BitmapShader shader = new BitmapShader(bmFaceTmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                BlurMaskFilter blurFilter = new BlurMaskFilter(blurWidth, BlurMaskFilter.Blur.NORMAL);

                p.setMaskFilter(blurFilter);
                p.setShader(shader);

                Rect rect = new Rect(location-(blurWidth/2), 0 , size, size);
                if(mode == 2){
                    rect = new Rect(0, location-(blurWidth/2), size, size);
                }
                canvas.drawRect(rect , p);
            }
            bmFaceTmp.recycle();
        }
        return bm;
    }

    public void clearResource() {
        // Each bitmap is recycled only if it is not recycled already, and the views are emptied so
        // they show no recycled bitmap. Repaints then do nothing until both bitmaps are set again.
        if(human != null && !human.isRecycled()) human.recycle();
        human = null;
        if(animal != null && !animal.isRecycled()) animal.recycle();
        animal = null;
        if(dstAnimal != null && !dstAnimal.isRecycled()) dstAnimal.recycle();
        dstAnimal = null;
        mShader = null;
        mBlur = null;
        mPaint = null;
        dstAnimalCanvas = null;
        img_pic.setImageBitmap(null);
        img_face.setImageBitmap(null);
    }

    public void setFaceMode(int _mode){
        // A repeated mode, or any value other than 1 or 2, is ignored.
        if(mode == _mode) return;
        if(_mode == 1 || _mode == 2){
            mode = _mode;
            // A right bitmap already set is measured again along the new split axis.
            if(animal != null){
                picWidth = mode == 1 ? animal.getWidth() : animal.getHeight();
            }
            getAnimalFace();
        }
    }
}
