package com.dortavo.znfx.xscx.shared.model;

import java.io.Serializable;

/**
 * 好友查找结果中家长的孩子（FindFriend的列表元素）
 */
public class Friend_xs implements Serializable {

	private static final long serialVersionUID = 1L;
}
