/*
 * Immutable serializable pair of a key of any type and its text mc, both fixed at construction.
 */
package eb.entity;

import java.io.Serializable;

/**
 * 常量项：代码与名称
 */
public class ConstantEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object key;
	private final String mc;

	public ConstantEntity(Object key, String mc) {
		this.key = key;
		this.mc = mc;
	}

	public Object getKey() {
		return key;
	}

	public String getMc() {
		return mc;
	}
}
