/*
 * Base for list entries that supply spoken text, where an attached CustomSpeaker's string takes
 * precedence over the subclass's default string, plus a flag callers can set per entry.
 */
package com.elvator.common.view;

import android.content.Context;

import com.elvator.common.speech.CustomSpeaker;

public abstract class BaseListItem {
	private CustomSpeaker custSpeaker = null;
	private boolean notToReportSerialNum = false; //是否不报序号
	
	public BaseListItem() {
		this(null);
	}

	public BaseListItem(CustomSpeaker custSpeaker) {
		setCustSpeaker(custSpeaker);
	}

	protected abstract String getDfCommonSpeakString(Context context);

	/**
	 * The context is used only when custSpeaker is null, since only then is getDfCommonSpeakString
	 * called; being final, subclasses can change only the fallback text.
	 */
	public final String getCommonSpeakString(Context context) {
		return custSpeaker != null ? custSpeaker.getSpeakString() : getDfCommonSpeakString(context);
	}
	public CustomSpeaker getCustSpeaker() {
		return custSpeaker;
	}
	public boolean notToReportSerialNum() {
		return notToReportSerialNum;
	}

	public void setCustSpeaker(CustomSpeaker custSpeaker) {
		this.custSpeaker = custSpeaker;
	}
	public void setNotToReportSerialNum(boolean flag) {
		this.notToReportSerialNum = flag;
	}
}
