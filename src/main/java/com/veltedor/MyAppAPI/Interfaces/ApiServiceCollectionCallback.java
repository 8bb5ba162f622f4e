package com.veltedor.MyAppAPI.Interfaces;

import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

import java.util.List;

// result of a service call that returns a list
public interface ApiServiceCollectionCallback<T> {
    /**
     * This has the same error contract as ApiServiceCallback, with the list in place of one
     * object.
     */
    void result(List<T> list, ApiServiceErrorInfo error);
}
