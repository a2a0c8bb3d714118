/*
 * Shows a class's contact list, sorted by the first pinyin letter of each nickname, with a letter
 * bar for jumping, a select-all toggle and a button that opens a mass-message screen. onCreate
 * reads the intent extras first, because mtype, titleFlag and classa drive the title and the
 * loading path. The list then comes either from a server post in loadInfo or from
 * OAActivity.mList. Both paths end in a SUCCESS message to mHandler, which calls queryMyfriends to
 * refill friendsList and bind the adapter. The selection lives in the static tempList and
 * Constants.isSendAll, and both are reset after a successful send and on destroy.
 */
package com.branetra.schoolyard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;
import com.branetra.schoolyard.activity.strategy.ActivityTitleStrategy;
import com.branetra.schoolyard.adapter.TeacherContactsAdapter;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.Friends;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.branetra.schoolyard.utils.CharacterParser;
import com.branetra.schoolyard.utils.PinyinComparator;
import com.branetra.schoolyard.utils.UIHelper;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.branetra.schoolyard.widget.MyLetterView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JXTeacherContactsActivity extends AbsActivity {
    
    private static final String TAG = JXTeacherContactsActivity.class
            .getSimpleName();
    
    private ListView mListView;
    private List<Friends> mFriends;
    private TeacherContactsAdapter mAdapter;
    private List<Friends> friendsList = new ArrayList<Friends>();
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private RelativeLayout chooseAllRay;
    /**
     * Being static, tempList is shared across instances. In this class, select-all replaces its
     * contents with the whole sorted friendsList, and it is cleared on deselect, after a send
     * returns RESULT_OK, and in onDestroy.
     */
    public static List<Friends> tempList=new ArrayList<Friends>();//用于保存选中联系人
    private TextView tvCheck;
    private Button btnOk;
    /**
     * The initializer is overwritten in getIntentData. A missing "mtype" extra reads as 0, which
     * matches neither branch in onCreate, so nothing is loaded.
     */
    private int mtype=1;//1:从服务器加载 2:使用OA列表
    private MyLetterView right_letter;
    private TextView dialog;
    private String mUserType;
    private String mclassa;
    /**
     * A nonzero value makes the title show the class name instead of the default title string.
     */
    private int titleFlag;

    @Override
    public void setTitleStrategy() {
        titleStrategy = new ActivityTitleStrategy(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_contacts);
        getIntentData();
        initView();
        initTitle();
        initListener();
        initRightLetterView();
        // In mode 2 no request is made. The SUCCESS message is queued, so it is handled after
        // onCreate returns, when all views and listeners are already set up.
        if(mtype==1){
            loadInfo();
        }else if(mtype==2){
            mFriends=OAActivity.mList;
            mHandler.obtainMessage(Constants.SUCCESS).sendToTarget();
        }
    }
    private void getIntentData() {
        mclassa=getIntent().getExtras().getString("classa");
        mtype=getIntent().getExtras().getInt("mtype");
        mUserType=getIntent().getExtras().getString("userType");
        titleFlag=getIntent().getExtras().getInt("title");
    }
    
    private void loadInfo() {
        RequestParams params=new RequestParams();
        // The credentials come from MainApp's login state, with the login type sent as "tid" and
        // the class name as "classa".
        params.add("key",MainApp.getIsLoginKey());
        params.add("uid", MainApp.getIsLoginUid());
        params.add("tid", MainApp.getIsLoginType());
        params.add("sid",MainApp.getIsLoginSid());
        params.add("classa",mclassa);
        // The loading dialog is closed by mHandler, which calls hideDialog for every message it
        // handles.
        showDialog("加载中……");
        HttpConnect.post("/Demand/students", params,new HttpCallBack() {

            @Override
            public void getResult(JsonResult jsonResult) {
                String backData =  jsonResult.getStates();
                // A state of "1" means success, and the data is parsed as a JSON array of Friends.
                // Any other state forwards the server's message as the FAILURE text. Either way
                // the outcome is handed to mHandler instead of touching views in this callback.
                if("1".equals(backData)){
                    Gson gson=new Gson();
                    Type type = new TypeToken<List<Friends>>() { }.getType();
                    mFriends= gson.fromJson(jsonResult.getData(), type);
                    mHandler.obtainMessage(Constants.SUCCESS).sendToTarget();
                 }else{
                   mHandler.obtainMessage(Constants.FAILURE, jsonResult.getMsg()).sendToTarget();
                 }
                 
            }
        });
    }
    
    /**
     * SUCCESS means data is ready, FAILURE carries an error text in obj, and 10/11 set the
     * select-all box. The adapter gets this handler, while this class never sends 10 or 11.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if(msg!=null){
                hideDialog();
                switch(msg.what){
                case Constants.FAILURE:
                    showToast(msg.obj.toString());
                    break;
                case Constants.SUCCESS:
                    // The select-all row is made visible only when the list is non-empty. A null
                    // or empty list just shows the no-data toast.
                    if(!ValidateUtils.isEmpty(mFriends)){
                        chooseAllRay.setVisibility(View.VISIBLE);
                        queryMyfriends();
                    }else{
                        showToast(getString(R.string.common_no_data));
                    }
                    break;
                case 10:
                    tvCheck.setSelected(false);
                    break;
                case 11:
                    tvCheck.setSelected(true);
                    break;
                }
            }
        };
    };

 
    private void initRightLetterView() {
        right_letter = (MyLetterView) findViewById(R.id.right_letter);
        dialog = (TextView) findViewById(R.id.dialog);
        right_letter.setTextView(dialog);     
        right_letter.setOnTouchingLetterChangedListener(new LetterListViewListener());
     }
    
    
    @Override
    protected void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        tvCheck = (TextView) findViewById(R.id.choose_all);
        btnOk = (Button) findViewById(R.id.ok);
        mListView = (ListView) findViewById(R.id.list_friends);
        chooseAllRay = (RelativeLayout)findViewById(R.id.choose_ll);
    }

    @Override
    protected void initTitle() {
        if(titleFlag!=0){
            getTitleTextView().setText(mclassa);
        }else{
            getTitleTextView().setText(R.string.jx_conn_title);
        }
        LinearLayout leftLay = getLeftButtonLayout();
        ImageButton imgBtn = createImageButton();
        imgBtn.setImageResource(R.drawable.back);
        imgBtn.setOnClickListener(UIHelper.finish(this));
        leftLay.addView(imgBtn);
    }

    @Override
    protected void initListener() {
       
        tvCheck.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Clearing first means deselecting empties the selection, while select-all
                // replaces it with every contact instead of appending duplicates to earlier picks.
                tempList.clear();
                if(v.isSelected()){
                    setSelect(false);
                    v.setSelected(false);
                    Constants.isSendAll=false;
                }else{
                    setSelect(true);
                    v.setSelected(true);
                    tempList.addAll(friendsList);
                    Constants.isSendAll=true;
                }
                
             }
        });
        
        btnOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               //打开群发页面
                if(tempList!=null&&tempList.size()>0){
                    // isAll tells the next screen whether every contact was chosen. Only in that
                    // case is the class name also passed as "obj". Request code 1 is the one
                    // onActivityResult checks.
                    Bundle bundle=new Bundle();
                    bundle.putBoolean("isAll", Constants.isSendAll);
                    bundle.putString("userType", mUserType);
                    bundle.putInt("mtype", mtype);
                    if(Constants.isSendAll){
                        bundle.putString("obj", mclassa);
                    }        
                    startActivity(MessageMassActivity.class,bundle,1);  
                }else{
                    showToast("您未选择任何发送人");
                }
            } 
        });
      
      mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
    
            Friends friends=(Friends)mAdapter.getItem(position);  
            // Only entries whose is_app is "1" open a chat, and the tel value is passed as the
            // chat partner id "aid". Tapping any other entry does nothing.
            if("1".equals(friends.getIs_app())){ //app用户才能聊天
                Bundle mBundle=new Bundle();
                mBundle.putString("aid", friends.getTel());//聊天人id  
                mBundle.putString("name", friends.getNickname());
                mBundle.putString("userType", mUserType);
                openActivity(FriendsChatActivity.class, mBundle);
            }

        }
        
        
    });
    }
    
    /**
     * Sets the check flag on every entry of friendsList, then redraws the list so the adapter
     * shows the new state.
     */
    private void setSelect(boolean isSelect){
        if(friendsList!=null){
            for (Friends frie : friendsList) {
                frie.setCheck(isSelect);
            }
            mAdapter.notifyDataSetChanged();
        }
    }
    
    
    /**
     * The adapter is created once over friendsList. Later calls reuse it, because filledData
     * refills that same list object in place and only a redraw is needed.
     */
    private void queryMyfriends() {  
        filledData(mFriends);
        // 为ListView填充数据
        if(mAdapter==null){
            mAdapter = new TeacherContactsAdapter(this, friendsList,mHandler);
            mListView.setAdapter(mAdapter);  
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Each entry gets a section letter from the first character of its nickname's pinyin,
     * uppercased. For example, pinyin "zhangsan" gives "Z". An empty nickname, or pinyin that
     * starts with anything other than A to Z, gives "#". The list is then sorted with
     * PinyinComparator, which the adapter's section lookup and the letter bar rely on.
     */
    private void filledData(List<Friends> datas) {  
        friendsList.clear();
        for (Friends friends : datas) {  
            // 汉字转换成拼音  
            if(!ValidateUtils.isEmpty(friends.getNickname())){
            String pinyin = characterParser.getSelling(friends.getNickname());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {  
                friends.setSortLetters(sortString.toUpperCase());  
            } else {  
                friends.setSortLetters("#");  
            }  
            }else{
                friends.setSortLetters("#");
            }
            friendsList.add(friends);  
        }  
        // 根据a-z进行排序源数据  
        Collections.sort(friendsList, pinyinComparator);  
    } 

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tempList and isSendAll are static, so they are reset here to keep a later instance from
        // starting with this screen's selection.
        tempList.clear();
        Constants.isSendAll=false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The select-all box is unticked on every return. The list flags, tempList and isSendAll
        // are reset only when request 1, the mass-message screen, comes back with RESULT_OK.
        tvCheck.setSelected(false);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setSelect(false);
            tempList.clear();
            Constants.isSendAll=false;
        }
    }
    /**
     * Connects the letter bar to the list by scrolling to the section under the finger.
     */
    private class LetterListViewListener implements
    MyLetterView.OnTouchingLetterChangedListener {

    @Override
    public void onTouchingLetterChanged(final String s) {
        if (mAdapter != null) {
            // The adapter maps the letter to the first position in its section. A result of -1
            // means no contact has that letter, so the list is left where it is.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
    }
}
}
