/*
 * Supplies the title-bar parts shared by strategies that show a title. The title layout, the title
 * text and the left and right button containers are found by id on the activity and cached. The
 * button factories build transparent, wrap-content buttons for those containers. Subclasses only
 * decide how the window is set up in setWindowFeature, and that must run first: before the layout
 * is set, a lookup finds nothing.
 */
package com.branetra.schoolyard.activity.strategy;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;

/**
 * 基础有标题栏样式策略抽象类
 */
public abstract class BaseHasTitleStrategy extends BaseTitleStrategy{

	/**
	 * Each of these caches a view found by id; it stays null until a lookup succeeds.
	 */
	protected TextView customTitle;
	protected RelativeLayout customLayout;
	protected LinearLayout leftLayout;
	protected LinearLayout rightLayout;
	
	public BaseHasTitleStrategy(AbsActivity act) {
		super(act);
	}

	@Override
	public RelativeLayout getTitleLayout(){
		// A null result is not cached, so a lookup that found nothing, for example when the layout
		// lacks this id, is tried again on the next call.
		if(customLayout == null)
			customLayout = (RelativeLayout) act.findViewById(R.id.custom_layout);
		return customLayout;
	}
	
	@Override
	public TextView getTitleTextView() {
		if(customTitle == null)
			customTitle = (TextView) act.findViewById(R.id.custom_title);
		return customTitle;
	}
	
	@Override
	public LinearLayout getLeftButtonLayout(){
		if(leftLayout == null)
			leftLayout = (LinearLayout) act.findViewById(R.id.custom_left_layout);
		return leftLayout;
	}
	
	@Override
	public LinearLayout getRightButtonLayout(){
		if(rightLayout == null)
			rightLayout = (LinearLayout) act.findViewById(R.id.custom_right_layout);
		return rightLayout;
	}

	@Override
	public ImageButton createImageButton() {
		ImageButton imgBtn = new ImageButton(act);
		imgBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The padding of 30 pixels is on the right for image buttons and on the left for text
		// buttons, which spaces them apart inside the containers.
		imgBtn.setPadding(0, 0, 30, 0);
		imgBtn.setBackgroundResource(R.color.transparent);
		return imgBtn;
	}

	@Override
	public Button createButton() {
		Button btn = new Button(act);
		btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		btn.setPadding(30, 0, 0, 0);
		btn.setBackgroundResource(R.color.transparent);
		return btn;
	}
	
	@Override
	public void setTitleText() {
		// The text view can be null when the loaded layout has no custom_title, so the activity's
		// title is only copied when it exists.
		if (getTitleTextView() != null) {
			getTitleTextView().setText(act.getTitle());
		}
	}
	
	@Override
	public void setTitleSkin() {
		if (getTitleLayout() != null) {
		}
	}
}
