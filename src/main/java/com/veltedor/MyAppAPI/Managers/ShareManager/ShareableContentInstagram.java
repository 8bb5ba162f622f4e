/*
 * Builds share payloads for a NewsEvent labeled as Instagram content, drawing only on its long
 * description and image URIs, never its title. The plain text, tweet and HTML body each add the
 * description only when it is non-empty, followed by the shared footer or the via suffix. The
 * image URL prefers the photo URI and falls back to the source URI.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

class ShareableContentInstagram extends ShareableContent {

    private NewsEvent newsEvent;

    private String subject = "I thought you might be interested in this!";

    ShareableContentInstagram(Context context, NewsEvent newsEvent) {
        super(context);
        this.newsEvent = newsEvent;
    }

    @Override
    String getText() {
        // Starts empty, so a missing description leaves the text beginning with CRLF and the
        // footer.
        String contentText = "";
        if (!ApiUtilities.isStringNullOrEmpty(newsEvent.longDescription)) {
            // The leading space is kept even when the description is the first content.
            contentText += " " + newsEvent.longDescription;
        }

        contentText += "\r\n" + sharedFooterText();
        // Replacement runs after the footer is appended, so tokens in the description and in the
        // footer are both resolved.
        contentText = stringWithTemplatesReplaced(contentText);
        return contentText;
    }

    @Override
    String getTwitterText() {
        String hashTagText = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-","");
        String twitterText = hashTagText;
        if (!ApiUtilities.isStringNullOrEmpty( newsEvent.longDescription)) {
            twitterText += " " + newsEvent.longDescription;
        }
        // Resolves tokens in the description as well as the hashtag before the via suffix is
        // appended.
        twitterText = stringWithTemplatesReplaced(twitterText);

        twitterText = getTwitterTextWithViaAppended(twitterText);

        return twitterText;
    }

    @Override
    String getSubject() {
        return subject;
    }

    @Override
    String getTitle() {
        // Always empty, since this content type uses no title.
        return "";
    }

    @Override
    String getHtml() {
        String html = standardEmailStart;

        if (!ApiUtilities.isStringNullOrEmpty(newsEvent.longDescription)) {
            // No intro or heading is added; a missing description leaves only the footer in the
            // body.
            html += htmlSectionRegularTextStart + newsEvent.longDescription + htmlSectionRegularTextEnd;
        }

        //footer
        html += sharedFooterHtml();

        //close html
        html += standardEmailEnd;

        return html;
    }

    @Override
    String getImageUrl() {
        // A null or empty photoURI selects sourceURI, which is returned as is even if it is null.
        return !ApiUtilities.isStringNullOrEmpty(newsEvent.photoURI) ? newsEvent.photoURI : newsEvent.sourceURI;
    }

    @Override
    String getContentType() {
        return "Instagram";
    }
}
