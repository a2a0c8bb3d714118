/*
 * Holds app-wide settings: SharedPreferences keys for the notification switches, chat socket and
 * FTP endpoints with their timeouts and credentials, directories for downloaded chat media, and a
 * version lookup. Several endpoints read a Java system property when the class initializes and
 * fall back to a built-in default. An override therefore has to be set before the class is first
 * used.
 */
package com.branetra.schoolyard.configs;

import android.content.Context;
import android.os.Environment;

public class Configs {
    /**
     * SharedPreferences 配置
     */
  
    public static final String IS_SHOW_NTF = "is_show_ntf";

    /**
     * 消息通知声音
     */
    public static final String IS_VOICE_NTF = "is_voice_ntf";

    /**
     * 消息通知震动
     */
    public static final String IS_SHAKE_NTF = "is_shake_ntf";
    
	
     /**
      * server socket (each address and account below can be set as a Java system property)
      */
    public static final String SERVER_HOST = System.getProperty("schoolyard.chat.host", "203.0.113.27");
    /**
     * Integer.getInteger also returns the default when the property is present but is not a valid
     * integer.
     */
    public static final int SERVER_PORT = Integer.getInteger("schoolyard.chat.port", 5222);
    public static final String DEFAULT_HOST = "192.168.1.127";
    public static final String SERVER_URL = System.getProperty("schoolyard.server.url", "http://schoolyard.example/index.php");
    public static final int SERVER_SOCKET_TIMEOUT = 20000;
    public static final int SERVER_SOCKET_CONNECT_TIMEOUT = 10000;
    
    public static final int CHAT_VOICE_RECORD_TIMEOUT = 50000;
    /**
     * Resolved once at class load from external storage; the audio folder below names the same
     * directory as Constants.CHAT_MSG_VOICE_PATH, which adds a trailing separator.
     */
    public static final String CHAT_MSG_DIR_PATH_IMAGE = Environment.getExternalStorageDirectory().getPath()
    		+ "/ftp_download/pic";
    public static final String CHAT_MSG_DIR_PATH_VOICE = Environment.getExternalStorageDirectory().getPath()
    		+ "/ftp_download/audio";
    
    /**
     * FTP配置
     */
    public static final String FTP_HOSTNAME = System.getProperty("schoolyard.ftp.host", "schoolyard.example");
    public static final int FTP_PORT = Integer.getInteger("schoolyard.ftp.port", 21);
    public static final String FTP_USERNAME = System.getProperty("schoolyard.ftp.user", "ftp_user");
    public static final String FTP_PASSWORD = System.getProperty("schoolyard.ftp.password", "YOUR_FTP_PASSWORD");
    public static final String FTP_DOWN_FILE = "http://schoolyard.example/index.php/Uploads/sound/";
    public static final int FTP_CONNECT_TIMEOUT = 12000;
    public static final int FTP_DATA_TIMEOUT = 60000;
    public static final int FTP_BUFFER_SIZE = 2 * 1024;
    public static final String FTP_ENCODING = "UTF-8";
    
  /**
   * Reads versionCode for the fixed package name rather than context.getPackageName(); any
   * exception is swallowed and the default 1 is returned.
   */
  public static int getVerCode(Context context) {  
      int verCode = 1;  
      try {  
    	  verCode = context.getPackageManager().getPackageInfo(  
              "com.branetra.schoolyard", 0).versionCode;  
      } catch (Exception e) {  
          
      }  
      return verCode;  
  }  
}
