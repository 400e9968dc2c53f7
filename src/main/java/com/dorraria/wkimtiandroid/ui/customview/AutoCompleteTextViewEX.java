/*
 * Provides a site input whose dropdown can show all entries or only those filtered by the typed
 * text, plus an ArrayAdapter whose filter matches substrings case-insensitively.
 * performFilterShowDrop runs the adapter's filter. When filtering completes, it shows the dropdown
 * if anything matched and hides it otherwise.
 */
package com.dorraria.wkimtiandroid.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 可按需显示全部或过滤后的下拉列表的输入框 (站点历史)
 */
public class AutoCompleteTextViewEX extends AutoCompleteTextView {

    public enum DropOption {
        SHOW_ALL,       // 显示全部
        SHOW_FILTERED   // 按输入内容过滤
    }

    public AutoCompleteTextViewEX(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 过滤后显示下拉列表, 没有条目时收起
     */
    public void performFilterShowDrop(DropOption dropOption) {
        if (null == getAdapter()) {
            return;
        }
        // An empty constraint matches every item, since contains("") is always true; the cast
        // requires the adapter to be an ArrayAdapter.
        CharSequence constraint = dropOption == DropOption.SHOW_ALL ? "" : getText();
        ((ArrayAdapter<?>) getAdapter()).getFilter().filter(constraint, new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                if (count > 0) {
                    showDropDown();
                } else {
                    dismissDropDown();
                }
            }
        });
    }

    /**
     * 下拉列表的适配器: 列出包含输入内容(不区分大小写)的条目, 输入为空时列出全部
     */
    public static class AutoCompleteAdapter extends ArrayAdapter<String> {
        private final List<String> mAllItems;
        private Filter mFilter = null;

        public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
            // The displayed list is a copy, so clear() in publishResults never empties mAllItems,
            // which stays the caller's list and the source for every filter run.
            super(context, resource, textViewResourceId, new ArrayList<>(objects));
            mAllItems = objects;
        }

        @Override
        public Filter getFilter() {
            if (null == mFilter) {
                mFilter = new Filter() {
                    @Override
                    protected FilterResults performFiltering(CharSequence constraint) {
                        // Runs off the UI thread. For example, input " AL " becomes "al", which
                        // keeps "Alpha.com" but not "beta.org"; the loop iterates over a snapshot
                        // copy.
                        String text = null == constraint ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                        List<String> items = new ArrayList<>();
                        for (String item : new ArrayList<>(mAllItems)) {
                            if (item.toLowerCase(Locale.ROOT).contains(text)) {
                                items.add(item);
                            }
                        }
                        FilterResults results = new FilterResults();
                        results.values = items;
                        results.count = items.size();
                        return results;
                    }

                    @Override
                    @SuppressWarnings("unchecked")
                    protected void publishResults(CharSequence constraint, FilterResults results) {
                        // Turning off auto-notify keeps clear() and addAll() from each refreshing
                        // the list; the single notifyDataSetChanged also turns auto-notify back
                        // on.
                        setNotifyOnChange(false);
                        clear();
                        addAll((List<String>) results.values);
                        notifyDataSetChanged();
                    }
                };
            }
            return mFilter;
        }
    }
}
