/*
 * Turns touches on a key panel and the hardware digit keys into Hangul text: keys listed in
 * keyToJamo go through a HangulComposer, and other keys are committed directly. The composer
 * reports back through onOutput, which shows the result as composing text, speaks its last
 * character, and reschedules commitTask so the composer is reset after commitMode's delay. The
 * touch listener follows each down/move/up sequence: moving onto a key pops it up, announces it
 * and may arm a long press, and lifting enters the key. The composing flag, commitTask and the
 * composer are shared by these paths, and refreshInput/clearComposition end a composition so that
 * later input starts fresh.
 */
package com.elvator.inputmethod.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.hangul.HangulComposer;
import com.elvator.inputmethod.hangul.HangulSymbolComposer;
import com.elvator.inputmethod.settings.CharExplainer;
import com.elvator.inputmethod.settings.InputSettings;

import java.util.HashMap;

public class HangulKeyHandler extends KeyPanel implements HangulComposer.Listener {
    /**
     * Rows of three ints that the constructor hands to composer.setTable; inputJamo asks
     * composer.getComponent for a key with 1 when CharCommitter.uppercase is set and 0 otherwise.
     */
    public static final int[][] keyJamoTable = new int[][] {
            {49, 49, 33},
            {50, 50, 64},
            {51, 51, 35},
            {52, 52, 36},
            {53, 53, 37},
            {54, 54, 94},
            {55, 55, 38},
            {56, 56, 42},
            {57, 57, 40},
            {48, 48, 41},
            {113, 12610, 12611},
            {119, 12616, 12617},
            {101, 12599, 12600},
            {114, 12593, 12594},
            {116, 12613, 12614},
            {121, 12635, 12635},
            {117, 12629, 12629},
            {105, 12625, 12625},
            {111, 12624, 12626},
            {112, 12628, 12630},
            {97, 12609, 12609},
            {115, 12596, 12596},
            {100, 12615, 12615},
            {102, 12601, 12601},
            {103, 12622, 12622},
            {104, 12631, 12631},
            {106, 12627, 12627},
            {107, 12623, 12623},
            {108, 12643, 12643},
            {122, 12619, 12619},
            {120, 12620, 12620},
            {99, 12618, 12618},
            {118, 12621, 12621},
            {98, 12640, 12640},
            {110, 12636, 12636},
            {109, 12641, 12641} };

    /**
     * Three-int rows that the constructor passes to composer.setCombinations.
     */
    public static final int[][] compositionTable = new int[][] {
            {0x1169, 0x1161, 0x116a},
            {0x1169, 0x1162, 0x116b},
            {0x1169, 0x1175, 0x116c},
            {0x116e, 0x1165, 0x116f},
            {0x116e, 0x1166, 0x1170},
            {0x116e, 0x1175, 0x1171},
            {0x1173, 0x1175, 0x1174},
            {0x11a8, 0x11ba, 0x11aa},
            {0x11ab, 0x11bd, 0x11ac},
            {0x11ab, 0x11c2, 0x11ad},
            {0x11af, 0x11a8, 0x11b0},
            {0x11af, 0x11b7, 0x11b1},
            {0x11af, 0x11b8, 0x11b2},
            {0x11af, 0x11ba, 0x11b3},
            {0x11af, 0x11c0, 0x11b4},
            {0x11af, 0x11c1, 0x11b5},
            {0x11af, 0x11c2, 0x11b6},
            {0x11b8, 0x11ba, 0x11b9},
    };

