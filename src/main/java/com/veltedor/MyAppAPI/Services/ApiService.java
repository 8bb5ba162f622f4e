/*
 * Runs HTTP calls to a JSON API on an AsyncTask background thread and passes the parsed results to
 * callbacks on the main thread. The static entry points check connectivity, build headers and an
 * ApiRequestInfo, then start a new task. doInBackground sends the body, reads the reply and packs
 * it into an ApiResponseResult. onPostExecute then reports an error or deserializes the reply into
 * the callback's generic type. For most 4xx replies it instead queues the request in the shared
 * retryInfos list while one refresh-token login runs, then replays each queued request once with
 * new headers. Each call creates its own ApiService, because an AsyncTask instance can be executed
 * only once.
 */
package com.veltedor.MyAppAPI.Services;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The type arguments say that a request info goes in, no progress values are published through
 * AsyncTask, and an ApiResponseResult comes out to onPostExecute.
 */
class ApiService extends AsyncTask<ApiService.ApiRequestInfo, Void, ApiService.ApiResponseResult> {


    /**
     * Holds everything one call needs, and is reused as it is when the call is replayed after a
     * token refresh, at which point only its headers and retried flag change. Each constructor
     * sets just one of callback and collectionCallback. Which of postData and postDataBytes is set
     * decides how the body is written.
     */
    static class ApiRequestInfo {
        String url;
        ArrayMap<String, String> headers;
        HttpRequestType requestType;
        ApiServiceCallback callback;
        ApiServiceCollectionCallback collectionCallback;
        String postData;
        byte[] postDataBytes;
        /**
         * A value of -1, or any value that is not positive, keeps the connection's default connect
         * timeout.
         */
        int timeoutInMs = -1;
        boolean retried; // replayed once after a token refresh: its failure is not retried again

        ApiRequestInfo(String url, ArrayMap<String, String> headers, HttpRequestType requestType, ApiServiceCallback callback) {
            this.url = url;
            this.headers = headers;
            this.requestType = requestType;
            this.callback = callback;
        }

        ApiRequestInfo(String url, ArrayMap<String, String> headers, HttpRequestType requestType, ApiServiceCollectionCallback collectionCallback) {
            this.url = url;
            this.headers = headers;
            this.requestType = requestType;
            this.collectionCallback = collectionCallback;
        }
    }

    /**
     * Output of the background step. Every return from doInBackground sets error, which carries
     * the HTTP status, or 0 when no usable status was obtained. onPostExecute chooses its branch
     * from that status.
     */
    class ApiResponseResult {
        JsonObject jsonObject;
        JsonArray jsonArray;
        ApiRequestInfo info;
        ApiServiceErrorInfo error;

        ApiResponseResult(JsonObject jsonObject, JsonArray jsonArray, ApiRequestInfo info, ApiServiceErrorInfo error) {
            this.jsonObject = jsonObject;
            this.jsonArray = jsonArray;
            this.info = info;
            this.error = error;
        }
    }

    /**
     * Requests that got an unauthorized reply and are waiting for the one token refresh in
     * progress. A size of 1 right after adding marks the request that starts the refresh.
     */
    static List<ApiRequestInfo> retryInfos = new ArrayList<>();

    /**
     * Passes -1, so the connection's default timeout applies.
     */
    static <T extends JsonSerializableObject> void apiRequest(String url, HttpRequestType requestType, boolean useAuth, ApiServiceCallback<T> cb) {
        apiRequest(url, requestType, useAuth, -1, cb);
    }

    static <T extends JsonSerializableObject> void apiRequest(String url, HttpRequestType requestType, boolean useAuth, int timeoutInMs, ApiServiceCallback<T> cb) {
        // When offline, the callback runs at once on the calling thread with a 500-coded network
        // error, and no task starts.
        if (!ApiUtilities.isNetworkAvailable()) {
            cb.result(null, getNoNetworkError());
            return;
        }

        ApiRequestInfo reqInfo = new ApiRequestInfo(url, getStandardHeaders(useAuth), requestType, cb);
        reqInfo.timeoutInMs = timeoutInMs;
        new ApiService().execute(reqInfo);
    }

    static <T extends JsonSerializableCollection> void apiCollectionRequest(String url, HttpRequestType requestType, boolean useAuth, ApiServiceCollectionCallback<T> collectionCb) {
        apiCollectionRequest(url, requestType, useAuth, -1, collectionCb);
    }

