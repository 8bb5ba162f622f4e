/*
 * Wraps two Facebook SDK tasks: reading the signed-in user's profile fields and showing the share
 * dialog. A share keeps its activity in a static field so the shared SDK callback can show an
 * error dialog on it, and clears it when the share ends. A single CallbackManager is created on
 * the first share. The host activity's onActivityResult must be forwarded through onActivityResult
 * here, or share results never reach the callback.
 */
package com.veltedor.MyAppAPI.Services;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;

public class FacebookService {
    private static Activity currentActivity;

    /**
     * One callback object serves every share. On success and on cancel it only drops the activity
     * reference.
     */
    private static FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            currentActivity = null;
        }

        @Override
        public void onCancel() {
            currentActivity = null;
        }

        @Override
        public void onError(FacebookException e) {
            // With no activity there is nothing to show the dialog on, so the error is dropped.
            if (currentActivity == null)
                return;
            //show the error in a dialog
            new AlertDialog.Builder(currentActivity).setMessage("Facebook error: " + e.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            currentActivity = null;
        }
    };

    private static CallbackManager callbackManager;

    public interface FacebookServiceCallback {
        void onCompleted(String email, String firstName, String lastName, String picture, FacebookRequestError error);
    }

    public static void getUserInfo(AccessToken token, final FacebookServiceCallback callback) {
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // a failed request has no object: hand on its error
                        if (object == null) {
                            callback.onCompleted("", "", "", "", response.getError());
                            return;
                        }

                        String email = object.optString("email");
                        String first_name = object.optString("first_name");
                        String last_name = object.optString("last_name");
                        String picture = object.optString("picture");

                        callback.onCompleted(email, first_name, last_name, picture, response.getError());
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the reply to these fields. picture.type(large) asks the Graph API for the large
        // picture variant.
        parameters.putString("fields", "id, email, first_name, last_name, picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void shareContent(Activity activity, ShareContent content) {
        currentActivity = activity;

        ShareDialog shareDialog = new ShareDialog(activity);
        // Created once and reused, so onActivityResult feeds every registered share dialog through
        // the same manager.
        if (callbackManager == null)
            callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, facebookCallback);
        try {
            shareDialog.show(content);
        }
        catch (Exception e) {
            // An error thrown by show is displayed right away. currentActivity then stays set
            // until a later share replaces it.
            new AlertDialog.Builder(currentActivity).setMessage("Facebook error: " + e.getLocalizedMessage())
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing until the first share has created the manager.
        if (callbackManager == null)
            return;
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
