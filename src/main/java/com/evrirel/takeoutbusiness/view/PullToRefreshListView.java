/*
 * A ListView that runs a refresh when the user drags down far enough from the top. Touches pass
 * through dispatchTouchEvent, which notes where a press starts and whether the list is at its
 * first position. On release it calls onRefresh if the finger moved down more than 60 dp. The
 * caller's listener then loads data and calls onRefreshComplete to hide the header.
 */
package com.evrirel.takeoutbusiness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.utils.PhoneUtil;

/**
 * Pull-to-refresh list: a pull down at the top, or onRefresh(), shows the header "正在刷新..." and
 * calls the listener; onRefreshComplete() hides the header.
 */
public class PullToRefreshListView extends ListView {
    private OnRefreshListener onRefreshListener;
    private TextView headerText;
    private float downY;
    /**
     * Set only on press, so a pull counts only when it began with the list at its first position.
     */
    private boolean atTop;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text sits in a wrapper, so the hidden header takes no height.
        FrameLayout header = new FrameLayout(context);
        headerText = new TextView(context);
        headerText.setText("正在刷新...");
        headerText.setGravity(Gravity.CENTER);
        headerText.setPadding(0, PhoneUtil.dip2px(10), 0, PhoneUtil.dip2px(10));
        headerText.setVisibility(GONE);
        header.addView(headerText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Added as a non-selectable header with no data, so it is not counted as a selectable row.
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * Shows the header even when no listener is set; a pull gesture, by contrast, needs a
     * listener.
     */
    public void onRefresh() {
        headerText.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        headerText.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            atTop = getFirstVisiblePosition() == 0;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && atTop && onRefreshListener != null
                && ev.getY() - downY > PhoneUtil.dip2px(60)) {
            onRefresh();
        }
        // Touches always go on to the list, so normal scrolling and clicks keep working during a
        // pull.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
