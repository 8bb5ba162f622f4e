/*
 * Holds one piece of content to share and sends it to the target picked in the chooser. share
 * stores the chosen display name, logs a usage statistic and dispatches to a per-target method,
 * while the getters here return empty strings, null or false as defaults. When the context is a
 * PermissionsHelper.PermissionRequestHandler, each target first asks it for storage permissions
 * using an enum ordinal as the request code, and permissionGranted later runs the matching
 * WithPermission method on a pool thread. Without a handler, that method runs at once. The
 * WithPermission methods show a progress bar, prepare the image, build an Intent and start it.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.ViewManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.R;
import com.veltedor.MyAppAPI.Services.FacebookService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;

class ShareableContent implements PermissionsHelper.PermissionRequestor {
    /**
     * Used for the source URL token when no organization web site has replaced it first.
     */
    private static String defaultSourceUrl = "https://www.exampleapps.example";
    /**
     * Appended after a space to every Twitter text; its 16 characters are subtracted from the
     * limit during truncation.
     */
    private static String twitterViaText = "via @exampleapps";
    
    /**
     * Package-visible fragments that open and close an HTML e-mail body; the container divs stay
     * open until standardEmailEnd.
     */
    static String standardEmailStart = "<html><body><div class='container'><div class='inner-container'><div>&nbsp;</div>";
    static String standardEmailEnd = "</div></div></body></html>";

    /**
     * Edge length of the square image requested for e-mails of any content other than
     * ShareableContentImageAsset.
     */
    private static int maxEmailImageSize = 300;
    /**
     * Upper bound on the whole Twitter text, via text included, whenever truncation happens.
     */
    private static int maxTwitterLength = 115;
    /**
     * Square size for the second try when the first Twitter image request yields no Uri.
     */
    private static int reducedTwitterImageSize = 1000;
    /**
     * Square size of the fallback bitmap used when the full-size load returns null; the photo
     * gallery path reuses it.
     */
    private static int reducedFacebookImageSize = 1000;

    // Footer text and the template tokens replaced in shared text.
    private static String defaultFooterText = "";
    /**
     * Replaced by the organization name, or failing that by the app name.
     */
    private static String organizationNameTemplate = "%organizationName%";
    /**
     * Replaced only by the app name.
     */
    private static String productNameTemplate = "%productName%";
    /**
     * Replaced by the organization web site, or failing that by defaultSourceUrl.
     */
    private static String sourceUrlTemplate = "%sourceUrl%";

    // HTML wrappers for regular and large text sections.
    static String htmlSectionRegularTextStart = "<div>";
    static String htmlSectionRegularTextEnd = "</div>";
    static String htmlSectionLargeTextStart = "<h1><big>";
    static String htmlSectionLargeTextEnd = "</big></h1>";


    /**
     * Serves as both the UI context and the permission handler; several paths cast it to Activity.
     */
    private Context context;
    /**
     * Set by addLoadingView and cleared by the removal that hideLoadingView posts; the two steps
     * share it.
     */
    private ProgressBar loadingProgressBar;
    /**
     * The display name chosen in the chooser, such as Email, not an Android package name.
     */
    private String sharePackage;
    /**
     * The ordinals serve as permission request codes so that permissionGranted can tell which
     * share to resume; reordering the constants changes the codes.
     */
    private enum permissionRequestCodes {TextMessage, Email, Twitter, Facebook, PhotoGallery}


    ShareableContent(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    boolean isShareableViaFacebook() {
        return false;
    }

    boolean isShareableToPhotoGallery() {
        return false;
    }

    String getSubject(){
        return "";
    };

    String getTitle(){
        return "";
    };

    String getText(){
        return "";
    };

    /**
     * Twitter variant of getText, with the via text appended and the result truncated to fit the
     * limit.
     */
    String getTwitterText() {
        String twitterText = getText();
        return getTwitterTextWithViaAppended(twitterText);
    }

    /**
     * Example: a 110-character text gives 110 + 16 = 126, which is over 115, so it is cut to 115 -
     * 16 - 3 = 96 characters plus two dots (98); adding the space and the via text then yields
     * exactly 115. The cut only runs for texts longer than 99 characters, so substring never
     * reaches past the end.
     */
    String getTwitterTextWithViaAppended(String twitterText) {
        // Shorten the text so that it, the ".." and the space before the via text fit the limit.
        int viaLen = twitterViaText.length();
        if (twitterText.length() + viaLen > maxTwitterLength) {
            twitterText = twitterText.substring(0, maxTwitterLength - viaLen - 3) + "..";
        }
        twitterText = twitterText + " " + twitterViaText;
        return twitterText;
    }

    String getHtml(){
        return "";
    };

    /**
     * Unknown is passed to ContentTypeFromString for the statistics log.
     */
    String getContentType(){
        return "Unknown";
    }

    /**
     * Empty, not null, by default; the permission checks only treat null as missing, so this
     * default counts as having image data.
     */
    String getImageUrl(){
        return "";
    };

    /**
     * Null by default, which makes the Facebook and photo gallery shares return false.
     */
    ImageAsset getImageAsset(){
        return null;
    }

    /**
     * Returns true when the share was started or a permission request was issued, and false for an
     * unknown display name or a failed start.
     */
    boolean share(String sharePackage) {
        this.sharePackage = sharePackage;
        loadingProgressBar = null;

        String title = getTitle();
        // A missing or empty title falls back to the subject.
        title = ApiUtilities.isStringNullOrEmpty(title) ?  getSubject() : title;
        ApiUtilities.isStringNullOrEmpty(title);
        
        // Share actions are monitored for usage only.
        StatisticsManager.logEvent(StatisticsManager.ActionType.ContentShared,
                StatisticsManager.ContentType.ContentTypeFromString(getContentType()).getValue(),
                "SharedTo",
                String.valueOf(StatisticsManager.ShareToType.ShareToTypeFromString(sharePackage).getValue()));

        // Based on the share option selected, use the default options or override as needed.
        if (sharePackage.equals(ShareChooser.SharePackage.EMAIL)) {
            return shareWithEmail();
        } else if (sharePackage.equals(ShareChooser.SharePackage.TWITTER)) {
            return shareWithTwitter();
        } else if (sharePackage.equals(ShareChooser.SharePackage.MMS)) {
            return shareWithTextMessage();
        } else if (sharePackage.equals(ShareChooser.SharePackage.PHOTO_GALLERY)) {
            return shareWithPhotoGallery();
        }
        // Any other name, including one the chooser never produces, shares nothing.
        return false;
    }

    /**
     * Called by the permission handler once access is granted; state is ignored and requestCode is
     * matched against the permissionRequestCodes ordinals.
     */
    @Override
    public void permissionGranted(final int requestCode, Object state) {
        // Run the permitted share on a pool thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (requestCode == permissionRequestCodes.TextMessage.ordinal()) {
                    shareWithTextMessageWithPermission();
                } else if (requestCode == permissionRequestCodes.Twitter.ordinal()) {
                    shareWithTwitterWithPermission();
                } else if (requestCode == permissionRequestCodes.Facebook.ordinal()) {
                    shareWithFacebookWithPermission();
                } else if (requestCode == permissionRequestCodes.Email.ordinal()) {
                    shareWithEmailWithPermission();
                }
                // PhotoGallery is tested separately after the chain, but since the codes are
                // distinct, at most one method runs.
                if (requestCode == permissionRequestCodes.PhotoGallery.ordinal()) {
                    shareWithPhotoGalleryWithPermission();
                }
            }
        });
    }

    private Intent createBasicIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Asks the system to open the target activity as a separate document in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    // Start the intent, reporting failure instead of throwing.
    private boolean startIntent(Context context, Intent intent) {
        // Any exception, such as ActivityNotFoundException when no app handles the intent, is
        // turned into false.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private Uri getLocalUri(Context context, int requestedWidth, int requestedHeight) {
        // An image asset takes precedence over the image URL; the requested size is passed through
        // unchanged.
        SharedImageHelper sourceImage = getImageAsset() != null ?
                new SharedImageHelper(getImageAsset()) :
                new SharedImageHelper(getImageUrl());
        return sourceImage.getLocalUri(context, requestedWidth, requestedHeight);
    }

    private boolean shareWithFacebook() {
        // Facebook sharing needs an image asset; without one, nothing is shared.
        if (getImageAsset() == null) {
            return false;
        }

        // Check for permissions to read and write the image content.
        if (context instanceof PermissionsHelper.PermissionRequestHandler) {
            PermissionsHelper.PermissionRequestHandler permissionsRequestor = (PermissionsHelper.PermissionRequestHandler) context;
            String[] permissionsSought = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionsRequestor.requestPermissions(
                    permissionsSought,
                    permissionRequestCodes.Facebook.ordinal(),
                    this,
                    null);
            // True here only means the request was made; the upload itself happens in
            // permissionGranted.
            return true;
        }
        return shareWithFacebookWithPermission();
    }


    private boolean shareWithFacebookWithPermission() {
        // Checked again because permissionGranted also calls this method directly.
        if (getImageAsset() == null) {
            return false;
        }

        FrameLayout rootFrameLayout = addLoadingView(context);

        // Use the full-size bitmap, falling back to a reduced size.
        Bitmap imageActual = UrlUtilities.getBitmapForAsset(getImageAsset(), -1, -1, context);
        // If the full-size load fails, it retries at 1000 by 1000; a second null is still handed
        // to the photo builder.
        if (imageActual == null) {
            imageActual = UrlUtilities.getBitmapForAsset(getImageAsset(), reducedFacebookImageSize, reducedFacebookImageSize, context);
        }

        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(imageActual)
                .setCaption(getSubject())
                .build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();

        // Requires the context to be an Activity; the loading view is hidden right after the
        // content is handed off.
        FacebookService.shareContent((Activity)context, sharePhotoContent);
        hideLoadingView(rootFrameLayout);
        return true;
    }

    private boolean shareWithEmail() {
        // The image test passes whenever getImageUrl is non-null, including the empty default, so
        // a handler context nearly always gets the permission request.
        if ((context instanceof PermissionsHelper.PermissionRequestHandler) &&
                ((getImageAsset() != null) || (getImageUrl() != null))) {
            // Check for permissions to read and write, in case we will need them to attach the picture.
            PermissionsHelper.PermissionRequestHandler permissionsRequestor = (PermissionsHelper.PermissionRequestHandler) context;
            String[] permissionsSought = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionsRequestor.requestPermissions(
                    permissionsSought,
                    permissionRequestCodes.Email.ordinal(),
                    this,
                    null);
            return true;
        }
        return shareWithEmailWithPermission();

    }

    private boolean shareWithEmailWithPermission() {
        Intent intent = createBasicIntent();

        FrameLayout rootFrameLayout = addLoadingView(context);
        // Requests -1 by -1 for ShareableContentImageAsset and 300 by 300 for everything else.
        int imageWidth = -1;
        int imageHeight = -1;
        if (!(this instanceof ShareableContentImageAsset)) {
            imageWidth = maxEmailImageSize;
            imageHeight = imageWidth;
        }
        // A null Uri means no attachment, and the MIME type below follows from it.
        Uri imageUri= getLocalUri(context, imageWidth, imageHeight);


        // Gmail is targeted directly; any other mail app is reached through a mailto: SENDTO intent.
        if (ShareChooser.SharePackage.EMAIL_PACKAGE.equals(ShareChooser.SharePackage.GMAIL_PACKAGE)) {
            // The type is image/jpeg when an attachment exists and text/html otherwise;
            // EMAIL_PACKAGE equals the Gmail package here because ShareChooser swapped it in.
            intent.setType(imageUri != null ? "image/jpeg" : "text/html");
            intent.setPackage(ShareChooser.SharePackage.EMAIL_PACKAGE);
        } else {
            // Read access to the attached Uri is granted only in this branch.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setType(imageUri != null ? "image/jpeg" : "text/html");
            intent.setData(Uri.parse("mailto:"));
        }



        intent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        final String htmlContent = getHtml();
        // Android N and later take the legacy mode flag, while older versions use the
        // single-argument form; EXTRA_TEXT receives the converted Spanned, not raw HTML.
        Spanned outSpan = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Html.fromHtml(htmlContent, Html.FROM_HTML_MODE_LEGACY) :
                Html.fromHtml(htmlContent);

        intent.putExtra(Intent.EXTRA_TEXT, outSpan);

        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        // Hidden before the start attempt, so the bar goes away even if starting fails.
        hideLoadingView(rootFrameLayout);
        return startIntent(context, intent);
    }

    private boolean shareWithTwitter() {
        if ((context instanceof PermissionsHelper.PermissionRequestHandler) &&
                ((getImageAsset() != null) || (getImageUrl() != null))) {
            // Check for permissions to read and write, in case we will need them to attach the picture.
            PermissionsHelper.PermissionRequestHandler permissionsRequestor = (PermissionsHelper.PermissionRequestHandler) context;
            String[] permissionsSought = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionsRequestor.requestPermissions(
                    permissionsSought,
                    permissionRequestCodes.Twitter.ordinal(),
                    this,
                    null);
            // Sharing resumes in permissionGranted under the Twitter code.
            return true;
        };
        return shareWithTwitterWithPermission();
    }

    private boolean shareWithTwitterWithPermission() {
        Intent intent = createBasicIntent();

        // Show the loading view while the image is prepared.
        FrameLayout rootFrameLayout = addLoadingView(context);

        intent.setType("text/plain");
        // Sent only to the Twitter package; startIntent reports false if no activity there accepts
        // it.
        intent.setPackage(ShareChooser.SharePackage.TWITTER_PACKAGE);

        intent.putExtra(Intent.EXTRA_TEXT, getTwitterText());
        intent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        int imageWidth;
        // Image-asset content requests -1 by -1, and everything else 300 by 300.
        if ((this instanceof ShareableContentImageAsset)) {
            imageWidth = -1;
        } else {
            imageWidth = 300;
        }

        Uri imageUri = getLocalUri(context, imageWidth, imageWidth);
        // If the first request yields no Uri, it retries at 1000 by 1000 before giving up on the
        // attachment.
        if (imageUri == null) {
            imageUri = getLocalUri(context, reducedTwitterImageSize, reducedTwitterImageSize);
        }
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        }

        hideLoadingView(rootFrameLayout);
        return startIntent(context, intent);
    }

    private boolean shareWithTextMessage() {
        // Also true for the empty default image URL, since only null counts as missing.
        boolean hasImageData = ((getImageAsset() != null) || (getImageUrl() != null));
        if (hasImageData && (context instanceof PermissionsHelper.PermissionRequestHandler)) {
            // Check for permissions to read and write, in case we will need them to attach the picture.
            PermissionsHelper.PermissionRequestHandler permissionsRequestor = (PermissionsHelper.PermissionRequestHandler) context;
            String[] permissionsSought = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionsRequestor.requestPermissions(
                    permissionsSought,
                    permissionRequestCodes.TextMessage.ordinal(),
                    this,
                    null);
            return true;
        };
        return shareWithTextMessageWithPermission();
    }

    private boolean shareWithTextMessageWithPermission() {
        // Unlike the other targets, this intent has no package and no new-document flag, so the
        // system picks the handling app.
        Intent intent = new Intent(Intent.ACTION_SEND);

        // Show the loading view while the image is prepared.
        FrameLayout rootFrameLayout = addLoadingView(context);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getText());
        int imageWidth;
        if ((this instanceof ShareableContentImageAsset)) {
            imageWidth = -1;
        } else {
            imageWidth = 300;
        }
        Uri imageUri = getLocalUri(context, imageWidth, imageWidth);
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
        }

        hideLoadingView(rootFrameLayout);

        // Makes sure some app handles the intent before starting it; if none does, it returns
        // false.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            return startIntent(context, intent);
        }
        return false;
    }

    private boolean shareWithPhotoGallery() {
        // Needs an image asset; with only an image URL, nothing is saved.
        if (getImageAsset() == null) {
            return false;
        }
        // Check for permission to write the image to the gallery.
        if (context instanceof PermissionsHelper.PermissionRequestHandler){
            PermissionsHelper.PermissionRequestHandler permissionsRequestor = (PermissionsHelper.PermissionRequestHandler) context;
            // Only write access is requested, because the image goes into MediaStore rather than
            // being attached.
            String[] permissionsSought = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            permissionsRequestor.requestPermissions(
                    permissionsSought,
                    permissionRequestCodes.PhotoGallery.ordinal(),
                    this,
                    null);
            return true;
        }
        return shareWithPhotoGalleryWithPermission();
    }
    private boolean shareWithPhotoGalleryWithPermission() {
        if (getImageAsset() == null) {
            return false;
        }
        FrameLayout rootFrameLayout = addLoadingView(context);
        Bitmap imageActual = UrlUtilities.getBitmapForAsset(getImageAsset(), -1, -1, context);
        if (imageActual == null) {
            imageActual = UrlUtilities.getBitmapForAsset(getImageAsset(), reducedFacebookImageSize, reducedFacebookImageSize, context);
        }

        // insertImage returns the new content URL as a string, or null when saving fails.
        String url = MediaStore.Images.Media
                .insertImage(context.getContentResolver(), imageActual, "Shared from exampleapps", "Shared from exampleapps");
        hideLoadingView(rootFrameLayout);
        if (url != null) {
            // Posted to the main looper because this may run on a pool thread from
            // permissionGranted, and the dialog needs the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context)
                            .setMessage("Successfully saved to Camera Roll.")
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            });
        }
        // True even when insertImage failed; only the success dialog depends on the result.
        return true;
    }

    // Replaces the organization, source URL and product name tokens in the text.
    String stringWithTemplatesReplaced(String result) {
        // A single-element array lets the callback replace the text, but its edits are only seen
        // here if getOrganization invokes the callback before returning.
        final String[] outtext = new String[1];
        outtext[0] = result;
        ApiServiceCallback<Organization> callback = new ApiServiceCallback<Organization>() {
            @Override
            public void result(Organization organization, ApiServiceErrorInfo error) {

                // With no organization, every token is left for the fallbacks below.
                if (organization == null) {
                    return;
                }
                if (!ApiUtilities.isStringNullOrEmpty(organization.name)) {
                    outtext[0] = outtext[0].replace(organizationNameTemplate, organization.name);
                }
                if (!ApiUtilities.isStringNullOrEmpty(organization.webSiteUrl)) {
                    outtext[0] = outtext[0].replace(sourceUrlTemplate, organization.webSiteUrl);
                }
            }
        };
        OrganizationManager.getOrganization(false, callback, null);
        // Fall back to the defaults for any tokens left over.
        outtext[0] = outtext[0].replace(sourceUrlTemplate, defaultSourceUrl);
        // Example: with no organization, %productName% at %sourceUrl% becomes the app name, then
        // at, then defaultSourceUrl. An empty app name leaves both name tokens in the text.
        String productName = AppContext.context.getString(R.string.app_name);
        if (!productName.isEmpty()) {
            outtext[0] = outtext[0].replace(organizationNameTemplate, productName);
            outtext[0] = outtext[0].replace(productNameTemplate, productName);

        }
        return outtext[0];
    }

    String sharedFooterText() {
        // Runs template replacement on the footer, which queries OrganizationManager on every
        // call.
        return stringWithTemplatesReplaced(defaultFooterText);
    }

    String sharedFooterHtml() {
        // The same footer text, wrapped in small tags for HTML bodies.
        return "<small>" + stringWithTemplatesReplaced(defaultFooterText) + "</small>";
    }

    private FrameLayout addLoadingView(Context context) {
        // Throws ClassCastException if the context is not an Activity.
        Activity activity = (Activity) context;
        // Get the root frame of the window to attach our progress
        FrameLayout rootFrameLayout = activity.getWindow().getDecorView()
                .getRootView().findViewWithTag("mainViewFrameLayout");
        // A bar is only created when the window holds a view tagged mainViewFrameLayout; otherwise
        // null is returned and hideLoadingView does nothing.
        if (rootFrameLayout != null) {
            loadingProgressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleSmall);
            // The bar is 200 by 200 pixels, centred in the frame.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 200, Gravity.CENTER);
            loadingProgressBar.setLayoutParams(params);
            // Adding is posted to the frame's UI queue so this can be called from a pool thread,
            // and the removal that hideLoadingView posts later runs after it.
            rootFrameLayout.post(new Runnable() {
                public void run() {
                    rootFrameLayout.addView(loadingProgressBar);
                }
            });
        }
        return rootFrameLayout;
    }

    private void hideLoadingView(FrameLayout rootFrameLayout) {
        if (rootFrameLayout != null) {
            rootFrameLayout.post(new Runnable() {
                public void run() {
                    // Null when no bar was created or it was already removed.
                    if (loadingProgressBar == null)
                        return;

                    // Removes the bar from whatever parent it was added to, then forgets it.
                    ViewManager vg = (ViewManager)(loadingProgressBar.getParent());
                    vg.removeView(loadingProgressBar);
                    loadingProgressBar = null;
                }
            });
        }
    }


}
