package com.dalberen.epart.utils.ListAdapter;

/**
 * The single entry of an empty list: a title, a message and an icon.
 */
public class emptyItem {

	public String title;
	public String text;
	/**
	 * A drawable resource id, passed to setImageResource.
	 */
	public int icon;

	public emptyItem(String title, String text, int icon) {
		this.title = title;
		this.text = text;
		this.icon = icon;
	}
}
