/*
 * Loads the logged-in user's attendance records from the server and lists them. loadKaoQin opens a
 * progress dialog and sends the request. Its callback parses the data into attendanceList and
 * posts SUCCESS or FAILURE to mHandler, which closes the dialog and either binds a fresh adapter
 * or shows a message. The JPush intent extra only changes how the back button closes the screen.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.adapter.AttendanceRecordAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.Attendance;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 考勤记录
 */
public class AttendanceRecordActivity extends AbsActivity {

    public static final String TAG = "AttendanceRecordActivity";
    private ListView mListView;
    private List<Attendance> attendanceList = null;
    private AttendanceRecordAdapter mAdapter;

    /**
     * True when the intent carries JPush=true; it is read in onCreate before initTitle, so the
     * back button's finish listener receives it.
     */
    private boolean isJPush=false;

    /**
     * Created as an instance field, so it is bound to the thread that builds the activity, and
     * handleMessage runs there, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
                // SUCCESS and FAILURE are the two answers. Both close the dialog opened in
                // loadKaoQin.
                case Constants.SUCCESS:
                    hideDialog();
                    // attendanceList stays null until a successful answer is parsed; Gson yields
                    // null when the data string is null or empty, which leads to the no-records
                    // toast.
                    if (attendanceList != null) {

                        setAdapter();

                    } else {
                        ToastUtils.showPromptAlertShort(mActivity, "当前暂无考勤记录");
                    }
                    break;
                case Constants.FAILURE:
                    hideDialog();
                    showToast(msg.obj.toString());
                    break;
            }
        }
    };

    @Override
    public void setTitleStrategy() {
        titleStrategy = new ActivityTitleStrategy(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_record);

        ActStackManager.addAcrivity(this);//加入activity栈

        isJPush = getIntent().getBooleanExtra("JPush", false);


        initView();
        initTitle();
        initListener();

        loadKaoQin();

    }
    @Override
    protected void initView() {
        mListView = (ListView)findViewById(R.id.aar_listview);
    }
    private void setAdapter() {
        // Each SUCCESS builds a new adapter over the current list instead of updating the old one.
        mAdapter = new AttendanceRecordAdapter(this, attendanceList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    protected void initTitle() {
        getTitleTextView().setText(R.string.aar_title);
        LinearLayout leftLay = getLeftButtonLayout();
        ImageButton imgBtn = createImageButton();
        imgBtn.setImageResource(R.drawable.back);//设置背景
        imgBtn.setOnClickListener(UIHelper.finish(this, isJPush));//关闭当前页面
        leftLay.addView(imgBtn);
    }
    @Override
    protected void initListener() {

    }

    /** 统计考勤(访问网络) */
    private void loadKaoQin() {
        RequestParams params = new RequestParams();
        params.add("key", MainApp.getIsLoginKey());
        params.add("uid", MainApp.getIsLoginUid());
        params.add("tid", MainApp.getIsLoginType());
        // code is taken from MainApp.getLoginUser() directly, so this request needs a login user
        // to be set.
        params.add("code", MainApp.getLoginUser().getCode());
        params.add("sid", MainApp.getIsLoginSid());
        showDialog("加载中...");
        HttpConnect.get("/Demand/kaoqin", params, new HttpCallBack() {
            @Override
            public void getResult(JsonResult jsonResult) {
                if ("1".equals(jsonResult.getStates())) {//成功
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Attendance>>() {}.getType();//数据类型
                    // The parse replaces the field before the message is sent, so the handler
                    // reads the new list.
                    attendanceList = gson.fromJson(jsonResult.getData(), type);
                    mHandler.sendEmptyMessage(Constants.SUCCESS);
                } else {
                    // The server's msg string travels as the message object, and the FAILURE
                    // branch converts it with toString.
                    mHandler.obtainMessage(Constants.FAILURE, jsonResult.getMsg()).sendToTarget();
                }
            }
        });
    }
}
