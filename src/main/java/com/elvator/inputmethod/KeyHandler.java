/*
 * Translates hardware key events into input-method actions. onKeyDown and onKeyUp each run a long
 * chain of early-return checks, and the first branch that decides a key returns true to consume it
 * or false to leave it to the app and system. Most keys are split across the pair: the down side
 * marks state (backPending, panelKeyPending, isSpecialKeyPending, hold counters) that the matching
 * up side reads and clears, so the two chains must stay in step. Static device flags, filled once
 * by initDeviceFlags from the device key and Build.MODEL, turn whole branches on and off. Text
 * reaches the editor through SoftKeyboard.commitTextToKeyboard, and other keys go out through
 * sendEditorKey, sendShortcutKey broadcasts or tasks posted on InputSettings.handler.
 */
package com.elvator.inputmethod;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import b.b.a.StorageUtils;
import com.elvator.common.DeviceUtil;
import com.elvator.common.DisplayInfo;
import com.elvator.inputmethod.activities.ClipsPopup;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.gesture.CharCommitter;
import com.elvator.inputmethod.gesture.CursorKeyHandler;
import com.elvator.inputmethod.gesture.CycleKeyHandler;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;
import com.elvator.phoneapp.IPhoneService;

import java.text.MessageFormat;
import java.util.Random;

/**
 * 按键处理器，处理 onKeyDown 和 onKeyUp 事件
 */
public class KeyHandler {

    private final SoftKeyboard keyboard;
    /**
     * Default shared preferences of the keyboard context; this class reads and writes only
     * LONG_PRESSED_PROMPT through it, in startLongPress.
     */
    private final SharedPreferences prefs;

    // ==================== 静态字段 ====================
    public static String[] keypadLetters = { " ", ",.?!", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz" };
    /**
     * Characters for keys 1 to 9 on the menu keyboard of special devices, indexed by keyCode minus
     * KEYCODE_1; the ninth entry is a newline, which onKeyUp sends as an Enter key instead of
     * committing it as text.
     */
    private static String punctuationChars = " ,.?:;!@\n";
    /**
     * IME action that sendEditorKey performs for Enter; it is static and read on every Enter, so
     * it must be set for the current editor before Enter arrives.
     */
    public static int editorAction = 0;
    /**
     * When true and editorAction is IME_ACTION_NONE, sendEditorKey skips performEditorAction and
     * sends only the raw Enter key events.
     */
    public static boolean imeOptionsLocked = false;
    /**
     * Package of the current app, set from outside through setCurrentPackage; the com.tencent.mm
     * hold, the W800 launcher check, touch exploration and the Enter branch of onKeyUp compare
     * against it.
     */
    private static String currentPackage = null;
    /**
     * While true and the phone is off hook, handleDtmfKey takes digit, star and pound keys; it
     * turns itself off when any other call state is seen, until setCallFlags sets it again.
     */
    static boolean isCallKeyMode;
    static boolean isCallDtmfMode = true;
    /**
     * Down time of the last event built by sendKeyDown; sendKeyUp reuses it so the up event
     * carries the same down time and the pair reads as one press.
     */
    private static long lastDownTime;

    // 设备标志
    private static boolean isGn600Device;
    /**
     * The device flags are static and written by initDeviceFlags; apart from the four assigned
     * directly there, each is only ever set to true, so a flag raised by an earlier instance stays
     * raised.
     */
    private static boolean isKonkaK77Device;
    private static boolean isW800Device;
    public static boolean isRockchipBoxDevice;
    private static boolean isPhilipsT939Device;
    private static boolean isU2013Model;
    private static boolean isSchW2013Model;
    private static boolean isChanghongA9800Device;
    private static boolean isDesayTs928Device;
    private static boolean isM678aModel;
    private static boolean isW2014Model;
    private static boolean isW9388Device;
    private static boolean isW601Model;
    private static boolean isW789Model;
    private static boolean isTm1Model;
    private static boolean isRatech72Device;
    private static boolean isW808Device;
    private static boolean isBowayF3Device;
    private static boolean isUnistarQ168Device;
    private static boolean isLenovoA588tDevice;
    private static boolean isNiaoK13Device;
    private static boolean isUW2015Device;
    private static boolean isW900Device;
    private static boolean isW900sDevice;
    private static boolean isTangweiTw2015Device;
    private static boolean isSmW2015Device;
    private static boolean isXiangmiW518Device;
    public static boolean isMyDm2016Device;
    private static boolean isSmW2015Family;
    private static boolean isOukiT77Device;
    private static boolean isW909Device;
    public static boolean isHtF8Device;
    private static boolean isJklA28Device;
    public static boolean isNoainDevice;
    public static boolean isN11Device;
    public static boolean isHtF8SimpleDevice;
    public static boolean isSmW2016Device;
    public static boolean isSmG1600Device;
    public static boolean isSmW2017Device;
    public static boolean isHc15Device;
    public static boolean isCoobeX909Device;
    public static boolean isCommonSpecialDevice;
    public static boolean isV5Device;
    public static boolean isSmG1650Device;
    public static boolean isSmW2018Device;
    public static boolean isPhilipsS351fDevice;
    public static boolean isSmW2019Device;
    public static boolean isSmG9298Device;
    private static boolean isGtB5510Device;
    private static boolean isSonyK17iDevice;
    private static boolean isGtB5330Device;
    private static boolean isHtcChachaDevice;

    // ==================== 按键缓存 ====================
    private SparseArray<String> songKeyLabels = new SparseArray<>();
    /**
     * Key code to spoken label maps built in initDeviceFlags; a key with a song label is announced
     * on release but passed on to the system, while the mute key is consumed on both edges and
     * announced on release.
     */
    private SparseArray<String> muteKeyLabels = new SparseArray<>();
    /**
     * Key code to character code for keys typed without Shift; a key that is missing reads back as
     * 0, which commitKeyChar treats as no character.
     */
    private SparseIntArray plainKeyCodes = new SparseIntArray();
    /**
     * Same mapping for keys typed with Shift; it has no entry for key code 61, so Shift with that
     * key commits nothing while the unshifted table does map it.
     */
    private SparseIntArray shiftedKeyCodes = new SparseIntArray();
    /**
     * Per-key minimum gap in milliseconds between two presses of the same key, filled only on some
     * devices; a key with no entry reads as 0 and is never filtered.
     */
    private SparseIntArray keyRepeatDelays = new SparseIntArray();

    // ==================== 按键防抖状态 ====================
    private int lastDownKeyCode = 0;
    /**
     * Down and up edges keep separate last-key and last-time pairs, so filtering a repeated down
     * does not decide whether the following up passes.
     */
    private int lastUpKeyCode = 0;
    private long lastDownKeyTime = 0;
    private long lastUpKeyTime = 0;
    private String symbolChars = "`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?";

    // ==================== 音量键状态 ====================
    private long lastVolumeUpTime = -1;
    /**
     * -1 means no first release is waiting; a release within 300 ms of the stored time counts as a
     * double click and puts it back to -1.
     */
    private long lastVolumeDownTime = -1;
    /**
     * Downs seen for each volume key during the current hold, auto-repeats included; onKeyUp
     * zeroes them, and more than 10 starts a long press.
     */
    private int volumeUpPressCount = 0;
    private int volumeDownPressCount = 0;
    /**
     * Set once a long press of that volume key has started, so one hold starts it only once and
     * its release does not also post a single click.
     */
    private boolean volumeUpLongPressed = false;
    private boolean volumeDownLongPressed = false;

    // 广播Action常量
    public static String softRightKeyAction = "com.elvator.action.keycode_soft_right";
    /**
     * Broadcast actions sent with no target package: soft-right after each SOFT_RIGHT sent through
     * sendEditorKey, volume-up when special devices release volume up while ringing, and the
     * double-click one for a volume-down double click during a call when the phone package is
     * installed.
     */
    public static String volumeUpPressedAction = "com.elvator.action.volumeup_pressed";
    public static String volumeDownDbclickAction = "com.elvator.action.volumedown_dbclick";

    // 延迟回调
    private Runnable volumeUpClickTask = new Runnable() {
        @Override
        public void run() { sendEditorKey(keyboard, KeyEvent.KEYCODE_VOLUME_UP); }
    };
    /**
     * Single-click actions for the volume keys, posted 300 ms after a release and removed if a
     * second release comes first, which turns the pair into a double click instead.
     */
    private Runnable volumeDownClickTask = new Runnable() {
        @Override
        public void run() { sendEditorKey(keyboard, KeyEvent.KEYCODE_VOLUME_DOWN); }
    };
    /**
     * Fires 500 ms after a single Enter release on special devices when no second release came: it
     * clears the click count and reads the current text aloud.
     */
    private Runnable delayedEnterTask = new Runnable() {
        @Override
        public void run() {
            enterClickCount = 0;
            BaseInputHandler.speakCurrentText(keyboard);
        }
    };

    // ==================== 已有状态 ====================
    private int lastKeyCode = 0;
    /**
     * Code and event time of the last key that got past the early checks of onKeyUp; a Space or
     * Enter down within 3000 ms after an Alt-type key uses them to start the combined action.
     */
    private long lastKeyTime = 0;
    /** When the last preset DTMF character handleDtmfKey posted is sent. */
    private long dtmfSendTime = 0;
    /**
     * Set on the down of a Space or Enter that follows an Alt-type key and required by onKeyUp
     * before it runs the combined action; every down that reaches that check clears it first.
     */
    private boolean isSpecialKeyPending = false;

    // Shift 按住状态
    private boolean shiftLeftHeld = false;
    /**
     * Each reflects whether the latest key down was that Shift key, so any other key pressed
     * during the hold clears it and the Shift release no longer acts.
     */
    private boolean shiftRightHeld = false;

    /**
     * Last character computed by commitKeyChar, 0 included, used to turn a second consecutive
     * opening quote into a closing one.
     */
    private char lastChar = 0;

    // # 键 (Key 18) 长按计数
    private int poundLongPressCount = 0;
    // * 键 (Key 17) 长按计数
    private int starLongPressCount = 0;
    // D-pad Enter 长按计数
    private int dpadEnterCount = 0;
    // 单次触发标志
    private boolean poundLongPressTriggered = false;
    /**
     * Mark that a long press of star or pound already ran during this hold, so the release skips
     * its short action; each is cleared on its release or by a down of another key.
     */
    private boolean starLongPressTriggered = false;
    /**
     * Set once a held Enter on a special device has started the long press, so its release skips
     * the click logic.
     */
    private boolean enterLongTriggered = false;
    /**
     * Enter releases counted toward a double click on special devices; the second release or
     * delayedEnterTask puts it back to 0.
     */
    private int enterClickCount = 0;

    // ==================== 长按状态 ====================
    private int longPressKeyCode = -1;
    /**
     * Shortcut key and type recorded by startLongPress; while longPressPending is true, the next
     * onKeyUp of any key sends them once and clears the flag.
     */
    private int longPressType = -1;
    private boolean longPressPending = false;

    // ==================== 辅助功能状态 ====================
    private int touchExplorationState = 0;
    /**
     * When true, the next isTouchExplorationActive call reloads TouchExplorationState from config
     * and caches it; onKeyUp sets this back to true when it reaches its ordinary path.
     */
    private boolean touchStateUnchecked = true;
    private TelephonyManager telephonyManager = null;
    /**
     * Event time of the last key that shouldAcceptKey let through; keys within 5000 ms of it also
     * pass and push it forward.
     */
    private long lastBackTime = 0;
    /**
     * Set by a Back or Menu down that will hide the keyboard and read by the matching up; every
     * down that gets past the repeat filter clears it first.
     */
    private boolean backPending = false;
    /**
     * Set when keypadKeyboard, fullKeyboard or characterKeyboard swallowed the key down.
     */
    private boolean panelKeyPending = false;
    /**
     * Enter downs counted during one hold in com.tencent.mm; the release resets it.
     */
    private int tencentPressCount = 0;
    /**
     * Keeps the type-4 shortcut of some device-specific Enter and Tab branches to one per hold
     * while downs repeat; the start of onKeyUp resets it.
     */
    private boolean singleShotDone = false;
    /**
     * Hold state in com.tencent.mm: 0 idle, 1 after GotSpeakButton was seen and StartSearchKey
     * set, 2 after a DPAD_CENTER down was injected and waits for its up.
     */
    private int tencentSpeakState = 0;

    // ==================== 构造 ====================
    public KeyHandler(SoftKeyboard keyboard) {
        // The keyboard must be stored before initDeviceFlags runs, since it reads strings and the
        // telephony service through it.
        this.keyboard = keyboard;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(keyboard);
        initDeviceFlags();
    }

    // ==================== 静态工具方法 ====================
    public static void deleteBeforeCursor(InputConnection ic) {
        ic.getTextBeforeCursor(10, 0);
        ic.deleteSurroundingText(1, 0);
    }

    /**
     * Sends one editor key through the current input connection and does nothing when there is
     * none; Enter and Delete get extra steps, and every other code goes out as a down-up pair.
     */
    public static void sendEditorKey(SoftKeyboard keyboard, int keyCode) {
        // 1000 is no key: it asks for the notification bar (InputServiceForApp's openNotificationBar).
        if (keyCode == 1000) {
            try {
                Object statusBar = keyboard.getSystemService("statusbar");
                statusBar.getClass().getMethod("expandNotificationsPanel").invoke(statusBar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                deleteBeforeCursor(ic);
                ClipHelper clipHelper = ClipHelper.getInstance();
                clipHelper.onDelete();
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Enter first announces the label of editorAction and, for a Send action, asks the
                // phone service, when present, to play a sound; a RemoteException is printed and
                // ignored.
                String actionLabel = SoftKeyboard.getImeActionLabel(keyboard, editorAction);
                InputSettings.getInstance().speak(actionLabel);
                if (editorAction == EditorInfo.IME_ACTION_SEND) {
                    IPhoneService phoneService = InputSettings.getInstance().getPhoneService();
                    if (phoneService != null) {
                        try {
                            phoneService.playSound(50, 1.0F, 1.0F, false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // performEditorAction runs for every action except NONE while imeOptionsLocked;
                // raw Enter events follow only for NONE, DONE and UNSPECIFIED, so an editor with a
                // Send or Search action gets the action alone.
                if (!imeOptionsLocked || editorAction != EditorInfo.IME_ACTION_NONE) {
                    ic.performEditorAction(editorAction);
                }
                if (editorAction == EditorInfo.IME_ACTION_NONE ||
                    editorAction == EditorInfo.IME_ACTION_DONE ||
                    editorAction == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    keyboard.sendDownUpKeyEvents(keyCode);
                }
            } else {
                keyboard.sendDownUpKeyEvents(keyCode);
                // The headset hook key is followed by a CALL down-up pair.
                if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                    keyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_CALL);
                }
            }
            if (keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
                keyboard.sendBroadcast(new Intent(softRightKeyAction));
            }
            // Any key sent through a live connection clears the shared selection start.
            BaseInputHandler.selectionStart = -1;
        }
    }

    /**
     * Sends only a key down and records its time; callers must pair it with sendKeyUp for the same
     * key, as the com.tencent.mm hold in onKeyDown and onKeyUp does.
     */
    public static void sendKeyDown(SoftKeyboard keyboard, int keyCode) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            long time = lastDownTime = SystemClock.uptimeMillis();
            ic.sendKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD));
        }
    }

