package com.veltedor.MyAppAPI.Interfaces;

// a service callback that is also told how much of the upload is done (called off the main thread)
public interface ApiServiceCallbackWithProgress<T> extends ApiServiceCallback<T> {
    /**
     * Any UI update made here has to be posted to the main thread.
     */
    void progress(int percentComplete);
}
