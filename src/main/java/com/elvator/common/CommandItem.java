package com.elvator.common;

import android.content.Context;

import com.elvator.common.view.ListItem;

/**
 * A list row that stands for a command: its id (often the id of its title string), its text, an
 * optional description and an optional detailed introduction. Title and description are read when
 * the row is drawn or spoken, so changing the fields changes the row.
 */
public class CommandItem extends ListItem {
	/**
	 * Told about each row of a list level when the level's rows are built.
	 */
	public interface Callback {
		void onItemCreated(CommandItem item);
	}

	public int cmdStrId;
	public String cmdStr;
	public String cmdDes;
	public String detailedIntro;
	private boolean switchable = false;

	public CommandItem(int cmdStrId, String cmdStr) {
		this(cmdStrId, cmdStr, null);
	}

	public CommandItem(int cmdStrId, String cmdStr, String cmdDes) {
		super(cmdStrId, cmdStr, cmdDes, -1, null);
		this.cmdStrId = cmdStrId;
		this.cmdStr = cmdStr;
		this.cmdDes = cmdDes;
	}

	public boolean isClickable() {
		return true;
	}

	public void setSwitchable(boolean switchable) {
		this.switchable = switchable;
	}

	protected String getItem() {
		return cmdStr;
	}

	protected String getDescription() {
		return cmdDes;
	}

	protected String getSpeakString() {
		StringBuilder sb = new StringBuilder();
		if (getItem() != null)
			sb.append(getItem());
		String des = getDescription();
		if (des != null && des.length() != 0)
			sb.append(",").append(des);
		if (detailedIntro != null && detailedIntro.length() != 0)
			sb.append(",").append(detailedIntro);
		return sb.toString();
	}

	@Override
	protected String getDfCommonSpeakString(Context context) {
		return getSpeakString();
	}

	@Override
	public CharSequence getTransFormedCommonTitle() {
		return getItem();
	}

	@Override
	public CharSequence getCommonDescription() {
		return getDescription();
	}

	@Override
	public CharSequence getCommonDescription2() {
		return detailedIntro;
	}
}
