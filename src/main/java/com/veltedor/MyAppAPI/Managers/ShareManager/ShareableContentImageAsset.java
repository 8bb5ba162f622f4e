/*
 * Builds share payloads for a single image asset using fixed wording instead of any text from the
 * asset itself. The plain text and the HTML body both use the same templated description followed
 * by the shared footer. The tweet is only the organization hashtag plus the via suffix. The asset
 * also supplies the image URL.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.ImageAsset;

class ShareableContentImageAsset extends ShareableContent {

    private ImageAsset imageAsset;

    /**
     * Static, so both strings are shared across all instances.
     */
    private static String subject = "Look at this!";
    private static String defaultPhotoAndVideoText = "I wanted to share this with you from %organizationName%.";

    ShareableContentImageAsset(Context context, ImageAsset imageAsset) {
        super(context);
        this.imageAsset = imageAsset;
    }

    @Override
    String getText() {
        // The description is the fixed templated sentence, not data from the asset.
        String contentText = getAssetDescription();

        contentText += "\r\n" + sharedFooterText();
        return contentText;
    }

    @Override
    String getTwitterText() {
        String hashTagText = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-", "");
        // No description is included, so the tweet holds only the hashtag before the via suffix is
        // appended.
        String twitterText = hashTagText;
        twitterText = getTwitterTextWithViaAppended(twitterText);

        return twitterText;
    }

    @Override
    String getSubject() {
        return subject;
    }

    @Override
    String getTitle() {
        return "";
    }

    @Override
    String getHtml() {
        String html = standardEmailStart;

        // The heading is written as a raw h1 holding the subject rather than through the base
        // class's section markers.
        html += "<h1>" + subject + "</h1>";

        String description = getAssetDescription();
        html += "<div class='section'>" + description + "</div>";

        //footer
        html += sharedFooterHtml();

        //close html
        html += standardEmailEnd;

        return html;
    }

    @Override
    String getImageUrl() {
        // Dereferences imageAsset directly, so a null asset passed to the constructor fails here.
        return imageAsset.getSourceUrlString();
    }

    @Override
    ImageAsset getImageAsset() {
        return imageAsset;
    }

    @Override
    boolean isShareableToPhotoGallery() {
        // Marks this content as one that can be saved to the photo gallery.
        return true;
    }

    @Override
    boolean isShareableViaFacebook() {
        // Marks this content as one that can be shared via Facebook.
        return true;
    }

    private String getAssetDescription() {

        return stringWithTemplatesReplaced(defaultPhotoAndVideoText);
    }

    @Override
    String getContentType() {
        return "ImageAsset";
    }
}
