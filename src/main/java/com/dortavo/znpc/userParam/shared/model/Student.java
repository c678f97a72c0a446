package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;

/**
 * 学生，id为考生号
 */
public class Student implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
