/*
 * Top-up screen built on BasePayActivity: it checks the typed amount and places the payment order
 * through the base class.
 */
package com.evrirel.takeoutbusiness.ui;

import android.widget.EditText;
import android.widget.Toast;

import com.evrirel.takeoutbusiness.R;

/**
 * Top-up: an amount and the two payment boxes; the order goes through addOrder as paymentType 2.
 */
public class RechargeActivity extends BasePayActivity {

    private EditText moneyEdit;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_recharge);
        super.initViews();
        moneyEdit = findViewById(R.id.money_edit);
    }

    @Override
    protected void initActions() {
        super.initActions();
        findViewById(R.id.recharge_btn).setOnClickListener(v -> {
            // Empty or unparsable text leaves value at 0, so "abc", "" and "-5" are all rejected
            // by the check below.
            double value = 0;
            try {
                value = Double.parseDouble(moneyEdit.getText().toString().trim());
            } catch (NumberFormatException e) {
            }
            if (value <= 0) {
                Toast.makeText(getApplicationContext(), "请输入充值金额", Toast.LENGTH_SHORT).show();
                return;
            }
            // These base-class fields are what addOrder uses, so they must be set before the call;
            // a top-up has no device, hence 0.
            money = value;
            paymentType = 2;
            deviceNmuber = 0;
            addOrder();
        });
    }
}
