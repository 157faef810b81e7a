package com.daldaren.splitcameramultiphotocloneyourself.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its bitmap through a matrix: the display type's base placement,
 * followed by the pan and zoom kept in mSuppMatrix.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        /** The bitmap at its own size, at the view's top-left corner. */
        NONE,
        /** The bitmap scaled to fit the view, centred. */
        FIT_TO_SCREEN
    }

    protected Matrix mSuppMatrix = new Matrix();
    protected Bitmap mBitmap;
    private DisplayType mDisplayType = DisplayType.FIT_TO_SCREEN;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayType(DisplayType type) {
        mDisplayType = type;
        invalidate();
    }

    /**
     * Sets the bitmap and resets the pan and zoom.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mSuppMatrix.reset();
        setImageBitmapWithStatKeep(bitmap);
    }

    /**
     * Swaps the bitmap and keeps the pan and zoom.
     */
    public void setImageBitmapWithStatKeep(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return mBitmap;
    }

    /**
     * The matrix from bitmap pixels to view pixels.
     */
    public Matrix getImageViewMatrix() {
        Matrix matrix = new Matrix();
        if (mBitmap != null && mDisplayType == DisplayType.FIT_TO_SCREEN && getWidth() > 0 && getHeight() > 0) {
            float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2, (getHeight() - mBitmap.getHeight() * scale) / 2);
        }
        matrix.postConcat(mSuppMatrix);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            canvas.drawBitmap(mBitmap, getImageViewMatrix(), mPaint);
        }
    }
}
