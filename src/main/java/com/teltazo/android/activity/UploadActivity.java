/*
 * Add-or-edit screen for a store item: its image, name, price, shown flag, category and spec
 * options. onCreate reads the intent extras, then a background thread posts to
 * StoreGoodHandler.ashx to load the form data. The handler, on message 4100, fills the category
 * spinner and one spinner row per spec group, and the listeners record choices in tijiaolist and
 * tijiaolist2. The image comes from a bottom popup (camera or gallery), then goes through
 * CropImageActivity, which returns the final file path. On submit the fields are checked, a
 * progress dialog is shown, and a second thread posts a multipart form; the outcome comes back to
 * the handler as message 4097, 4098 or 4099.
 */
package com.teltazo.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.teltazo.android.R;
import com.teltazo.android.entity.JsonDTO;
import com.teltazo.android.util.AsyncImageLoader;
import com.teltazo.android.util.AsyncImageLoader.ImageCallback;
import com.teltazo.android.util.FileUtil;
import com.teltazo.android.util.FormFile;
import com.teltazo.android.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传菜品界面
 */
public class UploadActivity extends Activity {
    /**
     * Request codes that onActivityResult routes on: 5 is a gallery pick, 6 is a camera capture, 7
     * is the cropped image coming back.
     */
    private static final int FLAG_CHOOSE_IMG = 5;
    private static final int FLAG_CHOOSE_PHONE = 6;
    private static final int FLAG_MODIFY_FINISH = 7;
    public static final String IMAGE_PATH = "tcwy";
    /**
     * Static, so the camera file name picked in capturePhoto is still there when onActivityResult
     * rebuilds the capture path.
     */
    private static String localTempImageFileName = "";
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    /**
     * FILE_LOCAL is <external storage>/tcwy; intipage also builds an image path under this same
     * folder.
     */
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    /**
     * Camera captures are written here, in the images/screenshots subfolder under FILE_LOCAL.
     */
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");
    private Spinner upload_type;
    private ImageView productImg;
    private EditText productName;
    private EditText productPrice;
    private Button uploadOK;
    /**
     * Set either by the crop result or by intipage; submit refuses to run while it is null or
     * empty.
     */
    private String imageFilePath;// 待上传图片的路径
    private String productNameStr;
    private String productPriceStr;
    /**
     * channelid and Storied are read from the "member" preferences in initViews and go into every
     * request.
     */
    private String channelid;
    private String Storied;
    private PopupWindow window;
    private ImageButton backBtn;
    /**
     * Filled at submit time from the last entry iterated in tijiaolist; stays "" when that map is
     * empty.
     */
    private String classid="";
    private AsyncImageLoader asyncImageLoader;
    private Intent intent;
    /**
     * An empty goodsID means add mode; any other value selects the edit methods in both
     * getClasstype and upload.
     */
    private String goodsID;//商品id
    /**
     * Sent when the form loads, and sent again as ylist when an edited item is uploaded.
     */
    private String guigelist;
    private String Isshow;
    private SharedPreferences preference;
    /**
     * Written by the loader thread before it posts 4100, then read by the handler on the main
     * thread.
     */
    private JSONObject data;//获取的数据
    private ProgressDialog dialog;
    private LinearLayout guigelay;
    private RadioGroup radiogroup;
    /**
     * list, listID and listchooseID are parallel: index i in each describes the same category
     * spinner row, and index 0 is the placeholder.
     */
    private List<String> list = new ArrayList<String>();
    private List<String> listID = new ArrayList<String>();
    private List<String> listchooseID = new ArrayList<String>();
    /**
     * Category choice keyed by class id; an empty value means the placeholder row is selected, and
     * submit blocks on that.
     */
    private HashMap<String,String> tijiaolist=new HashMap<String,String>();
    /**
     * Spec group id mapped to the chosen option id; the key is the group, so each group holds at
     * most one option.
     */
    private HashMap<String,String> tijiaolist2=new HashMap<String,String>();
    /**
     * Shown flag sent on upload: "1" shown, "0" hidden. It is set by the radio listener; the
     * capitalised Isshow is only sent when the form loads.
     */
    private String isshow="1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_page);
        // The extras must be read before getDateThread runs, because getClasstype picks its method
        // from goodsID and tmpid.
        intent=getIntent();
        goodsID=intent.getStringExtra("goodsID");
        guigelist=intent.getStringExtra("guigelist");
        Isshow=intent.getStringExtra("isshow");
        tmpid=intent.getStringExtra("tmpid");
        // Views are looked up before listeners are attached to them and before the loader fills
        // them.
        initViews();
        initClickListener();
        getDateThread();
    }

    private void initViews() {
        asyncImageLoader = new AsyncImageLoader();
        preference = getSharedPreferences("member", MODE_PRIVATE);
        channelid = preference.getString("channelid", null);
        Storied = preference.getString("Storied", null);
        guigelay=(LinearLayout)findViewById(R.id.guigelay);
        radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
        // Maps the checked button's text to isshow: "是" gives "1" and "否" gives "0"; any other
        // text leaves isshow unchanged.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                RadioButton rb = (RadioButton) radioGroup.findViewById(i);
                if(rb.getText().toString().equals("是")){
                    isshow="1";
                    rb.setChecked(true);
                }else if(rb.getText().toString().equals("否")){
                    isshow="0";
                    rb.setChecked(true);
                }
            }
        });
        upload_type = (Spinner) findViewById(R.id.upload_type);
        productImg = (ImageView) findViewById(R.id.upload_image);
        productName = (EditText) findViewById(R.id.upload_name);
        productPrice = (EditText) findViewById(R.id.upload_price);
        uploadOK = (Button) findViewById(R.id.upload_ok);
        backBtn = (ImageButton) findViewById(R.id.upload_back);
    }

    /**
     * isimage, isname and ispice hold the server's values, which message 4097 compares against
     * what is submitted. hasguige holds "1" or "0" for the hasguige parameter.
     */
    private String isimage;
    private String isname;
    private String ispice;
    private String hasguige;
    /**
     * Does the network call off the main thread and reports only through the handler: 4100 when
     * data has at least one key, and 4099 on null, an empty object or any exception.
     */
    public void getDateThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    data = getClasstype();
                    if (data != null && data.length()> 0) {
                        Message msg = new Message();
                        msg.what = 4100;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(4099);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(4099);
                }
            }
        }).start();
    }
    // 获取分类
    public JSONObject getClasstype() throws Exception  {
        // Method selection: a non-empty tmpid sends editgood2 with tmpid only. Otherwise storeid
        // and guigelist are sent, with addgood when goodsID is empty, or editgood plus goodid and
        // isshow when it is not.
        String url = "Handle/StoreGoodHandler.ashx";
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("channel",channelid);
        if(tmpid==null||tmpid.length()==0){
            rawParams.put("storeid",Storied);
            rawParams.put("guigelist",guigelist);
            if (goodsID.length()==0) {
                rawParams.put("method","addgood");
            }else{
                rawParams.put("isshow",Isshow);
                rawParams.put("method","editgood");
                rawParams.put("goodid",goodsID);
            }
        }else{
            rawParams.put("tmpid",tmpid);
            rawParams.put("method","editgood2");
        }
        System.out.println(rawParams.toString());
        JsonDTO json = HttpUtil.postRequest(url, rawParams);
        // The status is compared ignoring case; anything other than SUCCESS returns null, which
        // the caller turns into 4099.
        if (json.getStatus().equalsIgnoreCase("SUCCESS")) {
            return (JSONObject) json.getData();
        }else{
            return null;
        }
    }

    private void initClickListener() {
        // The chooser opens only while external storage is mounted, since camera output and the
        // tcwy paths live there.
        productImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断存储卡是否可以用，可用进行存储
                if (isSDExist()) {
                    showWindow();
                } else {
                    Toast.makeText(UploadActivity.this, "存储卡已拔出，不能上传图片!",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        uploadOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and price are trimmed and kept in fields, because upload and message 4097
                // read them later from other threads.
                productNameStr = productName.getText().toString().trim();
                productPriceStr = productPrice.getText().toString().trim();
                // Checks run in order and the first failure shows its toast and stops: image path,
                // non-empty name, name of at most 20 characters, then price of at most 8
                // characters.
                if(imageFilePath==null||imageFilePath.equals("")){
                    Toast.makeText(UploadActivity.this, "请选择菜品图片", Toast.LENGTH_LONG).show();
                }else{
                    if(productNameStr==null||productNameStr.equals("")){
                        Toast.makeText(UploadActivity.this, "请填写菜品名称", Toast.LENGTH_LONG).show();
                    }else{
                        if(productNameStr.length()>20){
                            Toast.makeText(UploadActivity.this, "菜品名称过长", Toast.LENGTH_LONG).show();
                        }else{
                            // An empty price passes. For example, "123456789" is 9 characters and
                            // is rejected, while "12.5" passes.
                            if(productPriceStr!=null&&!productPriceStr.equals("")&&productPriceStr.length()>8){
                                Toast.makeText(UploadActivity.this, "价格太高,请输入正确的价格!", Toast.LENGTH_LONG).show();
                            }else{
                                // Any entry still holding "" aborts with a toast. Otherwise
                                // classid ends up as the value of the last entry iterated. An
                                // empty map skips the loop and submits with classid "".
                                Set<String> classKeys = tijiaolist.keySet();
                                for (String classKey : classKeys) {
                                    if(tijiaolist.get(classKey).length()==0){
                                        Toast.makeText(UploadActivity.this, "请选择菜品分类", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    classid=tijiaolist.get(classKey);
                                }
                                // The dialog is shown before the thread starts; the handler
                                // dismisses it on 4097, 4098 or 4099.
                                showdialog();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // 上传的文件
                                            File file = new File(imageFilePath);
                                            // The image goes under form field "goodimg" with a
                                            // generic octet-stream type, using the file's own
                                            // name.
                                            FormFile formfile = new FormFile(file.getName(), file, "goodimg", "application/octet-stream");
                                            upload(formfile);
                                        } catch (Exception e) {
                                            handler.sendEmptyMessage(4099);
                                        }
                                    }
                                }).start();

                            }
                        }
                    }
                }
            }
        });

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    // 上传菜品
    private void upload(FormFile formfile) throws Exception {
        // Builds the form for FileUtil.post. ylist gathers the group ids and slist the option ids
        // from tijiaolist2, skipping groups still on their placeholder.
        String url = "Handle/StoreGoodHandler.ashx";
        Map<String, String> rawParams = new HashMap<String, String>();
        rawParams.put("channel",channelid);
        rawParams.put("storeid",Storied);
        rawParams.put("goodimg",imageFilePath);
        rawParams.put("goodname",productNameStr);
        rawParams.put("goodprice",productPriceStr);
        rawParams.put("isshow",isshow);
        Set<String> specGroupIds = tijiaolist2.keySet();
        StringBuilder slist=new StringBuilder();
        StringBuilder ylist=new StringBuilder();
        for (String specGroupId : specGroupIds) {
            if(tijiaolist2.get(specGroupId).length()==0){
                continue;
            }
            ylist.append(specGroupId).append(",");
            slist.append(tijiaolist2.get(specGroupId)).append(",");
        }
        // In edit mode, ylist carries the guigelist extra and hasguige keeps the value set by
        // intipage. In add mode, hasguige is "1" only when at least one option was chosen.
        if (goodsID.length()!=0) {
            rawParams.put("method","goodedit2");
            rawParams.put("goodid",goodsID);
            rawParams.put("ylist",guigelist);
        }else{
            rawParams.put("method","goodadd2");
            rawParams.put("goodid","");
            if(slist.length()!=0){
                hasguige="1";
            }else{
                hasguige="0";
            }
        }
        rawParams.put("hasguige",hasguige);
        rawParams.put("classid",classid);
        // The trailing comma is removed, the ids are parsed as ints, sorted ascending and joined
        // with pipes on both ends. For example, "12,3," becomes [3,12] and then "|3|12|". An id
        // that is not a number throws, and the upload thread turns that into 4099.
        if(ylist!=null&&ylist.length()!=0){
            String groupIdText = ylist.deleteCharAt(ylist.length()-1).toString();
            String[] groupIdParts = groupIdText.split(",");
            int[] groupIds = new int[groupIdParts.length]; 
            for(int i=0;i<groupIdParts.length;i++){ 
                groupIds[i] = Integer.parseInt(groupIdParts[i]); 
            } 
            Arrays.sort(groupIds);
            StringBuilder pipedGroupIds=new StringBuilder();
            for (int i = 0; i < groupIds.length; i++) {
                pipedGroupIds.append("|").append(String.valueOf(groupIds[i]));
            }
            rawParams.put("guigelist",pipedGroupIds.append("|").toString());
        }else{
            rawParams.put("guigelist","");
        }
        // Same encoding for option ids. For example, "40,7," becomes "|7|40|". Each list is sorted
        // on its own, so position no longer pairs an option with its group.
        if(slist!=null&&slist.length()!=0){
            String optionIdText = slist.deleteCharAt(slist.length()-1).toString();
            String[] optionIdParts = optionIdText.split(",");
            int[] optionIds = new int[optionIdParts.length]; 
            for(int i=0;i<optionIdParts.length;i++){ 
                optionIds[i] = Integer.parseInt(optionIdParts[i]); 
            } 
            Arrays.sort(optionIds);
            StringBuilder pipedOptionIds=new StringBuilder();
            for (int i = 0; i < optionIds.length; i++) {
                pipedOptionIds.append("|").append(String.valueOf(optionIds[i]));
            }
            rawParams.put("slist",pipedOptionIds.append("|").toString());
        }else{
            rawParams.put("slist","");	
        }
        System.out.println(rawParams.toString());
        // Posts to HttpUtil.BASE plus the handler path as a multipart form. true maps to 4097 and
        // false to 4098.
        boolean result = FileUtil.post(HttpUtil.BASE + url, rawParams, formfile);
        if (result) {
            handler.sendEmptyMessage(4097);
        } else {
            handler.sendEmptyMessage(4098);
        }
    }
    /**
     * Created on the main thread, so handleMessage runs there and may touch views. Codes: 4097
     * upload ok, 4098 upload failed, 4099 error or no data, 4100 form data loaded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4097:
                    // The null check matters because 4099 also comes from the loader thread, when
                    // no dialog was ever shown.
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                        dialog=null;
                    }
                    // The plain success toast appears only when the image file name, price and
                    // name all match what the server returned for editing. Any change gets the
                    // "under review" wording. For a new item, isimage is "tcwy", so it normally
                    // differs from the chosen file name. If the form never loaded, they are null and
                    // count as changed.
                    if(imageFilePath.substring(imageFilePath.lastIndexOf('/')+1).equals(isimage)&&productPriceStr.equals(ispice)&&productNameStr.equals(isname)){
                        Toast.makeText(UploadActivity.this, "菜品提交成功！", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(UploadActivity.this, "菜品提交成功！正在审核!", Toast.LENGTH_LONG).show();
                    }
                    // Only success closes the screen; after 4098 or 4099 the form stays open for
                    // another try.
                    finish();
                    break;
                case 4098:
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                        dialog=null;
                    }
                    Toast.makeText(UploadActivity.this, "上传失败!", Toast.LENGTH_LONG).show();
                    break;
                case 4099:
                    if(dialog!=null&&dialog.isShowing()){
                        dialog.dismiss();
                        dialog=null;
                    }
                    Toast.makeText(UploadActivity.this, "请检查网络连接!", Toast.LENGTH_LONG).show();
                    break;
                case 4100:
                    if(data!=null&&data.length()>0){
                        // Add mode (no tmpid and an empty goodsID) only sets the placeholder
                        // isimage. Any edit mode prefills the fields through intipage.
                        if((tmpid==null||tmpid.length()==0)&&goodsID.length()==0){
                            isimage="tcwy";
                        }else{
                            intipage(data);
                        }
                        JSONArray classlist = data.optJSONArray("classlist");
                        // Placeholder row: label, empty id and unchecked flag, so index 0 lines up
                        // across the three lists.
                        list.add("请选择菜品类别");
                        listID.add("");
                        listchooseID.add("0");
                        if(classlist!=null&&classlist.length()>0){
                            // Each pass rebuilds the adapter over the list as it stands and
                            // attaches a listener bound to that pass's classItem. After the loop,
                            // the spinner shows every class and keeps the last listener.
                            for (int i = 0; i < classlist.length(); i++) {
                                final JSONObject classItem = classlist.optJSONObject(i);
                                list.add(classItem.optString("classname"));
                                listID.add(classItem.optString("classid"));
                                listchooseID.add(classItem.optString("checked"));
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                        UploadActivity.this, android.R.layout.simple_spinner_item,
                                        list);
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                upload_type.setAdapter(adapter);
                                upload_type.setPrompt("选择类别");
                                int m=0;
                                int count=adapter.getCount();
                                // Selects the first row whose checked flag is "1"; with none, the
                                // spinner stays on the placeholder at index 0.
                                for(m=0; m<count; m++){
                                    if("1".equals(listchooseID.get(m))){
                                        upload_type.setSelection(m); 
                                        break;
                                    }
                                }
                                upload_type.setOnItemSelectedListener(new OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(
                                            AdapterView<?> parent, View view, int position,
                                            long id) {
                                        tijiaolist.remove(tijiaolist.get(classItem.optString("classid")));
                                        // Stores listID at the selected position, keyed by the
                                        // captured item's class id. Picking the placeholder stores
                                        // "", which submit rejects.
                                        tijiaolist.put(classItem.optString("classid"), listID.get(position));
                                    }
                                    @Override
                                    public void onNothingSelected(
                                            AdapterView<?> parent) {}
                                });
                            }
                        }
                        // Each spec group gets its own inflated row with a title and a spinner,
                        // appended to guigelay in server order.
                        JSONArray alllist = data.optJSONArray("alllist");
                        if(alllist!=null&&alllist.length()>0){
                            for (int j = 0; j < alllist.length(); j++) {
                                final JSONObject specGroup = alllist.optJSONObject(j);
                                View specRow=View.inflate(UploadActivity.this, R.layout.guigelistitem, null);
                                TextView guigetitle=(TextView)specRow.findViewById(R.id.guigetitle);
                                final Spinner specSpinner=(Spinner)specRow.findViewById(R.id.upload_type);
                                guigetitle.setText(specGroup.optString("guigename"));
                                final List<String> optionNames=new ArrayList<String>();
                                final List<String> optionIds=new ArrayList<String>();
                                final List<String> optionChecked=new ArrayList<String>();
                                // Placeholder at index 0, with an empty id so an unpicked group is
                                // skipped by upload.
                                optionChecked.add("0");
                                optionNames.add("请选择"+specGroup.optString("guigename"));
                                optionIds.add("");
                                final JSONArray guigelist = specGroup.optJSONArray("guigelist");
                                if(guigelist!=null&&guigelist.length()>0){
                                    int m=0;
                                    for (m = 0; m < guigelist.length(); m++) {
                                        final JSONObject option = guigelist.optJSONObject(m);
                                        optionNames.add(option.optString("sguigename"));
                                        optionIds.add(option.optString("sguigeid"));
                                        optionChecked.add(option.optString("checked"));
                                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                                                UploadActivity.this, android.R.layout.simple_spinner_item,
                                                optionNames);
                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        specSpinner.setAdapter(adapter);
                                        specSpinner.setPrompt("选择类别");
                                        int count=adapter.getCount();
                                        // A preselected option is written into tijiaolist2
                                        // directly, so an edited item keeps its option without any
                                        // user interaction.
                                        for(int b=0; b<count; b++){
                                            if("1".equals(optionChecked.get(b))){
                                                tijiaolist2.remove(specGroup.optString("guigeid"));
                                                tijiaolist2.put(specGroup.optString("guigeid"), optionIds.get(b));
                                                specSpinner.setSelection(b);
                                                break;
                                            }
                                        }
                                        specSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                                            @Override
                                            public void onItemSelected(
                                                    AdapterView<?> parent, View view, int position,
                                                    long id) {
                                                // The key is the group id, so a new pick replaces
                                                // the old one; picking the placeholder stores "" and
                                                // upload skips it.
                                                tijiaolist2.remove(specGroup.optString("guigeid"));
                                                tijiaolist2.put(specGroup.optString("guigeid"), optionIds.get(position));
                                            }
                                            @Override
                                            public void onNothingSelected(
                                                    AdapterView<?> parent) {}
                                        });
                                    } 
                                }
                                // The row is added even when the group has no options; its spinner
                                // then has no adapter and no entry in tijiaolist2.
                                guigelay.addView(specRow);
                            }
                        }
                    }
                    break;
            }
        }
    };

    // 将数组按升序排列
    public void bubbleSort(int[] a) {
        // Sorts in place, ascending. Pass i bubbles the largest remaining value to index
        // length-1-i, using the temp field for swaps. For example, [3,1,2] becomes [1,3,2] and
        // then [1,2,3] in the first pass.
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a.length - 1 - i; j++) {
                if (a[j] > a[j + 1]) {
                    temp = a[j];
                    a[j] = a[j + 1];
                    a[j + 1] = temp;
                }
            }
        }
    }

    /**
     * 提交图片
     * */
    public void uploadFile(File file, String requestUrl) {
        try {
            // Posts a single file under field "image" with no other parameters; any exception is
            // printed, and the post's result is not checked.
            Map<String, String> params = new HashMap<String, String>();
            FormFile formfile = new FormFile(file.getName(), file, "image","application/octet-stream");
            FileUtil.post(requestUrl, params, formfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示窗口
     */
    public void showWindow() {
        View photoView = null;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The layout is inflated on every call.
        photoView = inflater.inflate(R.layout.imagechoose, null);
        // A window dismissed by a pick or a capture is built again.
        if (window == null || !window.isShowing()) {
            window = new PopupWindow(photoView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            window.setAnimationStyle(R.style.AnimBottom);
            // Not focusable and not closed by outside touches, so only capturePhoto,
            // pickPhotoFromLocal or cancel dismisses it.
            window.setFocusable(false);
            window.setTouchable(true);
            window.setOutsideTouchable(false);
            // Anchored to the bottom of the screen with no offset.
            window.showAtLocation(photoView,Gravity.BOTTOM, 0, 0);
        } else {
            window.update();
        }
    }

    /**
     * 拍照
     */
    public void capturePhoto(View v) {
        // 判断存储卡是否可以用，可用进行存储
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            try {
                // The file name is the current time in milliseconds plus ".png", which makes each
                // capture unique.
                localTempImageFileName = String.valueOf((new Date()).getTime())
                        + ".png";
                File filePath = FILE_PIC_SCREENSHOT;
                // Creates tcwy/images/screenshots and any missing parent folders before the camera
                // writes into them.
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = new File(filePath, localTempImageFileName);
                Uri photoUri = Uri.fromFile(photoFile);
                intent.putExtra("orientation", 0);
                // EXTRA_OUTPUT makes the camera write the full image to this file, so
                // onActivityResult rebuilds the path from localTempImageFileName instead of
                // reading the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, FLAG_CHOOSE_PHONE);
               // Runs only after the launch succeeds; if no camera app handles the intent, the
               // exception is swallowed and the popup stays open.
               window.dismiss();
            } catch (ActivityNotFoundException e) {

            }
        }
    }

    /**
     * 从图库中选取图片
     */
    public void pickPhotoFromLocal(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The result arrives in onActivityResult under FLAG_CHOOSE_IMG.
        startActivityForResult(intent, FLAG_CHOOSE_IMG);
        // Dismisses the popup without clearing it; the next tap builds a new one.
        window.dismiss();
    }

    /**
     * 取消
     */
    public void cancel(View v) {
        window.dismiss();
        // Clearing the reference makes the next showWindow build a new popup.
        window = null;

    }

    private boolean isSDExist() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked URI with an authority is queried for its DATA column to get a file path; a URI
        // without one uses its path directly. Either path goes to CropImageActivity.
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    // 查询选择图片
                    Cursor cursor = getContentResolver().query(uri,
                            new String[] { MediaStore.Images.Media.DATA }, null,
                            null, null);
                    // 返回 没找到选择图片（没有行或没有 DATA 列也算）
                    if (null == cursor || !cursor.moveToFirst()
                            || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                        if (null != cursor) {
                            cursor.close();
                        }
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 获取图片路径
                    String path = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // The cursor is closed once the path has been read and before the crop screen
                    // starts.
                    cursor.close();
                    Intent intent = new Intent(UploadActivity.this,
                            CropImageActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {
                    Intent intent = new Intent(UploadActivity.this,
                            CropImageActivity.class);
                    intent.putExtra("path", uri.getPath());
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                }
            }
        } else if (requestCode == FLAG_CHOOSE_PHONE
                && resultCode == Activity.RESULT_OK) {
            // The capture path is rebuilt from the static name, and isCapturePhoto tells the crop
            // screen the image came from the camera.
            File photoFile = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
            Intent intent = new Intent(UploadActivity.this,
                    CropImageActivity.class);
            intent.putExtra("path", photoFile.getAbsolutePath());
            intent.putExtra("isCapturePhoto", true);
            startActivityForResult(intent, FLAG_MODIFY_FINISH);

        } else if (requestCode == FLAG_MODIFY_FINISH
                && resultCode == Activity.RESULT_OK) {
            // 从剪切图片返回的数据
            imageFilePath = data.getStringExtra("path");
            // Decodes the cropped file and shows it as the image view's background; this same path
            // is what submit uploads.
            resultBitmap=BitmapFactory.decodeFile(imageFilePath);
            BitmapDrawable bd=new BitmapDrawable(resultBitmap);
            productImg.setBackgroundDrawable(bd);
        }
    }
    
    private void intipage(JSONObject data) {
        // isimage is the text after the last '/' of goodimg. For example, "up/goods/b.jpg" gives
        // "b.jpg".
        this.isimage=data.optString("goodimg").substring(data.optString("goodimg").lastIndexOf('/')+1);
        // For a .jpg, .png or .jpeg name, imageFilePath points to <external storage>/tcwy/<name>,
        // so an edit can submit without picking a new image. Any other name gives "", which forces
        // a pick.
        if(this.isimage.endsWith(".jpg")||this.isimage.endsWith(".png")||this.isimage.endsWith(".jpeg")){
            imageFilePath = Environment.getExternalStorageDirectory().toString()+"/tcwy/"+data.optString("goodimg").substring(data.optString("goodimg").lastIndexOf('/')+1);
        }else{
            imageFilePath = "";
        }
        // The server image loads asynchronously; the callback falls back to the upphoto1 drawable
        // when no image arrives.
        asyncImageLoader.loadDrawable(data.optString("goodimg"), new ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                if (imageDrawable != null) {
                    productImg.setBackground(imageDrawable);
                } else {
                    productImg.setBackground(getResources().getDrawable(R.drawable.upphoto1));
                }
            }
        });
        // The server's name and price are kept so message 4097 can tell whether the edit changed
        // them.
        this.isname = data.optString("goodname");
        this.ispice = data.optString("goodprice");
        productName.setText(data.optString("goodname"));
        productPrice.setText(data.optString("goodprice"));
        // An isshow of "False" (any case) checks the second radio child, otherwise the first; the
        // radio listener then sets isshow from that button's text.
        if(data.optString("isshow").equalsIgnoreCase("False")){
            RadioButton rb = (RadioButton)radiogroup.getChildAt(1); 
            rb.setChecked(true);
        }else{
            RadioButton rb = (RadioButton)radiogroup.getChildAt(0); 
            rb.setChecked(true);
        }
        // Sets hasguige from the server, which upload sends unchanged for an edited item.
        if(data.optString("hasguige").equalsIgnoreCase("False")){
            hasguige="0";
        }else{
            hasguige="1";	
        }
    }
    private Bitmap resultBitmap;
    /**
     * Swap slot used only by bubbleSort.
     */
    private int temp;
    public void showdialog() {
        dialog = new ProgressDialog(UploadActivity.this);
        // Not cancelable, so the back key cannot dismiss it while the upload thread is still
        // running.
        dialog.setCancelable(false);
        dialog.setMessage("正在提交中，请稍候...");
        dialog.show();
    }
    /**
     * Read from the intent; when non-empty, the form loads through editgood2. upload does not send
     * it.
     */
    private String tmpid;
}
