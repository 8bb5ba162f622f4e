/*
 * Lets links in a TextView's text be handled in-app. convertTextViewText swaps each URLSpan of a
 * SpannableString for a ClickableSpan, which passes the link's URL to an IClickableLinkHandler
 * instead of opening it.
 */
package com.veltedor.MyAppUI.News;

import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

public class ClickableSpan extends URLSpan {
    private final IClickableLinkHandler handler;

    public ClickableSpan(String url, IClickableLinkHandler handler) {
        super(url);
        this.handler = handler;
    }
    @Override
    public void onClick(View widget) {
        handler.onLinkClicked(getURL());
    }

    /**
     * Text that is not a SpannableString is left as is; only focus is turned off.
     */
    public static void convertTextViewText(TextView textView, IClickableLinkHandler handler) {
        textView.setFocusable(false);
        CharSequence text = textView.getText();
        if (text instanceof SpannableString) {
            SpannableString spannableString = (SpannableString) text;
            URLSpan[] spans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
            for (URLSpan span : spans) {
                // Start and end are read before removeSpan, because a removed span no longer has a
                // position in the text.
                int start = spannableString.getSpanStart(span);
                int end = spannableString.getSpanEnd(span);
                spannableString.removeSpan(span);

                ClickableSpan clickableSpan = new ClickableSpan(span.getURL(), handler);
                spannableString.setSpan(clickableSpan, start, end, 0);
            }
        }
    }
}
