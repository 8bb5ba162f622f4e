/*
 * Backs a news list with NewsEvent items and chooses a row view by each event's feed type:
 * Instagram and Twitter rows get their own layouts, and all other types get the generic news row.
 * updateData replaces the list contents. The fragment passed in supplies the activity to cells and
 * receives taps on generic rows' descriptions.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.R;

import java.util.List;

class NewsArrayAdapter extends ArrayAdapter<NewsEvent> {

    private NewsFragment newsFragment;

    NewsArrayAdapter(Context context, int resource, List <NewsEvent> newsEvents, NewsFragment currentNewsFragment) {
        super(context, resource, newsEvents);
        newsFragment = currentNewsFragment;

        // This assignment survives because the field initializer below runs before the constructor
        // body.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    void updateData(List <NewsEvent> listItems) {
        // A null list leaves the adapter empty rather than failing; either way listeners are
        // notified once at the end.
        clear();
        if (listItems == null) {
            notifyDataSetChanged();
            return;
        }
        for (NewsEvent item : listItems) {
            add(item);
        }

        notifyDataSetChanged();
    }

    private LayoutInflater inflater=null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsEvent newsEvent = getItem(position);

        switch (newsEvent.newsFeedType) {
            case Instagram: {
                // convertView is reused only when it is already of the same row class; a recycled
                // row of another feed type is ignored and a new one inflated.
                NewsInstagramView instagramView = convertView instanceof NewsInstagramView ? (NewsInstagramView)convertView
                        : (NewsInstagramView)inflater.inflate(R.layout.fragment_news_instagram_view, parent, false);
                instagramView.configCell(getItem(position), newsFragment.getActivity());

                return instagramView;
            }
            case Twitter: {
                NewsTwitterView twitterView = convertView instanceof NewsTwitterView ? (NewsTwitterView) convertView
                        : (NewsTwitterView) inflater.inflate(R.layout.fragment_news_twitter_view, parent, false);
                twitterView.configCell(getItem(position), newsFragment.getActivity());

                return twitterView;
            }

            default: {
                final NewsView newsView = convertView instanceof NewsView ? (NewsView) convertView
                        : (NewsView) inflater.inflate(R.layout.fragment_news_news_view, parent, false);
                newsView.configCell(getItem(position), newsFragment);

                TextView descriptionTextView = newsView.findViewById(R.id.descriptionTextView);
                // The listener is set again on every bind, replacing the one from the view's
                // previous item, so a tap reports the row as currently configured.
                descriptionTextView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        newsFragment.onItemClicked(newsView);
                    }
                });
                return newsView;
            }
        }

    }
}
