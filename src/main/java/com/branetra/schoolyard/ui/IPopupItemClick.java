package com.branetra.schoolyard.ui;

import android.view.View;

/**
 * Callback that receives the clicked View for the copy item and the delete item.
 */
public interface IPopupItemClick {
    /**
     * 复制项单击事件
     */
    void onCopy(View v);

    /**
     * 删除项单击事件
     */
    void onDelete(View v);
}
