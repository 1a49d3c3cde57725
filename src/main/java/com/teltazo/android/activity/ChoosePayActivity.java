/*
 * Lets the user pick one of three payment methods, stored as codes: pay_method_cash 1,
 * pay_method_ali 2 and pay_method_wx 3. It reads the current code from the "paytype" string extra
 * and checks the matching box on resume. Any click, including the back button, returns the code as
 * a "paytype" string extra with result code 0x222 and closes the screen.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.teltazo.android.R;

/**
 * 选择付款方式
 */

public class ChoosePayActivity extends Activity implements View.OnClickListener {
    /*******************************************************************************
     * Declaring Vars
     ******************************************************************************/
    private CheckBox cashCheck;
    private CheckBox aliCheck;
    private CheckBox wxCheck;
    private ImageButton backButton;
    /**
     * -1 until onCreate parses the extra.
     */
    private int payType = -1;

    /*******************************************************************************
     * Initial Methods
     ******************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosepay);
        // The extra must be a decimal integer string; Integer.parseInt throws on a missing or
        // non-numeric value.
        payType = Integer.parseInt(getIntent().getStringExtra("paytype"));
        backButton = (ImageButton) findViewById(R.id.pay_back);
        aliCheck = (CheckBox) findViewById(R.id.pay_method_ali);
        wxCheck = (CheckBox) findViewById(R.id.pay_method_wx);
        cashCheck = (CheckBox) findViewById(R.id.pay_method_cash);
        backButton.setOnClickListener(this);
        aliCheck.setOnClickListener(this);
        wxCheck.setOnClickListener(this);
        cashCheck.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A code other than 1, 2 or 3 leaves every box unchanged.
        selectPayType(payType);
    }

    /*******************************************************************************
     * Click listener implementation
     ******************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_method_cash:
                payType = 1;
                selectPayType(payType);
                break;
            case R.id.pay_method_ali:
                payType = 2;
                selectPayType(payType);
                break;
            case R.id.pay_method_wx:
                payType = 3;
                selectPayType(payType);
                break;
        }
        // The back button falls through to here with payType unchanged, so it returns the code
        // that came in.
        Intent intent = new Intent(ChoosePayActivity.this,
                NotAcOrderDetailActivity.class);
        intent.putExtra("paytype", payType + "");
        setResult(0x222, intent);
        finish();
    }

    /**
     * Clears the other two boxes and checks the chosen one. A click on a box that is already
     * checked unchecks it first, and this branch checks it again, so the chosen box always ends
     * checked.
     */
    private void selectPayType(int uType) {
        switch (uType) {
            case 1:
                aliCheck.setChecked(false);
                wxCheck.setChecked(false);
                if (!cashCheck.isChecked()) {
                    cashCheck.setChecked(true);
                    payType = uType;
                }
                break;
            case 2:
                cashCheck.setChecked(false);
                wxCheck.setChecked(false);
                if (!aliCheck.isChecked()) {
                    aliCheck.setChecked(true);
                    payType = uType;
                }
                break;
            case 3:
                aliCheck.setChecked(false);
                cashCheck.setChecked(false);
                if (!wxCheck.isChecked()) {
                    wxCheck.setChecked(true);
                    payType = uType;
                }
                break;
        }
    }
}
