package com.elvator.inputmethod.gesture;

import android.content.Context;
import android.graphics.RectF;

import com.elvator.support.R;

/**
 * One key on the gesture map. alpha also chooses the spoken label in getLabel.
 */
public class KeyInfo {
  public RectF bounds;  //  边界
  public char alpha;    // 字母
  /**
   * Every constructor calls this(), so both symbol characters start as 0. toString prints them
   * both as a number and as a character.
   */
  public char enSymbolAlpha;
  public char cnSymbolAlpha; // 中文标点的字符
  public String hintText = null;  // 提醒文本
  public String actionText = null;
  public String pastedText = null;
  public boolean pasteAvailable = true;
  public boolean locked = false; // 表示是否锁定
  
  private KeyInfo(){
	  this.enSymbolAlpha = 0;
	  this.cnSymbolAlpha = 0;//  当前字符为空
  }

  /**
   * @param bounds 按键边界
   * @param alpha 按键字符
   */
  public KeyInfo(RectF bounds, char alpha){
	 this();//  用构造函数初始化当前两个字符为空
     this.bounds = bounds;//  边界
     this.alpha = alpha;
  }
  /**
   * @param bounds 按键边界
   * @param alpha 按键字符
   * @param ignore 未使用
   * @param hints 提醒文本
   * @param pasteAvailable 是否可粘贴
   */
  public KeyInfo(RectF bounds, char alpha, char ignore, String hints, boolean pasteAvailable){
	this(); //  用构造函数初始化当前两个字符为空
    this.bounds = bounds;
    this.alpha = alpha;
    hintText = hints;
    this.pasteAvailable = pasteAvailable;
  }
  /**
   * @param bounds 按键边界
   * @param alpha 按键字符
   * @param pastedText  粘贴的文本
   * @param actionText  操作描述
   */
  public KeyInfo(RectF bounds, char alpha, String pastedText, String actionText){
	this(); //用构造函数初始化当前两个字符为空
    this.bounds = bounds;
    this.alpha = alpha;
    this.pastedText = pastedText;
    this.actionText = actionText;
  }

  /**
   * @param bounds 按键边界
   * @param alpha 按键字符
   * @param lock 是否锁定
   */
  public KeyInfo(RectF bounds, char alpha, boolean lock){
	this(); //用构造函数初始化当前两个字符为空
    this.bounds = bounds;
    this.alpha = alpha;
    this.locked = lock;
  }
  
  public String getLabel(Context context){
	// While a selection is active (selectionStart not -1), this key reads as "unselect".
	if (alpha == '\u1b09' && BaseInputHandler.selectionStart != -1) {
		return context.getString(R.string.unselect);
	}
	// A few alpha values have fixed two-character labels. All other keys fall back to hintText,
	// which stays null for keys built without hints.
	switch (alpha) {
		case '\uae30':
			return "\uae30\ud638";
		case '\uc218':
			return "\uc22b\uc790";
		case '\uc601':
			return "\uc601\uc5b4";
		case '\uc74c':
			return "\uc74c\uc131";
		case '\ud3b8':
			return "\ud3b8\uc9d1";
		case '\ud55c':
			return "\ud55c\uae00";
		default:
			return hintText;
	}
  }
  
  @Override
  public String toString() {
	  return "mAlpha:" + (int)alpha + "[" + alpha + "]" 
	  		+ ",mEnSymbolAlpha:" + (int)enSymbolAlpha + "[" + enSymbolAlpha + "]"
	  		+ ",mCnSymbolAlpha:" + (int)cnSymbolAlpha + "[" + cnSymbolAlpha + "]";
  }
}
