/*
 * Turns hardware key taps and long presses into phone shortcuts and keyboard editing commands.
 * BaseKeyDispatcher reports taps and long presses to keyListener. The phone-side shortcuts use
 * pending keyHandler messages, keyed by a key code or by 300, as armed prefixes that expire after
 * a delay. A second key inside that window picks a combined action, which sendImKeyBroadcast
 * passes to an outside service. When the keyboard is shown, long presses on digits instead move
 * the cursor, copy, paste or read text through the current InputConnection. Each handled long
 * press sets pendingKeyEvent, so onKeyUp swallows the key-up that follows it.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import keys.dispatch.base.BaseKeyDispatcher;
import b.b.a.StorageUtils;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.DisplayInfo;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;
import com.elvator.support.Fusion;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide single instance from getInstance. Its flags and handler messages persist between
 * key events, so every tap is judged against the windows that earlier taps left open.
 */
public class KeyInterceptor extends BaseKeyDispatcher {
    /**
     * Used only for getCallState. It tells an active call (OFFHOOK) from an idle or ringing phone,
     * and it detects ringing for the # shortcut.
     */
    private final TelephonyManager mTelephonyManager;
    /**
     * Context passed to the first getInstance call. It is used for every broadcast, service start,
     * activity launch and string lookup here.
     */
    private Context appContext;
    private static KeyInterceptor instance;
    /**
     * Key codes that the phone-side long-press branch hands to handleCallStateKey. The constructor
     * fills it once with 20 codes. Codes outside it get no action in that branch, apart from
     * ENDCALL while ringing, but are still reported as handled.
     */
    private final Set<Integer> longPressKeyCodes = new HashSet<>();

    /**
     * True after a first F2 tap in the com.kakao.talk package until a second tap arrives or
     * longDelay passes.
     */
    private boolean kakaoTapPending = false;
    /**
     * Set by each long-press path that acted on a key. onKeyUp reads and clears it so the key-up
     * of that press is consumed rather than passed on as a tap.
     */
    private boolean pendingKeyEvent = false;
    /**
     * Posted longDelay after a lone F2 tap so that a later tap counts as a new first tap, not as
     * the second half of a double tap.
     */
    private Runnable resetKakaoTapRunnable = new Runnable() {

        @Override
        public void run() {
            kakaoTapPending = false;
        }
    };

    /**
     * True from the first # tap until either a second # tap or the 250 ms task below.
     */
    private boolean conversionKeyPending = false;
    /**
     * Runs only when no second # tap came within 250 ms, so a single # tap inserts a space. It
     * does so only on the listed keyboards, and only while the current keyboard is not in voice
     * mode. refreshInput runs first, then the space's spoken form goes to Fusion.syncTTS and the
     * space is committed.
     */
    private Runnable conversionToggleTask = new Runnable() {
        @Override
        public void run() {
            conversionKeyPending = false;

            VoiceInputController ctrl = VoiceInputController.getInstance();
            if ((ctrl.koreanQwertyKeyboard == ctrl.getCurrentKeyboard()
                    || ctrl.korean12KeyKeyboard == ctrl.getCurrentKeyboard()
                    || ctrl.symbolKeyboard == ctrl.getCurrentKeyboard()
                    || ctrl.menuKeyboard == ctrl.getCurrentKeyboard()
                    || ctrl.numberKeyboardAlt == ctrl.getCurrentKeyboard() || ctrl.numberKeyboard == ctrl
                    .getCurrentKeyboard()) && !ctrl.getCurrentKeyboard().isVoiceEnabled()) {
                ctrl.getCurrentKeyboard().refreshInput();

                SoftKeyboard kb = InputSettings.getInstance().getSoftKeyboard();
                InputConnection ic = kb.getCurrentInputConnection();
                Fusion.syncTTS(DeviceUtil.getCharSpeech(kb, ' '));
                SoftKeyboard.commitTextWithEffect(ic, DeviceUtil.getCharSpeech(kb, ' '), String.valueOf(' '), 1);
            }
        }
    };

    /**
     * Digit (0–9) of the last long-pressed digit key while no call is active, or -1 before any. It
     * is read when message 300 fires, or when a digit tap joins it into a two-digit number.
     */
    private int pendingDigitBase = -1;

