// Stand-in for Twitter Kit's sign-in client (com.twitter.sdk.android:twitter-core), which no registry here serves.
// Twitter sign-in is a service that is not rebuilt here: the client takes the activity result and does nothing with it.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
