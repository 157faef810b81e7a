/*
 * Static app settings: image sizes chosen by tier and by the application's memory flags, and the
 * back and front camera rotations stored through MRYTCHAE_StoreUtil under the "Setting" group.
 * Rotations are saved as decimal strings and parsed back into ints, with -1 when nothing is
 * stored.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import com.daldaren.splitcameramultiphotocloneyourself.application.MRYTCHAE_InstaSplitlensApplication;
import com.daldaren.splitcameramultiphotocloneyourself.store.MRYTCHAE_StoreUtil;

public class MRYTCHAE_SysConfig {
    /**
     * Returned unchanged by getImageQuality when the tag is none of the three modes.
     */
    static final int onLoad_Resolution = 960;
    public static final String saved_folder = "InstaSplit";

    public static int getmaxImageQuality(){
        return getImageQuality("high");
    }

    /**
     * The low-memory flag is checked before the large-memory flag, so a device with both set gets
     * the low value. high gives 720, 960 or 800 (low, large, other), middle gives 600, 960 or 800,
     * and lower gives 480, 800 or 612.
     */
    public static int getImageQuality(String tag) { //Modes : "high", "middle", "lower"
        int MaxQuality = onLoad_Resolution;
        if (tag == "high") {
            if (MRYTCHAE_InstaSplitlensApplication.isLowMemoryDevice) {
                MaxQuality = 720;
            } else if (MRYTCHAE_InstaSplitlensApplication.islargeMemoryDevice) {
                MaxQuality = 960;
            } else {
                MaxQuality = 800;
            }
        } else if (tag == "middle") {
            if (MRYTCHAE_InstaSplitlensApplication.isLowMemoryDevice) {
                MaxQuality = 600;
            } else if (MRYTCHAE_InstaSplitlensApplication.islargeMemoryDevice) {
                MaxQuality = 960;
            } else {
                MaxQuality = 800;
            }
        } else if (tag == "lower") {
            if (MRYTCHAE_InstaSplitlensApplication.isLowMemoryDevice) {
                MaxQuality = 480;
            } else if (MRYTCHAE_InstaSplitlensApplication.islargeMemoryDevice) {
                MaxQuality = 800;
            } else {
                MaxQuality = 612;
            }
        }
        return MaxQuality;
    }

    public static int getBackCameraRotation() {
        String value = MRYTCHAE_StoreUtil.get(MRYTCHAE_InstaSplitlensApplication.getContext(), "Setting", "BackCameraRotation");
        // -1 means no rotation is stored. A stored non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        if (value == null) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    public static void setBackCameraRotation(int degree) {
        // Stored as the decimal string of the degree, for example "90", which
        // getBackCameraRotation parses back to 90.
        MRYTCHAE_StoreUtil.save(MRYTCHAE_InstaSplitlensApplication.getContext(), "Setting", "BackCameraRotation", String.valueOf(degree));
    }

    public static int getFrontCameraRotation() {
        String value = MRYTCHAE_StoreUtil.get(MRYTCHAE_InstaSplitlensApplication.getContext(), "Setting", "FrontCameraRotation");
        // As with the back camera, -1 stands for no stored rotation.
        if (value == null) {
            return -1;
        }
        return Integer.parseInt(value);
    }

    public static void setFrontCameraRotation(int degree) {
        MRYTCHAE_StoreUtil.save(MRYTCHAE_InstaSplitlensApplication.getContext(), "Setting", "FrontCameraRotation", String.valueOf(degree));
    }
}
