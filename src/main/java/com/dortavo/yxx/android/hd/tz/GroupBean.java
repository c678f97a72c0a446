/*
 * Holds one notification group's push type ty and its count nums. Each isX method tests ty against
 * one fixed number. Since the numbers differ, at most one of them is true for a group, and a type
 * with no method answers false to all.
 */
package com.dortavo.yxx.android.hd.tz;

import java.io.Serializable;

/**
 * 通知分组：one category of pushes, by the push type ty (the numbers of YXXPushMessage; 13 is
 * 立即成绩), and how many it holds.
 */
public class GroupBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Types no push of the code names yet: 答案解析 and 请假审批. */
	private static final int DAJX = 19, QJSP = 24;

	private int ty;
	private int nums;

	public int getTy() {
		return ty;
	}

	public void setTy(int ty) {
		this.ty = ty;
	}

	public void setNums(int nums) {
		this.nums = nums;
	}

	/**
	 * Example: ty 12 makes only isCj true, while ty 5 matches no method.
	 */
	public boolean isSys() {
		return ty == 0;
	}

	public boolean isNews() {
		return ty == 1;
	}

	public boolean isGg() {
		return ty == 2;
	}

	public boolean isNotice() {
		return ty == 3;
	}

	public boolean isCj() {
		return ty == 12;
	}

	public boolean isJpbg() {
		return ty == 16;
	}

	public boolean isTishen() {
		return ty == 17;
	}

	public boolean isFuxi() {
		return ty == 18;
	}

	public boolean isDajx() {
		return ty == DAJX;
	}

	public boolean isZy() {
		return ty == 21;
	}

	public boolean isWeike() {
		return ty == 22;
	}

	public boolean isShijuan() {
		return ty == 23;
	}

	public boolean isQjsp() {
		return ty == QJSP;
	}
}
