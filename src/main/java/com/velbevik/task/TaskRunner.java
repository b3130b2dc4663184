package com.velbevik.task;

import android.os.Handler;
import android.os.Looper;

import com.velbevik.tools.ErrorLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs {@link BackgroundTask}s on a shared thread pool and delivers results on the main thread. */
public final class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    public static <T> void execute(final BackgroundTask<T> task) {
        task.onPreExecute();
        EXECUTOR.execute(() -> {
            try {
                final T result = task.doInBackground();
                MAIN.post(() -> task.onPostExecute(result));
            } catch (Throwable e) {
                ErrorLogger.log(e, false);
                MAIN.post(task::onError);
            }
        });
    }
}
