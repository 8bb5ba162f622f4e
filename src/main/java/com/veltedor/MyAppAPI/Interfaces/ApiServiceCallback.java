package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

// result of a service call: the object on success, or null and the error
public interface ApiServiceCallback<T> {
    /**
     * Some wrappers pass a default object along with the error, so check error first.
     */
    void result(T obj, ApiServiceErrorInfo error);
}
