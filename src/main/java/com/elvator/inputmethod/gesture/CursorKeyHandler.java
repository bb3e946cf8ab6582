/*
 * Turns the digit keys '1' to '9' into editing and navigation actions in the current editor,
 * speaking what the cursor reaches through InputSettings. handleKey dispatches on the character
 * code: '4' and '6' step one character, '2' and '8' jump to the start or end, '5' toggles
 * selection mode, '3' deletes, '1' and '9' send the back and menu keys, and '7' opens the home
 * screen. When BaseInputHandler.selectionStart is not -1, steps and jumps move
 * BaseInputHandler.selectionEnd and reselect the range instead of moving the cursor. endReached
 * persists across calls, so a second press of '6' at the end can hide the keyboard.
 */
package com.elvator.inputmethod.gesture;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.CharExplainer;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;

public class CursorKeyHandler {
	/**
	 * Set when '6' finds no text after the cursor and cleared when the cursor moves forward; it is
	 * static, so every caller shares it.
	 */
	public static boolean endReached; // 上次向后移动时是否已到达末尾

	// 数字键1-9对应的按键码
	public static int[] keyCodes = { KeyEvent.KEYCODE_BACK,
		KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DPAD_LEFT,
		KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT,
		KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_DPAD_DOWN,
		KeyEvent.KEYCODE_MENU, };

    /**
     * Passes isMO as false, so a repeated '6' at the end never hides the keyboard through this
     * entry point.
     */
    @SuppressWarnings("unused")
	public static void handleKey(final int index, SoftKeyboard keyboard) {
    	handleKey(index, keyboard, false);
    }

