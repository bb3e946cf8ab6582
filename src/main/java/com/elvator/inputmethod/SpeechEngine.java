/*
 * Defines three enum constants, one per selectable speech engine.
 */
package com.elvator.inputmethod;

public enum SpeechEngine {
	BAIDU, IFLY, HUAWEI
}
