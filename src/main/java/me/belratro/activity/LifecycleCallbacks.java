/*
 * MainActivity calls onResume after its own resume, and the others before.
 */
package me.belratro.activity;

/**
 * What a view wants to hear of its activity's lifecycle.
 */
public interface LifecycleCallbacks {

    void onResume();

    void onPause();

    void onDestroy();
}
