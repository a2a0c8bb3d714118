package com.branetra.schoolyard;

public final class BuildConfig {
    /** 标记是否debug状态 */
    public static final boolean DEBUG = true;
}
