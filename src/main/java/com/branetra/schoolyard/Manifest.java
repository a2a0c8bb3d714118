package com.branetra.schoolyard;

/** 常量清单类 */
public final class Manifest {

    /** 应用程序的权限 */
    public static final class permission {
        /** 极光推送消息权限 */
        public static final String JPUSH_MESSAGE = "com.branetra.schoolyard.permission.JPUSH_MESSAGE";
    }

}