    /**
     * Same flow as apiRequest, but the reply is handed to the collection callback as a list.
     */
    static <T extends JsonSerializableCollection> void apiCollectionRequest(String url, HttpRequestType requestType, boolean useAuth, int timeoutInMs, ApiServiceCollectionCallback<T> collectionCb) {
        if (!ApiUtilities.isNetworkAvailable()) {
            collectionCb.result(null, getNoNetworkError());
            return;
        }

        ApiRequestInfo reqInfo = new ApiRequestInfo(url, getStandardHeaders(useAuth), requestType, collectionCb);
        reqInfo.timeoutInMs = timeoutInMs;
        new ApiService().execute(reqInfo);
    }

    /**
     * Sends the body as UTF-8 JSON text with JSON content headers. No custom timeout is set.
     */
    static <T extends JsonSerializableObject> void apiRequestWithJsonPostData(String url, HttpRequestType requestType, JsonObject postData, boolean useAuth, ApiServiceCallback<T> cb) {
        if (!ApiUtilities.isNetworkAvailable()) {
            cb.result(null, getNoNetworkError());
            return;
        }

        ApiRequestInfo reqInfo = new ApiRequestInfo(url, getStandardHeaders(useAuth), requestType, cb);
        ApiService apiService = new ApiService();
        reqInfo.postData = postData.toString();
        apiService.execute(reqInfo);
    }