    public static void sendKeyUp(SoftKeyboard keyboard, int keyCode) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            long time = SystemClock.uptimeMillis();
            ic.sendKeyEvent(new KeyEvent(time, lastDownTime, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD));
        }
    }

    public static void setCurrentPackage(String packageName) { currentPackage = packageName; }

    /**
     * Sets the DTMF key mode read by handleDtmfKey together with the companion call flag.
     */
    public static void setCallFlags(boolean callKeyMode, boolean callDtmfMode) {
        isCallKeyMode = callKeyMode;
        isCallDtmfMode = callDtmfMode;
    }

    public static String getCurrentPackage() { return currentPackage; }

    // ==================== 设备检测 ====================

    /**
     * 检查特殊设备
     */
    public static boolean isSpecialDevice() {
        // True when any model flag below is set; onKeyDown and onKeyUp then take the
        // numeric-keypad path, where digits, star, pound and Enter act on release and holds are
        // counted on repeated downs.
        return isGn600Device || isW800Device || isPhilipsT939Device || isU2013Model
                || isSchW2013Model || isChanghongA9800Device || isDesayTs928Device
                || isM678aModel || isW2014Model || isW9388Device || isW601Model
                || isW789Model || isTm1Model || isRatech72Device || isW808Device
                || isBowayF3Device || isUnistarQ168Device || isLenovoA588tDevice
                || isNiaoK13Device || isUW2015Device || isW900Device || isW900sDevice
                || isTangweiTw2015Device || isSmW2015Device || isXiangmiW518Device
                || isKonkaK77Device || isMyDm2016Device || isNoainDevice || isSmW2015Family
                || isOukiT77Device || isW909Device || isHtF8Device || isJklA28Device
                || isN11Device || isHtF8SimpleDevice
                || isSmW2016Device || isSmG1600Device
                || isHc15Device || isSmW2017Device || isV5Device
                || isSmG1650Device || isSmW2018Device || isSmW2019Device
                || isPhilipsS351fDevice || isSmG9298Device || isRockchipBoxDevice;
    }

    private static boolean isMenuKeyOnSpecial(int keyCode) {
        // Menu counts as a keyboard key only when isMyDm2016Device is set: its down refreshes the
        // editor and its up is consumed while the keyboard shows, and the Back/Menu hide path
        // leaves Menu out.
        if (keyCode == KeyEvent.KEYCODE_MENU && isMyDm2016Device) {
            return true;
        }
        return false;
    }

    /**
     * Builds the key tables and the device flags from DeviceUtil.getDeviceKey and Build.MODEL,
     * then loads repeat delays for some devices and fetches the telephony service; most flags
     * compare the whole key with equals, a few use startsWith or the model alone.
     */
    private void initDeviceFlags() {
        String fullDeviceKey = null;
        // Each table is cleared before it is filled, so a second call rebuilds it instead of
        // keeping entries from the first.
        songKeyLabels.clear();
        songKeyLabels.put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, keyboard.getString(R.string.previous_song));
        songKeyLabels.put(KeyEvent.KEYCODE_MEDIA_NEXT, keyboard.getString(R.string.the_latter_song));
        songKeyLabels.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keyboard.getString(R.string.song_paused));

        muteKeyLabels.clear();
        muteKeyLabels.put(KeyEvent.KEYCODE_MUTE, keyboard.getString(R.string.mute_to_prevent_mi));

        plainKeyCodes.clear();
        // Keys listed here type a character without Shift; codes 29 to 54 are left out because
        // commitKeyChar derives their letters by arithmetic.
        plainKeyCodes.put(7, 48);
        plainKeyCodes.put(8, 49);
        plainKeyCodes.put(9, 50);
        plainKeyCodes.put(10, 51);
        plainKeyCodes.put(11, 52);
        plainKeyCodes.put(12, 53);
        plainKeyCodes.put(13, 54);
        plainKeyCodes.put(14, 55);
        plainKeyCodes.put(15, 56);
        plainKeyCodes.put(16, 57);
        plainKeyCodes.put(68, 96);
        plainKeyCodes.put(69, 45);
        plainKeyCodes.put(71, 91);
        plainKeyCodes.put(72, 93);
        plainKeyCodes.put(73, 92);
        plainKeyCodes.put(75, 39);
        plainKeyCodes.put(55, 44);
        plainKeyCodes.put(56, 46);
        plainKeyCodes.put(76, 47);
        plainKeyCodes.put(74, 59);
        plainKeyCodes.put(70, 61);
        plainKeyCodes.put(62, 32);
        plainKeyCodes.put(61, 9);

        shiftedKeyCodes.clear();
        shiftedKeyCodes.put(7, 41);
        shiftedKeyCodes.put(8, 33);
        shiftedKeyCodes.put(9, 64);
        shiftedKeyCodes.put(10, 35);
        shiftedKeyCodes.put(11, 36);
        shiftedKeyCodes.put(12, 37);
        shiftedKeyCodes.put(13, 94);
        shiftedKeyCodes.put(14, 38);
        shiftedKeyCodes.put(15, 42);
        shiftedKeyCodes.put(16, 40);
        shiftedKeyCodes.put(68, 126);
        shiftedKeyCodes.put(69, 95);
        shiftedKeyCodes.put(71, 123);
        shiftedKeyCodes.put(72, 125);
        shiftedKeyCodes.put(73, 124);
        shiftedKeyCodes.put(75, 34);
        shiftedKeyCodes.put(55, 60);
        shiftedKeyCodes.put(56, 62);
        shiftedKeyCodes.put(76, 63);
        shiftedKeyCodes.put(74, 58);
        shiftedKeyCodes.put(70, 43);
        shiftedKeyCodes.put(62, 32);

        // The device key is logged once so the exact string can be matched against the comparisons
        // below.
        fullDeviceKey = DeviceUtil.getDeviceKey();
        DeviceUtil.log("Util_", "key:" + fullDeviceKey);

        // These four flags are assigned directly, true or false, unlike the rest, and select the
        // hardware-keyboard branches for number and letter modes and the wheel key.
        isGtB5510Device = fullDeviceKey.equals("samsung_GT-B5510_GT-B5510");
        isSonyK17iDevice = fullDeviceKey.equals("Sony Ericsson_SK17i_SK17i_1250-2205");
        isGtB5330Device = fullDeviceKey.startsWith("samsung_GT-B5330_");
        isHtcChachaDevice = fullDeviceKey.equals("HTC_HTC A810e_htc_chacha");
        if (fullDeviceKey.startsWith("GiONEE_GiONEE GN600_")) {
            isGn600Device = true;
        }
        if (fullDeviceKey.equals("GiONEE_W800_GiONEE")) {
            isW800Device = true;
        }
        if (fullDeviceKey.startsWith("Philips_Philips T939_")) {
            isPhilipsT939Device = true;
        }
        if (fullDeviceKey.startsWith("Changhong_Changhong A9800")) {
            isChanghongA9800Device = true;
        }
        // These checks use Build.MODEL, exact or as a substring, so any model name containing
        // W2014, M678A, W601 or W789 also matches.
        if ("U2013".equals(Build.MODEL)) {
            isU2013Model = true;
        }
        if ("SCH-W2013".equals(Build.MODEL)) {
            isSchW2013Model = true;
        }
        if (fullDeviceKey.startsWith("Spreadtrum_DESAY TS928") || "DESAY TS928".equals(Build.MODEL)) {
            isDesayTs928Device = true;
        }
        if (Build.MODEL.contains("W2014")) {
            isW2014Model = true;
        }
        if (Build.MODEL.contains("M678A")) {
            isM678aModel = true;
        }
        if (Build.MODEL.contains("W601")) {
            isW601Model = true;
        }
        if (Build.MODEL.contains("W789")) {
            isW789Model = true;
        }
        if ("TM1".equals(Build.MODEL)) {
            isTm1Model = true;
        }
        if ("alps_ratech72_wet_rlk_jb3_ratech72_wet_rlk_jb3".equals(fullDeviceKey)) {
            isRatech72Device = true;
        }
        if ("GiONEE_W808_GiONEE".equals(fullDeviceKey)) {
            isW808Device = true;
        }
        if ("BOWAY_BOWAY F3_boway72_t_jb3".equals(fullDeviceKey)) {
            isBowayF3Device = true;
        }
        if ("alps_UNISTAR Q168_kpt72_wet_jb3".equals(fullDeviceKey)) {
            isUnistarQ168Device = true;
        }
        if ("Lenovo_LenovoA588t_LenovoA588t".equals(fullDeviceKey)) {
            isLenovoA588tDevice = true;
        }
        if ("NIAO_K13_Z5".equals(fullDeviceKey)) {
            isNiaoK13Device = true;
        }
        if ("U W2015_U W2015_U W2015".equals(fullDeviceKey) || "Uniscop_U W2015_U W2015".equals(fullDeviceKey)) {
            isUW2015Device = true;
        }
        if ("GiONEE_W900_GiONEE".equals(fullDeviceKey)) {
            isW900Device = true;
        }
        if ("GiONEE_W900S_W900S".equals(fullDeviceKey)) {
            isW900sDevice = true;
        }
        if ("Tangwei_TW2015_MSM8612".equals(fullDeviceKey) || "Tangwei_TW2015_msm8212".equals(fullDeviceKey)) {
            isTangweiTw2015Device = true;
        }
        if ("Samsung_SM_W2015_MSM8612".equals(fullDeviceKey)) {
            isSmW2015Device = true;
        }
        if ("xiangmi_W518_xiangmi".equals(fullDeviceKey)) {
            isXiangmiW518Device = true;
        }
        if (fullDeviceKey.startsWith("samsung_SM-W2015_")) {
            isSmW2015Family = true;
        }
        if ("KJ_KONKA K77_msm8x25q_n378_k77".equals(fullDeviceKey)) {
            isKonkaK77Device = true;
        }
        if ("OUKI_T77_T77".equals(fullDeviceKey)) {
            isOukiT77Device = true;
        }
        if ("GiONEE_W909_W909".equals(fullDeviceKey)) {
            isW909Device = true;
        }
        if ("alps_HT-F8_full_nx35asm".equals(fullDeviceKey)) {
            isHtF8Device = true;
        }
        if ("JKL_JKL A28_JKL A28".equals(fullDeviceKey)) {
            isJklA28Device = true;
        }
        if (fullDeviceKey.equals("Coobe X909_Coobe X909_Coobe X909")) {
            isCoobeX909Device = true;
        }
        if (fullDeviceKey.equals("alps_HC15_HC15")) {
            isHc15Device = true;
        }
        // isMyDm2016Device also covers isCoobeX909Device and isHc15Device, so those two checks
        // must run before this one.
        if (fullDeviceKey.equals("alps_MY-2016_MY-2016") || fullDeviceKey.equals("alps_DM-2016_DM-2016") ||
                isCoobeX909Device || isHc15Device) {
            isMyDm2016Device = true;
        }
        isCommonSpecialDevice = DeviceUtil.isCommonSpecialDevice();
        // isNoainDevice is also raised whenever DeviceUtil reports the common special device, so
        // code gated on it applies to both.
        if (fullDeviceKey.equals("NOAIN_NOAIN X7-C_NOAIN_X7-C") ||
                fullDeviceKey.equals("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc")) {
            isNoainDevice = true;
        } else if (isCommonSpecialDevice) {
            isNoainDevice = true;
        }
        if (fullDeviceKey.equals("N11_N11_N11")) {
            isN11Device = true;
        }
        if (fullDeviceKey.equals("alps_HT-F8_HT-F8")) {
            isHtF8SimpleDevice = true;
        }
        if (fullDeviceKey.equals("samsung_SM-W2016_royceltectc")) {
            isSmW2016Device = true;
        }
        if (fullDeviceKey.equals("samsung_SM-G1600_eliteltezc")) {
            isSmG1600Device = true;
        }
        if (fullDeviceKey.equals("samsung_SM-W2017_veyronltectc")) {
            isSmW2017Device = true;
        }
        if (fullDeviceKey.equals("SGMSGMS_V5+_V5+")) {
            isV5Device = true;
        }
        if (fullDeviceKey.equals("samsung_SM-G1650_elitexltezc")) {
            isSmG1650Device = true;
        }
        if (fullDeviceKey.equals("samsung_SM-W2018_kellyltezc")) {
            isSmW2018Device = true;
        }
        if (fullDeviceKey.equals("samsung_SM-W2019_lykanltezc")
                || fullDeviceKey.equals("samsung_SM-W2019_W2019")) {
            isSmW2019Device = true;
        }
        if (fullDeviceKey.equals("Philips_Philips S351F_S351F_CN")) {
            isPhilipsS351fDevice = true;
        }
        if (fullDeviceKey.equals("samsung_SM-G9298_venenoltezc")) {
            isSmG9298Device = true;
        }
        if (fullDeviceKey.equals("rockchip_rk322x-box_rk322x_box")) {
            isRockchipBoxDevice = true;
        }
        if ("alps_W9388_W9388".equals(fullDeviceKey)) {
            isW9388Device = true;
        }
        // Repeat delays are filled only for these devices. The same list gates isRepeatKeyBlocked
        // and isRepeatKeyUpBlocked, so all three lists must stay in step.
        if (isU2013Model || isSchW2013Model || isW2014Model || isTangweiTw2015Device || isSmW2015Device || isUW2015Device || isCoobeX909Device) {
            initKeyRepeatDelays();
        }
        telephonyManager = (TelephonyManager) keyboard.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // ==================== 延迟初始化 ====================
    public void initKeyRepeatDelays() {
        // Delete and the four D-pad directions get 150 ms, digits, star and pound 250 ms, Back and
        // D-pad center 50 ms; a second press of the same key inside its gap is dropped on the edge
        // that saw it.
        keyRepeatDelays.put(67, 150);
        keyRepeatDelays.put(19, 150);
        keyRepeatDelays.put(20, 150);
        keyRepeatDelays.put(21, 150);
        keyRepeatDelays.put(22, 150);
        keyRepeatDelays.put(7, 250);
        keyRepeatDelays.put(8, 250);
        keyRepeatDelays.put(9, 250);
        keyRepeatDelays.put(10, 250);
        keyRepeatDelays.put(11, 250);
        keyRepeatDelays.put(12, 250);
        keyRepeatDelays.put(13, 250);
        keyRepeatDelays.put(14, 250);
        keyRepeatDelays.put(15, 250);
        keyRepeatDelays.put(16, 250);
        keyRepeatDelays.put(17, 250);
        keyRepeatDelays.put(18, 250);
        keyRepeatDelays.put(4, 50);
        keyRepeatDelays.put(23, 50);
    }

    // ==================== onKeyDown ====================
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 提词器、工厂测试、按键引导页面不处理
        if (isInSpecialScreen()) {
            // Each check returns as soon as it decides: false lets the app and system handle the
            // key, true consumes it. Order matters, since the speak key, the interceptor and DTMF
            // see the key before the Enter-to-center conversion and before the repeat filter.
            return false;
        }

        // 当前屏幕自行分发按键时不处理
        if (isInBlockedScreen(keyCode)) {
            return false;
        }

        // 语音输入触发键
        if (handleSpeakKey(keyCode, event)) {
            return true;
        }

        // The interceptor gets the first chance at every other key that is not on a special or
        // self-dispatching screen.
        KeyInterceptor interceptor = KeyInterceptor.getInstance(keyboard);
        if (interceptor.onKeyDown(keyCode, event)) {
            return true;
        }

        // 媒体键与拨号键
        if (interceptor.isPhoneFeatureEnabled() &&
            (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
             keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ||
             keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
             keyCode == KeyEvent.KEYCODE_CALL)) {
            // With the phone feature on, media keys and CALL are consumed; on the common special
            // device only CALL is, and the media keys go on to the system.
            return !isCommonSpecialDevice || keyCode == KeyEvent.KEYCODE_CALL;
        }

        // Runs before the conversion below, so DTMF sees the unconverted key code.
        if (handleDtmfKey(keyCode, event)) {
            return true;
        }

        // ENTER -> D-pad Center 转换
        if (isTangweiTw2015Device || isSmW2015Device || isCoobeX909Device || isHc15Device || isRockchipBoxDevice) {
            // On these devices Enter is handled as DPAD_CENTER from here on; onKeyUp converts it
            // the same way so both edges agree.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            }
        }

        VoiceInputController vic = VoiceInputController.getInstance();
        if (vic != null) {
            // Back is swallowed while voice recognition runs; its release stops recognition in
            // onKeyUp.
            if (keyCode == KeyEvent.KEYCODE_BACK && vic.isRecognizing()) {
                return true;
            }
        }

        // 剪贴板列表显示时，直接分发给 ClipsPopup 处理
        if (ClipsPopup.getInstance().isListShowing()) {
            // While the clipboard list shows, it gets the whole event on both edges and nothing
            // else runs.
            ClipsPopup.getInstance().handleKeyEvent(keyboard, event);
            return true;
        }

        // Helper 模式
        if (keyboard.isHelperActive()) {
            // In helper mode D-pad keys are forwarded on down, while Enter, Back and Menu are only
            // consumed here and act on release.
            if (isDpadKey(keyCode)) {
                keyboard.onHelperEvent(keyCode);
                return true;
            }
            if (isEnterKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        // 按键转发模式
        if (InputSettings.getInstance().isForwardingKeys()) {
            // While keys are forwarded, D-pad keys go out as type-1 shortcuts on down and Enter,
            // Back and Menu on up, so each key is sent once.
            if (isDpadKey(keyCode)) {
                sendShortcutKey(keyCode, 1);
                return true;
            }
            if (isEnterKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        // 导航键处理（TouchExploration辅助功能）
        if (!isMyDm2016Device && !isNoainDevice &&
            (isNavOrEnterKey(keyCode) || keyCode == KeyEvent.KEYCODE_TAB || keyCode == 221) &&
            (keyCode == KeyEvent.KEYCODE_TAB || keyCode == 221 || isTouchExplorationActive())) {
            // Tab and key 221 always enter this block, D-pad and Enter only while touch
            // exploration is active, and every key that enters is consumed. Device-specific cases
            // send a type-4 shortcut on down, most only on the first down of a hold, and a type-5
            // one on release; other keys are sent on release.
            if ((keyCode == KeyEvent.KEYCODE_TAB || isEnterKey(keyCode)) && isLenovoA588tDevice) {
                if (!singleShotDone) {
                    sendShortcutKey(keyCode, 4);
                    singleShotDone = true;
                }
                return true;
            }
            if (keyCode == 221 && isKonkaK77Device) {
                sendShortcutKey(KeyEvent.KEYCODE_TAB, 4);
                return true;
            }
            if (isEnterKey(keyCode) && isKonkaK77Device) {
                sendShortcutKey(keyCode, 4);
                return true;
            }
            if (isEnterKey(keyCode) && "alps_TM1_ratech72_wet_rlk_lca".equals(DeviceUtil.getDeviceKey())) {
                if (!singleShotDone) {
                    sendShortcutKey(keyCode, 4);
                    singleShotDone = true;
                }
                return true;
            }
            if (isEnterKey(keyCode) && "U W2015_U W2015_U W2015".equals(DeviceUtil.getDeviceKey())) {
                if (!singleShotDone) {
                    sendShortcutKey(keyCode, 4);
                    singleShotDone = true;
                }
                return true;
            }
            if (isEnterKey(keyCode) && DeviceUtil.getDeviceKey().startsWith("Tangwei_TW2015_")) {
                if (!singleShotDone) {
                    sendShortcutKey(KeyEvent.KEYCODE_DPAD_CENTER, 4);
                    singleShotDone = true;
                }
                return true;
            }
            // In com.tencent.mm, a held Enter drives tencentSpeakState after more than three
            // downs: from 0 GotSpeakButton sets StartSearchKey and moves to 1, from 1
            // GotTrueSpeakButton injects a DPAD_CENTER down and moves to 2, and in 2 each further
            // repeat injects another down; onKeyUp sends the up and returns to 0.
            if (isEnterKey(keyCode) && "com.tencent.mm".equals(currentPackage)) {
                tencentPressCount++;
                if (tencentPressCount > 3) {
                    if (tencentSpeakState == 1) {
                        boolean speakOk = DisplayInfo.getInstance().getConfigBoolean("GotTrueSpeakButton", false);
                        if (speakOk) {
                            sendKeyDown(keyboard, KeyEvent.KEYCODE_DPAD_CENTER);
                            tencentSpeakState = 2;
                            return true;
                        }
                    } else if (tencentSpeakState == 2) {
                        sendKeyDown(keyboard, KeyEvent.KEYCODE_DPAD_CENTER);
                        return true;
                    } else {
                        boolean speakOk2 = DisplayInfo.getInstance().getConfigBoolean("GotSpeakButton", false);
                        if (speakOk2) {
                            InputSettings.getInstance().putBoolean("StartSearchKey", true);
                            tencentSpeakState = 1;
                        }
                    }
                }
            }
            return true;
        }

        // 重复按键拦截
        if (isRepeatKeyBlocked(keyCode, event)) {
            return true;
        }

        // 重置按键状态
        backPending = false;
        panelKeyPending = false;
        if (keyCode != KeyEvent.KEYCODE_STAR) {
            starLongPressCount = 0;
            starLongPressTriggered = false;
        }
        if (keyCode != KeyEvent.KEYCODE_POUND) {
            poundLongPressCount = 0;
            poundLongPressTriggered = false;
        }
        if (!isEnterKey(keyCode)) {
            dpadEnterCount = 0;
            enterLongTriggered = false;
        }

        vic = VoiceInputController.getInstance();
        if (vic == null) {
            return false;
        }

        // On isHtcChachaDevice Left Alt and MEDIA_PAUSE are consumed without action; onKeyUp also
        // swallows MEDIA_PAUSE.
        if (isHtcChachaDevice && keyCode == KeyEvent.KEYCODE_ALT_LEFT) return true;
        if (isHtcChachaDevice && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) return true;

        shiftLeftHeld = (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT);
        shiftRightHeld = (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT);
        boolean shifted = event.isShiftPressed();

        // 媒体键提示
        String label = getKeyHint(keyCode);
        if (label != null) {
            // Media keys are announced on key up but not consumed, so the system still acts on
            // them.
            return false;
        }
        // The mute key is consumed here and its label is spoken on release.
        label = getKeyLabel(keyCode);
        if (label != null) {
            return true;
        }

        // 音量键长按处理
        String foregroundPackage = InputSettings.getInstance().getForegroundPackage();
        // In com.lenwotion.travel volume keys skip this block and go on down the chain like any
        // other key, and onKeyUp skips its volume handling too.
        boolean shouldDeferVolume = foregroundPackage != null && foregroundPackage.equals("com.lenwotion.travel");
        if (!shouldDeferVolume) {
            // Hold counting runs only when shouldAcceptKey refuses, that is, when the phone is not
            // ringing and no key passed in the last 5000 ms; each handler ignores keys other than
            // its own.
            if (!shouldAcceptKey(keyCode, event, telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
                handleVolumeUpLong(keyCode);
                handleVolumeDownLong(keyCode);
            }
            // Volume keys are consumed on down; single, double and long presses are worked out on
            // release.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
        }

        if (!InputSettings.getInstance().isEnabled()) {
            return false;
        }
        if (vic == null || vic.getCurrentKeyboard() == null || vic.getDrawView() == null) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT) {
            return true;
        }
        if (keyboard.isHelperActive()) {
            return true;
        }

        // Cleared before the check so a mark left by an earlier press cannot trigger the combined
        // action.
        isSpecialKeyPending = false;

        // 双击检测
        if ((lastKeyCode == KeyEvent.KEYCODE_ALT_LEFT ||
             lastKeyCode == KeyEvent.KEYCODE_ALT_RIGHT ||
             lastKeyCode == 218) &&
            event.getEventTime() - lastKeyTime < 3000L) {
            // Example: Left Alt released at t=10000 and Space down at t=11500 gives 1500 < 3000,
            // so the down is marked and consumed and its release refreshes the draw view; Space at
            // t=13500 would go on down the chain.
            if (!vic.isDisabled()) {
                if (keyCode == KeyEvent.KEYCODE_SPACE) {
                    isSpecialKeyPending = true;
                    return true;
                }
                if (isEnterKey(keyCode)) {
                    isSpecialKeyPending = true;
                    return true;
                }
            }
        }

        if (vic.isDisabled()) {
            return false;
        }

        // 返回键检测
        if ((keyCode == KeyEvent.KEYCODE_BACK && !isW9388Device) ||
            isW9388EditorBack(keyCode, event) ||
            (keyCode == KeyEvent.KEYCODE_MENU && !isMyDm2016Device)) {
            String pkg = InputSettings.getInstance().getForegroundPackage();
            // Back, and Menu off isMyDm2016Device, hide the keyboard on release unless the
            // foreground app is a com.elvator. app other than the phone main screen; there the key
            // goes on, and only the W9388 editor Back is consumed.
            if (pkg == null || !pkg.startsWith("com.elvator.") || keyboard.isPhoneMainScreen()) {
                backPending = true;
                return true;
            }
            if (isW9388EditorBack(keyCode, event)) {
                return true;
            }
        }

        // Plain Enter is consumed on down and acted on in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_ENTER) { // Enter
            return true;
        }

        // Numeric character the key produces, used by the number-mode branches of non-special
        // devices.
        char c = event.getNumber();
        InputConnection ic = keyboard.getCurrentInputConnection();

        // ===== 特殊设备处理 =====
        if (isSpecialDevice()) {
            // On numeric keypad devices digits in number mode and keys 1 to 9 in menu or letter
            // mode are consumed here and committed on release; 0 outside number mode is consumed
            // and toggles case on release in letter mode.
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9 && (vic.isPhoneNumberMode() || vic.isDecimalNumberMode())) {
                return true;
            }
            if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9 && (vic.isMenuKeyboard() || vic.isLetterMode())) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_0 && !vic.isPhoneNumberMode() && !vic.isDecimalNumberMode()) {
                return true;
            }
            if (handleStarLongPress(keyCode)) {
                return true;
            }
            if (handlePoundLongPress(keyCode)) {
                return true;
            }
            if (isNavOrEnterKey(keyCode)) {
                if (isEnterKey(keyCode)) {
                    // Each repeated down of a held Enter counts; on the 11th the current board's
                    // long press starts once, and the release then sees enterLongTriggered and
                    // skips the click.
                    dpadEnterCount++;
                    if (dpadEnterCount > 10) {
                        if (!enterLongTriggered && !vic.isDisabled()) {
                            BaseInputHandler bi = vic.getCurrentKeyboard();
                            if (bi != null) {
                                bi.onLongPressStart(vic.getDrawView());
                            }
                            enterLongTriggered = true;
                        }
                    }
                } else {
                    // Left and right speak through the cursor handler on down when neither the
                    // menu board nor the cursor panel is current; if the handler takes the key the
                    // down is passed on with false, otherwise it is consumed.
                    int speakKey = 0;
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        speakKey = 52;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        speakKey = 54;
                    }
                    // The cursor panel moves on key up, in its own branch of onKeyUp.
                    if (speakKey != 0 && !VoiceInputController.getInstance().isMenuKeyboard()
                            && vic.getCurrentKeyboard() != vic.cursorKeyboard) {
                        if (CursorKeyHandler.handleKey(speakKey, keyboard, true)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }

        // ===== 打字按键处理 =====
        char displayLabel = event.getDisplayLabel();
        boolean consumeKey;

        // 数字输入模式
        if (!vic.isPhoneNumberMode() && !vic.isDecimalNumberMode()) {
            // consumeKey turns true once a number or letter mode branch ran without committing, so
            // the final fall-through consumes keys those modes do not use.
            consumeKey = false;
        } else {
            if (isGtB5330Device) {
                // Letter keys double as a keypad here: the label's index in the string gives the
                // digit, and the last two give * or # in phone mode and - or . otherwise. Example:
                // label R is at index 2, so 2 + 48 commits '2'.
                String s = "0ERTDFGXCVZB";
                int idx = s.indexOf(displayLabel);
                if (idx >= 0) {
                    char out;
                    if (idx == 10) {
                        out = vic.isPhoneNumberMode() ? '*' : '-';
                    } else if (idx == 11) {
                        out = vic.isPhoneNumberMode() ? '#' : '.';
                    } else {
                        out = (char) (idx + 48);
                    }
                    SoftKeyboard.commitTextToKeyboard(keyboard, DeviceUtil.getCharSpeech(keyboard, out), String.valueOf(out), 1);
                    return true;
                }
            } else if (isHtcChachaDevice) {
                // out starts as '#', which a , label keeps in phone mode and turns into .
                // otherwise; other labels in the string give digits from 1. Example: label E at
                // index 1 gives 1 + 49, the character '2'. An unmatched label leaves 0 and commits
                // nothing.
                char out = '#';
                if (c == '*') {
                    out = vic.isPhoneNumberMode() ? '*' : '-';
                } else if (c == '0') {
                    out = '0';
                } else {
                    String s = "WERSDFZXC,";
                    int idx = s.indexOf(displayLabel);
                    if (idx >= 0) {
                        if (displayLabel == ',') {
                            if (!vic.isPhoneNumberMode()) out = '.';
                        } else {
                            out = (char) (idx + 49);
                        }
                    } else {
                        out = 0;
                    }
                }
                if (out > 0) {
                    SoftKeyboard.commitTextToKeyboard(keyboard, String.valueOf(out), String.valueOf(out), 1);
                    return true;
                }
            } else {
                // Shift with 3 and 8 gives # and *; other digits, # and * are committed as they
                // are.
                if (c == '3' && shifted) {
                    SoftKeyboard.commitTextToKeyboard(keyboard, "#", String.valueOf('#'), 1);
                    return true;
                }
                if (c == '8' && shifted) {
                    SoftKeyboard.commitTextToKeyboard(keyboard, "*", String.valueOf('*'), 1);
                    return true;
                }
                if (c <= '9' && c >= '0' || c == '#' || c == '*') {
                    SoftKeyboard.commitTextToKeyboard(keyboard, String.valueOf(c), String.valueOf(c), 1);
                    return true;
                }
                // Any other mapped key is not typed: onlyNum makes commitKeyChar speak the
                // numbers-only notice and still report the key handled.
                if (commitKeyChar(ic, shifted, keyCode, true)) {
                    return true;
                }
            }
            consumeKey = true;
        }

        // 字母模式
        if (vic.isLetterMode()) {
            // Letter keys 29 to 54 are committed through inputHelper, upper-cased when
            // CharCommitter.uppercase is set. Example: key 31 becomes 128, and 128 - 29 = 99, the
            // letter c.
            if (keyCode >= 29 && keyCode <= 54) {
                keyCode += 97;
                char out = (char) (keyCode - 29);
                if (CharCommitter.uppercase) {
                    vic.inputHelper.commitChar(Character.toUpperCase(out));
                } else {
                    vic.inputHelper.commitChar(out);
                }
                return true;
            }

            // Punctuation keys of the four hardware-keyboard devices are mapped by hand; other
            // devices fall back to the shared key tables.
            char out = 0;
            if (isSonyK17iDevice) {
                if (keyCode == KeyEvent.KEYCODE_COMMA) out = ',';
                if (keyCode == KeyEvent.KEYCODE_PERIOD) out = '.';
                if (keyCode == KeyEvent.KEYCODE_SPACE) out = ' ';
                if (keyCode == KeyEvent.KEYCODE_GRAVE) out = '?';
                if (keyCode == KeyEvent.KEYCODE_AT) out = '@';
            } else if (isGtB5510Device) {
                if (keyCode == KeyEvent.KEYCODE_0) out = '?';
                if (keyCode == KeyEvent.KEYCODE_SPACE) out = ' ';
                if (keyCode == KeyEvent.KEYCODE_APOSTROPHE) out = '!';
                if (keyCode == KeyEvent.KEYCODE_COMMA) out = ',';
                if (keyCode == KeyEvent.KEYCODE_PERIOD) out = '.';
            } else if (isGtB5330Device) {
                if (keyCode == KeyEvent.KEYCODE_0) out = '?';
                if (keyCode == KeyEvent.KEYCODE_SPACE) out = ' ';
                if (keyCode == 304) out = '!';
                if (keyCode == KeyEvent.KEYCODE_COMMA) out = ',';
                if (keyCode == KeyEvent.KEYCODE_PERIOD) out = '.';
            } else if (isHtcChachaDevice) {
                if (keyCode == KeyEvent.KEYCODE_COMMA) out = ',';
                if (keyCode == KeyEvent.KEYCODE_PERIOD) out = '.';
                if (keyCode == KeyEvent.KEYCODE_SPACE) out = ' ';
                if (keyCode == 118) out = '*';
                if (keyCode == 124) out = '?';
            } else if (commitKeyChar(ic, shifted, keyCode)) {
                return true;
            }

            if (out != 0) {
                SoftKeyboard.commitTextToKeyboard(keyboard, DeviceUtil.getCharSpeech(keyboard, out), String.valueOf(out), 1);
                return true;
            }
            consumeKey = true;
        }

        // 字符/符号模式直接上屏
        if ((vic.isCharacterMode() || vic.isSymbolMode()) && vic.getCurrentKeyboard() == vic.characterKeyboard
                && ic != null && commitKeyChar(ic, shifted, keyCode)) {
            // On the character board in character or symbol mode a mapped key is committed on down
            // and consumed.
            return true;
        }

        if (vic.getCurrentKeyboard() == vic.cursorKeyboard) {
            // With a nonzero cursor state, navigation and Enter are consumed here and run on
            // release; with state 0 they go to the app. Every other key is consumed except Back,
            // Home, Menu and Enter in the forms exempted below, so the panel blocks typing while
            // system keys still pass.
            if (vic.getCursorState() != 0 && isNavOrEnterKey(keyCode)) {
                return true;
            }
            return !isNavOrEnterKey(keyCode) &&
                   (keyCode != KeyEvent.KEYCODE_BACK || isW9388Device) &&
                   !isW9388EditorBack(keyCode, event) &&
                   keyCode != KeyEvent.KEYCODE_HOME &&
                   (keyCode != KeyEvent.KEYCODE_MENU || isMyDm2016Device) &&
                   keyCode != KeyEvent.KEYCODE_ENTER;
        }

        // A panel that swallows the down sets panelKeyPending, which lets that panel take the
        // release in onKeyUp.
        if (vic.getCurrentKeyboard() == vic.keypadKeyboard && vic.keypadKeyboard.isSwallowedKey(keyCode, event)) {
            panelKeyPending = true;
            return true;
        }
        if (vic.getCurrentKeyboard() == vic.fullKeyboard && vic.fullKeyboard.isSwallowedKey(keyCode, event)) {
            panelKeyPending = true;
            return true;
        }
        if (vic.getCurrentKeyboard() == vic.characterKeyboard && vic.characterKeyboard.isSwallowedKey(keyCode, event)) {
            panelKeyPending = true;
            return true;
        }
        // In com.elvator. apps, up and down are consumed here and sent on key up as SOFT_LEFT and
        // SOFT_RIGHT.
        if (InputSettings.getInstance().getString("LastPackageName", "").startsWith("com.elvator.") &&
            (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            return true;
        }
        // Remaining D-pad and Enter keys go to the app.
        if (isNavOrEnterKey(keyCode)) {
            return false;
        }
        if (isMenuKeyOnSpecial(keyCode) && VoiceInputController.isKeyboardShown()) {
            vic.getCurrentKeyboard().refreshEditor(false);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always passed on; only the W9388 system Back also refreshes the editor
            // first.
            if (isW9388SystemBack(keyCode, event)) {
                vic.getCurrentKeyboard().refreshEditor(false);
            }
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL) {
            return false;
        }
        // Delete refreshes the editor and is then passed to the app.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            vic.getCurrentKeyboard().refreshEditor(false);
            return false;
        }
        // Reached by keys no branch claimed: consumed only if a number or letter mode ran above.
        return consumeKey;
    }

    // ==================== onKeyUp ====================
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown: the same early filters run first, then the release carries out what
        // the down marked. Unlike the later check, a missing controller at the first check
        // consumes the key.
        DeviceUtil.log("Util_", "Enter into onKeyUp with keyCode:" + keyCode + ", event:" + event);

        // 提词器、工厂测试、按键引导页面不处理
        if (isInSpecialScreen()) {
            return false;
        }

        // 当前屏幕自行分发按键时不处理
        if (isInBlockedScreen(keyCode)) {
            return false;
        }

        // 语音输入触发键
        if (handleSpeakKey(keyCode, event)) {
            return true;
        }

        KeyInterceptor interceptor = KeyInterceptor.getInstance(keyboard);
        if (interceptor.onKeyUp(keyCode, event)) {
            return true;
        }

        // 媒体键与拨号键弹起
        if (interceptor.isPhoneFeatureEnabled() &&
            (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
             keyCode == KeyEvent.KEYCODE_MEDIA_NEXT ||
             keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
             keyCode == KeyEvent.KEYCODE_CALL)) {
            // Same consume rule as on down, so both edges of a media or CALL key take the same
            // way.
            return !isCommonSpecialDevice || keyCode == KeyEvent.KEYCODE_CALL;
        }

        // 通话中按键发送 DTMF
        if (handleDtmfKey(keyCode, event)) {
            return true;
        }

        // ENTER -> D-pad Center 转换
        singleShotDone = false;
        if (isTangweiTw2015Device || isSmW2015Device || isCoobeX909Device || isHc15Device || isRockchipBoxDevice) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
            }
        }

        // 长按松开时触发长按效果
        if (longPressPending) {
            // Any release, not only the held key's, delivers a pending long press, and it runs
            // before the checks below so it is sent whatever they decide.
            longPressPending = false;
            sendShortcutKey(longPressKeyCode, longPressType);
        }

        VoiceInputController vic = VoiceInputController.getInstance();
        if (vic == null) {
            return true;
        }

        // The release of the Back swallowed on down stops recognition, silences speech and
        // announces the cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && vic.isRecognizing()) {
            vic.stopVoiceInput();
            InputSettings.getInstance().stopSpeaking();
            InputSettings.getInstance().speak(keyboard.getString(R.string.cancel_voice_input));
            return true;
        }

        // 剪贴板列表显示时，直接分发给 ClipsPopup 处理
        if (ClipsPopup.getInstance().isListShowing()) {
            ClipsPopup.getInstance().handleKeyEvent(keyboard, event);
            return true;
        }

        // Helper 模式松开
        if (keyboard.isHelperActive()) {
            if (isDpadKey(keyCode)) {
                return true;
            }
            // In helper mode, Enter and digits are forwarded on release, BACK hides the helper
            // saying "back", and MENU announces the shortcut operation and then falls through to
            // normal handling.
            if (isEnterKey(keyCode) || (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)) {
                keyboard.onHelperEvent(keyCode);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                keyboard.hideHelper(true);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                keyboard.announceShortcutOperation();
            }
        }

        if (InputSettings.getInstance().isForwardingKeys()) {
            if (isDpadKey(keyCode)) {
                return true;
            }
            if (isEnterKey(keyCode) || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                sendShortcutKey(keyCode, 1);
                return true;
            }
        }

        // SIM 键
        if (keyCode == 302) {
            Intent intent = new Intent("com.elvator.simaction");
            intent.setPackage("com.elvator.phonepackage.kc");
            keyboard.sendBroadcast(intent);
            return true;
        }

        // 辅助导航键执行
        if (!isMyDm2016Device && !isNoainDevice &&
            (isNavOrEnterKey(keyCode) || keyCode == KeyEvent.KEYCODE_TAB || keyCode == 221) &&
            (keyCode == KeyEvent.KEYCODE_TAB || keyCode == 221 || isTouchExplorationActive())) {
            // Release side of the touch-exploration block in onKeyDown: the same device cases send
            // their type-5 shortcut, and other keys go out as type-1, Enter as DPAD_CENTER.
            if ((keyCode == KeyEvent.KEYCODE_TAB || isEnterKey(keyCode)) && isLenovoA588tDevice) {
                sendShortcutKey(keyCode, 5);
                return true;
            }
            if (keyCode == 221 && isKonkaK77Device) {
                sendShortcutKey(KeyEvent.KEYCODE_TAB, 5);
                return true;
            }
            if (isEnterKey(keyCode) && isKonkaK77Device) {
                sendShortcutKey(keyCode, 5);
                return true;
            }
            if (isEnterKey(keyCode) && "alps_TM1_ratech72_wet_rlk_lca".equals(DeviceUtil.getDeviceKey())) {
                sendShortcutKey(keyCode, 5);
                return true;
            }
            if (isEnterKey(keyCode) && "U W2015_U W2015_U W2015".equals(DeviceUtil.getDeviceKey())) {
                sendShortcutKey(keyCode, 5);
                return true;
            }
            if (isEnterKey(keyCode) && DeviceUtil.getDeviceKey().startsWith("Tangwei_TW2015_")) {
                sendShortcutKey(KeyEvent.KEYCODE_DPAD_CENTER, 5);
                return true;
            }
            // 微信 Speak Button
            if (isEnterKey(keyCode)) {
                // Ends the com.tencent.mm hold by sending the up that matches the injected down
                // and returning to idle; otherwise Enter is sent as a DPAD_CENTER shortcut.
                if ("com.tencent.mm".equals(currentPackage) && tencentSpeakState == 2) {
                    sendKeyUp(keyboard, KeyEvent.KEYCODE_DPAD_CENTER);
                    tencentSpeakState = 0;
                } else {
                    sendShortcutKey(KeyEvent.KEYCODE_DPAD_CENTER, 1);
                }
            } else {
                sendShortcutKey(keyCode, 1);
            }
            tencentPressCount = 0;
            return true;
        }

        // ===== 以下是非辅助设备的普通按键处理 =====
        touchStateUnchecked = true;
        tencentSpeakState = 0;
        tencentPressCount = 0;

        if (isRepeatKeyUpBlocked(keyCode, event)) {
            return true;
        }
        // On special devices, releasing volume up while ringing also broadcasts, then the normal
        // volume handling runs.
        if (telephonyManager != null && isSpecialDevice() && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                Intent intent = new Intent(volumeUpPressedAction);
                keyboard.sendBroadcast(intent);
            }
        }

        vic = VoiceInputController.getInstance();
        if (vic == null) {
            return false;
        }

        // 切换输入模式的按键
        int wheelKey = KeyEvent.KEYCODE_SHIFT_RIGHT;
        // Keyboards cycle on Right Shift by default, replaced by a device-specific code on the
        // four hardware-keyboard devices; special devices never reach that branch.
        if (isGtB5510Device) wheelKey = 116;
        if (isSonyK17iDevice) wheelKey = 95;
        if (isGtB5330Device) wheelKey = 305;
        if (isHtcChachaDevice) wheelKey = 57;

        if (isHtcChachaDevice && keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) return true;

        // Media keys are announced and passed on, the mute key announced and consumed, matching
        // the down side.
        String label = getKeyHint(keyCode);
        if (label != null) {
            InputSettings.getInstance().speak(label);
            return false;
        }
        label = getKeyLabel(keyCode);
        if (label != null) {
            InputSettings.getInstance().speak(label);
            return true;
        }

        // 双击松开
        if ((lastKeyCode == KeyEvent.KEYCODE_ALT_LEFT ||
             lastKeyCode == KeyEvent.KEYCODE_ALT_RIGHT ||
             lastKeyCode == 218) &&
            isSpecialKeyPending && !VoiceInputController.getInstance().isDisabled()) {
            // Completes the Alt-type combination marked on down: Space refreshes the draw view and
            // Enter reads the current text, and both store this key as the last key.
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                lastKeyCode = keyCode;
                lastKeyTime = event.getEventTime();
                keyboard.refreshDrawView();
                return true;
            }
            if (isEnterKey(keyCode)) {
                lastKeyCode = keyCode;
                lastKeyTime = event.getEventTime();
                BaseInputHandler.speakCurrentText(keyboard);
                return true;
            }
        }
        // Every release that gets here becomes the reference for the next combination check, which
        // is how an Alt-type release opens the 3000 ms window.
        lastKeyCode = keyCode;
        lastKeyTime = event.getEventTime();

        String foregroundPackage = InputSettings.getInstance().getForegroundPackage();
        boolean isLenwotion = foregroundPackage != null && foregroundPackage.equals("com.lenwotion.travel");

        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && !isLenwotion) {
            InputSettings.handler.removeCallbacks(volumeUpClickTask);
            long currentTime = event.getEventTime();
            // Example: releases at 1000 and 1200 ms are 200 apart, under 300, so a type-2 shortcut
            // goes out and the click posted at 1000 stays removed; a second release at 1400 would
            // come after that click ran at about 1300.
            if (lastVolumeUpTime != -1L && currentTime - lastVolumeUpTime < 300L) {
                lastVolumeUpTime = -1L;
                volumeUpLongPressed = false;
                sendShortcutKey(keyCode, 2);
            } else {
                lastVolumeUpTime = currentTime;
                if (!volumeUpLongPressed) {
                    InputSettings.handler.postDelayed(volumeUpClickTask, 300L);
                }
            }
            volumeUpPressCount = 0;
            volumeUpLongPressed = false;
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !isLenwotion) {
            InputSettings.handler.removeCallbacks(volumeDownClickTask);
            long currentTime = event.getEventTime();
            if (lastVolumeDownTime != -1L && currentTime - lastVolumeDownTime < 300L) {
                lastVolumeDownTime = -1L;
                // During a call, with the phone package installed, a volume-down double click is
                // broadcast instead of sent as a shortcut.
                if (StorageUtils.isInCall(keyboard) &&
                    DeviceUtil.isPackageInstalled(keyboard, "com.elvator.phonepackage.kc")) {
                    Intent intent = new Intent(volumeDownDbclickAction);
                    keyboard.sendBroadcast(intent);
                } else {
                    sendShortcutKey(keyCode, 2);
                }
            } else {
                lastVolumeDownTime = currentTime;
                if (!volumeDownLongPressed) {
                    InputSettings.handler.postDelayed(volumeDownClickTask, 300L);
                }
            }
            volumeDownPressCount = 0;
            volumeDownLongPressed = false;
            return true;
        }

        // SYM is swallowed on release on these two devices.
        if (isGtB5510Device && keyCode == KeyEvent.KEYCODE_SYM) return true;
        if (isGtB5330Device && keyCode == KeyEvent.KEYCODE_SYM) return true;

        if (!InputSettings.getInstance().isEnabled()) {
            return false;
        }
        if (vic == null || vic.getCurrentKeyboard() == null || vic.getDrawView() == null) {
            return false;
        }

        // 返回键松开
        if ((keyCode == KeyEvent.KEYCODE_BACK && !isW9388Device) ||
            isW9388EditorBack(keyCode, event) ||
            (keyCode == KeyEvent.KEYCODE_MENU && !isMyDm2016Device)) {
            // Hides the keyboard only if this press's down set backPending; a release without it
            // falls through.
            if (backPending) {
                if (VoiceInputController.isKeyboardShown()) {
                    InputSettings.getInstance().speak(keyboard.getString(R.string.put_away_keyboard));
                }
                vic.hideKeyboard();
                return true;
            }
        }

        if (vic.isDisabled()) {
            return false;
        }

        // Off special devices a panel takes only the keys whose down it swallowed, so a key that a
        // typing branch committed on down is not handled twice.
        boolean panelKey = panelKeyPending || isSpecialDevice();
        panelKeyPending = false;
        if (panelKey && vic.getCurrentKeyboard() == vic.keypadKeyboard && vic.keypadKeyboard.handleNavigationKey(keyCode, event)) {
            return true;
        }
        if (panelKey && vic.getCurrentKeyboard() == vic.fullKeyboard && vic.fullKeyboard.handleNavigationKey(keyCode, event)) {
            return true;
        }
        if (panelKey && vic.getCurrentKeyboard() == vic.characterKeyboard && vic.characterKeyboard.handleNavigationKey(keyCode, event)) {
            return true;
        }

        if (isSpecialDevice()) {
            if (isMenuKeyOnSpecial(keyCode) && VoiceInputController.isKeyboardShown()) {
                return true;
            }
            InputConnection ic = keyboard.getCurrentInputConnection();
            // Star on release, unless its long press fired, switches keyboards outside phone or
            // decimal input, or types - in decimal and * in phone input.
            if (keyCode == KeyEvent.KEYCODE_STAR) {
                starLongPressCount = 0;
                if (!starLongPressTriggered) {
                    if (!vic.isPhoneInput() && !vic.isDecimalInput()) {
                        vic.switchKeyboard(true, 1);
                    } else if (ic != null) {
                        String symbol = vic.isDecimalInput() ? "-" : "*";
                        SoftKeyboard.commitTextToKeyboard(keyboard, symbol, symbol, 1);
                    }
                }
                starLongPressTriggered = false;
                return true;
            }
            // The first Enter release posts delayedEnterTask for 500 ms; a second release inside
            // that time cancels it and sends Enter. Example: releases at 0 and 300 ms send Enter,
            // while a single release reads the text at 500 ms.
            if (isNavOrEnterKey(keyCode) && isEnterKey(keyCode)) {
                dpadEnterCount = 0;
                InputSettings.handler.removeCallbacks(delayedEnterTask);
                if (!enterLongTriggered) {
                    // On the cursor panel a press selects, as in its branch below.
                    if (isCursorStateActive(vic)) {
                        CursorKeyHandler.handleKey(53, keyboard);
                        return true;
                    }
                    enterClickCount++;
                    if (enterClickCount == 2) {
                        enterClickCount = 0;
                        if (ic != null) {
                            sendEditorKey(keyboard, KeyEvent.KEYCODE_ENTER);
                        }
                    } else {
                        InputSettings.handler.postDelayed(delayedEnterTask, 500L);
                    }
                    return true;
                }
                enterLongTriggered = false;
                return true;
            }
            // Digits in number mode are committed on release, since their downs were consumed.
            if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) &&
                (vic.isDecimalNumberMode() || vic.isPhoneNumberMode())) {
                char val = (char)(48 + (keyCode - KeyEvent.KEYCODE_0));
                SoftKeyboard.commitTextToKeyboard(keyboard, String.valueOf(val), String.valueOf(val), 1);
                return true;
            }
            if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                if (vic.isMenuKeyboard()) {
                    // Example: key 2 is KEYCODE_1 + 1, giving index 1 and a comma; key 9 gives the
                    // newline and sends Enter. The board is then switched with mode 3.
                    char val = punctuationChars.charAt(keyCode - KeyEvent.KEYCODE_1);
                    if (val == '\n') {
                        sendEditorKey(keyboard, KeyEvent.KEYCODE_ENTER);
                    } else {
                        SoftKeyboard.commitTextToKeyboard(keyboard, DeviceUtil.getCharSpeech(keyboard, val), String.valueOf(val), 1);
                    }
                    vic.switchKeyboard(true, 3);
                    return true;
                }
                // Keys 1 to 9 on a cycling board go to that board's navigation handler.
                if (vic.getCurrentKeyboard() instanceof CycleKeyHandler) {
                    CycleKeyHandler handler = (CycleKeyHandler) vic.getCurrentKeyboard();
                    handler.handleNavigationKey(keyCode, event);
                    return true;
                }
            }
            // 0 键切换大小写
            if (keyCode == KeyEvent.KEYCODE_0) {
                // 0 toggles letter case only in letter mode outside number modes, announcing the
                // new case first; it is consumed in every mode.
                if (!vic.isDecimalNumberMode() && !vic.isPhoneNumberMode() && vic.isLetterMode()) {
                    InputSettings.getInstance().speak(keyboard.getString(R.string.convert_to) +
                            (CharCommitter.uppercase ? keyboard.getString(R.string.small_letter_input) : keyboard.getString(R.string.upper_case_input)));
                    CharCommitter.uppercase = !CharCommitter.uppercase;
                    vic.getDrawView().refresh(CharCommitter.uppercase);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_POUND) {
                poundLongPressCount = 0;
                // Pound types . in decimal and # in phone input unless its long press fired; in
                // other modes its release does nothing further here.
                if (!poundLongPressTriggered && (vic.isPhoneInput() || vic.isDecimalInput()) && ic != null) {
                    String sym = vic.isDecimalInput() ? "." : "#";
                    SoftKeyboard.commitTextToKeyboard(keyboard, sym, sym, 1);
                }
                poundLongPressTriggered = false;
                return true;
            }
        } else if (keyCode == wheelKey) {
            // Right Shift cycles only if it was the latest key down, as recorded in
            // shiftRightHeld; device-specific wheel keys cycle on any release.
            if (keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                if (shiftRightHeld) {
                    vic.cycleKeyboard(true);
                }
                return true;
            }
            vic.cycleKeyboard(true);
            return true;
        }

        // Shift松开小写/大写切换
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT && shiftLeftHeld && vic.isLetterMode()) {
            // Left Shift toggles case in letter mode when released with no other key pressed
            // during the hold.
            InputSettings.getInstance().speak(keyboard.getString(R.string.convert_to) +
                    (CharCommitter.uppercase ? keyboard.getString(R.string.small_letter_input) : keyboard.getString(R.string.upper_case_input)));
            CharCommitter.uppercase = !CharCommitter.uppercase;
            return true;
        }
        // With a cursor state, the cursor panel's own branch below takes Enter.
        if (keyCode == KeyEvent.KEYCODE_ENTER && !isCursorStateActive(vic)) {
            // Enter runs the editor action through sendEditorKey unless the cursor panel has a
            // nonzero state.
            String pkg = currentPackage;
            if (pkg != null && pkg.startsWith("com.elvator.")) {
                if (keyboard.getCurrentInputConnection() != null) {
                    sendEditorKey(keyboard, KeyEvent.KEYCODE_ENTER);
                }
            } else {
                sendEditorKey(keyboard, KeyEvent.KEYCODE_ENTER);
            }
            return true;
        }

        char displayLabel = event.getDisplayLabel();
        // Letter keys used as digits on isGtB5330Device were committed on down, so their releases
        // are only consumed.
        if ((vic.isDecimalInput() || vic.isPhoneInput()) && isGtB5330Device && "0ERTDFGXCVZB".indexOf(displayLabel) >= 0) {
            return true;
        }

        if (vic.getCurrentKeyboard() == vic.cursorKeyboard) {
            if (vic.getCursorState() != 0) {
                // Cursor commands go out on release; isGtB5330Device uses letter keys C, D, F, G
                // and R for the same commands as down, left, center, right and up.
                if (!isGtB5330Device) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        CursorKeyHandler.handleKey(53, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        CursorKeyHandler.handleKey(50, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        CursorKeyHandler.handleKey(56, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        CursorKeyHandler.handleKey(52, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        CursorKeyHandler.handleKey(54, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        CursorKeyHandler.handleKey(53, keyboard);
                        return true;
                    }
                } else {
                    if (keyCode == KeyEvent.KEYCODE_C) {
                        CursorKeyHandler.handleKey(56, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_D) {
                        CursorKeyHandler.handleKey(52, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_F) {
                        CursorKeyHandler.handleKey(53, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_G) {
                        CursorKeyHandler.handleKey(54, keyboard);
                        return true;
                    }
                    if (keyCode == KeyEvent.KEYCODE_R) {
                        CursorKeyHandler.handleKey(50, keyboard);
                        return true;
                    }
                }
            }
            // Same consume rule as the down side, keeping both edges of a key on one path.
            return !isNavOrEnterKey(keyCode) &&
                   (keyCode != KeyEvent.KEYCODE_BACK || isW9388Device) &&
                   !isW9388EditorBack(keyCode, event) &&
                   keyCode != KeyEvent.KEYCODE_HOME &&
                   (keyCode != KeyEvent.KEYCODE_MENU || isMyDm2016Device) &&
                   keyCode != KeyEvent.KEYCODE_ENTER;
        }

        // Completes the up and down keys consumed on down in com.elvator. apps by sending them as
        // SOFT_LEFT and SOFT_RIGHT.
        if (InputSettings.getInstance().getString("LastPackageName", "").startsWith("com.elvator.")) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                sendEditorKey(keyboard, KeyEvent.KEYCODE_SOFT_LEFT);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                sendEditorKey(keyboard, KeyEvent.KEYCODE_SOFT_RIGHT);
                return true;
            }
        }
        // W9388 editor Back refreshes input and is then sent to the editor as a Back key.
        if (isW9388EditorBack(keyCode, event)) {
            BaseInputHandler bi = vic.getCurrentKeyboard();
            if (bi != null) {
                bi.refreshInput();
            }
            sendEditorKey(keyboard, KeyEvent.KEYCODE_BACK);
            return true;
        }

        return false;
    }

    // ==================== 辅助方法 ====================

    /**
     * 记录长按，松开时触发
     */
    private void startLongPress(int keyCode, int shortcutCode) {
        // Records a long press to run on the next release. When both volume keys have counted
        // downs, both are marked long pressed and a combined code replaces the key, so neither
        // release posts a single click.
        longPressKeyCode = keyCode;
        if (volumeDownPressCount > 0 && volumeUpPressCount > 0) {
            volumeUpLongPressed = true;
            volumeDownLongPressed = true;
            longPressKeyCode = 25 << 24;
        }
        longPressType = shortcutCode;
        longPressPending = true;
        InputSettings.getInstance().putInt("CustomLongClickEffectKey", -1);
        // The release prompt is spoken only the first time; the preference is then stored false,
        // so later long presses stay silent.
        if (prefs.getBoolean("LONG_PRESSED_PROMPT", true)) {
            InputSettings.getInstance().speak(keyboard.getString(R.string.please_release_the));
            prefs.edit().putBoolean("LONG_PRESSED_PROMPT", false).commit();
        }
    }

    /**
     * 处理音量+长按
     */
    private boolean handleVolumeUpLong(int keyCode) {
        // Counts downs of a held volume up; the first down clears the long-press flag, and the
        // 11th starts the long press once for that hold.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (volumeUpPressCount == 0) {
                volumeUpLongPressed = false;
            }
            volumeUpPressCount++;
            if (volumeUpPressCount > 10 && !volumeUpLongPressed) {
                volumeUpLongPressed = true;
                startLongPress(keyCode, 3);
            }
            return true;
        }
        return false;
    }

    /**
     * 处理音量-长按
     */
    private boolean handleVolumeDownLong(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (volumeDownPressCount == 0) {
                volumeDownLongPressed = false;
            }
            volumeDownPressCount++;
            if (volumeDownPressCount > 10 && !volumeDownLongPressed) {
                volumeDownLongPressed = true;
                startLongPress(keyCode, 3);
            }
            return true;
        }
        return false;
    }

    /**
     * 来电响铃时或响铃后 5 秒内返回 true
     */
    private boolean shouldAcceptKey(int keyCode, KeyEvent event, boolean isRinging) {
        // Passes keys while ringing and for 5000 ms after the last key passed, extending the
        // window each time. Example: a key passes at t while ringing, one at t+4000 still passes
        // and moves the window to end at t+9000.
        if (isRinging || event.getEventTime() - lastBackTime < 5000L) {
            lastBackTime = event.getEventTime();
            return true;
        }
        return false;
    }

    /**
     * 语音输入键处理
     */
    private boolean handleSpeakKey(int keyCode, KeyEvent event) {
        // Until voice is ready, pound, unless its long press fired, and Enter or center are
        // consumed on both edges and call handleVoiceKey on release, with true for pound and false
        // for Enter.
        if (!BaseInputHandler.voiceReady) {
            if (keyCode == KeyEvent.KEYCODE_POUND && !poundLongPressTriggered) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    VoiceInputController.getInstance().handleVoiceKey(true);
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    VoiceInputController.getInstance().handleVoiceKey(false);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * DTMF键盘处理
     */
    private boolean handleDtmfKey(int keyCode, KeyEvent event) {
        // Runs only in DTMF key mode while off hook; both edges of a dial key are consumed and the
        // send happens on release.
        if (isCallKeyMode) {
            if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                if ((keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) ||
                    keyCode == KeyEvent.KEYCODE_STAR ||
                    keyCode == KeyEvent.KEYCODE_POUND) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Example: label 5 reads dialpad_preset_5_new_value; with
                        // SENDDTMF_IN_SHORTCUT on and a non-empty preset its characters are sent,
                        // otherwise the key itself.
                        String key = MessageFormat.format("dialpad_preset_{0}{1}",
                                Character.valueOf(event.getDisplayLabel()), "_new_value");
                        String preset = InputSettings.getInstance().getConfigString(key, "");
                        if (InputSettings.getInstance().getConfigBoolean("SENDDTMF_IN_SHORTCUT", false) &&
                            !TextUtils.isEmpty(preset)) {
                            Random random = new Random();
                            // Each preset character is sent 200 to 299 ms after the one before,
                            // also across presses, posted so key events go on being handled.
                            long time = Math.max(SystemClock.uptimeMillis(), dtmfSendTime);
                            for (int i = 0; i < preset.length(); i++) {
                                // Example: now 1000, a two-character preset and random gaps 250
                                // and 210 give sends at 1250 and 1460; dtmfSendTime becomes 1460,
                                // so a press at 1300 starts counting from 1460.
                                time += random.nextInt(100) + 200;
                                final char pc = preset.charAt(i);
                                InputSettings.handler.postAtTime(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendEditorKey(InputSettings.getInstance().getSoftKeyboard(), InputServiceForApp.keyCodeOf(pc));
                                    }
                                }, time);
                            }
                            dtmfSendTime = time;
                        } else {
                            sendEditorKey(InputSettings.getInstance().getSoftKeyboard(), keyCode);
                        }
                    }
                    return true;
                }
            } else {
                isCallKeyMode = false;
            }
        }
        return false;
    }

    /**
     * 检查特殊活动屏幕
     */
    private boolean isInSpecialScreen() {
        // Key handling stops on the teleprompter screen, in the factory test package and while the
        // system setting dm.keyboard.guide is 1; both key edges check this first.
        if (TextUtils.equals("com.elvator.editor.TeleprompterActivity",
                InputSettings.getInstance().getString("com.elvator.phoneapp.lastscreen.screenname", null))) {
            return true;
        }
        if (TextUtils.equals("com.qti.factory",
                InputSettings.getInstance().getString("com.elvator.phoneapp.lastscreen.packagename", null))) {
            return true;
        }
        return Settings.System.getInt(keyboard.getContentResolver(), "dm.keyboard.guide", 0) == 1;
    }

    /**
     * 检查 dispatchKeyEventClassName 是否包含当前屏幕类名
     */
    private boolean isInBlockedScreen(int excludeKeyCode) {
        String dispatchKeyEventClassName = InputSettings.getInstance().getString(
                "dispatchKeyEventClassName", null);
        if (TextUtils.isEmpty(dispatchKeyEventClassName)) {
            return false;
        }
        String lastScreen = InputSettings.getInstance().getString(
                "com.elvator.phoneapp.lastscreen.screenname", null);
        if (TextUtils.isEmpty(lastScreen)) {
            return false;
        }
        // KooController 页面的拨号键不拦截
        if (excludeKeyCode == KeyEvent.KEYCODE_CALL &&
            TextUtils.equals("com.elvator.rc.KooControllerLayoutActivity", lastScreen)) {
            return false;
        }
        // A substring test, so the screen name matches anywhere in the stored list. Example: list
        // a.B,c.D and screen c.D match; an empty list or screen matches nothing.
        return dispatchKeyEventClassName.contains(lastScreen);
    }

    /**
     * 返回键是否来自特定设备
     */
    private boolean isW9388EditorBack(int keyCode, KeyEvent event) {
        // The W9388 device reports two Back sources by device id: id 3 is handled as an editor
        // Back, id 1 as a system Back.
        return keyCode == KeyEvent.KEYCODE_BACK && isW9388Device && event.getDeviceId() == 3;
    }

    private boolean isW9388SystemBack(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && isW9388Device && event.getDeviceId() == 1;
    }

    /**
     * 检查 TouchExploration 辅助功能是否激活
     */
    private boolean isTouchExplorationActive() {
        // True only when ShouldHandleKey allows it, the W800 launcher is not current, the app
        // qualifies and the cached TouchExplorationState is 1.
        if (!DisplayInfo.getInstance().getBoolean("ShouldHandleKey", true)) {
            return false;
        }
        if (isW800Device && "com.gionee.launcher".equals(currentPackage)) {
            return false;
        }
        String curPkg = currentPackage;
        // Only for foreground apps outside com.elvator., with no mask layouts and on API 16 or
        // later.
        if (curPkg != null && !curPkg.startsWith("com.elvator.") && !VoiceInputController.hasMaskLayouts()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (touchStateUnchecked) {
                touchExplorationState = InputSettings.getInstance().getConfigInt("TouchExplorationState", 0);
                touchStateUnchecked = false;
            }
            // Only state 1 counts; 0, 2 and any other value mean inactive.
            if (touchExplorationState != 0 && touchExplorationState != 2 && touchExplorationState == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * # 键长按处理
     */
    private boolean handlePoundLongPress(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_POUND) {
            poundLongPressCount++;
            // More than 10 repeated downs run command 11 once. The release then clears
            // poundLongPressTriggered.
            if (poundLongPressCount > 10 && !poundLongPressTriggered && !VoiceInputController.getInstance().isDisabled()) {
                BaseInputHandler bi = VoiceInputController.getInstance().getCurrentKeyboard();
                if (bi != null) {
                    bi.onKeyAction(bi, 11);
                }
                poundLongPressCount = 0;
                poundLongPressTriggered = true;
            }
            return true;
        }
        return false;
    }

    /**
     * * 键长按处理
     */
    private boolean handleStarLongPress(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_STAR) {
            starLongPressCount++;
            // The 11th consecutive down of star refreshes the draw view once per hold and marks
            // the release to skip its short action.
            if (starLongPressCount > 10 && !starLongPressTriggered && !VoiceInputController.getInstance().isDisabled()) {
                keyboard.refreshDrawView();
                starLongPressCount = 0;
                starLongPressTriggered = true;
            }
            return true;
        }
        return false;
    }

    // ==================== 按键判断辅助方法 ====================

    private static boolean isCursorStateActive(VoiceInputController vic) {
        // True when the cursor panel is current with a nonzero cursor state; Enter then selects
        // through CursorKeyHandler on release.
        return vic.getCurrentKeyboard() == vic.cursorKeyboard && vic.getCursorState() != 0;
    }

    private boolean isEnterKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    private boolean isDpadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    private boolean isNavOrEnterKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
            || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    // ==================== 按键表查询 ====================

    /**
     * 获取媒体键提示文字
     */
    public String getKeyHint(int keyCode) {
        return songKeyLabels.get(keyCode);
    }

    /**
     * 获取静音键提示文字
     */
    public String getKeyLabel(int keyCode) {
        return muteKeyLabels.get(keyCode);
    }

    /**
     * 无修饰键时可输入的字符
     */
    public char getPlainKeyChar(int keyCode) {
        // SparseIntArray.get returns 0 for a missing key, so unmapped keys give char 0.
        return (char) plainKeyCodes.get(keyCode);
    }

    /**
     * 按住 Shift 时可输入的字符
     */
    public char getShiftedKeyChar(int keyCode) {
        return (char) shiftedKeyCodes.get(keyCode);
    }

    /**
     * 按键按下时的重复按键拦截
     */
    public boolean isRepeatKeyBlocked(int keyCode, KeyEvent event) {
        if (isU2013Model || isSchW2013Model || isW2014Model || isTangweiTw2015Device ||
            isSmW2015Device || isUW2015Device || isCoobeX909Device) {
            int delay = keyRepeatDelays.get(keyCode);
            if (delay > 0) {
                // Example: Delete has 150 ms; downs at 0 and 100 block the second and keep 0 as
                // reference, so a down at 160 passes and becomes the new reference. A key without
                // a delay never changes the reference.
                if (keyCode == lastDownKeyCode && event.getEventTime() - lastDownKeyTime < delay) {
                    return true;
                }
                lastDownKeyCode = keyCode;
                lastDownKeyTime = event.getEventTime();
            }
        }
        return false;
    }

    /**
     * 按键抬起时的重复按键拦截
     */
    public boolean isRepeatKeyUpBlocked(int keyCode, KeyEvent event) {
        if (isU2013Model || isSchW2013Model || isW2014Model || isTangweiTw2015Device ||
            isSmW2015Device || isUW2015Device || isCoobeX909Device) {
            int delay = keyRepeatDelays.get(keyCode);
            if (delay > 0) {
                if (keyCode == lastUpKeyCode && event.getEventTime() - lastUpKeyTime < delay) {
                    return true;
                }
                lastUpKeyCode = keyCode;
                lastUpKeyTime = event.getEventTime();
            }
        }
        return false;
    }

    /**
     * 转发按键给 KeyInterceptor
     */
    private void sendShortcutKey(int keyCode, int type) {
        KeyInterceptor.sendImKeyBroadcast(keyboard, keyCode, type);
    }

    // ==================== 内部辅助方法 ====================

    private boolean commitKeyChar(InputConnection ic, boolean shifted, int keyCode) {
        // Both short overloads pass withExt false; the four-argument one also passes onlyNum.
        return commitKeyChar(ic, shifted, keyCode, false, false);
    }

    private boolean commitKeyChar(InputConnection ic, boolean shifted, int keyCode, boolean onlyNum) {
        return commitKeyChar(ic, shifted, keyCode, false, onlyNum);
    }

    private boolean commitKeyChar(InputConnection ic, boolean shifted, int keyCode, boolean withExt, boolean onlyNum) {
        char out;
        if (shifted) {
            out = getShiftedKeyChar(keyCode);
            // Letters need no table entry: keys 29 to 54 map in order to A to Z with Shift and a
            // to z without. Example: key 54 shifted gives 54 + 65 - 29 = 90, Z.
            if (out == 0 && keyCode >= 29 && keyCode <= 54) {
                out = (char)(keyCode + 65 - 29);
            }
        } else {
            out = getPlainKeyChar(keyCode);
            if (out == 0 && keyCode >= 29 && keyCode <= 54) {
                out = (char)(keyCode + 97 - 29);
            }
        }

        // 连续输入的左引号转为右引号
        if (out == '\u2018' && lastChar == '\u2018') {
            // A second opening single or double quote in a row becomes the closing form; lastChar
            // is stored even when it is 0, so any unmapped key in between breaks the pair.
            out = '\u2019';
        }
        if (out == '\u201c' && lastChar == '\u201c') {
            out = '\u201d';
        }
        lastChar = out;

        if (out != 0 && ic != null) {
            // onlyNum speaks the numbers-only notice and commits nothing, yet returns true so the
            // number-mode caller consumes the key.
            if (onlyNum) {
                InputSettings.getInstance().speak(keyboard.getString(R.string.only_numbers_aster));
            } else {
                String committedText = DeviceUtil.getCharSpeech(keyboard, out);
                // Passes the speech form from DeviceUtil together with the character itself, then
                // reports the character to PrivacyManager.logPunctuation.
                SoftKeyboard.commitTextToKeyboard(keyboard, committedText, String.valueOf(out), 1);
                PrivacyManager.getInstance().logPunctuation(keyboard, out);
            }
            return true;
        }
        return false;
    }
}
