/*
 * Turns touches on the keyboard window into editing actions. buildKeyboard lays out a TouchKeyMap
 * of keys from the settings and the screen size. recordTouchDown and recordTouch fill two static
 * point lists, which the gesture, swipe and long-press code then read. onKeyAction carries out the
 * helper-menu actions: copy, paste, select, delete, voice input and launching other screens.
 * Selection mode and the voice and dial flags live in static fields, so every handler instance
 * shares them. recordTouchDown must start each touch because it clears the lists. initSounds must
 * run before playCommitEffect reaches its local sound fallback.
 */
package com.elvator.inputmethod.gesture;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.DisplayInfo;
import com.elvator.common.TouchPoint;
import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.ClipHelper;
import com.elvator.inputmethod.DMIMApplication;
import com.elvator.inputmethod.DrawView;
import com.elvator.inputmethod.InputServiceForApp;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.KeyInterceptor;
import com.elvator.inputmethod.MenuManager;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.activities.PermissionActivity;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.korean.PauseDuration;
import com.elvator.inputmethod.ListMenuView.ItemActionListener;
import com.elvator.inputmethod.settings.CharExplainer;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;
import com.elvator.phoneapp.IPhoneService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public abstract class BaseInputHandler {
    /**
     * Wall-clock time of the last voice start; 0 means voice was never started, and
     * expireVoiceTimeout then never re-enables voiceReady.
     */
    public static long lastVoiceTime = 0L;
    /**
     * Set to true whenever the helper is shown or the selection changes, so the owner knows to
     * redraw.
     */
    protected boolean needsRefresh = false;
    /**
     * Gate for startVoiceInput; cleared when recording starts and set again only by
     * expireVoiceTimeout.
     */
    public static boolean voiceReady = true;
    /**
     * touchDownX/Y/Time are written only by recordTouchDown; touchX/Y/Time are overwritten on
     * every recordTouch. detectSwipe uses touchTime minus touchDownTime as the gesture's age.
     */
    protected static float touchDownY;


    protected Context context;

    protected static float touchDownX;
    protected static long touchDownTime;
    protected static float touchX;
    protected static float touchY;
    protected static long touchTime;

    /**
     * Track of pointer 0 for the current touch, shared by all handlers and read by
     * LongPressHandler to check whether the finger has moved.
     */
    protected static List<TouchPoint> touchPoints = new ArrayList<TouchPoint>();
    /**
     * Track of pointer 1; stays empty for one-finger touches, which recordTouch uses to tell them
     * apart on ACTION_UP.
     */
    protected static List<TouchPoint> secondTouchPoints = new ArrayList<TouchPoint>();

    /**
     * Set by onTouchDown or checkHighlight when the touch began in the text area above the keys;
     * detectSwipe clears it.
     */
    protected boolean gestureActive = false;
    /**
     * 0x100 is a sentinel meaning no swipe step has been recorded yet, so the first qualifying
     * move only sets a baseline and does not move the cursor.
     */
    protected int swipeStep = 0x100;

    /**
     * May be null; setHighlight, checkHighlight, onTouchDown and isHighlighted all check for that
     * before reading the key top or the paste key.
     */
    public TouchKeyMap keyLayout = null;

    protected boolean candidateMode = false;
    protected PauseDuration commitMode;

    /**
     * Menu callback that treats the item as the target handler and forwards it to onKeyAction,
     * where action 11 uses it as the voice listener.
     */
    public ItemActionListener callback = new ItemActionListener() {
        @Override
        public void onItemAction(Object item, int what) {
            onKeyAction((BaseInputHandler) item, what);
        }
    };

    /**
     * Label table read as keyLabels[i][j] when the ROWS_MODES layout is built; each row's length
     * must cover that layout's row lengths.
     */
    private final String[][] keyLabels;

    /**
     * soundPool and soundIds exist only after initSounds; soundIds maps a raw resource id to the
     * sample id returned by load.
     */
    public static SoundPool soundPool;
    private static Map<Integer, Integer> soundIds;

    protected SoftKeyboard keyboard = null;
    protected VoiceInputController voiceInput = null;

    /**
     * True only while updateDialState found the dial screen on top; playCommitEffect then
     * broadcasts the committed text instead of playing a sound.
     */
    public static boolean inDialScreen;

    public static boolean pending = false;
    /**
     * -1 means selection mode is off; otherwise it is the anchor offset. selectionEnd is the other
     * end used by restoreSelection and is not reset by endSelection.
     */
    public static int selectionStart = -1;
    public static int selectionEnd = -1;

    @SuppressLint("HandlerLeak")
    protected final Handler handler;

    protected final LongPressHandler longPressHandler;

    /**
     * Builds the label table from keyboard strings, so keyboard must be non-null here.
     */
    protected BaseInputHandler(Context context, SoftKeyboard keyboard,
                                    VoiceInputController voiceInput) {
        this.handler = new Handler();
        this.context = context;
        this.keyboard = keyboard;
        this.voiceInput = voiceInput;
        longPressHandler = new LongPressHandler(this);
        keyLabels = new String[][] {{keyboard.getString(R.string.beginning), keyboard.getString(R.string.copy), keyboard.getString(R.string.move_up),
                keyboard.getString(R.string.paste_2)},
                {keyboard.getString(R.string.end), keyboard.getString(com.elvator.support.R.string.move_left),
                        keyboard.getString(com.elvator.support.R.string.select), keyboard.getString(com.elvator.support.R.string.move_right)},
                {keyboard.getString(R.string.delete), keyboard.getString(R.string.select_all_1), keyboard.getString(R.string.move_down), keyboard.getString(R.string.cut)},
                {keyboard.getString(R.string.word_count), keyboard.getString(R.string.find), keyboard.getString(R.string.replace), keyboard.getString(R.string.undo)},
                {"\uc218", "\ud55c", "\uc601", "\uae30", "\ud3b8", "\uc74c"}};
    }

    @SuppressLint("UseSparseArrays")
    public static void initSounds(Context context) {
        if (soundPool == null) {
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundIds = new HashMap<>();
            soundIds.put(R.raw.speak_prompt, soundPool.load(context, R.raw.speak_prompt, 1));
            soundIds.put(R.raw.input_effect, soundPool.load(context, R.raw.input_effect, 1));
        }
    }

    /**
     * Clears the flag first, so it ends true only when both the top package and the stored
     * last-screen name match.
     */
    public static void updateDialState(Context context, String topPackage) {
        inDialScreen = false;
        if (TextUtils.equals(topPackage, "com.elvator.phonepackage.kc") && TextUtils.equals(
                InputSettings.getInstance().getString("com.elvator.phoneapp.lastscreen.screenname", ""), "com.elvator.phonepackage.DirectDialActivity")) {
            inDialScreen = true;
        }
    }

    /**
     * Empty text gives the no-content prompt; otherwise the message carries the spoken description
     * and the length. Selected text uses a different string with an extra prefix.
     */
    private static void speakSelection(Context context, String text, boolean isSelected) {
        if (text.length() > 0) {
            if (isSelected) {
                InputSettings.getInstance().speak(SpeechMode.EditText, "[n1]" + context.getString(R.string.selected_content, CharExplainer.describeText(text), text.length()));
            } else {
                InputSettings.getInstance().speak(SpeechMode.EditText, context.getString(R.string.edittext_content, CharExplainer.describeText(text), text.length()));
            }
        } else {
            InputSettings.getInstance().speak(context.getString(R.string.no_content_entered));
        }
    }

    /**
     * voiceReady stays true on the permission and no-network paths, so the gesture can be retried
     * after permission is granted or the network is back. Once past them, the gesture is blocked
     * until voiceReady is reset, and expireVoiceTimeout resets it after 60 s.
     */
    private void startVoiceInput(BaseInputHandler target) {
        if (voiceReady) {
            if (context.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, PermissionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
                return;
            }
            if (!DeviceUtil.isNetworkAvailable(keyboard)) {
                InputSettings.getInstance().speak(keyboard.getString(R.string.no_network_connecti));
                return;
            }
            // The steps below run only after permission and network checks pass, so voiceReady
            // goes false only for an attempt that actually starts.
            InputServiceForApp.setForeground(context, true);
            voiceReady = false;
            lastVoiceTime = System.currentTimeMillis();
            InputSettings.getInstance().stopSpeaking();
            final VoiceInputController controller = VoiceInputController.getInstance();
            if (controller != null) {
                controller.clearVoiceText();
                controller.setVoiceListener(target);
                controller.showVoicePopup();
                try {
                    // Called by reflection so it compiles against any SDK; a failure is only
                    // printed and the recording still starts.
                    InputMethodService.class.getMethod("requestShowSelf", int.class).invoke(keyboard, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On first use, recording waits in the speech callback until the prompt has been
                // spoken, so the prompt is not captured; later uses start at once.
                if (InputSettings.getInstance().readBoolean("isFirstTimeToUseVoiceInput", true)) {
                    InputSettings.getInstance().writeBoolean("isFirstTimeToUseVoiceInput", false);
                    String prompt = keyboard.getString(DeviceUtil.isVoiceInterfaceAvailable()
                            ? R.string.voice_input_interfa : R.string.on_the_voice_input);
                    // 提示播报完毕后再开始录音
                    InputSettings.getInstance().speak(prompt + "[p1000]", new Runnable() {
                        @Override
                        public void run() {
                            controller.initRecognizer();
                            playVoiceStart();
                            controller.voiceHandler.obtainMessage().sendToTarget();
                        }
                    });
                } else {
                    controller.initRecognizer();
                    playVoiceStart();
                    controller.voiceHandler.obtainMessage().sendToTarget();
                }
            }
            // Runs even when no controller instance exists, so an active selection is always
            // collapsed once voice input has passed its checks.
            finishSelection();
        }
    }

    private static int gridLeft;
    private static int gridRight;
    private static int gridBottom;
    private static int gridMid;

    /**
     * Picks the base rows by keyboardType, adds an optional row of control keys on top, sizes rows
     * to the screen, then creates one key per cell from bottom-anchored coordinates. Every cell
     * also widens the map's bounds.
     */
    public TouchKeyMap buildKeyboard(int keyboardType) {
        TouchKeyMap map = new TouchKeyMap();
        // The candidate row changes only for KeyPanel instances whose CandidateSelectMode setting
        // is not 2.
        this.candidateMode = isSpecialMode()
                && InputSettings.getInstance().getInt("CandidateSelectMode", 2) != 2;
        // The stored setting is used directly as an index into PauseDuration.values(); the default
        // is 3.
        commitMode = PauseDuration.values()[InputSettings.getInstance().getInt("KoreanCommitDuration", 3)];

        // Delete is forced on in candidate mode and the left/right keys are forced off, so the two
        // modes give different control rows.
        boolean showDelete = candidateMode || InputSettings.getInstance().getBoolean("DrawDelete", false);
        boolean showLeftRight = !candidateMode && InputSettings.getInstance().getBoolean("DrawLeftRight", true);
        boolean showWideSpace = InputSettings.getInstance().getBoolean("DrawSpace", true);
        boolean showEnter = InputSettings.getInstance().getBoolean("DrawEnter", true);
        boolean emotionEnabled = InputSettings.getInstance().getBoolean("DrawEmotion", true);

        boolean showCandidateRow = true;
        boolean showSpace;
        char[][] keys;
        String[] controlKeys = null;
        boolean locked = false;

        // Each branch picks the rows and decides whether a narrow space and a wide space are
        // offered. Only the fallback branch marks its keys as locked.
        if (keyboardType == 17) {
            keys = KeyPanel.ROWS_PHONE_PAD;
            showSpace = false;
            showWideSpace = false;
        } else if (keyboardType == 31) {
            keys = KeyPanel.ROWS_MODES;
            showSpace = showWideSpace;
            showCandidateRow = false;
        } else if (keyboardType == 14) {
            keys = KeyPanel.ROWS_LATIN_ALL;
            showSpace = showWideSpace;
            showWideSpace = false;
        } else if (keyboardType == 15) {
            keys = KeyPanel.ROWS_DIGITS;
            showSpace = showWideSpace;
            showWideSpace = false;
        } else if (keyboardType == 16) {
            keys = KeyPanel.ROWS_DIGITS_DASH;
            showSpace = false;
            showWideSpace = false;
        } else if (keyboardType == 29) {
            keys = KeyPanel.ROWS_DIGITS_SEMI;
            showSpace = false;
            showWideSpace = false;
        } else if (keyboardType == 32) {
            keys = KeyPanel.ROWS_DIGITS_PUNCT;
            // Ten labels indexed by digit value when the type-32 keys are built below.
            controlKeys = new String[] {"\u3147\u3141", "\u3163", "\u318d", "\u3161", "\u3131\u314b",
                    "\u3134\u3139", "\u3137\u314c", "\u3142\u314d", "\u3145\u314e", "\u3148\u314a"};
            showSpace = false;
        } else {
            keys = KeyPanel.ROWS_LATIN;
            showSpace = showWideSpace;
            showWideSpace = false;
            locked = true;
        }

        String editorPackage = InputSettings.getInstance().getEditorPackage();
        // The emotion key is offered only when the editor belongs to one of these two packages.
        boolean qqActive = editorPackage != null && editorPackage.equals("com.tencent.mobileqq");
        boolean wxActive = editorPackage != null && editorPackage.equals("com.tencent.mm");
        boolean showEmotion = emotionEnabled && (qqActive | wxActive);

        ArrayList<Character> candidates = new ArrayList<>();
        if (showCandidateRow) {
            if (candidateMode) {
                candidates.add('\u0016');
            }
            if (showLeftRight) {
                candidates.add('\u0013');
            }
            if (showEnter) {
                candidates.add('\b');
            }
            if (showWideSpace) {
                candidates.add('\u3000');
            }
            if (showSpace) {
                candidates.add(' ');
            }
            // The emotion key sits before delete in candidate mode and after it otherwise; only
            // one of the two tests can pass.
            if (candidateMode && showEmotion) {
                candidates.add('\u0015');
            }
            if (showDelete) {
                candidates.add('\u0010');
            }
            if (!candidateMode && showEmotion) {
                candidates.add('\u0015');
            }
            if (showLeftRight) {
                candidates.add('\u0014');
            }
        }

        char[] candidateRow = null;
        char[][] keyLayout;

        // The base rows are shared by reference, not copied, so the identity tests against
        // KeyPanel arrays below still match. A new array only wraps them under the control row.
        if (candidates.size() > 0) {
            keyLayout = new char[keys.length + 1][];
            candidateRow = keyLayout[0] = new char[candidates.size()];
            for(int i = 0; i < candidates.size(); i++) {
                keyLayout[0][i] = candidates.get(i);
            }
            for (int i = 1; i < keyLayout.length; i++) {
                keyLayout[i] = keys[i-1];
            }
        } else {
            keyLayout = keys;
        }

        // With the keyboard hidden only the last row stays, so keyTop moves down to a single row's
        // height above the bottom.
        if (InputSettings.getInstance().isHideKeyboard()) {
            keyLayout = new char[][] { keyLayout[keyLayout.length - 1] };
        }

        int screenWidth = InputSettings.getInstance().getScreenWidth();
        int screenHeight = InputSettings.getInstance().getScreenHeight();

        KeyPanel.sCurrentKey = null;
        // Example: an 800 px tall screen gives 80 px rows and a minimum drag distance of max(80,
        // 120) = 120; screens of 320 px or less use 60.
        int keyBlockHeight = screenHeight / 10;

        int minDragDistance = screenHeight <= 320 ? 60 : Math.max(keyBlockHeight, 120); // 滑动的最小有效距离

        int columnCount = keyLayout[0].length;
        for (int i = 1; i < keyLayout.length; i++) {
            columnCount = Math.max(columnCount, keyLayout[i].length);
        }

        // Column width uses the widest row with a 4 px margin: a 480 px wide screen with a 10-cell
        // row gives (480 - 4) / 10 = 47.
        int dragColumnWidth = (screenWidth - 4) / columnCount;
        // Rows shrink to fit when their total plus 10 px exceeds the screen. Then four rows may
        // take at most half the screen: 800 px with 80 px rows gives 320 ≤ 400, so no change.
        if (keyLayout.length * keyBlockHeight + 10 > screenHeight) {
            keyBlockHeight = (screenHeight - 10) / keyLayout.length;
        }
        if (keyBlockHeight * 4 > screenHeight / 2) {
            keyBlockHeight = screenHeight / 8;
        }

        // Rows are stacked up from the bottom with a 5 px margin: 800 px, 5 rows of 80 gives
        // keyTop 395.
        int keyTop = screenHeight - keyBlockHeight * keyLayout.length - 5;
        // 得到画笔

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(3);
        // The large text size only sets fontHeight, which decides how far above the keys the
        // candidate area begins.
        paint.setTextSize(DisplayInfo.getInstance().getScreenHeight() == 320 ? 48 : 72);

        Paint paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setTextSize(24);
        paint2.setStrokeWidth(1);

        int fontHeight = (int) (paint.descent() - paint.ascent()); // 字体高度
        int hintShowHeight = (int) (paint2.descent() - paint2.ascent());

        // Stored in a static on DeviceUtil; onTouchDown and checkHighlight read it as the lowest y
        // that still counts as the text area.
        DeviceUtil.candidateTop = keyTop - 5 - fontHeight; // 候选词（手势）开始处的位置
        String cbText = null;

        // Only a first item with no URI gives paste text; any failure, or a missing clip, leaves
        // cbText null.
        try {
            ClipboardManager cb = (ClipboardManager) keyboard.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cb.hasPrimaryClip()) {
                ClipData cdata = cb.getPrimaryClip();
                ClipData.Item info = cdata.getItemAt(0);
                if (info.getUri() == null) {
                    cbText = info.getText().toString();
                }
            }
        } catch(Exception ignored) {}

        // The paste region spans the full width, from one hint-line above candidateTop down to 5
        // px above the keys.
        map.setPasteRegion(keyboard, 0, DeviceUtil.candidateTop - hintShowHeight, screenWidth, keyTop - 5, cbText);
        // The prompt is queued one second later on every build whenever the controller has the
        // prompt enabled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (VoiceInputController.getInstance().isPastePromptEnabled()) {
                    DisplayInfo.getInstance().speakQueued(keyboard.getString(R.string.key7_paste_prompt));
                }
            }
        }, 1000L);

        // Hands the row height, column width and drag distance to the map; keyTop is stored for
        // onTouchDown and checkHighlight.
        map.onFingerDown(keyBlockHeight);
        map.onFingerUp(dragColumnWidth);
        map.onFingerMove(minDragDistance);
        map.setKeyTop(keyTop);

        for (int i = 0; i < keyLayout.length; i++) {
            int left;
            int blockWidth;
            // Long rows use the shared column width and are centred; the semicolon digits row
            // divides by one fewer cell because two cells share a column; other rows split the
            // full width. A 4-cell row on 480 px gives 120 each, left 0.
            if (keyLayout[i].length > KeyPanel.MODE_KEY_COUNT && keyLayout[i] != candidateRow) {
                // 居中显示
                blockWidth = dragColumnWidth;
                // Centring example: 10 cells of 47 px on 480 px gives left (480 - 470) / 2 = 5.
                left = (screenWidth - keyLayout[i].length * dragColumnWidth) / 2;
            } else if (KeyPanel.DIGITS_ROW_SYMBOLS_SEMI == keyLayout[i]) {
                blockWidth = screenWidth / (keyLayout[i].length - 1);
                left = (screenWidth - (keyLayout[i].length - 1) * blockWidth) / 2;
            } else {
                blockWidth = screenWidth / keyLayout[i].length;
                left = (screenWidth - keyLayout[i].length * blockWidth) / 2;
            }

            for (int j = 0; j < keyLayout[i].length; j++) {
                int cellStart;
                int cellEnd;
                // Cells 2 and 3 of that row each take half of column 2. j == j >> 1 << 1 tests for
                // even j. With blockWidth 120 and left 0, cell 2 spans 240–300 and cell 3 spans
                // 300–360.
                if (KeyPanel.DIGITS_ROW_SYMBOLS_SEMI == keyLayout[i] && (j == 2 || j == 3)){
                    cellStart = j == j >> 1 << 1 ? left + 2 * blockWidth : left + 2 * blockWidth + blockWidth / 2;
                    cellEnd = cellStart + blockWidth / 2;
                } else {
                    cellStart = left + j * blockWidth;
                    cellEnd = left + j * blockWidth + blockWidth;
                }
                int top = keyTop + keyBlockHeight * i;
                int bottom = top + keyBlockHeight;
                // Each side of the rect from getBounds is widened in place to include this cell,
                // so after the loops it holds the union of all cells.
                Rect rect = map.getBounds();
                if (cellStart < rect.left) {
                    rect.left = cellStart;
                }
                if (cellEnd > rect.right) {
                    rect.right = cellEnd;
                }
                if (top < rect.top) {
                    rect.top = top;
                }
                if (bottom > rect.bottom) {
                    rect.bottom = bottom;
                }

                // The one-pixel inset on every side keeps neighbouring key areas from sharing an
                // edge: 240–300 becomes 241–299.
                RectF area = new RectF(++cellStart, ++top, --cellEnd, --bottom);

                char ch = keyLayout[i][j];

                if (KeyPanel.ROWS_MODES == keyLayout) {
                    // The second char numbers the mode keys from '1' row by row in threes: i=0,
                    // j=0 gives 0x31 ('1'); i=1, j=2 gives 0x36 ('6').
                    map.addKey(new KeyInfo(area, ch, (char) (i * 3 + j + 0x31), keyLabels[i][j], true));
                } else if (keyboardType == 32) {
                    // Digit keys take their label from controlKeys by digit value; any other char
                    // falls through to a plain key.
                    if (keyLayout[i][j] >= '0' && keyLayout[i][j] <= '9') {
                        map.addKey(new KeyInfo(area, keyLayout[i][j], controlKeys[keyLayout[i][j] - '0'], null));
                        continue;
                    }
                    map.addKey(new KeyInfo(area, keyLayout[i][j], locked));
                } else if (keyboardType == 17
                        && keyLayout[i][j] >= '0' && keyLayout[i][j] <= '9') {
                    //添加上的符号
                    char labelChar = KeyPanel.SYMBOL_PAGES[0][keyLayout[i][j] - '0' == 0 ? 9 : keyLayout[i][j] -1 - '0'];
                    map.addKey(new AltCharKey(area, keyLayout[i][j], labelChar));
                } else {
                    map.addKey(new KeyInfo(area, keyLayout[i][j], locked));
                }
            }
        }

        return map;
    }

    private static int keyWidth;

    /**
     * Uses the shorter screen side capped at 480. A 720×1280 screen with divisor 3 gives keyWidth
     * 160, gridLeft 106, gridRight 266, gridBottom 426 and gridMid 186.
     */
    public static void computeLayout(int divisor) {
        int screenWidth = Math.min(InputSettings.getInstance().getScreenWidth(), InputSettings.getInstance().getScreenHeight());
        screenWidth = Math.min(480, screenWidth);
        keyWidth = screenWidth / divisor;
        gridLeft = keyWidth * 2 / 3;
        gridRight = keyWidth * 5 / 3;
        gridBottom = keyWidth * 8 / 3;
        gridMid = (gridLeft + gridRight) / 2;
    }

    /**
     * Selects 0 to the extracted length, deletes the selected length around the selection, then
     * sends a DEL key event. The clipboard helper is told 200 ms later, and only if there had been
     * text.
     */
    public void clearAllText() {
        String allText = getAllText();
        InputConnection ic = keyboard.getCurrentInputConnection();
        ic.setSelection(0, allText != null ? allText.length() : 0);
        CharSequence selectedText = ic.getSelectedText(0);
        if (selectedText != null) {
            ic.deleteSurroundingText(selectedText.length(), selectedText.length());
        }

        keyboard.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
        if (!TextUtils.isEmpty(allText)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ClipHelper.getInstance().onTextCleared();
                }
            }, 200);
        }
    }

    /**
     * While selection mode is on, only the selected text is spoken; otherwise the whole extracted
     * text is. A missing connection or extraction speaks nothing.
     */
    public static void speakCurrentText(SoftKeyboard keyboard) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            if (selectionStart == -1) {
                ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
                if (text != null) {
                    speakSelection(keyboard, text.text.toString(), false);
                }
            } else {
                CharSequence selectedText = ic.getSelectedText(0);
                if (selectedText != null) {
                    speakSelection(keyboard, selectedText.toString(), true);
                }
            }
        }
    }

    /**
     * With restore, the cursor collapses to the anchor before the mode is cleared. selectionEnd
     * keeps its old value.
     */
    public static void endSelection(boolean isRestore) {
        if (isRestore) {
            InputConnection ic = InputSettings.getInstance().getSoftKeyboard().getCurrentInputConnection();
            if (selectionStart != -1) {
                ic.setSelection(selectionStart, selectionStart);
            }
        }
        selectionStart = -1;
    }

    public static void playVoiceStart() {
        AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_VOICE_INPUT_START);
    }

    /**
     * Off the dial screen, the phone service sound is tried first and returns on success. A
     * missing service or a RemoteException falls back to the local pool, which needs initSounds to
     * have run.
     */
    public static void playCommitEffect(CharSequence text) {
        if (inDialScreen) {
            Intent intent = new Intent("com.elvator.phonepackage.action.numsubmit");
            intent.setPackage("com.elvator.phonepackage.kc");
            intent.putExtra("content", text);
            DMIMApplication.instance.sendBroadcast(intent);
        } else {
            IPhoneService service = InputSettings.getInstance().getPhoneService();
            if (service != null) {
                try {
                    service.playSound(33, 0.3f, 1.0f, false);
                    return;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Integer soundId = soundIds.get(R.raw.input_effect);
            if (soundId != null) {
                soundPool.play(soundId, 0.3f, 0.3f, 1, 0, 1.0f);
            }
        }
    }

    /**
     * Unlike getAllText this returns an empty string, never null, when nothing can be extracted.
     */
    private static String readAllText(SoftKeyboard keyboard) {
        ExtractedTextRequest request = new ExtractedTextRequest();
        ExtractedText text = keyboard.getCurrentInputConnection().getExtractedText(request, 0);
        return text != null ? text.text.toString() : "";
    }

    public void refreshEditor(boolean isClient) {
        EditorInfo editorInfo = keyboard.getCurrentInputEditorInfo();
        // The input is refreshed in every case, first, so a composition ends before the deletion.
        // Deletion is skipped for editors with input type 0.
        refreshInput();
        if (editorInfo != null && editorInfo.inputType != InputType.TYPE_NULL) {
            deleteCharacter(keyboard, isClient);
        }
    }

    /**
     * Returns false while the long-press helper is up or once the finger has moved. Only
     * recognizer results 267 and 268 cancel pending presses, show the helper and return true.
     */
    public boolean toggleSelection(DrawView view) {
        if (longPressHandler.isWaiting() || DeviceUtil.hasMoved(touchPoints)) {
            return false;
        }

        int touchResult = DeviceUtil.recognizeMultiTouch(touchPoints, secondTouchPoints);

        if (touchResult == 267 || touchResult == 268) {
            longPressHandler.cancelPending();
            keyboard.showHelper(this, false);
            needsRefresh = true;
            DeviceUtil.vibrate(context);
            return true;
        }

        return false;
    }

    /**
     * Example: toggleSelectionMode at cursor 5 stores start 5 and end 4, which selects 4–5.
     * handleSelectionGesture stores 5 and 5, which selects max(0, 4) to 5. Both select the
     * character before the cursor.
     */
    public static void restoreSelection() {
        InputConnection ic = InputSettings.getInstance().getSoftKeyboard().getCurrentInputConnection();
        int start = selectionEnd >= selectionStart ? Math.max(0, selectionStart - 1) : selectionEnd;
        int end = selectionEnd >= selectionStart ? selectionEnd : selectionStart;
        ic.setSelection(start, end);
    }

    public static void clearDialFlag() {
        inDialScreen = false;
    }

    /**
     * Re-enables voice only after a start has been recorded and more than 60 000 ms have passed
     * since it.
     */
    public static void expireVoiceTimeout() {
        if (lastVoiceTime != 0 && System.currentTimeMillis() - lastVoiceTime > 60000) {
            voiceReady = true;
        }
    }

    public abstract View.OnTouchListener getTouchListener();

    public abstract int getKeyboardType();

    public abstract String getTitle();

    public void onShow() {}

    @SuppressLint("NewApi")
    String getSelectedText() {
        InputConnection ic = keyboard.getCurrentInputConnection();
        CharSequence selectedText = ic.getSelectedText(0);
        if (selectedText != null) {
            return selectedText.toString();
        }

        return null;
    }

    /**
     * Reads at most 50 000 characters and returns null instead of an empty string.
     */
    String getTextBeforeCursor() { // 光标左边的文字
        InputConnection ic = keyboard.getCurrentInputConnection();
        CharSequence text = ic.getTextBeforeCursor(50000, 0);
        if (text != null && text.length() > 0) {
            return text.toString();
        }

        return null;
    }

    String getTextAfterCursor() { // 光标右边的文字
        InputConnection ic = keyboard.getCurrentInputConnection();
        CharSequence text = ic.getTextAfterCursor(50000, 0);
        if (text != null && text.length() > 0) {
            return text.toString();
        }

        return null;
    }

    /**
     * Null both when extraction fails and when the field is empty, so callers such as
     * replicateText get one empty case.
     */
    String getAllText() {
        ExtractedText text = keyboard.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
        if (text != null) {
            String str = text.text.toString();
            if (str.length() > 0) {
                return str;
            }
        }
        return null;
    }

    /**
     * The paste key is lit only when highlighting is requested and it holds non-empty pasted text.
     */
    public void setHighlight(boolean highlight) {
        if (keyLayout != null && keyLayout.getPasteKey() != null) {
            KeyInfo ki = keyLayout.getPasteKey();

            ki.pasteAvailable = !TextUtils.isEmpty(ki.pastedText) && highlight;
        }
    }

    /**
     * Counts, among the first 15 points, those above both keyTop and candidateTop. Under 5 points
     * all must qualify; otherwise more than half of min(size, 15) must. 10 points with 6 valid
     * gives 0.6, so active; 20 points with 7 valid gives 7/15 ≈ 0.47, so not.
     */
    protected void checkHighlight(DrawView view, List<TouchPoint> touchPoints) {
        if (!this.gestureActive) {
            int bottom = InputSettings.getInstance().getScreenHeight() / 2;
            if (keyLayout != null) {
                bottom = keyLayout.getKeyTop();
            }
            int validCount = 0;
            for (int i = 0; i < touchPoints.size() && i < 15; ++i) {
                if (((bottom <= 0 || touchPoints.get(i).getY() <= bottom) && touchPoints.get(i).getY() <= DeviceUtil.candidateTop)) {
                    ++validCount;
                }
            }

            if (touchPoints.size() < 5 && validCount == touchPoints.size() || touchPoints.size() >= 5
                    && (float) validCount / Math.min(touchPoints.size(), 15) > 0.5f) {
                this.gestureActive = true;
            }
        }
    }

    /**
     * A one-finger ACTION_UP is not appended after a two-finger gesture, so lifting the last
     * finger does not add a point. Pointer 1's times come from the event clock, not wall time.
     */
    public void recordTouch(MotionEvent event, boolean noCheck) {
        touchX = event.getX(0);
        touchY = event.getY(0);
        touchTime = System.currentTimeMillis();
        if (event.getPointerCount() == 1) {
            if (event.getAction() != MotionEvent.ACTION_UP || secondTouchPoints.isEmpty()) {
                touchPoints.add(new TouchPoint((int) touchX, (int) touchY, touchTime));
            }
        } else {
            touchPoints.add(new TouchPoint((int) touchX, (int) touchY, touchTime));
            if (event.getPointerCount() >= 2) {
                secondTouchPoints.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), event.getEventTime()));
            }
        }
    }

    /**
     * Must start every touch: it empties both tracks before seeding them with the down position.
     */
    public void recordTouchDown(MotionEvent event) {
        touchDownX = event.getX(0);
        touchDownY = event.getY(0);
        touchDownTime = System.currentTimeMillis();
        touchPoints.clear();
        touchPoints.add(new TouchPoint((int) touchDownX, (int) touchDownY, touchDownTime));
        secondTouchPoints.clear();
        if (event.getPointerCount() > 1) {
            secondTouchPoints.add(new TouchPoint((int) event.getX(1), (int) event.getY(1), touchDownTime));
        }
    }

    /**
     * A selection is spoken and removed with one DEL whatever sendKey is. Otherwise the last
     * character is announced and DEL is sent only when sendKey is true. The finally block ends
     * selection mode on every exit, including the early returns.
     */
    public void deleteCharacter(SoftKeyboard kb, boolean sendKey) {
        try {
            InputConnection ic = kb.getCurrentInputConnection();
            if (ic == null) {
                return;
            }
            String selected = getSelectedText();
            IPhoneService service = InputSettings.getInstance().getPhoneService();
            if (service != null) {
                try {
                    service.playSound(49, 1.0f, 1.0f, false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(selected)) {
                if (selected.length() == 1 && SymbolKeys.SPOKEN_NAMES.containsKey(selected.charAt(0))) {
                    InputSettings.getInstance().speak(SpeechMode.EditText,
                            keyboard.getString(R.string.delete) + SymbolKeys.SPOKEN_NAMES.get(selected.charAt(0)));
                } else {
                    InputSettings.getInstance().speak(SpeechMode.EditText, keyboard.getString(R.string.delete) + selected);
                }
                kb.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                return;
            }
            // Ten characters are enough to read the last one; an empty result means the cursor is
            // at the start, and nothing is deleted.
            CharSequence text = ic.getTextBeforeCursor(10, 0);
            if (text == null || text.length() <= 0) {
                InputSettings.getInstance().speak(keyboard.getString(R.string.first_line_reached));
                return;
            }
            char last = text.charAt(text.length() - 1);
            if (last == '\u0015') {
                ic.performContextMenuAction(android.R.id.selectAll);
                InputSettings.getInstance().speak(keyboard.getString(R.string.password_cleared_p));
            } else {
                String brief = CharExplainer.describeCharBrief(last);
                InputSettings.getInstance().speak(SpeechMode.EditText, keyboard.getString(R.string.delete) + brief);
            }
            if (sendKey) {
                KeyHandler.sendEditorKey(kb, KeyEvent.KEYCODE_DEL);
            }
        } finally {
            finishSelection();
        }
    }

    /**
     * Every action is logged first. All cases except 9 then reach hideHelper at the end; case 9
     * returns early and leaves the helper as it is.
     */
    public void onKeyAction(BaseInputHandler target, int action) {
        PrivacyManager.getInstance().logPopupItem(keyboard, action);
        switch (action) {
            case 0:
                speakCurrentText(keyboard);
                break;
            case 1:
                replicateText(getAllText(), false);
                finishSelection();
                break;
            case 2:
                replicateText(getTextBeforeCursor(), false);
                finishSelection();
                break;
            case 3:
                replicateText(getTextAfterCursor(), false);
                finishSelection();
                break;
            case 4:
            // Actions 4 and 7 both toggle selection mode.
            case 7:
                toggleSelectionMode();
                break;
            case 5:
                replicateText(getSelectedText(), false);
                finishSelection();
                break;
            case 6:
                replicateText(getSelectedText(), true);
                finishSelection();
                break;
            case 8:
                pasteFromClipboard();
                break;
            case 9:
                keyboard.showCommonPhrases();
                return;
            case 10:
                clearAllText();
                InputSettings.getInstance().speak(keyboard.getString(R.string.deleted));
                // The text is already gone, so the anchor is dropped without restoring a cursor
                // position.
                endSelection(false);
                break;
            case 11:
                startVoiceInput(target);
                break;
            case 12:
                CursorKeyHandler.handleKey(55, keyboard);
                break;
            case 13:
                CursorKeyHandler.handleKey(49, keyboard);
                break;
            case 14:
                CursorKeyHandler.handleKey(57, keyboard);
                break;
            case 15:
                CursorKeyHandler.handleKey(51, keyboard);
                break;
            case 16:
                KeyHandler.sendEditorKey(keyboard, KeyEvent.KEYCODE_SOFT_LEFT);
                break;
            case 17:
                keyboard.hideWindow();
                // The window is hidden first and the back key is sent 100 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        KeyHandler.sendEditorKey(keyboard, KeyEvent.KEYCODE_BACK);
                    }
                }, 100L);
                InputSettings.getInstance().speak(keyboard.getString(R.string.back));
                break;
            case 18: {
                String clipText = ClipHelper.getInstance().getClipText(context);
                if (clipText != null && clipText.length() > 0) {
                    InputSettings.getInstance().speak(clipText);
                } else {
                    InputSettings.getInstance().speak(keyboard.getString(R.string.clipboard_content_i));
                }
                break;
            }
            case 19:
                // Runs off the main thread so the 500 ms pauses do not block input; each character
                // is committed on its own.
                new Thread() {
                    @Override
                    public void run() {
                        // 逐字输入，每字间隔500毫秒
                        for (int i = 0; i < MenuManager.verificationCode.length(); i++) {
                            BaseInputHandler.this.insertText(MenuManager.verificationCode.substring(i, i + 1));
                            try {
                                Thread.sleep(500L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        InputSettings.getInstance().speakImmediately(keyboard.getString(R.string.inserted));
                    }
                }.start();
                break;
            case 20:
                try {
                    Intent intent = new Intent();
                    intent.setClassName("com.elvator.phoneapp.kc",
                            "com.elvator.account.CloudClipboardActivity");
                    // Passes the cursor position; the task is cleared only when the current editor
                    // is not in that target package.
                    intent.putExtra("patse_pos", getCursorPosition());
                    intent.putExtra("launch_mode", 1);
                    if (TextUtils.equals(InputSettings.getInstance().getEditorPackage(), "com.elvator.phoneapp.kc")) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    keyboard.startActivity(intent);
                } catch (Exception e) {
                    InputSettings.getInstance().speak(keyboard.getString(com.elvator.support.R.string.please_install_a_ne));
                }
                break;
            default:
                break;
        }
        keyboard.hideHelper(false);
    }

    /**
     * Goes through commitText's effect path.
     */
    public void insertText(String text) {
        commitText(text, false);
    }

    /**
     * Null or empty text is ignored; direct chooses the plain commit over the one with an effect.
     */
    public void commitText(String text, boolean direct) {
        if (text != null && text.length() > 0) {
            InputConnection ic = keyboard.getCurrentInputConnection();
            if (direct) {
                SoftKeyboard.commitTextSimple(ic, text, 1);
            } else {
                SoftKeyboard.commitTextWithEffect(ic, null, text, 1);
            }
        }
    }

    /**
     * Empty or null text only speaks the select-content prompt; otherwise append adds to the
     * clipboard instead of replacing it.
     */
    protected void replicateText(String text, boolean append) {
        if (!TextUtils.isEmpty(text)) {
            if (append) {
                AppVersions.appendToClipboard(text, context);
                InputSettings.getInstance().speak(keyboard.getString(R.string.replications_append, text));
            } else {
                AppVersions.copyToClipboard(text, context);
                InputSettings.getInstance().speak(keyboard.getString(R.string.replicated_n1, text));
            }
        } else {
            InputSettings.getInstance().speak(keyboard.getString(R.string.please_select_conte));
        }
    }

    /**
     * Returns true only when a character was there to delete. LongPressHandler uses this to keep
     * or stop the repeat, so repeating stops at the start of the text.
     */
    public boolean deleteBeforeCursor(SoftKeyboard keyboard) {
        InputConnection ic = keyboard.getCurrentInputConnection();
        if (ic != null) {
            CharSequence text = ic.getTextBeforeCursor(10, 0);
            if (text != null && text.length() > 0) {
                String brief = CharExplainer.describeCharBrief(text.charAt(text.length() - 1));
                InputSettings.getInstance().speak(SpeechMode.EditText, this.keyboard.getString(R.string.delete) + brief);
                KeyHandler.sendEditorKey(keyboard, KeyEvent.KEYCODE_DEL);
                return true;
            }
            InputSettings.getInstance().speak(this.keyboard.getString(R.string.first_line_reached));
        }
        return false;
    }

    /**
     * A URI clip is pasted by the editor's own paste action with no spoken confirmation. Text
     * clips are committed, confirmed and end selection mode. No clip or any exception does
     * nothing.
     */
    public void pasteFromClipboard() {
        try {
            ClipboardManager cb = (ClipboardManager) keyboard
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            String str = null;
            if (cb.hasPrimaryClip()) {
                ClipData cdata = cb.getPrimaryClip();
                ClipData.Item info = cdata.getItemAt(0);

                if (info.getUri() != null) {
                    keyboard.getCurrentInputConnection().performContextMenuAction(android.R.id.paste);
                } else {
                    str = info.getText().toString();
                    if (!TextUtils.isEmpty(str)) {
                        SoftKeyboard.commitTextWithEffect(keyboard.getCurrentInputConnection(), null, str, 1);
                        InputSettings.getInstance().speak(keyboard.getString(R.string.pasted));
                        finishSelection();
                    } else {
                        InputSettings.getInstance().speak(keyboard.getString(R.string.no_content_in_clipb));
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Does nothing for an empty field. The first call anchors a selection at the cursor; the next
     * call copies the selection and ends the mode.
     */
    public void handleSelectionGesture(DrawView dview) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            InputConnection ic = keyboard.getCurrentInputConnection();
            if (ic != null) {
                ExtractedText text = ic.getExtractedText(new ExtractedTextRequest(), 0);
                if (text != null && text.text.toString().length() > 0) {
                    if (selectionStart != -1) {
                        String str = getSelectedText();
                        finishSelection();

                        AppVersions.copyToClipboard(str, context);
                        InputSettings.getInstance().speak(keyboard.getString(R.string.replicated_n1, str));
                    } else {
                        // Both ends get the cursor offset, so restoreSelection selects the one
                        // character before it.
                        selectionEnd = BaseInputHandler.selectionStart = getCursorPosition();
                        restoreSelection();
                        InputSettings.getInstance().speak(keyboard.getString(R.string.start_selection));
                    }
                    this.needsRefresh = true;
                    dview.clearPopupText();
                    dview.hidePopup();
                }
            }
        }
    }

    public boolean isVoiceEnabled() {
        return false;
    }

    public static void finishSelection() {
        endSelection(true);
    }

    /**
     * On the first pointer's up, the last point of each track is dropped (keeping at least one)
     * and the event is re-recorded.
     */
    boolean onPointerEvent(MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_POINTER_UP:
                if (touchPoints.size() > 1) {
                    touchPoints.remove(touchPoints.size() - 1);
                }
                if (secondTouchPoints.size() > 1) {
                    secondTouchPoints.remove(secondTouchPoints.size() - 1);
                }
                recordTouch(event, true);
                return true;
            // getAction() carries the pointer index in bits 8 and up, so the plain ACTION_POINTER_UP
            // case only matches index 0.
            case MotionEvent.ACTION_POINTER_2_UP:
                recordTouch(event, false);
                return true;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                recordTouch(event, false);
                return true;
            default:
                return false;
        }
    }

    /**
     * Drops any pending press or repeat before showing the helper in its second mode.
     */
    public void onLongPressStart(DrawView dview) {
        longPressHandler.cancelPending();
        keyboard.showHelper(this, true);
        needsRefresh = true;
        DeviceUtil.vibrate(context);
    }

    /**
     * Message 1 shows the helper after 1500 ms if the finger has not moved. Message 2 starts a key
     * repeat after 1500 ms and re-posts every 100 ms while keyScheduled stays true. Message 261
     * speaks the current text.
     */
    public static class LongPressHandler extends Handler {
        private final BaseInputHandler owner;
        /**
         * True only after message 1 has shown the helper; toggleSelection then ignores touches.
         */
        private boolean waiting = false;
        /**
         * keyFired is true once the first repeat has run; keyActive is true from scheduleKey until
         * cancelPending.
         */
        private char pendingKey = 0;
        private boolean keyScheduled = false;
        private boolean keyFired = false;
        private boolean keyActive = false;

        public LongPressHandler(BaseInputHandler owner) {
            this.owner = owner;
        }

        /**
         * Removes both delayed messages, so neither the helper nor the repeat can still fire for
         * the cancelled touch.
         */
        public void cancelPending() {
            waiting = false;
            keyFired = false;
            keyActive = false;
            if (owner.keyboard.isHelperActive()) {
                owner.keyboard.resetHelper();
            }
            removeMessages(1);
            removeMessages(2);
        }

        public void schedulePress(DrawView observer) {
            waiting = false;
            sendMessageDelayed(obtainMessage(1, observer), 1500);
        }

        public void scheduleKey(DrawView observer, char key) {
            waiting = false;
            pendingKey = key;
            keyScheduled = true;
            keyFired = false;
            keyActive = true;
            sendMessageDelayed(obtainMessage(2, observer), 1500);
        }

        public boolean isWaiting() {
            return waiting;
        }

        public boolean isKeyFired() {
            return keyFired;
        }

        public boolean isKeyActive() {
            return keyActive;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                DrawView observer = (DrawView) msg.obj;
                if (observer != null && !DeviceUtil.hasMoved(BaseInputHandler.touchPoints)) {
                    waiting = true;
                    owner.keyboard.showHelper(owner, false);
                    owner.needsRefresh = true;
                    DeviceUtil.vibrate(owner.context);
                    observer.hidePopup();
                }
            } else if (msg.what == 2) {
                // Drops any other queued repeat, so only one 100 ms chain runs at a time.
                removeMessages(2);
                if (keyScheduled) {
                    keyFired = true;
                    SoftKeyboard kb = owner.keyboard;
                    InputConnection ic = kb.getCurrentInputConnection();
                    // 长按时每100毫秒重复一次
                    switch (pendingKey) {
                        case '\u0010':
                        case '\u1b00':
                            // Continues while a character was deleted and stops once the text
                            // before the cursor is empty.
                            keyScheduled = owner.deleteBeforeCursor(kb);
                            break;
                        case '0':
                            int punc = '+';
                            // The punctuation is '+' unless the controller says the dot key is
                            // used. It is committed once and then stops the repeat.
                            if (VoiceInputController.getInstance().usesDotKey()) {
                                punc = '.';
                            }
                            char c = (char) punc;
                            SoftKeyboard.commitTextToKeyboardFlag(kb, DeviceUtil.getCharSpeech(kb, c), String.valueOf(c), 1, false);
                            PrivacyManager.getInstance().logPunctuation(kb, c);
                            keyScheduled = false;
                            break;
                        case '\u0013':
                        case '\u1b02':
                            // The cursor keeps moving while moveByCharacter returns true.
                            keyScheduled = CursorKeyHandler.moveByCharacter(kb, ic, true);
                            break;
                        case '\u0014':
                        case '\u1b03':
                            keyScheduled = CursorKeyHandler.moveByCharacter(kb, ic, false);
                            break;
                    }
                    // Re-posted even when keyScheduled just became false; that message then finds
                    // it false and the chain ends.
                    sendMessageDelayed(obtainMessage(2, msg.obj), 100);
                }
            } else if (msg.what == 261) {
                speakCurrentText(owner.keyboard);
            }
        }
    }

    public void refreshInput() {
        voiceInput.clearCandidates();
    }

    protected void toggleSelectionMode() {
        // Entering the mode anchors at the cursor with the other end one character back, clamped
        // at 0. At cursor 5 the selection is 4–5; at cursor 0 it is 0–0.
        if (BaseInputHandler.selectionStart == -1) {
            String text = ClipHelper.getInstance().getEditorText();
            if (!TextUtils.isEmpty(text)) {
                BaseInputHandler.selectionStart = getCursorPosition();
                selectionEnd = Math.max(BaseInputHandler.selectionStart - 1, 0);
                BaseInputHandler.restoreSelection();
                InputSettings.getInstance().speak(keyboard.getString(R.string.selected) + getSelectedText());
            } else {
                InputSettings.getInstance().speak(keyboard.getString(R.string.the_edit_box_is_emp));
            }
        } else {
            InputSettings.getInstance().speak(keyboard.getString(R.string.deselected_1));
            finishSelection();
        }
    }

    public boolean isHighlighted() {
        return this.keyLayout != null && this.keyLayout.getPasteKey() != null
                && this.keyLayout.getPasteKey().pasteAvailable;
    }

    protected void copySelection(boolean append) {
        String text = getSelectedText();
        replicateText(text, append);
        finishSelection();
    }

    /**
     * Full dispatch: speech, volume cycling and delete are all allowed.
     */
    protected boolean onGestureStart(DrawView dview) {
        return handleGesture(dview, false);
    }

    /**
     * Resets gesture state every time. The touch is accepted only above keyTop (or half the screen
     * with no layout, and no limit when that is not positive) and above candidateTop.
     */
    protected boolean onTouchDown(DrawView dview, MotionEvent me) {
        this.gestureActive = false;
        this.swipeStep = 0x100;

        int bottom = InputSettings.getInstance().getScreenHeight() / 2;
        if (keyLayout != null) {
            bottom = keyLayout.getKeyTop();
        }
        if (bottom > 0 && me.getY() > bottom) {
            return false;
        }
        if (me.getY() > DeviceUtil.candidateTop) {
            return false;
        }
        this.gestureActive = true;
        return true;
    }

    /**
     * The reference x is the second point when it lies more than 10 px from the first. The cursor
     * moves only after more than 10 points, 300 ms and a mostly horizontal drag. Any call that
     * fails these tests clears gestureActive.
     */
    protected boolean detectSwipe(DrawView dview, List<TouchPoint> touchPoints, MotionEvent me) {
        if (this.gestureActive && touchPoints.size() > 2) {
            int startX = touchPoints.get(0).getX();
            int startY = touchPoints.get(0).getY();
            int referenceX = Math.abs(touchPoints.get(1).getX() - startX) > 10 ? touchPoints.get(1).getX() : startX;

            // Example: distance setting 3 gives 60 px steps; dx 130 gives step 2, and after a
            // previous step of 1 the cursor moves once with a sound and vibration.
            int stepSize = InputSettings.getInstance().characterSelectionDistance * 20;
            int dx = (int) me.getX() - referenceX;
            int dy = (int) me.getY() - startY;

            if (touchPoints.size() > 10 && BaseInputHandler.touchTime - BaseInputHandler.touchDownTime > 300
                    && Math.abs(dx) > Math.abs(dy)) {
                int step = dx / stepSize;
                if (this.swipeStep != 0x100) {
                    if (step > this.swipeStep) {
                        CursorKeyHandler.handleKey(54, keyboard);
                        AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
                        DeviceUtil.vibrate(context);
                    } else if (step < this.swipeStep) {
                        CursorKeyHandler.handleKey(52, keyboard);
                        AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_TYPE_LINE_SWITCH);
                        DeviceUtil.vibrate(context);
                    }
                }

                this.swipeStep = step;
                return true;
            }
        }

        this.gestureActive = false;
        return false;
    }

    protected boolean handleGesture(DrawView dview, boolean noSpeak) {
        return dispatchGesture(dview, noSpeak, false, true);
    }

    /**
     * Result 266 needs two hits within 3 s to send the broadcast; the first arms the window only
     * when the field has text. Any other result cancels the window. The flags block volume
     * cycling, delete and speaking.
     */
    protected boolean dispatchGesture(DrawView dview, boolean noSpeak, boolean noVolume, boolean allowDelete) {
        int result = DeviceUtil.recognizeGesture(touchPoints, secondTouchPoints, true);
        if (result == 266) {
            // 3秒内再次触发则发送广播
            if (this.handler.hasMessages(result)) {
                this.handler.removeMessages(result);
                KeyInterceptor.sendImKeyBroadcast(keyboard, KeyEvent.KEYCODE_F2, 2);
            } else {
                String text = readAllText(keyboard);
                if (!TextUtils.isEmpty(text)) {
                    this.handler.sendEmptyMessageDelayed(result, 3000);
                }
            }
            return true;
        } else {
            this.handler.removeMessages(266);
            switch (result) {
                case 260:
                    if (!noVolume) {
                        voiceInput.cycleKeyboard(false);
                        return true;
                    }
                    return false;

                case 259:
                    if (!noVolume) {
                        voiceInput.cycleKeyboard(true);
                        return true;
                    }
                    return false;

                case 258:
                    if (allowDelete) {
                        this.refreshEditor(true);
                        return true;
                    }
                    return false;

                case 257:
                    this.handleBack();
                    return true;

                case 263:
                    KeyHandler.sendEditorKey(this.keyboard, KeyEvent.KEYCODE_DPAD_LEFT);
                    return true;

                case 262:
                    KeyHandler.sendEditorKey(this.keyboard, KeyEvent.KEYCODE_DPAD_RIGHT);
                    return true;

                case 261:
                    // With noSpeak this case breaks out of the switch and the method returns
                    // false.
                    if (!noSpeak) {
                        speakCurrentText(keyboard);
                        return true;
                    }
                    break;

                case 265:
                    KeyHandler.sendEditorKey(this.keyboard, KeyEvent.KEYCODE_DPAD_DOWN);
                    return true;

                case 264:
                    KeyHandler.sendEditorKey(this.keyboard, KeyEvent.KEYCODE_DPAD_UP);
                    return true;
            }
            return false;
        }
    }

    /**
     * A secure input in the browser package only puts the keyboard away. Editors outside the
     * prefix tested here are put away and then get SOFT_RIGHT; editors inside it only get the key.
     */
    protected void handleBack() {
        String editorPackage = InputSettings.getInstance().getEditorPackage();
        boolean inAppInput = editorPackage != null && editorPackage.startsWith("com.elvator.");
        if ("com.elvator.browser.kc".equals(editorPackage) && keyboard.secureInput) {
            keyboard.putAwayKeyboard();
            return;
        }
        if (!inAppInput) {
            keyboard.putAwayKeyboard();
        }
        KeyHandler.sendEditorKey(keyboard, KeyEvent.KEYCODE_SOFT_RIGHT);
    }

    /**
     * The length of the text before the cursor, read up to 50 000 characters, so offsets beyond
     * that are reported as 50 000; no text or no result gives 0.
     */
    int getCursorPosition() {
        InputConnection ic = keyboard.getCurrentInputConnection();
        CharSequence text = ic.getTextBeforeCursor(50000, 0);
        if (text != null && text.length() > 0) {
            return text.length();
        }
        return 0;
    }

    /**
     * Candidate mode in buildKeyboard depends on this check.
     */
    protected boolean isSpecialMode() {
        return this instanceof KeyPanel;
    }

}
