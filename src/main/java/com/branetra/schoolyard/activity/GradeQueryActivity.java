/*
 * Lists GradeType entries fetched for the logged-in user, shows the user's picture, name and
 * school above them, and opens a detail screen when a row is tapped. onCreate reads the JPush
 * extra, fills the header from MainApp, requests /Demand/score, and lets mHandler close the dialog
 * and bind the adapter. A tapped row opens GradeDetailsActivity when the login type is "1" and
 * StudentActivity otherwise, passing the row id and the user's code. With JPush set, the back key
 * and title button take a different exit path.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.adapter.GradeQueryAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.GradeType;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 成绩查询
 */
public class GradeQueryActivity extends AbsActivity {

    public static final String TAG = GradeQueryActivity.class.getSimpleName();

    private ListView mListView;
    private TextView tvClass, tvSchool;
    private ImageView headImg;

    private GradeQueryAdapter mAdapter;
    private List<GradeType> gradeList = null;

    /**
     * Read from the intent in onCreate before initTitle and onKeyDown use it; false when the extra
     * is absent.
     */
    private boolean isJPush = false;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage (Message msg) {
            if (msg != null) {
                // Closed before the switch, so every message, whatever its what value, ends the
                // loading dialog.
                hideDialog();
                switch (msg.what) {
                    case Constants.SUCCESS:
                        // gradeList starts as an empty list from initView, so null means the parse
                        // produced null; that case gets the no-records prompt.
                        if (gradeList != null) {
                            setAdapter();
                        } else {
                            ToastUtils.showPromptAlertShort(mActivity, "当前暂无成绩记录");
                        }
                        break;

                    case Constants.FAILURE:
                        // On failure, obj holds the response's msg. A toast appears only when it
                        // is non-empty.
                        if (!ValidateUtils.isEmpty(msg.obj)) {
                            showToast(msg.obj.toString());
                        }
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
        setContentView(R.layout.activity_grade_query);

        ActStackManager.addAcrivity(this);//加入activity栈
        isJPush = getIntent().getBooleanExtra("JPush", false);

        initView();
        initTitle();
        initListener();

        loadStudentScore();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.gq_listview);
        tvClass = (TextView) findViewById(R.id.main_info_userId_tv);
        headImg = (ImageView) findViewById(R.id.main_info_user_img);
        tvSchool = (TextView) findViewById(R.id.main_info_userName_tv);

        // The picture is loaded only when the user's pic value is non-empty; otherwise the
        // layout's image stays in place.
        if (!ValidateUtils.isEmpty(MainApp.getLoginUser().getPic())) {
            ImageLoader.getInstance().displayImage(MainApp.getLoginUser().getPic(), headImg);
        }
        // Login type "1" puts the class before the name with two tabs between them; for example,
        // class "3" and name "A" give "3\t\tA". Other types show the name alone.
        if ("1".equals(MainApp.getIsLoginType())) {
            tvClass.setText(MainApp.getIsLoginClassa() + "\t\t" + MainApp.getLoginUser().getName());
            tvSchool.setText(MainApp.getLoginUser().getSchool());
        } else {
            tvClass.setText(MainApp.getLoginUser().getName());
            tvSchool.setText(MainApp.getLoginUser().getSchool());
        }

        gradeList = new ArrayList<GradeType>();

        // Stores false under the username joined with the login type; for example, user "abc" with
        // type "1" gives the key "abc1". This runs each time the screen is created.
        SharedPreferencesUtil.putBoolean(mActivity, MainApp.getLoginUser().getUsername() + MainApp.getIsLoginType(), false);
    }

    @Override
    protected void initTitle() {
        getTitleTextView().setText(R.string.gq_title);
        ImageButton imgBtn = createImageButton();
        imgBtn.setImageResource(R.drawable.back);
        imgBtn.setOnClickListener(UIHelper.finish(this, isJPush));
        LinearLayout layLeft = getLeftButtonLayout();
        layLeft.addView(imgBtn);

    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // Rows exist only once setAdapter has run, so mAdapter is set by the time a click
                // arrives.
                GradeType gradeType = mAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("s_id", gradeType.getId());
                bundle.putString("s_code", MainApp.getLoginUser().getCode());
                // Both targets receive the same bundle keys, s_id and s_code.
                if ("1".equals(MainApp.getIsLoginType())) {
                    openActivity(GradeDetailsActivity.class, bundle);
                } else {
                    openActivity(StudentActivity.class, bundle);
                }

            }
        });
    }

    private void setAdapter() {
        // Built only once, so later SUCCESS messages do not bind a new list to a new adapter.
        if (null == mAdapter) {
            mAdapter = new GradeQueryAdapter(mActivity, gradeList);
            mListView.setAdapter(mAdapter);
        }
    }

    /** 学生成绩查询(访问网络) */
    private void loadStudentScore() {
        if (AppUtils.isConnected(this)) {
            RequestParams params = new RequestParams();
            params.put("uid", MainApp.getIsLoginUid());
            params.put("key", MainApp.getIsLoginKey());

            params.put("sid", MainApp.getIsLoginSid());

            params.put("tid", MainApp.getIsLoginType());

            // classa is sent for every login type; for a user without one, MainApp returns "".
            params.put("classa", MainApp.getIsLoginClassa());

            showDialog("加载中……");
            HttpConnect.get("/Demand/score", params, new HttpCallBack() {
                @Override
                public void getResult(JsonResult jsonResult) {
                    if ("1".equals(jsonResult.getStates())) {//成功
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<GradeType>>() {}.getType();
                        // The field is replaced before the message is posted, so the handler sees
                        // the parsed list.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here, and true is returned so the default handling does not also
        // run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isJPush) {
                // When the screen was opened from a push and no MainActivity instance is recorded,
                // UIHelper.openActivity is called instead of finishing; when one is present, or
                // when not opened from a push, the screen just finishes.
                if (MainActivity.mainActivity == null) {
                    UIHelper.openActivity(this, isJPush);
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
