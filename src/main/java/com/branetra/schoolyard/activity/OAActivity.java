/*
 * Loads a list of OAUser entries from the server, shows each entry's team name in a ListView, and
 * opens JXTeacherContactsActivity for a tapped entry. When a connection exists, loadInfo posts to
 * /Demand/OAlist with the login credentials, the class and the user's chushi value, and shows a
 * loading dialog. The reply is parsed into oaList, and SUCCESS or FAILURE is posted to mHandler.
 * The handler either builds NewOAAdapter, which reads oaList directly, or shows a toast. oaList
 * must therefore be filled before SUCCESS is handled and before any item click.
 */
package com.branetra.schoolyard.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.Friends;
import com.branetra.schoolyard.entity.OAUser;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.ActStackManager;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.ToastUtils;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.branetra.schoolyard.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * @ClassName: OAActivity
 * @Description:教务组活动
 */
public class OAActivity extends AbsActivity implements AdapterView.OnItemClickListener {
    /**
     * Null until a successful reply. The adapter and onItemClick both index into it, and the
     * adapter is created only when the list is non-empty.
     */
    private List<OAUser> oaList = null;

    private ListView mListView;
    private NewOAAdapter mAdapter;

    /**
     * Public and static, so it outlives this screen. onItemClick sets it to the tapped entry's
     * member list just before opening JXTeacherContactsActivity, replacing any earlier value.
     */
    public static List<Friends> mList;

    @Override
    public void setTitleStrategy() {
        titleStrategy = new ActivityTitleStrategy(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oa);

        ActStackManager.addAcrivity(this);

        initView();
        initTitle();
        initListener();
        loadInfo();// 初始化数据
    }

    private void loadInfo() {
        // With no connection the method does nothing: no dialog, no toast and no request, so the
        // list stays empty.
        if (AppUtils.isConnected(this)) {
            RequestParams params = new RequestParams();
            params.add("key", MainApp.getIsLoginKey());
            params.add("uid", MainApp.getIsLoginUid());
            params.add("classa", MainApp.getIsLoginClassa());
            params.add("team", MainApp.getLoginUser().getChushi());
            params.add("sid", MainApp.getIsLoginSid());
            // The dialog stays visible until mHandler processes the reply, because hideDialog runs
            // only there.
            showDialog("加载中……");
            HttpConnect.post("/Demand/OAlist", params, new HttpCallBack() {

                @Override
                public void getResult(JsonResult jsonResult) {
                    // States "1" means success. Any other value sends the server's message to the
                    // handler as FAILURE.
                    String backData = jsonResult.getStates();
                    if ("1".equals(backData)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<OAUser>>() {
                        }.getType();
                        // oaList is set before SUCCESS is posted. The handler and adapter
                        // read this field, and all view work goes through mHandler.
                        oaList = gson.fromJson(jsonResult.getData(), type);
                        mHandler.obtainMessage(Constants.SUCCESS).sendToTarget();
                    } else {
                        mHandler.obtainMessage(Constants.FAILURE, jsonResult.getMsg()).sendToTarget();
                    }
                }
            });
        }

    }

    @Override
    protected void initView() {
        mListView = (ListView) findViewById(R.id.oa_listview);
    }

    @Override
    protected void initTitle() {
        getTitleTextView().setText(R.string.oa_title);

        LinearLayout leftLay = getLeftButtonLayout();
        ImageButton imgBtn = createImageButton();
        imgBtn.setImageResource(R.drawable.back);
        imgBtn.setOnClickListener(UIHelper.finish(this));
        leftLay.addView(imgBtn);
    }

    @Override
    protected void initListener() {
        mListView.setOnItemClickListener(this);
    }

    /**
     * SUCCESS = list loaded, FAILURE = request failed. The loading dialog is hidden for every
     * non-null message, including unknown codes.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            hideDialog();

            switch (msg.what) {
                case Constants.FAILURE :// 请求失败
                    ToastUtils.showPromptErrorShort(mActivity, msg.obj.toString());
                    break;
                case Constants.SUCCESS :// 请求成功
                    if (!ValidateUtils.isEmpty(oaList)) {
                        // A new adapter is built on each success. It reads oaList itself, so it
                        // needs no copy of the data.
                        mAdapter = new NewOAAdapter();
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showPromptAlertShort(mActivity, "当前暂无数据");
                    }
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> mAdapter, View v, int position, long arg3) {
        // position indexes oaList directly. This holds because the adapter shows oaList in order,
        // one row per entry, with getItemId returning the position. The team name goes in
        // "classa"; the other extras are fixed values.
        mList = oaList.get(position).getList();
        Bundle mBundle = new Bundle();
        mBundle.putString("classa", oaList.get(position).getTeam());
        mBundle.putString("userType", "2");
        mBundle.putInt("mtype", 2);
        mBundle.putInt("title", 1);
        openActivity(JXTeacherContactsActivity.class, mBundle);
    }

    public class NewOAAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public NewOAAdapter() {
            inflater = LayoutInflater.from(mActivity);
        }

        @Override
        public int getCount() {
            return oaList.size();
        }

        @Override
        public Object getItem(int position) {
            return oaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when no recycled view is supplied. A reused row just gets its
            // text overwritten, so nothing from its previous position remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.oa_group_item, null);
            }
            TextView groupName = ViewHolder.get(convertView, R.id.group_name);
            groupName.setText(oaList.get(position).getTeam());

            return convertView;
        }

    }
}
