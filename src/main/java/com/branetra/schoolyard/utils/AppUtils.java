/*
 * Static helpers for screen navigation, service and network checks, toasts, device, package and
 * screen queries, and loading the main page's data. Toasts are posted to the main looper, so they
 * can be requested from any thread. The input method manager is cached in a static field shared by
 * all callers. loadMainInfo posts the logged-in user's identifiers to /Demand/index and reports
 * the parsed MainInfo or the server's message through the caller's Handler.
 */
package com.branetra.schoolyard.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.branetra.schoolyard.MainApp;
import com.branetra.schoolyard.R;
import com.branetra.schoolyard.activity.MainActivity;
import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.MainInfo;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.net.HttpCallBack;
import com.branetra.schoolyard.net.HttpConnect;
import com.branetra.schoolyard.net.JsonResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

public class AppUtils {
    private static InputMethodManager imm;

    /**
     * Finishing the caller after starting MainActivity removes the caller from the back stack.
     */
    public static void startActivity(Activity act) {
        Intent intent = new Intent(act, MainActivity.class);
        act.startActivity(intent);
        act.finish();
    }

    /**
     * 判断服务是否开启
     */

    public static boolean isServiceOppen(Context context, String className) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The platform can still limit the list
        // to the caller's own services. The check returns on the first exact match of the fully
        // qualified class name.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : list) {
            if (service.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static InputMethodManager getIMM(Context context) {
        // Built from whichever context arrives first. Every later call reuses that same instance,
        // whatever context it passes.
        if (imm == null) {
            imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return imm;
    }

    public static boolean checkSDCard(Context context) {
        // Only an exact MEDIA_MOUNTED counts, so a read-only or removed card returns false.
        boolean isSDCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (!isSDCardExist) {
            // With a null context the check still runs but shows no toast.
            if (context != null)
                showToast(context, R.string.common_err_sd_card_invalid);
        }
        return isSDCardExist;
    }

    public static void hideSoft(Context context, View view) {
        getIMM(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 提示消息
     *
     * @param context
     * @param s       提示消息串
     */
    public static void showToast(Context context, String s) {
        // Final copies let the anonymous Runnable capture the arguments.
        final Context c = context;
        final String mToast = s;

        // It can be called from any thread: the toast is shown on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(c, mToast,
                        Toast.LENGTH_SHORT);
                t.show();
            }
        });
    }

    /**
     * @param context
     * @param tid     提示消息串资源id
     */
    public static void showToast(Context context, int tid) {
        final Context c = context;
        final int mToast = tid;

        // Same as the string version, except Toast.makeText resolves the resource id on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast t = Toast.makeText(c, mToast,
                        Toast.LENGTH_SHORT);
                t.show();
            }
        });
    }


    /**
     * @category 提示异常消息
     */
    public static void showToast(Context context) {
        // Shows the generic exception prompt.
        showToast(context, R.string.prompt_exception);
    }

    /**
     * 判断网络是否打开
     *
     * @param context
     */

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // getActiveNetworkInfo returns null when no network is active, so offline gives false.
        return (info != null && info.isConnected());
    }

    /**
     * @category 判断WiFi是否打开
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);

        // Uses isAvailable rather than isConnected, so a Wi-Fi network that is available but not
        // yet connected still counts.
        return (info != null && info.isAvailable() && ConnectivityManager.TYPE_WIFI == info
                .getType());
    }

    /**
     * @category 获取网络信息
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        return info;
    }


    /**
     * @category 获取手机IMEI码
     */
    public static String getImei(Context context, String imei) {
        // If lookup throws, for example for lack of permission, the error is logged and the
        // caller's default is returned. A null from getDeviceId replaces that default.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            Log.e(AppUtils.class.getSimpleName(), e.getMessage());
        }
        return imei;
    }

    /**
     * 取得版本号
     *
     * @param context
     * @return 成功返回版本号，失败返回 Unknown
     */
    public static String getVersion(Context context) {
        // Stays "Unknown" only if the package lookup fails.
        String ver = "Unknown";
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            ver = manager.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    /**
     * 取得版本号
     *
     * @param context
     * @return 成功返回版本号，失败返回 1
     */
    public static int getVerCode(Context context) {
        // Falls back to 1 on any exception.
        int verCode = 1;
        try {
            PackageInfo manager = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            verCode = manager.versionCode;
        } catch (Exception e) {
        }
        return verCode;
    }

    /**
     * 取得应用名称
     *
     * @param context
     */
    public static String getAppName(Context context) {
        return context.getResources().getText(R.string.app_name)
                .toString();
    }

    /**
     * 取得屏幕宽度
     *
     * @param context
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        // Raw pixel width of the default display. It changes with orientation.
        return display.getWidth();
    }

    /**
     * 取得屏幕高度
     *
     * @param context
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        return display.getHeight();
    }

    // 屏幕分辩率倍数
    public static float getScreenDensity(Context mContext) {
        // Keeps 1.0 if the query fails. For example, a density of 2.0 means one dp is two pixels.
        float density = 1.0f;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            density = dm.density;

        } catch (Exception e) {
        }
        return density;
    }

    public static DisplayMetrics getDisplayMetrics(Context mContext) {
        // Read from the resources rather than the window manager's default display.
        return mContext.getResources().getDisplayMetrics();
    }

    /**
     * 加载主页面底层列表数据
     */
    public static void loadMainInfo(final Context context, final Handler mHandler) {
        // When offline, no request is sent and the handler receives no message at all.
        if (AppUtils.isConnected(context)) {
            UserInfo mUserInfo = MainApp.getLoginUser();
            RequestParams params = new RequestParams();
            params.add("key", MainApp.getIsLoginKey());
            params.add("uid", MainApp.getIsLoginUid());
            params.add("sid", MainApp.getIsLoginSid());
            params.add("tid", MainApp.getIsLoginType());
            // A missing class or team id is sent as an empty string.
            params.add("classa", mUserInfo.getClassa() == null ? "" : mUserInfo.getClassa());
            params.add("team", mUserInfo.getCid() == null ? "" : mUserInfo.getCid());
            HttpConnect.post("/Demand/index", params, new HttpCallBack() {
                @Override
                public void getResult(JsonResult jsonResult) {
                    String backData = jsonResult.getStates();
                    // States "1" means success. Any other value, including null, goes to FAILURE
                    // without a null-pointer error.
                    if ("1".equals(backData)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<MainInfo>() {
                        }.getType();
                        MainInfo mainInfo = gson.fromJson(jsonResult.getData(), type);
                        // The handler must match SUCCESS for a MainInfo payload and FAILURE for an
                        // error message string.
                        mHandler.obtainMessage(Constants.SUCCESS, mainInfo).sendToTarget();
                    } else {
                        mHandler.obtainMessage(Constants.FAILURE, jsonResult.getMsg()).sendToTarget();
                    }
                }

            });
        }
    }

}
