package com.obvitro.sdk;

/**
 * One row of a settings list. type ("KEY_TYPE_CHECKBOX", "KEY_TYPE_SMALL_ICON", ...) picks the
 * holder that shows it.
 */
public class SettingsItem {

	public final String type;
	/** The row's label. */
	public String title;
	/** Edit-text rows: the current text and the hint. */
	public String text;
	public String hint;
	/** Password-confirmation rows: the password the text must match. */
	public String password;
	/** Big-icon rows: the image (a URL, a local File, or an Integer placeholder alpha while a file is
	 *  made; null for none) and whether it is shown round. */
	public Object image;
	public boolean round;
	/** Small-icon rows: the icon. */
	public int resIcon;
	/** Checkbox and radio rows: whether it is on. */
	public boolean isActive;

	public SettingsItem(String type, String title) {
		this.type = type;
		this.title = title;
	}

	public SettingsItem(String type, String title, boolean isActive) {
		this(type, title);
		this.isActive = isActive;
	}

	public SettingsItem(String type, String title, int resIcon) {
		this(type, title);
		this.resIcon = resIcon;
	}

	public SettingsItem(String type, String text, String hint) {
		this(type, hint);
		this.text = text;
		this.hint = hint;
	}

	public SettingsItem(String type, String title, String image, boolean round) {
		this(type, title);
		this.image = image;
		this.round = round;
	}
}
