// Stand-in for com.google.android.play.core.tasks.Task of Play Core (not served): the outcome of
// an asynchronous call. Listeners run on the main looper once the task is complete, as in Play
// Core.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<ResultT>> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;
    private Exception exception;

    /** Completes the task with a result and tells the listeners. */
    public synchronized void setResult(ResultT result) {
        _complete(result, null);
    }

    /** Completes the task with a failure and tells the listeners. */
    public synchronized void setException(Exception exception) {
        _complete(null, exception);
    }

    private void _complete(ResultT result, Exception exception) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        this.complete = true;
        this.result = result;
        this.exception = exception;
        for (OnCompleteListener<ResultT> l : listeners) {
            _post(l);
        }
        listeners.clear();
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** As in Play Core: throws while incomplete, and wraps the failure of a failed task. */
    public synchronized ResultT getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        if (complete) {
            _post(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    private void _post(final OnCompleteListener<ResultT> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
