/*
 * An icon resource and a name, set only through the setBean factory and read back through getters.
 */
package com.dortavo.yxx.android.view;

/**
 * 标题菜单的一项：图标与名称
 */
public class TitleMenuBean {

	private int icon;
	private String name;

	public static TitleMenuBean setBean(int icon, String name) {
		TitleMenuBean bean = new TitleMenuBean();
		bean.icon = icon;
		bean.name = name;
		return bean;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
