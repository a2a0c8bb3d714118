/*
 * Hides the title bar and loads the layout. Every title call does nothing, and every getter and
 * button factory returns null, so callers must check for null before using them.
 */
package com.branetra.schoolyard.activity.strategy;

import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetra.schoolyard.activity.base.AbsActivity;

/**
 * 无标题栏样式策略
 */
public class NoTitleStrategy extends BaseTitleStrategy{

	public NoTitleStrategy(AbsActivity act) {
		super(act);
	}

	@Override
	public void setWindowFeature(int layoutResID) {
		// The feature must be requested before the content view is set, or Android throws.
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
		act.getWindow().setContentView(layoutResID);
	}

	@Override
	public void setTitleText() {
		
	}

	@Override
	public void setTitleSkin() {
		
	}

	@Override
	public RelativeLayout getTitleLayout() {
		// Null tells callers that this strategy has no title-bar views.
		return null;
	}

	@Override
	public TextView getTitleTextView() {
		return null;
	}
	
	@Override
	public LinearLayout getLeftButtonLayout(){
		return null;
	}
	
	@Override
	public LinearLayout getRightButtonLayout(){
		return null;
	}
	
	@Override
	public ImageButton createImageButton() {
		return null;
	}

	@Override
	public Button createButton() {
		return null;
	}
}
