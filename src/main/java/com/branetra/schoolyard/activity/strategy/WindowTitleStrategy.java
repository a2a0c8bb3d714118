/*
 * Asks the platform for a custom title bar, loads the content layout, then fills the title area
 * with common_title, whose views the inherited getters find.
 */
package com.branetra.schoolyard.activity.strategy;

import android.view.Window;

import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.base.AbsActivity;

/**
 * 自定义标题栏样式策略
 */
public class WindowTitleStrategy extends BaseHasTitleStrategy{

	public WindowTitleStrategy(AbsActivity act) {
		super(act);
	}

	@Override
	public void setWindowFeature(int layoutResID) {
		act.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		act.getWindow().setContentView(layoutResID);
		act.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
	}
}
