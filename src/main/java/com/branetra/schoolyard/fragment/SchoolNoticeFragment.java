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
import com.branetra.schoolyard.activity.MsgNftDetails;
import com.branetra.schoolyard.adapter.LefNoticeAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.db.MsgNotificationUtils;
import com.branetra.schoolyard.entity.MainInfo;
import com.branetra.schoolyard.entity.MainInfoList;
import com.branetra.schoolyard.entity.MsgNotification;
import com.branetra.schoolyard.fragment.base.AbsFragment;
import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.ValidateUtils;

import java.util.List;

public class SchoolNoticeFragment extends AbsFragment implements AdapterView.OnItemClickListener {
    public static final String NOTICE_SCHOOL_DATA = "schoolData";
    public static final String NOTICE_IS_JPUSH = "isJpush";
    private Activity mActivity;
    private ListView mListView;
    private LefNoticeAdapter mAdapter;
    private static boolean isJPush = false ;
    private static MainInfo mainInfo ;
    private List<MainInfoList> result = null;
    private static final int MSG_GET_DATA_OK = 0x001000;
    private String mNid ;
    private String mloginType ;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_notice_left, null);
        setView(view);
        return view;
    }
    
    private void setView(View view) {
        mListView = (ListView) view.findViewById(R.id.notice_listview);
        mloginType = MainApp.getIsLoginType();
        mListView.setOnItemClickListener(this);
        if(isJPush){
            AppUtils.loadMainInfo(getActivity(), mHandler);
        }else{
            if(mainInfo != null){
                result = mainInfo.getList();
                if(!ValidateUtils.isEmpty(result)){
                    mAdapter = new LefNoticeAdapter(getActivity(), result);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }else{
                    showToast("当前暂无学校通知");
                }
            }
        }
    }
    public static SchoolNoticeFragment newInstance(boolean flage,MainInfo mainInfos){
        SchoolNoticeFragment fragment = new SchoolNoticeFragment();
        isJPush = flage ;
        mainInfo = mainInfos ;
        return fragment ;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(mAdapter != null){
        mHandler.obtainMessage(0x001).sendToTarget();
        }
    };
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0x001:
                MsgNotificationUtils.updataMsgNft(mActivity, mNid, "2",mloginType,MainApp.getLoginUser().getUsername());
                mAdapter.notifyDataSetChanged();
                break ;
            case MSG_GET_DATA_OK:
                mainInfo = (MainInfo)msg.obj;
                result = mainInfo.getList();
                if (mainInfo != null && result != null) {
                    int mListSize = result.size();
                    for (int i = 0; i < mListSize; i++) {
                        MainInfoList mainList = result.get(i);
                        MsgNotification msgNotification = new MsgNotification();
                        msgNotification.setLoginType(mloginType);
                        msgNotification.setNid(mainList.getNid());
                        msgNotification.setIsRead("1");
                        msgNotification.setTell(MainApp.getLoginUser().getUsername());
                        MsgNotificationUtils.addMsgNft(mActivity, msgNotification);
                    }
                    mAdapter = new LefNoticeAdapter(mActivity, result);
                    mListView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case Constants.FAILURE:
                showToast(msg.obj.toString());
                break;
            }
        };
    };
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        MainInfoList mNotification = result.get(position);
        mNid = mNotification.getNid();
        Intent mIntent = new Intent(mActivity , MsgNftDetails.class);
        mIntent.putExtra("title", mNotification.getTitle());
        mIntent.putExtra("content", mNotification.getContent());
        startActivity(mIntent);
    }
}
