/*
 * Tests HangulComposer on its own, with no Android runtime. The listener mirrors the composer's
 * events into two fields: a TextEvent replaces composing, and any other event appends composing to
 * committed and then clears it. committed + composing is therefore what a text field would show.
 * The composer is configured through its setters before any input.
 */
package com.elvator.inputmethod.hangul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HangulComposerTest {
	private final StringBuilder committed = new StringBuilder();
	private String composing = "";

	private HangulComposer composer() {
		HangulComposer composer = new HangulComposer();
		composer.setKeepState(true);
		composer.setCompatMode(true);
		// An empty combination table is passed.
		composer.setCombinations(new int[0][]);
		composer.setListener(ev -> {
			if (ev instanceof HangulComposer.TextEvent) {
				composing = ((HangulComposer.TextEvent) ev).getText();
			} else {
				// Any event that is not a TextEvent counts as a commit of the current composing
				// text.
				committed.append(composing);
				composing = "";
			}
		});
		return composer;
	}

	private static void type(HangulComposer composer, String jamo) {
		for (char c : jamo.toCharArray())
			composer.inputKey(c);
	}

	@Test
	public void jamoInOrderComposeSyllablesAndUndoTakesBackTheLast() {
		HangulComposer composer = composer();
		type(composer, "ㅎㅏㄴㄱㅡㄹ");
		assertEquals("한글", committed + composing);
		assertTrue(composer.undo());
		// Undo takes back the last jamo, ㄹ, so "한글" becomes "한그".
		assertEquals("한그", committed + composing);
	}

	@Test
	public void undoOfTheFirstKeyLeavesNothingForTheNextKey() {
		HangulComposer composer = composer();
		type(composer, "ㄱ");
		assertTrue(composer.undo());
		type(composer, "ㅏ");
		// Undoing the only key leaves nothing for ㅏ to join, so the vowel stands alone.
		assertEquals("ㅏ", committed + composing);
	}

	@Test
	public void vowelAfterAFinalWithNoInitialFormStartsItsOwnSyllable() {
		HangulComposer composer = composer();
		type(composer, "ㄱㅏㄳㅏ");
		// ㄳ joins 가 as its final; since it has no initial form, the next vowel cannot take it over
		// and starts its own syllable.
		assertEquals("갃ㅏ", committed + composing);
	}

	@Test
	public void flaggedCompatConsonantComposesLikeItsPlainKey() {
		HangulComposer composer = composer();
		// 0x10000 is ORed onto the jamo; the flagged key still composes with ㅏ into 가 exactly as a
		// plain ㄱ would.
		composer.inputKey(0x10000 | 'ㄱ');
		type(composer, "ㅏ");
		assertEquals("가", committed + composing);
	}
}
