package com.elvator.inputmethod.gesture;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.hangul.HangulComposer;
import com.elvator.inputmethod.hangul.HangulSymbolComposer;
import com.elvator.inputmethod.settings.InputSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The Korean 12-key panel (mode 32). buildKeyboard labels its digit keys with their jamo:
 * 1 ㅣ, 2 ㆍ, 3 ㅡ for the vowel strokes, 4-9 and 0 for the consonants. Pressing a consonant key
 * again cycles through its jamo, and the vowel strokes combine into vowels (ㅣ+ㆍ = ㅏ,
 * ㆍ+ㅣ = ㅓ, ㆍ+ㅡ = ㅗ, ㅡ+ㆍ = ㅜ, ...). The composition shows as composing text and is committed
 * after the commit delay or by any other key.
 */
public class KeyHints extends KeyPanel implements HangulComposer.Listener {

    /**
     * Compatibility jamo to its spoken name; other characters are spoken as they are.
     */
    public static Map<Character, String> jamoNames = new HashMap<Character, String>();

    static {
        String jamo = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ"
                + "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣㆍ·‥";
        String[] names = {"기역", "쌍기역", "니은", "디귿", "쌍디귿", "리을", "미음", "비읍", "쌍비읍", "시옷",
                "쌍시옷", "이응", "지읒", "쌍지읒", "치읓", "키읔", "티읕", "피읖", "히읗",
                "아", "애", "야", "얘", "어", "에", "여", "예", "오", "와", "왜", "외", "요", "우", "워", "웨",
                "위", "유", "으", "의", "이", "아래아", "아래아", "쌍아래아"};
        for (int i = 0; i < names.length; i++) {
            jamoNames.put(jamo.charAt(i), names[i]);
        }
    }

    /**
     * Key, then the jamo it gives on the first, second, third press. 0x1318d is ㆍ flagged, which
     * the composer turns into its middle-dot marker medial.
     */
    static final int[][] KEY_JAMO = {
            {'1', 0x3163},
            {'2', 0x1318d},
            {'3', 0x3161},
            {'4', 0x3131, 0x314b, 0x3132},
            {'5', 0x3134, 0x3139},
            {'6', 0x3137, 0x314c, 0x3138},
            {'7', 0x3142, 0x314d, 0x3143},
            {'8', 0x3145, 0x314e, 0x3146},
            {'9', 0x3148, 0x314a, 0x3149},
            {'0', 0x3147, 0x3141}};

    /**
     * {first, second, combined}. Medials are matched as jamo codes, the markers as marker + 0x1161
     * (ㆍ 0x1119e, ‥ 0x111a2); the ‥ result is the marker itself.
     */
    static final int[][] COMBINATIONS = {
            {0x1175, 0x1119e, 0x1161},
            {0x1161, 0x1119e, 0x1163},
            {0x1161, 0x1175, 0x1162},
            {0x1163, 0x1175, 0x1164},
            {0x1119e, 0x1119e, 0x10041},
            {0x1119e, 0x1175, 0x1165},
            {0x111a2, 0x1175, 0x1167},
            {0x1165, 0x1175, 0x1166},
            {0x1167, 0x1175, 0x1168},
            {0x1119e, 0x1173, 0x1169},
            {0x111a2, 0x1173, 0x116d},
            {0x1173, 0x1119e, 0x116e},
            {0x116e, 0x1119e, 0x1172},
            {0x1173, 0x1175, 0x1174},
            {0x1169, 0x1175, 0x116c},
            {0x116c, 0x1119e, 0x116a},
            {0x116a, 0x1175, 0x116b},
            {0x116e, 0x1175, 0x1171},
            {0x1172, 0x1175, 0x116f},
            {0x116f, 0x1175, 0x1170},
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
            {0x11b8, 0x11ba, 0x11b9}};

    private final HangulSymbolComposer composer = new HangulSymbolComposer();

    private final Runnable commitTask = this::finishComposition;

    public KeyHints(Context context, SoftKeyboard keyboard, VoiceInputController voiceInput, int mode) {
        super(context, keyboard, voiceInput, mode);
        composer.setListener(this);
        composer.setKeepState(true);
        composer.setCompatMode(true);
        composer.setTable(KEY_JAMO);
        composer.setCombinations(COMBINATIONS);
    }

    private void finishComposition() {
        panelHandler.removeCallbacks(commitTask);
        composer.reset();
        composer.resetCycle();
    }

    /**
     * Digit keys feed the composer; every other key first commits the composition.
     */
    @Override
    boolean handleSpecialKey(char c, boolean longPressed) {
        if (c >= '0' && c <= '9') {
            int code = longPressed ? -1 : composer.getComponent(c, 0);
            if (code != -1) {
                composer.inputKey(code);
            }
            return true;
        }
        finishComposition();
        return super.handleSpecialKey(c, longPressed);
    }

    @Override
    public void onOutput(HangulComposer.ComposeEvent event) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        if (event instanceof HangulComposer.ClearEvent) {
            panelHandler.removeCallbacks(commitTask);
            ic.finishComposingText();
        } else if (event instanceof HangulComposer.TextEvent) {
            String text = ((HangulComposer.TextEvent) event).getText();
            ic.setComposingText(text, 1);
            if (!TextUtils.isEmpty(text)) {
                char last = text.charAt(text.length() - 1);
                InputSettings.getInstance().speak(SpeechMode.EditText,
                        jamoNames.containsKey(last) ? jamoNames.get(last) : String.valueOf(last));
            }
            panelHandler.removeCallbacks(commitTask);
            panelHandler.postDelayed(commitTask, commitMode.getMillis());
        }
    }

    @Override
    public void refreshInput() {
        super.refreshInput();
        finishComposition();
    }
}
