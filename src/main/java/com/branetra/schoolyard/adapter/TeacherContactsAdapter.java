/*
 * Binds a list of Friends to rows showing a letter header or a divider line, the name, the phone,
 * a check toggle and a dial button. The check toggle keeps three things in step: each Friends'
 * check flag, the static JXTeacherContactsActivity.tempList and Constants.isSendAll. It then sends
 * 10 or 11 to the owning screen's handler. Only the first row of each first letter gets a header,
 * so the list must keep equal letters next to each other.
 */
package com.branetra.schoolyard.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.JXTeacherContactsActivity;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.Friends;

import java.util.List;

/**
 * 班级联系人（按拼音首字母分组）。勾选一行即加入/移出 JXTeacherContactsActivity.tempList，
 * 并通知页面的 handler：10 = 未全选，11 = 已全选。
 */
public class TeacherContactsAdapter extends BaseAdapter {

    private Context mContext;
    /** 与页面共用同一个列表，页面重新填充后调用 notifyDataSetChanged */
    private List<Friends> list;
    /**
     * Receives message 10 or 11 after every toggle so the screen can update its select-all state.
     */
    private Handler mHandler;

    public TeacherContactsAdapter(Context mContext, List<Friends> list, Handler mHandler) {
        this.mContext = mContext;
        this.list = list;
        this.mHandler = mHandler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_friend, null);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.line = convertView.findViewById(R.id.tv_line);
            holder.check = (TextView) convertView.findViewById(R.id.tv_check);
            holder.name = (TextView) convertView.findViewById(R.id.tv_friend_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_friend_phone);
            holder.tel = convertView.findViewById(R.id.tv_friend_tel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Friends friends = list.get(position);
        // 每个字母的第一行显示字母，其余行显示分隔线
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder.alpha.setVisibility(View.VISIBLE);
            holder.alpha.setText(friends.getSortLetters());
            holder.line.setVisibility(View.GONE);
        } else {
            holder.alpha.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.name.setText(friends.getNickname());
        holder.phone.setText(friends.getTel());
        holder.check.setSelected(friends.isCheck());
        // A new listener is set on every bind, so a recycled view acts on the Friends of its
        // current row.
        holder.check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Friends> tempList = JXTeacherContactsActivity.tempList;
                // The flag is flipped on the model, not only the view, so the state survives row
                // recycling.
                friends.setCheck(!friends.isCheck());
                v.setSelected(friends.isCheck());
                if (friends.isCheck()) {
                    // The contains check keeps a friend from being added twice when it is checked
                    // again.
                    if (!tempList.contains(friends)) {
                        tempList.add(friends);
                    }
                } else {
                    tempList.remove(friends);
                }
                // 全部勾选等同“全选”
                Constants.isSendAll = tempList.size() == list.size();
                mHandler.obtainMessage(Constants.isSendAll ? 11 : 10).sendToTarget();
            }
        });
        holder.tel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + friends.getTel())));
            }
        });
        return convertView;
    }

    /**
     * 该行的分组字母（拼音首字母的 char 值）
     */
    public int getSectionForPosition(int position) {
        // Requires a non-null, non-empty sort letter; the char's code is the section, for example
        // "B" gives 66.
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * 第一个首字母为 section 的行，没有则 -1
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        // -1 never equals a valid position, so it never triggers a header in getView.
        return -1;
    }

    static class ViewHolder {
        TextView alpha, check, name, phone;
        View line, tel;
    }
}
