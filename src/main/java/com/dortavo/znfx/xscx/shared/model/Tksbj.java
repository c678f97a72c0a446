package com.dortavo.znfx.xscx.shared.model;

import java.io.Serializable;

/**
 * 好友查找结果中学生所在的班级（FindFriend的列表元素）
 */
public class Tksbj implements Serializable {

	private static final long serialVersionUID = 1L;
}
