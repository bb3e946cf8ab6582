/*
 * Commits single characters to the editor bound to the given SoftKeyboard, and holds the static
 * uppercase flag that CycleKeyHandler reads.
 */
package com.elvator.inputmethod.gesture;

import android.view.inputmethod.InputConnection;

import com.elvator.inputmethod.SoftKeyboard;

public class CharCommitter {
	
	private final SoftKeyboard keyboard;
	
    public static boolean uppercase; // 状态标识符：是否大写输入
	
	public CharCommitter(SoftKeyboard keyboard) {
		super();
		
		this.keyboard = keyboard;
	}
	
	/**
	 * 提交字符到输入框
	 * @param c 要提交的字符
	 */
	public void commitChar(char c) {
		InputConnection ic = keyboard.getCurrentInputConnection();
		if (ic != null) {// 有输入光标的存在
			// The first text argument wraps the character in [h1] and [h0] markers; the second is
			// the bare character.
			SoftKeyboard.commitTextWithEffectFlag(ic, "[h1]" + c + "[h0]", String.valueOf(c), 1, false);
		}
	}
}
