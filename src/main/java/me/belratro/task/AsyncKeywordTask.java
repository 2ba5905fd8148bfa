/*
 * One-shot background job: subclasses supply compute and onResult, and AsyncTask supplies the
 * threads between them.
 */
package me.belratro.task;

import android.os.AsyncTask;

/**
 * Runs compute off the calling thread, then hands its result, or what it threw, to onResult on the
 * main thread.
 */
public abstract class AsyncKeywordTask extends AsyncTask<Void, Void, Object> {

    private Exception error;

    public abstract Object compute();

    public abstract void onResult(Object obj, Exception err);

    @Override
    protected Object doInBackground(Void... params) {
        // Any Exception becomes a null result plus the stored error, so onResult gets (value,
        // null) on success and (null, e) on failure. A compute that returns null yields (null,
        // null). Errors are not caught.
        try {
            return compute();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object obj) {
        onResult(obj, error);
    }
}
