/*
 * Holds one subject's result; the score and both rankings are kept as the server's text, not as
 * numbers.
 */
package com.branetra.schoolyard.entity;

/**
 * 单科成绩
 */
public class Grade {

	private String subject;
	private String score;
	/** 班级排名 */
	private String classtop;
	/** 年级排名 */
	private String gradetop;

	public String getSubject() {
		return subject;
	}

	public String getScore() {
		return score;
	}

	public String getClasstop() {
		return classtop;
	}

	public String getGradetop() {
		return gradetop;
	}

}
