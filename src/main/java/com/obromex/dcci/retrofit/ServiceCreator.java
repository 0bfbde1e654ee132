package com.obromex.dcci.retrofit;

import retrofit.Call;
import retrofit.Callback;

/**
 * One place to start every Retrofit call asynchronously.
 */
public class ServiceCreator {

    /**
     * Runs the call in the background; on Android, Retrofit delivers the callback on the main
     * thread.
     */
    public static <T> void enqueueCall(Call<T> call, Callback<T> callback) {
        call.enqueue(callback);
    }
}
