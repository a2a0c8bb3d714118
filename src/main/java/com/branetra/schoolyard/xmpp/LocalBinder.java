package com.branetra.schoolyard.xmpp;

import android.os.Binder;

/**
 * 同一进程内绑定服务用的 Binder，直接返回服务对象。
 */
public class LocalBinder<S> extends Binder {

	private final S mService;

	public LocalBinder(S service) {
		mService = service;
	}

	public S getService() {
		return mService;
	}
}
