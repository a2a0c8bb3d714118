/*
 * Groups OA contacts under one team name, reusing Friends for each member.
 */
package com.branetra.schoolyard.entity;

import java.util.List;

/**
 * OA 通讯录分组
 */
public class OAUser {

	private String team;
	private List<Friends> list;

	public String getTeam() {
		return team;
	}

	public List<Friends> getList() {
		return list;
	}

}
