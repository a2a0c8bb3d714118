/*
 * Shows the app name with its version and, when the device is online, fetches the about text from
 * the server and reveals it. onCreate runs initView, initTitle, initListener and then loadAbout,
 * so tvContent is bound before the network answer can arrive.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.loopj.android.http.RequestParams;

/**
 * 关于界面
 */
public class AboutActivity extends AbsActivity {

    private TextView tvContent;

    @Override
    public void setTitleStrategy() {
        titleStrategy = new ActivityTitleStrategy(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initTitle();
        initListener();
        loadAbout();
    }

    @Override
    protected void initView() {
        // Built from AppUtils.getVersion; for example, version 2.1 makes the label the app name
        // followed by " v2.1".
        String ver = " v" + AppUtils.getVersion(this);
        tvContent = (TextView)findViewById(R.id.about_contnet);
        ((TextView)findViewById(R.id.about_ver)).setText(getString(R.string.app_name) + ver);
    }
    @Override
    protected void initTitle() {
        getTitleTextView().setText(R.string.about_title);
        ImageButton imgBtn = createImageButton();
        imgBtn.setImageResource(R.drawable.back);//设置背景
        imgBtn.setOnClickListener(UIHelper.finish(this));//关闭当前页面
        LinearLayout layLeft = getLeftButtonLayout();
        layLeft.addView(imgBtn);
    }
    @Override
    protected void initListener() {

    }
    /** 加载关于内容(访问网络) */
    private void loadAbout() {
        // When offline, no request is sent and AppUtils.showToast is called instead.
        if (AppUtils.isConnected(this)) {

            RequestParams params = new RequestParams();
            // uid and key come from the MainApp helpers, so without a login user both are sent as
            // empty strings.
            params.put("uid", MainApp.getIsLoginUid());
            params.put("key", MainApp.getIsLoginKey());
            HttpConnect.post("/Demand/about", params, new HttpCallBack() {
                @Override
                public void getResult(JsonResult jsonResult) {
                    // Only a states value of "1" counts as success; any other answer leaves
                    // tvContent unchanged and shows nothing.
                    if ("1" .equals(jsonResult.getStates())) {
                        tvContent.setVisibility(View.VISIBLE);
                        tvContent.setText(jsonResult.getData());
                    }
                }
            });
        } else {
            AppUtils.showToast(this);
        }

    }
}
