/*
 * Lays out a horizontally scrolling row of equal-width tabs and scrolls so that the chosen tab
 * sits in the centre. setTabBoxView and setContainArrow must be called before init. init builds a
 * vertical root holding the tab row and the optional bar, and replaces this view's content with
 * it. The select methods use the fields init sets, so they work only after it. Tab clicks and
 * selections both go through the ClickSubNavListener given to init.
 */
package com.evrirel.takeoutbusiness.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.utils.PhoneUtil;

import java.util.List;

/**
 * Scrolling tab strip: one TextView per tab, tagged with its index, and with setContainArrow(true)
 * a bar under the selected tab. Each selection calls initTextView for every tab.
 */
public class TabBarScrollView extends HorizontalScrollView {
    private LinearLayout tabBox;
    private View arrow;
    private boolean containArrow;
    private int itemHeight, width, itemWidth;
    private ClickSubNavListener listener;

    public TabBarScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * box holds the tabs; null makes a new row. width shared by count tabs gives each tab's width.
     */
    public void setTabBoxView(LinearLayout box, int itemHeight, int width) {
        this.tabBox = box;
        this.itemHeight = itemHeight;
        this.width = width;
    }

    public void setContainArrow(boolean containArrow) {
        this.containArrow = containArrow;
    }

    public void init(Context context, List<String> tabs, int count, ClickSubNavListener listener) {
        this.listener = listener;
        // count must be non-zero; a width of 1000 with count 4 gives tabs 250 wide, even if there
        // are more tab labels than count.
        itemWidth = width / count;
        if (tabBox == null) tabBox = new LinearLayout(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight));
        for (int i = 0; i < tabs.size(); i++) {
            TextView textView = new TextView(context);
            textView.setText(tabs.get(i));
            textView.setGravity(Gravity.CENTER);
            textView.setTag(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the listener field when the click happens, and each tab's tag gives
                    // its index.
                    TabBarScrollView.this.listener.onClickSubNav(v, (Integer) v.getTag(), (TextView) v);
                }
            });
            tabBox.addView(textView, new LinearLayout.LayoutParams(itemWidth, itemHeight));
        }
        if (containArrow) {
            arrow = new View(context);
            arrow.setBackgroundColor(getResources().getColor(R.color.color_white));
            // The bar is half a tab wide and 2 dp tall, and sits below the tab row.
            root.addView(arrow, new LinearLayout.LayoutParams(itemWidth / 2, PhoneUtil.dip2px(2)));
        }
        removeAllViews();
        addView(root);
    }

    public void selectCurrentTab(int index) {
        select(index, true);
    }

    public void selectCurrentTabNoAnimation(int index) {
        select(index, false);
    }

    private void select(int index, boolean animation) {
        // Centres the tab: with width 1000 and tabs 250 wide, index 3 gives 750 − 375 = 375. For
        // index 0 the result is negative, and the scroll view limits it to 0.
        int x = index * itemWidth - (width - itemWidth) / 2;
        if (animation) {
            smoothScrollTo(x, 0);
            // Offsetting by a quarter tab centres the half-width bar: index 3 gives 750 + 62 =
            // 812, so the bar spans 812–937 under a tab at 750–1000.
            if (arrow != null) arrow.animate().translationX(index * itemWidth + itemWidth / 4);
        } else {
            scrollTo(x, 0);
            if (arrow != null) arrow.setTranslationX(index * itemWidth + itemWidth / 4);
        }
        // Every tab is passed to the listener, including the selected one, so the listener decides
        // how each tab looks.
        for (int i = 0; i < tabBox.getChildCount(); i++) {
            listener.initTextView((TextView) tabBox.getChildAt(i));
        }
    }

    public interface ClickSubNavListener {
        void initTextView(TextView textView);

        void onClickSubNav(View view, int index, TextView textView);
    }
}
