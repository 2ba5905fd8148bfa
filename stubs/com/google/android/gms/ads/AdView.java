// Stand-in for the Google Mobile Ads SDK, which no registry here serves. No ad server is reachable, so
// it answers nothing by itself: it keeps what it was given, and a test plays the network through its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private AdRequest request;
    private String state;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Only stores the request; the SDK's AdView fetches an ad and reports the outcome to its
     * listener.
     */
    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    /** The last request loaded, null before the first. */
    public AdRequest getRequest() {
        return request;
    }

    /**
     * Only records a label here, as pause and destroy do too.
     */
    public void resume() {
        state = "resumed";
    }

    public void pause() {
        state = "paused";
    }

    public void destroy() {
        state = "destroyed";
    }

    public String getState() {
        return state;
    }
}
