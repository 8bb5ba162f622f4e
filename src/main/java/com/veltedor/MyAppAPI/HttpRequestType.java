package com.veltedor.MyAppAPI;

// the HTTP verbs, named as HttpURLConnection.setRequestMethod expects them
public enum HttpRequestType {
    /**
     * The constant names are sent as the method string, so renaming one changes the request.
     */
    GET,
    POST,
    PUT,
    DELETE
}
