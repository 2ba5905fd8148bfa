/*
 * Launcher that inflates the main layout and relays its own resume, pause and destroy to every
 * registered LifecycleCallbacks, in registration order. Callbacks hear resume after the super
 * call, but pause and destroy before it, so listeners act while the activity is resumed. All calls
 * come on the main thread, so the list needs no locking.
 */
package me.belratro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.vkmusicandvideo.hardon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher. Its layout holds the AdFrame, which registers a callback for its current AdView.
 */
public class MainActivity extends Activity implements LifecycleActivity {

    /**
     * An ArrayList, so an object registered twice is called twice and unregister drops one entry.
     * Nothing may register or unregister from inside a callback during a loop, because the list's
     * iterator would throw ConcurrentModificationException.
     */
    private final List<LifecycleCallbacks> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    @Override
    public void registerCallbacks(LifecycleCallbacks lifecycleCallbacks) {
        callbacks.add(lifecycleCallbacks);
    }

    @Override
    public void unregisterCallbacks(LifecycleCallbacks lifecycleCallbacks) {
        callbacks.remove(lifecycleCallbacks);
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifecycleCallbacks lifecycleCallbacks : callbacks) {
            lifecycleCallbacks.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (LifecycleCallbacks lifecycleCallbacks : callbacks) {
            lifecycleCallbacks.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (LifecycleCallbacks lifecycleCallbacks : callbacks) {
            lifecycleCallbacks.onDestroy();
        }
        super.onDestroy();
    }
}
