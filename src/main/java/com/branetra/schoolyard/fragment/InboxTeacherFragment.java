package com.branetra.schoolyard.fragment;

import android.content.Context;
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
import com.branetra.schoolyard.activity.FriendsChatActivity;
import com.branetra.schoolyard.adapter.InboxTeacherAdapters;
import com.branetra.schoolyard.bean.ChatBean;
import com.branetra.schoolyard.dao.ChatTools;
import com.branetra.schoolyard.db.DbHelper;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.fragment.base.AbsFragment;
import com.branetra.schoolyard.utils.SharedPreferencesUtil;
import com.branetra.schoolyard.utils.ValidateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InboxTeacherFragment extends AbsFragment implements AdapterView.OnItemClickListener {
    
    private Context mContext ;
    private ListView mListView ;
    private List<ChatBean> chatList = new ArrayList<ChatBean>();
    private InboxTeacherAdapters mAdapter;
    private UserInfo userInfo ;
    private String userId ;
    private static final int TEACHER = 0x001000;
    private TimerTask timerTask;
    private Timer timer;
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case TEACHER:
                initData();
                break;

            default:
                break;
            }
        };
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_teacher, null);
        mListView = (ListView)view.findViewById(R.id.inbox_t_listview);
        mListView.setOnItemClickListener(this);
        userInfo = DbHelper.queryUserInfoData(mContext);
        MainApp.setLoginUser(userInfo);
        return view ;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
    
    private void initData(){
        chatList = ChatTools.getAllChatData(mContext, userInfo.getTel(), "2",userInfo.getLogintype(),1);
        if(chatList != null){
            
            // keep one entry per user, the last stored (times are in seconds: a tie lists the older first)
            for (int i = 0; i < chatList.size() - 1; i++) { 
                for (int j = chatList.size() - 1; j > i; j--) { 
                    if(!ValidateUtils.isEmpty(chatList.get(j).getUserUid()) && !ValidateUtils.isEmpty(chatList.get(i).getUserUid())){
                        if (chatList.get(j).getUserUid().equals(chatList.get(i).getUserUid())) { 
                            if (chatList.get(j).getId() > chatList.get(i).getId()) chatList.set(i, chatList.get(j));
                            chatList.remove(j); 
                        } 
                    }
                } 
            } 
            int rightNumberMsg = 0;
            for (int i = 0; i < chatList.size(); i++) {
                ChatBean mBean = chatList.get(i);
                int isRead = ChatTools.quryNoReand(mContext, userInfo.getTel() , mBean.getUserUid() , "2" ,2);
                mBean.setIsReadNumber(isRead);
                chatList.set(i, mBean);
                rightNumberMsg += isRead;
            }
            if(rightNumberMsg >=1){
                SharedPreferencesUtil.putBoolean(mContext, "right_msg_number", true);
            }else{
                SharedPreferencesUtil.putBoolean(mContext, "right_msg_number", false);
            }
        }
        if (mAdapter == null) {
            mAdapter = new InboxTeacherAdapters(mContext, chatList);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setData(chatList);
        }
        mAdapter.notifyDataSetChanged();
        
    }
    private void lanuchRealTimeTrackTime() {
        if(timer == null){
            timer = new Timer();
        }
        if(timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.obtainMessage(TEACHER).sendToTarget();
                }
            };
        }
        timer.schedule(timerTask, 0, 1000);
    }
    private void cancleTask() {
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timer.cancel();
            timer.purge();
        }
        timer = null;
        timerTask = null;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if(chatList != null){
            lanuchRealTimeTrackTime();
        }
    }
    
    @Override
    public void onPause() {
        cancleTask();
        super.onPause();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ChatBean mChatBean = (ChatBean)mAdapter.getItem(position);
        userId = mChatBean.getUserUid();
        Bundle mBundle = new Bundle();
        mBundle.putString("aid", userId);
        mBundle.putString("name", mChatBean.getUserName());
        mBundle.putString("userType", "2");
        Intent mIntent = new Intent(mContext , FriendsChatActivity.class);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, TEACHER);
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == TEACHER){
            ChatTools.updataRead(mContext, userInfo.getTel() , userId , "2" ,1);
            mHandler.obtainMessage(TEACHER).sendToTarget();
        }
    }
}
