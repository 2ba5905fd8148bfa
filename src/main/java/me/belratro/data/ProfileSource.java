/*
 * Process-wide single slot: any code can read the current profile without holding a reference to
 * sign-in.
 */
package me.belratro.data;

import me.belratro.model.UserProfile;

/**
 * Holds the signed-in user's profile, which sign-in hands in; null when nobody is signed in.
 */
public class ProfileSource {

    /**
     * Volatile, so a profile set on one thread is seen by readers on any other.
     */
    private static volatile UserProfile profile;

    public static UserProfile getProfile() {
        return profile;
    }

    public static void setProfile(UserProfile userProfile) {
        profile = userProfile;
    }
}
