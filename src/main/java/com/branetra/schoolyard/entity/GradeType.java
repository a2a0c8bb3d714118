/*
 * Identifies one exam by id, with its display name and addtime text.
 */
package com.branetra.schoolyard.entity;

/**
 * 考试
 */
public class GradeType {

	private String id;
	private String name;
	private String addtime;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddtime() {
		return addtime;
	}

}
