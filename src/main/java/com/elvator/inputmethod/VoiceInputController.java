/*
 * Keeps one controller for the input method's key overlay and its voice input. onStartInputView
 * maps the editor's input type to a mode list and start index. openKeyboard then builds a mask
 * layer holding a DrawView: a WindowManager overlay, or a PopupWindow anchored on keyboardView
 * that showInputRunnable shows 100 ms later. getKeyboard maps the current mode to one of the
 * handlers built in setSoftKeyboard. hideKeyboard tears this down and saves the mode state for
 * restoreSavedKeyboard. For voice, startVoiceInput shows a popup and binds the shared recognizer,
 * voiceHandler starts recognition, and recognitionHandler passes the final result to
 * finishVoiceInput.
 */
package com.elvator.inputmethod;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.inputmethodservice.InputMethodService;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.activities.ClipsPopup;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.gesture.CharCommitter;
import com.elvator.inputmethod.gesture.CursorKeyHandler;
import com.elvator.inputmethod.gesture.CycleKeyHandler;
import com.elvator.inputmethod.gesture.HangulKeyHandler;
import com.elvator.inputmethod.gesture.KeyHints;
import com.elvator.inputmethod.gesture.KeyPanel;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.naver.naverspeech.client.NaverRecognizer;
import com.naver.speech.clientapi.SpeechConfig;
import com.naver.speech.clientapi.SpeechRecognitionResult;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 输入控制器 - 管理键盘窗口、输入模式切换和语音输入
 */
@SuppressLint("HandlerLeak")
public class VoiceInputController {
    /**
     * Created when the class loads, so every instance field below, including the Handlers built
     * with new Handler(), exists before setSoftKeyboard runs; those Handlers bind to the Looper of
     * the thread that loads the class.
     */
    private static final VoiceInputController INSTANCE = new VoiceInputController();
    
    // 键盘窗口状态
    private static boolean keyboardShown = false;
    
    // 语音识别相关
    private static String hintText;
    /**
     * Title waiting for speechRunnable; scheduleSpeech also compares new text against it to drop
     * repeats, and hideKeyboard clears it.
     */
    private static String pendingSpeech = null;
    /**
     * Wall-clock millisecond time of the last call that scheduleSpeech accepted, the start of its
     * 2-second repeat window.
     */
    public static long lastSpeechTime = 0;
    /**
     * Carries the delayed speechRunnable and the 200 ms rebuild in reloadKeyboardDelayed.
     */
    public static Handler speechHandler = new Handler();
    
    // 窗口管理
    private static LinkedList<FrameLayout> maskLayouts = new LinkedList<>();
    /**
     * Foreground packages whose mask is shown through a PopupWindow instead of an overlay window;
     * isSystemApp adds every system app to the same path.
     */
    private static HashSet<String> maskPackages = new HashSet<>();
    
    // 语音识别实例
    private static NaverRecognizer sharedRecognizer;
    
    // 语音识别控制器
    private NaverRecognizer recognizer;

