/*
 * Turns off the platform title bar on the activity's window and loads the given layout, keeping
 * the inherited lookups of the custom title-bar views.
 */
package com.branetra.schoolyard.activity.strategy;

import android.view.Window;

import com.branetra.schoolyard.activity.base.AbsActivity;

/**
 * 无标题栏回退键标题策略
 */
public class ActivityTitleStrategy extends BaseHasTitleStrategy{

	public ActivityTitleStrategy(AbsActivity act) {
		super(act);
	}

	@Override
	public void setWindowFeature(int layoutResID) {
		// The feature is requested on the window before any content is set, because Android
		// rejects feature requests once content has been added.
		act.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		act.getWindow().setContentView(layoutResID);
	}
}
