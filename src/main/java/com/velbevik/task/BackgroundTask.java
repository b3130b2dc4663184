package com.velbevik.task;

/**
 * Work run by {@link TaskRunner}: onPreExecute on the calling thread, doInBackground on a worker
 * thread, then onPostExecute (or onError when doInBackground threw) on the main thread.
 */
public abstract class BackgroundTask<T> {

    public void onPreExecute() {
    }

    public abstract T doInBackground() throws Exception;

    public void onPostExecute(T result) {
    }

    /** Called on the main thread instead of onPostExecute when doInBackground threw. */
    public void onError() {
    }
}