    /**
     * Serializes each top-level property as key=value with a URL-encoded value. For example,
     * {"a":"x y","b":"1"} builds "&a=x+y&b=1". Content-Length is the character count of the
     * finished string.
     */
    static <T extends JsonSerializableObject> void apiRequestWithFormData(String url, HttpRequestType requestType, JsonObject postData, boolean useAuth, ApiServiceCallback<T> cb) {
        if (!ApiUtilities.isNetworkAvailable()) {
            cb.result(null, getNoNetworkError());
            return;
        }

        //build encoded form data
        String formData = "";
        for (String key : postData.keySet()) {
            String encodedValue;
            try {
                encodedValue = URLEncoder.encode(postData.get(key).getAsString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                encodedValue = postData.get(key).getAsString();
            }
            formData += "&" + key + "=" + encodedValue;
        }

        // Drops the "&" that was added in front of the first pair, turning "&a=x+y&b=1" into
        // "a=x+y&b=1".
        formData = formData.substring(1);
        ApiRequestInfo reqInfo = new ApiRequestInfo(url, getFormHeaders(useAuth, formData.length()), requestType, cb);
        ApiService apiService = new ApiService();
        reqInfo.postData = formData;
        apiService.execute(reqInfo);
    }

    /**
     * The caller supplies every header. Because the callback type carries progress reporting,
     * doInBackground reports upload percentages while writing the bytes.
     */
    static <T extends JsonSerializableObject> void apiRequestWithByteArrayPostData(String url, HttpRequestType requestType, ArrayMap<String, String> headers, byte[] postDataBytes, ApiServiceCallbackWithProgress<T> cb) {
        ApiRequestInfo reqInfo = new ApiRequestInfo(url, headers, requestType, cb);
        ApiService apiService = new ApiService();
        reqInfo.postDataBytes = postDataBytes;
        apiService.execute(reqInfo);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ApiResponseResult doInBackground(ApiRequestInfo... apiRequestInfos) {
        JsonObject jsonObject;
        int responseCode = 0;

        // One request per task, since each entry point executes with exactly one ApiRequestInfo.
        ApiRequestInfo info = apiRequestInfos[0];

        String reqUrl = info.url;
        ArrayMap<String, String> headers = info.headers;
        String requestMethod = info.requestType.toString();

        try {
            URL url = new URL(reqUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(requestMethod);
            for (String key :headers.keySet()) {
                connection.setRequestProperty(key, headers.get(key));
            }


            // Output is enabled only when a body exists. The body is written to the output stream
            // before the response is read.
            connection.setDoOutput(info.postData != null || info.postDataBytes != null);
            if (info.postData != null) {
                byte[] outputInBytes = info.postData.getBytes("UTF-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(outputInBytes);
                outputStream.close();
            } else if (info.postDataBytes != null) {
                OutputStream outputStream = connection.getOutputStream();
                int bytesLeft = info.postDataBytes.length;
                int offset = 0;
                while (bytesLeft > 0) {
                    // The bytes are written in 4 KB chunks so that progress can be reported
                    // between them. For example, 10,000 bytes go out as 4096, 4096 and 1808,
                    // reporting 40, 81 and 100, because the int cast truncates 40.96 and 81.92.
                    int bytesToCopy = Math.min(bytesLeft, 4*1024);
                    outputStream.write(info.postDataBytes, offset, bytesToCopy);
                    bytesLeft -= bytesToCopy;
                    offset += bytesToCopy;
                    if (info.callback instanceof ApiServiceCallbackWithProgress) {
                        // The value is captured as final for the Runnable, so each chunk posts its
                        // own percentage rather than a shared counter.
                        final int percentage = (int)( (double)offset / info.postDataBytes.length * 100);
                        // report the progress on the main thread, where the callback may update the UI
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                ((ApiServiceCallbackWithProgress)info.callback).progress(percentage);
                            }
                        });
                    }
                }
                outputStream.close();
            }

            if (info.timeoutInMs > 0)
                connection.setConnectTimeout(info.timeoutInMs);

            connection.connect();

            responseCode = connection.getResponseCode();

            InputStream inputStream;
            // A non-2xx reply carries its body on the error stream, which can be null when the
            // server sent nothing. That case leads to the "Unable to get input stream" result.
            if (responseCode >=200 && responseCode < 300)
                inputStream = connection.getInputStream();
            else
                inputStream = connection.getErrorStream();

            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                StringBuilder result = new StringBuilder();
                String line;
                // Lines are joined without their breaks. JSON allows raw line breaks only as
                // whitespace between tokens, so the joined text parses the same.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // For object callbacks, an empty body becomes an empty object. A body that is not
                // a JSON object makes getAsJsonObject throw, and the catch below reports it. For
                // collection requests jsonObject stays null.
                jsonObject = info.callback == null ? null :
                         result.length() == 0 ? new JsonObject() :
                            new JsonParser().parse(result.toString()).getAsJsonObject();

                JsonArray jsonArray = null;
                // A collection reply may be a bare array or an object that wraps one. For example,
                // {"total":2,"items":[…]} yields the items array, the first array-valued key in
                // iteration order. If no key holds an array, jsonArray stays null and
                // onPostExecute hands back an empty list.
                if (info.collectionCallback != null) {
                    if (result.length() == 0)
                        jsonArray = new JsonArray();
                    else {
                        // get the array of json objects
                        JsonElement jsonElement = new JsonParser().parse(result.toString());
                        if (jsonElement.isJsonArray())
                            jsonArray = jsonElement.getAsJsonArray();
                        else {
                            JsonObject resultJsonObject = jsonElement.getAsJsonObject();
                            for (String key : resultJsonObject.keySet()) {
                                if (resultJsonObject.get(key).isJsonArray()) {
                                    jsonArray = resultJsonObject.get(key).getAsJsonArray();
                                    break;
                                }
                            }
                        }
                    }
                }

                // Both successful and failed HTTP replies that have a body end up here. Only the
                // status code in the error tells them apart later.
                return new ApiResponseResult(jsonObject, jsonArray, info, new ApiServiceErrorInfo(responseCode, "", ""));
            }
            else {
                return new ApiResponseResult(null, null, info,
                        new ApiServiceErrorInfo(responseCode, "", "Unable to get input stream"));
            }
        }
        catch (Exception e) {
            // Builds an error/error_description object so that checkErrorResponse can take its
            // message from error_description. When offline it uses a network hint instead of the
            // exception message.
            jsonObject = new JsonObject();
            if (!ApiUtilities.isNetworkAvailable()) {
                jsonObject.addProperty("error", "");
                jsonObject.addProperty("error_description", "There was a problem. Please check your network connection.");
            }
            else {
                jsonObject.addProperty("error", "");
                jsonObject.addProperty("error_description", e.getMessage());
            }

            // a 2xx reply that could not be read is no success either
            if (responseCode >= 200 && responseCode < 300)
                responseCode = 0;

            // A code of 0 sends onPostExecute into its below-200 error branch, where this object
            // supplies the message.
            return new ApiResponseResult(jsonObject, null, info, new ApiServiceErrorInfo(responseCode, "", ""));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(final ApiResponseResult apiResponseResult) {
        try {
            //unauthorized - check if token needs refreshing, if so, handle that
            if (apiResponseResult.error.responseCode >= 400 && apiResponseResult.error.responseCode < 500 && apiResponseResult.error.responseCode != 404) {
                apiResponseResult.error.errorCode = apiResponseResult.error.errorMessage = "Unauthorized";

                //needs refresh?
                if (!apiResponseResult.info.retried && (!LocalCacheManager.getRefreshToken().isEmpty() || retryInfos.size() > 0)) {
                    // URLs containing "/token" skip the queue and fall through to the normal error
                    // report, so a failing refresh login never waits behind its own refresh.
                    if (!apiResponseResult.info.url.contains("/token")) {
                        retryInfos.add(apiResponseResult.info);

                        //only execute this code the first time
                        if (retryInfos.size() == 1) {
                            LoginManager.loginWithRefreshToken(LocalCacheManager.getOrganizationId(), new ApiServiceCallback<Member>() {
                                @Override
                                public void result(Member obj, ApiServiceErrorInfo error) {
                                    for (int i = 0; i < retryInfos.size(); i++) {
                                        ApiRequestInfo retryInfo = retryInfos.get(i);
                                        // A null member means the refresh failed. Every waiting
                                        // request is then reported with the Unauthorized error of
                                        // the request that started the refresh.
                                        if (obj == null) {
                                            if (retryInfo.callback != null)
                                                retryInfo.callback.result(null, apiResponseResult.error);
                                            if (retryInfo.collectionCallback != null)
                                                retryInfo.collectionCallback.result(null, apiResponseResult.error);
                                        }
                                        else {
                                            //update headers to reflect new auth token and then retry
                                            ApiService apiService = new ApiService();
                                            // The standard headers are rebuilt so the replay
                                            // carries the newly stored access token. Setting
                                            // retried stops a second unauthorized reply from being
                                            // queued again.
                                            retryInfo.headers = getStandardHeaders(true);
                                            retryInfo.retried = true;
                                            apiService.execute(retryInfo);
                                        }
                                    }

                                    // Clearing the list after the loop lets the next unauthorized
                                    // reply start a new refresh.
                                    retryInfos.clear();
                                }
                            });
                        }

                        // A queued request reports nothing now. Its callback fires only after the
                        // refresh completes.
                        return;
                    }
                }
            }

            // Codes from 300 up, including 401 replies that were not queued, take their message
            // from the reply body through checkErrorResponse.
            if (apiResponseResult.error.responseCode >= 300) {

                ApiServiceErrorInfo error = checkErrorResponse(apiResponseResult.jsonObject, apiResponseResult.error.responseCode);

                if (apiResponseResult.info.callback != null)
                    apiResponseResult.info.callback.result(null, error);

                if (apiResponseResult.info.collectionCallback != null)
                    apiResponseResult.info.collectionCallback.result(null, error);
            }
            else if (apiResponseResult.error.responseCode < 200 || apiResponseResult.error.responseCode >= 300) {
                ApiServiceErrorInfo error = checkErrorResponse(apiResponseResult.jsonObject, apiResponseResult.error.responseCode);

                if (apiResponseResult.info.callback != null)
                    apiResponseResult.info.callback.result(null, error);

                if (apiResponseResult.info.collectionCallback != null)
                    apiResponseResult.info.collectionCallback.result(null, error);
            }
            else {
                if (apiResponseResult.info.callback != null) {
                    // The target type is read from the callback's first generic interface. The
                    // callback therefore has to be a class, usually anonymous, whose first
                    // implemented interface is parameterized with a concrete type that has a
                    // public no-argument constructor. For example, new ApiServiceCallback<Album>()
                    // {…} yields Album.class. Anything else makes a cast throw, and the catch
                    // reports the stored error instead.
                    Type[] interfaces = apiResponseResult.info.callback.getClass().getGenericInterfaces();
                    ParameterizedType paramType = (ParameterizedType) interfaces[0];
                    Class<?> clazz = (Class<?>) paramType.getActualTypeArguments()[0];
                    JsonSerializableObject obj = (JsonSerializableObject) clazz.newInstance();
                    if (apiResponseResult.jsonObject != null)
                        obj.deserialize(apiResponseResult.jsonObject);
                    apiResponseResult.info.callback.result(obj, null);
                }

                if (apiResponseResult.info.collectionCallback != null) {
                    Type[] interfaces = apiResponseResult.info.collectionCallback.getClass().getGenericInterfaces();
                    ParameterizedType paramType = (ParameterizedType) interfaces[0];
                    Class<?> clazz = (Class<?>) paramType.getActualTypeArguments()[0];
                    // This instance exists only so that deserializeCollection can be called on it.
                    // A null jsonArray leaves the list empty.
                    JsonSerializableCollection clazzObj = (JsonSerializableCollection) clazz.newInstance();
                    List list = new ArrayList<>();
                    if (apiResponseResult.jsonArray != null)
                        list = clazzObj.deserializeCollection(apiResponseResult.jsonArray);
                    apiResponseResult.info.collectionCallback.result(list, null);
                }
            }
        }
        catch (Exception e) {
            // Failures in reflection, deserialization or a callback land here and report the
            // stored error. For a 2xx reply, that error holds the status and empty texts.
            if (apiResponseResult.info.callback != null)
                apiResponseResult.info.callback.result(null, apiResponseResult.error);

            if (apiResponseResult.info.collectionCallback != null)
                apiResponseResult.info.collectionCallback.result(null, apiResponseResult.error);
        }

    }

    /**
     * The authorization header is added only when requested and when a stored token is non-empty.
     * Otherwise the request goes out without it.
     */
    private static ArrayMap<String, String> getStandardHeaders(boolean addAuthenticationHeader) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        if (addAuthenticationHeader && !LocalCacheManager.getAccessToken().isEmpty())
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());

        return headers;
    }

