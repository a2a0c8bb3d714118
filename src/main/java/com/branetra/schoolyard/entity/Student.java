/*
 * Holds one student's name and code as read-only text.
 */
package com.branetra.schoolyard.entity;

/**
 * 学生
 */
public class Student {

	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

}
