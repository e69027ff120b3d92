/*
 * Shows a tab bar over a ViewPager of order pages, one page per status label added in onCreate.
 * initViews creates the pager and then calls initActions, which links the two both ways: tapping a
 * tab moves the pager, and a page change moves the tab highlight. currentPosition holds the
 * selected index, and both listeners and the tab text styling read it. Whenever the fragment is
 * shown again, it posts a message "103" on the RxBus.
 */
package com.evrirel.takeoutbusiness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.RxBusModel;
import com.evrirel.takeoutbusiness.net.RxBus;
import com.evrirel.takeoutbusiness.utils.PhoneUtil;
import com.evrirel.takeoutbusiness.view.TabBarScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表界面
 */
public class OrderListFragment extends BaseFragment {
    private TabBarScrollView subWidget;
    private ViewPager viewPager;
    private SubPageFragmentAdapter subPageFragmentAdapter;

    /**
     * The list order fixes each page's position and the "type" number its OrderFragment receives.
     * For example, 待取餐 is at position 1, and getCount returns 5 for the five labels.
     */
    private List<String> tabs = new ArrayList<>();
    private int currentPosition;
    /**
     * Set when the view is created. The first onPageSelected after that uses the no-animation tab
     * switch and clears the flag.
     */
    private boolean isInitView = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabs.add("全部");
        tabs.add("待取餐");
        tabs.add("配送中");
        tabs.add("已完成");
        tabs.add("无效");
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_order_list, null);
        subWidget = view.findViewById(R.id.grid_view);
        viewPager = view.findViewById(R.id.view_pager);

        // The tab box is 40dp high, converted to pixels, and as wide as the display.
        subWidget.setTabBoxView(null, PhoneUtil.dip2px(40),
                PhoneUtil.getDisplayWidth(getActivity()));
        subWidget.setContainArrow(true);
        subPageFragmentAdapter = new SubPageFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(subPageFragmentAdapter);
        isInitView = true;
        initActions();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This runs only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            RxBusModel rx = new RxBusModel();
            rx.setMsg("103");
            RxBus.getDefault().post(rx);
        }
    }

    private void initActions() {
        subWidget.init(getActivity(), tabs, 5, new TabBarScrollView.ClickSubNavListener() {
            @Override
            public void initTextView(TextView textView) {
                if (textView != null) {
                    if (textView.getTag() != null) {
                        textView.setTextSize(14);
                        int index = (int) textView.getTag();
                        textView.setTextColor(getResources().getColorStateList(R.color.color_white));
                        if (index == currentPosition) {
                            textView.setAlpha(1.0f);
                        }else {
                            textView.setAlpha(0.5f);
                        }
                    }
                }
            }

            @Override
            public void onClickSubNav(View view, int index, TextView textView) {
                // 切换到点击的子页面
                currentPosition = index;
                // Moving the pager also fires onPageSelected, which updates the tab highlight.
                viewPager.setCurrentItem(index, true);
            }
        });
        // Restores the highlight from currentPosition, which survives view recreation because it
        // is a field.
        subWidget.selectCurrentTab(currentPosition);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                currentPosition = page;
                // The first selection after view creation moves the highlight without animation.
                // Every later selection animates.
                if (isInitView) {
                    subWidget.selectCurrentTabNoAnimation(currentPosition);
                    isInitView = false;
                } else {
                    subWidget.selectCurrentTab(currentPosition);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Puts the pager back on the last selected page after the view is rebuilt.
        viewPager.setCurrentItem(currentPosition);
    }

    public class SubPageFragmentAdapter extends FragmentPagerAdapter {
        public SubPageFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for that
            // position, so each page is built once with its position as "type".
            Fragment fragment = new OrderFragment();
            bundle.putInt("type", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

}
