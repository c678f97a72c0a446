package com.dortavo.znfx.xscx.shared.model;

import java.io.Serializable;

/**
 * 科目知识点数据
 */
public class DataKmZsd implements Serializable {

	private static final long serialVersionUID = 1L;
}
