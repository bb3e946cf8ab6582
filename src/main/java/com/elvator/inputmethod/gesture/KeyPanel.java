/*
 * Handles touch input for a grid keyboard panel whose layout comes from the integer mode. The
 * touch listener rebuilds the layout when a reset is pending, tracks the key under the finger, and
 * announces it with speech, vibration and sound. On release it tries a gesture first, then a
 * mode-switch key, then a special editing key, and only then commits the key's character to the
 * current InputConnection. pageIndex is shared state: it picks a row of SYMBOL_PAGES that
 * labelSymbolPage copies onto AltCharKey keys, and both touch keys and hardware keys in mode 17
 * move or read it. moveCursorLine and the selection keys read and update the
 * selectionStart/selectionEnd fields of the base handler.
 */
package com.elvator.inputmethod.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.ClipHelper;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.activities.ClipsPopup;
import com.elvator.inputmethod.activities.UniversalEditer;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.CharExplainer;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 九宫格键盘面板处理器，处理英文、数字、标点、符号、编辑键盘等.
 */
public class KeyPanel extends BaseInputHandler {

	/**
	 * Message 1 is rescheduled 2000 ms ahead each time the finger reaches a different key, and it
	 * is removed on release.
	 */
	@SuppressLint("HandlerLeak")
	Handler panelHandler = new Handler();

	/**
	 * When true, the next touch event of any kind first rebuilds keyLayout from mode and forgets
	 * lastKey. requestReset and a successful mode switch set it; onShow clears it after building
	 * eagerly.
	 */
	boolean resetPending = true;

	/**
	 * Picks the layout through buildKeyboard and the title, and steers branches in the touch
	 * listener, where 13, 17 and 31 get special treatment.
	 */
	public int mode;
	/**
	 * Compared by reference with the key under the finger, so the popup and speech fire only when
	 * the finger reaches a different key.
	 */
	KeyInfo lastKey = null;// 记录上次触碰的键位

	/**
	 * The key acted on at release. It is cleared when the finger leaves every key, and then
	 * release commits nothing. A touch down does not clear it.
	 */
	KeyInfo currentKey = null;

	/**
	 * Set when a release comes no more than 5 time units after its touch down. The next down
	 * within 5 units after touchTime is then consumed whole, and the flag is cleared.
	 */
	boolean tapSuppressed = false;// 终止遗留的单击事件
	boolean dragging;
	/**
	 * Point where the announced key was taken, reset to -1 on every down.
	 */
	int lastTouchX;
	int lastTouchY;

	/**
	 * 构造键盘面板
	 */
	public KeyPanel(Context context, SoftKeyboard keyboard,
					VoiceInputController voiceInput, int mode) {
		super(context, keyboard, voiceInput);
		this.mode = mode;
	}

