/*
 * Holds a failed call's status code, the server's error code and its message, as handed to service
 * callbacks.
 */
package com.veltedor.MyAppAPI.Models;

public class ApiServiceErrorInfo {
    public int responseCode;
    public String errorCode;
    public String errorMessage;

    public ApiServiceErrorInfo(int responseCode, String errorCode, String errorMessage) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
