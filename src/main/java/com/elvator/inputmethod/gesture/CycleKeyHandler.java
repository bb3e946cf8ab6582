/*
 * Multi-tap letter entry: each press of 1 to 9 shows a letter from KeyHandler.keypadLetters as
 * composing text and speaks it. Pressing the same key again advances through that key's letters,
 * and pressing a different key finishes the composing text and starts a new letter. commitRunnable
 * finishes the letter after a delay taken from commitMode. pendingCommit and lastKeyCode are
 * shared by handleNavigationKey, the delayed runnable and isVoiceEnabled.
 */
package com.elvator.inputmethod.gesture;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.elvator.common.DeviceUtil;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.settings.InputSettings;

public class CycleKeyHandler extends KeyPanel
{
    /**
     * -1 means no letter is being composed; any other value is the key code whose letters are
     * cycling.
     */
    private int lastKeyCode = -1;

    private int cycleIndex = 0;

    private boolean pendingCommit = false;

    /**
     * Ends the composing text, keeping the letter shown, and resets lastKeyCode so the next press
     * starts a new letter.
     */
    private Runnable commitRunnable = () -> {
        pendingCommit = false;
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }

        lastKeyCode = -1;
    };

    public CycleKeyHandler(Context context, SoftKeyboard keyboard, VoiceInputController controller, boolean num) {
        super(context, keyboard, controller, num ? 13 : 14);
    }

    @Override
    public boolean isSwallowedKey(int keyCode, KeyEvent event)
    {
        // Swallows 0 to 9, but handleNavigationKey returns false for 0.
        return keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
    }

    @Override
    public boolean handleNavigationKey(int keyCode, KeyEvent event)
    {
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
            InputConnection ic = keyboard.getCurrentInputConnection();
            if (lastKeyCode != -1 &&
                    lastKeyCode != keyCode) {
                lastKeyCode = -1;
                ic.finishComposingText();
            }
            if (lastKeyCode == -1 || lastKeyCode == keyCode) {
                // keyCode - KEYCODE_0 is the digit itself, so key 2 reads keypadLetters[2].
                String text = KeyHandler.keypadLetters[keyCode - KeyEvent.KEYCODE_0];
                if (lastKeyCode == -1) {
                    lastKeyCode = keyCode;
                    cycleIndex = 0;
                }
                else {
                    // For an entry of three letters, repeated presses give the indexes 0, 1, 2, 0.
                    cycleIndex = (cycleIndex + 1) % text.length();
                }

                char c = text.charAt(cycleIndex);
                if (CharCommitter.uppercase) {
                    c = Character.toUpperCase(c);
                }
                String letter = String.valueOf(c);
                ic.setComposingText(letter, 1);
                InputSettings.getInstance().speak(keyCode == KeyEvent.KEYCODE_1 ? DeviceUtil.getCharSpeech(keyboard, c) : letter);
                pendingCommit = true;
                // Each press cancels the scheduled commit and schedules it again, so the delay
                // restarts from the last press.
                panelHandler.removeCallbacks(commitRunnable);
                panelHandler.postDelayed(commitRunnable, commitMode.getMillis());
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean isVoiceEnabled()
    {
        // A pending letter is committed by posting the runnable, and true is returned without
        // asking the parent class.
        if (pendingCommit) {
            panelHandler.removeCallbacks(commitRunnable);
            panelHandler.post(commitRunnable);
            return true;
        }
        return super.isVoiceEnabled();
    }
}
