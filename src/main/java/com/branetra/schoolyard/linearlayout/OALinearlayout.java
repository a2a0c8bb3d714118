/*
 * Builds one alphabet group of OA contacts: a header showing the group text, and a list of the
 * given people whose height is set to fit all of its rows. Tapping a person opens
 * FriendsChatActivity for a chat with them.
 */
package com.branetra.schoolyard.linearlayout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.FriendsChatActivity;
import com.branetra.schoolyard.adapter.OAAdapter;
import com.branetra.schoolyard.entity.OAlist;
import com.branetra.schoolyard.utils.Utility;
import com.branetra.schoolyard.utils.ValidateUtils;

import java.util.List;

/*
 * OA人员
 * */
public class OALinearlayout extends LinearLayout{

	private TextView oaAlpha;// 文字首字母

	private List<OAlist> oaList = null;// OA人员集合

	private OAAdapter mAdapter;// 适配器

	private Context mContext;

	private ListView mListView;

	private String mGroup;

	/**
	 * The fields must be set before initCompnents, which reads oaList and mGroup. addListener must
	 * run after it because mListView is assigned there.
	 */
	public OALinearlayout(Context context, String group, List<OAlist> oaUser) {
		super(context);
		this.oaList = oaUser;
		this.mContext = context;
		this.mGroup = group;
		initCompnents();
		addListener();
	}

	private void initCompnents() {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_oa_lay, this, true);

		oaAlpha = (TextView) findViewById(R.id.oa_alpha);
		mListView = (ListView) findViewById(R.id.oa_listview);
		
		oaAlpha.setText(mGroup);
		// An empty or null list gets no adapter, so it shows no rows and never fires a click, and
		// oaList.get in the listener never runs on it.
		if(!ValidateUtils.isEmpty(oaList)){
			
			mAdapter = new OAAdapter(mContext, oaList);
			mListView.setAdapter(mAdapter);
			// 设置listview根据其里面item数量自适应高度
			Utility.setListViewHeightBasedOnChildren(mListView);
		}
	}

	private void addListener() {

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// position indexes oaList directly because the adapter was built from this same
				// list.
				OAlist mOAlist = oaList.get(position);

				Bundle mBundle = new Bundle();
				mBundle.putString("aid", mOAlist.getTel());
				mBundle.putString("name", mOAlist.getNickname());
				// The contact's phone number is sent as "aid", and userType is fixed at "2" for
				// every OA contact.
				mBundle.putString("userType", "2");

				Intent mIntent = new Intent();
				mIntent.setClass(mContext, FriendsChatActivity.class);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		});
	}
}
