/*
 * Checks the server for a newer app version, asks the user, and starts the APK download. State
 * lives in static fields: checkUpdateVersion fills mIsUpdate and apk_download_url from the server
 * reply, isUpdate reads the flag to show the choice dialog, and downAppFile clears the flag and
 * hands the stored URL to DownTask. deleteFile removes the stored install path, file or directory
 * tree, independently of the check.
 */
package com.branetra.schoolyard.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.loopj.android.http.RequestParams;

import java.io.File;

/**
 * 更新
 */
public class UpdateAgent {
    public final static String TAG = UpdateAgent.class.getSimpleName();
    /**
     * Set true only when the server reports a new version with a non-empty URL; cleared again
     * before the download starts.
     */
    private static boolean mIsUpdate = false;
    private static boolean mForceUpdate = false;
    private static String apk_download_url;

    public final static int Yes = 4096;
    public final static int No = 8192;
    /**
     * Value of the reply's states field that means a newer version exists.
     */
    public final static String isYes = "2";

    public static int localVersion = 0;


    public static boolean ismIsUpdate() {
        return mIsUpdate;
    }

    public static void setmIsUpdate(boolean mIsUpdate) {
        UpdateAgent.mIsUpdate = mIsUpdate;
    }

    public static String getApk_download_url() {
        return apk_download_url;
    }

    public static boolean ismForceUpdate() {
        return mForceUpdate;
    }

    public static void setmForceUpdate(boolean mForceUpdate) {
        UpdateAgent.mForceUpdate = mForceUpdate;
    }

    public static void setApk_download_url(String apk_download_url) {
        UpdateAgent.apk_download_url = apk_download_url;
    }

    public static int getLocalVersion() {
        return localVersion;
    }

    public static void setLocalVersion(int localVersion) {
        UpdateAgent.localVersion = localVersion;
    }

    public static void deleteFile(Context cxt) {
        // Nothing happens when no install path has been stored.
        String path = PreferenceUtils.getInstance(cxt).getAppInstallPath();
        if (path != null) {
            File file = new File(path);
            deleteFile(file);
        }
    }

    /**
     * Deletes depth first: children are removed before their directory, since File.delete fails on
     * a non-empty directory. A path that is neither a file nor a directory is ignored.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File childFile[] = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
            } else {
                for (File f : childFile) {
                    deleteFile(f);
                }
                file.delete();
            }
        }
    }

    /**
     * type only controls feedback: when it is non-empty, an up-to-date reply shows a toast with
     * the current version, while an empty type keeps that case silent.
     */
    public static void checkUpdateVersion(final Context context, final String type) {
        if (AppUtils.isConnected(context)) {
            String vresion = String.valueOf(AppUtils.getVerCode(context));
            RequestParams params = new RequestParams();
            // Sends client "2" and the local version code; the reply's data carries the download
            // URL.
            params.put("client", "2");
            params.put("version", vresion);
            HttpConnect.post("/Index/updateapp",
                    params,
                    new HttpCallBack() {
                        @Override
                        public void getResult(JsonResult jsonResult) {
                            // 处理返回结果
                            if (isYes.equals(jsonResult.getStates())) {
                                if (!ValidateUtils.isEmpty(jsonResult.getData())) {
                                    setmIsUpdate(true);
                                    setApk_download_url(jsonResult.getData());
                                    isUpdate(context);
                                } else {
                                    AppUtils.showToast(context, "下载地址为空");
                                }
                            } else {
                                if (!ValidateUtils.isEmpty(type)) {
                                    AppUtils.showToast(context,
                                            "已是最新版本V" + AppUtils.getVersion(context));
                                }
                                // Any other state resets the flag and URL, so a later isUpdate
                                // call shows nothing.
                                setmIsUpdate(false);
                                setApk_download_url("");
                            }
                        }
                    });
        } else {
            // Without a connection no request is made and only AppUtils.showToast is called.
            AppUtils.showToast(context);
        }
    }


    /**
     * 判断是否需要更新
     */
    public static void isUpdate(final Context context) {

        // Shows the dialog only while mIsUpdate is set; otherwise the call does nothing.
        if (ismIsUpdate() == true) {

            DialogUtils.showAlertDialogChoose(context, "版本更新", "发现新版本，是否立即更新？",
                    "以后再说", "立即更新",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // BUTTON_NEGATIVE starts the download; BUTTON_POSITIVE only
                                // dismisses and keeps mIsUpdate true, so a later isUpdate call
                                // offers the dialog again.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    downAppFile(context);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    dialog.dismiss();
                                    setmIsUpdate(true);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    private static void downAppFile(Context context) {
        // 清空变量
        setmIsUpdate(false);
        // 下载APK
        String downPath = getApk_download_url();
        // The URL stored by checkUpdateVersion is handed to DownTask; the flag has already been
        // cleared, so a repeat isUpdate call does not prompt again.
        DownTask dt = new DownTask(context, "/jiaxiaotong/apk");
        dt.execute(downPath);
    }

}
