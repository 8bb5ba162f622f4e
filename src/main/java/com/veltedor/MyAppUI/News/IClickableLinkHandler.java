/*
 * Receives the URL of a link tapped in converted text.
 */
package com.veltedor.MyAppUI.News;

public interface IClickableLinkHandler {
    void onLinkClicked(String url);

}