    // key and its relevant jamo
    public static final HashMap<Character, String> keyToJamo = new HashMap<Character, String>() {
        {
            put('q', "ㅂ");
            put('w', "ㅈ");
            put('e', "ㄷ");
            put('r', "ㄱ");
            put('t', "ㅅ");
            put('y', "ㅛ");
            put('u', "ㅕ");
            put('i', "ㅑ");
            put('o', "ㅐ");
            put('p', "ㅔ");
            put('a', "ㅁ");
            put('s', "ㄴ");
            put('d', "ㅇ");
            put('f', "ㄹ");
            put('g', "ㅎ");
            put('h', "ㅗ");
            put('j', "ㅓ");
            put('k', "ㅏ");
            put('l', "ㅣ");
            put('z', "ㅋ");
            put('x', "ㅌ");
            put('c', "ㅊ");
            put('v', "ㅍ");
            put('b', "ㅠ");
            put('n', "ㅜ");
            put('m', "ㅡ");
            // Only these seven shifted letters have entries, so toJamo with uppercase on falls
            // back to the lowercase entry for any other letter, e.g. 'a' becomes "ㅁ" because 'A'
            // is absent.
            put('Q', "ㅃ");
            put('W', "ㅉ");
            put('E', "ㄸ");
            put('R', "ㄲ");
            put('T', "ㅆ");
            put('O', "ㅒ");
            put('P', "ㅖ");
        }
    };

    /**
     * One composer per handler; its output arrives in onOutput because the constructor registers
     * this object as its listener.
     */
    private final HangulComposer composer = new HangulComposer();
    private boolean composing = false;
    /**
     * Posted on panelHandler after every TextEvent, so a composition that gets no further input
     * ends on its own after commitMode's delay.
     */
    private Runnable commitTask = () -> {
        clearComposition();
    };

    public HangulKeyHandler(Context context, SoftKeyboard keyboard, VoiceInputController voiceInput, int keyboardMode) {
        super(context, keyboard, voiceInput, keyboardMode);
        composer.setListener(this);
        composer.setKeepState(true);
        composer.setCompatMode(true);
        composer.setTable(keyJamoTable);
        composer.setCombinations(compositionTable);
    }

    /**
     * The pending commitTask is removed first, so a stale task cannot later reset a composition
     * that started after this call.
     */
    private void clearComposition() {
        composing = false;
        panelHandler.removeCallbacks(commitTask);
        composer.reset();
        if (composer instanceof HangulSymbolComposer) {
            ((HangulSymbolComposer) composer).resetCycle();
        }
    }