    /**
     * Speaks the character that will sit just before the cursor after the move, which is the
     * second-to-last of up to 20 characters read before it; if only one character remains, it
     * speaks the to-start prompt instead.
     */
    private static void moveCursorBackward(SoftKeyboard keyboard, InputConnection ic) {
        CharSequence beforeText = ic.getTextBeforeCursor(20, 0);
        if (beforeText == null || beforeText.length() == 0) {
        	InputSettings.getInstance().speak(keyboard.getString(R.string.start_reached));
        } else {
			int cursorStart = -1;
			// For one specific editor package, and with no selection, the cursor
			// is set directly to selectionEnd - 1 instead of sending a left key.
			if (TextUtils.equals("com.tencent.mobileqq", InputSettings.getInstance().getEditorPackage())) {
				ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);

				if (et != null && et.selectionStart == et.selectionEnd) {
					cursorStart = et.selectionEnd;
				}
			}

			// Example: with no selection at position 6, cursorStart becomes 5 and the cursor is
			// set there directly; when cursorStart stays -1, the left arrow key (keyCodes[3]) is
			// sent instead.
			if (cursorStart != -1) {
				cursorStart--;
			}

			CharSequence remaining = beforeText.subSequence(0, beforeText.length() - 1);
			if (remaining != null && remaining.length() > 0) {
				char c = remaining.charAt(remaining.length()-1);
				InputSettings.getInstance().speak(SpeechMode.EditText, CharExplainer.describeCharByMode(c));
			}
			else {
				InputSettings.getInstance().speak(keyboard.getString(R.string.to_start));
			}
			if (cursorStart >= 0) {
				ic.setSelection(cursorStart, cursorStart);
			} else {
				KeyHandler.sendEditorKey(keyboard, keyCodes[3]);
			}
        }
	}
	
    /**
     * index is a character code, not the number 1 to 9, so keyCodes is indexed with index - '1'.
     * Returns true only when '6' hides the keyboard in moveCursorForward; every other path returns
     * false, even after it has acted.
     */
    public static boolean handleKey(final int index, SoftKeyboard keyboard, boolean isMO) {
		
		if (index < '1' || index > '9') {
			return false;
		}	
		
		VoiceInputController vic = VoiceInputController.getInstance();
		if (vic == null) {
			return false;
		}
		// When type is 0, keys '2', '3', '4', '5', '6' and '8' leave the text untouched.
		int type = vic.getCurrentType();
		// Starts the home screen as a new task, without checking type or the input connection.
		if (index == '7') {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			keyboard.startActivity(intent);
		}
		else if (index == '2' || index == '8') {
			InputConnection ic = keyboard.getCurrentInputConnection();
			if (ic != null && type != 0) {
				if (index == '2') {
					// In selection mode the range runs from the text start to the anchor, and
					// selectionEnd moves to 0.
					if (BaseInputHandler.selectionStart != -1) {
						ic.setSelection(0, BaseInputHandler.selectionStart);
						BaseInputHandler.selectionEnd = 0;
					} else {
						ic.setSelection(0, 0);
					}

					InputSettings.getInstance().speak(keyboard.getString(R.string.to_start));
				} // 按下8键
				else {
					ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
					if (et != null) {
						// Uses the full length of the extracted text as the end position; with
						// "abc" the cursor or the selection end goes to 3.
						int cursorEnd = et.text.length(); // 光标末尾
						if (cursorEnd > 0) {
							if (BaseInputHandler.selectionStart != -1) {
								BaseInputHandler.selectionEnd = cursorEnd;
								if (BaseInputHandler.selectionEnd < BaseInputHandler.selectionStart) {
									ic.setSelection(BaseInputHandler.selectionEnd, BaseInputHandler.selectionStart);
								} else {
									ic.setSelection(Math.max(0, BaseInputHandler.selectionStart - 1), BaseInputHandler.selectionEnd);
								}
							} else {
								ic.setSelection(cursorEnd, cursorEnd);
							}

							InputSettings.getInstance().speak(keyboard.getString(R.string.to_end));
						} else {
							InputSettings.getInstance().speak(keyboard.getString(R.string.no_content));
						}
					}
				}
			}
			// Logged for both '2' and '8', whether or not anything moved.
			PrivacyManager.getInstance().logActionOnKey(keyboard, index);
		}
		else if (index == '4' || index == '6') {
			InputConnection ic = keyboard.getCurrentInputConnection();
			
			if (ic == null || type == 0) {
				return false;
			}
			
			// Selection mode: selectionEnd moves one step and the range is applied again below;
			// when it lands on selectionStart it moves one step further, so at least one character
			// stays selected.
			if (BaseInputHandler.selectionStart != -1) {
				ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
				String content = (et != null) ? et.text.toString() : "";

				if (index == '4') {
					if (BaseInputHandler.selectionEnd <= 0) {
						InputSettings.getInstance().speak(keyboard.getString(R.string.to_start));
					}
					else {
						// Example with selectionStart 5 and selectionEnd 6: it becomes 5,
						// content[4] is spoken, then it moves on to 4, giving the range 4 to 5.
						BaseInputHandler.selectionEnd--;
						char c = content.charAt(Math.max(0, BaseInputHandler.selectionEnd < BaseInputHandler.selectionStart ? 
								BaseInputHandler.selectionEnd : BaseInputHandler.selectionEnd - 1));
						InputSettings.getInstance().speak(SpeechMode.EditText, CharExplainer.describeCharDefault(c));
						if (BaseInputHandler.selectionEnd == BaseInputHandler.selectionStart) {
							BaseInputHandler.selectionEnd = Math.max(0, BaseInputHandler.selectionStart - 1);
						}
					}
				}
				else {
					if (BaseInputHandler.selectionEnd >= content.length()) {
						InputSettings.getInstance().speak(keyboard.getString(R.string.to_end));
					}
					else {
						// Example with selectionStart 5 and selectionEnd 3: it becomes 4,
						// content[4] is spoken and the range is 4 to 5; one more press reaches 5
						// and moves on to 6, giving 4 to 6.
						BaseInputHandler.selectionEnd++;
						char c = content.charAt(Math.min(content.length()-1, BaseInputHandler.selectionEnd <= BaseInputHandler.selectionStart ?
								BaseInputHandler.selectionEnd : BaseInputHandler.selectionEnd - 1));
						InputSettings.getInstance().speak(SpeechMode.EditText, CharExplainer.describeCharDefault(c));
						if (BaseInputHandler.selectionEnd == BaseInputHandler.selectionStart) {
							BaseInputHandler.selectionEnd = Math.min(content.length(), BaseInputHandler.selectionStart + 1);
						}
					}
				}
				// A range before the anchor runs from selectionEnd to selectionStart; a range
				// after it runs from selectionStart - 1 to selectionEnd.
				if (BaseInputHandler.selectionEnd < BaseInputHandler.selectionStart) {
					ic.setSelection(BaseInputHandler.selectionEnd, BaseInputHandler.selectionStart);
				} else {
					ic.setSelection(Math.max(0, BaseInputHandler.selectionStart - 1), BaseInputHandler.selectionEnd);
				}
			}
			else {
				if (index == '4') {
                    moveCursorBackward(keyboard, ic);
                } else { // 键码为6的情况
					return moveCursorForward(keyboard, ic, isMO);
				}
			}
		} else if (index == '5') {
			if (keyboard.getCurrentInputConnection() != null && type != 0) {
				vic.getCurrentKeyboard().toggleSelectionMode();
			}
		} else if (index == '3') {
			// 删除键
			if (type == 0) {
				return false;
			}
			EditorInfo ei = keyboard.getCurrentInputEditorInfo();
			if (ei == null || ei.inputType == InputType.TYPE_NULL) {
				return false;
			}

			InputConnection ic = keyboard.getCurrentInputConnection();

			if (ic == null) {
				return false;
			}

			// Only the character directly before the cursor is read; it is spoken with the delete
			// prompt before DEL (keyCodes[2]) is sent, while an empty result speaks the to-start
			// prompt and sends nothing.
			CharSequence bc = ic.getTextBeforeCursor(1, 0);
			if (bc != null && bc.length() > 0) {
				char c = bc.charAt(0);
				InputSettings.getInstance().speak(SpeechMode.EditText, keyboard.getString(R.string.delete) + CharExplainer.describeCharDefault(c));
			}
			else {
				InputSettings.getInstance().speak(keyboard.getString(R.string.to_start));
				return false;
			}
			KeyHandler.sendEditorKey(keyboard, keyCodes[index - '1']);
		} else if (index == '1') {
			KeyHandler.sendEditorKey(keyboard, KeyEvent.KEYCODE_BACK);
		} // 按下其他键
		else {
			// Only '9' reaches this branch, since every other digit is handled above, so kc is the
			// menu key code.
			int kc = keyCodes[index - '1'];
			KeyHandler.sendEditorKey(keyboard, kc);

			if (kc == KeyEvent.KEYCODE_MENU) {
				String editorPackage = InputSettings.getInstance().getEditorPackage();
				// The keyboard stays open when the editor package starts with "com.elvator.".
				if (editorPackage != null && editorPackage.startsWith("com.elvator.")) {
					return false;
				}
				vic = VoiceInputController.getInstance();
				// 点击菜单键隐藏键盘
				if (vic != null) {
					InputSettings.getInstance().speak(keyboard.getString(R.string.put_away_keyboard));
					vic.hideKeyboard();
					return false;
				}
			}
			return false;
		}
		
		return false;
	}

	/**
	 * At the end, the first press announces the end and the character count. A second press in a
	 * row with isMO hides the keyboard, unless the editor package starts with "com.elvator.". Only
	 * that case returns true.
	 */
	private static boolean moveCursorForward(SoftKeyboard keyboard, InputConnection ic, boolean isMO) {
		// Reads up to 20 characters after the cursor; an empty result means the cursor is at the
		// end.
		CharSequence afterText = ic.getTextAfterCursor(20, 0);
		if (afterText == null || afterText.length() == 0) {
			if (endReached && isMO) {
				String editorPackage = InputSettings.getInstance().getEditorPackage();
				if (editorPackage != null && !editorPackage.startsWith("com.elvator.")) {
					VoiceInputController.getInstance().hideKeyboard();
					return true;
				}
			}
			// Set here so that the next '6' at the end, when isMO is true, takes the hide path
			// above.
			endReached = true;
			String str = keyboard.getString(R.string.end_reached);
			ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);
			String content = (et != null) ? et.text.toString() : "";
			if (content.length() > 0) {
				// Added only when the extracted text is not empty, formatted with the length of
				// the whole text.
				str += keyboard.getString(R.string.of_characters, content.length());
			}										
			InputSettings.getInstance().speak(str);
		}
		else {
			int cursorStart = -1;
			if (TextUtils.equals("com.tencent.mobileqq", InputSettings.getInstance().getEditorPackage())) {
				ExtractedText et = ic.getExtractedText(new ExtractedTextRequest(), 0);

				if (et != null && et.selectionStart == et.selectionEnd) {
					cursorStart = et.selectionEnd;
				}
			}
			// A successful step clears the flag, so the hide path needs two presses at the end in
			// a row.
			endReached = false;
			if (cursorStart != -1) {
				cursorStart++;
			}
			// The spoken character is the one the cursor passes over, the first one after it; a
			// direct cursorStart of 6 becomes 7 before it is applied.
			char c = afterText.charAt(0);
			InputSettings.getInstance().speak(SpeechMode.EditText, CharExplainer.describeCharByMode(c));
			if (cursorStart >= 0) {
				ic.setSelection(cursorStart, cursorStart);
			} else {
				KeyHandler.sendEditorKey(keyboard, keyCodes[5]);
			}
		}
		return false;
	}

	/**
	 * Returns false when there is nothing to move over, and true once the key
	 * is sent. Unlike moveCursorBackward, nothing is spoken when only one character is left.
	 */
	public static boolean moveByCharacter(SoftKeyboard keyboard, InputConnection ic, boolean moveLeft) {
        int keyCode;
		if (moveLeft) {
			CharSequence beforeText = ic.getTextBeforeCursor(20, 0);
			if (beforeText == null || beforeText.length() == 0) {
				InputSettings.getInstance().speak(keyboard.getString(R.string.start_reached));
				return false;
			}
			else {
				CharSequence remaining = beforeText.subSequence(0, beforeText.length() - 1);
				if (remaining != null && remaining.length() > 0) {
					char c = remaining.charAt(remaining.length()-1);
					InputSettings.getInstance().speak(SpeechMode.EditText, CharExplainer.describeCharByMode(c));
				}
				// keyCodes[3] and keyCodes[5] are the left and right arrow keys; the right branch
				// uses keyCodes[5].
				keyCode = keyCodes[3];
			}
		}
		else {
			CharSequence afterText = ic.getTextAfterCursor(20, 0);
			if (afterText == null || afterText.length() == 0) {
				InputSettings.getInstance().speak(keyboard.getString(R.string.end_reached));
				return false;
			}
			else {
				char c = afterText.charAt(0);
				InputSettings.getInstance().speak(SpeechMode.EditText, CharExplainer.describeCharByMode(c));
				keyCode = keyCodes[5];
			}
		}
		KeyHandler.sendEditorKey(keyboard, keyCode);
		return true;
	}

}
