/*
 * Base fragment that gives subclasses short helpers for toasts and a loading dialog, each
 * forwarding to AppUtils or LoadingDialog with the host activity.
 */
package com.branetra.schoolyard.fragment.base;

import android.support.v4.app.Fragment;

import com.branetra.schoolyard.utils.AppUtils;
import com.branetra.schoolyard.utils.LoadingDialog;

/**
 * Fragment的抽象基类
 * 子类可以通过重写或调用父类方法做一些相应操作
 * 
 */
public class AbsFragment extends Fragment
{
    /**
     * 显示短时提示框
     * @param txt
     *            显示文本
     */
    protected void showToast(String txt)
    {
        // Passes getActivity(), which is null before the fragment is attached and after it is
        // detached.
        AppUtils.showToast(getActivity(), txt);
    }

    /**
     * 显示短时提示框
     * @param txtId
     *            显示文本ID
     */
    protected void showToast(int txtId)
    {
        AppUtils.showToast(getActivity(), txtId);
    }

    /** 显示对话框 */
    protected void showDialog()
    {
        LoadingDialog.getInstance(getActivity());
    }

    /**
     * 显示对话框
     * @param message
     *            对话框内容
     */
    protected void showDialog(String message)
    {
        LoadingDialog.getInstance(getActivity(), message);
    }

    /**
     * 显示对话框
     * @param cancelable
     *            是否可取消
     */
    protected void showDialog(boolean cancelable)
    {
        LoadingDialog.getInstance(getActivity(), cancelable);
    }

    /** 隐藏对话框 */
    protected void hideDialog()
    {
        // Takes no activity argument, unlike the showDialog variants.
        LoadingDialog.hideDialog();
    }
}
