package com.galdevan.ihp;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * WorkManager runs doWork on a background thread. Input "key" may be absent, giving null; the
 * result is currently always success.
 */
public class ApiCallWorker extends Worker {
    public ApiCallWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        // Simulate API call
        String someData = getInputData().getString("key");
        boolean success = triggerApiCall(someData);
        if (success) {
            // Return success result
            return Result.success();
        } else {
            // Return failure result
            return Result.failure();
        }
    }
    private boolean triggerApiCall(String someData) {
        // Simulate API call; always reports success
        return true;
    }
}
