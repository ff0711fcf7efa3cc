/*
 * Shows one news entry picked from a list. The first setNews call inflates the layout. An entry
 * with a cover image is preferred, its cover loads through Glide, and the title and a
 * source-plus-reads line are filled in.
 */
package com.pridavo.light.view.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pridavo.light.R;
import com.pridavo.light.model.News;

import java.util.List;

public class SingleNewsItem extends FrameLayout {
    private TextView title;
    private ImageView cover;
    private TextView meta;

    private Context context;
    private View rootView;

    public SingleNewsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setNews(List<News> newses) {
        if (rootView == null) {
            // Inflation happens only once, so repeated calls reuse the same child views.
            rootView = LayoutInflater.from(context).inflate(R.layout.view_home_single_news, this);
            cover = (ImageView) findViewById(R.id.cover);
            title = (TextView) findViewById(R.id.title);
            meta = (TextView) findViewById(R.id.meta);
        }
        // A null or empty list leaves the views as they were.
        if (newses == null || newses.size() == 0)
            return;
        News news = null;
        // The loop does not stop at the first match, so the last entry with a cover wins; with
        // covers "", "a", "b" the third entry is picked.
        for (News temp : newses) {
            if (TextUtils.isEmpty(temp.cover))
                continue;
            news = temp;
        }
        if (news == null)
            news = newses.get(0);
        if (!TextUtils.isEmpty(news.cover)) {
            cover.setVisibility(VISIBLE);
            Glide.with(context)
                    .load(news.cover)
                    .placeholder(R.color.grey_light)
                    .into(cover);
        } else {
            cover.setVisibility(GONE);
        }
        title.setText(news.title);
        // The line reads as source, a bar, the read count, then the label, for example "X | 120"
        // followed by the label text.
        meta.setText(news.source + " | " + news.reads + " " + context.getString(R.string.reads_count));
    }

}