    /**
     * Messages act as timers. A pending message whose what is a key code means that key was tapped
     * and its window is still open. hasMessages tests the window and removeMessages closes it.
     * Only the cases below do anything when a delay runs out. F1 and CALL timeouts match no case
     * and simply expire.
     */
    @SuppressLint("HandlerLeak")
    private Handler keyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int keyCode = msg.what;
            switch (keyCode) {
                // No second digit arrived within 5 s of the long press, so the single base digit
                // is sent as type 9.
                case 300:
                    sendImKeyBroadcast(appContext, pendingDigitBase, 9);
                    break;
                // Sent at once or after longDelay by a POWER or ENDCALL tap. It only sends gesture
                // 3 to the phone package when the telecom service reports a call in progress.
                case KeyEvent.KEYCODE_ENDCALL:
                case KeyEvent.KEYCODE_POWER:
                    if (!isInCall()) {
                        break;
                    }

                    Intent intent = new Intent("com.elvator.action.special_gesture");
                    intent.setPackage("com.elvator.phonepackage.kc");
                    intent.putExtra("GestureId", 3);
                    appContext.sendBroadcast(intent);
                    break;
                // An F2 window that runs out has no effect.
                case KeyEvent.KEYCODE_F2:
                    break;
                // A lone F3 tap whose window ran out is reported as type 1.
                case KeyEvent.KEYCODE_F3:
                    sendImKeyBroadcast(appContext, KeyEvent.KEYCODE_F3, 1);
                    break;
            }
        }
    };

    /**
     * Returning true from either callback tells the dispatcher the key was consumed; false lets it
     * reach the focused app.
     */
    private BaseKeyDispatcher.KeyListener keyListener = new BaseKeyDispatcher.KeyListener() {
        @Override
        public boolean onKeyTap(int keyCode) {
            // Taps while the lock-screen package is in front are never intercepted.
            String pkg = KeyHandler.getCurrentPackage();
            if ("com.elvator.lockscreen.kc".equals(pkg)) {
                return false;
            }

            // The direct-dial broadcast does not return, so the CALL tap still goes through every
            // check below.
            if (keyCode == KeyEvent.KEYCODE_CALL && KeyHandler.isCommonSpecialDevice
                    && "com.elvator.phonepackage.kc".equals(KeyHandler.getCurrentPackage())) {
                try {
                    Intent intent = new Intent("com.elvator.phonepackage.action.directdial");
                    intent.setPackage("com.elvator.phonepackage.kc");
                    appContext.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (VoiceInputController.isKeyboardShown()) {
                if (keyCode == KeyEvent.KEYCODE_POUND) {
                    // 双击#键切换模式，单击则延时处理
                    if (conversionKeyPending) {
                        conversionKeyPending = false;
                        keyHandler.removeCallbacks(conversionToggleTask);
                        VoiceInputController ctrl = VoiceInputController.getInstance();
                        // BaseInputHandler.pending is a static guard against starting a second
                        // mode switch. It is set here and cleared here only when selectMode(7,
                        // true) reports failure, after which an error message is spoken.
                        if (!BaseInputHandler.pending) {
                            BaseInputHandler.pending = true;
                            boolean handled = ctrl.selectMode(7, true);
                            if (!handled) {
                                BaseInputHandler.pending = false;
                                InputSettings.getInstance().speak(appContext.getString(R.string.conversion_is_not_a));
                            }
                        }
                    } else {
                        conversionKeyPending = true;
                        keyHandler.postDelayed(conversionToggleTask, 250L);
                    }
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    keyHandler.removeMessages(KeyEvent.KEYCODE_F3);
                    keyHandler.sendEmptyMessageDelayed(keyCode, longDelay);
                } else if (keyCode == KeyEvent.KEYCODE_0 && keyHandler.hasMessages(KeyEvent
                        .KEYCODE_F3)) {
                    keyHandler.removeMessages(KeyEvent.KEYCODE_F3);
                    InputSettings.getInstance().toggleHideKeyboard();

                    VoiceInputController.getInstance().reloadKeyboardDelayed();
                    return true;
                }
            }

            // Only when the keyboard is hidden, so the keys handled in the block above never reach
            // this branch.
            if (isPhoneFeatureEnabled() && !VoiceInputController.isKeyboardShown()) {
                // Every open window is read and closed together. Any tap here therefore ends all
                // pending prefixes, whether or not this key uses them.
                boolean hasF3 = keyHandler.hasMessages(KeyEvent.KEYCODE_F3);
                keyHandler.removeMessages(KeyEvent.KEYCODE_F3);
                boolean hasPower = keyHandler.hasMessages(KeyEvent.KEYCODE_POWER);
                keyHandler.removeMessages(KeyEvent.KEYCODE_POWER);
                boolean hasEnd = keyHandler.hasMessages(KeyEvent.KEYCODE_ENDCALL);
                keyHandler.removeMessages(KeyEvent.KEYCODE_ENDCALL);
                boolean hasF1 = keyHandler.hasMessages(KeyEvent.KEYCODE_F1);
                keyHandler.removeMessages(KeyEvent.KEYCODE_F1);
                boolean hasF2 = keyHandler.hasMessages(KeyEvent.KEYCODE_F2);
                keyHandler.removeMessages(KeyEvent.KEYCODE_F2);
                boolean hasCall = keyHandler.hasMessages(KeyEvent.KEYCODE_CALL);
                keyHandler.removeMessages(KeyEvent.KEYCODE_CALL);
                boolean hasPendingDigit = keyHandler.hasMessages(300);
                keyHandler.removeMessages(300);

                // A first CALL tap opens a 5 s window. A second one inside it sends type 5 on one
                // device family, or opens the recall screen on common special devices when no call
                // is active. The key is consumed either way.
                if (keyCode == KeyEvent.KEYCODE_CALL) {
                    if (hasCall) {
                        if (KeyHandler.isMyDm2016Device) {
                            sendImKeyBroadcast(appContext, keyCode, 5);
                        } else if (KeyHandler.isCommonSpecialDevice && !StorageUtils.isInCall(appContext)) {
                            try {
                                Intent intent = new Intent("com.elvator.phonepackage.action.recall");
                                intent.setPackage("com.elvator.phonepackage.kc");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        keyHandler.sendEmptyMessageDelayed(keyCode, 5000L);
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F3) {
                    if (hasF3) {
                        sendImKeyBroadcast(appContext, keyCode, 2);
                    } else {
                        keyHandler.sendEmptyMessageDelayed(keyCode, 5000L);
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F1) {
                    if (hasF1) {
                        launchKakaoTalk();
                    } else {
                        keyHandler.sendEmptyMessageDelayed(keyCode, 5000L);
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_F2) {
                    if (hasF2) {
                        DisplayInfo.getInstance().sendCommand("ENTER_YOUTUBE_SEARCH", null, null);
                    } else {
                        keyHandler.sendEmptyMessageDelayed(keyCode, 5000L);
                    }

                    return true;
                } else if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                        || keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_POUND
                        || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (hasCall) {
                        sendImKeyBroadcast(appContext, keyCode, 5);
                        return true;
                    } else if (hasF3) {
                        sendImKeyBroadcast(appContext, keyCode, 6);
                        return true;
                    } else if (hasF1) {
                        sendImKeyBroadcast(appContext, keyCode, 7);
                        return true;
                    } else if (hasF2) {
                        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                            sendImKeyBroadcast(appContext, keyCode - KeyEvent.KEYCODE_0, 8);
                        }

                        return true;
                    } else if (hasPendingDigit) {
                        // Only digits join the pending base. A non-digit key here is consumed and
                        // the base is dropped, because message 300 was already removed above.
                        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                            // 将之前长按的数字与本次数字拼接成多位数
                            int num = Integer.valueOf("" + pendingDigitBase + (keyCode - KeyEvent.KEYCODE_0));
                            // For example, long press 4 (base 4), then tap 2 within 5 s: "" + 4 +
                            // 2 gives "42", which is sent as 42 with type 9.
                            sendImKeyBroadcast(appContext, num, 9);
                        }

                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_POUND && KeyHandler.isCommonSpecialDevice) {
                        try {
                            int state = mTelephonyManager.getCallState();

                            if (state == TelephonyManager.CALL_STATE_RINGING) {
                                Intent intent = new Intent("com.elvator.phonepackage.PhoneCallService");
                                intent.setPackage("com.elvator.phonepackage.kc");
                                intent.putExtra("Command", 1);
                                appContext.startService(intent);
                                return false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (keyCode == KeyEvent.KEYCODE_POWER) {
                    // A second POWER tap while ringing opens the hang-up-with-SMS screen. A first
                    // tap with hangup_sms_onoff on (default true) and the phone ringing opens a
                    // longDelay window. Otherwise the message is sent at once, and the handler
                    // acts only during a call.
                    if (hasPower) {
                        if (isRinging()) {
                            try {
                                Intent intent = new Intent("com.elvator.phonepackage.action.hangupsms");
                                intent.setPackage("com.elvator.phonepackage.kc");//短信挂机
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (DisplayInfo.getInstance().readBoolean("hangup_sms_onoff", true) && isRinging()) {
                        keyHandler.sendEmptyMessageDelayed(keyCode, longDelay);
                    } else {
                        keyHandler.sendEmptyMessage(keyCode);
                    }

                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
                    if (hasEnd) {
                        if (isRinging()) {
                            try {
                                Intent intent = new Intent("com.elvator.phonepackage.action.hangupsms");
                                intent.setPackage("com.elvator.phonepackage.kc");//短信挂机
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (DisplayInfo.getInstance().readBoolean("hangup_sms_onoff", true) && isRinging()) {
                        keyHandler.sendEmptyMessageDelayed(keyCode, longDelay);
                    } else {
                        keyHandler.sendEmptyMessage(keyCode);
                    }

                    return true;
                } else if (KeyHandler.isNoainDevice && (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent
                        .KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    int keycode = -1;
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                        keycode = KeyEvent.KEYCODE_4;
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        keycode = KeyEvent.KEYCODE_6;
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                        keycode = KeyEvent.KEYCODE_5;
                    }

                    onKeyLongPress(keycode, null);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DEL && !KeyHandler.isCommonSpecialDevice) {
                    KeyHandler.sendEditorKey(InputSettings.getInstance().getSoftKeyboard(), KeyEvent
                            .KEYCODE_MENU);
                }
            } else if (KeyHandler.isCommonSpecialDevice && keyCode == KeyEvent.KEYCODE_F2 && "com.kakao.talk".equals
                    (KeyHandler.getCurrentPackage())) {
                if (kakaoTapPending) {
                    kakaoTapPending = false;
                    keyHandler.removeCallbacks(resetKakaoTapRunnable);
                    sendImKeyBroadcast(appContext, keyCode, 2);
                } else {
                    kakaoTapPending = true;
                    keyHandler.postDelayed(resetKakaoTapRunnable, longDelay);
                }
            }

            // Unhandled taps, and the handled ones above that don't return, are passed on.
            return false;
        }

        // Has two paths: phone shortcuts when the keyboard is hidden, and text-editing commands
        // when it is shown on common special devices.
        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            if (isPhoneFeatureEnabled() && !VoiceInputController.isKeyboardShown()
                    && !"com.elvator.calculator".equals(KeyHandler.getCurrentPackage())) {
                // Starts the phone service with command 0x0800 while ringing. ENDCALL is not in
                // longPressKeyCodes, so nothing more happens for it.
                if (keyCode == KeyEvent.KEYCODE_ENDCALL && isRinging()) {
                    Intent intent = new Intent("com.elvator.phonepackage.PhoneCallService");
                    intent.setPackage("com.elvator.phonepackage.kc");
                    intent.putExtra("Command", 0x0800);
                    appContext.startService(intent);
                }

                // F2 is also in longPressKeyCodes, but this test comes first, so F2 never reaches
                // handleCallStateKey.
                if (keyCode == KeyEvent.KEYCODE_F2) {
                    openAppList();
                } else if (longPressKeyCodes.contains(keyCode)) {
                    handleCallStateKey(appContext, keyCode);
                }

                // Returns true without setting pendingKeyEvent here; handleCallStateKey sets it,
                // except in the lock-screen package.
                return true;
            } else {
                SoftKeyboard keyboard = InputSettings.getInstance().getSoftKeyboard();
                // Long press of 0 types '.' when the phone-key layout is active, otherwise '+'
                // when the key-one layout is active. The character is committed with its spoken
                // form and logged by PrivacyManager.
                if (keyCode == KeyEvent.KEYCODE_0 && KeyHandler.isSpecialDevice() && VoiceInputController.isKeyboardShown() &&
                        (VoiceInputController.getInstance().isPhoneKeyActive() || VoiceInputController
                                .getInstance().isKeyOneActive())) {
                    char c;
                    if (VoiceInputController.getInstance().isPhoneKeyActive()) {
                        c = '.';
                    } else {
                        c = '+';
                    }

                    SoftKeyboard.commitTextToKeyboardFlag(keyboard, DeviceUtil.getCharSpeech(appContext, c), String.valueOf(c), 1, false);
                    PrivacyManager.getInstance().logPunctuation(keyboard, c);
                    pendingKeyEvent = true;
                    return true;
                }

                // The remaining commands need a common special device, a shown keyboard, a live
                // keyboard and an input connection. Without them the press is not handled, and its
                // key-up is not swallowed.
                if (!KeyHandler.isCommonSpecialDevice || !VoiceInputController.isKeyboardShown() || keyboard == null) {
                    return false;
                }

                BaseInputHandler inputHandler;
                InputConnection inputConnection = keyboard.getCurrentInputConnection();
                if (inputConnection == null) {
                    return false;
                }

                String msg;
                switch (keyCode) {
                    // In dialer mode F2 does nothing, but break still marks the press as handled
                    // below.
                    case KeyEvent.KEYCODE_F2:
                        if (DeviceUtil.isDialerMode()) {
                            break;
                        }

                        inputHandler = VoiceInputController.getInstance().getCurrentKeyboard();
                        if (inputHandler != null) {
                            inputHandler.onKeyAction(inputHandler, 18);
                        }

                        break;
                    case KeyEvent.KEYCODE_0:
                        keyboard.onZeroKeyLongPress();
                        break;
                    // 光标移到开头
                    case KeyEvent.KEYCODE_1: {
                        inputConnection.setSelection(0, 0);

                        DisplayInfo inst = DisplayInfo.getInstance();
                        msg = appContext.getString(R.string.to_first_line);
                        inst.speak(msg);
                        break;
                    }
                    // 光标移到当前行首
                    case KeyEvent.KEYCODE_2: {
                        // getTextBeforeCursor, asked for up to the full text length, returns
                        // everything before the cursor, so its length is the cursor offset. That
                        // offset is then stepped back over non-newline characters. Example:
                        // "ab\ncd" with the cursor at 5 steps past 'd' and 'c', stops at '\n' and
                        // selects 3. With no newline it reaches 0.
                        ExtractedText strw = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                        if (strw != null) {
                            int i = 0;
                            CharSequence text = inputConnection.getTextBeforeCursor(strw.text.length(), 0);
                            // With nothing before the cursor, the selection is left as is, but the
                            // prompt is still spoken.
                            if (!TextUtils.isEmpty(text)) {
                                i = text.length();
                                for (int j = text.length() - 1; j >= 0; j--) {
                                    if (text.charAt(j) != '\n') {
                                        i--;
                                    } else {
                                        break;
                                    }
                                }

                                inputConnection.setSelection(i, i);
                            }

                            DisplayInfo inst = DisplayInfo.getInstance();
                            msg = appContext.getString(R.string.to_start_of_current);
                            inst.speak(msg);
                        }
                        break;
                    }
                    // 复制全部文本
                    case KeyEvent.KEYCODE_3: {
                        // Copies the whole field and speaks the copied text inside a prompt. An
                        // empty field only speaks a no-content message.
                        ExtractedText stra = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                        if (stra != null) {
                            CharSequence text = stra.text;
                            if (!TextUtils.isEmpty(text)) {
                                AppVersions.copyToClipboard(text.toString(), keyboard);
                                DisplayInfo inst = DisplayInfo.getInstance();
                                msg = appContext.getString(R.string.replicated_paste_prompt, text, appContext.getString(R.string.key7_paste_prompt));
                                inst.speak(msg);
                            } else {
                                DisplayInfo.getInstance().speak(appContext.getString(R.string.no_content_to_copy));
                            }
                        }
                        break;
                    }
                    // 光标移到结尾
                    case KeyEvent.KEYCODE_4: {
                        ExtractedText strf = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                        if (strf != null) {
                            // Moves to the end of the whole field, not of the current line.
                            inputConnection.setSelection(strf.text.length(), strf.text.length());

                            DisplayInfo inst = DisplayInfo.getInstance();
                            msg = appContext.getString(R.string.to_end_of_line);
                            inst.speak(msg);
                        }
                        break;
                    }
                    // 光标移到当前行尾
                    case KeyEvent.KEYCODE_5: {
                        // The full length minus the text after the cursor gives the cursor offset,
                        // which is then stepped forward to the next newline. Example: "ab\ncd"
                        // with the cursor at 0 gives 5 − 5 = 0, steps over 'a' and 'b', stops at
                        // '\n' and selects 2.
                        ExtractedText strq = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                        if (strq != null) {
                            int i = strq.text.length();
                            CharSequence text = inputConnection.getTextAfterCursor(i, 0);
                            if (!TextUtils.isEmpty(text)) {
                                i -= text.length();
                                for (int j = 0; j < text.length(); j++) {
                                    if (text.charAt(j) != '\n') {
                                        i++;
                                    } else {
                                        break;
                                    }
                                }

                                inputConnection.setSelection(i, i);
                            }

                            DisplayInfo inst = DisplayInfo.getInstance();
                            msg = appContext.getString(R.string.to_end_of_current_l);
                            inst.speak(msg);
                        }
                        break;
                    }
                    // In dialer mode 6 runs action 18 as F2 does elsewhere; otherwise it pastes.
                    case KeyEvent.KEYCODE_6:
                        if (DeviceUtil.isDialerMode()) {
                            inputHandler = VoiceInputController.getInstance().getCurrentKeyboard();
                            if (inputHandler != null) {
                                inputHandler.onKeyAction(inputHandler, 18);
                            }
                        } else {
                            inputHandler = VoiceInputController.getInstance().getCurrentKeyboard();
                            if (inputHandler != null) {
                                inputHandler.pasteFromClipboard();
                            }
                        }

                        break;
                    // 读出全部文本
                    case KeyEvent.KEYCODE_7:
                        if (DeviceUtil.isDialerMode()) {
                            inputHandler = VoiceInputController.getInstance().getCurrentKeyboard();
                            if (inputHandler != null) {
                                inputHandler.pasteFromClipboard();
                            }
                        } else {
                            ExtractedText str9 = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                            if (str9 != null) {
                                CharSequence s = str9.text;
                                DisplayInfo inst = DisplayInfo.getInstance();
                                if (!TextUtils.isEmpty(s)) {
                                    inst.speak(s.toString());
                                } else {
                                    msg = appContext.getString(R.string.edit_box_has_no_con);
                                    inst.speak(msg);
                                }
                            }
                        }
                        break;
                    // 读出光标之后的文本
                    case KeyEvent.KEYCODE_8: {
                        // Speaks everything after the cursor, or nothing when the connection
                        // returns null.
                        ExtractedText stra = inputConnection.getExtractedText(new ExtractedTextRequest(), 0);
                        if (stra != null) {
                            CharSequence s = inputConnection.getTextAfterCursor(stra.text.length(), 0);
                            if (s != null)
                                DisplayInfo.getInstance().speak(s.toString());
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_9:
                        inputHandler = VoiceInputController.getInstance().getCurrentKeyboard();
                        if (inputHandler != null) {
                            inputHandler.onKeyAction(inputHandler, 10);
                        }

                        break;
                    // Unknown keys return false and leave pendingKeyEvent untouched.
                    default:
                        return false;
                }
            }

            // Reached by every case that breaks, including ones with no visible effect, so their
            // key-up is swallowed.
            pendingKeyEvent = true;
            return true;
        }
    };
    private int lastPendingKeyCode = -1;
    private long lastKeyDownTime = -1L;

    /**
     * shortDelay and longDelay are static fields of BaseKeyDispatcher. Raising them to 750 and
     * 1500 on slow devices changes them for the whole class, and longDelay here sizes the F3,
     * POWER, ENDCALL and F2 windows.
     */
    private KeyInterceptor(Context context) {
        appContext = context;
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (DeviceUtil.isSlowDevice()) {
            BaseKeyDispatcher.shortDelay = 750;
            BaseKeyDispatcher.longDelay = 1500;
        }

        setKeyListener(keyListener);

        // The set must be filled before any long press is reported. Otherwise the phone branch
        // would treat these keys as unknown.
        longPressKeyCodes.add(KeyEvent.KEYCODE_CALL);
        longPressKeyCodes.add(KeyEvent.KEYCODE_BACK);
        longPressKeyCodes.add(KeyEvent.KEYCODE_0);
        longPressKeyCodes.add(KeyEvent.KEYCODE_1);
        longPressKeyCodes.add(KeyEvent.KEYCODE_2);
        longPressKeyCodes.add(KeyEvent.KEYCODE_3);
        longPressKeyCodes.add(KeyEvent.KEYCODE_4);
        longPressKeyCodes.add(KeyEvent.KEYCODE_5);
        longPressKeyCodes.add(KeyEvent.KEYCODE_6);
        longPressKeyCodes.add(KeyEvent.KEYCODE_7);
        longPressKeyCodes.add(KeyEvent.KEYCODE_8);
        longPressKeyCodes.add(KeyEvent.KEYCODE_9);
        longPressKeyCodes.add(KeyEvent.KEYCODE_STAR);
        longPressKeyCodes.add(KeyEvent.KEYCODE_POUND);
        longPressKeyCodes.add(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        longPressKeyCodes.add(KeyEvent.KEYCODE_MEDIA_NEXT);
        longPressKeyCodes.add(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        longPressKeyCodes.add(KeyEvent.KEYCODE_F2);
        longPressKeyCodes.add(KeyEvent.KEYCODE_F3);
        longPressKeyCodes.add(KeyEvent.KEYCODE_F1);
    }

    /**
     * Lazily created. Only the first ctx is kept, and later arguments are ignored.
     */
    public static KeyInterceptor getInstance(Context ctx) {
        if (instance == null) {
            instance = new KeyInterceptor(ctx);
        }
        return instance;
    }

    /**
     * Phone-side long-press action for keys in longPressKeyCodes. The result depends on the call
     * state.
     */
    private void handleCallStateKey(Context context, int keyCode) {
        if ("com.elvator.lockscreen.kc".equals(KeyHandler.getCurrentPackage())) {
            return;
        }

        // Set before branching, so even paths that only speak a prompt swallow the key-up.
        pendingKeyEvent = true;
        int state = mTelephonyManager.getCallState();
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            // 如果正在通话，支持拨号键盘的，就切换通话中拨号方式
            if (keyCode == KeyEvent.KEYCODE_CALL && KeyHandler.isCallKeyMode) {
                if (KeyHandler.isCallDtmfMode) {
                    boolean dtmfShortcut = !InputSettings.getInstance().readBoolean("SENDDTMF_IN_SHORTCUT",
                            false);
                    InputSettings.getInstance().writeBoolean("SENDDTMF_IN_SHORTCUT",
                            dtmfShortcut);

                    InputSettings.getInstance().speak(dtmfShortcut ? context.getString(R.string.switch_to_fast_dial) : context.getString(R.string.switch_to_dial));
                } else {
                    InputSettings.getInstance().speak(context.getString(R.string.you_haven_039));
                }

                return;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) { // 如果正在通话中，长按返回键
                if ("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(DeviceUtil.getDeviceKey())) {
                    context.sendBroadcast(new Intent("com.elvator.phonepackage.toggle.speakphone"));
                } else {
                    Intent intent = new Intent();
                    intent.setClassName("com.elvator.phonepackage.kc", "com.elvator.phonepackage.EmptyActivity");
                    intent.addFlags(DeviceUtil.isNewTaskFlagNeeded() ? Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.putExtra("START_FOR", true);
                    context.startActivity(intent);
                }

                return;
            }
        } else { // 如果没有通话，数字按键长按基数按键
            int offset;
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                // A new long-pressed digit replaces any earlier base and restarts the 5 s window.
                // onKeyTap joins it with a following digit tap.
                keyHandler.removeMessages(300);
                DeviceUtil.prepareFeedback(context);
                offset = (keyCode - KeyEvent.KEYCODE_0);
                pendingDigitBase = offset;
                keyHandler.sendEmptyMessageDelayed(300, 5000L);
                return;
            }
        }

        // Reached by call-state keys not handled above, such as other keys during a call or any
        // non-digit when no call is active. These go out as type 3.
        sendImKeyBroadcast(context, keyCode, 3);
    }

    /**
     * Every IM key event goes to one service. keyCode is a key code or a number, and keyType is
     * the event type. Start failures are only logged.
     */
    public static void sendImKeyBroadcast(Context context, int keyCode, int keyType) {
        // Key types sent from this file: 1 F3 timeout, 2 F3 or F2 double tap, 3 long press, 5/6/7
        // key after a CALL/F3/F1 prefix, 8 digit value after F2, 9 pending or joined long-press
        // number.
        try {
            Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
            intent.setPackage("com.elvator.phoneapp.kc");
            intent.putExtra("ExtraCommand", "IMKey");
            intent.putExtra("IMKeyCode", keyCode);
            intent.putExtra("IMKeyType", keyType);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls isInCall on the "telecom" system service by reflection. Any failure, including a
     * missing service or method, is logged and read as false.
     */
    private boolean isInCall() {
        try {
            Object telMgr = appContext.getSystemService("telecom");
            Method method = telMgr.getClass().getDeclaredMethod("isInCall");
            return (Boolean) method.invoke(telMgr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same reflective pattern as isInCall, for isRinging. Every failure yields false, so POWER and
     * ENDCALL shortcuts then behave as if the phone were not ringing.
     */
    private boolean isRinging() {
        try {
            Object telMgr = appContext.getSystemService("telecom");
            Method method = telMgr.getClass().getDeclaredMethod("isRinging");
            return (Boolean) method.invoke(telMgr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * If the package is not installed, getLaunchIntentForPackage returns null; the resulting
     * exception is caught and logged, and nothing opens.
     */
    private void launchKakaoTalk() {
        try {
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the app-list action in the lock-screen package with fromShortcut true; launch failures
     * are only logged.
     */
    private void openAppList() {
        try {
            Intent intent = new Intent("com.elvator.applistaction");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage("com.elvator.lockscreen.kc");
            intent.putExtra("fromShortcut", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for any of five device families. It gates both phone-side branches of keyListener.
     */
    public boolean isPhoneFeatureEnabled() {
        return KeyHandler.isMyDm2016Device || KeyHandler.isNoainDevice || KeyHandler.isHtF8Device
                || KeyHandler.isHtF8SimpleDevice || KeyHandler.isN11Device;
    }

    /**
     * While any F2, F1, CALL, F3 or 300 window is open, the next key-down is consumed so the
     * prefix's follow-up key does not reach the app. POWER and ENDCALL windows do not block
     * key-downs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);

        if (keyHandler.hasMessages(KeyEvent.KEYCODE_F2) || keyHandler.hasMessages(KeyEvent.KEYCODE_F1)
                || keyHandler.hasMessages(KeyEvent.KEYCODE_CALL) || keyHandler.hasMessages(KeyEvent.KEYCODE_F3)
                || keyHandler.hasMessages(300)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A POWER release that leaves the screen off is announced to the lock-screen package
        // before normal processing.
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            PowerManager powerMgr = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            if (!powerMgr.isScreenOn()) {
                Intent intent = new Intent("com.elvator.action.SCREEN_OFF");
                intent.setPackage("com.elvator.lockscreen.kc");
                appContext.sendBroadcast(intent);
            }
        }

        boolean flag = super.onKeyUp(keyCode, event);
        // A long press leaves pendingKeyEvent set, so its release is consumed and recorded. For
        // example, a long press of 5 with down time t records (KEYCODE_5, t). A further release
        // with the same code and t is also consumed, then the record is cleared. Any other release
        // clears it and returns the dispatcher's own result.
        if (keyCode == lastPendingKeyCode && lastKeyDownTime == event.getDownTime()) {
            lastPendingKeyCode = -1;
            lastKeyDownTime = -1L;
            return true;
        } else if (pendingKeyEvent) {
            lastPendingKeyCode = keyCode;
            lastKeyDownTime = event.getDownTime();
            pendingKeyEvent = false;
            return true;
        } else {
            lastPendingKeyCode = -1;
            lastKeyDownTime = -1L;
            return flag;
        }
    }
}
