/*
 * Scan screen built on the ZXing capture activity with its own layout. It has a title bar with a
 * back button, pushed down by the status bar height. The scanner reads only QR codes, within an
 * area of ratio 0.8 with zero offsets, and vibrates on a hit.
 */
package com.evrirel.takeoutbusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.zxing.CaptureActivity;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.view.OnMultiClickListener;

/**
 * 扫描二维码页面
 */
public class CustomCaptureActivity extends CaptureActivity {


    private ImageView ivBack;
    private TextView tvTitle;
    private RelativeLayout rlTitle;
    public static final int REQUEST_CODE_CAPTURE = 6001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which sets the layout, so the views looked up below already
        // exist.
        initView();


    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        rlTitle = findViewById(R.id.rl_title);

        ivBack.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
              finish();
            }
        });

        tvTitle.setText("扫描二维码");
        // The top padding keeps the title bar below the status bar.
        rlTitle.setPadding(0,getStatusBarHeight(),0,0);
        /**
         * 自定义扫码配置
         */
        DecodeConfig decodeConfig = new DecodeConfig();
        decodeConfig.setHints(DecodeFormatManager.QR_CODE_HINTS)//只识别二维码
                .setFullAreaScan(false)//设置是否全区域识别
                .setAreaRectRatio(0.8f)//设置识别区域比例
                .setAreaRectVerticalOffset(0)//设置识别区域垂直方向偏移量
                .setAreaRectHorizontalOffset(0); //设置识别区域水平方向偏移量
        getCameraScan().setVibrate(true)//设置是否震动
                .setAnalyzer(new MultiFormatAnalyzer(decodeConfig));//设置分析器
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status bar height by resource name. If no such resource exists, the
        // id is 0 and 24dp is used instead.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        } else {
            result = dp2px(24);
        }
        return result;
    }

    public int dp2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: at density 1.5, 7dp gives 10.5 +
        // 0.5 = 11.
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public int getLayoutId() {
        /**
         * 使用自定义的布局
         */
        return R.layout.activity_custom_capture;
    }
}
