/*
 * Runs the input method service: each time an editor gains focus, it reads the editor's flags,
 * decides whether and when to show the keyboard, and passes the layout and the editor to the
 * VoiceInputController singleton. onStartInput applies the flags, routes through handleEditorInfo
 * (which may show at once, after 500 ms, or not at all) and then stores the editor in
 * pendingEditorInfo, which onStartInputView compares against and clears. Static commit helpers
 * write text to an InputConnection and add speech or a commit effect according to the
 * InputSubmitEffect setting. onCreate wires the settings singletons, binds the phone service
 * through serviceConnection, loads native dictionary data and installs this object as the
 * process-wide uncaught exception handler.
 */
package com.elvator.inputmethod;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import b.b.a.StorageUtils;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.common.DisplayInfo;
import com.elvator.common.DisplayInfo.SpeakCallback;
import com.elvator.common.speech.SpeechMode;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.inputmethod.stats.PrivacyManager;
import com.elvator.phoneapp.IPhoneService;
import com.elvator.phoneapp.IPhoneService.PhoneServiceStub;
import com.elvator.phoneapp.InputService;
import com.elvator.support.Log;
import com.elvator.support.R;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class SoftKeyboard extends InputMethodService implements Thread.UncaughtExceptionHandler
{
    /**
     * Created lazily by getInputHelper. The refresh, dispatch, draw, hide and announce methods do
     * nothing while it is null.
     */
    private MenuManager inputHelper = null;
    /**
     * Inflated in onCreateInputView, or on demand in showKeyboardForInfo if a start arrives first.
     */
    private LatinKeyboardView keyboardView = null;
    /**
     * Set in onCreate, which the service lifecycle runs before any key event reaches onKeyDown or
     * onKeyUp.
     */
    private KeyHandler keyEventHandler = null;
    /** The handler in place before this one, which still ends the process. */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    // If this is true, we should not display the input view at all
    private boolean inputViewHidden = false;

    /**
     * Registered with both DisplayInfo and InputSettings once the phone service connects. Each
     * speak callback marks InputSettings available again.
     */
    private final SpeakCallback speakCallback = new SpeakCallback()
    {
        @Override
        public void onSpeak()
        {
            InputSettings.getInstance().setAvailable(true);
        }
    };

    /**
     * Shares the phone service binder with both singletons on connect. On disconnect it clears the
     * static field and pushes null to both, so they stop using a dead binder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            phoneService = PhoneServiceStub.asInterface(service);
            DisplayInfo.getInstance().setPhoneService(phoneService, SoftKeyboard.this, serviceConnection);
            InputSettings.getInstance().setPhoneService(phoneService, SoftKeyboard.this, serviceConnection);
            DisplayInfo.getInstance().addSpeakCallback(speakCallback);
            InputSettings.getInstance().addSpeakCallback(speakCallback);
            InputSettings.getInstance().setAvailable(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            phoneService = null;
            InputSettings.getInstance().setConnected(
                    false);
            InputSettings.getInstance().setPhoneService(phoneService,
                    SoftKeyboard.this, serviceConnection);
            DisplayInfo.getInstance().setPhoneService(phoneService,
                    SoftKeyboard.this, serviceConnection);
        }
    };

    /**
     * Static, so it is shared by every keyboard instance in the process. It is null until
     * connected, and onStartInput rebinds while it stays null.
     */
    public static IPhoneService phoneService;

    /**
     * Created with the service, so posted runnables run on the main thread. The delayed runnables
     * below are posted and removed only through this handler.
     */
    private Handler handler = new Handler();
    /**
     * Set at the end of onStartInput and cleared at the end of onStartInputView, so between the
     * two it holds the editor just started.
     */
    private EditorInfo pendingEditorInfo = null;

    /**
     * Timestamp of the last handleEditorInfo pass, used for its 100 ms debounce.
     */
    private long lastStartInputTime;

    /**
     * Holds -1 until a keyboard is first laid out, then the inputType of the last editor shown.
     * onStartInputView compares against it.
     */
    private int lastInputType = -1;
    private boolean restarting = false;

    /**
     * This flag and the three below are reset and recomputed for every editor by applyEditorFlags.
     * They are public so other classes can read them per keystroke.
     */
    public boolean allowColon = false;
    public boolean secureInput = false;
    public boolean numberFirst = false;
    public boolean notSpeakKeyValue = false;

    /**
     * The class bits are masked off first, so TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_WEB_PASSWORD
     * matches while a plain TYPE_TEXT_VARIATION_PASSWORD field does not.
     */
    private boolean isSpecialInputType(int inputType)
        {
            return (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
                || (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                || (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
        }

    /**
     * Returns true only for a web edit, web email or web password field in com.elvator.browser.kc,
     * after hiding the keyboard. Callers then skip showing it. On that early return, the three
     * option flags keep their values from the previous editor.
     */
    private boolean applyEditorFlags(EditorInfo attribute, boolean forceUpdateSpeakTime)
    {
	    // Cleared first, so a null attribute leaves secureInput false.
	    secureInput = false;
        if (attribute != null)
        {
            InputSettings.getInstance().setEditorPackage(
                    attribute.packageName);
	    	secureInput = isSpecialInputType(attribute.inputType);
        }
        if (forceUpdateSpeakTime)
        {
            // Callers pass their restarting argument here, so only a restart stamps the speech
            // time.
            VoiceInputController.lastSpeechTime = System.currentTimeMillis();
        }

        if (attribute != null && secureInput &&
                "com.elvator.browser.kc".equals(attribute.packageName))
        {
			VoiceInputController.getInstance().hideKeyboard();
			return true;
		}

        allowColon = false;
        numberFirst = false;
        notSpeakKeyValue = false;

        // The checks are substring matches, so an option string such as "x,numberFirst,allowColon"
        // sets two flags.
        if (attribute != null && attribute.privateImeOptions != null)
        {
            if (attribute.privateImeOptions.contains("numberFirst"))
            {
                numberFirst = true;
            }
            if (attribute.privateImeOptions.contains("allowColon"))
            {
                allowColon = true;
            }
            if (attribute.privateImeOptions.contains("notSpeakKeyValue"))
            {
                notSpeakKeyValue = true;
            }
        }

        return false;
    }

    /**
     * Reads pendingEditorInfo when it runs, not when it was posted. If onStartInputView has
     * cleared the field in the meantime, the run does nothing.
     */
    private Runnable delayedStartInput = new Runnable()
    {
        @Override
        public void run()
        {
            if (pendingEditorInfo != null)
                showKeyboardFor(pendingEditorInfo, false);
        }
    };

    /**
     * Posted 100 ms ahead by showKeyboardForInfo and removed by the next showKeyboardForInfo or
     * onStartInput, so a real field focused right after a blank one cancels the hide.
     */
    private Runnable delayedHideKeyboard = () -> VoiceInputController.getInstance().hideKeyboard();

    /**
     * Any id not listed, including IME_ACTION_DONE and IME_ACTION_NONE, gets the enter label. The
     * send and enter labels come from the support R class, the others from the kc one.
     */
    public static String getImeActionLabel(Context context, int actionId)
    {
        String imeActionLabel = "";
        switch (actionId)
        {
            case EditorInfo.IME_ACTION_GO:
                imeActionLabel = context.getString(com.elvator.inputmethod.kc.R.string.execute);
                break;
            case EditorInfo.IME_ACTION_NEXT:
                imeActionLabel = context.getString(com.elvator.inputmethod.kc.R.string.next);
                break;
            case EditorInfo.IME_ACTION_PREVIOUS:
                imeActionLabel = context.getString(com.elvator.inputmethod.kc.R.string.previous);
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                imeActionLabel = context.getString(com.elvator.inputmethod.kc.R.string.find);
                break;
            case EditorInfo.IME_ACTION_SEND:
                imeActionLabel = context.getString(R.string.send);
                break;
            default:
                imeActionLabel = context.getString(R.string.enter);
                break;
        }
        return imeActionLabel;
    }



    /**
     * Decides per editor whether to show the keyboard at once, after a delay, or not at all. It
     * reads attribute fields without a null check, so it needs a non-null attribute.
     */
    private void handleEditorInfo(EditorInfo attribute)
    {
        // On Android N and up, on devices whose manufacturer starts with one prefix, two listed
        // packages show at once with the name spoken. This skips the checks below and leaves
        // lastStartInputTime unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && DeviceUtil.getManufacturer().startsWith("HUAWEI") &&
            (TextUtils.equals("com.huawei.hwid", attribute.packageName) ||
                    TextUtils.equals("com.android.settings", attribute.packageName)))
        {
            showKeyboardFor(attribute, true);
            return;
        }

        // The FirstOpenInputMethod setting forces the show branch below for every editor.
        boolean delayed = InputSettings.getInstance().getBoolean("FirstOpenInputMethod", false);
        // For one messaging package, two input types always take the non-delayed route. A plain
        // password field returns without showing once that app's version code is 2441 or more, and
        // lastStartInputTime is not updated.
        if (TextUtils.equals("com.tencent.mm", attribute.packageName))
        {
            if (attribute.inputType == 16385 || attribute.inputType == 147457)
                delayed = false;
            else if (attribute.inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                    AppVersions.getVersionCode(this, "com.tencent.mm") >= 2441)
                return;
        }

        // Removes any earlier delayed start, so only the latest editor can be shown by the timer.
        handler.removeCallbacks(delayedStartInput);
        // Plain password fields always show. On Android O and up, two listed packages with a
        // non-zero inputType wait 500 ms, and the timer picks up pendingEditorInfo, which
        // onStartInput sets right after this method returns.
        if (delayed || attribute.inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && attribute.inputType != 0
                            && ("com.eg.android.AlipayGphone".equals(attribute.packageName) ||
                                "com.tencent.mm".equals(attribute.packageName)))
                handler.postDelayed(delayedStartInput, 500L);
            else
                showKeyboardFor(attribute, false);
        }
        else if (!isPhoneMainScreen())
        {
            // In the app's own packages the name is spoken for a blank inputType or an editor
            // other than the stored one. pendingEditorInfo still holds the previous editor here,
            // or null after onStartInputView.
            if (attribute.packageName != null && attribute.packageName.startsWith("com.elvator"))
                showKeyboardFor(attribute, attribute.inputType == 0 || !attribute.equals(pendingEditorInfo));
            else
            {
                // Starts within 100 ms of the last one, in either direction because of abs, are
                // ignored. For example, a start at 1080 ms after one at 1000 ms gives 80 and
                // nothing is shown.
                long deltaTime = System.currentTimeMillis() - lastStartInputTime;
                if (Math.abs(deltaTime) > 100)
                    showKeyboardFor(attribute, true);
            }
        }

        // Updated on every path that reaches here, including ones that showed nothing, so a burst
        // of starts keeps the debounce window open.
        lastStartInputTime = System.currentTimeMillis();
    }

    /**
     * Every commit helper goes through here: it commits the text, notifies ClipHelper, and resets
     * BaseInputHandler.selectionStart to -1.
     */
    private static void commitTextInternal(InputConnection ic, CharSequence text, int newCursorPosition)
    {
        Log.e("Util_", newCursorPosition + ",[realCommitText]========length:" + (text == null ? 0 : text.length()));
        ic.commitText(text, newCursorPosition);
        ClipHelper.getInstance().onTextCommitted();
        BaseInputHandler.selectionStart = -1;
    }

    /**
     * InputSubmitEffect defaults to 2. With 1 the speech is spoken in EditText mode when it is
     * non-null; with 2 the commit effect plays; any other value adds nothing.
     */
    public static void commitTextWithEffect(InputConnection ic, String speech, CharSequence text, int newCursorPosition)
    {
        commitTextInternal(ic, text, newCursorPosition);

        int submitEffect = InputSettings.getInstance().getInt("InputSubmitEffect", 2);
        if (submitEffect == 1)
        {
            if (speech != null)
                InputSettings.getInstance().speak(SpeechMode.EditText, speech);
        }
        else if (submitEffect == 2)
            BaseInputHandler.playCommitEffect(text);
    }

    /**
     * The ideographic argument is ignored; the call behaves exactly like commitTextWithEffect.
     */
    public static void commitTextWithEffectFlag(InputConnection ic, String speech, CharSequence text, int newCursorPosition, boolean ideographic)
    {
        commitTextWithEffect(ic, speech, text, newCursorPosition);
    }

    /**
     * Unlike commitTextWithEffect, the speech is spoken whatever InputSubmitEffect holds, unless
     * the editor set notSpeakKeyValue. The effect still plays when the setting is 2, so both can
     * happen for one commit.
     */
    public static void commitTextToKeyboard(SoftKeyboard sk, String speech, CharSequence text, int newCursorPosition)
    {
        InputConnection ic = sk.getCurrentInputConnection();
        commitTextInternal(ic, text, newCursorPosition);

        int submitEffect = InputSettings.getInstance().getInt("InputSubmitEffect", 2);
        if (speech != null && !sk.notSpeakKeyValue)
            InputSettings.getInstance().speak(speech);
        if (submitEffect == 2)
            BaseInputHandler.playCommitEffect(text);
	    }

    /**
     * The ideographic argument is ignored here too.
     */
    public static void commitTextToKeyboardFlag(SoftKeyboard sk, String speech, CharSequence text, int newCursorPosition, boolean ideographic)
    {
        commitTextToKeyboard(sk, speech, text, newCursorPosition);
			}

    /**
     * Commits with no speech and no effect.
     */
    public static void commitTextSimple(InputConnection ic, CharSequence text, int newCursorPosition)
    {
        commitTextInternal(ic, text, newCursorPosition);
    }

    private MenuManager getInputHelper()
    {
        if (inputHelper == null)
            inputHelper = new MenuManager(this);
        return inputHelper;
    }

    public void resetHelper()
    {
        if (inputHelper != null)
            inputHelper.refresh();
    }

    public void onHelperEvent(int keyCode)
    {
        if (inputHelper != null)
            inputHelper.dispatchKeyCode(keyCode);
    }

    public void drawHelper(Canvas canvas)
    {
        if (inputHelper != null)
            inputHelper.draw(canvas);
    }

    /**
     * Passes forceShowDelayed as true, so on Jelly Bean and up an editor with inputType 0 ends in
     * a delayed hide instead of a layout.
     */
    public void showKeyboardFor(EditorInfo info, boolean speakName)
    {
        showKeyboardForInfo(info, speakName, true);
    }

    public void showKeyboardForInfo(EditorInfo info, boolean speakName, boolean forceShowDelayed)
    {
            // Inflated here if no input view exists yet, because setKeyboardLayout and closing
            // below need a view.
            if (keyboardView == null)
        {
            keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(com.elvator.inputmethod.kc.R.layout.input, null);
            VoiceInputController.getInstance().setKeyboardView(keyboardView);
        }

        if (info != null)
        {
            // The editor's action and multi-line flag are stored statically on KeyHandler for the
            // key handling that follows.
            KeyHandler.editorAction = info.imeOptions & EditorInfo.IME_MASK_ACTION;
            KeyHandler.imeOptionsLocked = (info.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
            if (info.packageName != null)
            {
                KeyHandler.setCurrentPackage(info.packageName);
                InputSettings.getInstance().putString(
                        "LastPackageName", info.packageName);
                // The app's own packages select speech engine 0 on Jelly Bean and up.
                if (info.packageName.startsWith("com.elvator."))
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        SpeechEngineRouter.selectEngine(this, 0);
                    }

                    speakName = false;

                }
            }
        }

        handler.removeCallbacks(delayedHideKeyboard);
        // Below Jelly Bean the early-hide branch never runs.
        boolean immediateShowKeyboard = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        // A null editor, or inputType 0 when forceShowDelayed is true, only schedules a hide 100
        // ms later. onStartInputView passes false, so there a blank field goes on to the layout
        // step.
        if (immediateShowKeyboard && (info == null || info.inputType == 0 && forceShowDelayed))
        {
            handler.postDelayed(delayedHideKeyboard, 100L);
            return;
        }

        // The phone, in-call and dialer packages hide the keyboard at once while
        // StorageUtils.isInCall reports a call.
        if (info != null && info.packageName != null && (info.packageName.equals("com.android.phone") || info.packageName.equals("com.android.incallui") || info.packageName.equals("com.android.dialer")) &&
                StorageUtils.isInCall(this))
        {
            VoiceInputController.getInstance().hideKeyboard();
            return;
        }

        // restarting comes from onStartInput. onStartInputView clears it before calling here, so a
        // restart that only reaches onStartInput is not laid out again.
        if (info != null && !restarting)
        {
            setKeyboardLayout();
            keyboardView.closing();
            // Recorded here, so onStartInputView can spot a changed inputType on the same editor.
            lastInputType = info.inputType;

            VoiceInputController.getInstance().onStartInput(info, false);
        }

    }

    public void showHelper(BaseInputHandler handler, boolean bindListeners)
    {
        getInputHelper().showMenu(handler, bindListeners);
    }

    public void hideHelper(boolean speakBack)
    {
            if (inputHelper != null)
                inputHelper.hideMenu(speakBack);
    }

    public void announceShortcutOperation()
    {
            if (inputHelper != null)
                inputHelper.announceShortcutOperation();
    }

    /**
     * The spoken notice is given only when the keyboard was showing; the hide always runs.
     */
    public void putAwayKeyboard()
    {
        if (VoiceInputController.isKeyboardShown())
        {
            InputSettings.getInstance().speak(
                    getString(com.elvator.inputmethod.kc.R.string.put_away_keyboard));
        }
        VoiceInputController.getInstance().hideKeyboard();
    }

    public DrawView getDrawView()
    {
        return VoiceInputController.getInstance().getDrawView();
    }

    /**
     * Returns null once onStartInputView has run for the current editor.
     */
    public EditorInfo getEditorInfo()
    {
        return pendingEditorInfo;
    }

    public boolean isRestarting()
    {
        return restarting;
    }

    public boolean isHelperActive()
    {
        return inputHelper != null && inputHelper.isShowing();
    }

    /**
     * Pattern.matches needs the whole name to match. The dots in the pattern match any character,
     * and a stored name such as "com.elvator.phonepackage.mmssms.MainActivity" returns true.
     */
    public boolean isPhoneMainScreen()
    {
        String lastScreenName = InputSettings.getInstance().getString(
                "com.elvator.phoneapp.lastscreen.screenname",
                null);

        Log.e("Util_", "lastScreenName:" + lastScreenName);
        boolean isPhoneMainActivity = lastScreenName != null
                && Pattern.matches("com.elvator.phonepackage.(phone|mmssms).MainActivity", lastScreenName);

        Log.e("Util_", "isPhoneMainActivity:" + isPhoneMainActivity);

        return isPhoneMainActivity;
    }


    /**
     * Commits '.' or '+' depending on the controller's dot-key mode, speaking the character's
     * spoken form.
     */
    public void onZeroKeyLongPress()
    {
        char c = VoiceInputController.getInstance().usesDotKey() ? '.' : '+';
        commitTextToKeyboard(this, DeviceUtil.getCharSpeech(this, c), String.valueOf(c), 1);
    }

    public void showCommonPhrases()
    {
        getInputHelper().showCommonPhrases();
    }

    /**
     * Builds a new LatinKeyboard on every call: qwerty1 for com.elvator.phoneapp.kc, qwerty
     * otherwise. keyboardView must already exist.
     */
    public void setKeyboardLayout()
    {
        LatinKeyboard keyboard = TextUtils.equals("com.elvator.phoneapp.kc", KeyHandler.getCurrentPackage()) ?
                new LatinKeyboard(this, com.elvator.inputmethod.kc.R.xml.qwerty1) :
                new LatinKeyboard(this, com.elvator.inputmethod.kc.R.xml.qwerty);
        keyboardView.setKeyboard(keyboard);
    }

    public void refreshDrawView()
    {
        // Only redraws when both a view and a current keyboard exist.
        if (keyboardView != null && VoiceInputController.getInstance().getCurrentKeyboard() != null)
        {
            VoiceInputController.getInstance().getDrawView().invalidate();
        }
    }

    @Override
    public void onBindInput()
    {
        super.onBindInput();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        DisplayMetrics metrics = new DisplayMetrics();
        // getWindow returns the input method dialog, and its getWindow gives the Window that
        // reaches the display.
        getWindow().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        InputSettings.getInstance().setScreenSize(metrics.widthPixels, metrics.heightPixels);
        BaseInputHandler.computeLayout(3);
        DeviceUtil.setScreenSize(metrics.widthPixels, metrics.heightPixels);
        if (keyboardView != null)
        {
            if (VoiceInputController.getInstance().getDrawView() != null)
                VoiceInputController.getInstance().getDrawView().invalidate();
            // Releases the cached keyboards so they are rebuilt for the new screen size.
            VoiceInputController.getInstance().releaseKeyboards();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        PrivacyManager.getInstance().init(this);

	    // Captured before this object is installed, so the chain ends in the handler the process
	    // had before any keyboard.
	    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	    // A keyboard created again in the same process hands on past the one before it.
	    if (defaultHandler instanceof SoftKeyboard)
	        defaultHandler = ((SoftKeyboard) defaultHandler).defaultHandler;
	    Thread.setDefaultUncaughtExceptionHandler(this);
        InputSettings.getInstance().setSoftKeyboard(this);
        ClipHelper.getInstance().init(this);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        DisplayInfo.getInstance().setScreenSize(metrics.widthPixels, metrics.heightPixels);
        InputSettings.getInstance().setScreenSize(metrics.widthPixels, metrics.heightPixels);
        BaseInputHandler.computeLayout(3);
        DeviceUtil.setScreenSize(metrics.widthPixels, metrics.heightPixels);
        DeviceUtil.init(this);
        keyEventHandler = new KeyHandler(this);

        //启动后更新时间，重置 ad_last_update值为当前时间, 并设置 first_start 不是第一次启动
        SharedPreferences userSettings = getSharedPreferences("com.iflytek.msc", MODE_PRIVATE);
        SharedPreferences.Editor editor = userSettings.edit();
        editor.putLong("ad_last_update", System.currentTimeMillis());
        editor.putBoolean("first_start", false);
        // commit writes synchronously, so the values are on disk before startup continues.
        editor.commit();

        InputSettings.getInstance().init(this);
        InputSettings.getInstance().setActive(true);

        // If the bind cannot start, the settings get the current, possibly null, service and are
        // marked unavailable.
        if (!DisplayInfo.bindPhoneService(this, serviceConnection))
        {
            InputSettings.getInstance().setPhoneService(phoneService, this,
                    serviceConnection);
            InputSettings.getInstance().setAvailable(false);
        }

        InputService.JniInit(null);
        // Assets are extracted to files only for the native calls below and are deleted right
        // after each call returns.
        String token = DeviceUtil.extractAsset(this, "Data.atpl.2710.bin");
        String cloudData = DeviceUtil.extractAsset(this, "GrfP3TDLE32.dic");
        String promptsDat = DeviceUtil.extractAsset(this, "prompts.dat");
        String bfnewDat = DeviceUtil.extractAsset(this, "bfnew.dat");

        InputService.JniInitDictoryData(promptsDat, bfnewDat);
        AppVersions.deleteFile(promptsDat);
        AppVersions.deleteFile(bfnewDat);

        InputService.JniStokeInit(DisplayInfo.getInstance().getStrokeConfig(), InputSettings.getInstance()
                        .getStrokeOptions(), token, cloudData);
        AppVersions.deleteFile(token);
        AppVersions.deleteFile(cloudData);

        startService(new Intent(this, InputServiceForApp.class));
        Intent intent = new Intent("com.elvator.inputmethod.ready");
        // setPackage limits delivery of the ready broadcast to that one package.
        intent.setPackage("com.elvator.lockscreen.kc");
        sendBroadcast(intent);
        VoiceInputController.getInstance().setSoftKeyboard(this);
    }

		@Override
		public View onCreateCandidatesView() {
			// Returning null means no candidates view is shown.
			return null;
}

    @Override
    public View onCreateInputView()
    {
        // A new view is inflated on each call and replaces the field, so the controller is given
        // the same instance.
        keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(com.elvator.inputmethod.kc.R.layout.input, null);
        VoiceInputController.getInstance().setKeyboardView(keyboardView);
        setKeyboardLayout();
        return keyboardView;
    }

    @Override
    public void onDestroy()
    {
        // unbindService throws if the connection was never bound, so the exception is swallowed
        // and super.onDestroy still runs.
        try
        {
            unbindService(serviceConnection);
        }
        catch (Exception e)
        {
        }
        super.onDestroy();
    }

    @Override
    public boolean onEvaluateFullscreenMode()
    {
        // The keyboard is never shown in fullscreen mode.
        return false;
    }

    @Override
    public boolean onEvaluateInputViewShown()
    {
        super.onEvaluateInputViewShown();

        // The result of the super call is ignored; only the browser web-field check controls
        // showing.
        return !inputViewHidden;
    }

    @Override
    public void onFinishInput()
    {
        super.onFinishInput();

        if (keyboardView != null)
        {
            keyboardView.closing();
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput)
    {
        super.onFinishInputView(finishingInput);
    }
	@Override
	public void onInitializeInterface() {
		}
    /**
     * Returning false lets the key go on to the focused application.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (!keyEventHandler.onKeyDown(keyCode, event))
            return false;

        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event)
    {
        return super.onKeyMultiple(keyCode, count, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Same contract as onKeyDown: false passes the key up to the application.
        if (!keyEventHandler.onKeyUp(keyCode, event))
            return false;
        else
            return true;
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange)
    {
        // Show requests are refused while applyEditorFlags has hidden the keyboard for the current
        // editor.
        return !inputViewHidden;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting)
    {
        super.onStartInput(attribute, restarting);

        // Stored for showKeyboardForInfo, which skips layout while it is true.
        this.restarting = restarting;
        if (phoneService == null)
                DisplayInfo.bindPhoneService(this,
                        serviceConnection);
        // The restarting argument also decides whether the speech time is stamped.
        inputViewHidden = applyEditorFlags(attribute, restarting);
        if (inputViewHidden)
            return;
        // Cancels a hide still pending from a previous blank editor.
        handler.removeCallbacks(delayedHideKeyboard);
        // A plain password field in one listed shopping package shows at once with no name spoken,
        // bypassing handleEditorInfo.
        if (attribute != null && attribute.inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) &&
                "com.taobao.taobao".equals(attribute.packageName))
            showKeyboardFor(attribute, false);
        else
            handleEditorInfo(attribute);
        // Stored only after handleEditorInfo, so the comparison there still sees the previous
        // editor.
        pendingEditorInfo = attribute;
    }

    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting)
    {
        super.onStartInputView(attribute, restarting);

        // On this early return pendingEditorInfo stays set.
        if (applyEditorFlags(attribute, restarting))
            return;
        // With no onStartInput since the last call the field is the same, so the panel shown (a
        // restored one, say) stays; a new field or a hidden keyboard is laid out afresh.
        if ((pendingEditorInfo != null && !pendingEditorInfo.equals(attribute)) || !VoiceInputController.isKeyboardShown())
        {
            this.restarting = false;
            showKeyboardForInfo(attribute, false, false);
        }
        else if (attribute.inputType != 0 && attribute.inputType != lastInputType)
        {
            // Reached when the same editor comes back, the keyboard is shown, and the inputType is
            // non-zero and differs from the last one laid out.
            this.restarting = false;
            showKeyboardForInfo(attribute, false, false);
        }

        // Cleared, so the next onStartInput starts with no pending editor.
        pendingEditorInfo = null;
    }

    @Override
    public void onUnbindInput()
    {
        super.onUnbindInput();
    }

    @Override
    public void onWindowHidden()
    {
        super.onWindowHidden();
        // Hiding the window also hides the controller's keyboard, so the two stay in step.
        VoiceInputController.getInstance().hideKeyboard();
    }

    @Override
    public void onWindowShown()
    {
    }

    @Override
    public void showWindow(boolean showInput)
    {
        try
        {
            // A BadTokenException is dropped silently; any other exception is printed instead of
            // being thrown.
            super.showWindow(showInput);
        }
        catch (WindowManager.BadTokenException e)
        {

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // Stack traces are appended to a file on external storage. Any failure writing it is
            // only printed, so the previous handler is still reached.
            PrintWriter pw = (new PrintWriter(new FileWriter(
                    "/sdcard/示例输入法闪退.txt", true)));
            e.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (defaultHandler != null)
            defaultHandler.uncaughtException(t, e);
    }
}
