/*
 * Loads the logged-in user's teaching relations from /Demand/relation and shows them in one
 * ListView. Login type "1" gets the teacher list; any other type gets the class list. Row actions
 * come back through adapter callbacks and open chat, the dialer, class contacts or a mass-message
 * screen. Sending to a whole class first fetches /Demand/students and puts the result into the
 * static JXTeacherContactsActivity.tempList, with Constants.isSendAll set to true.
 * onActivityResult resets both when that screen returns.
 */
package com.branetra.schoolyard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.adapter.JXConnPatriarchAdapter;
import com.branetra.schoolyard.adapter.JXConnTeacherAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.Friends;
import com.branetra.schoolyard.entity.JXConn;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 教学关联：家长看到孩子班级的老师（聊天、拨号），老师看到所教班级（班级联系人、群发）。
 */
public class JXConnActivity extends AbsActivity {

    private ListView mListView;

    @Override
    public void setTitleStrategy() {
        titleStrategy = new ActivityTitleStrategy(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jx_conn);
        // initView must run before loadInfo, because the request callback sets the adapter on
        // mListView.
        initView();
        initTitle();
        loadInfo();
    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.jx_listview);
    }

    @Override
    protected void initTitle() {
        getTitleTextView().setText(R.string.jx_conn_title);
        LinearLayout leftLay = getLeftButtonLayout();
        ImageButton imgBtn = createImageButton();
        imgBtn.setImageResource(R.drawable.back);
        imgBtn.setOnClickListener(UIHelper.finish(this));
        leftLay.addView(imgBtn);
    }

    /**
     * Builds the login fields every request here sends: key, uid, login type as tid, and sid. They
     * are read from MainApp at call time, and each request gets a new params object.
     */
    private RequestParams loginParams() {
        RequestParams params = new RequestParams();
        params.add("key", MainApp.getIsLoginKey());
        params.add("uid", MainApp.getIsLoginUid());
        params.add("tid", MainApp.getIsLoginType());
        params.add("sid", MainApp.getIsLoginSid());
        return params;
    }

    private void loadInfo() {
        RequestParams params = loginParams();
        params.add("classa", MainApp.getIsLoginClassa());
        // hideDialog is the first step of the callback, so the dialog closes on the error path as
        // well as on success.
        showDialog(getString(R.string.jx_conn_loading));
        HttpConnect.post("/Demand/relation", params, new HttpCallBack() {

            @Override
            public void getResult(JsonResult jsonResult) {
                hideDialog();
                // Only states "1" counts as success. Any other value shows the server's msg, and
                // no adapter is set.
                if (!"1".equals(jsonResult.getStates())) {
                    ToastUtils.showPromptErrorShort(mActivity, jsonResult.getMsg());
                    return;
                }
                // Data is parsed as a JSON array of JXConn; the TypeToken keeps the element type
                // that a plain List.class would lose.
                List<JXConn> list = new Gson().fromJson(jsonResult.getData(),
                        new TypeToken<List<JXConn>>() { }.getType());
                // The same flag picks both the empty-data tip and which adapter is used.
                boolean isPatriarch = "1".equals(MainApp.getIsLoginType());
                // An empty result shows a tip and sets no adapter, so the list stays blank.
                if (ValidateUtils.isEmpty(list)) {
                    ToastUtils.showPromptAlertShort(mActivity, getString(isPatriarch
                            ? R.string.jx_conn_no_data_tip1 : R.string.jx_conn_no_data_tip2));
                } else if (isPatriarch) {
                    showTeachers(list);
                } else {
                    showClasses(list);
                }
            }
        });
    }

    /**
     * 家长：班级的老师
     */
    private void showTeachers(List<JXConn> list) {
        JXConnPatriarchAdapter adapter = new JXConnPatriarchAdapter(this, list);
        adapter.setOnDoneListeners(new JXConnPatriarchAdapter.OnDoneListeners() {

            @Override
            public void onDones(int type, String str1, String str2) {
                // Type 1 opens chat. Any other type dials str1, so str1 must be a phone number in
                // both cases.
                if (type == 1) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("aid", str1);// 老师的手机号即聊天帐号
                    mBundle.putString("name", str2);
                    mBundle.putString("userType", "2");
                    openActivity(FriendsChatActivity.class, mBundle);
                } else {
                    // ACTION_DIAL only fills in the dialer and does not place the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str1)));
                }
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * 老师：所教的班级
     */
    private void showClasses(List<JXConn> list) {
        JXConnTeacherAdapter adapter = new JXConnTeacherAdapter(this, list);
        adapter.setOnDoneListener(new JXConnTeacherAdapter.OnDoneListener() {

            @Override
            public void onDone(int type, String content) {
                // Type 1 opens the class contact list. Any other type sends to the whole class,
                // using the text before the first comma; for example "3-2,arr" gives class "3-2".
                if (type == 1) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("classa", content);
                    mBundle.putString("userType", "1");
                    mBundle.putInt("mtype", 1);
                    mBundle.putInt("title", 1);
                    openActivity(JXTeacherContactsActivity.class, mBundle);
                } else {
                    // content 为 "班级,arr"
                    sendToClass(content.substring(0, content.indexOf(',')));
                }
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * 取班级全部家长作为收信人，打开群发页面
     */
    private void sendToClass(final String classa) {
        // Same login fields as loadInfo, but with the chosen class instead of the user's own
        // classa.
        RequestParams params = loginParams();
        params.add("classa", classa);
        showDialog(getString(R.string.jx_student_loading));
        HttpConnect.post("/Demand/students", params, new HttpCallBack() {

            @Override
            public void getResult(JsonResult jsonResult) {
                hideDialog();
                if (!"1".equals(jsonResult.getStates())) {
                    ToastUtils.showPromptErrorShort(mActivity, jsonResult.getMsg());
                    return;
                }
                List<Friends> friends = new Gson().fromJson(jsonResult.getData(),
                        new TypeToken<List<Friends>>() { }.getType());
                // With no parents returned, the mass-message screen is not opened.
                if (ValidateUtils.isEmpty(friends)) {
                    ToastUtils.showPromptAlertShort(mActivity, getString(R.string.common_no_data));
                    return;
                }
                // Clearing before addAll keeps recipients from an earlier send out of this one.
                // The static list is how the recipients reach the next screen.
                JXTeacherContactsActivity.tempList.clear();
                JXTeacherContactsActivity.tempList.addAll(friends);
                Constants.isSendAll = true;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isAll", true);
                bundle.putString("obj", classa);
                bundle.putString("userType", "1");
                bundle.putInt("mtype", 1);
                // Request code 1 makes onActivityResult run when the mass-message screen closes.
                startActivity(MessageMassActivity.class, bundle, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 群发页面关闭后清空收信人
        JXTeacherContactsActivity.tempList.clear();
        // Neither the request code nor the result code is checked, so any result returned to this
        // screen resets the recipients.
        Constants.isSendAll = false;
    }
}
