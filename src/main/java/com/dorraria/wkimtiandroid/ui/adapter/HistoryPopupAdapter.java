/*
 * Binds each site name in the given list to a reused item row for the history popup. The adapter
 * keeps the caller's list itself, so changes to that list show after notifyDataSetChanged.
 */
package com.dorraria.wkimtiandroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorraria.wkimtiandroid.R;

import java.util.List;

/**
 * 历史站点弹窗列表的适配器
 */
public class HistoryPopupAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mlistSiteName;

    public HistoryPopupAdapter(Context context, List<String> listSiteName) {
        mContext = context;
        mlistSiteName = listSiteName;
    }

    @Override
    public int getCount() {
        return mlistSiteName.size();
    }

    @Override
    public Object getItem(int position) {
        return mlistSiteName.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A row is inflated only when no recycled view is offered; the text is rebound every
            // time.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_actv_history_site, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.actv_tv_history_site)).setText(mlistSiteName.get(position));
        return convertView;
    }
}
