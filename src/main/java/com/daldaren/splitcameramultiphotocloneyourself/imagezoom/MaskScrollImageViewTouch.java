package com.daldaren.splitcameramultiphotocloneyourself.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.daldaren.splitcameramultiphotocloneyourself.view.MainView;

/**
 * One half of the split picture: it draws and takes touches only inside its display rectangle (in
 * view pixels), and can spring back so that the image covers that rectangle.
 */
public class MaskScrollImageViewTouch extends ImageViewTouch {

    public boolean cameraFinish = false;
    private final RectF mDisplayLayout = new RectF();
    private boolean mTouchBack = false;
    private boolean mLayoutChange = false;
    private MainView.BlurDirection mBlurDirection;
    private String mIndentifier;

    public MaskScrollImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayLayout(RectF rect) {
        mDisplayLayout.set(rect);
        invalidate();
    }

    public RectF getDisplayLayout() {
        return mDisplayLayout;
    }

    public void setTouchBackValue(boolean touchBack) {
        mTouchBack = touchBack;
    }

    /** Recorded only: MainView sets the display rectangle itself whenever the layout changes. */
    public void setLayoutChange(boolean layoutChange) {
        mLayoutChange = layoutChange;
    }

    /** The side of its half that meets the divider; recorded only, as the seam is blended later. */
    public void setBlurDirection(MainView.BlurDirection direction) {
        mBlurDirection = direction;
    }

    /** A name for the half ("left", "right"). */
    public void setIndentifier(String indentifier) {
        mIndentifier = indentifier;
    }

    public void setCanRotationValue(boolean canRotation) {
        mCanRotation = canRotation;
    }

    public Bitmap getOriBitmap() {
        return mBitmap;
    }

    /**
     * Drops and recycles the bitmap; the pan and zoom stay for the next setImageBitmapWithStatKeep.
     */
    public void clearResouce() {
        Bitmap bitmap = mBitmap;
        setImageBitmapWithStatKeep(null);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Scales the image up to cover the display rectangle where it doesn't, then puts its top-left
     * corner on the rectangle's.
     */
    public void zoomToWithlefttop() {
        RectF image = coverDisplayLayout();
        if (image != null) {
            mSuppMatrix.postTranslate(mDisplayLayout.left - image.left, mDisplayLayout.top - image.top);
            invalidate();
        }
    }

    public void zoomToWithrightbottom() {
        RectF image = coverDisplayLayout();
        if (image != null) {
            mSuppMatrix.postTranslate(mDisplayLayout.right - image.right, mDisplayLayout.bottom - image.bottom);
            invalidate();
        }
    }

    /**
     * Returns the image's rectangle in view pixels after scaling, or null without an image.
     */
    private RectF coverDisplayLayout() {
        RectF image = imageRect();
        if (image == null) {
            return null;
        }
        float scale = Math.max(mDisplayLayout.width() / image.width(), mDisplayLayout.height() / image.height());
        if (scale > 1f) {
            mSuppMatrix.postScale(scale, scale, image.centerX(), image.centerY());
            image = imageRect();
        }
        return image;
    }

    private RectF imageRect() {
        if (mBitmap == null || mBitmap.isRecycled()) {
            return null;
        }
        RectF image = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        getImageViewMatrix().mapRect(image);
        return image;
    }

    /**
     * Moves the image back by the least amount that leaves no gap in the display rectangle.
     */
    private void touchBack() {
        RectF image = coverDisplayLayout();
        if (image == null) {
            return;
        }
        float dx = 0, dy = 0;
        if (image.left > mDisplayLayout.left) {
            dx = mDisplayLayout.left - image.left;
        } else if (image.right < mDisplayLayout.right) {
            dx = mDisplayLayout.right - image.right;
        }
        if (image.top > mDisplayLayout.top) {
            dy = mDisplayLayout.top - image.top;
        } else if (image.bottom < mDisplayLayout.bottom) {
            dy = mDisplayLayout.bottom - image.bottom;
        }
        mSuppMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !mDisplayLayout.contains(event.getX(), event.getY())) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onTouchFinished() {
        if (mTouchBack) {
            touchBack();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(mDisplayLayout);
        super.onDraw(canvas);
        canvas.restore();
    }
}
