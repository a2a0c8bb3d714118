/*
 * Shows the score details for one entry chosen on the grade query screen. initView reads s_code
 * and s_id from the intent extras. lookscore then sends them, with the login fields, to the server
 * while a progress dialog is open. The callback parses the grades and posts SUCCESS or FAILURE to
 * mHandler, which closes the dialog and either binds the list or shows the server message.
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
import com.branetra.schoolyard.adapter.GradeDetailsAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.Grade;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查询的详情
 */
public class GradeDetailsActivity extends AbsActivity {

    public static final String TAG = GradeDetailsActivity.class.getSimpleName();

    private ListView mListView;
    private GradeDetailsAdapter mAdapter;
    private List<Grade> gradeList = null;

    /**
     * Both are filled from the extras GradeQueryActivity puts in its bundle; they stay null when
     * the intent carries no extras.
     */
    private String code, id;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            // hideDialog runs before the switch, so the dialog closes for any message, even one
            // whose what value matches neither case.
            if (msg != null) {
                hideDialog();
                switch (msg.what) {
                    case Constants.SUCCESS:
                        // gradeList begins as an empty list from initView and is replaced by the
                        // parse, so null here means the parse itself yielded null; nothing is
                        // shown then.
                        if (gradeList != null) {
                            setAdapter();
                        }

                        break;

                    case Constants.FAILURE:

                        // On failure, the server's msg text is shown as a toast.
                        showToast(msg.obj.toString());
                        break;
                }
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
        setContentView(R.layout.activity_grade_details);

        initView();
        initTitle();
        initListener();

        lookscore();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.gd_listview);

        // Gives gradeList a non-null start before the request; the successful callback overwrites
        // it with a new list.
        gradeList = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            code = bundle.getString("s_code");
            id = bundle.getString("s_id");
        }
    }
    @Override
    protected void initTitle() {
        getTitleTextView().setText(R.string.gd_title);
        ImageButton imgBtn = createImageButton();
        imgBtn.setImageResource(R.drawable.back);//设置背景
        imgBtn.setOnClickListener(UIHelper.finish(this));//关闭当前页面
        LinearLayout layLeft = getLeftButtonLayout();
        layLeft.addView(imgBtn);
    }
    @Override
    protected void initListener() {

    }
    private void setAdapter() {
        // The adapter is built only once, around whatever list gradeList refers to at that moment;
        // a later call does not rebind it to a newer list.
        if (mAdapter == null) {
            mAdapter = new GradeDetailsAdapter(this, gradeList);
            mListView.setAdapter(mAdapter);
        }
    }

    /** 学生成绩查询(访问网络) */
    private void lookscore() {
        // When offline, neither the request nor the dialog is started, and AppUtils.showToast runs
        // instead.
        if (AppUtils.isConnected(this)) {
            RequestParams params = new RequestParams();
            params.put("uid", MainApp.getIsLoginUid());
            params.put("key", MainApp.getIsLoginKey());
            params.put("tid", MainApp.getIsLoginType());
            params.put("id", id);
            params.put("sid", MainApp.getIsLoginSid());
            params.put("code", code);
            showDialog("加载中……");
            // Sent as GET with id and code from the extras, plus uid, key, tid and sid from
            // MainApp.
            HttpConnect.get("/Demand/lookscore", params, new HttpCallBack() {
                @Override
                public void getResult(JsonResult jsonResult) {
                    if ("1".equals(jsonResult.getStates())) {//成功

                        Gson gson = new Gson();
                        Type type = new TypeToken<List<Grade>>() {}.getType();
                        gradeList = gson.fromJson(jsonResult.getData(), type);
                        mHandler.obtainMessage(Constants.SUCCESS).sendToTarget();

                    } else {
                        mHandler.obtainMessage(Constants.FAILURE, jsonResult.getMsg()).sendToTarget();
                    }
                }
            });
        } else {
            AppUtils.showToast(this);
        }


    }


}
