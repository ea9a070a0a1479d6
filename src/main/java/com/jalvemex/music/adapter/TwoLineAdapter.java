/*
 * Shows a list of NewsItem objects in the platform's two-line list rows, with the title on the
 * first line and the formatted date on the second. getView inflates a row only when it is given no
 * recycled view, and stores a TwoLineHolder in the row's tag so that later binds reuse the cached
 * TextViews.
 */
package com.jalvemex.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvemex.music.model.NewsItem;

import java.util.List;

public class TwoLineAdapter extends BaseAdapter {

    private List items;

    private LayoutInflater inflater;

    public TwoLineAdapter(Context context, List data) {
        this.inflater = LayoutInflater.from(context);
        this.items = data;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(final int position) {
        return items.get(position);
    }

    public long getItemId(final int position) {
        // Ids are just positions, so an item's id changes when items before it are inserted or
        // removed.
        return position;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        TwoLineHolder holder;
        if (convertView == null) {
            // Layout布局。可以使用系統定義的，也可以使用自己定義的
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            // 元件保持體
            holder = new TwoLineHolder(this);
            // 找出元件資源ID值
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        } else {
            // 取出元件holder
            holder = (TwoLineHolder) convertView.getTag();
        }

        // 取出List集合中的物件List.get()方法
        final NewsItem newsItem = (NewsItem) this.items.get(position);
        // Every element must be a NewsItem; otherwise the cast just before this line throws
        // ClassCastException.
        holder.title.setText(newsItem.getTitle());
        holder.subtitle.setText(newsItem.getFormattedDate());

        return convertView;
    }

}
