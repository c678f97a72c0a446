package com.dortavo.znpc.userParam.shared.model;

import java.io.Serializable;

/**
 * 好友查找结果中教师任教的班级（FindFriend的列表元素）
 */
public class TTeachBjSet implements Serializable {

	private static final long serialVersionUID = 1L;
}
