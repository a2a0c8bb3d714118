/*
 * Defines what an activity calls to set up its window and title bar. One call loads the layout
 * with the chosen window features, and the others fill in the title and hand out the title-bar
 * views and button factories.
 */
package com.branetra.schoolyard.activity.strategy;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetra.schoolyard.activity.base.AbsActivity;

/**
 * 基础标题栏样式策略抽象类
 */
public abstract class BaseTitleStrategy {

	/**
	 * The activity every strategy call works on; set once in the constructor.
	 */
	protected AbsActivity act;
	
	public BaseTitleStrategy(AbsActivity act){
		this.act = act;
	}
	
	/**
	 * 设置窗口特性并加载布局
	 */
	public abstract void setWindowFeature(int layoutResID);
	
	/**
	 * Implementations may leave this empty when there is no title to fill.
	 */
	public abstract void setTitleText();
	
	public abstract void setTitleSkin();
	
	public abstract RelativeLayout getTitleLayout();
	
	public abstract TextView getTitleTextView();
	
	public abstract LinearLayout getLeftButtonLayout();
	
	public abstract LinearLayout getRightButtonLayout();
	
	/**
	 * 创建图片按钮
	 */
	public abstract ImageButton createImageButton();
	
	/**
	 * 创建按钮
	 */
	public abstract Button createButton();
}