    /**
     * Every branch returns true, so the view never passes these events on to another handler.
     */
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener hangulTouchListener = (view, event) -> {
        DrawView mDrawView = (DrawView) view;

        if (onPointerEvent(event)) {
            return true;
        }

        VoiceInputController.getInstance().getCurrentType();

        // A pending reset rebuilds the layout for the current mode before this event is
        // hit-tested, and drops lastKey so the key under the finger is announced again.
        if (resetPending) {
            lastKey = null;
            keyLayout = buildKeyboard(mode);
            resetPending = false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                recordTouchDown(event);

                // tapSuppressed is armed by a short up; a down that comes 0 to 4 after touchTime
                // is swallowed once, e.g. touchTime 100 and down 103 is swallowed, while a down at
                // 105 is handled normally.
                if (tapSuppressed && touchDownTime >= touchTime && touchDownTime - touchTime < 5) {
                    tapSuppressed = false;
                    return true;
                }

                needsRefresh = false;
                lastTouchX = -1;
                lastTouchY = -1;
                // In mode 31, lastKey survives the down when it is one of four special keys, so
                // touching that same key again does not re-announce it or re-arm its long press.
                if (mode == 31) {
                    if (lastKey != null && (lastKey.alpha == '\u1b02' || lastKey.alpha == '\u1b03'
                            || lastKey.alpha == '\u1b05' || lastKey.alpha == '\u1b04')) {
                        // keep lastKey if it's one of these special keys
                    } else {
                        lastKey = null;
                    }
                } else {
                    lastKey = null;
                }
                tapSuppressed = false;

                // The long press is scheduled before onTouchDown, so it is pending even when
                // onTouchDown consumes the event.
                longPressHandler.schedulePress(mDrawView);

                if (onTouchDown(mDrawView, event)) {
                    return true;
                }
            }

            // Note that no "case" or "break" here, moving directly into next level
            case MotionEvent.ACTION_MOVE: {
                // needsRefresh was just cleared on the down path, so a down that falls through
                // here always continues to key tracking below.
                if (needsRefresh) return true;
            }
            break;

            case MotionEvent.ACTION_UP: {
                // Read before cancelPending and later given to handleSpecialKey, so special keys
                // can tell whether this touch already fired a long press.
                boolean longPressThisSession = longPressHandler.isKeyFired();
                longPressHandler.cancelPending();
                // Drops the delayed message 1 posted when the finger entered a new key, since the
                // touch is over.
                panelHandler.removeMessages(1);
                if (needsRefresh) {
                    needsRefresh = false;
                    return true;
                }

                recordTouch(event, true);
                mDrawView.clearPopupText();
                mDrawView.hidePopup();

                if (onGestureStart(mDrawView)) return true;

                // An up that ends a swipe enters no key; swipeStep goes back to 256 for the next
                // gesture.
                if (gestureActive) {
                    gestureActive = false;
                    swipeStep = 256;
                    return true;
                }

                // An up within 5 of its down counts as a tap and only arms tapSuppressed; no key is
                // entered.
                if (touchTime - touchDownTime <= 5) {
                    tapSuppressed = true;
                    return true;
                }

                if (currentKey != null) {
                    setHighlight(false);

                    // handleHangulKey gets the first chance at the key, and handleSpecialKey only
                    // sees keys it did not take.
                    if (handleHangulKey(currentKey.alpha, keyboard)) return true;
                    // Delete ends the composition first, so the composed syllable is the one deleted.
                    if (currentKey.alpha == '\u0010') refreshInput();
                    if (handleSpecialKey(currentKey.alpha, longPressThisSession)) return true;

                    char alpha = currentKey.alpha;
                    // Tab only toggles shift and announces the new case; it returns before the
                    // one-shot reset below, so the new case stays.
                    if (alpha == '\t') {
                        CharCommitter.uppercase = !CharCommitter.uppercase;
                        mDrawView.refresh(CharCommitter.uppercase);
                        InputSettings.getInstance().speak(keyboard.getString(com.elvator.inputmethod.kc.R.string.switched_to) + (CharCommitter.uppercase ? keyboard.getString(com.elvator.support.R.string.upper_case) : keyboard.getString(com.elvator.support.R.string.lowercase)));
                        return true;
                    }

                    // Mapped keys go to the composer; any other key first ends the composition, so
                    // the character lands after the composed syllable, and is then committed with
                    // its spoken form.
                    if (keyToJamo.containsKey(alpha)) {
                        inputJamo(alpha);
                    } else {
                        refreshInput();
                        SoftKeyboard.commitTextWithEffect(keyboard.getCurrentInputConnection(), DeviceUtil.getCharSpeech(context, alpha), String.valueOf(alpha), 1);
                    }

                    // Shift is one-shot: after any key is entered it is turned off again and the
                    // view redrawn.
                    if (CharCommitter.uppercase) {
                        CharCommitter.uppercase = false;
                        mDrawView.refresh(CharCommitter.uppercase);
                        return true;
                    }
                }
            }

            return true;

            // Cancel and every other action are consumed without entering a key.
            default:
                return true;
        }

        // Only a down that onTouchDown did not consume, and each move, reach this point.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            recordTouch(event, false);

            // detect and handle long press
            if (toggleSelection(mDrawView)) return true;

            // detect whether the key should be HIGHLIGHT status
            checkHighlight(mDrawView, touchPoints);

