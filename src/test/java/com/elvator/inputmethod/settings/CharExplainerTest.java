/*
 * Checks how CharExplainer turns characters and keys into speakable text. The first test loads the
 * shipped prompt tables into the native engine the way the keyboard does at start. It then checks
 * single-character descriptions and the labels of the candidate row's keys. The second test
 * switches explanation flags on the shared InputSettings and restores explainSymbol afterwards.
 */
package com.elvator.inputmethod.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.elvator.common.AppVersions;
import com.elvator.common.DeviceUtil;
import com.elvator.phoneapp.InputService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CharExplainerTest {
	@Test
	public void describesByDeviceTextThenPromptThenTheCharacter() {
		// The engine reads the shipped prompt tables as the keyboard hands them over at start.
		Context context = RuntimeEnvironment.getApplication();
		InputService.JniInit(null);
		// Each asset is extracted to a file and passed to the engine by path, then deleted once
		// the engine has read it.
		String prompts = DeviceUtil.extractAsset(context, "prompts.dat");
		String bfnew = DeviceUtil.extractAsset(context, "bfnew.dat");
		InputService.JniInitDictoryData(prompts, bfnew);
		AppVersions.deleteFile(prompts);
		AppVersions.deleteFile(bfnew);

		assertEquals("EN comma", CharExplainer.describeCharDefault(','));
		assertEquals("\uae30\uc5ed", CharExplainer.describeCharDefault('\u3131'));
		assertEquals("7", CharExplainer.describeCharDefault('7'));
		// The candidate row's delete, left and right keys are labelled by what they do.
		assertEquals("Delete", CharExplainer.getKeyLabel(context, '\u0010'));
		assertEquals("Move left", CharExplainer.getKeyLabel(context, '\u0013'));
		assertEquals("Move right", CharExplainer.getKeyLabel(context, '\u0014'));
	}

	@Test
	public void describedTextDropsTheTwoCharacterPrefixesItIsNotToSpeak() {
		InputSettings settings = InputSettings.getInstance();
		settings.explainSymbol = true;
		settings.explainSymbolCnEn = false;
		settings.explainAlphaCaseSensitive = false;
		// describeCharDefault gives "EN comma" for ',', but with explainSymbolCnEn off the "EN"
		// prefix is dropped, leaving " comma"; with case sensitivity off, "A" is spoken as it is.
		assertEquals(" comma A", CharExplainer.describeText(",A"));
		// Restores the flag on the shared settings instance so later tests see the default.
		settings.explainSymbol = false;
	}
}
