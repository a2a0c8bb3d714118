/*
 * Holds process-wide login state in static fields and sets up push messaging and image loading
 * when the process starts. Screens call setLoginUser and the flag setters after login, then read
 * the getIsLogin* helpers to build request parameters. Each helper returns an empty string when
 * the user, or the field ValidateUtils.isEmpty checks, is missing. onCreate stores the instance
 * that getContext depends on, so getContext works only between onCreate and onTerminate.
 */
package com.branetra.schoolyard;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.branetra.schoolyard.configs.Constants;
import com.branetra.schoolyard.entity.UserInfo;
import com.branetra.schoolyard.image.ImageLoaderConfig;
import com.branetra.schoolyard.utils.ValidateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/** 程序的应用类，集中保存登录用户等全局状态。 */
public class MainApp extends Application {

    private static final String TAG = MainApp.class.getSimpleName();
    /**
     * Shared by every screen through the static accessors; it stays null until setLoginUser is
     * called, and the getIsLogin* helpers treat that as no login.
     */
    private static UserInfo loginUser = null;
    private static boolean isLogin = false;
    private static String headPath = null;


    /**
     * Kept apart from isLogin, so one flag can be true while the other is false.
     */
    private static boolean isChatLogin = false;

    public static UserInfo getLoginUser() {
        return loginUser;
    }
    public static void setLoginUser(UserInfo loginUser) {
        MainApp.loginUser = loginUser;
    }
    public static boolean isLogin() {
        return isLogin;
    }
    public static void setLogin(boolean isLogin) {
        MainApp.isLogin = isLogin;
    }
    public static boolean isChatLogin() {
        return isChatLogin;
    }
    public static void setChatLogin(boolean isLogin) {
        MainApp.isChatLogin = isLogin;
    }
    public static String getHeadPath() {
        return headPath;
    }
    public static void setHeadPath(String headPath) {
        MainApp.headPath = headPath;
    }

    /**
     * Holds whatever Activity was last passed to setActivity; nothing in this class clears it.
     */
    private static Activity mActivity = null;
    public static void setActivity(Activity mActivity) {
        MainApp.mActivity = mActivity;
    }
    public static Activity getActivity() {
        return mActivity;
    }


    /** 获取登录后返回的key */
    public static String getIsLoginKey() {
        // Starts as the empty string, which is returned when there is no user or
        // ValidateUtils.isEmpty rejects the key; otherwise the stored key is returned. The four
        // helpers below follow the same pattern for uid, logintype, classa and sid.
        String loginkey = "";
        if (!ValidateUtils.isEmpty(loginUser)) {
            if (ValidateUtils.isEmpty(loginUser.getKey())) {
                loginkey = "";
            } else {
                loginkey = loginUser.getKey();
            }
        }
        return loginkey;
    }
    /** 获取登录后返回的uid */
    public static String getIsLoginUid() {
        String loginUid = "";
        if (!ValidateUtils.isEmpty(loginUser)) {
            if (ValidateUtils.isEmpty(loginUser.getUid())) {
                loginUid = "";
            } else {
                loginUid = loginUser.getUid();
            }
        }
        return loginUid;
    }
    /** 获取登录后返回的logintype */
    public static String getIsLoginType() {
        String loginType = "";
        if (!ValidateUtils.isEmpty(loginUser)) {
            if (ValidateUtils.isEmpty(loginUser.getLogintype())) {
                loginType = "";
            } else {
                loginType = loginUser.getLogintype();
            }
        }
        return loginType;
    }
    /** 获取登录后返回的classa */
    public static String getIsLoginClassa() {
        String loginClassa = "";
        if (!ValidateUtils.isEmpty(loginUser)) {
            if (ValidateUtils.isEmpty(loginUser.getClassa())) {
                loginClassa = "";
            } else {
                loginClassa = loginUser.getClassa();
            }
        }
        return loginClassa;
    }
    /** 获取登录后返回的sid */
    public static String getIsLoginSid() {
        String loginSid = "";
        if (!ValidateUtils.isEmpty(loginUser)) {
            if (ValidateUtils.isEmpty(loginUser.getSid())) {
                loginSid = "";
            } else {
                loginSid = loginUser.getSid();
            }
        }
        return loginSid;
    }


    public static MainApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext works from this point on.
        instance=this;
        JPushInterface.setDebugMode(false);//关闭调试日志
        JPushInterface.init(this);//初始化极光推送

        // Configured once per process here, so screens such as GradeQueryActivity can call
        // ImageLoader.getInstance() directly.
        ImageLoaderConfig.initImageLoader(this, Constants.BASE_IMAGE_CACHE);//初始化图片加载缓存
    }

    /** 返回 {@link android.content.Context} 对象 */
    public static  Context getContext(){
        // Dereferences instance, so this needs onCreate to have run and onTerminate not yet to
        // have cleared it.
        return instance.getApplicationContext();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance=null;
    }

    /** 此函数在系统内存不足的时候调用。 与此同时，立即调用GC执行回收操作 */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // After the GC request, the image loader's in-memory cache is emptied too, so the bitmaps
        // it held can be reclaimed.
        System.gc();
        ImageLoader.getInstance().clearMemoryCache();
    }

}
