/*
 * Holds a menu entry's title, icon id and listener. Only the constructor sets them here, the
 * getters return them as given, and none of them is checked for null.
 */
package com.belsanex.arcore.ar.view;

import android.view.View;

/**
 * An entry of the Android menu: a title, a drawable id (0 for none) and the action run on a tap.
 */
public class VisionMenuItem {

	protected String title;
	protected int icon;
	protected View.OnClickListener click;

	public VisionMenuItem(String title, int icon, View.OnClickListener click) {
		this.title = title;
		this.icon = icon;
		this.click = click;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public View.OnClickListener getClick() {
		return click;
	}
}
