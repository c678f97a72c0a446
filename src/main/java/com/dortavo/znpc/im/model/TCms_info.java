package com.dortavo.znpc.im.model;

import java.io.Serializable;

/**
 * 通知信息
 */
public class TCms_info implements Serializable {

	private static final long serialVersionUID = 1L;
}
