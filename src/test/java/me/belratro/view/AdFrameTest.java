/*
 * Runs the ad frame inside a real MainActivity under Robolectric, playing the ad network by
 * calling each AdView's listener. AsyncTasks go to a paused executor, so none of the frame's
 * background work finishes until finishTasks runs it and then drains the main looper. Each test
 * builds fresh activities with start(), and the profile and consent statics are cleared after
 * every test.
 */
package me.belratro.view;

import static java.util.Collections.singleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

import me.belratro.activity.MainActivity;
import me.belratro.data.ProfileSource;
import me.belratro.model.UserProfile;
import me.belratro.provider.MySuggestionProvider;
import me.belratro.settings.AdConsent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdFrameTest {

    /**
     * Holds every AsyncTask body until runAll, so the test decides when background work completes.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private ActivityController<MainActivity> controller;

    @Before
    public void holdBackgroundTasks() {
        // Runs before any activity starts, so every AsyncTask the frame launches lands on the held
        // executor rather than the default one.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void signOut() {
        // These statics outlive an activity and could carry one test's profile or consent into the
        // next.
        ProfileSource.setProfile(null);
        AdConsent.setTargetingAllowed(false);
    }

    private void finishTasks() {
        // Background first, then the looper: a task posts its onPostExecute to the main thread
        // only when its background part returns, so idling first would leave that result queued.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdFrame start() {
        // setup() takes the activity through create, start and resume; finishTasks then lets any
        // work the frame queued complete.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        finishTasks();
        // The root of the main layout is the AdFrame, the first child of android.R.id.content.
        return (AdFrame) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static AdView adView(AdFrame frame) {
        // Tests call this again after each event, since a fallback can put a different AdView in
        // this slot.
        return (AdView) frame.getChildAt(0);
    }

    /** Plays the ad network's failure for the frame's AdView; returns the AdView the frame holds then. */
    private AdView fail(AdFrame frame, int errorCode) {
        // The stub AdView never answers by itself, so this calls the listener the frame set, as
        // the network would.
        adView(frame).getAdListener().onAdFailedToLoad(errorCode);
        finishTasks();
        return adView(frame);
    }

    private void rotate(String qualifiers) {
        // The qualifiers change before configurationChange, so the frame sees the new orientation
        // and screen width.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        finishTasks();
    }

    @Test
    public void startsWithOneSmartBannerLoaded() {
        AdFrame frame = start();
        assertEquals(1, frame.getChildCount());
        // The first unit id is AdFrame.CA followed by ten zeros.
        assertEquals(AdFrame.CA + "0000000000", adView(frame).getAdUnitId());
        assertEquals(AdSize.SMART_BANNER, adView(frame).getAdSize());
        // A non-null request means loadAd had run by the time the queued tasks finished.
        assertNotNull(adView(frame).getRequest());
        // With one AdView up, the current network is ADMOB and no regional unit id is set.
        assertEquals(AdFrame.AdNetwork.ADMOB, AdFrame.AdNetwork.getCurrent());
        assertNull(AdFrame.getRegionalUnitId());
    }

    @Test
    public void adsOffLeaveTheFrameEmpty() {
        // With the "palau" preference false the frame adds no AdView; the other tests never set
        // the key, and they do get one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("palau", false).commit();
        assertEquals(0, start().getChildCount());
    }

    @Test
    public void keywordIsTheNewestSavedQuery() {
        // With no saved query the keyword set holds a single null, not an empty set.
        assertEquals(singleton(null), adView(start()).getRequest().getKeywords());
        save("older", 1000);
        // The row with the later date, 2000, which here is also the last one inserted, supplies
        // the keyword.
        save("newer", 2000);
        assertEquals(singleton("newer"), adView(start()).getRequest().getKeywords());
    }

    private static void save(String query, long date) {
        // Writes straight into the provider's suggestions table through its query and date
        // columns.
        ContentValues values = new ContentValues();
        values.put("query", query);
        values.put("date", date);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://" + MySuggestionProvider.AUTHORITY + "/suggestions"), values);
    }

    @Test
    public void profileReachesTheRequestOnlyWithConsent() {
        Date birthday = new Date(0);
        ProfileSource.setProfile(new UserProfile(birthday, 2));
        AdRequest request = adView(start()).getRequest();
        // Without consent, a signed-in profile adds neither birthday nor gender.
        assertNull(request.getBirthday());
        assertNull(request.getGender());

        AdConsent.setTargetingAllowed(true);
        // The index is the profile's gender code: 0 maps to GENDER_UNKNOWN, 1 to GENDER_FEMALE and
        // 2 to GENDER_MALE. So code 1 must become the constant 2, not stay 1.
        int[] genders = {AdRequest.GENDER_UNKNOWN, AdRequest.GENDER_FEMALE, AdRequest.GENDER_MALE};
        for (int code = 0; code < genders.length; code++) {
            ProfileSource.setProfile(new UserProfile(birthday, code));
            request = adView(start()).getRequest();
            assertEquals(birthday, request.getBirthday());
            assertEquals(genders[code], (int) request.getGender());
        }

        ProfileSource.setProfile(null);
        // Consent alone adds nothing when nobody is signed in.
        request = adView(start()).getRequest();
        assertNull(request.getBirthday());
        assertNull(request.getGender());
    }

    @Test
    public void noFillInLandscapeFallsBackOnceToTheDeviceSize() {
        AdFrame frame = start();
        AdView smart = adView(frame);
        // Under the default qualifiers, a no-fill leaves the smart banner in place.
        assertSame(smart, fail(frame, AdRequest.ERROR_CODE_NO_FILL));

        // Each landscape width pairs with the fixed size expected after the fallback: plain land
        // gives BANNER, sw600dp FULL_BANNER, sw720dp LEADERBOARD.
        String[] qualifiers = {"land", "sw600dp-land", "sw720dp-land"};
        AdSize[] sizes = {AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LEADERBOARD};
        for (int i = 0; i < sizes.length; i++) {
            RuntimeEnvironment.setQualifiers(qualifiers[i]);
            frame = start();
            smart = adView(frame);
            // An internal error does not trigger the fallback; only the no-fill that follows does.
            assertSame(smart, fail(frame, AdRequest.ERROR_CODE_INTERNAL_ERROR));
            AdView fixed = fail(frame, AdRequest.ERROR_CODE_NO_FILL);
            assertEquals(sizes[i], fixed.getAdSize());
            assertNotNull(fixed.getRequest());
            // The fallback happens once: a second no-fill keeps the same fixed AdView.
            assertSame(fixed, fail(frame, AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    @Test
    public void turningToPortraitReloadsTheSmartBannerUntilTheFallback() {
        RuntimeEnvironment.setQualifiers("land");
        AdFrame frame = start();
        AdView landscape = adView(frame);
        // Rotating makes the same frame replace the landscape view with a fresh smart banner that
        // has its own request.
        rotate("port");
        AdView portrait = adView(frame);
        assertNotSame(landscape, portrait);
        assertEquals(AdSize.SMART_BANNER, portrait.getAdSize());
        assertNotNull(portrait.getRequest());

        RuntimeEnvironment.setQualifiers("land");
        frame = start();
        AdView fixed = fail(frame, AdRequest.ERROR_CODE_NO_FILL);
        assertEquals(AdSize.BANNER, fixed.getAdSize());
        // Once the frame has fallen back, turning to portrait keeps the fixed AdView instead of
        // restoring the smart banner.
        rotate("port");
        assertSame(fixed, adView(frame));
    }

    @Test
    public void activityLifecycleReachesTheCurrentAdViewAndARefreshDestroysTheOld() {
        RuntimeEnvironment.setQualifiers("land");
        AdFrame frame = start();
        AdView smart = adView(frame);
        AdView fixed = fail(frame, AdRequest.ERROR_CODE_NO_FILL);
        // The replaced smart banner is destroyed at the swap.
        assertEquals("destroyed", smart.getState());
        controller.pause();
        assertEquals("paused", fixed.getState());
        controller.resume();
        assertEquals("resumed", fixed.getState());
        // Pause and resume reach only the current AdView; the old one stays destroyed.
        assertEquals("destroyed", smart.getState());
        // Pause, stop and destroy in Android's order leave the fixed AdView destroyed.
        controller.pause().stop().destroy();
        assertEquals("destroyed", fixed.getState());
    }
}
