/*
 * Turns touch gestures into changes of mSuppMatrix, the pan-and-zoom matrix of ImageViewTouchBase,
 * and redraws after each move. The first finger records its point, and later single-finger moves
 * pan by the change since the last event. A second finger switches to pinch mode when the two are
 * more than 10 px apart. Each move then scales the image about their midpoint, and turns it too
 * when mCanRotation is set, by the change since the last move. Up or cancel ends the gesture and
 * calls onTouchFinished for subclasses.
 */
package com.daldaren.splitcameramultiphotocloneyourself.imagezoom;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * One finger pans the image, two fingers pinch-zoom it (and turn it, where rotation is allowed).
 */
public class ImageViewTouch extends ImageViewTouchBase {

    private boolean mLockTouch = false;
    protected boolean mCanRotation = false;
    /**
     * The previous single-finger point, updated on each pan so that each move adds only its own
     * delta.
     */
    private final PointF mLast = new PointF();
    private float mOldDist;
    private float mOldDegree;
    private boolean mZoom;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While locked the view ignores touches, so they reach the views below it.
     */
    public void setLockTouch(boolean lock) {
        mLockTouch = lock;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLockTouch) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mZoom = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mOldDist = spacing(event);
                mOldDegree = degree(event);
                // Fingers 10 px apart or closer leave mZoom false, so moves keep panning with the
                // first pointer.
                mZoom = mOldDist > 10f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZoom && event.getPointerCount() > 1) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float dist = spacing(event);
                    // The scale is relative to the last move. For example, a spacing that grows
                    // from 100 to 120 gives 1.2, and storing 120 makes the next step relative to
                    // it.
                    mSuppMatrix.postScale(dist / mOldDist, dist / mOldDist, midX, midY);
                    mOldDist = dist;
                    if (mCanRotation) {
                        float degree = degree(event);
                        // The image turns by the change in angle of the line between the fingers
                        // since the last move.
                        mSuppMatrix.postRotate(degree - mOldDegree, midX, midY);
                        mOldDegree = degree;
                    }
                } else if (!mZoom) {
                    mSuppMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    mLast.set(event.getX(), event.getY());
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mZoom = false;
                onTouchFinished();
                break;
        }
        // Returning true keeps the gesture's later events coming to this view.
        return true;
    }

    /**
     * Called when the finger is lifted.
     */
    protected void onTouchFinished() {
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float degree(MotionEvent event) {
        // The angle of the line from pointer 0 to pointer 1, in degrees from -180 to 180. Since y
        // grows downward, a positive change turns clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
