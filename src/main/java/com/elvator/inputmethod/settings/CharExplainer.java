/*
 * Turns single characters and whole text into spoken-style descriptions, and labels keys. The
 * fuller paths run in a fixed order: first a description from DeviceUtil.getCharDescription, then
 * a fixed string for the control character '\026', then optionally a prompt from
 * InputService.JniGetPrompt, and last the character itself. The public entry points differ mainly
 * in the flags they forward. describeText and describeCharByMode take their flags from the
 * InputSettings singleton. A static block fills entriesByCode from keyTable when the class loads.
 */
package com.elvator.inputmethod.settings;

import android.content.Context;

import com.elvator.common.DeviceUtil;
import com.elvator.inputmethod.DMIMApplication;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.KeyHandler;
import com.elvator.phoneapp.InputService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CharExplainer {
	/**
	 * Rows of a key code and its text. Only the codes are kept in each KeyEntry, and the static
	 * block indexes this table into entriesByCode.
	 */
	private static final KeyEntry[] keyTable = new KeyEntry[] {
		new KeyEntry(12,"b",true),
		new KeyEntry(1234,"p",true),
		new KeyEntry(134,"m",true),
		new KeyEntry(124,"f",true),
		new KeyEntry(145,"d",true),
		new KeyEntry(2345,"t",true),
		new KeyEntry(1345,"n",true),
		new KeyEntry(123,"l",true),
		
		new KeyEntry(1245,"g",true),
		new KeyEntry(13,"k",true),
		new KeyEntry(125,"h",true),
		new KeyEntry(945,"j",true),
		new KeyEntry(9,"q",true),
		new KeyEntry(95,"x",true),
		
		new KeyEntry(34,"zh",true,true),
		new KeyEntry(12345,"ch",true,true),
		new KeyEntry(156,"sh",true,true),
		new KeyEntry(245,"r",true,true),
		new KeyEntry(1356,"z",true,true),
		new KeyEntry(14,"c",true,true),
		new KeyEntry(234,"s",true,true),
		
		new KeyEntry(0,"'","i"),
		new KeyEntry(35,"a"),
		new KeyEntry(26,"e"),
		new KeyEntry(24,"i","yi"),
		new KeyEntry(136,"u","wu"),
		new KeyEntry(346,"v","yu"),
		new KeyEntry(1235,"er"),
		
		new KeyEntry(246,"ai"),
		new KeyEntry(235,"ao"),
		new KeyEntry(2346,"ei"),
		new KeyEntry(12356,"ou"),
		
		new KeyEntry(1246,"ia","ya"),
		new KeyEntry(345,"iao","yao"),
		new KeyEntry(15,"ie","ye"),
		new KeyEntry(1256,"iu","you"),
		new KeyEntry(123456,"ua","wa"),
		new KeyEntry(13456,"uai","wai"),
		new KeyEntry(2456,"ui","wei"),
		new KeyEntry(135,"uo","wo"),
		new KeyEntry(23456,"ve","yue"),

		new KeyEntry(1236,"an"),
		new KeyEntry(236,"ang"),
		new KeyEntry(356,"en"),
		new KeyEntry(3456,"eng"),
		
		new KeyEntry(146,"ian","yan"),
		new KeyEntry(1346,"iang","yang"),
		new KeyEntry(126,"in","yin"),
		new KeyEntry(16,"ing","ying"),
		
		new KeyEntry(12456,"uan","wan"),
		new KeyEntry(2356,"uang","wang"),
		new KeyEntry(25,"un","wen"),
		new KeyEntry(256,"ong","weng"),
		
		new KeyEntry(12346,"van","yuan"),
		new KeyEntry(456,"vn","yun"),
		
		new KeyEntry(1456,"iong","yong")
	};
	
	/**
	 * Picks the detail level from the stored ExplanationChV1 value, which defaults to 2. A value
	 * of 0 turns every flag on. A value of 2 does the same but leaves out the character prefix.
	 * Any other value, for example 1, goes to describeCharSimple.
	 */
	public static String describeCharByMode(char ch) {
		int speakModeChV1 = InputSettings.getInstance().getInt("ExplanationChV1", 2);
		switch(speakModeChV1){
		case 0:
			return describeCharWithPrompt(ch, true, true, true, true, true);
		case 2:
			return describeCharWithPrompt(ch, true, false, true, true, true);
		default:
			return describeCharSimple(ch);
		}
	}

	/**
	 * Forwards to describeCharWithPrompt with showLetter fixed to false, so a prompt result is
	 * never prefixed with the character.
	 */
	private static String describeCharPlain(char ch, boolean usePrompt, boolean showEnglish, boolean showPreciseSymbol, boolean showCnEnMode) {
		return describeCharWithPrompt(ch, usePrompt, false, showEnglish, showPreciseSymbol, showCnEnMode);
	}

	/**
	 * ASCII letters come back unchanged without a device lookup. For other characters the flags
	 * reach getCharDescription in the order showLetter, showEnglish, showPreciseSymbol, not in the
	 * order the other callers use.
	 */
	private static String describeCharCore(char ch, boolean usePrompt, boolean showLetter, boolean showEnglish, boolean showPreciseSymbol) {
		if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z'))
			return "" + ch;
		
		String description = DeviceUtil.getCharDescription(DMIMApplication.appContext, ch, showLetter, showEnglish, showPreciseSymbol);
		if(description != null) {
			return description;
		}
		
		// With no description the character itself is returned, so the result is not null.
		return "" + ch;		
	}

	/**
	 * Prompt lookup is on and the letter prefix is off, while showEnglish, showPreciseSymbol and
	 * showCnEnMode are all true.
	 */
	public static String describeCharDefault(char ch) {
		return describeCharPlain(ch, true, true, true, true);
	}

	/**
	 * Letters return as themselves. Other characters get the device description with all its flags
	 * on, and no native prompt is consulted.
	 */
	public static String describeCharSimple(char ch) {
		return describeCharCore(ch, true, true, true, true);
	}

	private static String describeCharWithPrompt(char ch, boolean usePrompt, boolean showLetter, boolean showEnglish, boolean showPreciseSymbol, boolean showCnEnMode) {
		// A device description wins over every later step. showLetter is not passed here and only
		// affects the prompt branch.
		String description = DeviceUtil.getCharDescription(DMIMApplication.appContext, ch, showEnglish, showPreciseSymbol, showCnEnMode);
		if(description != null) {
			return description;
		}
		
		// When the device has no description, the control character '\026' is read as the
		// put-away-keyboard string.
		if(ch == '\026') {
			return DMIMApplication.appContext.getString(R.string.put_away_keyboard);
		}
		
		String s = "" + ch;
		if (usePrompt) {
			// The prompt comes from native code, and a null result falls through to the bare
			// character. With showLetter on, 'a' with a prompt P gives "a,P".
			s = InputService.JniGetPrompt(s, s.length());
			if (s != null) {
				if (showLetter)
					s = ch + "," + s;
				return s;
			}
		}
		
		return "" + ch;
	}
	
	/**
	 * This is the shortest form, with no prompt lookup and no English or precise-symbol detail.
	 * showCnEnMode stays true, and getKeyLabel strips a Chinese or English label from the result
	 * afterwards.
	 */
	public static String describeCharBrief(char ch) {
		return describeCharPlain(ch, false, false, false, true);
	}
	
	/**
	 * Works like describeCharWithPrompt, but the third flag given to getCharDescription is
	 * showSymbol. Labels are then cut from the description according to showAlphaCnEn and
	 * showCnEnMode.
	 */
	private static String describeCharFiltered(char ch, boolean usePrompt, boolean showEnglish,boolean showAlphaCnEn, boolean showPreciseSymbol, boolean showSymbol, boolean showCnEnMode) {
		Context context = DMIMApplication.appContext;
		String description = DeviceUtil.getCharDescription(context, ch, showEnglish, showPreciseSymbol, showSymbol);

		if(description != null) {
			// When case is not wanted and a lowercase or uppercase label leads, the first two
			// characters are cut. The case test runs first and returns, so at most one label is
			// removed per call.
			if((!showAlphaCnEn) && (description.startsWith(context.getString(com.elvator.support.R.string.lowercase)) || description.startsWith(context.getString(com.elvator.support.R.string.upper_case))))
				return description.substring(2);
			if((!showCnEnMode) && (description.startsWith(context.getString(com.elvator.support.R.string.chinese)) || description.startsWith(context.getString(com.elvator.support.R.string.english))))
				return description.substring(2);
			return description;
		}
		
		if(ch == '\026') {
			return context.getString(R.string.put_away_keyboard);
		}
		
		// Here a prompt is returned without the character prefix.
		String s = "" + ch;
		if (usePrompt) {
			s = InputService.JniGetPrompt(s, s.length());
			if (s != null)
				return s;
		}
		
		return "" + ch;
	}
	
	/**
	 * modeChars and modeNames are parallel: the character at index i of modeChars is labelled by
	 * modeNames[i], and both hold six entries.
	 */
	private static String modeChars = "\uc218\ud55c\uc601\uae30\ud3b8\uc74c";
	private static String[] modeNames = new String[] { "\uc22b\uc790", "\ud55c\uae00", "\uc601\ubb38", "\uae30\ud638", "\ud3b8\uc9d1\uae30", "\uc74c\uc131\uc785\ub825" };
	
	public static String getKeyLabel(Context context, char ch) {
		int ci = modeChars.indexOf(ch);
		if(ci >= 0) return modeNames[ci];
		
		// Backspace is labelled with the editor's current IME action, read from
		// KeyHandler.editorAction at call time.
		if(ch == '\b') {
			return SoftKeyboard.getImeActionLabel(context, KeyHandler.editorAction);
		}
		
		String ret = describeCharBrief(ch);
		// The brief description may start with a Chinese or English label. Its first two
		// characters are dropped, the same cut describeCharFiltered makes.
		if(ret != null && (ret.startsWith(context.getString(com.elvator.support.R.string.chinese)) || ret.startsWith(context.getString(com.elvator.support.R.string.english)))) {
			return ret.substring(2);
		}
		return ret;
	}

	/**
	 * Concatenates one filtered description per char, so empty text yields an empty string.
	 * Prompts are off, and the four toggles come from fields that InputSettings.loadSettings
	 * fills. They reach describeCharFiltered as showAlphaCnEn, showPreciseSymbol, showSymbol and
	 * showCnEnMode, in that order.
	 */
	public static String describeText(CharSequence text) {
		StringBuilder sbuf = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			sbuf.append(describeCharFiltered(ch, false, true, InputSettings.getInstance().explainAlphaCaseSensitive, InputSettings.getInstance().explainAlphaIndex, InputSettings.getInstance().explainSymbol, InputSettings.getInstance().explainSymbolCnEn));
		}
		
		return sbuf.toString();
	}
	
	/**
	 * Keyed by the decimal string of a key code: the entry built with 1234 is stored under "1234".
	 * It is filled only from keyTable, and an entry with a repeated code would replace the earlier
	 * one.
	 */
	public static HashMap<String, KeyEntry> entriesByCode = null;
	
	/**
	 * Every constructor stores only keyCode; the text, the standalone form and the flags passed in
	 * are not kept.
	 */
	public static class KeyEntry {
		public int keyCode;
		
		public KeyEntry(int keyCode, String text, boolean abbr) {
			this.keyCode = keyCode;
		}
		
		public KeyEntry(int keyCode, String text) {
			this.keyCode = keyCode;
		}
		
		public KeyEntry(int keyCode, String text, String standaloneForm) {
			this.keyCode = keyCode;
		}
		
		public KeyEntry(int keyCode, String text, boolean abbr, boolean wholeSyllable) {
			this.keyCode = keyCode;
		}
	}
	
	static {
		// This table is built but never used
		List<KeyEntry> koList = new ArrayList<KeyEntry>();
		koList.add(new KeyEntry(1,"b",true));
		koList.add(new KeyEntry(12,"p",true));
		
		koList.add(new KeyEntry(5,"f",true));
		koList.add(new KeyEntry(3,"d",true));
		koList.add(new KeyEntry(14,"t",true));
		koList.add(new KeyEntry(9,"n",true));
		koList.add(new KeyEntry(16,"l",true));
		koList.add(new KeyEntry(260,"l",true));
		koList.add(new KeyEntry(6,"h",true));
		
		koList.add(new KeyEntry(32,"zh",true,true));
		koList.add(new KeyEntry(25,"ch",true,true));
		koList.add(new KeyEntry(36,"sh",true,true));
		koList.add(new KeyEntry(8,"r",true,true));
		
		koList.add(new KeyEntry(18,"z",true,true));
		koList.add(new KeyEntry(2,"c",true,true));
		koList.add(new KeyEntry(29,"s",true,true));
		
		koList.add(new KeyEntry(34,"a"));
		koList.add(new KeyEntry(35,"e"));
		
		koList.add(new KeyEntry(7,"i","yi"));
		koList.add(new KeyEntry(19,"ai"));
		koList.add(new KeyEntry(38,"ao"));
		koList.add(new KeyEntry(20,"ei"));
		koList.add(new KeyEntry(10,"ou"));
		
		koList.add(new KeyEntry(39,"ia","ya"));
		koList.add(new KeyEntry(40,"iao","yao"));
		koList.add(new KeyEntry(4,"ie","ye"));
		koList.add(new KeyEntry(41,"iu","you"));
		koList.add(new KeyEntry(30,"uai","wai"));
		koList.add(new KeyEntry(64,"uai","wai"));
		koList.add(new KeyEntry(42,"uo","wo"));
		koList.add(new KeyEntry(43,"ve","yue"));
		
		koList.add(new KeyEntry(15,"an"));
		koList.add(new KeyEntry(44,"ang"));
		koList.add(new KeyEntry(45,"en"));
		koList.add(new KeyEntry(46,"eng"));
		
		koList.add(new KeyEntry(47,"in","yin"));
		koList.add(new KeyEntry(33,"ing","ying"));
		
		koList.add(new KeyEntry(51,"van","yuan"));
		koList.add(new KeyEntry(28,"un","wen"));
		koList.add(new KeyEntry(50,"ong","weng"));
		koList.add(new KeyEntry(48,"uan","wan"));
		koList.add(new KeyEntry(49,"vn","yun"));
		koList.add(new KeyEntry(259,"vn","yun"));
		koList.add(new KeyEntry(17,"iong","yong"));
		
		koList.add(new KeyEntry(31,"\n"));
		koList.add(new KeyEntry(55,"\uff0c"));
		koList.add(new KeyEntry(56,"\uff01"));
		koList.add(new KeyEntry(57,"\uff1f"));
		koList.add(new KeyEntry(58,"\u3000"));
		koList.add(new KeyEntry(59,"\u3002"));
		
		// Static initializers run in source order, so keyTable is already built here. The null
		// check fills the map only while it is still unset.
		if(entriesByCode == null) {
			entriesByCode = new HashMap<String, KeyEntry>();
			for(KeyEntry entry : keyTable) {
				entriesByCode.put("" + entry.keyCode, entry);
			}
		}
	}
}
