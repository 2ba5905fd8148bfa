/*
 * Shows a banner ad inside a FrameLayout whose Context must be an Activity that also implements
 * LifecycleActivity. Each constructor calls refreshAd. When the "palau" preference is true or
 * unset, refreshAd destroys any previous AdView and builds a new one sized by adSize. It ties that
 * view's resume, pause and destroy to the activity, then loads it through an AsyncKeywordTask. The
 * task reads a profile and the newest saved suggestion in compute, then builds the request in
 * onResult. The adSize and orientation fields link the listeners: a landscape no-fill switches to
 * a fixed size, and rotating back to portrait rebuilds a smart banner.
 */
package me.belratro.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.vkmusicandvideo.hardon.R;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.belratro.activity.LifecycleActivity;
import me.belratro.activity.LifecycleCallbacks;
import me.belratro.model.UserProfile;
import me.belratro.settings.AdConsent;
import me.belratro.data.ProfileSource;
import me.belratro.task.AsyncKeywordTask;
import me.belratro.provider.MySuggestionProvider;

public class AdFrame extends FrameLayout {

    public static final String NR = "nr";
    public static final String CA = "ca-app-pub-0000000000000000/";
    public static final String AL = "al";
    public static final String VO = "vo";
    public static final String VV = "vv";
    private static final String RU = "ru";
    private static final String INTERNATIONAL = "international";
    private static final String RESTRICTED = "restricted";
    private static final String MV = "mv";
    private static final String YANDEX = "yandex";
    private static final String AMAZON = "amazon";
    private static final String UA = "ua";
    /**
     * Static, so the cached unit ids are shared by every AdFrame; null means not yet looked up.
     */
    private static String regionalUnitId;
    private static String defaultUnitId;
    /**
     * Set at the end of each refreshAd. The no-fill listener and isPortrait compare against it to
     * know the orientation the current ad was built in.
     */
    private int orientation;
    /**
     * Null until buildAndLoad installs it, so configuration changes before the first request is
     * built are ignored.
     */
    private ConfigChangeListener configListener;
    /**
     * Kept so the next refreshAd can unregister and destroy the old AdView before replacing it.
     */
    private LifecycleCallbacks adViewCallbacks;
    /**
     * Changed only by the no-fill fallback, which sets it to getSize(). After that, neither the
     * fallback nor the portrait rebuild fires again, so refreshes cannot loop.
     */
    private AdSize adSize = AdSize.SMART_BANNER;

