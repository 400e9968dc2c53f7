/*
 * Contract for a scanner view finder: its size, framing rectangle and a view-change listener.
 */
package com.dorraria.wkimtiandroid.barcodescanner.base;

import android.graphics.Rect;

public interface IViewFinder {
    void setViewChangeListener(ViewFinderView.IViewChangeListener iViewChangeListener);

    int getHeight();

    int getWidth();

    Rect getFramingRect();
}
