/*
 * Holds a knowledge point name with a selected flag; it is Serializable so it can travel in
 * intents, with serialVersionUID fixed at 1.
 */
package com.dortavo.yxx.android.hd.hh.chat;

import java.io.Serializable;

/**
 * 可选中的列表项：知识点名称与是否选中
 */
public class ListViewSelected implements Serializable {

	private static final long serialVersionUID = 1L;

	private String tszsd;
	private boolean selected;

	public String getTszsd() {
		return tszsd;
	}

	public void setTszsd(String tszsd) {
		this.tszsd = tszsd;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