            // detect gesture swipe
            if (detectSwipe(mDrawView, touchPoints, event)) return true;
        } else {
            recordTouch(event, false);
        }

        // Coordinates are truncated to int before the layout is searched.
        KeyInfo keyInfo = keyLayout.findKeyAt((int) touchX, (int) touchY);

        // Off any key both references are cleared, so re-entering any key, even the same one, is
        // announced.
        if (keyInfo == null) {
            currentKey = null;
            lastKey = null;
            return true;
        }

        if (lastKey != keyInfo) {
            boolean playSoundEffect = false;
            panelHandler.removeMessages(1);
            // Message 1 fires only if the finger stays 2000 on this key, because it is removed on
            // every key change and on up.
            panelHandler.sendEmptyMessageDelayed(1, 2000);

            // should speak key if its not the same area touched
            if (lastKey == null || Math.abs(lastTouchX - (int) touchX) > 20 || Math.abs(lastTouchY - (int) touchY) > 20) {
                lastKey = currentKey = keyInfo;
                lastTouchX = (int) touchX;
                lastTouchY = (int) touchY;

                // Get the label
                String label = currentKey.alpha + "";
                if (CharCommitter.uppercase) {
                    label = label.toUpperCase();
                }

                // special keys arm the long-press handler
                char tchar = label.charAt(0);
                // These six characters arm a key long press unless one is already active; entering
                // any other key cancels a pending one.
                if (tchar == '\u0010' || tchar == '\u0013' || tchar == '\u0014'
                        || tchar == '\u1b00' || tchar == '\u1b02' || tchar == '\u1b03') {
                    if (!longPressHandler.isKeyActive()) {
                        longPressHandler.scheduleKey(mDrawView, tchar);
                    }
                } else {
                	longPressHandler.cancelPending();
                }

                mDrawView.setSubDrawMode(21);
                // The key's own label is shown when it has one, otherwise the possibly uppercased
                // character.
                mDrawView.showPopup(lastKey.getLabel(context) != null ? lastKey.getLabel(context) : label);

                // Without voice ready there is no speech, vibration or click, only the voice
                // timeout is expired.
                if (!voiceReady) {
                    expireVoiceTimeout();
                } else {
                    playSoundEffect = true;
                    if (currentKey.alpha == '\t') {
                        // Hovering Tab speaks the case it would switch to, the opposite of the
                        // current one.
                        InputSettings.getInstance().speak(SpeechMode.EditText, !CharCommitter.uppercase ? keyboard.getString(com.elvator.support.R.string.upper_case) : keyboard.getString(com.elvator.support.R.string.lowercase));
                    } else if (toJamo(currentKey.alpha) != null) {
                        // Jamo keys speak the jamo name from KeyHints.jamoNames, falling back to
                        // the key label from CharExplainer.
                        char jamo = toJamo(currentKey.alpha).charAt(0);
                        InputSettings.getInstance().speak(SpeechMode.EditText, KeyHints.jamoNames.containsKey(jamo)
                                ? KeyHints.jamoNames.get(jamo) : CharExplainer.getKeyLabel(context, tchar));
                    } else {
                        InputSettings.getInstance().speak(SpeechMode.EditText, CharExplainer.getKeyLabel(context, tchar));
                    }
                }

                if (playSoundEffect) {
                    DeviceUtil.vibrate(context);
                    AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_KEYBOARD);
                }
            }
        }

        return true;
    };

    /**
     * With uppercase on, the shifted key is tried first, e.g. 'q' gives "ㅃ"; otherwise or when no
     * shifted entry exists, the key itself is looked up, and null means a non-jamo key.
     */
    public static String toJamo(char key) {
        if (CharCommitter.uppercase) {
            char upper = Character.toUpperCase(key);
            String result = keyToJamo.get(upper);
            if (result != null) {
                return result;
            }
        }
        return keyToJamo.get(key);
    }

    private void inputJamo(char key) {
        // A result of -1 means the composer has no entry for the key, and the input is dropped
        // silently.
        int keyCode = composer.getComponent(key, CharCommitter.uppercase ? 1 : 0);
        if (keyCode != -1) {
            // When inputKey returns 0, the jamo is committed on its own, spoken by its name, and
            // the composition is cleared.
            if (composer.inputKey(keyCode) == 0) {
                InputConnection inputConnection = keyboard.getCurrentInputConnection();
                char jamo = keyToJamo.get(key).charAt(0);
                SoftKeyboard.commitTextWithEffect(inputConnection, KeyHints.jamoNames.containsKey(jamo) ? KeyHints.jamoNames.get(jamo)
                        : String.valueOf(jamo), String.valueOf(jamo), 1);
                clearComposition();
            }
        }
    }

    @Override
    public void onOutput(HangulComposer.ComposeEvent composeEvent) {
        InputConnection inputConnection = keyboard.getCurrentInputConnection();

        // A clear fixes whatever composing text is in the editor and cancels the auto-reset, since
        // nothing is being composed.
        if (composeEvent instanceof HangulComposer.ClearEvent) {
            composing = false;
            panelHandler.removeCallbacks(commitTask);
            if (inputConnection != null) {
                inputConnection.finishComposingText();
            }
        }
        if (composeEvent instanceof HangulComposer.TextEvent) {
            String text = ((HangulComposer.TextEvent) composeEvent).getText();
            if (!TextUtils.isEmpty(text)) {
                // Only the last character of the composed text is spoken, so each keystroke
                // announces the jamo just added.
                char chr = text.charAt(text.length() - 1);
                InputSettings.getInstance().speak(SpeechMode.EditText, KeyHints.jamoNames.containsKey(chr) ?
                        KeyHints.jamoNames.get(chr) : text.substring(text.length() - 1));
            }

            // The whole composed text replaces the composing region, and the auto-reset timer
            // restarts from this output.
            inputConnection.setComposingText(text, 1);
            composing = true;
            panelHandler.removeCallbacks(commitTask);
            panelHandler.postDelayed(commitTask, commitMode.getMillis());
        }
    }

    /**
     * Holds the key code of the first digit of a two-digit entry; -1 means none is pending.
     */
    private int pendingNumberKey = -1;

    @Override
    public boolean isSwallowedKey(int keyCode, KeyEvent keyEvent) {
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
    }

    @Override
    public boolean handleNavigationKey(int keyCode, KeyEvent keyEvent) {
        // 0 always commits a space, even while a first digit is pending, and that digit stays
        // pending.
        if (keyCode == KeyEvent.KEYCODE_0) {
            SoftKeyboard.commitTextWithEffect(keyboard.getCurrentInputConnection(), DeviceUtil.getCharSpeech(context, ' '), String.valueOf(' '), 1);
            return true;
        }

        // The key range includes KEYCODE_0 again, though 0 has already been handled above; outside
        // 1 to 9 the key is not handled.
        if (keyCode <= KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) {
            return false;
        }

        // First digit picks a group of keypadLetters and the second picks its position. For
        // example, 2 then 3 gives index 2, the third letter of group 2, which goes through
        // inputJamo.
        if (pendingNumberKey == -1) {
            pendingNumberKey = keyCode;
            // keyCode + '0' - KEYCODE_0 gives the digit, e.g. KEYCODE_5 (12) speaks '5'.
            InputSettings.getInstance().speak(String.valueOf((char) (keyCode + '0' - KeyEvent.KEYCODE_0)));
        } else {
            String keys = KeyHandler.keypadLetters[pendingNumberKey - KeyEvent.KEYCODE_0];
            int index = keyCode - KeyEvent.KEYCODE_0 - 1;
            // A position past the group's length plays the error sound; the pending digit is
            // cleared either way.
            if (index < keys.length() && index >= 0) {
                char ch = keys.charAt(index);
                inputJamo(ch);
            } else {
                AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_ERROR);
            }

            pendingNumberKey = -1;
        }
        return true;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return hangulTouchListener;
    }

    @Override
    public boolean isVoiceEnabled() {
        // While composing, voice input ends the composition and reports enabled without asking the
        // parent.
        if (composing) {
            refreshInput();
            return true;
        } else {
            return super.isVoiceEnabled();
        }
    }

    @Override
    public void refreshInput() {
        // The parent refresh runs first, then the composer and its auto-reset are cleared.
        super.refreshInput();
        clearComposition();
    }
}
