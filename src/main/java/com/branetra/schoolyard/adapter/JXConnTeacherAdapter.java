/*
 * Lists the classes a teacher is linked to, one JXConn per row, on ABaseAdapter with the
 * item_jx_conn layout. Row views are looked up once in setViewCache and kept as the row tag, and
 * getViewCache restores them. setValueByViewCache then fills the row through the shared viewCache
 * field. Each row shows the logged-in user's picture, the class name and a student count, and
 * reports taps to OnDoneListener.
 */
package com.branetra.schoolyard.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.adapter.base.ABaseAdapter;
import com.branetra.schoolyard.entity.JXConn;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**   
 * @Description:教师关联(教学关联适配器)
 */
public class JXConnTeacherAdapter extends ABaseAdapter<JXConn> {

	private ViewCache viewCache;

	/**
	 * Must be set through setOnDoneListener before a row or button is tapped, since the handlers
	 * call it directly.
	 */
	private OnDoneListener onDoneListener;

	public void setOnDoneListener(OnDoneListener onDoneListener){
		this.onDoneListener = onDoneListener;
	}

	public JXConnTeacherAdapter(Activity context, List<JXConn> objects) {
		super(R.layout.item_jx_conn, context, objects);
	}

	@Override
	protected void setViewCache(View convertView, int position) {

		viewCache = new ViewCache();

		// The id linearLayout1 is cast to RelativeLayout, so item_jx_conn must declare that id on
		// a RelativeLayout or the cast throws.
		viewCache.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.linearLayout1);
		viewCache.jxImg = (ImageView) convertView.findViewById(R.id.jx_head_icon);
		viewCache.jxClass = (TextView) convertView.findViewById(R.id.jx_class);
		viewCache.jxNumber = (TextView) convertView.findViewById(R.id.jx_number);
		viewCache.jxSend = (Button) convertView.findViewById(R.id.jx_send_msg);

		convertView.setTag(viewCache);
	}

	@Override
	protected void getViewCache(View convertView, int position) {

		viewCache = (ViewCache) convertView.getTag();
	}

	@Override
	protected void setValueByViewCache(View convertView, int position) {

		final JXConn jxc = getItem(position);
		// The avatar comes from the logged-in user rather than the row item, so every row shows
		// the same image.
		ImageLoader.getInstance().displayImage(MainApp.getLoginUser().getPic(), viewCache.jxImg);
		viewCache.jxClass.setText(jxc.getClassa());
		// The student count from getNum is wrapped in a fixed prefix and suffix.
		viewCache.jxNumber.setText("共"+jxc.getNum()+"名学生");
		viewCache.mRelativeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A row tap reports type 1 with just the class name.
				onDoneListener.onDone(1,jxc.getClassa());
			}
		});
		viewCache.jxSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The send button reports type 2 with the class name, a comma, and then the string
				// form of getArr.
				onDoneListener.onDone(2,jxc.getClassa()+","+jxc.getArr());
			}
		});
	}

	@Override
	protected View cacheView(int position, View convertView, ViewGroup parent) {
		return super.cacheView(position, convertView, parent);
	}

	public final class ViewCache {

		public TextView jxClass,jxNumber;
		public ImageView jxImg;
		public Button jxSend;
		private RelativeLayout mRelativeLayout;
		
	}

	public interface OnDoneListener{
		public void onDone(int type,String content);
	}
}
