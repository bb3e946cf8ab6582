/*
 * Shows the saved common phrases as a spoken list menu and inserts the chosen one into the current
 * editor. It reuses ListMenuView's scrolling, touch and gesture handling, and changes what back
 * and the confirm gesture do, how an item is spoken and how keys act. MenuManager fills the list
 * with the phrases plus an edit entry placed last, then calls setupItemCallback. The callback then
 * commits the selected phrase's text, or opens the phrase editor when that last entry is chosen.
 */
package com.elvator.inputmethod;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.gesture.GestureRecognizer;
import com.elvator.common.gesture.TouchGestureDetector;
import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.activities.CommonphrasesSettings;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;
import com.elvator.support.R;

public class CommonPhrasesMenu extends ListMenuView {
    private MenuManager manager;
    private final SoftKeyboard keyboard;
    /**
     * The super constructor has already bound the default gestures. Field initializers such as
     * closeAction run after it returns, so these two calls replace its back and confirm bindings
     * with the closing and do-nothing listeners. Double tap stays bound to confirmAction.
     */
    public CommonPhrasesMenu(SoftKeyboard softKeyboard, MenuManager manager) {
        super(softKeyboard);
        this.keyboard = softKeyboard;
        this.manager = manager;
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_BACK, this.closeAction);
        this.gestureDetector.setAction(GestureRecognizer.GESTURE_CONFIRM, this.noopAction2);
    }

    /**
     * Hides the menu through MenuManager and asks it to speak the back prompt.
     */
    private TouchGestureDetector.ActionListener closeAction = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture action) {
            CommonPhrasesMenu.this.manager.hideMenu(true);
        }
    };

    private TouchGestureDetector.ActionListener noopAction2 = new TouchGestureDetector.ActionListener() {
        public void onTouchActionPerformed(MotionEvent event, GestureRecognizer.Gesture action) {}
    };

    @Override
    protected void announceCurrentItem() {
        String announce = this.items.get(this.selectedIndex).getText();
        StringBuilder spoken = new StringBuilder();

        // With serial numbers on, the position report goes before the item when
        // serialNumberAtFirst is set, and after the text and a comma otherwise. For example, with
        // 3 items and index 1 the report is formatted with 3 and 2.
        if (this.serialNumberEnabled) {
            if (this.serialNumberAtFirst) {
                spoken.append(keyboard.getString(R.string.clv_serial_num_report, this.items.size(), this.selectedIndex + 1));
            }else {
                spoken.append(announce);
                spoken.append(",");

                announce = keyboard.getString(R.string.clv_serial_num_report, this.items.size(), this.selectedIndex + 1);
            }
        }

        spoken.append(announce);

        if (InputSettings.getInstance().readBoolean(
                "AllowReportOperateTipInfo", true)) {
            if (KeyInterceptor.getInstance(context).isPhoneFeatureEnabled()) {
                // Number keys 1-9 open the first nine items, 0 opens the tenth
                int keyNumber = this.selectedIndex < 10 ? (this.selectedIndex == 9 ? 0 : (this.selectedIndex + 1)) : -1;

                // Index 4 gives key 5 and index 9 gives key 0. From index 10 on, no key hint is
                // spoken.
                if (keyNumber != -1) {
                    spoken.
                            append("[p2000]").
                            append(keyboard.getString(com.elvator.inputmethod.kc.R.string.key_open, keyNumber));
                }
            }
        }

        // Spoken in EditText speech mode, unlike the base menu.
        InputSettings.getInstance().speak(SpeechMode.EditText, spoken.toString());
        DeviceUtil.vibrate(this.context);
        AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
        this.drawView.invalidate();
    }

    /**
     * Arrow and enter keys act as in the base menu, except that left and right close the menu.
     * Digit keys then pick by position rather than by item id: key 1 selects index 0, key 9 index
     * 8 and key 0 index 9. The pick is confirmed at once.
     */
    @Override
    public void handleKeyCode(int keyCode) {
        TouchGestureDetector.ActionListener action = null;
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                action = confirmAction;
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                action = this.upAction;
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                action = this.downAction;
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                action = this.closeAction;
                break;
        }

        if (action != null) {
            action.onTouchActionPerformed(null, null);
        }

        if (KeyInterceptor.getInstance(this.context).isPhoneFeatureEnabled()) {
            int position = -1;
            switch (keyCode) {
                case KeyEvent.KEYCODE_0:
                    position = 9;
                    break;

                case KeyEvent.KEYCODE_1:
                    position = 0;
                    break;

                case KeyEvent.KEYCODE_2:
                    position = 1;
                    break;

                case KeyEvent.KEYCODE_3:
                    position = 2;
                    break;

                case KeyEvent.KEYCODE_4:
                    position = 3;
                    break;

                case KeyEvent.KEYCODE_5:
                    position = 4;
                    break;

                case KeyEvent.KEYCODE_6:
                    position = 5;
                    break;

                case KeyEvent.KEYCODE_7:
                    position = 6;
                    break;

                case KeyEvent.KEYCODE_8:
                    position = 7;
                    break;

                case KeyEvent.KEYCODE_9:
                    position = 8;
                    break;
            }

            // The size check skips digits beyond the list. With two phrases the list has three
            // entries, so key 3 reaches the trailing edit entry and opens the editor.
            if (position != -1 && this.items.size() > position) {
                this.selectedIndex = position;
                confirmAction.onTouchActionPerformed(null, null);
            }
        }
    }

    /**
     * Installs the insert callback only on the first call, with a null target; later calls keep
     * it. The lambda reads items and selectedIndex when it runs, so it follows the list that
     * setItems installed most recently.
     */
    public void setupItemCallback() {
        if (itemCallback == null) {
            super.setItemCallback(null,
                (aTarget, id) -> {
                    // The last item opens the phrase editor
                    if (this.selectedIndex == this.items.size() - 1) {
                        CommonphrasesSettings.start(manager.getSoftKeyboard());
                    } else {
                        PrivacyManager.getInstance().logCommonPhrases(this.context);
                        InputSettings.getInstance().speak(keyboard.getString(com.elvator.inputmethod.kc.R.string.phrase_inserted));

                        // Commits the phrase through the current input connection of the
                        // DrawView's keyboard. The menu is then hidden without speaking back,
                        // since the inserted prompt was already spoken.
                        CharSequence word = this.items.get(this.selectedIndex).getText();
                        SoftKeyboard.commitTextWithEffect(drawView.getSoftKeyboard().getCurrentInputConnection(),
                                null, word,
                                1);

                        manager.hideMenu(false);
                    }
            });
        }
    }
}
