/*
 * Robolectric tests for the start screen: launching through the launcher intent, the permission
 * request and how the activity reacts to its answer, the consent dialog inside the EEA, where each
 * button leads, and the privacy page. Helpers start the activity through resume, click a view and
 * take the activity it launched from the shadow, and deliver a permission answer through the
 * framework's own dispatch path. The consent stub's EEA flag is static, so tearDown clears it
 * after each test.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.daldaren.splitcameramultiphotocloneyourself.application.MRYTCHAE_InstaSplitlensApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Order matters: requests are compared with assertArrayEquals, and answer() pairs its results
     * with these names by position.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        // The stub keeps this flag in a static field; clearing it keeps other tests outside the
        // EEA.
        ConsentSDK.setUserLocationWithinEea(false);
    }

    static MRYTCHAE_StartActivity start() {
        // setupActivity runs create, start and resume and makes the activity visible.
        return Robolectric.setupActivity(MRYTCHAE_StartActivity.class);
    }

    static Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns the next launch the shadow recorded, or null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherStartsWithApplicationShowsButtonsAndAsksPermissions() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MRYTCHAE_InstaSplitlensApplication);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one launcher activity must exist, and it must be the start screen.
        assertEquals(1, found.size());
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        assertTrue(activity instanceof MRYTCHAE_StartActivity);
        // Each button must be shown and have a laid-out size, not merely exist in the tree.
        for (int id : new int[]{R.id.btnStart, R.id.btnAlbum, R.id.shareBtn, R.id.rateBtn, R.id.moreBtn, R.id.privacyBtn}) {
            View button = activity.findViewById(id);
            assertTrue(button.isShown());
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Request code 100 is the one answer() sends back.
        assertEquals(100, request.requestCode);
    }

    /** The system's answer to a permission request, delivered as the system delivers it. */
    static void answer(Activity activity, int... results) throws Exception {
        // Names and results go in the extras the framework reads when it hands a permission answer
        // to the activity.
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public, so reflection reaches it; calling it
        // rather than onRequestPermissionsResult runs the answer through the same path as a real
        // one.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, 100, data);
    }

    @Test
    public void permissionsAreAskedAgainWhileAnyIsMissingAndMayBeAsked() throws Exception {
        MRYTCHAE_StartActivity activity = start();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Only CAMERA is granted on the application, matching the granted first entry of the
        // answer below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // WRITE_EXTERNAL_STORAGE may still be asked, so the activity should request again; a new
        // request object proves it did.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, second);
        assertArrayEquals(PERMISSIONS, second.requestedPermissions);

        // With everything granted, the answer brings no new request, and a freshly started screen
        // asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        answer(activity, 0, 0, 0);
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(start()).getLastRequestedPermission());

        // Refused with "don't ask again", a permission shows no rationale: asking again would be
        // refused at once, so it is not asked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        answer(activity, PackageManager.PERMISSION_DENIED, 0, 0);
        assertSame(second, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void consentDialogIsAskedOnceInsideTheEea() {
        ConsentSDK.setUserLocationWithinEea(true);
        MRYTCHAE_StartActivity activity = start();
        // The dialog is up and permissions wait for it, so none have been requested yet.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Start and Album open at once while the answer is pending and no ad is loaded yet.
        assertEquals(MRYTCHAE_MainActivity.class.getName(), clickAndGetStarted(activity, R.id.btnStart).getComponent().getClassName());
        assertEquals(MRYTCHAE_MyWork.class.getName(), clickAndGetStarted(activity, R.id.btnAlbum).getComponent().getClassName());

        // Answering No still counts as an answer; idling the main looper lets the posted work run,
        // after which the dialog is gone and permissions are requested.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // After a reset, a new start shows no dialog, so the answer is remembered across
        // activities.
        ShadowAlertDialog.reset();
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void buttonsOpenTheirScreensAndLinks() {
        MRYTCHAE_StartActivity activity = start();
        String pkg = activity.getPackageName();
        assertEquals(MRYTCHAE_MainActivity.class.getName(), clickAndGetStarted(activity, R.id.btnStart).getComponent().getClassName());
        assertEquals(MRYTCHAE_MyWork.class.getName(), clickAndGetStarted(activity, R.id.btnAlbum).getComponent().getClassName());
        assertEquals(MRYTCHAE_PrivacyPolicy.class.getName(), clickAndGetStarted(activity, R.id.privacyBtn).getComponent().getClassName());

        // Share opens a chooser around a plain-text intent carrying the app's store link.
        Intent chooser = clickAndGetStarted(activity, R.id.shareBtn);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, send.getStringExtra(Intent.EXTRA_TEXT));

        // More apps opens the URI in the moreapp string; rate opens the market: URI for this
        // package.
        assertEquals(Uri.parse(activity.getString(R.string.moreapp)), clickAndGetStarted(activity, R.id.moreBtn).getData());
        assertEquals(Uri.parse("market://details?id=" + pkg), clickAndGetStarted(activity, R.id.rateBtn).getData());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStore() {
        MRYTCHAE_StartActivity activity = start();
        // checkActivities(true) makes starting an intent with no matching activity throw, as on a
        // device. Only the http store page gets a handler, so the market link fails and rate must
        // fall back to the web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // A made-up browser entry is enough for the web intent to resolve.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        assertEquals(web, clickAndGetStarted(activity, R.id.rateBtn).getData());
    }

    @Test
    public void privacyPolicyShowsThePageShippedInTheAssets() throws Exception {
        MRYTCHAE_PrivacyPolicy policy = Robolectric.setupActivity(MRYTCHAE_PrivacyPolicy.class);
        String url = policy.getString(R.string.privacy_link);
        // The WebView must load exactly the privacy_link string.
        assertEquals(url, shadowOf(policy.webView).getLastLoadedUrl());
        assertTrue(url.startsWith("file:///android_asset/"));
        // Opening the path after the asset prefix throws if the page is not among the assets,
        // failing the test.
        policy.getAssets().open(url.substring("file:///android_asset/".length())).close();
    }
}
