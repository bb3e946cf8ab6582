/*
 * Holds input-method settings as a lazily created singleton built on DisplayInfo. Each get and put
 * override uses the base class when getDataSource() returns a source, and otherwise the app's
 * default SharedPreferences. Writes use commit, so the value is stored before the call returns.
 * loadSettings copies some values into public fields that CharExplainer.describeText reads, and
 * those fields keep their initial values until init or notifySettingsChanged runs it. Other fields
 * hold keyboard state that callers set at runtime.
 */
package com.elvator.inputmethod.settings;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.elvator.common.DisplayInfo;
import com.elvator.inputmethod.DMIMApplication;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.support.Fusion;

public class InputSettings extends DisplayInfo {
	private static InputSettings instance;
	private SoftKeyboard softKeyboard = null;
	private boolean associatingEnabled = false;
	private boolean symbolMode = false;
	private String pendingText = null;
	public boolean explainSymbolCnEn;
	public int characterSelectionDistance = 2;//默认选字步长
	public int alphaSelectionDistance = 2;//默认字母选择步长
	private boolean hideKeyboard = false;
	
	public boolean explainAlphaCaseSensitive, explainAlphaIndex;
	public boolean explainSymbol;
	
	private String inputText = "";

	private boolean locked = false;
	
	private boolean enabled = true;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that loads this class, so that
	 * thread must have one.
	 */
	public static Handler handler = new Handler();

	private InputSettings() {
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static InputSettings getInstance() {
		if (instance != null)
			return instance;
		instance = new InputSettings();
		return instance;
	}
	
	/**
	 * Built during the first getInstance call, so DMIMApplication.appContext must already be set
	 * by then.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DMIMApplication.appContext);
	
	// Without a data source from the base class, values are kept in the default shared preferences
	@Override
	public int getInt(String key, int def) {
		if (getDataSource() == null) return preferences.getInt(key, def);
		return super.getInt(key, def);
	}
	
	public void setSoftKeyboard(SoftKeyboard kb) {
		softKeyboard = kb;
	}
	
	public void loadSettings(boolean readFromFile) {
		getInstance().getInt("ChineseInputmode", KeyHandler.isCommonSpecialDevice ? 7:2);
		getInstance().getBoolean("AssociatingEnabled", true);
		// Zero or negative stored steps fall back to 2; a stored 0 or -3 both become 2.
		characterSelectionDistance = getInstance().getInt("CharacterSelectionDistance", 2);
		if(characterSelectionDistance<=0){
			characterSelectionDistance = 2;
		}
		alphaSelectionDistance = getInstance().getInt("AlphaSelectionDistance", 2);
		if(alphaSelectionDistance<=0){
			alphaSelectionDistance = 2;
		}
		getInstance().getBoolean("VibrateWithVoice", false);
		getInstance().getBoolean("EffectPromptOn", true);
		getInstance().getBoolean("AllowFivewayKeyboard", false);
		getInstance().getBoolean("SpeakDetailForWords", true);
		getInstance().getBoolean("JustShow24568Key", true);
		
		explainAlphaCaseSensitive = getInstance().getBoolean("ExplainAlphaCaseSensitive", true);
		explainAlphaIndex = getInstance().getBoolean("ExplainAlphaIndex", true);
		// The stored flag is inverted. With NotExplainSymbol unset, the default true makes
		// explainSymbol false.
		explainSymbol = !DisplayInfo.getInstance().getBoolean("NotExplainSymbol", true);
		explainSymbolCnEn = getInstance().getBoolean("ExplainSymbolCnEnSensitive", true);
		hideKeyboard = getInstance().getBoolean("hideKeyboard", false);
	}
	
	@Override
	public boolean getBoolean(String key, boolean def) {
		if (getDataSource() == null) return preferences.getBoolean(key, def);
		return super.getBoolean(key, def);
	}
	
	@Override
	public String getString(String key, String def) {
		if (getDataSource() == null) return preferences.getString(key, def);
		return super.getString(key, def);
	}	
	
	public void setAssociatingEnabled(boolean enabled) {
		associatingEnabled = enabled;
	}
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void putInt(String key, int value) {
		// commit writes synchronously, so a read right after this call sees the new value.
		if (getDataSource() == null) preferences.edit().putInt(key, value).commit();
		else super.putInt(key, value);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		if (getDataSource() == null) preferences.edit().putBoolean(key, value).commit();
		else super.putBoolean(key, value);
	}

	public void setSymbolMode(boolean symbolMode) {
		this.symbolMode = symbolMode;
	}
	
	@Override
	public boolean isLocked() {
		return locked;
	}
	
	public void setPendingText(String text) {
		pendingText = text;
	}
	
	@Override
	public void putString(String key, String value) {
		if (getDataSource() == null) preferences.edit().putString(key, value).commit();
		else super.putString(key, value);
	}
	
	public void setInputText(String inputText) {
		this.inputText = inputText;
	}
	
	/**
	 * readBoolean and writeBoolean always use the default preferences, even when a data source is
	 * set, unlike getBoolean and putBoolean.
	 */
	public boolean readBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}
	
	public void writeBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
	
	public String getPendingText() {
		return pendingText;
	}

	public SoftKeyboard getSoftKeyboard() {
		return softKeyboard;
	}
	
	public String getInputText() {
		// Returns an empty string in place of null, so callers can use the result directly.
		return inputText == null ? "":inputText;
	}

	public boolean isSymbolMode() {
		return symbolMode;
	}
	
	public boolean isAssociatingEnabled() {
		return associatingEnabled;
	}

	public boolean isHideKeyboard() {
		return hideKeyboard;
	}

	/**
	 * Flips, stores and announces the new state. softKeyboard supplies the spoken string, so
	 * setSoftKeyboard must have run first.
	 */
	public boolean toggleHideKeyboard() {
		hideKeyboard = !hideKeyboard;
		getInstance().putBoolean("hideKeyboard", hideKeyboard);
		Fusion.syncTTS(softKeyboard.getString(hideKeyboard?R.string.hidekeyboard_s:R.string.showkeyboard_s));
		return hideKeyboard;
	}
	
	private String editorPackage = null;
	
	@Override
	public SharedPreferences getPreferences() {
		return preferences;
	}
	
	/**
	 * Binds the settings to the running keyboard and reads them.
	 */
	public void init(SoftKeyboard kb) {
		load(kb);
		loadSettings(true);
	}
	
	/**
	 * Re-reads the settings and rebuilds the keyboards with them.
	 */
	public void notifySettingsChanged() {
		// Settings are reloaded before releaseKeyboards, so the fields already hold the new values
		// by then.
		loadSettings(true);
		VoiceInputController.getInstance().releaseKeyboards();
	}
	
	public void setEditorPackage(String packageName) {
		editorPackage = packageName;
	}
	
	public String getEditorPackage() {
		return editorPackage;
	}
	
	/**
	 * The foreground app as the phone app reports it, else the current editor's package.
	 */
	public String getForegroundPackage() {
		// The phone app's last-screen package is read first. If it is null, the method falls back
		// to editorPackage, which may itself be null.
		String pkg = getString("com.elvator.phoneapp.lastscreen.packagename", null);
		return pkg != null ? pkg : editorPackage;
	}
}