	/**
	 * onPointerEvent gets first claim on every event. ACTION_DOWN has no break, so when
	 * onTouchDown does not consume it, control falls into the move case. The key under the first
	 * touch is therefore found and announced at once.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(View view, final MotionEvent event) {
			DrawView v = (DrawView) view;

			if (onPointerEvent(event)) {
				return true;
			}

			// Read once per event. On release, mode 31 with type 0 asks dispatchGesture to
			// swallow.
			int type = VoiceInputController.getInstance().getCurrentType();

			// Done before the switch, so a mode chosen at one release takes effect on the very
			// next event.
			if (resetPending) {
				lastKey = null;
				keyLayout = buildKeyboard(mode);
				resetPending = false;
			}

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dragging = false;
					recordTouchDown(event);
					// Consumes a down that arrives right after a release that was too short to
					// count as a tap.
					if (tapSuppressed && touchDownTime >= touchTime
							&& touchDownTime - touchTime < 5) {
						tapSuppressed = false;
						return true;
					}
					// needsRefresh makes the rest of a touch ignore move and up events; a fresh
					// down clears it.
					needsRefresh = false;
					lastTouchX = -1;
					lastTouchY = -1;
					// 编辑面板中保留上次的选择类按键
					if (mode == 31) {
						// In mode 31, lastKey survives a new down only for these four characters.
						// Touching the same key again then matches lastKey, so the announcement
						// and long-press scheduling are skipped, while currentKey still holds that
						// key for release.
						if (null != lastKey) {
							char alpha = lastKey.alpha;
							if (alpha != '\u1b02' && alpha != '\u1b03'
									&& alpha != '\u1b05' && alpha != '\u1b04') {
								lastKey = null;
							}
						} else {
							lastKey = null;
						}
					} else {
						lastKey = null;
					}
					tapSuppressed = false;
					// The press timer starts before onTouchDown, so it runs even when onTouchDown
					// consumes the down.
					longPressHandler.schedulePress(v);
					if (onTouchDown(v, event)) {
						return true;
					}

				case MotionEvent.ACTION_MOVE:
					// Tells a real move apart from the fall-through of a down. Only real moves run
					// selection toggling, highlighting and swipe detection.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (needsRefresh)
							return true;
						recordTouch(event, false);
						if (toggleSelection(v)) {
							return true;
						}
						checkHighlight(v, touchPoints);
						if (detectSwipe(v, touchPoints, event)) {
							return true;
						}
					} else {
						recordTouch(event, false);
					}

					// A null key clears both currentKey and lastKey, so a release off the keys
					// commits nothing.
					KeyInfo key = keyLayout.findKeyAt((int) touchX, (int) touchY);
					if (key == null) {
						currentKey = null;
						lastKey = null;
						break;
					}

					if (lastKey != key) {
						panelHandler.removeMessages(1);
						panelHandler.sendEmptyMessageDelayed(1, 2000);
					}

					if (lastKey != key) {
						// The key under the finger replaces lastKey only when the finger moved
						// more than 20 on either axis since the last announcement. Example: an
						// announcement at (100,50) and a new key at (115,60) gives 15 and 10, so
						// nothing changes. This stops flicker on key borders.
						if (null == lastKey
								|| Math.abs(lastTouchX - (int) touchX) > 20
								|| Math.abs(lastTouchY - (int) touchY) > 20) {
							lastKey = key;
							currentKey = key;
							lastTouchX = (int) touchX;
							lastTouchY = (int) touchY;

							// The spoken and popped-up text is the key's char. Mode 17 uses
							// enSymbolAlpha when both symbol chars are nonzero; mode 13 shows it
							// uppercased while CharCommitter.uppercase is on.
							String s = currentKey.alpha + "";
							if (mode == 17) {
								if (currentKey.enSymbolAlpha != 0
										&& currentKey.cnSymbolAlpha != 0) {
									s = currentKey.enSymbolAlpha + "";
								}
							} else if (mode == 13 && CharCommitter.uppercase) {
								s = s.toUpperCase(Locale.ENGLISH);
							}

							char ch = s.charAt(0);
							// Only these characters, plus '0' while isKeyOneActive, arm a
							// long-press timer; any other key cancels a pending one. A running
							// timer is not restarted, so sliding between two such keys keeps the
							// timer armed for the first.
							if (ch == '\u0010'
									|| ch == '\u0013'
									|| ch == '\u0014'
									|| ch == '\u1b00'
									|| ch == '\u1b02'
									|| ch == '\u1b03'
									|| VoiceInputController.getInstance().isKeyOneActive() && ch == '0') {
								if (!longPressHandler.isKeyActive()) {// 未在计时时启动长按计时
									longPressHandler.scheduleKey(v, ch);
								}
							} else {
								longPressHandler.cancelPending();
							}

							//s为当前触摸键位显示的字母或符号
							boolean speak = true;
							v.setSubDrawMode(21);
							v.showPopup(lastKey.getLabel(context) != null ? lastKey
									.getLabel(context) : s);

							if (currentKey.alpha == '\u1b16') {
								InputSettings.getInstance().speak(
										SpeechMode.EditText,
										currentKey.actionText);
							} else if (currentKey.alpha == '\u2002') {
								InputSettings.getInstance().speak(
										SpeechMode.EditText,
										context.getString(com.elvator.support.R.string.next_page));
							} else if (currentKey.alpha == '\u2001') {
								InputSettings.getInstance().speak(
										SpeechMode.EditText,
										context.getString(com.elvator.support.R.string.previous_page));
							} else if (mode == 31
									&& "수한영기편음".indexOf(lastKey.alpha) == -1) {
								InputSettings.getInstance().speak(
										SpeechMode.EditText,
										currentKey.getLabel(context));
							} else if (mode == 13
									&& currentKey.alpha == '\t') {
								InputSettings.getInstance().speak(
										SpeechMode.EditText,
										CharCommitter.uppercase ? keyboard
												.getString(com.elvator.support.R.string.lowercase)
												: keyboard.getString(com.elvator.support.R.string.upper_case));
							} else if (!voiceReady) {
								expireVoiceTimeout();
								speak = false;
							} else {
								InputSettings.getInstance().speak(
										SpeechMode.EditText,
										CharExplainer.getKeyLabel(context, ch));
							}

							if (speak) {
								DeviceUtil.vibrate(context);
								AppVersions
										.playEffect(AppVersions.SoundEffectType.EFFECT_KEYBOARD);
							}
						}
					}

					break;
				case MotionEvent.ACTION_UP:
					// This is read before cancelPending() because the commit of '0' and the special
					// keys below depend on whether a long press fired during this touch.
					boolean longPressThisSession = longPressHandler.isKeyFired();
					// Cancelled on every release, so a long press cannot fire after the finger
					// lifts.
					longPressHandler.cancelPending();
					panelHandler.removeMessages(1);
					if (needsRefresh) {
						needsRefresh = false;
						return true;
					}
					recordTouch(event, true);
					v.clearPopupText();
					v.hidePopup();

					// Mode 31 with type 0 swallows gestures.
					boolean swallow = mode == 31 && type == 0;
					if (dispatchGesture(v, swallow, false, true)) {
						return true;
					}
					// A swipe seen during moves ends the touch here without committing the key
					// under the finger.
					if (gestureActive) {
						gestureActive = false;
						swipeStep = 0x100;
						return true;
					}

					// Release must come more than 5 time units after the down to act. For example,
					// a down at 100 and an up at 103 commits nothing and sets tapSuppressed.
					if (touchTime - touchDownTime > 5) {
						if (currentKey != null) {
							setHighlight(false);
							// Mode keys are tried before special keys, and both before any
							// character commit. A true result ends the touch.
							if (handleHangulKey(currentKey.alpha, keyboard)) {
								return true;
							}

							if (handleSpecialKey(currentKey.alpha, longPressThisSession)) {
								return true;
							}

							// 英文键盘的Tab位切换大小写
							if (mode == 13
									&& currentKey.alpha == '\t') {
								CharCommitter.uppercase = !CharCommitter.uppercase;
								// Redraws the labels in the new case before announcing which case
								// is now active.
								v.refresh(CharCommitter.uppercase);
								InputSettings
										.getInstance()
										.speak(keyboard.getString(R.string.switched_to)
												+ (CharCommitter.uppercase ? keyboard
												.getString(com.elvator.support.R.string.upper_case)
												: keyboard.getString(com.elvator.support.R.string.lowercase)));
								return true;
							}

							InputConnection ic = keyboard
									.getCurrentInputConnection();
							if (ic != null) {
								// Applies to every key while the uppercase flag is set.
								// Character.toUpperCase turns 'q' into 'Q' and leaves '.' or '1'
								// unchanged.
								char c = CharCommitter.uppercase ? Character
										.toUpperCase(currentKey.alpha)
										: currentKey.alpha;
								// Letters go through the flag variant with false. Every non-letter
								// is also logged through logPunctuation.
								if (c >= 'a' && c <= 'z' || c >= 'A'
										&& c <= 'Z') {
									SoftKeyboard.commitTextWithEffectFlag(
											ic,
											DeviceUtil.getCharSpeech(context, c),
											String.valueOf(c),
											1,
											false);
								} else {
									// The ellipsis key commits three ASCII periods rather than the
									// single character.
									if (c == '…') {
										SoftKeyboard.commitTextWithEffect(
												ic,
												DeviceUtil.getCharSpeech(context, c),
												"...",
												1);
									} else {
										// After a long press on '0', release commits nothing, logs
										// nothing and does not switch keyboards.
										if (c == '0'
												&& longPressThisSession) {
											return true;
										}

										SoftKeyboard.commitTextWithEffect(
												ic,
												DeviceUtil.getCharSpeech(context, c),
												String.valueOf(c),
												1);
									}
									PrivacyManager.getInstance().logPunctuation(context, c);
								}// end of commitText

								// In mode 17 a committed symbol is followed by
								// switchKeyboard(true, 3), as the hardware digit path also does.
								if (mode == 17) {
									VoiceInputController vc = VoiceInputController
											.getInstance();
									if (vc != null) {
										vc.switchKeyboard(true, 3);
									}
								}
							}// end of if(ic!=null)
						}// end of if(currentKey!=null)
					} else {
						tapSuppressed = true;
					}

					dragging = false;
					break;
			}// end of switch

			return true;
		}

	};

	@Override
	public int getKeyboardType() {
		return 0;
	}

	// 当前输入模式的名称
	@Override
	public String getTitle() {
		// 16 and 29 share the digital title with 15, and 32 and 33 return fixed Korean text rather
		// than a resource. Any other mode falls back to letter_input.
		if (mode == 14) {
			return keyboard.getString(R.string.letter_input);
		} else if (mode == 15) {
			return keyboard.getString(R.string.digital_input);
		} else if (mode == 16 || mode == 29) {
			return keyboard.getString(R.string.digital_input);
		} else if (mode == 17) {
			return keyboard.getString(R.string.punctuation_input);
		} else if (mode == 31) {
			return keyboard.getString(R.string.edit_panel);
		} else if (mode == 32 || mode == 33) {
			return "한글 입력";
		}
		return keyboard.getString(R.string.letter_input);
	}

	// 当前键盘的触摸处理器
	@Override
	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

	@Override
	public void onShow() {
		// Does eagerly what a pending reset would do on the next touch.
		lastKey = null;
		keyLayout = buildKeyboard(mode);
		resetPending = false;
	}

	@Override
	public void refreshInput() {
		super.refreshInput();
		// A refresh of the input always starts the symbol pages again at page 0, labels included.
		pageIndex = 0;
		// keyLayout is null until the first build, and labelSymbolPage walks its keys.
		if (keyLayout != null) {
			labelSymbolPage();
		}
	}

	public void requestReset() {
		// Takes effect on the next touch event, not at once.
		resetPending = true;
	}

	public void refreshView() {
		View view = keyboard.getDrawView();
		if (view != null) {
			view.invalidate();
			// lastKey is cleared only when a view exists; that lets the next touch announce its
			// key even if it is the same one.
			lastKey = null;
		}
	}

	// 编辑面板的四行按键
	public static final char[] CHARS_MODE_A = new char[]{0x1b01, 0x1b06,
			0x1b04, 0x1b07};
	public static final char[] CHARS_MODE_B = new char[]{0x1b08, 0x1b02,
			0x1b09, 0x1b03};
	public static final char[] CHARS_MODE_C = new char[]{0x1b00, 0x1b10,
			0x1b05, 0x1b11};
	public static final char[] CHARS_MODE_D = new char[]{0x1b12, 0x1b13,
			0x1b14, 0x1b15};

	public static final char[] ROW_TOP_LATIN = new char[]{'q', 'w', 'e', 'r',
			't', 'y', 'u', 'i', 'o', 'p'};
	public static final char[] ROW_MIDDLE_LATIN = new char[]{'a', 's', 'd',
			'f', 'g', 'h', 'j', 'k', 'l'};
	/**
	 * The '\t' key toggles upper case in mode 13 instead of typing a tab.
	 */
	public static final char[] ROW_BOTTOM_LATIN = new char[]{'.', '\t', 'z',
			'x', 'c', 'v', 'b', 'n', 'm', ','};
	public static final char[] ROW_BOTTOM_CJK = new char[]{'。', 'z', 'x', 'c',
			'v', 'b', 'n', 'm', '，'};
	public static final char[] MODE_KEYS = new char[]{'수', '한', '영', '기',
			'편', '음'};
	public static final char[] DIGITS_ROW_1 = new char[]{'1', '2', '3'};
	public static final char[] DIGITS_ROW_2 = new char[]{'4', '5', '6'};
	public static final char[] DIGITS_ROW_3 = new char[]{'7', '8', '9'};
	public static final char[] DIGITS_ROW_SYMBOLS = new char[]{'*', '0', '#'};
	public static final char[] DIGITS_ROW_SYMBOLS_SEMI = new char[]{'*', '0',
			'#', ';'};
	public static final char[] DIGITS_ROW_SYMBOLS_DASH = new char[]{'-', '0',
			'.'};
	public static final char[] DIGITS_ROW_PUNCT = new char[]{',', '0', '?'};
	/**
	 * Six pages of ten symbols. Columns 0 to 8 belong to digit keys 1 to 9, and column 9 belongs
	 * to key 0.
	 */
	public static final char[][] SYMBOL_PAGES = new char[][]{
			{'!', '?', '.', ',', '(', ')', '@', ':', ';', '/'},
			{'-', '*', '\'', '"', '~', '^', '#', '+', '×', '÷'},
			{'=', '%', '₩', '&', '♡', '☆', '_', '\\', '<', '>'},
			{'{', '}', '[', ']', '`', '|', '$', '€', '£', '¥'},
			{'¤', '°', '·', '⊙', '○', '●', '□', '■', '◇', '◆'},
			{'«', '»', '↑', '↓', '←', '→', '¡', '¿', '※', '♧'},};
	/**
	 * Every row table from here on ends with MODE_KEYS, so the mode-switch keys handled by
	 * handleHangulKey appear in each layout.
	 */
	public static final char[][] ROWS_MODES = new char[][]{CHARS_MODE_A,
			CHARS_MODE_B, CHARS_MODE_C, CHARS_MODE_D, MODE_KEYS};
	public static final char[][] ROWS_LATIN = new char[][]{ROW_TOP_LATIN,
			ROW_MIDDLE_LATIN, ROW_BOTTOM_LATIN, MODE_KEYS};
	public static final char[][] ROWS_LATIN_ALL = new char[][]{ROW_TOP_LATIN,
			ROW_MIDDLE_LATIN, ROW_BOTTOM_CJK, MODE_KEYS};
	public static final char[][] ROWS_DIGITS = new char[][]{DIGITS_ROW_1,
			DIGITS_ROW_2, DIGITS_ROW_3, DIGITS_ROW_SYMBOLS, MODE_KEYS};
	public static final char[][] ROWS_DIGITS_SEMI = new char[][]{
			DIGITS_ROW_1, DIGITS_ROW_2, DIGITS_ROW_3,
			DIGITS_ROW_SYMBOLS_SEMI, MODE_KEYS};// 数字键盘的行
	public static final char[][] ROWS_DIGITS_DASH = new char[][]{
			DIGITS_ROW_1, DIGITS_ROW_2, DIGITS_ROW_3,
			DIGITS_ROW_SYMBOLS_DASH, MODE_KEYS};
	/**
	 * The fourth row puts the page-back and page-forward keys of handleSpecialKey on either side
	 * of 0.
	 */
	public static final char[][] ROWS_PHONE_PAD = new char[][]{DIGITS_ROW_1,
			DIGITS_ROW_2, DIGITS_ROW_3, {'\u2001', '0', '\u2002',},
			MODE_KEYS};
	public static final char[][] ROWS_DIGITS_PUNCT = new char[][]{
			DIGITS_ROW_1, DIGITS_ROW_2, DIGITS_ROW_3, DIGITS_ROW_PUNCT,
			MODE_KEYS};

