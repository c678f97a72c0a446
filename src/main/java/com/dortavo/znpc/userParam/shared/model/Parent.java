package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;
import java.util.List;

/**
 * 家长及其孩子
 */
public class Parent implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Student> students;

	public List<Student> getStudents() {
		return students;
	}

	public void setStudents(List<Student> students) {
		this.students = students;
	}
}
