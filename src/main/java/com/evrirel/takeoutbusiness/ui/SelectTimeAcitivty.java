/*
 * Lets the user pick either one month or a day range, then posts the choice on RxBus as an
 * RxBusModel with msg "140" and the caller's "type" extra, and closes. isDay switches between the
 * month box, which holds dateText, and the day box, which holds the start and end fields. Each
 * date field opens a CustomDatePicker through initPicker. The picker is bounded by a fixed
 * earliest date and today's date, which initDate computes.
 */
package com.evrirel.takeoutbusiness.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrirel.takeoutbusiness.R;
import com.evrirel.takeoutbusiness.model.RxBusModel;
import com.evrirel.takeoutbusiness.net.RxBus;
import com.evrirel.takeoutbusiness.view.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SelectTimeAcitivty extends BaseActivity {
  private String date, time;
  /**
   * False means month mode at start. It is flipped by selectBox and decides which fields the
   * confirm button reads.
   */
  private boolean isDay = false;
  private TextView dateText, selectText, startDateText, endDateText, sureText;
  private LinearLayout selectBox;
  private int type;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    isRed = false;
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void initDate() {
    super.initDate();
    SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    this.type = getIntent().getIntExtra("type", 0);
    // Today's date as "yyyy-MM-dd" serves as the picker's upper bound and as its initial
    // selection.
    time = fm.format(new Date());
  }

  @Override
  protected void initViews() {
    setContentView(R.layout.activity_select_time_acitivty);
    dateText = findViewById(R.id.date_text);
    selectBox = findViewById(R.id.select_box);
    selectText = findViewById(R.id.select_text);

    startDateText = findViewById(R.id.select_date_text);
    endDateText = findViewById(R.id.end_date_text);
    sureText = findViewById(R.id.tv_select);
  }

  @Override
  protected void initActions() {
    super.initActions();
    selectBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (isDay) {
          // The label names the mode that the next tap switches to, not the current one.
          selectText.setText("按月选择");
          isDay = false;
          findViewById(R.id.day_box).setVisibility(View.GONE);
          findViewById(R.id.box).setVisibility(View.VISIBLE);
        } else {
          selectText.setText("按天选择");
          isDay = true;
          findViewById(R.id.day_box).setVisibility(View.VISIBLE);
          findViewById(R.id.box).setVisibility(View.GONE);
        }

      }
    });
    dateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        initPicker(dateText, isDay);
      }
    });
    startDateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        initPicker(startDateText, isDay);
      }
    });
    endDateText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        initPicker(endDateText, isDay);
      }
    });
    sureText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        RxBusModel rxBusModel = new RxBusModel();
        rxBusModel.setMsg("140");
        // Day mode sends both start and end times. Month mode sends only dateText as the start
        // time. A field never picked sends whatever text the layout gave it.
        if (isDay) {
          rxBusModel.setEntTime(endDateText.getText().toString());
          rxBusModel.setStartTime(startDateText.getText().toString());
        } else {
          rxBusModel.setStartTime(dateText.getText().toString());
        }
        rxBusModel.setType(type);
        RxBus.getDefault().post(rxBusModel);
        finish();
      }
    });
  }

  private void initPicker(TextView targetText, boolean isDay) {
    // time contains no space, so the split returns the whole string and date equals time.
    date = time.split(" ")[0];
    CustomDatePicker customDatePicker = new CustomDatePicker(SelectTimeAcitivty.this, "选择日期", new CustomDatePicker.ResultHandler() {
      @Override
      public void handle(String time) { // 回调接口，获得选中的时间
        // This isDay is the parameter captured at tap time. In month mode only the first seven
        // characters are kept, so "yyyy-MM-dd" becomes "yyyy-MM". This needs the picker to return
        // at least seven characters.
        if (!isDay) {
          time = time.substring(0, 7);
        }
        targetText.setText(time);
      }
    }, "2020-01-01", time);

    customDatePicker.showSpecificTime(false); // 不显示时和分
    customDatePicker.setIsLoop(false); // 不允许循环滚动
    customDatePicker.setDayIsLoop(true);
    customDatePicker.showDay(isDay);
    customDatePicker.setMonIsLoop(true);
    customDatePicker.show(date);
  }
}
