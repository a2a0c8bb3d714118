/*
 * Shows a two-item popup built from pop_device. A click on either item closes the popup first,
 * then reports copy or delete to the listener set through setOnPopupItemClickListner.
 */
package com.branetra.schoolyard.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.branetra.schoolyard.R;

/**
 * 长按消息弹出的菜单（复制、删除），宽高以 dp 计。
 */
public class EditPopupWindow extends PopupWindow implements View.OnClickListener {

	private IPopupItemClick mPopupItemClick;

	public EditPopupWindow(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.pop_device, null),
				dip2px(context, width), dip2px(context, height));
		// 点外面时关闭
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		// Being focusable lets the popup take key events such as back while it is open.
		setFocusable(true);
		getContentView().findViewById(R.id.tv_pop_edit).setOnClickListener(this);
		getContentView().findViewById(R.id.tv_pop_delete).setOnClickListener(this);
	}

	public void setOnPopupItemClickListner(IPopupItemClick popupItemClick) {
		mPopupItemClick = popupItemClick;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (mPopupItemClick == null) {
			return;
		}
		if (v.getId() == R.id.tv_pop_edit) {
			mPopupItemClick.onCopy(v);
		} else {
			mPopupItemClick.onDelete(v);
		}
	}

	private static int dip2px(Context context, int dp) {
		// Rounds to the nearest pixel; for example, 100 dp at density 1.5 gives 150 + 0.5 = 150.5,
		// which the cast turns into 150.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
