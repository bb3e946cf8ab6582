/*
 * Pairs a candidate string with its index; toString prints both fields.
 */
package com.elvator.inputmethod.gesture;

public class CandidateItem {
	public String mStr;
	int mIndex;
	
	@Override
	public String toString()
	{
		return "mStr:" + mStr + ", mIndex:" + mIndex;		
	}
}