	public static final int MODE_KEY_COUNT = MODE_KEYS.length;
	public static KeyInfo sCurrentKey;

	/**
	 * Kept in 0 to 5 by cycleSymbolPage and set back to 0 by refreshInput.
	 */
	private int pageIndex;

	private void cycleSymbolPage(boolean toNext) {
		// Wraps around both ends: forward from page 5 gives 0, and back from page 0 gives 5. It
		// then relabels the keys and redraws the controller's view.
		pageIndex += toNext ? 1 : -1;
		if (pageIndex < 0) {
			pageIndex = SYMBOL_PAGES.length - 1;
		} else if (pageIndex > SYMBOL_PAGES.length - 1) {
			pageIndex = 0;
		}
		labelSymbolPage();
		VoiceInputController.getInstance().getDrawView().invalidate();
		AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_PAGE_SWITCH);
	}

	/**
	 * Gives the digit keys the symbols of the current page.
	 */
	private void labelSymbolPage() {
		char[] chars = SYMBOL_PAGES[pageIndex];
		for (KeyInfo k : keyLayout.getKeys()) {
			if (k instanceof AltCharKey) {
				AltCharKey key = (AltCharKey) k;
				// 数字键0对应本页最后一个符号
				int index = key.altChar - '0';
				if (0 == index) {
					index = 9;
				} else {
					index--;
				}
				key.alpha = chars[index];
			}
		}
	}

	// 处理特殊按键，返回true进行了特殊处理，返回false为正常的字符输入
	boolean handleSpecialKey(char c, boolean longPressed) {
		// The long-press flag gates only delete and the two line-switch pairs, so nothing happens
		// on release when a long press fired during the touch. Every recognized key, whatever it
		// did, is logged through logEditPanel before returning true. Any unrecognized char returns
		// false, and the caller commits it as text.
		if (c == '\b') {
			KeyHandler.sendEditorKey(keyboard, KeyEvent.KEYCODE_ENTER);
		} else if (c == '\u0010' || c == '\u1b00') {
			if (!longPressed) {
				deleteCharacter(keyboard, true);
			}
		} else if (c == '\u0016') {
			handleBack();
		} else if (c == '\u0013' || c == '\u1b02') {
			if (!longPressed) {
				DeviceUtil.vibrate(context);
				AppVersions
						.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
				CursorKeyHandler.handleKey(52, keyboard);
			}
		} else if (c == '\u0014' || c == '\u1b03') {
			if (!longPressed) {
				DeviceUtil.vibrate(context);
				AppVersions
						.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
				CursorKeyHandler.handleKey(54, keyboard);
			}
		} else if (c == '\u2001' || c == '\u2002') {
			cycleSymbolPage(c == '\u2002');
		} else if (c == '\u1b01') {
			CursorKeyHandler.handleKey(50, keyboard);
		} else if (c == '\u1b08') {
			CursorKeyHandler.handleKey(56, keyboard);
		} else if (c == '\u1b04') {
			DeviceUtil.vibrate(context);
			AppVersions
					.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
			moveCursorLine('2');
		} else if (c == '\u1b05') {
			DeviceUtil.vibrate(context);
			AppVersions
					.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
			moveCursorLine('8');
		} else if (c == '\u1b06') {
			copySelection(false);
		} else if (c == '\u1b07' || c == '\u1b16') {
			pasteFromClipboard();
		} else if (c == '\u1b09') {
			toggleSelectionMode();
		} else if (c == '\u1b10') {
			// Selects 0 to length through the inherited selection fields; restoreSelection applies
			// them.
			String text = getAllText();
			if (!TextUtils.isEmpty(text)) {
				selectionStart = 0;
				selectionEnd = text.length();
				restoreSelection();
				InputSettings.getInstance().speak(
						keyboard.getString(R.string.all_selected_1));
			} else {
				InputSettings.getInstance().speak(
						keyboard.getString(R.string.edit_box_is_empty));
			}
		} else if (c == '\u1b12') {
			String text = getAllText();
			if (!TextUtils.isEmpty(text)) {
				// The line count is the number of newlines plus one, so "ab\ncd" reports 2 lines
				// and 5 characters. Empty text reports 0 lines and 0 characters.
				Matcher m = Pattern.compile("\n").matcher(text);
				int row = 1;
				while (m.find()) {
					row++;
				}
				InputSettings.getInstance().speak(
						"[n2]"
								+ keyboard.getString(
								R.string.line_and_word_info, row,
								text.length()));
			} else {
				InputSettings.getInstance().speak(
						"[n2]"
								+ keyboard.getString(
								R.string.line_and_word_info, 0,
								0));
			}
		} else if (c == '\u1b11') {
			// Copies before sending DEL, because the delete removes the selected text.
			// selectionStart then goes back to -1 so later cursor moves stop extending a
			// selection.
			String selected = getSelectedText();
			if (!TextUtils.isEmpty(selected)) {
				replicateText(selected, false);
				keyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				selectionStart = -1;
				ClipHelper.getInstance().refresh();
				InputSettings.getInstance().speak(
						keyboard.getString(R.string.cuted));
			} else {
				InputSettings.getInstance().speak(
						keyboard.getString(R.string.please_select_what));
			}
		} else if (c == '\u1b15') {
			// These keys refuse to act while UniversalEditer is resumed and speak
			// find_or_replace_inp instead.
			if (UniversalEditer.isActivityResumed()) {
				InputSettings.getInstance().speak(
						keyboard.getString(R.string.find_or_replace_inp));
			} else {
				ClipsPopup.getInstance().show(keyboard);
			}
		} else if (c == '\u1b13'
				|| c == '\u1b14') {
			if (UniversalEditer.isActivityResumed()) {
				InputSettings.getInstance().speak(
						keyboard.getString(R.string.find_or_replace_inp));
			} else {
				String text = getAllText();
				// The boolean passed is true only for the second of the two keys.
				UniversalEditer.start(keyboard, text,
						c == '\u1b14');
			}
		} else {
			return false;
		}

		PrivacyManager.getInstance().logEditPanel(keyboard, c);
		return true;
	}

	// 处理“수한영기편음”模式键，切换输入模式
	public boolean handleHangulKey(char c, SoftKeyboard keyboard) {
		// The local mode shadows the field, and its values are controller mode numbers. '수' picks
		// 2 when the controller has a phone mode and 1 otherwise. '음' runs onKeyAction(this, 11)
		// and returns without any mode logic. Any char outside the six gives 0 and returns false.
		VoiceInputController vic = VoiceInputController.getInstance();
		int mode;
		switch (c) {
			case '기':
				mode = 6;
				break;
			case '수':
				if (vic != null && vic.hasPhoneMode()) {
					mode = 2;
					break;
				}
				mode = 1;
				break;
			case '영':
				mode = 4;
				break;
			case '음':
				this.onKeyAction(this, 11);
				return true;
			case '편':
				mode = 7;
				break;
			case '한':
				mode = 8;
				break;
			default:
				mode = 0;
				break;
		}
		if (0 != mode) {
			// Returns true even when the controller is null or already in that mode, so the key is
			// consumed anyway. pending is set before selectModeSilently and cleared on failure.
			// Success forces a layout rebuild on the next touch.
			if (vic != null && !vic.isCurrentMode(mode)) {
				pending = true;
				if (!vic.selectModeSilently(mode)) {
					pending = false;
					InputSettings
							.getInstance()
							.speak(this.keyboard
									.getString(R.string.conversion_is_not_a));
				} else {
					currentKey = null;
					resetPending = true;
				}
			}
			lastKey = null;
			return true;
		}
		return false;
	}

	public boolean isSwallowedKey(int keyCode, KeyEvent event) {
		// Matches exactly the keys that handleNavigationKey consumes in mode 17; event is ignored.
		if (mode == 17) {
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				return true;
			}
		}
		return false;
	}

	// 标点键盘中处理实体数字键和左右方向键
	public boolean handleNavigationKey(int keyCode, KeyEvent event) {
		if (mode == 17) {
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				// Maps hardware digits the same way labelSymbolPage does: KEYCODE_0 takes column 9
				// and KEYCODE_3 takes column 2 of the current page. After the commit the popup is
				// hidden and the keyboard switches, as after a touch commit.
				int index = keyCode - KeyEvent.KEYCODE_0;
				char c = SYMBOL_PAGES[pageIndex][index == 0 ? 9 : index - 1];
				SoftKeyboard.commitTextToKeyboard(keyboard, DeviceUtil.getCharSpeech(keyboard, c),
						String.valueOf(c),
						1);
				PrivacyManager.getInstance().logPunctuation(keyboard, c);
				VoiceInputController vic = VoiceInputController.getInstance();
				vic.getDrawView().clearPopupText();
				vic.getDrawView().hidePopup();
				vic.switchKeyboard(true, 3);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				cycleSymbolPage(true);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				cycleSymbolPage(false);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	protected boolean dispatchGesture(DrawView v, boolean swallow,
									  boolean gestureHandled, boolean clearAfter) {
		// Only runs in candidate mode. Codes 257, 258, 261, 262 and 263 are handled here, and
		// every other result, or any call outside candidate mode, goes to the base class.
		if (candidateMode) {
			int g = DeviceUtil.recognizeGesture(touchPoints, secondTouchPoints, true);
			if (g == 258 || g == 257) {
				DeviceUtil.vibrate(context);
				AppVersions
						.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
				CursorKeyHandler
						.handleKey(g == 258 ? 52 : 54,
								keyboard);
				return true;
			}
			if (g == 262) {
				handleBack();
				return true;
			}
			if (g == 263) {
				refreshEditor(true);
				return true;
			}
			if (g == 261) {
				// 300毫秒内再次出现该手势时执行
				if (longPressHandler.hasMessages(261)) {
					longPressHandler.removeMessages(261);
					handleBack();
				} else {
					longPressHandler.sendEmptyMessageDelayed(261, 300);
				}
				return true;
			}

		}
		return super.dispatchGesture(v, swallow, gestureHandled,
				clearAfter);
	}

	// 按行移动光标，c为'8'时向下，否则向上
	void moveCursorLine(char c) {
		int type = VoiceInputController.getInstance().getCurrentType();

		InputConnection ic = keyboard.getCurrentInputConnection();
		// Returns silently without a connection, when the type is 0, or when extracted text is
		// null. Empty text speaks no_content_1.
		if (null == ic || type == 0) {
			return;
		}
		ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
		if (null == text) {
			return;
		}
		CharSequence content = text.text;
		int length = content.length();
		if (length == 0) {
			InputSettings.getInstance().speak(
					keyboard.getString(R.string.no_content_1));
			return;
		}

		// While selecting, the move starts from selectionEnd. Otherwise it starts from the cursor,
		// measured as the length of the text before it, with the full length requested.
		int pos = selectionStart != -1 ? selectionEnd
				: ic.getTextBeforeCursor(length, 0).length();
		boolean direction = c == '8';
		StringBuilder sb = new StringBuilder();
		boolean blankLine = false;
		// Moving down at the end or up at the start skips the scan. pos then stays put and the end
		// or the start is announced.
		if ((pos != length || !direction) && (pos != 0 || direction)) {
			if (direction) {
				// Starting on a newline steps past it and marks a blank-line read. The scan stops
				// on the next newline or at the end. For "ab\ncd" with pos 2, pos becomes 3, "cd"
				// is read, pos ends at 5 and "cd" is spoken.
				if (content.charAt(pos) == '\n') {
					pos++;
					blankLine = true;
				}
				for (; pos < length; pos++) {
					char c2 = content.charAt(pos);
					if (c2 == '\n') {
						break;
					}
					sb.append(c2);
				}
			} else {
				// Mirror of the downward scan, collecting characters backwards. For "ab\ncd" with
				// pos 3, pos becomes 2, "ba" is collected and reversed to "ab" before speaking,
				// and pos ends at 0.
				if (content.charAt(pos - 1) == '\n') {
					pos--;
					blankLine = true;
				}
				for (; pos > 0; pos--) {
					char c2 = content.charAt(pos - 1);
					if (c2 == '\n') {
						break;
					}
					sb.append(c2);
				}
			}
		}

		// With a selection, only its end moves. An end before the start is passed as (end, start);
		// otherwise the start goes one character back, clamped at 0.
		if (selectionStart != -1) {
			selectionEnd = pos;
			if (selectionEnd < selectionStart) {
				ic.setSelection(
						selectionEnd,
						selectionStart);
			} else {
				ic.setSelection(
						Math.max(0, selectionStart - 1),
						selectionEnd);
			}

		} else {
			ic.setSelection(pos, pos);
		}

		// Without a newline at the start point, only a position message is spoken. For "ab\ncd"
		// with pos 1 moving down, "b" is scanned, pos stops at 2 on the newline, and
		// to_end_of_line is spoken.
		if (blankLine) {
			InputSettings.getInstance().speak(
					SpeechMode.EditText,
					sb.length() == 0 ? keyboard
							.getString(R.string.blank_line) : direction ? sb
							.toString() : sb.reverse().toString());
			return;
		}
		InputSettings
				.getInstance()
				.speak(pos == 0 ? keyboard.getString(R.string.to_start)
						: pos == length ? keyboard.getString(R.string.to_end)
						: direction ? keyboard
						.getString(R.string.to_end_of_line)
						: keyboard.getString(R.string.to_first_line));
	}
}
