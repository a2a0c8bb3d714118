/*
 * Holds one school notice for the home list; being Serializable lets it travel whole in an Intent
 * extra or Bundle.
 */
package com.branetra.schoolyard.entity;

import java.io.Serializable;

/**
 * 首页学校通告列表项
 */
public class MainInfoList implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable across builds.
	 */
	private static final long serialVersionUID = -6215187723954826451L;

	private String nid;
	private String title;
	private String content;
	private String addtime;

	public String getNid() {
		return nid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAddtime() {
		return addtime;
	}

}