    /**
     * Same as the standard headers, but declares a URL-encoded form body and its length.
     */
    private static ArrayMap<String, String> getFormHeaders(boolean addAuthenticationHeader, int contentLength) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("Content-Length", Integer.toString(contentLength));

        if (addAuthenticationHeader && !LocalCacheManager.getAccessToken().isEmpty())
            headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());

        return headers;
    }

    /**
     * Looks for a message in this order: the first ModelState entry's first message, then error
     * with error_description, then error, Message, message, and the first item of Errors or
     * Error_1, falling back to a generic text. For example, {"ModelState":{"Email":["Required"]}}
     * gives "Required". errorCode is taken from "error" only when ModelState gave nothing. A null
     * object gives an empty message unless the device is offline.
     */
    private static ApiServiceErrorInfo checkErrorResponse(JsonObject jsonObject, int responseCode) throws JSONException {
        String errorCode = "", errorMessage = "";
        if (jsonObject == null) {
            if (!ApiUtilities.isNetworkAvailable()) {
                errorMessage = "There was a problem. Please check your network connection.";
            }
        }
        else {
            JsonParseHelper parseHelper = new JsonParseHelper(jsonObject);

            //modelstate errors
            JsonObject modelState = parseHelper.getAsJsonObject("ModelState");
            if (modelState != null && modelState.entrySet().size() > 0) {
                Map.Entry<String, JsonElement> entry = modelState.entrySet().iterator().next();
                errorMessage = entry.getValue().getAsJsonArray().get(0).getAsString();
            }

            if (errorMessage.isEmpty()) {
                //unauthorized errors
                errorCode = parseHelper.getAsString("error");
                errorMessage = parseHelper.getAsString("error_description");
            }

            if (errorMessage.isEmpty())
                errorMessage = parseHelper.getAsString("error");

            if (errorMessage.isEmpty())
                errorMessage = parseHelper.getAsString("Message");

            if (errorMessage.isEmpty())
                errorMessage = parseHelper.getAsString("message");

            if (errorMessage.isEmpty()) {
                JsonArray jsonArray = parseHelper.getAsArray("Errors");
                if (jsonArray == null)
                    jsonArray = parseHelper.getAsArray("Error_1");

                if (jsonArray != null && jsonArray.size() > 0)
                    errorMessage = jsonArray.get(0).getAsString();
            }

            if (errorMessage.isEmpty())
                errorMessage = "Bad Response Code from Server";
        }

        return new ApiServiceErrorInfo(responseCode, errorCode, errorMessage);
    }

    /**
     * Uses code 500 for a request that was never sent, so callers see it as a failed reply.
     */
    private static ApiServiceErrorInfo getNoNetworkError() {
        return new ApiServiceErrorInfo(500, "", "There was a problem. Please check your network connection.");
    }
}
