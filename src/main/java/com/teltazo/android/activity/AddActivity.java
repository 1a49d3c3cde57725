/*
 * Collects the settings of one promotional activity for the store whose id is saved in the
 * "member" preferences, and posts it to Activity/AddActivityA. onCreate reads the activity type
 * from the intent. Its id (1, 4, 5 or 8) decides three things: which sections addItemView shows in
 * each row, whether more rows can be added, and how submitActivity turns each row into one JSON
 * object. For ids 1, 5 and 8, loadGoods fetches the store's goods on a worker thread. That list
 * then feeds the category check boxes or the gift popup. Worker threads report back only through
 * handler messages 0x1001, 0x2001 and 0x9001 and the shared errorMessage field, so every UI change
 * happens on the thread that created the activity.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.HttpUtil;
import com.teltazo.android.util.StringUtils;
import com.teltazo.android.view.CustomProgressDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.TypeListAdapter;
import model.GoodsItem;

/**
 * 添加活动
 */
public class AddActivity extends Activity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Read once in onCreate, only to get the store id.
     */
    private SharedPreferences prefs;
    /**
     * Null whenever no dialog is showing; showLoading creates it lazily and dismissLoading clears
     * it.
     */
    private CustomProgressDialog loadingDialog;
    /**
     * Stays null unless activityType.id is 1, 5 or 8. loadGoods replaces it with a new list,
     * fetchGoods fills it with GoodsItem entries, and the UI reads it only after message 0x1001.
     */
    List goodsList;
    /**
     * Read from the "Storied" key and null if that key is absent; it goes into the goods URL, the
     * StoreID parameter and every row's SourceID.
     */
    String storeId;
    /**
     * Set by the worker when the server answers with a non-SUCCESS status or a save fails. Other
     * 0x9001 paths of fetchGoods leave it at whatever value it last had.
     */
    String errorMessage;
    /**
     * The row most recently added by addItemView. fillGoodsCheckBoxes and the 全场/类别 listeners act
     * on this row, not on the row that fired. For types 1 and 8 the add button is hidden, so the
     * first row stays the only one.
     */
    ActivityRowHolder currentRowHolder;
    /**
     * -1 until the 全场/类别 group is checked, 0 for 全场 and 1 for 类别. It is one field for the whole
     * screen, not one per row, and submitActivity refuses types 1 and 8 while it is -1.
     */
    int scope = -1;
    /**
     * Taken from the "activitytype" intent extra. Its id picks the row sections and the JSON
     * shape, and its name fills both title views.
     */
    private GoodsItem activityType;
    private TextView titleView;
    private TextView activityTypeView;
    private EditText nameInput;
    private RadioGroup isFirstGroup;
    private EditText stockInput;
    private RadioGroup payTypeGroup;
    private RadioGroup pintTypeGroup;
    /**
     * Holds one inflated row per ActivityRowHolder; submitActivity walks its children in display
     * order.
     */
    private LinearLayout container;
    private Button addButton;
    private EditText startDateInput;
    private EditText startHourInput;
    private EditText endDateInput;
    private EditText endHourInput;
    private Button saveButton;
    private Button backButton;
    /**
     * platType and payType stay -1 and isFirst stays empty until their radio groups are checked;
     * the save button rejects those unset values.
     */
    private int platType = -1;
    private int payType = -1;
    private String isFirst = "";
    /**
     * Static, so it outlives this instance unless onDestroy clears it; showGoodsPopup replaces it
     * on every open.
     */
    public static PopupWindow popupWindow;
    /**
     * Created with the activity, so it runs on that thread. Worker threads post only message codes
     * here and leave any text in errorMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Goods arrived: rebuild the check boxes from goodsList on the UI thread, then
                // hide the loading dialog either way.
                case 0x1001:
                    if (goodsList != null && goodsList.size() > 0) {
                        fillGoodsCheckBoxes();
                    }
                    dismissLoading();
                    break;
                // A save succeeded: confirm it, then close the screen.
                case 0x2001:
                    Toast.makeText(AddActivity.this,
                            "添加活动成功", Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    finish();
                    break;
                // Shared failure path for both the goods fetch and the save. It shows whatever
                // errorMessage holds at that moment.
                case 0x9001:
                    Toast.makeText(AddActivity.this, errorMessage,
                            Toast.LENGTH_SHORT).show();
                    dismissLoading();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addactivity_main);
        activityType = (GoodsItem) getIntent().getSerializableExtra(
                "activitytype");
        prefs = getSharedPreferences("member", MODE_PRIVATE);
        storeId = prefs.getString("Storied", null);
        // Runs before the title texts are set, because the view fields are null until initViews
        // looks them up. It also builds the first row, which needs activityType already read.
        initViews();
        titleView.setText(activityType.name);
        activityTypeView.setText(activityType.name);
        // Type 5 rows choose a gift item from goodsList; types 1 and 8 check their 类别 boxes,
        // which fillGoodsCheckBoxes builds from it.
        if (activityType.id == 5 || activityType.id == 1 || activityType.id == 8) {
            loadGoods();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 静态弹窗不再留住这个界面
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Looks up the form views, attaches this activity as the click and check listener, fills the
     * date and hour fields with the current time, and adds the first row.
     */
    private void initViews() {
        saveButton = (Button) findViewById(R.id.savebtn);
        saveButton.setOnClickListener(this);
        activityTypeView = (TextView) findViewById(R.id.acttype);
        titleView = (TextView) findViewById(R.id.tvtitle);
        container = (LinearLayout) findViewById(R.id.conmentlay);
        nameInput = (EditText) findViewById(R.id.actname);
        stockInput = (EditText) findViewById(R.id.existnum);
        isFirstGroup = (RadioGroup) findViewById(R.id.isfirst);
        payTypeGroup = (RadioGroup) findViewById(R.id.paytype);
        pintTypeGroup = (RadioGroup) findViewById(R.id.pinttype);
        isFirstGroup.setOnCheckedChangeListener(this);
        payTypeGroup.setOnCheckedChangeListener(this);
        pintTypeGroup.setOnCheckedChangeListener(this);
        addButton = (Button) findViewById(R.id.addview);
        addButton.setOnClickListener(this);
        startDateInput = (EditText) findViewById(R.id.st_check_date);
        startHourInput = (EditText) findViewById(R.id.st_check_date1);
        endDateInput = (EditText) findViewById(R.id.en_check_date);
        endHourInput = (EditText) findViewById(R.id.en_check_date1);
        startDateInput.setOnClickListener(this);
        startHourInput.setOnClickListener(this);
        endDateInput.setOnClickListener(this);
        endHourInput.setOnClickListener(this);
        // Default times are today's date as yyyy-MM-dd and the current hour with no padding. At
        // 9:30 the hour fields read "9", the same form showTimePicker writes.
        Date now = new Date();
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd");
        startDateInput.setText(dfs.format(now));
        endDateInput.setText(dfs.format(now));
        startHourInput.setText(now.getHours() + "");
        endHourInput.setText(now.getHours() + "");
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Clearing first guarantees the container starts with exactly one row.
        container.removeAllViews();
        addItemView();
    }

    /**
     * Opens on today's date, not on the date already in the field. The listener passed to the
     * constructor is null, so only the 设置 button writes a result.
     */
    public void showDatePicker(final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Builds yyyy-MM-dd by adding 1 to the zero-based month and padding month and day below
        // 10. Month index 2 with day 5 gives yyyy-03-05.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "设置",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = ((DatePickerDialog) dialog)
                                .getDatePicker();
                        editText.setText(datePicker.getYear()
                                + "-"
                                + (datePicker.getMonth() + 1 < 10 ? "0"
                                + (datePicker.getMonth() + 1)
                                : datePicker.getMonth() + 1)
                                + "-"
                                + (datePicker.getDayOfMonth() < 10 ? "0"
                                + datePicker.getDayOfMonth()
                                : datePicker.getDayOfMonth()));
                    }
                });
        // Its empty handler lets the dialog close without changing the field.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialog.show();

    }

    /**
     * Opens on the current hour in 24-hour mode. Only the hour is written back and the minute is
     * dropped, so 14:45 gives "14".
     */
    public void showTimePicker(final EditText editText) {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        editText.setText(String.valueOf(hourOfDay));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        timePickerDialog.show();
    }

    /**
     * Routes the four time fields to their pickers, adds rows, validates and saves, and opens the
     * gift popup for a row's goods label.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.st_check_date:
                showDatePicker(startDateInput);
                break;
            case R.id.en_check_date:
                showDatePicker(endDateInput);
                break;
            case R.id.st_check_date1:
                showTimePicker(startHourInput);
                break;
            case R.id.en_check_date1:
                showTimePicker(endHourInput);
                break;
            case R.id.addview:
                addItemView();
                break;
            // Checks run in order and the first failure shows a toast and stops. The name is
            // tested without trimming, while the stock text is trimmed first. The dates, hours and
            // row inputs are not checked here.
            case R.id.savebtn:
                if (StringUtils.isEmpty(nameInput.getText().toString())) {
                    Toast.makeText(this,
                            "活动名称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(isFirst)) {
                    Toast.makeText(this,
                            "是否首单不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(stockInput.getText()
                        .toString().trim())) {
                    Toast.makeText(this,
                            "活动库存量不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (payType == -1) {
                    Toast.makeText(this,
                            "支付类型不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (platType == -1) {
                    Toast.makeText(this,
                            "平台类型不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                startSubmit();
                break;
            // The clicked label carries its own row holder as a tag; addItemView sets it for type
            // 5 rows.
            case R.id.choosegood:
                showGoodsPopup((ActivityRowHolder) v.getTag());
                break;
        }
    }

    /**
     * Maps the checked button's trimmed label to a code. For example, 微信 in the platform group
     * gives platType 3. A label matching none of the cases leaves the earlier value in place.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
        switch (radioGroup.getId()) {
            case R.id.isfirst:
                RadioButton radioButton = (RadioButton) radioGroup
                        .findViewById(checkId);
                if (radioButton.getText().toString().trim().equals("是")) {
                    isFirst = "true";
                } else if (radioButton.getText().toString().trim()
                        .equals("否")) {
                    isFirst = "false";
                }
                break;
            case R.id.paytype:
                RadioButton payTypeButton = (RadioButton) radioGroup
                        .findViewById(checkId);
                if (payTypeButton.getText().toString().trim().equals("全部")) {
                    payType = 0;
                } else if (payTypeButton.getText().toString().trim()
                        .equals("在线支付")) {
                    payType = 1;
                }
                break;
            case R.id.pinttype:
                RadioButton platTypeButton = (RadioButton) radioGroup
                        .findViewById(checkId);
                if (platTypeButton.getText().toString().trim().equals("全部")) {
                    platType = 0;
                } else if (platTypeButton.getText().toString().trim().equals("PC")) {
                    platType = 1;
                } else if (platTypeButton.getText().toString().trim()
                        .equals("App")) {
                    platType = 2;
                } else if (platTypeButton.getText().toString().trim()
                        .equals("微信")) {
                    platType = 3;
                }
                break;
        }
    }

    /**
     * Replaces goodsList before the worker starts, so fetchGoods always appends to a fresh, empty
     * list. The dialog is shown on the UI thread before the request runs.
     */
    public void loadGoods() {
        goodsList = new ArrayList();
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchGoods();
                } catch (Exception e) {
                    handler.sendEmptyMessage(0x9001);
                }
            }
        }).start();
    }

    /**
     * Runs on the worker thread. It requests the store's goods, builds one GoodsItem per array
     * element, and posts 0x1001 only when at least one item was added.
     */
    final void fetchGoods() throws Exception {
        String uri = "Activity/GetActivityGoods?StoreID=" + storeId;
        try {
            JsonDTO result = new JsonDTO(HttpUtil.Request(HttpUtil.BASE + uri));
            // The status is compared without regard to case. Any other status puts the server's
            // log text into errorMessage.
            if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
                // The data is cast straight to a JSONArray. A missing or empty array leaves the
                // list empty, which leads to 0x9001.
                JSONArray jsonArray = (JSONArray) result.getData();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.optJSONObject(i);
                        GoodsItem goodsItem = new GoodsItem(jo);
                        goodsList.add(goodsItem);
                    }
                }
                if (goodsList != null && goodsList.size() > 0) {
                    handler.sendEmptyMessage(0x1001);
                } else {
                    handler.sendEmptyMessage(0x9001);
                }
            } else {
                errorMessage = result.getLog();
                handler.sendEmptyMessage(0x9001);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(0x9001);
        }
    }

    /**
     * Shows the loading dialog, then runs submitActivity on a new thread. Any exception that
     * escapes it, such as a number parse failure on a row input or the store id, becomes the 提交失败！
     * message.
     */
    public void startSubmit() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    submitActivity();
                } catch (Exception e) {
                    errorMessage = "提交失败！";
                    handler.sendEmptyMessage(0x9001);
                }
            }
        }).start();
    }

    /**
     * Called from the handler, so it runs on the UI thread. It clears the current row's choice
     * area and adds one check box per goods item.
     */
    final void fillGoodsCheckBoxes() {
        currentRowHolder.chooseLayout.removeAllViews();
        for (int i = 0; i < goodsList.size(); i++) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setTextColor(getResources().getColorStateList(
                    R.color.text_color));
            checkBox.setMinWidth(40);
            checkBox.setTextSize(15F);
            checkBox.setText(((GoodsItem) goodsList.get(i)).name);
            // The tag holds the item id; submitActivity reads the tags of checked boxes back to
            // build SourceCon.
            checkBox.setTag(((GoodsItem) goodsList.get(i)).id);
            currentRowHolder.chooseLayout.addView(checkBox);
        }
    }

    /**
     * Runs on the worker thread. ActivitySpecStr is a JSON array with one object per row, in
     * display order, and every object has the same nine keys. ActConType always equals
     * activityType.id. ActivityType is 4 when categories are listed in SourceCon and 3 otherwise.
     * For example, a type 4 row with 100 and 10 gives MinMoney 100 and GivenMoney 10. An id not
     * handled below adds an empty object for the row.
     */
    final void submitActivity() throws Exception {
        // These fields are the same for every type. Type is always "0", and the dates and hours go
        // as separate strings exactly as the fields show them.
        Map params = new HashMap();
        params.put("Title", nameInput.getText().toString().trim());
        params.put("IsFirst", isFirst);
        params.put("PlatType", platType + "");
        params.put("Type", "0");
        params.put("PayType", payType + "");
        params.put("StoreID", storeId);
        params.put("StartTime", startDateInput.getText().toString().trim());
        params.put("EndTime", endDateInput.getText().toString().trim());
        params.put("StartHour", startHourInput.getText().toString().trim());
        params.put("EndHour", endHourInput.getText().toString().trim());
        JSONArray jsArray = new JSONArray();
        // Each row's holder comes from the tag addItemView set on its root view.
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            ActivityRowHolder rowHolder = (ActivityRowHolder) row.getTag();
            JSONObject jsRow = new JSONObject();

            switch (activityType.id) {
                // Spend-and-reduce rows. new BigDecimal throws on empty or non-numeric text, and
                // that exception escapes to startSubmit rather than the network catch below.
                case 4:
                    jsRow.put("ActivityType", 3);
                    jsRow.put("SourceID", Integer.parseInt(storeId));
                    jsRow.put("SourceCon", "");
                    jsRow.put("ActConType", 4);
                    jsRow.put("Discount", 0);
                    jsRow.put("MinMoney", new BigDecimal(rowHolder.fullPriceInput
                            .getText().toString().trim()));
                    jsRow.put("GivenMoney", new BigDecimal(rowHolder.giftPriceInput
                            .getText().toString().trim()));
                    jsRow.put("GiftID", 0);
                    jsRow.put("GiftName", "");
                    break;
                case 1:
                    // Returning here posts the error and sends nothing, so no partial activity
                    // reaches the server.
                    if (scope == -1) {
                        errorMessage = "请选择全场或类别";
                        handler.sendEmptyMessage(0x9001);
                        return;
                    } else if (scope == 1) {
                        jsRow.put("ActivityType", 4);
                        jsRow.put("SourceID", Integer.parseInt(storeId));
                        StringBuilder sb = new StringBuilder();
                        // Collects the checked category ids with a comma after each one. Ticking
                        // ids 3 and 7 gives "3,7," and the deleteCharAt below trims it to "3,7".
                        for (int j = 0; j < rowHolder.chooseLayout.getChildCount(); j++) {
                            CheckBox checkBox = (CheckBox) rowHolder.chooseLayout.getChildAt(j);
                            if (checkBox.isChecked()) {
                                sb.append(checkBox.getTag()).append(",");
                            }
                        }
                        // An empty builder means no box was ticked.
                        if (sb.length() == 0) {
                            errorMessage = "请至少选择一个类别！";
                            handler.sendEmptyMessage(0x9001);
                            return;
                        }

                        jsRow.put("SourceCon",
                                sb.deleteCharAt(sb.length() - 1).toString());
                        jsRow.put("ActConType", 1);
                        jsRow.put("Discount", new BigDecimal(rowHolder.discountInput
                                .getText().toString().trim()));
                        jsRow.put("MinMoney", 0);
                        jsRow.put("GivenMoney", 0);
                        jsRow.put("GiftID", 0);
                        jsRow.put("GiftName", "");
                    } else {
                        // 全场 applies the discount store-wide, with no category list.
                        jsRow.put("ActivityType", 3);
                        jsRow.put("SourceID", Integer.parseInt(storeId));
                        jsRow.put("SourceCon", "");
                        jsRow.put("ActConType", 1);
                        jsRow.put("Discount", new BigDecimal(rowHolder.discountInput
                                .getText().toString().trim()));
                        jsRow.put("MinMoney", 0);
                        jsRow.put("GivenMoney", 0);
                        jsRow.put("GiftID", 0);
                        jsRow.put("GiftName", "");
                    }
                    break;
                // Gift rows send the threshold from priceInput and the goods item chosen in the
                // popup. Until one is chosen, rowHolder.goods is the default GoodsItem the holder
                // was created with.
                case 5:
                    jsRow.put("ActivityType", 3);
                    jsRow.put("SourceID", Integer.parseInt(storeId));
                    jsRow.put("SourceCon", "");
                    jsRow.put("ActConType", 5);
                    jsRow.put("Discount", 0);
                    jsRow.put("MinMoney", new BigDecimal(rowHolder.priceInput
                            .getText().toString().trim()));
                    jsRow.put("GivenMoney", 0);
                    jsRow.put("GiftID", rowHolder.goods.id);
                    jsRow.put("GiftName", rowHolder.goods.name);
                    break;
                case 8:
                    // Same scope check and category list as type 1, but type 8 sends no discount
                    // value in either branch.
                    if (scope == -1) {
                        errorMessage = "请选择全场或类别";
                        handler.sendEmptyMessage(0x9001);
                        return;
                    } else if (scope == 1) {
                        jsRow.put("ActivityType", 4);
                        jsRow.put("SourceID", Integer.parseInt(storeId));
                        StringBuilder sb = new StringBuilder();
                        for (int j = 0; j < rowHolder.chooseLayout.getChildCount(); j++) {
                            CheckBox checkBox = (CheckBox) rowHolder.chooseLayout.getChildAt(j);
                            if (checkBox.isChecked()) {
                                sb.append(checkBox.getTag()).append(",");
                            }
                        }
                        if (sb.length() == 0) {
                            errorMessage = "请至少选择一个类别！";
                            handler.sendEmptyMessage(0x9001);
                            return;
                        }

                        jsRow.put("SourceCon",
                                sb.deleteCharAt(sb.length() - 1).toString());
                        jsRow.put("ActConType", 8);
                        jsRow.put("Discount", 0);
                        jsRow.put("MinMoney", 0);
                        jsRow.put("GivenMoney", 0);
                        jsRow.put("GiftID", 0);
                        jsRow.put("GiftName", "");
                    } else {
                        jsRow.put("ActivityType", 3);
                        jsRow.put("SourceID", Integer.parseInt(storeId));
                        jsRow.put("SourceCon", "");
                        jsRow.put("ActConType", 8);
                        jsRow.put("Discount", 0);
                        jsRow.put("MinMoney", 0);
                        jsRow.put("GivenMoney", 0);
                        jsRow.put("GiftID", 0);
                        jsRow.put("GiftName", "");
                    }
                    break;
            }
            // One object per row, in container order, even when the switch added no keys.
            jsArray.put(jsRow);
        }
        // The rows travel as one JSON string parameter next to the flat form fields.
        params.put("ActivitySpecStr", jsArray.toString());
        try {
            // Only the post itself is inside this try, so only its failures produce the network
            // message; earlier parse errors go to startSubmit.
            JsonDTO result = HttpUtil.postRequest(
                    "Activity/AddActivityA", params);
            if ("SUCCESS".equalsIgnoreCase(result.getStatus())) {
                handler.sendEmptyMessage(0x2001);
            } else {
                errorMessage = result.getLog();
                handler.sendEmptyMessage(0x9001);
            }
        } catch (Exception e) {
            errorMessage = "请检查网络连接!";
            handler.sendEmptyMessage(0x9001);
        }
    }

    /**
     * Setting the field to null makes the next showLoading build a new dialog.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reuses a dialog that is already showing; the message is set only when the dialog is created.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = CustomProgressDialog.createDialog(this);
            loadingDialog.setMessage("正在提交，请稍后...");
        }
        loadingDialog.show();
    }

    /**
     * Shows goodsList in a centred popup for one row. Picking an item writes its name to that
     * row's label, stores the item in the row holder and closes the popup.
     */
    private void showGoodsPopup(final ActivityRowHolder rowHolder) {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.sendgoodslist, null);
        ImageButton closeBtn = (ImageButton) contentView
                .findViewById(R.id.deletview);
        ListView goodsListView = (ListView) contentView.findViewById(R.id.goodslist);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();

            }
        });
        // The adapter reads goodsList as it is when the popup opens.
        TypeListAdapter adapter = new TypeListAdapter(this, goodsList,
                R.color.choose_eara_item_press_color,
                R.drawable.choose_eara_item_selector);
        goodsListView.setAdapter(adapter);
        adapter.setOnClickWorkItemListener(new TypeListAdapter.OnClickWorkItemListener() {
            @Override
            public void clickItem(GoodsItem item) {
                rowHolder.chooseGoodView.setText(item.name);
                rowHolder.goods = item;
                popupWindow.dismiss();
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The width is two thirds of the screen, so a 1080-pixel-wide display gives 720.
        popupWindow = new PopupWindow(contentView, dm.widthPixels * 2 / 3,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        // Not focusable, but touchable and closed by outside touches; the transparent background
        // drawable below goes with that outside-touch setting.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        // Dims the activity behind the popup; the dismiss listener restores full opacity however
        // the popup closes.
        setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // addButton is used only as the window anchor, because Gravity.CENTER places the popup
        // relative to the whole window.
        popupWindow.showAtLocation(addButton, Gravity.CENTER, 0, 0);
        popupWindow.update();
    }

    /**
     * Changes the alpha of the whole activity window, from 0.5 dimmed to 1 opaque.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Inflates one row, shows the sections that fit activityType.id, tags the root with its holder
     * so submitActivity can find it, and appends the row. An id not handled below leaves the
     * layout's default visibilities.
     */
    private ActivityRowHolder addItemView() {
        currentRowHolder = new ActivityRowHolder(LayoutInflater.from(this)
                .inflate(R.layout.mansonglay, null));
        switch (activityType.id) {
            // Spend-and-reduce rows can repeat, so the add button stays visible.
            case 4:
                addButton.setVisibility(View.VISIBLE);
                currentRowHolder.mansongLayout.setVisibility(View.GONE);
                currentRowHolder.manjianLayout.setVisibility(View.VISIBLE);
                currentRowHolder.discountLayout.setVisibility(View.GONE);
                break;
            // Discount rows allow a single row. The discount input starts visible and the 全场/类别
            // choice toggles between it and the category boxes.
            case 1:
                addButton.setVisibility(View.GONE);
                currentRowHolder.mansongLayout.setVisibility(View.GONE);
                currentRowHolder.manjianLayout.setVisibility(View.GONE);
                currentRowHolder.discountLayout.setVisibility(View.VISIBLE);
                currentRowHolder.discountRow.setVisibility(View.VISIBLE);
                // The listener writes the screen-wide scope field and changes currentRowHolder,
                // which is this row because no second row can be added.
                currentRowHolder.chooseTypeGroup
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group,
                                                         int checkedId) {
                                switch (group.getId()) {
                                    case R.id.choosetype:
                                        RadioButton radioButton = (RadioButton) group
                                                .findViewById(checkedId);
                                        if (radioButton.getText().toString()
                                                .trim().equals("全场")) {
                                            scope = 0;
                                            currentRowHolder.discountRow
                                                    .setVisibility(View.VISIBLE);
                                            currentRowHolder.chooseLayout
                                                    .setVisibility(View.GONE);
                                        } else if (radioButton.getText()
                                                .toString().trim()
                                                .equals("类别")) {
                                            scope = 1;
                                            currentRowHolder.discountRow
                                                    .setVisibility(View.GONE);
                                            currentRowHolder.chooseLayout
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
            // Gift rows can repeat; the goods label opens the popup through onClick.
            case 5:
                addButton.setVisibility(View.VISIBLE);
                currentRowHolder.manjianLayout.setVisibility(View.GONE);
                currentRowHolder.mansongLayout.setVisibility(View.VISIBLE);
                currentRowHolder.discountLayout.setVisibility(View.GONE);
                // The tag lets onClick find which row's label was tapped.
                currentRowHolder.chooseGoodView.setTag(currentRowHolder);
                currentRowHolder.chooseGoodView.setOnClickListener(this);
                break;
            // Type 8 has no discount value, so the discount input stays hidden under both choices
            // and only 类别 reveals the category boxes.
            case 8:
                addButton.setVisibility(View.GONE);
                currentRowHolder.manjianLayout.setVisibility(View.GONE);
                currentRowHolder.mansongLayout.setVisibility(View.GONE);
                currentRowHolder.discountLayout.setVisibility(View.VISIBLE);
                currentRowHolder.discountRow.setVisibility(View.GONE);
                currentRowHolder.chooseTypeGroup
                        .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group,
                                                         int checkedId) {
                                switch (group.getId()) {
                                    case R.id.choosetype:
                                        RadioButton radioButton = (RadioButton) group
                                                .findViewById(checkedId);
                                        if (radioButton.getText().toString()
                                                .trim().equals("全场")) {
                                            scope = 0;
                                            currentRowHolder.discountRow
                                                    .setVisibility(View.GONE);
                                            currentRowHolder.chooseLayout
                                                    .setVisibility(View.GONE);
                                        } else if (radioButton.getText()
                                                .toString().trim()
                                                .equals("类别")) {
                                            scope = 1;
                                            currentRowHolder.discountRow
                                                    .setVisibility(View.GONE);
                                            currentRowHolder.chooseLayout
                                                    .setVisibility(View.VISIBLE);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                break;
        }
        currentRowHolder.rootView.setTag(currentRowHolder);
        container.addView(currentRowHolder.rootView);
        return currentRowHolder;
    }

    /**
     * Looks up each view of one inflated row once so later code need not search the row again.
     */
    static class ActivityRowHolder {
        public final View rootView;
        public final EditText priceInput;
        public final TextView chooseGoodView;
        public LinearLayout mansongLayout;
        public RelativeLayout manjianLayout;
        public RelativeLayout discountRow;
        public final EditText fullPriceInput;
        public final EditText giftPriceInput;
        public LinearLayout discountLayout;
        public final EditText discountInput;
        public RadioGroup chooseTypeGroup;
        public LinearLayout chooseLayout;
        /**
         * Starts as an empty GoodsItem and is replaced only by a popup selection.
         */
        public GoodsItem goods = new GoodsItem();

        public ActivityRowHolder(View rowView) {
            priceInput = (EditText) rowView.findViewById(R.id.price1);
            chooseGoodView = (TextView) rowView.findViewById(R.id.choosegood);

            mansongLayout = (LinearLayout) rowView.findViewById(R.id.mansonglay);
            manjianLayout = (RelativeLayout) rowView.findViewById(R.id.manjianlay);
            discountRow = (RelativeLayout) rowView.findViewById(R.id.dicounrel);
            fullPriceInput = (EditText) rowView.findViewById(R.id.jprice1);
            giftPriceInput = (EditText) rowView.findViewById(R.id.jprice2);
            discountLayout = (LinearLayout) rowView.findViewById(R.id.discountlay);
            discountInput = (EditText) rowView.findViewById(R.id.dicount);
            chooseTypeGroup = (RadioGroup) rowView.findViewById(R.id.choosetype);
            chooseLayout = (LinearLayout) rowView.findViewById(R.id.chooselay);
            rootView = rowView;
        }
    }
}
