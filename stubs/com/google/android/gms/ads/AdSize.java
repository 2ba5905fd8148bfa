// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the banner sizes.
package com.google.android.gms.ads;

/**
 * Bare names here; the SDK's AdSize constants carry a width and a height.
 */
public enum AdSize {
    BANNER, FULL_BANNER, LEADERBOARD, SMART_BANNER
}
