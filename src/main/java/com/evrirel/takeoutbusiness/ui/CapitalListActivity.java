/*
 * Shows two tabbed lists over a ViewPager, one CapitalListFragment per tab, and keeps the tab bar
 * and the pager in step. initDate fills the two tab titles and reads the starting position from
 * the position extra. initViews builds the pager, and initActions wires the tab bar and the pager
 * listener and moves both to that position. currentPosition is shared by both directions of the
 * sync and decides which tab label is drawn at full opacity.
 */
package com.evrirel.takeoutbusiness.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.fragment.CapitalListFragment;
import com.evrirel.takeoutbusiness.utils.PhoneUtil;
import com.evrirel.takeoutbusiness.view.TabBarScrollView;

import java.util.ArrayList;
import java.util.List;

public class CapitalListActivity extends BaseActivity {

    private TabBarScrollView subWidget;
    private ViewPager viewPager;
    private List<String> tabs =new ArrayList<>();
    private SubPageFragmentAdapter subPageFragmentAdapter;
    private int currentPosition = 0;
    /**
     * True until the first onPageSelected, which moves the tab bar without animation; later page
     * changes animate it.
     */
    private boolean isInitView = false;



    @Override
    protected void initDate() {
        super.initDate();
        tabs.add("支出明细");
        tabs.add("充值记录");

        // Defaults to 0, the first tab, when the caller sends no position.
        currentPosition=getIntent().getIntExtra("position",0);


    }

    @Override
    protected void initViews() {

        setContentView(R.layout.activity_capital_list);

        subWidget = findViewById(R.id.grid_view);
        viewPager = findViewById(R.id.view_pager);



        subWidget.setTabBoxView(null, PhoneUtil.dip2px(40), PhoneUtil.getDisplayWidth(this));
        subWidget.setContainArrow(true);


        subPageFragmentAdapter = new SubPageFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(subPageFragmentAdapter);

        isInitView = true;




    }

    @Override
    protected void initActions() {
        super.initActions();

        // A tab click updates currentPosition and scrolls the pager with animation; the pager
        // listener then updates the tab bar.
        this.subWidget.init(this, this.tabs, 2, new TabBarScrollView.ClickSubNavListener() {


            @Override
            public void initTextView(TextView tv) {
                // Each label's tag is its tab index. The current tab is drawn at alpha 1 and the
                // others at 0.5, so with currentPosition 1 the second label is opaque.
                if (tv != null && tv.getTag() != null){
                    tv.setTextSize(14);

                    int position = (int) tv.getTag();
                    tv.setTextColor(getResources().getColorStateList(R.color.color_white));
                    if (position == currentPosition){
                        tv.setAlpha(1f);
                    }else{
                        tv.setAlpha(0.5f);
                    }
                }
            }

            @Override
            public void onClickSubNav(View view, int position, TextView textView) {
                currentPosition = position;
                viewPager.setCurrentItem(position, true);
            }
        });

        subWidget.selectCurrentTab(currentPosition);

        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (isInitView){
                    CapitalListActivity.this.subWidget.selectCurrentTabNoAnimation(currentPosition);
                    isInitView = false;
                }else{
                    CapitalListActivity.this.subWidget.selectCurrentTab(currentPosition);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Placed after the listener is set, so a change of page reaches the tab bar.
        this.viewPager.setCurrentItem(currentPosition);



    }


    public class SubPageFragmentAdapter extends FragmentPagerAdapter {

        public SubPageFragmentAdapter(FragmentManager fm) {
            super(fm);

        }

        /**
         * Each page gets a new fragment whose type argument is its index: 0 for the first tab and
         * 1 for the second.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            Fragment fragment = new CapitalListFragment();


            bundle.putInt("type", position);

            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the titles added in initDate, so it is 2.
            return tabs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }



    /*页面返回*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
