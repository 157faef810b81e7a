/*
 * Draws one sticker bitmap through mMatrix, which maps bitmap pixels to view pixels. corners()
 * maps the four corners through that matrix, and both drawing and hit tests use it to place the
 * border and the handles. A down on the delete handle reports to the listener, a down on the
 * resize handle starts resize mode, and a down on the sticker starts drag mode; otherwise false is
 * returned. Later moves change mMatrix by the step from mLast until up or cancel.
 */
package com.daldaren.splitcameramultiphotocloneyourself.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.daldaren.splitcameramultiphotocloneyourself.R;

/**
 * One sticker over the picture, drawn under its own matrix. In edit mode it shows a border, a
 * delete handle on its top-left corner and a scale-and-turn handle on its bottom-right corner.
 * Touches that miss it go on to the views below.
 */
public class MRYTCHAE_StickerView extends View {

    /**
     * Callbacks to the owner. The view only reports; it never removes itself or changes its own
     * edit mode.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(MRYTCHAE_StickerView stickerView);

        void onTop(MRYTCHAE_StickerView stickerView);
    }

    /**
     * The mode is chosen on each down and decides what the moves of that gesture do.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_RESIZE = 2;

    /**
     * Null until setImageBitmap is called. While it is null nothing is drawn and touches are
     * refused.
     */
    private Bitmap mBitmap;
    private final Matrix mMatrix = new Matrix();
    private final Bitmap mDeleteBitmap;
    private final Bitmap mResizeBitmap;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mInEdit;
    private OperationListener mListener;
    private int mMode = MODE_NONE;
    /**
     * The last touch point, reset on every move so that each move applies only its own step.
     */
    private final PointF mLast = new PointF();

    public MRYTCHAE_StickerView(Context context) {
        super(context);
        // Both handle bitmaps are decoded once per view, in the constructor.
        mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        mResizeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(3);
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    /**
     * On the first layout the sticker is centred, at its own size or at half the view's width when
     * it is larger.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw is 0 only on the first layout, so later size changes keep the user's placement. For
        // example, an 800x400 bitmap in a view 1080 px wide gets scale min(1, 540/800) = 0.675.
        if (oldw == 0 && mBitmap != null) {
            float scale = Math.min(1f, w / 2f / Math.max(mBitmap.getWidth(), mBitmap.getHeight()));
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((w - mBitmap.getWidth() * scale) / 2, (h - mBitmap.getHeight() * scale) / 2);
        }
    }

    /**
     * The sticker's corners in view pixels: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        // The values are x,y pairs in that corner order, so c[0],c[1] stays the top-left corner
        // and c[4],c[5] the bottom-right one, even after rotation.
        float[] points = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
        mMatrix.mapPoints(points);
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, mMatrix, null);
        if (mInEdit) {
            float[] c = corners();
            for (int i = 0; i < 8; i += 2) {
                // (i + 2) % 8 wraps the last edge from the bottom-left corner back to the top-left
                // one.
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], mBorderPaint);
            }
            // Each handle is centred on its corner by taking off half of its size.
            canvas.drawBitmap(mDeleteBitmap, c[0] - mDeleteBitmap.getWidth() / 2f, c[1] - mDeleteBitmap.getHeight() / 2f, null);
            canvas.drawBitmap(mResizeBitmap, c[4] - mResizeBitmap.getWidth() / 2f, c[5] - mResizeBitmap.getHeight() / 2f, null);
        }
    }

    private static boolean onHandle(Bitmap handle, float hx, float hy, float x, float y) {
        // The hit test uses an axis-aligned box the size of the handle bitmap, centred on the
        // corner.
        return Math.abs(x - hx) <= handle.getWidth() / 2f && Math.abs(y - hy) <= handle.getHeight() / 2f;
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // Mapping the touch back through the inverse matrix puts it into bitmap pixels, so a plain
        // rectangle test works for a sticker that is turned or scaled.
        mMatrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= mBitmap.getWidth() && point[1] <= mBitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // The delete handle is tested first, so it wins where the two handles overlap.
                // Handles only count in edit mode.
                if (mInEdit && onHandle(mDeleteBitmap, c[0], c[1], x, y)) {
                    if (mListener != null) {
                        mListener.onDeleteClick();
                    }
                    return true;
                }
                if (mInEdit && onHandle(mResizeBitmap, c[4], c[5], x, y)) {
                    mMode = MODE_RESIZE;
                } else if (onSticker(x, y)) {
                    mMode = MODE_DRAG;
                    // A touch on a sticker that is not in edit asks the owner to edit it and bring
                    // it to the top, and the drag starts in the same gesture.
                    if (!mInEdit && mListener != null) {
                        mListener.onEdit(this);
                        mListener.onTop(this);
                    }
                } else {
                    // A miss returns false, so the gesture goes to the views below and this view
                    // gets none of its later events.
                    return false;
                }
                mLast.set(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mMode == MODE_DRAG) {
                    mMatrix.postTranslate(x - mLast.x, y - mLast.y);
                } else if (mMode == MODE_RESIZE) {
                    // Scales and turns about the centre, following the handle.
                    float[] r = corners();
                    // The midpoint of the top-left to bottom-right diagonal is the centre for any
                    // scale and rotation.
                    float cx = (r[0] + r[4]) / 2;
                    float cy = (r[1] + r[5]) / 2;
                    // For example, a handle moving from 100 px to 150 px away from the centre
                    // gives 1.5. The change in its angle around the centre becomes the rotation.
                    float scale = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(mLast.x - cx, mLast.y - cy));
                    float degree = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(mLast.y - cy, mLast.x - cx));
                    // A uniform scale and a rotation about the same point give the same result in
                    // either order.
                    mMatrix.postScale(scale, scale, cx, cy);
                    mMatrix.postRotate(degree, cx, cy);
                }
                mLast.set(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The mode is reset so that the next gesture chooses again on its down.
                mMode = MODE_NONE;
                return true;
        }
        return true;
    }
}
