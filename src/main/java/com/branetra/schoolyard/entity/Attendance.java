/*
 * Carries one attendance record, of which only its addtime text is read.
 */
package com.branetra.schoolyard.entity;

/**
 * 考勤记录
 */
public class Attendance {

	private String addtime;

	public String getAddtime() {
		return addtime;
	}

}