    static {
        // Below API 24 the set stays empty, and isSystemApp also returns false there, so every
        // package takes the overlay path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            maskPackages.add("com.android.settings");
            maskPackages.add("com.huawei.hwid");
            maskPackages.add("com.huawei.secime");
            maskPackages.add("com.huawei.hidisk");
            maskPackages.add("com.miui.securitycenter");
            maskPackages.add("com.hihonor.systemmanager");
            maskPackages.add("com.huawei.contacts");
            maskPackages.add("com.huawei.wallet");
            maskPackages.add("com.hihonor.id");
            maskPackages.add("com.huawei.systemmanager");
            maskPackages.add("com.hihonor.mms");
            maskPackages.add("com.hihonor.contacts");
        }
    }

    /**
     * The SoftKeyboard service doubles as the Context; it is null until setSoftKeyboard, which
     * openKeyboard checks before doing anything.
     */
    private Context getContext() {
        return softKeyboard;
    }

    /**
     * 获取单例实例
     */
    public static VoiceInputController getInstance() {
        return INSTANCE;
    }

    /**
     * 关闭键盘窗口
     */
    private void closeKeyboard() {
        // keyboardView is only set through setKeyboardView, so it may be null here while the hide
        // request still goes out.
        softKeyboard.requestHideSelf(0);
        if (keyboardView != null) {
            keyboardView.closing();
        }
    }

    /**
     * 检查是否有活动的遮罩层
     */
    public static boolean hasMaskLayouts() {
        // Counts only overlays added through WindowManager in openKeyboard or
        // reloadKeyboardDelayed; masks shown through a PopupWindow never enter this list.
        return maskLayouts.size() > 0;
    }

    /**
     * 检查键盘是否显示
     */
    public static boolean isKeyboardShown() {
        return keyboardShown;
    }

    /**
     * 查找模式 2 在模式列表中的索引
     */
    private int indexOfVoiceMode(int[] modes) {
        // Returns the first position holding mode 2, or -1. NUMBER_MODES {8, 4, 6, 2, 7} gives 3,
        // while EMAIL_MODES {1, 7} gives -1, which onStartInputView turns into 0.
        for(int i = 0; i < modes.length; i++) {
            if (modes[i] == 2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 检查是否为系统应用
     */
    private boolean isSystemApp(String packageName) {
        // Below API 24 the answer is false without a lookup, matching the empty maskPackages
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            PackageManager pm = softKeyboard.getPackageManager();
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
                // Tests the FLAG_SYSTEM bit; a failed lookup, such as a package that is not
                // installed, is printed and counted as not a system app.
                return (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 延迟语音朗读任务
     */
    private static Runnable speechRunnable = new Runnable() {
        // Speaks the editor's hint first, then queues the keyboard title behind it; hintText is
        // cleared after use so only the first run after it is set speaks it.
        public void run() {
            if (hintText != null) {
                InputSettings.getInstance().speak(hintText);
                hintText = null;
            }
            InputSettings.getInstance().speakQueued(pendingSpeech);
        }
    };

    /**
     * 调度语音朗读
     */
    private static void scheduleSpeech(String speech) {
        // 检查是否在短时间内重复显示相同内容
        if (speech != null && speech.equals(pendingSpeech) && 
            System.currentTimeMillis() - lastSpeechTime < 2000) {
            // 2秒内重复的相同内容将被忽略
            return;
        }
        
        // 取消可能存在的挂起朗读
        speechHandler.removeCallbacks(speechRunnable);
        
        // 设置新的朗读内容和更新时间戳
        pendingSpeech = speech;
        // The timestamp opens the 2-second window checked above, and pendingSpeech is not cleared
        // when speechRunnable runs. So the same title offered again within 2000 ms of acceptance
        // is dropped even after it was spoken; a different text cancels the pending post and
        // restarts the 500 ms delay.
        lastSpeechTime = System.currentTimeMillis();
        
        // 重新调度朗读
        speechHandler.postDelayed(speechRunnable, 500);
    }

    /**
     * 更新服务状态
     */
    private void updateSpeakService(boolean set) {
        // Showing picks 128 and hiding 129; the value is passed on unchanged as the
        // TouchExplorationMode extra.
        int mode = set ? 128 : 129;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Editors from packages with this prefix go straight to the router with 144, whichever
            // way set points; every other editor gets the value through an explicit service
            // intent.
            if (KeyHandler.getCurrentPackage() != null && KeyHandler.getCurrentPackage().startsWith("com.elvator.")) {
                SpeechEngineRouter.setTouchExplorationMode(getContext(), 144);
            } else {
                try {
                    Intent intent = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
                    intent.setPackage("com.elvator.phoneapp.kc");
                    intent.putExtra("TouchExplorationMode", mode);
                    intent.putExtra("notifyInput", true);
                    // A failure to start the service is printed and does not stop the show or hide
                    // that called this.
                    getContext().startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Hover feedback is switched off on both show and hide on API 16 and above.
            DrawView.hoverFeedbackEnabled = false;
        } else {
            // Below API 16 the router gets 129 whichever way set points.
            SpeechEngineRouter.setTouchExplorationMode(getContext(), 129);
        }
    }

    /**
     * 设置音频静音状态
     */
    @SuppressWarnings("deprecation")
    private void setStreamMute(boolean mute) {
        // The current mute state is read through the hidden isStreamMute(int) by reflection, and
        // the method returns early when it already matches. This avoids stacking repeated mute
        // requests on the music stream, which the deprecated setStreamMute counts per request.
        AudioManager audioManager = (AudioManager) DMIMApplication.appContext
                .getSystemService(Context.AUDIO_SERVICE);
        try {
            Class<?> cAudioManager = AudioManager.class;
            Method mIsStreamMute = cAudioManager
                    .getDeclaredMethod("isStreamMute", int.class);
            if (((Boolean) mIsStreamMute.invoke(audioManager,
                    AudioManager.STREAM_MUSIC)).booleanValue() == mute)
                return;
        } catch (Throwable t) {
            // When reflection fails, for example because the hidden method cannot be reached, the
            // code falls through and calls setStreamMute anyway.
            t.printStackTrace();
        }
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
    }
    
    /**
     * 重置保存的模式
     */
    public void resetSavedModes() {
        // Leaves a non-zero saved state, so a later restoreSavedKeyboard or a TYPE_NULL editor
        // opens TEXT_MODES {4, 2, 6, 7} at index 1, which is mode 2 and so symbolKeyboard.
        savedType = 5;
        savedModes = TEXT_MODES;
        savedKeyIndex = 1;
    }

    /**
     * 语音输入弹窗视图
     */
    private LinearLayout voiceLayout = null;
    
    /**
     * 显示语音输入弹窗
     */
    public void showVoicePopup() {
        // A popup left from an earlier call is dismissed, and a fresh layout is inflated on every
        // call.
        Context c = DMIMApplication.appContext;
        if (voicePopup != null && voicePopup.isShowing()) {
            voicePopup.dismiss();
        }
        voicePopup = null;
        voiceLayout = (LinearLayout) View.inflate(c, R.layout.msc_layout,
                null);
        DrawTextView dtv = (DrawTextView) voiceLayout.findViewById(R.id.mscText);
        dtv.setTexts(c.getString(R.string.end_talking),
                c.getString(R.string.start_talking_again));
        dtv.setListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The lift point is compared with half the display height: on a 2000 px tall
                // display a lift at y 1200 restarts recognition and one at y 400 ends it. Only
                // ACTION_UP acts, but every event is consumed.
                int top = (int) event.getY();
                DisplayMetrics dm = c.getResources().getDisplayMetrics();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    boolean restart = top > dm.heightPixels / 2;
                    handleVoiceKey(restart);
                }
                return true;
            }
        });
        dtv.invalidate();

        // The voice layer follows the mask: with no mask popup showing it becomes an overlay
        // window, otherwise a PopupWindow over keyboardView. stopVoiceInput relies on this,
        // treating a non-null voicePopup as the popup path and otherwise removing voiceLayout from
        // WindowManager.
        if (popupWindow == null || !popupWindow.isShowing()) {
            WindowManager wm = (WindowManager) c
                    .getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.TRANSLUCENT;
            params.width = InputSettings.getInstance().getWindowWidth();
            params.height = InputSettings.getInstance().getWindowHeight();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags &= ~0x68218;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.token = null;
            // Bottom-left gravity with the width and height from InputSettings places the layer
            // over the keyboard area at the foot of the screen.
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;

            wm.addView(voiceLayout, params);
        } else {
            voicePopup = new PopupWindow(c);
            voicePopup.setClippingEnabled(false);
            voicePopup.setBackgroundDrawable(null);
            voicePopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            voicePopup.setContentView(voiceLayout);
            final int mWidth = InputSettings.getInstance().getWindowWidth();
            final int mHeight = InputSettings.getInstance().getWindowHeight();
            voicePopup.setWidth(mWidth);
            voicePopup.setHeight(mHeight);
            int[] locations = new int[2];
            keyboardView.getLocationOnScreen(locations);
            // locations[1] cancels out, so y is keyboardView.getHeight() minus the window height:
            // a view 800 px tall with a 600 px window gives y 200, which lines up the popup's
            // bottom edge with the view's bottom.
            voicePopup.showAtLocation(keyboardView, Gravity.TOP | Gravity.LEFT, 0,
                    locations[1] + keyboardView.getHeight()
                            - InputSettings.getInstance().getWindowHeight() - locations[1]);
        }
    }
    
    /**
     * 显示键盘
     */
    public synchronized void showKeyboard() {
        // Passing true also makes openKeyboard place the cursor or selection in the editor.
        openKeyboard(true);
    }

    /**
     * 恢复键盘
     */
    public synchronized void restoreKeyboard() {
        // Does nothing unless hideKeyboard or resetSavedModes left a valid saved state.
        restoreSavedKeyboard(true);
    }

    /**
     * 启动语音输入
     */
    public void startVoiceInput() {
        // Without a network the method speaks a notice and returns before touching any voice
        // state, so no popup or recognizer appears.
        if (!DeviceUtil.isNetworkAvailable(softKeyboard)) {
            InputSettings.getInstance().speak(softKeyboard.getString(R.string.no_network_connecti));
            return;
        }
        clearVoiceText();
        // voiceReady false marks a session in progress for handleVoiceKey and for the delayed mute
        // in voiceHandler; inDialScreen set here is what finishVoiceInput and the language choice
        // test.
        BaseInputHandler.inDialScreen = true;
        InputServiceForApp.setForeground(softKeyboard, true);
        BaseInputHandler.voiceReady = false;
        BaseInputHandler.lastVoiceTime = System.currentTimeMillis();
        showVoicePopup();
        // The recognizer must be bound before the message below, because voiceHandler reads it 100
        // ms after handling the message and gives up when it is null.
        initRecognizer();
        BaseInputHandler.playVoiceStart();
        // The empty message only triggers voiceHandler; its content is not read.
        voiceHandler.obtainMessage().sendToTarget();
    }
    
    /**
     * 语音识别文本
     */
    private StringBuilder voiceText = new StringBuilder();
    
    /**
     * 语音识别结果的提交对象
     */
    private BaseInputHandler voiceListener = null;
    
    /**
     * 完成语音输入
     */
    public void finishVoiceInput() {
        // An empty buffer, for example after a session with no final result, only speaks a notice
        // and commits nothing.
        if (voiceText.length() > 0) {
            if (BaseInputHandler.inDialScreen) {
                String inputText = voiceText.toString();
                LocaleList locales = softKeyboard.getResources().getConfiguration().getLocales();
                // For an English first locale, number words become digits before non-digits are
                // stripped: "Five five one" becomes "five five one", then "5 5 1", and the
                // broadcast carries "551".
                if (TextUtils.equals(locales.get(0).getLanguage(), "en")) {
                    inputText = inputText.toLowerCase(Locale.ENGLISH);
                    String[] numerics = new String[] { "zero", "one", "two",
                            "three", "four", "five", "six",
                            "seven", "eight", "nine", "ten" };
                    for (int i = 0; i < numerics.length; i++) {
                        inputText = inputText.replaceAll(numerics[i], String.valueOf(i));
                    }
                }
                Intent intent = new Intent(
                        "com.elvator.phonepackage.action.voiceinput_tel");
                intent.setPackage("com.elvator.phonepackage.kc");
                // Only digits reach the broadcast, so a phrase with no number words or digits
                // sends an empty content string.
                intent.putExtra("content", inputText.replaceAll("\\D", ""));
                // The dial path returns without clearing voiceText; the next startVoiceInput
                // clears it through clearVoiceText.
                DMIMApplication.appContext.sendBroadcast(intent);
                return;
            } else {
                // With no listener set, the recognized text is dropped and stays in the buffer
                // until the next session starts.
                if (voiceListener == null) {
                    return;
                }
                // The 300 ms delay lets the popup dismissal that stopVoiceInput posts to this
                // handler run before the commit; the buffer is read inside the task and cleared
                // after it is committed and spoken.
                recognitionHandler.postDelayed(() -> {
                    String text = voiceText.toString();
                    voiceListener.commitText(text, true);
                    InputSettings.getInstance().speak(SpeechMode.EditText, text);
                    voiceText.setLength(0);
                }, 300);
            }
        } else {
            InputSettings.getInstance().speak(softKeyboard.getString(R.string.you_re_not_talking));
        }
    }

    /**
     * 语音识别Handler
     */
    private final Handler recognitionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result;
            // Ready, inactive and partial results are only logged; the final result and errors are
            // the only messages that change state.
            switch (msg.what) {
                case R.id.clientReady:
                    result = "Now an user can speak======";
                    break;
                case R.id.clientInactive:
                    result = "clientInactive=======";
                    break;
                case R.id.partialResult:
                    result = "partialResult:" + (String) msg.obj;
                    break;
                case R.id.finalResult: // 최종 인식 결과 (partialResult 필요시 String형으로 캐스팅해서 출력)
                    // The final result must carry a SpeechRecognitionResult in obj; only the first
                    // candidate in its list is kept.
                    SpeechRecognitionResult speechRecognitionResult = (SpeechRecognitionResult) msg.obj;
                    List<String> results = speechRecognitionResult.getResults();

                    // A result that arrives after voiceActive is false, such as the one the
                    // recognizer gives when a restart stops the abandoned session, is dropped.
                    if(voiceActive && !Fusion.isEmpty(results))
                        voiceText.append(results.get(0));

                    Log.e("Util_", "finalResult:" + voiceText);

                    if (voiceActive) {
                        // finishVoiceInput must run before stopVoiceInput, which clears
                        // voiceActive.
                        finishVoiceInput();
                        stopVoiceInput();
                    }
                    // A null result suppresses the debug log at the end, as the final result was
                    // already logged above.
                    result = null;

                    break;
                case R.id.recognitionError:
                    // The error code is spoken aloud, and stopVoiceInput runs without
                    // finishVoiceInput, so nothing is committed after an error.
                    String errorMsg = "Error code : " + msg.obj.toString();
                    Log.e("Util_", "error:" + errorMsg);

                    InputSettings.getInstance().speak(errorMsg);

                    stopVoiceInput();
                    return;
                // The what-0 marker sent by handleVoiceKey and voiceHandler lands here and does
                // nothing; its only use is to be seen by hasMessages(0).
                default:
                    return;
            }
            if(result != null) Log.d("Util_", result);
        }
    };

    /**
     * 显示输入窗口的Runnable
     */
    private Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            // For this package the show only goes ahead if the input view is already shown;
            // otherwise the keyboard is hidden instead.
            if (TextUtils.equals(KeyHandler.getCurrentPackage(), "com.android.mms")) {
                if (!softKeyboard.isInputViewShown()) {
                    hideKeyboard();
                    return;
                }
            }
            updateSpeakService(true);
            ClipHelper.getInstance().onInputShown();
            softKeyboard.showWindow(true);

            // maskView is non-null only on the popup path chosen in openKeyboard. The popup is
            // built only once input has started and the view is shown, so that keyboardView has a
            // real screen position to anchor on.
            if (maskView != null) {
                boolean inputStarted = softKeyboard.getCurrentInputStarted();
                boolean inputViewShown = softKeyboard.isInputViewShown();

                if (keyboardView != null && inputStarted && inputViewShown) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = new PopupWindow(getContext());

                    popupWindow.setClippingEnabled(false);
                    popupWindow.setBackgroundDrawable(null);
                    popupWindow
                            .setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                    popupWindow.setContentView(maskView);
                    int[] locations = new int[2];
                    keyboardView.getLocationOnScreen(locations);
                    int width = InputSettings.getInstance()
                            .getWindowWidth();
                    int height = InputSettings.getInstance()
                            .getWindowHeight();
                    popupWindow.setWidth(width);
                    popupWindow.setHeight(height);
                    // The same offset as in showVoicePopup: the view height minus the window
                    // height, aligning the bottoms.
                    popupWindow.showAtLocation(keyboardView, Gravity.TOP
                            | Gravity.LEFT, 0, locations[1]
                            + keyboardView.getHeight()
                            - InputSettings.getInstance()
                            .getWindowHeight() - locations[1]);
                }
            }
        }
    };

    /**
     * 停止语音输入
     */
    public void stopVoiceInput() {
        // voiceReady true ends the session for handleVoiceKey and stops the mute that voiceHandler
        // schedules 300 ms after its message, if that has not run yet.
        BaseInputHandler.voiceReady = true;
        InputServiceForApp.setForeground(DMIMApplication.appContext, false);
        setStreamMute(false);
        // The end sound plays only when a session was active, which is why voiceActive is cleared
        // last.
        if (voiceActive)
            AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_VOICE_INPUT_END);
        if (voicePopup != null) {
            // The dismissal is posted to run on the handler's thread after the current message,
            // while voiceLayout is cleared at once.
            recognitionHandler.post(() -> {
                if (voicePopup != null && voicePopup.isShowing())
                    voicePopup.dismiss();
                voicePopup = null;
            });
            voiceLayout = null;
        } else if (voiceLayout != null) {
            WindowManager wm = (WindowManager) DMIMApplication.appContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // The loop body runs at most once, because voiceLayout is nulled inside it.
            while (wm != null && voiceLayout != null) {
                wm.removeView(voiceLayout);
                voiceLayout = null;
            }
        }

        // Only this reference is dropped; sharedRecognizer stays, so the next initRecognizer
        // reuses it without initializing again.
        if (recognizer != null) {
            recognizer = null;
        }
        voiceActive = false;
    }

    /**
     * 输入开始处理
     */
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Starting input is treated as starting the input view, with the window not hidden.
        onStartInputView(attribute, restarting, true);
    }

    /**
     * 输入模式组
     */
    final int NO_MODES[] = { 0 };
    /**
     * Chosen for number-class fields; index 0 starts on mode 2.
     */
    final int PHONE_MODES[] = { 2, 4, 7 };
    /**
     * Chosen for phone-class fields and phonetic text; neither of its modes is 2, 8, 4 or 6.
     */
    final int EMAIL_MODES[] = { 1, 7 };
    /**
     * Chosen for ordinary text and most TYPE_NULL editors; index 0 is mode 8 and index 3 is mode
     * 2.
     */
    final int NUMBER_MODES[] = { 8, 4, 6, 2, 7 };
    /**
     * Chosen for date and time fields.
     */
    final int SHORT_MODES[] = { 2, 7 };
    /**
     * Chosen for password, URI and email text; resetSavedModes also stores it.
     */
    final int TEXT_MODES[] = { 4, 2, 6, 7 };
    /**
     * isDisabled treats this list like having no modes.
     */
    final int SYMBOL_MODES[] = { 7 };

    /**
     * 输入控制器状态
     */
    private int currentType = 0;
    /**
     * currentType 0 means no keyboard; onStartInputView sets 1 to 5 by field class. currentIndex
     * always indexes currentModes.
     */
    int[] currentModes = NO_MODES;
    private int currentIndex = 0;
    private BaseInputHandler currentKeyboard = null;
    /**
     * True from initRecognizer, and again once recognition starts, until stopVoiceInput; the
     * final-result handling, handleVoiceKey and hideKeyboard branch on it.
     */
    private boolean voiceActive = false;

    /**
     * 启动语音识别的Handler
     */
    public Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Speech output is stopped first, before the recognizer starts listening 100 ms later.
            InputSettings.getInstance().stopSpeaking();
            // The music stream is muted 300 ms later only if the session is still not ready; a
            // stopVoiceInput in between sets voiceReady and skips the mute.
            postDelayed(() -> {
                if (!BaseInputHandler.voiceReady)
                    setStreamMute(true);
            }, 300);
            // Only the IFLY engine starts a recognizer here; for any other engine the message does
            // nothing more.
            SpeechEngine engine = SpeechEngineRouter.getEngine(softKeyboard);

            switch (engine) {
                case IFLY:
                    postDelayed(() -> {
                        // English is the default. On a dial screen a zh locale picks Chinese and
                        // ko picks Korean. Elsewhere zh picks Chinese, mode 4 stays English, and
                        // mode 8 or a ko locale picks Korean: locale "ko" on mode 4 gives English,
                        // locale "en" on mode 8 gives Korean.
                        SpeechConfig.LanguageType language = SpeechConfig.LanguageType.ENGLISH;
                        String lang = softKeyboard.getResources().getConfiguration().getLocales().get(0).getLanguage();
                        if (BaseInputHandler.inDialScreen) {
                            if (TextUtils.equals(lang, "zh")) {
                                language = SpeechConfig.LanguageType.CHINESE;
                            } else {
                                if (TextUtils.equals(lang, "ko")) {
                                    language = SpeechConfig.LanguageType.KOREAN;
                                }
                            }
                        } else {
                            if (TextUtils.equals(lang, "zh")) {
                                language = SpeechConfig.LanguageType.CHINESE;
                            } else {
                                // If the keyboard was hidden meanwhile, currentModes is NO_MODES
                                // and index 0 reads mode 0, which falls through to the locale
                                // check.
                                int mode = currentModes[currentIndex];
                                if (mode != 4) {
                                    if (mode == 8 || TextUtils.equals(lang, "ko")) {
                                        language = SpeechConfig.LanguageType.KOREAN;
                                    }
                                }
                            }
                        }

                        // recognizer is read here 100 ms after the message arrives. A hide within
                        // that time clears it, and then recognition does not start.
                        if (recognizer == null)
                            return;
                        recognizer.recognize(language);
                        voiceActive = true;

                        // The what-0 marker makes handleVoiceKey refuse presses for 1.5 s while
                        // recognition starts.
                        recognitionHandler.sendEmptyMessageDelayed(0, 1500);
                    }, 100);
                    break;
                    
                default:
                    break;
            }
        }
    };

    /**
     * 输入视图启动处理
     */
    public void onStartInputView(EditorInfo attribute, boolean restarting, boolean doNotHideWindow) {
        // Derives currentType, currentModes and currentIndex from the editor's input type. Editors
        // from packages with the com.elvator. prefix are shown or hidden directly. For any other
        // editor the handler is bound to the existing drawView, then the keyboard is hidden for a
        // restart or a field with no type, or its title is scheduled and it opens.
        InputSettings.getInstance().setEditorPackage(attribute.packageName);
        BaseInputHandler.pending = false;
        // The previous handler is refreshed before the state it was chosen from is replaced.
        if (currentKeyboard != null)
            currentKeyboard.refreshInput();
        // 恢复默认值
        currentType = 0;
        currentModes = NO_MODES;
        inputType = attribute.inputType;
        currentIndex = 0;
        // Only the class bits pick the branch; the variation bits are read separately for text
        // fields.
        int type = inputType & InputType.TYPE_MASK_CLASS;
        // The dial flag is cleared for every field; only the phone-class branch sets it again
        // through updateDialState.
        BaseInputHandler.clearDialFlag();

        switch (type) {
            case InputType.TYPE_NULL:
                // With the class bits zero, the full inputType is compared: exactly 32 opens
                // NUMBER_MODES at index 3, which is mode 2.
                if (attribute.inputType == 32) {
                    currentType = 3;
                    currentModes = NUMBER_MODES;
                    currentIndex = 3;
                } else if (attribute.inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    currentType = 5;
                    currentModes = TEXT_MODES;
                    currentIndex = 1;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (savedType != 0 && savedModes != null
                            && savedModes != NO_MODES && savedKeyIndex < savedModes.length) {
                        currentIndex = savedKeyIndex;
                        currentType = savedType;
                        currentModes = savedModes;
                    } else {
                        currentType = 3;
                        currentModes = NUMBER_MODES;
                        currentIndex = 3;
                    }
                }
                break;
            case InputType.TYPE_CLASS_TEXT:
                // The variation is masked from the full inputType, so a password text field
                // reaches TEXT_MODES at index 0, which is mode 4.
                int v = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (v == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || v == InputType.TYPE_TEXT_VARIATION_URI
                        || v == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || v == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    currentType = 5;
                    currentModes = TEXT_MODES;
                } else if (v == InputType.TYPE_TEXT_VARIATION_PHONETIC) {
                    currentType = 1;
                    currentModes = EMAIL_MODES;
                } else {
                    currentType = 3;
                    currentModes = NUMBER_MODES;
                    // Only a hint of exactly "¥0.00" starts on mode 2; other ordinary text fields
                    // start at index 0, which is mode 8.
                    if (TextUtils.equals("¥0.00", attribute.hintText)) {
                        currentIndex = 3;
                    }
                }
                break;
            case InputType.TYPE_CLASS_NUMBER:
                currentType = 2;
                currentModes = PHONE_MODES;
                break;
            case InputType.TYPE_CLASS_PHONE:
                // Phone-class fields refresh the dial state for the editor's package before the
                // modes are set.
                BaseInputHandler.updateDialState(softKeyboard, attribute.packageName);
                currentType = 1;
                currentModes = EMAIL_MODES;
                break;
            case InputType.TYPE_CLASS_DATETIME:
                currentType = 4;
                currentModes = SHORT_MODES;
                break;
        }
        // numberFirst moves the start to mode 2 wherever the list has it: in NUMBER_MODES index 3,
        // and in EMAIL_MODES, which lacks it, index 0.
        if (softKeyboard.numberFirst) {
            currentIndex = indexOfVoiceMode(currentModes);
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }
        // 点明自家应用：直接显示或隐藏键盘
        String inputname = InputSettings.getInstance()
                .getEditorPackage();

        // For these editors requestShowSelf(SHOW_IMPLICIT) is looked up by reflection; if it
        // fails, the error is printed and openKeyboard still runs. The return skips the binding
        // and speech below, since openKeyboard schedules the title itself.
        if (inputname != null && inputname.startsWith("com.elvator.")) {
            if (currentType != 0) {
                try {
                    Method requestShowSelf = InputMethodService.class.getMethod("requestShowSelf", new Class[] { int.class });
                    requestShowSelf.invoke(softKeyboard, new Object[] { InputMethodManager.SHOW_IMPLICIT});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openKeyboard(doNotHideWindow);
            } else {
                hideKeyboard();
            }
            return;
        }

        BaseInputHandler keyboard = null;
        // drawView comes from an earlier openKeyboard; it is updated here before openKeyboard
        // rebuilds the mask.
        if (drawView != null && currentType != 0) {
            keyboard = getKeyboard(currentModes[currentIndex]);
            currentKeyboard = keyboard;

            if (keyboard != null) {
                keyboard.refreshInput();
                drawView.setInputMethodName(keyboard.getTitle());
                drawView.setListener(keyboard.getTouchListener());
                if (keyboard instanceof KeyPanel) {
                    KeyPanel key = (KeyPanel) keyboard;
                    drawView.setDrawMode(key.mode);
                }
                drawView.invalidate();
            }
        }

        // A restart or a field with no type ends here without opening. The hide is skipped only
        // when the service is restarting on the very same EditorInfo object, so the current
        // keyboard stays up.
        if (restarting || currentType == 0) {
            if (softKeyboard != null
                    && !(softKeyboard.isRestarting()
                    && softKeyboard.getEditorInfo() != null
                    && attribute == softKeyboard.getEditorInfo())) {
                hideKeyboard();
            }
            return;
        }

        if (keyboard != null) {
            // The hint is stored for speechRunnable, which speaks it before the title.
            if (!TextUtils.isEmpty(attribute.hintText))
                hintText = attribute.hintText.toString();
            else
                hintText = null;

            // openKeyboard schedules the same title again right after this; falling within 2000 ms
            // of this call, that second call is dropped and one announcement plays.
            scheduleSpeech(keyboard.getTitle());
        }

        openKeyboard(doNotHideWindow);
    }
    
    /**
     * The editor's full inputType from the last onStartInputView.
     */
    int inputType;

    public void setKeyboardView(LatinKeyboardView kv) {
        keyboardView = kv;
    }

    /**
     * Builds every handler around this service and controller; must run before any show, since
     * getContext, getKeyboard and openKeyboard all depend on it.
     */
    public void setSoftKeyboard(SoftKeyboard softKeyboard) {
        this.softKeyboard = softKeyboard;
        inputHelper = new CharCommitter(softKeyboard);
        numberKeyboard = new CycleKeyHandler(getContext(), softKeyboard,
                this, true);
        numberKeyboardAlt = new CycleKeyHandler(getContext(), softKeyboard,
                this, false);
        lowerKeyboard = new KeyPanel(getContext(), softKeyboard,
                this, 16);
        upperKeyboard = new KeyPanel(getContext(), softKeyboard,
                this, 29);
        symbolKeyboard = new KeyPanel(getContext(), softKeyboard,
                this, 15);
        menuKeyboard = new KeyPanel(getContext(), softKeyboard,
                this, 17);
        emojiKeyboard = new KeyPanel(getContext(), softKeyboard,
                this, 31);
        korean12KeyKeyboard = new KeyHints(getContext(), softKeyboard,
                this, 32);
        koreanQwertyKeyboard = new HangulKeyHandler(getContext(), softKeyboard,
                this, 33);
        // These four are aliases of handlers built above, so identity checks such as
        // isMenuKeyboard match under either name.
        keypadKeyboard = numberKeyboard;
        fullKeyboard = koreanQwertyKeyboard;
        characterKeyboard = menuKeyboard;
        cursorKeyboard = emojiKeyboard;
    }

    /**
     * The handler that finishVoiceInput commits recognized text through outside the dial screen.
     */
    public void setVoiceListener(BaseInputHandler hander) {
        voiceListener = hander;
    }

    /**
     * Returns without effect before setSoftKeyboard or when the state has no usable mode. After
     * hideKeyboard, currentType is 0, so a reopen must first copy the saved state back, as
     * restoreSavedKeyboard does.
     */
    public synchronized void openKeyboard(boolean doNotHide) {
        if (getContext() == null)
            return;

        if (currentType == 0 || currentModes == NO_MODES
                || currentIndex >= currentModes.length)
            return;

        // The updater is created once and checked on every open.
        if (autoUpdate == null) {
            autoUpdate = new AutoUpdate(softKeyboard.getString(R.string.identify_input_meth),
                    softKeyboard.getPackageName(), softKeyboard);
        }
        autoUpdate.checkForUpdate();
        AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_KEYBOARD_SHOW);

        // -1 means the app setting is unset, so the system setting is read, defaulting to
        // LISTTOUCHFORMTHEME_1, which is the only value that turns darkTheme on.
        int theme = InputSettings.getInstance().getInt("ListTouchFormSet", -1);
        if (theme == -1) {
            theme = Settings.System.getInt(getContext()
                            .getContentResolver(), "ListTouchFormSet",
                    ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
        }
        if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
            DrawView.darkTheme = true;
        } else {
            DrawView.darkTheme = false;
        }

        CursorKeyHandler.endReached = false;
        keyboardShown = true;
        // The earlier mask popup is dismissed and maskView reset, so the branch below chooses the
        // mask path afresh on every open.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        popupWindow = null;
        maskView = null;
        FrameLayout maskLayout = null;
        String pack = InputSettings.getInstance().getForegroundPackage();
        // 系统应用及名单内的应用改用弹窗显示遮罩层
        if (pack != null
                && (maskPackages.contains(pack) || isSystemApp(pack))) {
            // On the popup path the mask is only inflated here; showInputRunnable wraps maskView
            // in a PopupWindow 100 ms later.
            maskLayout = (FrameLayout) View.inflate(getContext(),
                    R.layout.mask, null);
            maskView = maskLayout;
        } else if (maskLayouts.size() == 0) {
            // A new overlay is added only when none is tracked; otherwise the tracked one is
            // reused, so repeated opens do not stack overlays.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            maskLayout = (FrameLayout) View.inflate(getContext(),
                    R.layout.mask, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.format = PixelFormat.TRANSLUCENT;
            params.width = InputSettings.getInstance().getWindowWidth();
            params.height = InputSettings.getInstance().getWindowHeight();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            params.flags &= ~0x68218;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.token = null;
            params.gravity = Gravity.BOTTOM | Gravity.LEFT;

            wm.addView(maskLayout, params);
            // Tracked so that hideKeyboard and reloadKeyboardDelayed can remove it.
            maskLayouts.add(maskLayout);
        } else {
            maskLayout = maskLayouts.get(0);
        }

        DrawView dv = (DrawView) maskLayout.findViewById(R.id.drawview);
        dv.setSoftKeyboard(softKeyboard);

        softKeyboard.hideHelper(false);

        // getKeyboard returns null for a mode with no handler, and then the DrawView is left
        // unbound.
        BaseInputHandler keyboard = getKeyboard(currentModes[currentIndex]);
        currentKeyboard = keyboard;
        if (keyboard != null) {
            keyboard.refreshInput();
            dv.setInputMethodName(keyboard.getTitle());
            scheduleSpeech(keyboard.getTitle());

            dv.setListener(keyboard.getTouchListener());

            if (keyboard instanceof KeyPanel) {
                KeyPanel key = (KeyPanel) keyboard;
                dv.setDrawMode(key.mode);
            }
            keyboard.onShow();
            dv.invalidate();
        }
        // Later switches draw into this view until the next open or reload replaces it.
        drawView = dv;

        // Places the cursor from the extracted text length; nothing happens for empty text or when
        // the text after the cursor is only newlines. With text of length 10 and selectionStart 4
        // the selection becomes 3..10; with selectionStart 12 it becomes 10..12; with
        // selectionStart -1 the cursor goes to 10.
        if (doNotHide && softKeyboard != null) {
            InputConnection conn = softKeyboard.getCurrentInputConnection();
            if (conn != null) {
                ExtractedText extracted = conn.getExtractedText(new ExtractedTextRequest(), 0);
                if (extracted != null) {
                    int length = extracted.text.length();
                    CharSequence cs = conn.getTextAfterCursor(length, 0);
                    if (length > 0 && (cs == null || !Pattern.matches("^\\n+$", cs))) {
                        if (BaseInputHandler.selectionStart != -1) {
                            BaseInputHandler.selectionEnd = length;
                            if (BaseInputHandler.selectionEnd < BaseInputHandler.selectionStart) {
                                conn.setSelection(BaseInputHandler.selectionEnd, BaseInputHandler.selectionStart);
                            } else {
                                int start = Math.max(0, BaseInputHandler.selectionStart - 1);
                                conn.setSelection(start, BaseInputHandler.selectionEnd);
                            }
                        } else {
                            conn.setSelection(length, length);
                        }
                    }
                }
            }
        }

        // The window itself is shown 100 ms later by showInputRunnable, which hideKeyboard
        // cancels.
        recognitionHandler.postDelayed(showInputRunnable, 100);
    }

    /**
     * The handler and index in use before selectMode jumped to mode 6; switchKeyboard returns to
     * them and then clears both.
     */
    private BaseInputHandler savedKeyboard = null;
    private int savedKeyboardIndex = -1;

    /**
     * Type 2 reloads the handler at the current index and type 3 returns to the saved one. Any
     * other type also returns to a saved handler if one is set; otherwise type 1 steps to the next
     * mode among 2, 8, 4 and 6, and any other type steps past mode 7. The saved handler is cleared
     * in every case.
     */
    public void switchKeyboard(boolean up, int type) {
        if (type == 3
                && (savedKeyboard == null || savedKeyboardIndex == -1)) {
            return;
        }

        int len = currentModes.length;
        BaseInputHandler.pending = false;
        if (drawView != null) {
            drawView.setInputedAlphaStr("");
            drawView.setCandidateList(null);
            drawView.setSubDrawMode(-1);

            if (currentKeyboard != null) {
                currentKeyboard.refreshInput();
            }

            // 当前窗口
            if (type == 2) {
                // The menu panel refreshes its view before the current handler is looked up again.
                if (currentKeyboard == menuKeyboard) {
                    menuKeyboard.refreshView();
                }

                currentKeyboard = getKeyboard(currentModes[currentIndex]);

            } else {
                // 保存的窗口
                if (savedKeyboard != null) {
                    currentKeyboard = savedKeyboard;
                    // The index is restored with the handler, so isCurrentMode and the mode checks
                    // agree with what is shown.
                    currentIndex = savedKeyboardIndex;
                } else {
                    if (type == 1) {
                        int newindex;
                        int startIndex = currentIndex;
                        do {
                            // Stepping as (currentIndex + len ± 1) % len keeps the index
                            // non-negative when moving down: with len 4 and index 0, going down
                            // gives (0 + 4 - 1) % 4 = 3. When currentModes holds none of modes 2,
                            // 8, 4 or 6 (a phone field's 1 and 7), the loop ends back at the start.
                            currentIndex = (currentIndex + len + (up ? 1 : -1)) % len;
                            newindex = currentModes[currentIndex];
                        } while (newindex != 2
                                && newindex != 8
                                && newindex != 4
                                && newindex != 6
                                && currentIndex != startIndex);
                    } else {
                        // Skips mode 7: in TEXT_MODES {4, 2, 6, 7} going up from index 2 gives (2
                        // + 4 + 1) % 4 = 3, which is mode 7, so the loop goes on to index 0, mode
                        // 4.
                        do {
                            currentIndex = (currentIndex + len + (up ? 1 : -1)) % len;
                        } while (currentModes[currentIndex] == 7);
                    }

                    currentKeyboard = getKeyboard(currentModes[currentIndex]);
                }
            }

            if (currentKeyboard != null) {
                currentKeyboard.refreshInput();

                // 恢复保存的窗口时不播报
                if (type != 3) {
                    InputSettings.getInstance().speak(
                            currentKeyboard.getTitle());
                }

                drawView.setInputMethodName(currentKeyboard.getTitle());
                drawView.setListener(currentKeyboard.getTouchListener());
                currentKeyboard.onShow();
                // KeyPanel handlers set their own draw mode; any other handler uses its keyboard
                // type and closes the popup.
                if (currentKeyboard instanceof KeyPanel) {
                    KeyPanel keyPanel = (KeyPanel) currentKeyboard;
                    drawView.setDrawMode(keyPanel.mode);
                    drawView.invalidate();
                } else {
                    drawView.setDrawMode(currentKeyboard.getKeyboardType());
                    drawView.hidePopup();
                }
            }
        }

        // Reached even when drawView is null, so a saved handler is dropped whether or not the
        // switch happened.
        savedKeyboard = null;
        savedKeyboardIndex = -1;
    }

    /**
     * Bounds-checked, so it returns false rather than throwing for an index outside the current
     * list.
     */
    public boolean isCurrentMode(int mode) {
        return currentIndex >= 0 && currentIndex < currentModes.length
                && currentModes[currentIndex] == mode;
    }

    /**
     * Returns true once the mode is found in currentModes, even if drawView is null; then only
     * currentIndex changes and currentKeyboard keeps its old value.
     */
    public boolean selectMode(int mode, boolean voice) {
        savedKeyboardIndex = -1;
        savedKeyboard = null;

        boolean success = false;
        // Only a jump to mode 6 from a keyboard other than emojiKeyboard remembers the way back;
        // every other call leaves nothing saved.
        if (mode == 6 && currentKeyboard != emojiKeyboard) {
            savedKeyboardIndex = currentIndex;
            savedKeyboard = currentKeyboard;
        }

        for (int i = 0; i < currentModes.length; i++) {
            if (mode == currentModes[i]) {
                currentIndex = i;
                success = true;
                break;
            }
        }

        // A mode missing from the list changes nothing but the saved handler, which is cleared.
        if (!success) {
            savedKeyboardIndex = -1;
            savedKeyboard = null;
            return false;
        }

        if (drawView != null) {
            drawView.setInputedAlphaStr("");
            drawView.setCandidateList(null);
            drawView.setSubDrawMode(-1);

            if (currentKeyboard != null) {
                currentKeyboard.refreshInput();
            }

            BaseInputHandler keyboard = getKeyboard(mode);
            currentKeyboard = keyboard;

            if (keyboard != null) {
                String title;
                keyboard.refreshInput();
                if (mode == 6) {
                    // currentKeyboard was just set to the handler for mode 6, which getKeyboard
                    // maps to menuKeyboard, so the refresh runs on every mode 6 selection.
                    if (currentKeyboard == menuKeyboard) {
                        menuKeyboard.refreshView();
                    }

                    // With voice true, mode 6 speaks an extra instruction after its title; every
                    // other case speaks the title alone.
                    title = voice ? softKeyboard.getString(R.string.press_1_to_9_to_i) : "";
                } else {
                    title = "";
                }
                InputSettings.getInstance().speak(
                        keyboard.getTitle() + title);

                drawView.setInputMethodName(keyboard.getTitle());
                drawView.setListener(keyboard.getTouchListener());
                keyboard.onShow();
                if (keyboard instanceof KeyPanel) {
                    KeyPanel keyPanel = (KeyPanel) keyboard;
                    drawView.setDrawMode(keyPanel.mode);
                    drawView.invalidate();
                } else {
                    drawView.setDrawMode(keyboard.getKeyboardType());
                    drawView.hidePopup();
                }
            }
        }
        return true;
    }

    /**
     * Maps a mode number to a handler: 1 gives upperKeyboard or lowerKeyboard by allowColon, and 8
     * gives the 12-key handler unless that setting is false. Any mode not listed, including 0,
     * gives null; numberKeyboardAlt is never returned here.
     */
    BaseInputHandler getKeyboard(int mode) {
        BaseInputHandler keyboard = null;
        switch (mode) {
            case 1:
                keyboard = softKeyboard.allowColon ? upperKeyboard
                        : lowerKeyboard;
                break;
            case 2:
                keyboard = symbolKeyboard;
                break;
            case 4:
                keyboard = numberKeyboard;
                break;
            case 6:
                keyboard = menuKeyboard;
                break;
            case 7:
                keyboard = emojiKeyboard;
                break;
            case 8:
                keyboard = InputSettings.getInstance().getBoolean("KoreanInputUse12KeyLayout", true)
                        ? korean12KeyKeyboard : koreanQwertyKeyboard;
                break;
            default:
                break;

        }
        return keyboard;
    }

    public synchronized void hideKeyboard() {
        // A show posted by openKeyboard within the last 100 ms is cancelled first, so it cannot
        // reopen the window after this hide.
        recognitionHandler.removeCallbacks(showInputRunnable);

        // The hide sound plays only if a mask popup or overlay was actually removed.
        boolean playSound = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            playSound = true;
            popupWindow.dismiss();
            popupWindow = null;
        }
        // A recognition still running is stopped, so the microphone does not go on recording.
        if (voiceActive && recognizer != null)
            recognizer.getSpeechRecognizer().stop();
        stopVoiceInput();

        if (ClipsPopup.getInstance().isListShowing()) {
            ClipsPopup.getInstance().dismiss(softKeyboard);
        }

        // closeKeyboard runs only after openKeyboard marked the keyboard shown.
        if (keyboardShown) {
            closeKeyboard();
        }
        keyboardShown = false;
        // A title announcement still pending is cancelled along with the keyboard.
        speechHandler.removeCallbacks(speechRunnable);

        if (getContext() != null && maskLayouts.size() > 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            // poll empties the list one overlay at a time, so every tracked overlay is removed and
            // hasMaskLayouts turns false.
            while (wm != null) {
                FrameLayout maskLayout = maskLayouts.poll();
                if (maskLayout == null)
                    break;
                wm.removeView(maskLayout);

                playSound = true;
            }
        }
        // The current state must be copied into the saved fields before it is reset, because
        // restoreSavedKeyboard and the TYPE_NULL branch of onStartInputView reopen from these
        // copies. savedModes keeps the same array reference, so identity checks such as
        // isPasswordMode still hold after a restore. A hide with no keyboard set (such as the one
        // hideWindow triggers through onWindowHidden) keeps the copies.
        if (currentType != 0) {
            savedKeyIndex = currentIndex;
            savedType = currentType;
            savedModes = currentModes;
        }
        currentIndex = 0;
        currentType = 0;
        currentModes = NO_MODES;

        if (softKeyboard != null) {
            softKeyboard.hideHelper(false);
            // hideWindow runs whether or not the keyboard was marked shown.
            softKeyboard.hideWindow();
        }

        if (playSound)
            AppVersions.playEffect(AppVersions.SoundEffectType.EFFECT_KEYBOARD_HIDE);
        updateSpeakService(false);
        // Clearing the pending title lets the same title be announced at once on the next open
        // instead of being dropped by the 2-second repeat check.
        pendingSpeech = null;
    }

    public synchronized void restoreSavedKeyboard(boolean doNotHide) {
        // The same checks as the TYPE_NULL branch of onStartInputView: with TEXT_MODES, four long,
        // a saved index of 4 fails and nothing reopens.
        if (savedType == 0 || savedModes == null
                || savedModes == NO_MODES || savedKeyIndex >= savedModes.length) {
            return;
        }

        currentIndex = savedKeyIndex;
        currentType = savedType;
        currentModes = savedModes;
        openKeyboard(doNotHide);
    }

    /**
     * Zero and null until the first hide with a keyboard set, or until resetSavedModes, so nothing
     * can be restored before then.
     */
    int savedKeyIndex;
    int savedType;
    int savedModes[];

    public BaseInputHandler getCurrentKeyboard() {
        return currentKeyboard;
    }

    /**
     * The title is still spoken; only the extra mode 6 instruction is left out.
     */
    public boolean selectModeSilently(int mode) {
        return selectMode(mode, false);
    }

    public boolean handleVoiceKey(boolean restart) {
        // The what-0 marker acts as a debounce: each press posts it for 1 s, and voiceHandler
        // posts it for 1.5 s, and a press while it is pending returns false without acting.
        if (recognitionHandler.hasMessages(0)) {
            return false;
        }
        recognitionHandler.sendEmptyMessageDelayed(0, 1000);
        // While voice is not ready: if no session is active but a recognizer exists, this only
        // announces that recognition is in progress. A true restart restarts an active session. A
        // false restart stops the current recognition.
        if (!BaseInputHandler.voiceReady) {
            if (!voiceActive && recognizer != null) {
                InputSettings.getInstance()
                        .speak(softKeyboard.getString(R.string.identifying_please));
            } else {
                // restart 为真时重新开始识别，否则停止识别
                if (restart) {
                    if (voiceActive) {
                        // The buffer is cleared and the recognizer stopped, and the stream
                        // unmuted, before the restart prompt is spoken. When speech ends, the
                        // start sound plays and voiceHandler starts a new attempt, which sets
                        // voiceActive again after 100 ms.
                        voiceActive = false;
                        voiceText.setLength(0);
                        if (recognizer != null) {
                            recognizer.getSpeechRecognizer().stop();
                        }
                        setStreamMute(false);
                        InputSettings.getInstance().speak(softKeyboard.getString(R.string.restart),
                                () -> {
                            BaseInputHandler.playVoiceStart();
                            voiceHandler.obtainMessage().sendToTarget();
                        });
                    }
                } else {
                    // Stopping an active recognizer leads to its final result with voiceActive
                    // still true, so that text is finished and the session stopped in
                    // recognitionHandler.
                    if (voiceActive) {
                        if (recognizer != null) {
                            recognizer.getSpeechRecognizer().stop();
                        }
                    }
                }
            }
            return true;
        }

        // When voice is ready the key is not consumed, though the debounce marker was still posted
        // above.
        return false;
    }

    public DrawView getDrawView() {
        return drawView;
    }

    /**
     * Type 0 steps through the list past mode 7, and returns to a saved handler instead if one is
     * set.
     */
    public void cycleKeyboard(boolean up) {
        switchKeyboard(up, 0);
    }

    public int getCurrentType() {
        return currentType;
    }

    public boolean isDisabled() {
        // False for every field whose mode list is one of the lists with a handler, except
        // SYMBOL_MODES.
        return currentModes == NO_MODES || currentType == 0
                || currentModes == SYMBOL_MODES;
    }

    /**
     * True for PHONE_MODES, NUMBER_MODES, SHORT_MODES and TEXT_MODES, which hold mode 2; false for
     * EMAIL_MODES, SYMBOL_MODES and NO_MODES.
     */
    public boolean hasPhoneMode() {
        if (currentModes == null)
            return false;

        for (int i : currentModes) {
            if (i == 2)
                return true;
        }

        return false;
    }

    /**
     * For the IFLY engine one recognizer is created and initialized per process and reused
     * afterwards; for other engines recognizer keeps its earlier value. voiceActive is set true
     * for every engine.
     */
    public void initRecognizer() {
        SpeechEngine engine = SpeechEngineRouter.getEngine(softKeyboard);

        switch (engine) {
            case IFLY:
                if (sharedRecognizer == null) {
                    sharedRecognizer = new NaverRecognizer(DMIMApplication.appContext, recognitionHandler,
                            "YOUR_NAVER_CLIENT_ID");
                    sharedRecognizer.getSpeechRecognizer().initialize();
                }
                recognizer = sharedRecognizer;
                break;
            default:
                break;
        }

        voiceActive = true;
    }

    /**
     * Needs a drawView in symbol drawing mode and a highlighted current handler; false before any
     * keyboard opens.
     */
    public boolean canSelectCandidate() {
        return drawView != null && currentKeyboard != null
                && drawView.isSymbolMode() && currentKeyboard.isHighlighted();
    }

    public boolean isMenuKeyboard() {
        return currentKeyboard == menuKeyboard;
    }

    /**
     * Both conditions must hold: a TEXT_MODES or NUMBER_MODES field showing either number handler.
     */
    public boolean isNumberOrSymbolMode() {
        BaseInputHandler keyboard = getCurrentKeyboard();
        return (currentModes == TEXT_MODES || currentModes == NUMBER_MODES)
                && (keyboard == numberKeyboardAlt || keyboard == numberKeyboard);
    }

    /**
     * True for password, URI and email text fields, and after restoring the state that
     * resetSavedModes stores.
     */
    public boolean isPasswordMode() {
        return currentModes == TEXT_MODES;
    }

    /**
     * Bounds-checked, like isCurrentMode.
     */
    public boolean isPhoneKeyActive() {
        return currentIndex >= 0 && currentIndex < currentModes.length
                && currentModes[currentIndex] == 2;
    }

    /**
     * Mode 1 appears only in EMAIL_MODES, so this is true only on that list's first entry.
     */
    public boolean isKeyOneActive() {
        return currentIndex >= 0 && currentIndex < currentModes.length
                && currentModes[currentIndex] == 1;
    }

    public boolean isNumericMode() {
        return currentModes == NUMBER_MODES;
    }

    public boolean isPhoneMode() {
        return currentModes == PHONE_MODES;
    }

    public boolean isUrlMode() {
        return currentModes == EMAIL_MODES;
    }

    /**
     * Mode 1, the digit panel of phone fields: '*' and '#' type themselves.
     */
    public boolean isPhoneNumberMode() {
        return isKeyOneActive();
    }

    /**
     * Mode 2, the digit panel of number fields: '*' types '-' and '#' types '.'.
     */
    public boolean isDecimalNumberMode() {
        return isPhoneKeyActive();
    }

    /**
     * Same test as isUrlMode.
     */
    public boolean isPhoneInput() {
        return currentModes == EMAIL_MODES;
    }

    /**
     * Same test as isPhoneMode.
     */
    public boolean isDecimalInput() {
        return currentModes == PHONE_MODES;
    }

    public boolean isLetterMode() {
        return isCurrentMode(4);
    }

    public boolean isCharacterMode() {
        return isCurrentMode(8);
    }

    public boolean isSymbolMode() {
        return currentModes == SYMBOL_MODES;
    }

    /**
     * 0 while no keyboard type is set, which turns the cursor keys off.
     */
    public int getCursorState() {
        return currentType;
    }

    /**
     * Key 7 pastes only in dialer mode on these devices.
     */
    public boolean isPastePromptEnabled() {
        return KeyHandler.isCommonSpecialDevice && DeviceUtil.isDialerMode();
    }

    /**
     * A long-pressed '0' gives '.' on the mode 2 digit panel and '+' elsewhere.
     */
    public boolean usesDotKey() {
        return isPhoneKeyActive();
    }

    /**
     * True from initRecognizer on the IFLY engine until stopVoiceInput drops the reference,
     * whether or not audio is being captured.
     */
    public boolean isRecognizing() {
        return recognizer != null;
    }

    /**
     * Anchor and height source for the mask and voice popups; showInputRunnable skips the mask
     * popup while it is null.
     */
    private LatinKeyboardView keyboardView;
    /**
     * The mask popup on the popup path; hideKeyboard treats its dismissal as a visible hide.
     */
    private PopupWindow popupWindow;

    private FrameLayout maskView;
    private PopupWindow voicePopup;

    private DrawView drawView = null;

    /**
     * Tears the layers down now and rebuilds the mask 200 ms later, keeping currentKeyboard as it
     * is. Unlike openKeyboard it does not check currentType, speak a title, mark the keyboard
     * shown or place the cursor. On the popup path it shows the popup itself instead of through
     * showInputRunnable.
     */
    public void reloadKeyboardDelayed() {
        softKeyboard.setKeyboardLayout();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        stopVoiceInput();

        if (ClipsPopup.getInstance().isListShowing()) {
            ClipsPopup.getInstance().dismiss(softKeyboard);
        }

        if (getContext() != null && maskLayouts.size() > 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            while (wm != null) {
                FrameLayout maskLayout = maskLayouts.poll();
                if (maskLayout == null)
                    break;
                wm.removeView(maskLayout);
            }
        }

        // Runs on speechHandler; hideKeyboard does not remove this task, so it still rebuilds if a
        // hide comes within the 200 ms.
        speechHandler.postDelayed(() -> {
            popupWindow = null;
            maskView = null;
            String pack = InputSettings.getInstance().getForegroundPackage();
            FrameLayout maskLayout = null;

            if (pack != null
                    && (maskPackages.contains(pack) || isSystemApp(pack))) {
                // 系统应用及名单内的应用改用弹窗显示遮罩层
                maskLayout = (FrameLayout) View.inflate(getContext(),
                        R.layout.mask, null);
                maskView = maskLayout;
            } else if (maskLayouts.size() == 0) {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

                maskLayout = (FrameLayout) View.inflate(getContext(),
                        R.layout.mask, null);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.format = PixelFormat.TRANSLUCENT;
                params.width = InputSettings.getInstance().getWindowWidth();
                params.height = InputSettings.getInstance().getWindowHeight();
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                params.flags &= ~0x68218;
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.token = null;
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;

                wm.addView(maskLayout, params);
                maskLayouts.add(maskLayout);
            } else {
                maskLayout = maskLayouts.get(0);
            }

            DrawView dv = (DrawView) maskLayout.findViewById(R.id.drawview);
            dv.setSoftKeyboard(softKeyboard);

            softKeyboard.hideHelper(false);

            // The handler in use before the reload is bound again, so the same mode comes back.
            BaseInputHandler keyboard = currentKeyboard;
            if (keyboard != null) {
                keyboard.refreshInput();
                dv.setInputMethodName(keyboard.getTitle());
                dv.setListener(keyboard.getTouchListener());
                if (keyboard instanceof KeyPanel) {
                    KeyPanel key = (KeyPanel) keyboard;
                    dv.setDrawMode(key.mode);
                }
                keyboard.onShow();
                dv.invalidate();
            }
            drawView = dv;

            // If input has not started or the view is not shown, maskView stays set with no popup
            // until the next showInputRunnable builds one.
            if (maskView != null) {
                boolean shown = softKeyboard.getCurrentInputStarted();
                boolean vShown = softKeyboard.isInputViewShown();

                if (keyboardView != null && shown && vShown) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    popupWindow = new PopupWindow(getContext());

                    popupWindow.setClippingEnabled(false);
                    popupWindow.setBackgroundDrawable(null);
                    popupWindow
                            .setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                    popupWindow.setContentView(maskLayout);
                    int[] locations = new int[2];
                    keyboardView.getLocationOnScreen(locations);
                    int width = InputSettings.getInstance()
                            .getWindowWidth();
                    int height = InputSettings.getInstance()
                            .getWindowHeight();
                    popupWindow.setWidth(width);
                    popupWindow.setHeight(height);
                    popupWindow.showAtLocation(keyboardView, Gravity.TOP
                            | Gravity.LEFT, 0, locations[1]
                            + keyboardView.getHeight()
                            - InputSettings.getInstance().getWindowHeight()
                            - locations[1]);
                }
            }
        }, 200);
    }

    /**
     * Resets each distinct handler once; the four aliases point at these same objects and so need
     * no call of their own.
     */
    public void releaseKeyboards() {
        if (numberKeyboard != null)
            numberKeyboard.requestReset();
        if (numberKeyboardAlt != null)
            numberKeyboardAlt.requestReset();

        if (lowerKeyboard != null)
            lowerKeyboard.requestReset();
        if (upperKeyboard != null)
            upperKeyboard.requestReset();
        if (symbolKeyboard != null)
            symbolKeyboard.requestReset();
        if (menuKeyboard != null)
            menuKeyboard.requestReset();
        if (emojiKeyboard != null)
            emojiKeyboard.requestReset();
        if (korean12KeyKeyboard != null)
            korean12KeyKeyboard.requestReset();
        if (koreanQwertyKeyboard != null)
            koreanQwertyKeyboard.requestReset();
    }

    // 仅清空候选词，不影响切换状态
    public void clearCandidates() {
        // Leaves the current handler, mode and draw mode untouched.
        if (drawView != null) {
            drawView.setInputedAlphaStr("");
            drawView.setCandidateList(null);
        }
    }

    /**
     * Called at the start of each voice session, so text left by an earlier dial or listener-less
     * session is dropped there.
     */
    public void clearVoiceText() {
        voiceText.setLength(0);
    }

    private AutoUpdate autoUpdate;

    /**
     * Built in setSoftKeyboard around the same service as the handlers.
     */
    public CharCommitter inputHelper = null;
    KeyPanel numberKeyboard = null;
    KeyPanel numberKeyboardAlt = null;
    public KeyPanel symbolKeyboard = null;
    KeyPanel lowerKeyboard = null, upperKeyboard = null;
    KeyPanel menuKeyboard = null;
    KeyPanel emojiKeyboard = null;
    public KeyHints korean12KeyKeyboard = null;
    public HangulKeyHandler koreanQwertyKeyboard = null;
    /**
     * Set in setSoftKeyboard to the number, Korean QWERTY, menu and emoji handlers.
     */
    public KeyPanel keypadKeyboard = null, fullKeyboard = null;
    public KeyPanel characterKeyboard = null, cursorKeyboard = null;

    /**
     * The service this controller drives; most methods use it without a null check, so
     * setSoftKeyboard must run first.
     */
    SoftKeyboard softKeyboard = null;
}
