/*
 * Builds share payloads for a NewsEvent: a short plain-text message, a tweet, a subject and an
 * HTML e-mail body. The plain text carries only the templated intro, title and footer. The tweet
 * adds the long description after the title. The HTML body uses a separate intro sentence, then
 * the title and description, then the shared footer, and the photo supplies the image.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;

class ShareableContentNewsEvent extends ShareableContent {

    /**
     * Dereferenced by every getter without a null check, so it must be non-null.
     */
    private NewsEvent newsEvent;

    private String subject = "I thought you might be interested in this!";
    /**
     * The plain-text message and the HTML body use different intro sentences: this one for text,
     * introText for HTML.
     */
    private String textMessageIntro = "Remind me to tell you about this bit of news from %organizationName%.";
    private String introText = "I thought you might be interested in this bit of news from %organizationName%.";

    ShareableContentNewsEvent(Context context, NewsEvent newsEvent) {
        super(context);
        this.newsEvent = newsEvent;
    }

    @Override
    String getText() {
        String contentText = stringWithTemplatesReplaced(textMessageIntro);
        // Only null is checked, so an empty title still adds an empty CRLF line.
        if (newsEvent.title != null) {
            contentText += "\r\n" + newsEvent.title;
        }

        // The long description is left out of the plain text; only the title goes in.
        contentText += "\r\n" + sharedFooterText();
        return contentText;
    }

    @Override
    String getTwitterText() {
        String hashTagText = "#" + stringWithTemplatesReplaced("%organizationName%").replace(" ", "").replace("-","");
        // A null title gives just the hashtag; the description is added only when it is non-empty.
        String twitterText = hashTagText + (newsEvent.title == null ? "" : " " + newsEvent.title);
        if (!ApiUtilities.isStringNullOrEmpty( newsEvent.longDescription)) {
            twitterText += " " + newsEvent.longDescription;
        }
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
        // May return null when the news item has no title.
        return newsEvent.title;
    }

    @Override
    String getHtml() {
        String html = standardEmailStart;

        //introduction
        html += htmlSectionRegularTextStart + stringWithTemplatesReplaced(introText) + htmlSectionRegularTextEnd;

        if (newsEvent.title != null) {
            html += htmlSectionLargeTextStart + newsEvent.title + htmlSectionLargeTextEnd;
        }

        // Only null is checked, so an empty description still adds an empty section.
        if (newsEvent.longDescription != null) {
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
        // Gives an empty string rather than null when there is no photo.
        return newsEvent.photo == null ? "" : newsEvent.photo.getSourceUrlString();
    }

    @Override
    ImageAsset getImageAsset() {
        return newsEvent.photo;
    }

    @Override
    String getContentType() {
        return "NewsEvent";
    }
}
