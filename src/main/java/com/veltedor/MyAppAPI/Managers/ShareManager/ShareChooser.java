package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.provider.Telephony;

import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the share dialog from the targets found on this handset, then runs the chosen share on a
 * background thread.
 */
class ShareChooser {
    static void share(final ShareableContent shareableContent) {
        // Determine which SMS and e-mail packages to use on this handset before checking
        // which share targets are available.
        updatePackageNamesWithAvailableSharePackages(shareableContent.getContext());

        // Determine which packages will be currently provided as options to our user.
        final String[] availablePackages = getCurrentlyAvailablePackages(shareableContent);

        // Present the chooser as a simple AlertDialog with items that can then be clicked.
        AlertDialog.Builder builder = new AlertDialog.Builder(shareableContent.getContext());
        builder.setTitle("Share to...");
        // Dialog items are display names, and the clicked index is read back from
        // availablePackages, so the shown list and the array must stay in the same order. An empty
        // array gives a dialog with only the title.
        builder.setItems(availablePackages, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // ShareContent runs share() off the main thread. The share paths post their view
                // and dialog work back to the UI thread themselves.
                new ShareContent(AppContext.context, shareableContent, availablePackages[item]).execute();
            }
        });
        builder.create().show();
    }


    // Use the handset's default SMS package when there is one, and Gmail for e-mail when it is installed.
    private static void updatePackageNamesWithAvailableSharePackages(Context context) {
        String smsPackageAvailable = Telephony.Sms.getDefaultSmsPackage(context);
        if (smsPackageAvailable != null && !smsPackageAvailable.isEmpty()) {
            // MMS_PACKAGE is static, so this override lasts for the whole process and is used by
            // every later availability check.
            SharePackage.MMS_PACKAGE = smsPackageAvailable;
        }

        // This must run before getCurrentlyAvailablePackages, because isMailAvailable reads
        // EMAIL_PACKAGE.
        if (isGmailAvailable(context)) {
            SharePackage.EMAIL_PACKAGE = SharePackage.GMAIL_PACKAGE;
        }
        // else leave it as the stock mail package.
    }

    private static String[] getCurrentlyAvailablePackages(ShareableContent shareableContent) {
        // Check to see which packages we have available/installed that are of use to us and
        // report back.
        List<String> availablePackages = new ArrayList<>();
        if (isMessageAvailable(shareableContent.getContext())) {
            availablePackages.add(SharePackage.MMS);
        }
        if (isMailAvailable(shareableContent.getContext()) || isGmailAvailable(shareableContent.getContext()))  {
            availablePackages.add(SharePackage.EMAIL);
        }
        if (isTwitterAvailable(shareableContent.getContext())) {
            availablePackages.add(SharePackage.TWITTER);
        }
        // Photos is offered from the content's own flag, not from an installed-package check.
        if (shareableContent.isShareableToPhotoGallery()) {
            availablePackages.add(SharePackage.PHOTO_GALLERY);
        }
        // This order is the order shown in the dialog: Message, Email, Twitter, Photos.
        return availablePackages.toArray(new String[availablePackages.size()]);
    }

    // Display names and package names of the share targets.
    static class SharePackage {
        // Replaced by the handset's default SMS package when one is found.
        static String MMS_PACKAGE = "com.android.mms";
        // Replaced by the Gmail package when Gmail is installed.
        static String EMAIL_PACKAGE = "com.android.email";
        static String GMAIL_PACKAGE = "com.google.android.gm";
        static String TWITTER_PACKAGE = "com.twitter.android";
        static String PHOTO_GALLERY_PACKAGE = "com.veltedor.photogallery";

        static String MMS = "Message";
        static String EMAIL = "Email";
        static String TWITTER = "Twitter";
        static String PHOTO_GALLERY = "Photos";

        private SharePackage() {}
    }

    private static boolean isMessageAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.MMS_PACKAGE);
    }

    private static boolean isMailAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.EMAIL_PACKAGE);
    }

    private static boolean isGmailAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.GMAIL_PACKAGE);
    }

    private static boolean isTwitterAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.TWITTER_PACKAGE);
    }

    private static boolean isPhotoGalleryAvailable(Context context) {
        return isPackageAvailable(context, SharePackage.PHOTO_GALLERY_PACKAGE);
    }

    private static boolean isPackageAvailable(Context context, String packageName) {
        // A package counts as available when one of its activities handles ACTION_SEND
        // for the MIME type we would share with it.
        Intent candidateIntent = new Intent(Intent.ACTION_SEND);
        // The gallery target is probed with image/jpeg and every other target with text/plain. A
        // package that only accepts images therefore never counts as available for a text target.
        candidateIntent.setType(packageName.equals(SharePackage.PHOTO_GALLERY_PACKAGE) ? "image/jpeg" : "text/plain");
        Intent intent = new Intent(candidateIntent.getAction());
        intent.setType(candidateIntent.getType());

        List<ResolveInfo> resolved = context.getPackageManager().
                queryIntentActivities(intent, 0);

        for (ResolveInfo ri : resolved) {
            // This uses contains rather than equals, so any resolved package whose name includes
            // packageName also matches.
            if (ri.activityInfo.packageName.contains(packageName)) {
                return true;
            }
        }

        // Package was not recognized.
        return false;
    }

    /**
     * Runs the share for one chosen display name. The execute params are not read.
     */
    private static class ShareContent extends AsyncTask<String, Void, Void> {
        private Context context;
        private ShareableContent shareableContent;
        private String sharePackage;

        ShareContent(Context context, ShareableContent shareableContent, String sharePackage) {
            this.context = context;
            this.shareableContent = shareableContent;
            this.sharePackage = sharePackage;
        }

        @Override
        protected Void doInBackground(String... params) {
            shareableContent.share(sharePackage);
            return null;
        }
    }
}
