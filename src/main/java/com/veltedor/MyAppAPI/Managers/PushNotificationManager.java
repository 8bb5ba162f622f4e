package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Services.PushNotificationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;

// manager class that provides access to push notification settings and operations
public class PushNotificationManager {

    // service calls -------------------------------------------------------------------------------

    // update the current PNS token that's stored in the context object, then re-register using it
    public static void updatePnsToken(String newToken) {
        // The token is stored even for guests, so a later reRegisterCurrentPnsToken call can send
        // it.
        AppContext.pnsTokenString = newToken;
        reRegisterCurrentPnsToken();
    }

    // re-register the current PNS token
    public static void reRegisterCurrentPnsToken() {

        // no push notification support without a token or if the user is just a guest
        if (ApiUtilities.isStringNullOrEmpty(AppContext.pnsTokenString) ||
                LocalCacheManager.isGuest) {
            // A null or empty token, or a guest user, means nothing is sent.
            return;
        }

        // user isn't guest, so proceed with making the call
        PushNotificationService.registerPnsToken(AppContext.pnsTokenString);
    }
}