    /**
     * Loads an ad during construction, so the context must be castable to both Activity and
     * LifecycleActivity unless "palau" is false.
     */
    public AdFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshAd();
    }

    public AdFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshAd();
    }

    public AdFrame(Context context) {
        super(context);
        refreshAd();
    }

    private void setOnConfigurationChangedListener(ConfigChangeListener listener) {
        configListener = listener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // Forwards the change only once an ad request has been built.
        if (configListener != null) {
            configListener.onConfigChanged(newConfig);
        }
    }

    /**
     * Runs from the task's compute step. It queries the suggestions path of MySuggestionProvider
     * for the "query" column sorted by "date desc", so the first row is the most recent entry. It
     * returns null when the cursor has no rows.
     */
    private String getKeyword() {
        String keyword = null;
        Uri uri = new Uri.Builder().authority(MySuggestionProvider.AUTHORITY).appendPath("suggestions").scheme("content").build();

        String[] projection = {"query"};

        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, "date desc");

        if (cursor.moveToNext()) {
            keyword = cursor.getString(0);
        }
        cursor.close();

        return keyword;
    }

    /**
     * Builds the map on first call and stores the value found under RU; later calls return the
     * stored field.
     */
    public static String getRegionalUnitId() {
        if (regionalUnitId == null) {
            final Map<String, String> adUnitIds = new HashMap<String, String>() {{
                put(NR, CA + "0000000000");
                put(AL, CA + "0000000000");
            }};
            regionalUnitId = adUnitIds.get(RU);
        }
        return regionalUnitId;
    }

    /**
     * Builds the map once and stores only the entry under RU in defaultUnitId.
     */
    private static String getDefaultUnitId() {
        if (defaultUnitId == null) {

            final Map<String, String> adUnitIds = new HashMap<String, String>() {{
                put(RU, CA + "0000000000");
                put(INTERNATIONAL, CA + "0000000000");
                put(RESTRICTED, CA + "0000000000");
                put(NR, CA + "0000000000");
                put(VO, CA + "0000000000");
                put(AL, CA + "0000000000");
                put(VV, CA + "0000000000");
                put("site", CA + "0000000000");
                put(MV, CA + "0000000000");
                put(YANDEX, CA + "0000000000");
                put(AMAZON, CA + "0000000000");
                put(UA, CA + "0000000000");

            }};
            defaultUnitId = adUnitIds.get(RU);
        }
        return defaultUnitId;
    }

    /**
     * Fallback size for a smart banner with no fill: LEADERBOARD on tablet_10 devices, FULL_BANNER
     * on other tablets, BANNER otherwise.
     */
    private AdSize getSize() {
        AdSize bannerSize;
        if (getContext().getResources().getBoolean(R.bool.tablet_10)) {
            bannerSize = AdSize.LEADERBOARD;
        } else {
            bannerSize = isTablet() ? AdSize.FULL_BANNER : AdSize.BANNER;
        }
        return bannerSize;
    }

    private boolean isTablet() {
        return getContext().getResources().getBoolean(R.bool.tablet);

    }

    private void refreshAd() {
        // A missing preference counts as true. When it is false, nothing is built and orientation
        // is not recorded.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("palau", true)) {
            final Activity activity = (Activity) getContext();
            final LifecycleActivity lifecycleActivity = (LifecycleActivity) getContext();
            // Unregisters and destroys the old view's callbacks before removeAllViews, so the
            // discarded AdView stops receiving activity lifecycle calls.
            if (adViewCallbacks != null) {
                lifecycleActivity.unregisterCallbacks(adViewCallbacks);
                adViewCallbacks.onDestroy();
            }
            removeAllViews();
            // AdNetwork has ADMOB as its only constant, so this branch is the one taken.
            switch (AdNetwork.getCurrent()) {
                case ADMOB: {
                    final AdView adView = new AdView(activity);
                    adView.setAdUnitId(getDefaultUnitId());
                    adView.setAdSize(adSize);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // Smart banner had no fill in landscape: fall back to a fixed size
                            if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                                // For example, a phone in landscape gets no fill for SMART_BANNER.
                                // adSize becomes BANNER and the view is rebuilt. A second no-fill
                                // then fails the SMART_BANNER check and stops.
                                if (adSize == AdSize.SMART_BANNER && AdFrame.this.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    adSize = getSize();
                                    refreshAd();
                                }
                            }
                        }
                    });
                    addView(adView);
                    // Relays the activity's lifecycle to this AdView until the next refreshAd
                    // replaces it.
                    adViewCallbacks = new LifecycleCallbacks() {
                        @Override
                        public void onResume() {
                            adView.resume();
                        }

                        @Override
                        public void onPause() {
                            adView.pause();
                        }

                        @Override
                        public void onDestroy() {
                            adView.destroy();
                        }
                    };
                    lifecycleActivity.registerCallbacks(adViewCallbacks);


                    new AsyncKeywordTask() {
                        // Written in fetchKeyword during compute and read later in buildAndLoad.
                        UserProfile userProfile;

                        @Override
                        public void onResult(Object obj, Exception err) {

                            // The keyword is null when getKeyword found no suggestions.
                            buildAndLoad((String) obj, err);

                        }

                        @Override
                        public Object compute() {


                            return fetchKeyword();
                        }

                        public String fetchKeyword() {
                            userProfile = ProfileSource.getProfile();
                            return getKeyword();
                        }

                        public void buildAndLoad(final String keyword, Exception err) {
                            final AdRequest.Builder requestBuilder = new AdRequest.Builder()
                                    .addKeyword(keyword);
                            // Birthday and gender are added only when AdConsent allows targeting;
                            // otherwise the request carries just the keyword.
                            if (AdConsent.isTargetingAllowed()) {
                                Date birthday = null;
                                Integer gender = null;
                                if (userProfile != null) {
                                    birthday = userProfile.getBirthday();
                                    gender = userProfile.getGender();
                                }
                                if (birthday != null) {
                                    requestBuilder.setBirthday(birthday);
                                }
                                if (gender != null) {
                                    // Map the profile's gender code to the AdMob constant
                                    Integer adMobGender = null;
                                    // Profile codes 0, 1 and 2 map to unknown, female and male.
                                    switch (gender) {
                                        case 0:
                                            adMobGender = AdRequest.GENDER_UNKNOWN;
                                            break;
                                        case 1:
                                            adMobGender = AdRequest.GENDER_FEMALE;
                                            break;
                                        case 2:
                                            adMobGender = AdRequest.GENDER_MALE;
                                            break;
                                    }
                                    requestBuilder.setGender(adMobGender);
                                }
                            }
                            adView.loadAd(requestBuilder.build());
                            // Installed after loadAd, so rotations before the first request do
                            // nothing.
                            setOnConfigurationChangedListener(new ConfigChangeListener() {
                                @Override
                                public void onConfigChanged(Configuration newConfig) {
                                    // Rebuilds only a smart banner, and only when rotating from
                                    // the recorded landscape to portrait. For example, landscape
                                    // to portrait triggers refreshAd, while portrait to landscape
                                    // does nothing.
                                    if (adSize == AdSize.SMART_BANNER) {
                                        if (isPortrait(newConfig)) {
                                            refreshAd();
                                        }
                                    }
                                }
                            });
                        }
                    }.execute();

                    break;
                }
            }
            // Records the baseline that isPortrait and the no-fill check compare against.
            orientation = getResources().getConfiguration().orientation;
        }

    }

    /**
     * Inner class, so isPortrait can read the enclosing view's recorded orientation.
     */
    abstract class ConfigChangeListener {
        public abstract void onConfigChanged(Configuration newConfig);

        // True when the view was laid out in landscape and is now rotated to portrait
        boolean isPortrait(Configuration newConfig) {
            return AdFrame.this.orientation == Configuration.ORIENTATION_LANDSCAPE && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        }


    }

    /**
     * getCurrent defaults to ADMOB on first use and caches it in a static field.
     */
    public enum AdNetwork {
        ADMOB;

        private static AdNetwork current;

        public static AdNetwork getCurrent() {
            if (current == null) current = ADMOB;
            return current;
        }

    }
}
