/*
 * Runs one background computation on a private single daemon thread and hands its result, and any
 * progress values, back to the main thread through a Handler on the main looper. execute calls
 * onPreExecute on the caller's thread, queues doInBackground on the executor, then posts
 * onPostExecute to the main thread. shutDown stops the executor, after which isCancelled reports
 * true.
 */
package com.dalberen.epart;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTask2<Params, Progress, Result> {

    protected void onPreExecute() {

    }

    protected abstract Result doInBackground(Params param);

    protected abstract void onPostExecute(Result result);

    protected void onProgressUpdate(Progress prog) {

    }

    /**
     * Daemon threads do not keep the process alive; each instance owns one worker, so tasks queued
     * on the same instance run one after another.
     */
    private ExecutorService executor =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
            });
    private Handler handler;

    protected AsyncTask2() {
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        if (handler == null) {
            synchronized (AsyncTask2.class) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return handler;
    }

    public void publishProgress(Progress val) {
        getHandler().post(() -> {
            // RUNS IN Foreground THREAD
            onProgressUpdate(val);
        });
    }

    public void execute() {
        execute(null);
    }

    public void execute(Params param) {
        onPreExecute();

        executor.execute(() -> {
            Result result = doInBackground(param);
            getHandler().post(() -> {
                // RUNS IN Foreground THREAD
                onPostExecute(result);
            });
        });
    }

    public void shutDown() {
        if (executor != null)
            executor.shutdownNow();
    }

    public boolean isCancelled() {
        return executor == null ||
                executor.isTerminated() ||
                executor.isShutdown();
    }
}
