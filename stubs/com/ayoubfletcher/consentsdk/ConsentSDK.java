// Stand-in for the ad consent library (not served here). There is no location service: the user
// counts as outside the EEA unless a test's own call says otherwise. checkConsent shows a plain
// consent dialog and reports when the user answers it.
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    private static boolean userLocationWithinEea = false;

    private final Context context;
    private final String privacyPolicy;

    public static abstract class ConsentCallback {
        public abstract void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {
        public static Dialog dialog;

        private final Context context;
        private String privacyPolicy = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyPolicy) {
            this.privacyPolicy = privacyPolicy;
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context, privacyPolicy);
        }
    }

    private ConsentSDK(Context context, String privacyPolicy) {
        this.context = context;
        this.privacyPolicy = privacyPolicy;
    }

    public void checkConsent(final ConsentCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onResult(true);
            }
        };
        Builder.dialog = new AlertDialog.Builder(context)
                .setMessage("May ads be personalised for you? Privacy policy: " + privacyPolicy)
                .setPositiveButton("Yes", answer)
                .setNegativeButton("No", answer)
                .setCancelable(false)
                .create();
        Builder.dialog.show();
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return userLocationWithinEea;
    }

    /** For tests only: where the user is taken to be. */
    public static void setUserLocationWithinEea(boolean withinEea) {
        userLocationWithinEea = withinEea;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }
}
