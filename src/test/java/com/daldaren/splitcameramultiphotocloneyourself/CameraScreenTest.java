/*
 * Drives the camera screen through Robolectric with a shadow camera that hands back a real 400x300
 * JPEG for every shot. setUp builds the activity, fires the fake preview surface's callbacks so
 * the camera opens, and idles the main looper. Each test then clicks buttons or dispatches
 * synthetic touches. It checks the halves' bitmaps, display rectangles and image matrices, the
 * flash, focus and switch state, and the intent handed to the blend screen. JpegCamera's static
 * fields and MRYTCHAE_MainActivity's static bitmaps carry state between app and test, so setUp
 * resets them before each test.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.daldaren.splitcameramultiphotocloneyourself.imagezoom.MaskScrollImageViewTouch;
import com.daldaren.splitcameramultiphotocloneyourself.view.CameraView;
import com.daldaren.splitcameramultiphotocloneyourself.view.MainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera screen as the app builds it: MRYTCHAE_MainActivity, view.MainView, view.CameraView
 * and the two halves. Graphics run in Robolectric's default mode, where drawing through a matrix
 * leaves no pixels, so the halves are checked by the geometry they are drawn with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreenTest.JpegCamera.class)
public class CameraScreenTest {

    /** The camera device: every picture is a real 400x300 JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The camera whose parameters were set last. Tests read its flash mode and its previewing
         * or released state from here.
         */
        static Camera current;
        /**
         * The last callback given to autoFocus. This shadow never calls it, so tests call it by
         * hand to report focus success or failure.
         */
        static Camera.AutoFocusCallback focusCallback;
        /**
         * Counts autoFocus calls and is reset in setUp, so a retry after a failed focus shows up
         * as a second request.
         */
        static int focusRequests;
        /**
         * While true, open throws the way a refused camera service does.
         */
        static boolean refused;
        /**
         * The Camera instance this shadow is attached to. It is passed back to the JPEG callback
         * and recorded in current.
         */
        @RealObject Camera camera;

        @Implementation
        protected static Camera open() {
            if (refused) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            // Otherwise falls back to ShadowCamera's own open.
            return ShadowCamera.open();
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Stores the callback instead of answering, so the test decides when focus completes
            // and with what outcome.
            focusCallback = callback;
            focusRequests++;
        }

        @Implementation
        protected void setParameters(Camera.Parameters parameters) {
            // Records the camera being configured. After a camera switch, current follows the new
            // camera once it gets parameters.
            current = camera;
            super.setParameters(parameters);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A landscape 400x300 frame compressed at quality 90, so the app decodes real JPEG
            // bytes. The rotation test relies on this size: 400x300 before rotation and 300x400
            // after.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the JPEG callback runs, and it runs synchronously. The shutter and raw
            // callbacks are ignored.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    ActivityController<MRYTCHAE_MainActivity> controller;
    MRYTCHAE_MainActivity activity;
    MainView mainView;
    MaskScrollImageViewTouch left;
    MaskScrollImageViewTouch right;
    int side;

    @Before
    public void setUp() {
        // The halves live in static fields, so a previous test's hand-off bitmaps would otherwise
        // leak in.
        MRYTCHAE_MainActivity.bitmapleft = null;
        MRYTCHAE_MainActivity.bitmapright = null;
        JpegCamera.focusRequests = 0;
        JpegCamera.refused = false;
        // Drops camera infos added by the switch test, so other tests start from the default
        // camera set.
        ShadowCamera.clearCameraInfo();
        controller = Robolectric.buildActivity(MRYTCHAE_MainActivity.class).setup();
        activity = controller.get();
        mainView = activity.findViewById(R.id.size);
        left = mainView.findViewById(R.id.img_left);
        right = mainView.findViewById(R.id.img_right);
        // The square container's side, the unit for every expected rectangle below.
        side = activity.containerWidth;
        // The preview surface comes up: the camera opens and the preview starts.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(mainView.getCameraView())).getFakeSurfaceHolder();
        // Robolectric does not create the surface by itself. Calling surfaceCreated on each
        // registered callback is what opens the camera and starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The shot button takes a picture through JpegCamera. Idling runs the posted work that fills a
     * half before the test inspects it.
     */
    void shoot() {
        activity.findViewById(R.id.bottom_shot).performClick();
        idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    int drawableId(int viewId) {
        // Compares icons by the resource id their drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Where the half's image lies in view pixels. */
    static RectF imageRect(MaskScrollImageViewTouch half) {
        // Maps the bitmap's bounds through the current image matrix. A half is fully covered when
        // this rectangle contains its display layout.
        RectF rect = new RectF(0, 0, half.getImageBitmap().getWidth(), half.getImageBitmap().getHeight());
        half.getImageViewMatrix().mapRect(rect);
        return rect;
    }

    static void touch(View view, int action, float... xy) {
        // xy holds one x,y pair per pointer, and each pointer's id is its pair index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The action goes through unchanged, so pointer-index bits set by the caller pick the
        // pointer. The trailing arguments give zero meta and button state, precision 1, and zero
        // device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void twoShotsFillTheHalvesSaveTmpFilesAndHandOff() {
        shoot();
        // The camera state stays false while only one half is filled and turns true after the
        // second shot.
        assertFalse(mainView.getCameraState());
        assertEquals(side, left.getImageBitmap().getWidth());
        assertTrue(imageRect(left).contains(left.getDisplayLayout()));
        // In the left-right layout the left half covers the left half of the square container.
        assertEquals(new RectF(0, 0, side / 2f, side), left.getDisplayLayout());
        assertNull(right.getImageBitmap());

        shoot();
        assertTrue(mainView.getCameraState());
        assertTrue(imageRect(right).contains(right.getDisplayLayout()));
        assertEquals(R.drawable.img_camera_finish, drawableId(R.id.im_shot));
        assertTrue(shadowOf(JpegCamera.current).isReleased());
        int quality = MRYTCHAE_SysConfig.getmaxImageQuality();
        // Worked example: for a quality of 800, the expected width is 300 * 800 / 400 = 600. The
        // delta of 1 absorbs rounding.
        for (int i = 0; i < 2; i++) {
            File tmp = new File(MRYTCHAE_MainActivity.picFileNames[i]);
            // Compares only the last path parts: saved_folder, the hidden .tmp folder, then
            // tmppictureleft for index 0 or tmppictureright for index 1.
            assertEquals(MRYTCHAE_SysConfig.saved_folder + "/.tmp/" + (i == 0 ? "tmppictureleft" : "tmppictureright"),
                    tmp.getParentFile().getParentFile().getName() + "/.tmp/" + tmp.getName());
            // Cropped square: the capture's 300 px height scaled by quality / 400.
            assertEquals(300 * quality / 400, BitmapFactory.decodeFile(tmp.getPath()).getWidth(), 1);
        }

        // With both halves taken the shot button shows the finish icon, and clicking it hands off
        // to the blend screen.
        click(R.id.bottom_shot);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MRYTCHAE_SaveSplitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("leftright", next.getStringExtra("type"));
        // The right half's rectangle travels as int extras. In left-right it starts at the
        // container's midpoint and ends at the full side.
        assertEquals(side / 2, next.getIntExtra("imgRight_left", -1));
        assertEquals(side, next.getIntExtra("imgRight_right", -1));
        // Both halves are handed over as side-sized bitmaps in static fields, and the left view is
        // emptied.
        assertEquals(side, MRYTCHAE_MainActivity.bitmapleft.getWidth());
        assertEquals(side, MRYTCHAE_MainActivity.bitmapright.getHeight());
        assertNull(left.getImageBitmap());

        // Coming back, both halves are decoded again from the tmp files, in place.
        controller.pause().resume();
        // Advances the looper clock by 300 ms so work posted with a delay on resume also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(side, left.getImageBitmap().getWidth());
        assertEquals(side, right.getImageBitmap().getWidth());
        assertTrue(imageRect(right).contains(right.getDisplayLayout()));
    }

    @Test
    public void flashCyclesItsIconAndTheCameraMode() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btflash).getVisibility());
        // Flash starts on auto. Each click steps off, on, auto, and the camera's flash mode
        // follows the icon.
        assertEquals(R.drawable.img_flash_auto, drawableId(R.id.btflash));
        int[] icons = {R.drawable.img_flash_off, R.drawable.img_flash_on, R.drawable.img_flash_auto};
        String[] modes = {"off", "on", "auto"};
        for (int i = 0; i < 3; i++) {
            click(R.id.btflash);
            assertEquals(icons[i], drawableId(R.id.btflash));
            assertEquals(modes[i], JpegCamera.current.getParameters().getFlashMode());
        }
    }

    @Test
    public void focusShowsTheMarkerUntilTheCameraHasFocused() {
        View marker = mainView.findViewById(R.id.img_center_focus);
        click(R.id.btfocus);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // A failed focus is tried again.
        JpegCamera.focusCallback.onAutoFocus(false, JpegCamera.current);
        // The failed focus triggers a second autoFocus call, and the marker stays up.
        assertEquals(2, JpegCamera.focusRequests);
        assertEquals(View.VISIBLE, marker.getVisibility());
        JpegCamera.focusCallback.onAutoFocus(true, JpegCamera.current);
        assertEquals(View.INVISIBLE, marker.getVisibility());
        // The successful focus hides the marker and asks for no further focus.
        assertEquals(2, JpegCamera.focusRequests);
    }

    @Test
    public void switchTurnsToTheFrontCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers a back camera as id 0 and a front camera as id 1. The pause and resume makes
        // the activity read them, so the switch button becomes visible.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btCameraSwitch).getVisibility());

        click(R.id.btCameraSwitch);
        // Switching opens id 1, the front camera, which hides the flash and focus buttons.
        // Switching back reopens id 0 and shows flash again.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, mainView.getCameraInfoFacing());
        assertEquals(View.GONE, activity.findViewById(R.id.btflash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btfocus).getVisibility());
        click(R.id.btCameraSwitch);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btflash).getVisibility());
    }

    @Test
    public void aRefusedCameraIsReportedOnResume() {
        JpegCamera.refused = true;
        controller.pause().resume();
        // The exception text from the refused open appears as a toast.
        assertEquals("Fail to connect to camera service", ShadowToast.getTextOfLatestToast());
        JpegCamera.refused = false;
        controller.pause().resume();
        // The next resume, with the camera available, gets the preview running again.
        assertTrue(shadowOf(JpegCamera.current).isPreviewing());
    }

    @Test
    public void layoutToggleSwitchesLeftRightAndTopBottom() {
        click(R.id.bottom_template);
        assertEquals(MainView.LayoutType.TOPBOTTOM, mainView.getViewLayoutType());
        assertEquals(R.drawable.img_layout_horizontal, drawableId(R.id.im_template));
        // Top-bottom splits along the height: left takes the top half, right the bottom half.
        assertEquals(new RectF(0, 0, side, side / 2f), left.getDisplayLayout());
        assertEquals(new RectF(0, side / 2f, side, side), right.getDisplayLayout());

        shoot();
        shoot();
        click(R.id.bottom_shot);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("topbottom", next.getStringExtra("type"));
        // In top-bottom the right half's top edge is the midpoint.
        assertEquals(side / 2, next.getIntExtra("imgRight_top", -1));

        click(R.id.bottom_template);
        assertEquals(MainView.LayoutType.LEFTRIGHT, mainView.getViewLayoutType());
        assertEquals(R.drawable.img_layout_virtical, drawableId(R.id.im_template));
        // Toggling again returns to left-right, with the right half back on the right.
        assertEquals(new RectF(side / 2f, 0, side, side), right.getDisplayLayout());
    }

    @Test
    public void undoClearsTheLastShot() {
        shoot();
        shoot();
        // bt_right undoes the last shot. The right image is cleared, the shot icon returns and the
        // preview restarts.
        click(R.id.bt_right);
        assertFalse(mainView.getCameraState());
        assertNull(right.getImageBitmap());
        assertNotNull(left.getImageBitmap());
        assertEquals(R.drawable.img_camera_shot, drawableId(R.id.im_shot));
        assertTrue(shadowOf(JpegCamera.current).isPreviewing());

        click(R.id.bt_right);
        assertNull(left.getImageBitmap());
        // A second undo also clears the left half, and the right view is dimmed to alpha 0.3.
        assertEquals(0.3f, right.getAlpha(), 0.001f);
        shoot();
        assertNotNull(left.getImageBitmap());
        // The next shot fills the left half again, and with the right still empty the camera state
        // stays false.
        assertFalse(mainView.getCameraState());
    }

    @Test
    public void storedRotationTurnsTheNextShot() {
        final List<String> taken = new ArrayList<>();
        CameraView cameraView = mainView.getCameraView();
        // Wraps MainView's own listener, recording each bitmap's size before passing it on, so the
        // app's flow is unchanged.
        final CameraView.OnCameraPictureTakedListener mainViewListener = cameraView.mListener;
        cameraView.mListener = new CameraView.OnCameraPictureTakedListener() {
            @Override
            public void onCameraPictureTaked(Bitmap bitmap) {
                taken.add(bitmap.getWidth() + "x" + bitmap.getHeight());
                mainViewListener.onCameraPictureTaked(bitmap);
            }
        };
        shoot();
        Bitmap shot = left.getImageBitmap();

        // The rotation dialog: its first button turns the shot by 90 degrees, the second stores
        // the rotation for the camera in use and rewrites the tmp file.
        click(R.id.btRotation);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Turning the shot replaces the half's bitmap and recycles the old one.
        assertTrue(shot.isRecycled());
        assertNotSame(shot, left.getImageBitmap());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(90, MRYTCHAE_SysConfig.getBackCameraRotation());
        // The stored rotation belongs to the back camera only. The front camera keeps -1.
        assertEquals(-1, MRYTCHAE_SysConfig.getFrontCameraRotation());

        shoot();
        // The first shot arrives unrotated at 400x300. The second is turned by the stored 90
        // degrees to 300x400 before MainView gets it.
        assertEquals(List.of("400x300", "300x400"), taken);
    }

    @Test
    public void panAndPinchMoveAHalfWhileALockedHalfStays() {
        shoot();
        Matrix before = left.getImageViewMatrix();
        // A quarter of the side across and half-way down lies in the left half of the left-right
        // layout.
        touch(mainView, MotionEvent.ACTION_DOWN, side / 4f, side / 2f);
        touch(mainView, MotionEvent.ACTION_MOVE, side / 4f - 20, side / 2f - 10);
        touch(mainView, MotionEvent.ACTION_UP, side / 4f - 20, side / 2f - 10);
        // The upward part of the drag would open a gap at the bottom: it springs back.
        RectF moved = imageRect(left);
        // The half is side/2 wide while the image is side wide, so the 20 px shift left still
        // covers it and is kept.
        assertEquals(-20, moved.left, 0.01f);
        assertEquals(0, moved.top, 0.01f);
        // A drag that would open a gap in the half springs back when the finger is lifted.
        touch(mainView, MotionEvent.ACTION_DOWN, side / 4f, side / 2f);
        // From the -20 offset, moving right 60 would put the image's left edge at +40, inside the
        // half, so it springs back.
        touch(mainView, MotionEvent.ACTION_MOVE, side / 4f + 60, side / 2f);
        touch(mainView, MotionEvent.ACTION_UP, side / 4f + 60, side / 2f);
        assertTrue(imageRect(left).contains(left.getDisplayLayout()));

        float mid = side / 4f;
        touch(mainView, MotionEvent.ACTION_DOWN, mid - 10, side / 2f);
        // The second finger goes down, with pointer index 1 encoded in the action bits.
        touch(mainView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), mid - 10, side / 2f, mid + 10, side / 2f);
        touch(mainView, MotionEvent.ACTION_MOVE, mid - 20, side / 2f, mid + 20, side / 2f);
        touch(mainView, MotionEvent.ACTION_UP, mid - 20, side / 2f);
        // The fingers spread from 20 px apart to 40 px apart, so the image scales by 2 and its
        // width goes from side to 2 * side.
        assertEquals(2 * side, imageRect(left).width(), 0.5f);
        assertNotEquals(before, left.getImageViewMatrix());

        // While locked, the half takes no touches.
        left.setLockTouch(true);
        Matrix locked = left.getImageViewMatrix();
        touch(left, MotionEvent.ACTION_DOWN, side / 4f, side / 2f);
        touch(left, MotionEvent.ACTION_MOVE, side / 4f - 30, side / 2f);
        // Touches dispatched straight to the locked half leave its matrix unchanged.
        assertEquals(locked, left.getImageViewMatrix());
    }

    @Test
    public void eachHalfDrawsOnlyInsideItsRectangle() {
        shoot();
        shoot();
        final List<RectF> clips = new ArrayList<>();
        // Records each clipRect(RectF) call made during draw. It copies each rect so the record
        // keeps the value at call time.
        Canvas canvas = new Canvas(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)) {
            @Override
            public boolean clipRect(RectF rect) {
                clips.add(new RectF(rect));
                return super.clipRect(rect);
            }
        };
        mainView.draw(canvas);
        // Exactly two clips, left then right, equal to the two halves' display rectangles.
        assertEquals(List.of(new RectF(0, 0, side / 2f, side), new RectF(side / 2f, 0, side, side)), clips);
    }

    @Test
    public void draggingTheDividerMovesTheHalvesAndTheHandOff() {
        shoot();
        shoot();
        View drag = mainView.findViewById(R.id.img_drag);
        // Starts the drag on the centre of the divider handle.
        float x = drag.getLeft() + drag.getWidth() / 2f;
        touch(mainView, MotionEvent.ACTION_DOWN, x, side / 2f);
        touch(mainView, MotionEvent.ACTION_MOVE, side * 0.3f, side / 2f);
        touch(mainView, MotionEvent.ACTION_UP, side * 0.3f, side / 2f);
        // The divider follows the finger to 30% of the side, truncated to int. For example, a side
        // of 720 gives 216.
        int cx = (int) (side * 0.3f);
        assertEquals(new RectF(0, 0, cx, side), left.getDisplayLayout());
        assertEquals(new RectF(cx, 0, side, side), right.getDisplayLayout());

        click(R.id.bottom_shot);
        // The hand-off carries the moved seam as the right half's left edge.
        assertEquals(cx, shadowOf(activity).getNextStartedActivity().getIntExtra("imgRight_left", -1));
    }
}
