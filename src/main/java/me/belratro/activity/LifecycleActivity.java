/*
 * MainActivity implements this, calling every registered callbacks object in the order it
 * registered.
 */
package me.belratro.activity;

/**
 * An activity that hands its resume, pause and destroy on to the registered callbacks.
 */
public interface LifecycleActivity {

    void registerCallbacks(LifecycleCallbacks callbacks);

    void unregisterCallbacks(LifecycleCallbacks callbacks);
}
