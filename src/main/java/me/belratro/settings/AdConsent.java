/*
 * Static switch shared by the consent form and ad requests, read from any thread.
 */
package me.belratro.settings;

/**
 * The user's answer on ad targeting, which the consent form records. No targeting until it does.
 */
public class AdConsent {

    /**
     * A boolean field starts false, so targeting stays off until set.
     */
    private static volatile boolean targetingAllowed;

    public static boolean isTargetingAllowed() {
        return targetingAllowed;
    }

    public static void setTargetingAllowed(boolean allowed) {
        targetingAllowed = allowed;
    }
}
