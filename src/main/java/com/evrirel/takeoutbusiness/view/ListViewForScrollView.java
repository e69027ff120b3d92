package com.evrirel.takeoutbusiness.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List measured at the full height of its rows, so it can sit inside a ScrollView or another list.
 */
public class ListViewForScrollView extends PullToRefreshListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
