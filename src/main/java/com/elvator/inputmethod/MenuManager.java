/*
 * Tracks which menu is showing, the shortcut list or the common-phrases list, and routes keys and
 * drawing to it. showMenu rebuilds the shortcut items from the current field text, the clipboard
 * and a stored verification code. showCommonPhrases loads the saved phrases and appends an edit
 * entry. Each show sets menuType, fills the menu with setItems and invalidates the DrawView.
 * hideMenu sets menuType to hide and detaches the listeners, after which draw and dispatchKeyCode
 * do nothing.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.elvator.common.DisplayInfo;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 管理通用功能菜单，和常用语菜单
 */
public class MenuManager {
    /**
     * Last code read by buildMenuItems; reset to empty when no code is offered.
     */
    public static String verificationCode = "";
    private enum MenuType {
        showMenu,
        showCommonphrases,
        hide
    }

    /**
     * Selects which menu draw and dispatchKeyCode use; hide makes both do nothing.
     */
    private MenuType menuType = MenuType.hide;
    /**
     * Both menus are created on their first show and reused afterward.
     */
    private ListMenuView listMenu = null;
    private CommonPhrasesMenu commonPhrasesMenu = null;
    private SoftKeyboard keyboard;

    public MenuManager(SoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * 构建选择菜单中的元素
     */
    private ArrayList<MenuItem2> buildMenuItems() {
        // Starts with every item valid, clears the ones that depend on conditions, then enables
        // them case by case. Ids 9, 16, 17 and 20 are never cleared, so they are always listed.
        // The output keeps the array's order, not id order.
        ArrayList<MenuItem2> items = new ArrayList<>();
        // symbolMode is read from the voice controller's DrawView; without either, it stays false.
        boolean symbolMode = false;
        VoiceInputController controller = VoiceInputController.getInstance();
        if (controller != null) {
            DrawView view = controller.getDrawView();
            symbolMode = view != null ? view.isSymbolMode() : false;
        }

        // Each item's id is also its index in the validity array below
        MenuItem2 menuItems[] = {
                new MenuItem2(keyboard.getString(R.string.copy), 5),
                new MenuItem2(keyboard.getString(R.string.append_replication), 6),
                new MenuItem2(keyboard.getString(com.elvator.support.R.string.unselect), 7),
                new MenuItem2(keyboard.getString(R.string.paste_2), 8),
                new MenuItem2(keyboard.getString(R.string.delete_all), 10),
                new MenuItem2(keyboard.getString(R.string.paste_sms_verificat_1), 19),
                new MenuItem2(keyboard.getString(R.string.clipboard_manager), 20),
                new MenuItem2(keyboard.getString(R.string.common_phrases), 9),
                new MenuItem2(keyboard.getString(R.string.copy_all), 1),
                new MenuItem2(keyboard.getString(R.string.broadcast_current_c), 0),
                new MenuItem2(keyboard.getString(R.string.copy_content_before), 2),
                new MenuItem2(keyboard.getString(R.string.copy_content_behind), 3),
                new MenuItem2(keyboard.getString(R.string.select_copy_start_p), 4),
                new MenuItem2(keyboard.getString(R.string.voice_input), 11),
                new MenuItem2(keyboard.getString(R.string.back_to_spotlight_d), 12),
                new MenuItem2(keyboard.getString(R.string.return_to_previous_1), 13),
                new MenuItem2(keyboard.getString(R.string.popup_app_menu), 14),
                new MenuItem2(keyboard.getString(R.string.enter_straight_poin), 15),
                new MenuItem2(keyboard.getString(R.string.broadcast_clipboard), 18),
                new MenuItem2(keyboard.getString(R.string.back_to_previous_in), 16),
                new MenuItem2(keyboard.getString(R.string.return_to_previous), 17)};

        // Indexed by id, with one slot per item for ids 0 through 20.
        boolean[] isItemValidArray = new boolean[menuItems.length];
        Arrays.fill(isItemValidArray, true);
        isItemValidArray[0] = false;
        isItemValidArray[18] = false;
        isItemValidArray[1] = false;
        isItemValidArray[10] = false;
        isItemValidArray[4] = false;
        isItemValidArray[5] = false;
        isItemValidArray[6] = false;
        isItemValidArray[7] = false;
        isItemValidArray[3] = false;
        isItemValidArray[2] = false;
        InputConnection connection = keyboard.getCurrentInputConnection();
        if (connection != null) {
            ExtractedText textContent = connection.getExtractedText(new ExtractedTextRequest(), 0);
            // Items 0, 1, 2, 3 and 10 need non-empty field text. Items 5, 6 and 7 also need a
            // recorded selection start and symbolMode false. Without a selection start, item 4 is
            // offered instead (API 9 and up).
            if (textContent != null && !android.text.TextUtils.isEmpty(textContent.text)) {
                isItemValidArray[0] = isItemValidArray[2] = isItemValidArray[3] = true;
                isItemValidArray[1] = true;
                isItemValidArray[10] = true;
                if (!symbolMode) {
                    if (com.elvator.inputmethod.gesture.BaseInputHandler.selectionStart != -1) {
                        isItemValidArray[5] = true;
                        isItemValidArray[6] = true;
                        isItemValidArray[7] = true;
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                        isItemValidArray[4] = true;
                    }
                }
            }
        }

        // Voice input is hidden in symbol mode, and ids 12 to 15 are never offered.
        isItemValidArray[11] = !symbolMode;
        isItemValidArray[12] = false;
        isItemValidArray[13] = false;
        isItemValidArray[14] = false;
        isItemValidArray[15] = false;
        // The time and code come from system settings first. If DisplayInfo records a newer time,
        // the InputSettings code and that time replace them. Long.valueOf throws
        // NumberFormatException if the stored time string is not a number.
        long lastVerificationUpdateTime = android.provider.Settings.System.getLong(
                keyboard.getContentResolver(), "dm_verification_time", 0L);
        verificationCode = android.provider.Settings.System.getString(
                keyboard.getContentResolver(), "dm_verification_code");
        long verifTime = Long.valueOf(DisplayInfo.getInstance().getString("dm_verification_time", "0"));
        if (verifTime > lastVerificationUpdateTime) {
            verificationCode = com.elvator.inputmethod.settings.InputSettings.getInstance().readString("dm_verification_code", null);
            lastVerificationUpdateTime = verifTime;
        }
        // The verification code is offered for ten minutes
        if (android.text.TextUtils.isEmpty(verificationCode)
                || System.currentTimeMillis() - lastVerificationUpdateTime >= 600000L) {
            // For example, a code stored 599999 ms ago is listed and one stored 600000 ms ago is
            // not. A null or empty code is hidden whatever its age.
            isItemValidArray[19] = false;
            verificationCode = "";
        } else {
            isItemValidArray[19] = true;
        }
        String executeClipText = ClipHelper.getInstance().getClipText(keyboard);
        // Paste and speaking the clipboard appear only when the clip text is non-empty.
        isItemValidArray[8] = isItemValidArray[18] = !TextUtils.isEmpty(executeClipText);
        items.clear();
        for (MenuItem2 item : menuItems) {
            if (isItemValidArray[item.getId()]) {
                // Only ids 19 and 8 get new text: the paste labels followed by the code or the
                // clip text. setText changes MenuItem2 objects that are created fresh on each
                // call.
                if (item.getId() == 19) {
                    item.setText(keyboard.getString(R.string.paste_sms_verificat) + verificationCode);
                } else if (item.getId() == 8) {
                    item.setText(keyboard.getString(R.string.paste) + executeClipText);
                }
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Requests a redraw so draw paints or clears the menu; skipped when the keyboard has no
     * DrawView.
     */
    private void invalidateView() {
        View drawView = keyboard.getDrawView();
        if (drawView != null) {
            drawView.invalidate();
        }
    }

    /**
     * Removes the listeners that bindDrawView set, so gestures stop reaching the list after it
     * hides.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void unbindTouchListeners() {
        DrawView drawView = keyboard.getDrawView();
        if (drawView != null) {
            drawView.setOnTouchListener(null);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                drawView.setOnHoverListener(null);
        }
    }

    /**
     * Rebinds only the shortcut list's listeners, and only after that list has been created.
     */
    public void refresh() {
        if (this.listMenu != null) {
            this.listMenu.refreshView();
        }
    }

    /**
     * Keys are dropped while menuType is hide. Each show method creates its menu before setting
     * its state, so the menu used here is non-null.
     */
    public void dispatchKeyCode(int keyCode) {
        if (this.menuType == MenuType.showMenu) {
            this.listMenu.handleKeyCode(keyCode);
        } else if (this.menuType == MenuType.showCommonphrases) {
            this.commonPhrasesMenu.handleKeyCode(keyCode);
        }
    }

    public void draw(Canvas canvas) {
        if (this.menuType == MenuType.showMenu) {
            this.listMenu.draw(canvas);
        } else if (this.menuType == MenuType.showCommonphrases) {
            this.commonPhrasesMenu.draw(canvas);
        }
    }

    /**
     * Speaks the list title first, then builds and binds the list, installs the handler's callback
     * with the handler as target, redraws and logs the show. The serial-number settings default to
     * off and, when on, to the front position.
     */
    public void showMenu(BaseInputHandler handler, boolean bindListeners) {
        InputSettings.getInstance().speak(this.keyboard.getString(R.string.shortcut_action_lis));
        this.menuType = MenuType.showMenu;
        if (this.listMenu == null) {
            this.listMenu = new ListMenuView(this.keyboard);
        }
        boolean serialNumberEnabled = InputSettings.getInstance().readBoolean("SerialNumberPromptEnabled", false);
        boolean serialNumberAtFirst = InputSettings.getInstance().readBoolean("SerialNumberPromptAtFirst", true);
        this.listMenu.setSerialNumberOptions(serialNumberEnabled, serialNumberAtFirst);
        // The list is rebuilt on every show, so validity reflects the current text, clipboard and
        // code. Listeners are bound only when bindListeners is true.
        this.listMenu.setItems(buildMenuItems(), bindListeners);
        // The callback is replaced on every show, whereas CommonPhrasesMenu installs its own only
        // once.
        this.listMenu.setItemCallback(handler, handler.callback);
        invalidateView();
        PrivacyManager.getInstance().logShowPopupMenu(this.keyboard);
    }

    /**
     * The menu objects keep their items and selection; the next show resets them through setItems.
     */
    public void hideMenu(boolean speakBack) {
        this.menuType = MenuType.hide;
        unbindTouchListeners();
        invalidateView();
        // Only speaks "back" when speakBack is true.
        if (speakBack) {
            InputSettings.getInstance().speak(this.keyboard.getString(R.string.back));
        }
    }

    public void announceShortcutOperation() {
        InputSettings
                .getInstance()
                .speak(
                        this.keyboard.getString(R.string.shortcut_operation));
    }

    public SoftKeyboard getSoftKeyboard() {
        return this.keyboard;
    }

    public boolean isShowing() {
        return this.menuType != MenuType.hide;
    }

    public void showCommonPhrases() {
        this.menuType = MenuType.showCommonphrases;
        if (this.commonPhrasesMenu == null) {
            this.commonPhrasesMenu = new CommonPhrasesMenu(this.keyboard, this);
        }

        List<MenuItem2> items = new ArrayList<MenuItem2>();
        Cursor c = com.elvator.inputmethod.activities.CommonphrasesProvider
                .queryCommonphrases();
        // Reads the id from column 0 and the text from column 1 of each row, then closes the
        // cursor.
        while (c.moveToNext()) {
            int id = c
                    .getInt(0);
            String text = c
                    .getString(1);
            items.add(new MenuItem2(text, id));
        }
        c.close();
        // Must stay last: CommonPhrasesMenu opens the editor when the last index is chosen,
        // whatever its id.
        items.add(new MenuItem2(this.keyboard.getString(R.string.edit_common_phrases), -1));

        InputSettings.getInstance().speak(this.keyboard.getString(R.string.list_of_frequently));
        boolean serialNumberEnabled = InputSettings.getInstance().readBoolean("SerialNumberPromptEnabled", false);
        boolean serialNumberAtFirst = InputSettings.getInstance().readBoolean("SerialNumberPromptAtFirst", true);
        this.commonPhrasesMenu.setSerialNumberOptions(serialNumberEnabled, serialNumberAtFirst);
        // Listeners are always bound here. setupItemCallback then installs the insert callback if
        // none is set yet.
        this.commonPhrasesMenu.setItems(items, true);
        this.commonPhrasesMenu.setupItemCallback();
        invalidateView();
    }
}
