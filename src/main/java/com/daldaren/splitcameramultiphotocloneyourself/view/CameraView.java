/*
 * Runs the android.hardware.Camera preview on this SurfaceView. The holder callbacks open and
 * start the camera when the surface appears and release it when the surface goes away. The owner
 * drives focus, shots, flash and facing, and the four listener fields report back. mCamera is the
 * one shared handle, and each method that uses it checks it for null first, so calls without an
 * open camera do nothing. initCamera needs a camera already opened by startCamera; SetCameraMode
 * calls the two in that order after stopping. mFlashMode survives a camera restart and is set
 * again by initCamera.
 */
package com.daldaren.splitcameramultiphotocloneyourself.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.daldaren.splitcameramultiphotocloneyourself.MRYTCHAE_SysConfig;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The camera preview. The preview starts when the surface is created, unless both halves are
 * shot (setCameraCloseValue(true)). Each picture is turned by the rotation stored for the active
 * camera before it is handed to mListener.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnCameraPictureTakedListener {
        void onCameraPictureTaked(Bitmap bitmap);
    }

    public interface OnCameraFocusListener {
        void onCameraFocus(boolean bfoucse);
    }

    public interface OnCameraLayoutChangedListener {
        void onCameraLayoutChanged();
    }

    public interface OnCameraFunctionSuportListener {
        void onCameraFunctionSuport();
    }

    /**
     * The owner sets these listeners; each may be null, and every call site checks for that.
     */
    public OnCameraPictureTakedListener mListener;
    public OnCameraFocusListener mFocusListener;
    public OnCameraLayoutChangedListener mLayoutListener;
    public OnCameraFunctionSuportListener mFunctionSuportListener;

    private Camera mCamera;
    private int mCameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /** Always one of the literals "auto", "off", "on": callers compare it with ==. */
    private String mFlashMode = "auto";
    /**
     * While true, surfaceCreated leaves the camera closed; CameraOpen clears it.
     */
    private boolean mCameraClose = false;
    private boolean mSuportFlash = false;
    private boolean mSuportFocus = false;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The camera's life follows the surface through these callbacks.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!mCameraClose && startCamera()) {
            initCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Only reports the change; the camera is not restarted here.
        if (mLayoutListener != null) {
            mLayoutListener.onCameraLayoutChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopCamera();
    }

    /**
     * Opens the camera of the current facing; false when the camera service refuses.
     */
    public boolean startCamera() {
        if (mCamera != null) {
            // An open camera is kept, so a second call never opens another one.
            return true;
        }
        try {
            int id = findCameraId(mCameraFacing);
            // When no camera has the wanted facing, Camera.open() falls back to the default
            // camera.
            mCamera = id < 0 ? Camera.open() : Camera.open(id);
        } catch (RuntimeException e) {
            mCamera = null;
        }
        return mCamera != null;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                // The first camera with that facing is used.
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets focus and flash where the camera has them, starts the portrait preview and tells
     * mFunctionSuportListener what the camera supports.
     */
    public void initCamera() {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        mSuportFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
        if (mSuportFocus) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Flash counts as supported only when all three modes of the cycle are offered, so
        // setFlashMode sets only modes the camera has.
        mSuportFlash = flashModes != null && flashModes.containsAll(Arrays.asList("auto", "off", "on"));
        if (mSuportFlash) {
            parameters.setFlashMode(mFlashMode);
        }
        mCamera.setParameters(parameters);
        // Turns the preview a quarter turn clockwise to suit a portrait view.
        mCamera.setDisplayOrientation(90);
        try {
            // A failed preview display is only printed; startPreview runs anyway.
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        // This fires after each initialisation, so the owner can refresh its controls from the new
        // support flags.
        if (mFunctionSuportListener != null) {
            mFunctionSuportListener.onCameraFunctionSuport();
        }
    }

    public void stopCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        CameraRelease();
    }

    public void CameraOpen() {
        mCameraClose = false;
        startCamera();
    }

    public void CameraRelease() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void setCameraCloseValue(boolean close) {
        // It is read only in surfaceCreated, so it affects the next surface and not a camera that
        // is already open.
        mCameraClose = close;
    }

    /**
     * Reports the outcome to mFocusListener; a refused focus counts as a failed one.
     */
    public void CameraAutoFocus() {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (mFocusListener != null) {
                        mFocusListener.onCameraFocus(success);
                    }
                }
            });
        } catch (RuntimeException e) {
            // A RuntimeException from autoFocus is reported as a failed focus, so the listener
            // still gets an answer.
            if (mFocusListener != null) {
                mFocusListener.onCameraFocus(false);
            }
        }
    }

    /**
     * Takes a JPEG, turns it by the stored rotation (-1: none) and hands it to mListener. The
     * preview goes on for the next shot.
     */
    public void tackPicture() {
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // Data that can't be decoded gives null, and that null reaches the listener
                // unchanged.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                int rotation = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                        ? MRYTCHAE_SysConfig.getBackCameraRotation() : MRYTCHAE_SysConfig.getFrontCameraRotation();
                // Only positive rotations turn the picture; 0 and -1 pass it through as it is.
                if (bitmap != null && rotation > 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // createBitmap can return the source itself when nothing changes, so the
                    // source is recycled only when the result is a different bitmap.
                    if (rotated != bitmap) {
                        bitmap.recycle();
                    }
                    bitmap = rotated;
                }
                // Taking a picture stops the preview, so it is restarted here for the next shot.
                camera.startPreview();
                if (mListener != null) {
                    mListener.onCameraPictureTaked(bitmap);
                }
            }
        });
    }

    /**
     * Switches between the back and the front camera and restarts the preview.
     */
    public void SetCameraMode() {
        mCameraFacing = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // startCamera keeps a camera that is still open, so the old one must be released before
        // the new facing can be opened.
        stopCamera();
        if (startCamera()) {
            initCamera();
        }
    }

    public int getCameraInfoFacing() {
        return mCameraFacing;
    }

    public void SetFlashModeAuto() {
        setFlashMode("auto");
    }

    public void SetFlashModeNone() {
        setFlashMode("off");
    }

    /**
     * Cycles auto, off, on.
     */
    public void ChangeFlashMode() {
        // The cycle goes auto, then off, then on, then back to auto.
        if (mFlashMode == "auto") {
            setFlashMode("off");
        } else if (mFlashMode == "off") {
            setFlashMode("on");
        } else {
            setFlashMode("auto");
        }
    }

    private void setFlashMode(String mode) {
        mFlashMode = mode;
        // Without an open camera or flash support the mode is only stored, and initCamera applies
        // it on the next open.
        if (mCamera != null && mSuportFlash) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(mode);
            mCamera.setParameters(parameters);
        }
    }

    public String getFlashMode() {
        return mFlashMode;
    }

    public boolean getCameraSuportFlash() {
        return mSuportFlash;
    }

    public boolean getCameraSuportFocus() {
        return mSuportFocus;
    }

    public boolean getCameraSuportSwitch() {
        // Switching needs more than one camera on the device.
        return Camera.getNumberOfCameras() > 1;
    }
}
