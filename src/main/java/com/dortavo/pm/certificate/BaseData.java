/*
 * A mutable holder for one certificate row. RightAdapter shows its name and colours the row by
 * selected.
 */
package com.dortavo.pm.certificate;

/** One certificate of ChooseCertificate's right list: its name, code, group title and index in the group. */
public class BaseData {

	private String name, title, zsCode;
	private int type;
	/**
	 * Whether the certificate is chosen; RightAdapter draws chosen rows in red and the others in
	 * black.
	 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getZsCode() {
		return zsCode;
	}

	public void setZsCode(String zsCode) {
		this.zsCode = zsCode;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
