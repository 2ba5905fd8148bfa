// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the ad network's answers.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
