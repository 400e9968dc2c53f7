/*
 * A linear layout of DataWindowView tiles. It keeps a list in step with its children, so the
 * positions returned match the child indexes. Tiles are added, inserted or removed through addItem
 * and removeItem, and looked up by uid.
 */
package tb.mtguiengine.mtgui.module.video.view.audiopowerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tb.mtguiengine.mtgui.module.video.view.DataWindowView;

public class MtgDataListView extends LinearLayout {
    /**
     * Holds the same tiles in the same order as the child views. Adding or removing children by
     * any other route breaks that index match.
     */
    private List<DataWindowView> mListDataWindowView = new ArrayList<>();

    public MtgDataListView(Context context) {
        super(context);
    }

    public MtgDataListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtgDataListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The rect from getHitRect is overwritten by getLocalVisibleRect. The result is true when any
     * part of the view is not clipped away.
     */
    public boolean isChildVisible(View view) {
        if (view == null) {
            return false;
        }

        Rect scrollBounds = new Rect();
        getHitRect(scrollBounds);
        return view.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Returns the new tile's index; for example, with 3 tiles already present it returns 3.
     */
    public int addItem(DataWindowView participantItem, LinearLayout.LayoutParams params) {
        mListDataWindowView.add(participantItem);
        addView(participantItem, params);
        return (mListDataWindowView.size() - 1);
    }

    /**
     * The index must lie between 0 and the list size. Otherwise List.add throws before the view is
     * added.
     */
    public int addItem(int index, DataWindowView participantItem, LinearLayout.LayoutParams params) {
        mListDataWindowView.add(index, participantItem);
        addView(participantItem, index, params);
        return index;
    }

    /**
     * Matches by reference and removes only the first match. Returns its index, or -1 if the tile
     * is absent.
     */
    public int removeItem(DataWindowView participantItem) {
        int position = -1;
        int count = mListDataWindowView.size();
        for (int i = 0; i < count; i++) {
            if (participantItem == mListDataWindowView.get(i)) {
                position = i;
                mListDataWindowView.remove(i);
                removeView(participantItem);
                return position;
            }
        }

        return position;
    }

    /**
     * When no uid matches, this returns the last index, or 0 for an empty list. For example, with
     * 3 tiles and no match it returns 2, so a miss looks the same as a match at the end.
     */
    public int findItemPositionByUid(int uid) {
        int count = mListDataWindowView.size();
        for (int index = 0; index < count; index++) {
            if (uid == mListDataWindowView.get(index).uid) {
                return index;
            }
        }
        return count > 0 ? count - 1 : 0;
    }
}
