/*
 * Shows the teacher notice list. When the view is created it sends the logged-in user's key, uid,
 * sid and login type to /Demand/grouplist, parses the reply into TeacherNotice objects, and hands
 * the result to the UI thread through mHandler, which builds the adapter. Tapping a row opens
 * NoticeDetailsActivity with that notice, and returning with request code 2 reloads the list.
 * mTeacherNotices is the shared state: the network callback writes it, the handler reads it, and
 * the click handler indexes into it by row position.
 */
package com.branetra.schoolyard.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.NoticeDetailsActivity;
import com.branetra.schoolyard.adapter.RightNoticeAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.TeacherNotice;
import com.branetra.schoolyard.fragment.base.AbsFragment;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 右侧通知Fragment
 */

public class TeacherNoticeFragment extends AbsFragment implements  AdapterView.OnItemClickListener {

    private ListView mListView;// 列表控件
    private RightNoticeAdapter mAdapter;// 适配器
    private Activity mActivity;

    /**
     * Replaced as a whole on every successful load. Rows map to it by index, so it must stay in
     * the order given to the adapter.
     */
    private List<TeacherNotice> mTeacherNotices;
    private String mloginType;

    /**
     * Created during field initialization, so messages are handled on the looper of the thread
     * that builds the fragment. Network results pass through it before any view is touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.SUCCESS: // 通知列表获取成功
                    // A null list, such as Gson returns for null data, leaves the current adapter
                    // in place.
                    if (mTeacherNotices != null) {
                        mAdapter = new RightNoticeAdapter(mActivity, mTeacherNotices);
                        mListView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case Constants.FAILURE: // 获取失败
                    // msg.obj holds the server's msg text, or the fixed failure text that
                    // HttpConnect supplies when the request or the parse fails.
                    ToastUtils.showPromptAlertShort(mActivity,msg.obj.toString());
                    break;
            }


        }
    };




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_notice_right,null);
        setView(view);
        return view;
    }

    private void setView(View view) {
        mActivity = getActivity();
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mloginType = MainApp.getIsLoginType();
        mListView.setOnItemClickListener(this);
        loadData();
    }

    private void loadData() {
        RequestParams params = new RequestParams();
        params.add("key", MainApp.getIsLoginKey());
        params.add("uid", MainApp.getIsLoginUid());
        params.add("sid", MainApp.getIsLoginSid());
        params.add("tid", MainApp.getIsLoginType());
        HttpConnect.get("/Demand/grouplist", params, new HttpCallBack() {
            @Override
            public void getResult(JsonResult jsonResult) {
                String backData = jsonResult.getStates();

                // Only states "1" counts as success. HttpConnect reports network and parse
                // failures as "0", which falls to the else branch.
                if ("1".equals(backData)) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<TeacherNotice>>() {
                    }.getType();
                    mTeacherNotices = gson.fromJson(jsonResult.getData(), type);
                    mHandler.obtainMessage(Constants.SUCCESS).sendToTarget();
                } else {

                    mHandler.obtainMessage(Constants.FAILURE, jsonResult.getMsg()).sendToTarget();
                }
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent mIntent=new Intent(mActivity, NoticeDetailsActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("noticeData",mTeacherNotices.get(position));
        mIntent.putExtras(extras);
        // Request code 2 is matched in onActivityResult to trigger a reload.
        startActivityForResult(mIntent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for any result code, so backing out of the details screen also refreshes the
        // list.
        if (requestCode == 2) {
            loadData();
        }
    }

}
