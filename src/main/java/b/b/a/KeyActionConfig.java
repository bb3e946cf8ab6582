/*
 * Builds two per-instance tables: one pairs each of 47 key-gesture names with an action string,
 * and the other maps action label resource ids to integer action codes. The constructor fills
 * keyNames and keyActions as parallel arrays, where index i of one belongs to index i of the
 * other, and then calls initActionCodes. getAction later scans keyNames for a gesture name and
 * returns the action string at the same index. The action strings depend on the Context's
 * resources. Some codes depend on the API level and on DeviceUtil.hasFmRadio(), so instances on
 * different devices can hold different tables.
 */
package b.b.a;

import android.content.Context;
import android.os.Build;
import android.util.SparseIntArray;

import com.elvator.common.StringResourceIds;
import com.elvator.common.DeviceUtil;

public class KeyActionConfig {
	/**
	 * Upper bound of the scan in getAction. The constructor replaces the initial 29 with 47 before
	 * any lookup can run. A value above the array lengths makes getAction throw
	 * ArrayIndexOutOfBoundsException once the scan passes the last entry without a match.
	 */
	public int keyCount = 29;
	/**
	 * Gesture names, matched by exact, case-sensitive equals in getAction. final fixes only the
	 * array reference, so a caller that writes into an element changes later lookups.
	 */
	public final String[] keyNames;
	/**
	 * Action string per gesture, parallel to keyNames by index. An empty string marks a gesture
	 * with no bound action.
	 */
	private final String[] keyActions;
	/**
	 * Label resource id to action code, filled by initActionCodes. The field initializer runs
	 * before the constructor body, so the map exists when initActionCodes is called.
	 */
	private SparseIntArray actionCodes = new SparseIntArray();

	public KeyActionConfig(Context context) {
		// Set to 47 to match the entry counts of keyNames and keyActions, so that getAction can
		// reach every gesture.
		keyCount = 47;
		// Action label ids in display order: 45 entries, st_undefined appearing three times. Every
		// id here except st_show_app_shortcut_menu also gets a code in initActionCodes, some of
		// them only on certain API levels or devices.
		int[] actionNameIds = new int[] {
				StringResourceIds.st_openclose_revert_counter,
				StringResourceIds.st_suspendcontinue_revert_counter,
				StringResourceIds.st_report_time_and_revertcounter,
				StringResourceIds.st_openclose_dmphoneapp,
				StringResourceIds.st_popup_menu,
				StringResourceIds.st_open_virtual_window,
				StringResourceIds.launch_dmvoice,
				StringResourceIds.st_switch_screen_dim_state,
				StringResourceIds.st_open_notification_bar,
				StringResourceIds.st_start_pause_dmmusic,
				StringResourceIds.st_start_pause_dmbook,
				StringResourceIds.st_open_dm_apps,
				StringResourceIds.st_open_system_apps,
				StringResourceIds.st_focus_first_edittext,
				StringResourceIds.st_focus_last_edittext,
				StringResourceIds.image_or_button_translation,
				StringResourceIds.st_move_focus_top,
				StringResourceIds.st_move_focus_bottom,
				StringResourceIds.st_repeat_all,
				StringResourceIds.st_repeat_remain,
				StringResourceIds.st_screencap,
				StringResourceIds.st_launch_system_settings,
				StringResourceIds.st_open_close_data_roaming,
				StringResourceIds.st_open_close_wifi,
				StringResourceIds.st_start_stop_dmrecord,
				StringResourceIds.st_notify_state,
				StringResourceIds.st_undefined,
				StringResourceIds.st_undefined,
				StringResourceIds.toggle_tp_state,
				StringResourceIds.toggle_flashlight,
				StringResourceIds.toggle_bluetooth_enable,
				StringResourceIds.toggle_locationservice_enable,
				StringResourceIds.st_recognize,
				StringResourceIds.st_open_close_fmradio,
				StringResourceIds.st_next_frequency_fmradio,
				StringResourceIds.st_previous_frequency_fmradio,
				StringResourceIds.st_toggle_audio_output_fmradio,
				StringResourceIds.st_call_someone,
				StringResourceIds.st_dmvoice_notepad,
				StringResourceIds.st_start_universal_gestures,
				StringResourceIds.st_third_app_handup_activation,
				StringResourceIds.st_super_reading,
				StringResourceIds.st_content_changed_prompt,
				StringResourceIds.st_show_app_shortcut_menu,
				StringResourceIds.st_undefined
				};
		// The order is 17 answer-key gestures (digits 0 to 9, star, pound, four directions, long
		// press), 12 long-press keys, 2 F3 gestures, then 16 F3 combinations: 17 + 12 + 2 + 16 =
		// 47.
		keyNames = new String[] {
				"STPhoneAnswerKeyPlus0",
				"STPhoneAnswerKeyPlus1",
				"STPhoneAnswerKeyPlus2",
				"STPhoneAnswerKeyPlus3",
				"STPhoneAnswerKeyPlus4",
				"STPhoneAnswerKeyPlus5",
				"STPhoneAnswerKeyPlus6",
				"STPhoneAnswerKeyPlus7",
				"STPhoneAnswerKeyPlus8",
				"STPhoneAnswerKeyPlus9",
				"STPhoneAnswerKeyPlusStar",
				"STPhoneAnswerKeyPlusPound",
				"STPhoneAnswerKeyPlusUp",
				"STPhoneAnswerKeyPlusDown",
				"STPhoneAnswerKeyPlusLeft",
				"STPhoneAnswerKeyPlusRight",
				"STPhoneAnswerKeyLongPress",
				"STLongPressKey0",
				"STLongPressKey1",
				"STLongPressKey2",
				"STLongPressKey3",
				"STLongPressKey4",
				"STLongPressKey5",
				"STLongPressKey6",
				"STLongPressKey7",
				"STLongPressKey8",
				"STLongPressKey9",
				"STLongPressKeyStar",
				"STLongPressKeyPound",
				"STDoubleClicKeyF3",
				"STLongPressKeyF3",
				"STF3KeyPlus0",
				"STF3KeyPlus1",
				"STF3KeyPlus2",
				"STF3KeyPlus3",
				"STF3KeyPlus4",
				"STF3KeyPlus5",
				"STF3KeyPlus6",
				"STF3KeyPlus7",
				"STF3KeyPlus8",
				"STF3KeyPlus9",
				"STF3KeyPlusStar",
				"STF3KeyPlusPound",
				"STF3KeyPlusUp",
				"STF3KeyPlusDown",
				"STF3KeyPlusLeft",
				"STF3KeyPlusRight",
				};
		// One label id per gesture, in the same order as keyNames, so index i names the gesture
		// keyNames[i].
		int[] keyNameIds = new int[] {
				StringResourceIds.answer_key_plus_0,
				StringResourceIds.answer_key_plus_1,
				StringResourceIds.answer_key_plus_2,
				StringResourceIds.answer_key_plus_3,
				StringResourceIds.answer_key_plus_4,
				StringResourceIds.answer_key_plus_5,
				StringResourceIds.answer_key_plus_6,
				StringResourceIds.answer_key_plus_7,
				StringResourceIds.answer_key_plus_8,
				StringResourceIds.answer_key_plus_9,
				StringResourceIds.answer_key_plus_star,
				StringResourceIds.answer_key_plus_pound,
				StringResourceIds.answer_key_plus_up,
				StringResourceIds.answer_key_plus_down,
				StringResourceIds.answer_key_plus_left,
				StringResourceIds.answer_key_plus_right,
				StringResourceIds.answer_key_long_press,
				StringResourceIds.long_press_key_0,
				StringResourceIds.long_press_key_1,
				StringResourceIds.long_press_key_2,
				StringResourceIds.long_press_key_3,
				StringResourceIds.long_press_key_4,
				StringResourceIds.long_press_key_5,
				StringResourceIds.long_press_key_6,
				StringResourceIds.long_press_key_7,
				StringResourceIds.long_press_key_8,
				StringResourceIds.long_press_key_9,
				StringResourceIds.long_press_key_star,
				StringResourceIds.long_press_key_pound,
				StringResourceIds.doubleclick_f3,
				StringResourceIds.longpress_f3,
				StringResourceIds.f3_key_plus_0,
				StringResourceIds.f3_key_plus_1,
				StringResourceIds.f3_key_plus_2,
				StringResourceIds.f3_key_plus_3,
				StringResourceIds.f3_key_plus_4,
				StringResourceIds.f3_key_plus_5,
				StringResourceIds.f3_key_plus_6,
				StringResourceIds.f3_key_plus_7,
				StringResourceIds.f3_key_plus_8,
				StringResourceIds.f3_key_plus_9,
				StringResourceIds.f3_key_plus_star,
				StringResourceIds.f3_key_plus_pound,
				StringResourceIds.f3_key_plus_up,
				StringResourceIds.f3_key_plus_down,
				StringResourceIds.f3_key_plus_left,
				StringResourceIds.f3_key_plus_right
				};
		// Each non-empty entry is a localized label followed by two names, all joined by '#'. For
		// example, index 18 pairs with "STLongPressKey1", so getAction("STLongPressKey1") returns
		// the mapp_phonecall label +
		// "#com.elvator.phonepackage.kc#com.elvator.phonepackage.PhoneCallActivity". Index 0
		// ("STPhoneAnswerKeyPlus0") is empty, so that gesture yields "".
		keyActions = new String[] {
			"",
			context.getString(StringResourceIds.mapp_settings) + "#com.elvator.phoneapp.kc#com.elvator.settings.SystemSettingActivity",
			context.getString(StringResourceIds.mapp_appmarket) + "#com.elvator.phoneapp.kc#com.elvator.market.AppMarket",
			context.getString(StringResourceIds.mapp_appsmanager) + "#com.elvator.desktop.kc#com.elvator.desktop.AppList",
			context.getString(StringResourceIds.mapp_filemanager) + "#com.elvator.toolbox.kc#com.elvator.filemanager.FileManagerActivity",
			context.getString(StringResourceIds.mapp_timer) + "#com.elvator.phoneapp.kc#com.elvator.clock.ClockActivity",
			context.getString(StringResourceIds.mapp_browser) + "#com.elvator.browser.kc#com.elvator.browser.BrowserActivity",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			context.getString(StringResourceIds.mapp_phonecall) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.PhoneCallActivity",
			context.getString(StringResourceIds.mapp_sms) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.SmsActivity",
			context.getString(StringResourceIds.mapp_contact) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.ContactActivity",
			context.getString(StringResourceIds.mapp_calllog) + "#com.elvator.phonepackage.kc#com.elvator.phonepackage.CallHistoryActivity",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			""
			};
		// Starts with five volume-key entries and then repeats the 47 ids of keyNameIds in the
		// same order, so keyDetails[i + 5] equals keyNameIds[i]. For example, index 5 is
		// answer_key_plus_0.
		int[] keyDetails = new int[]{
				StringResourceIds.longpress_volume_up,
				StringResourceIds.doubleclick_volume_up,
				StringResourceIds.longpress_volume_down,
				StringResourceIds.doubleclick_volume_down,
				StringResourceIds.press_volume_down_up_at_the_same_time,
				StringResourceIds.answer_key_plus_0,
				StringResourceIds.answer_key_plus_1,
				StringResourceIds.answer_key_plus_2,
				StringResourceIds.answer_key_plus_3,
				StringResourceIds.answer_key_plus_4,
				StringResourceIds.answer_key_plus_5,
				StringResourceIds.answer_key_plus_6,
				StringResourceIds.answer_key_plus_7,
				StringResourceIds.answer_key_plus_8,
				StringResourceIds.answer_key_plus_9,
				StringResourceIds.answer_key_plus_star,
				StringResourceIds.answer_key_plus_pound,
				StringResourceIds.answer_key_plus_up,
				StringResourceIds.answer_key_plus_down,
				StringResourceIds.answer_key_plus_left,
				StringResourceIds.answer_key_plus_right,
				StringResourceIds.answer_key_long_press,
				StringResourceIds.long_press_key_0,
				StringResourceIds.long_press_key_1,
				StringResourceIds.long_press_key_2,
				StringResourceIds.long_press_key_3,
				StringResourceIds.long_press_key_4,
				StringResourceIds.long_press_key_5,
				StringResourceIds.long_press_key_6,
				StringResourceIds.long_press_key_7,
				StringResourceIds.long_press_key_8,
				StringResourceIds.long_press_key_9,
				StringResourceIds.long_press_key_star,
				StringResourceIds.long_press_key_pound,
				StringResourceIds.doubleclick_f3,
				StringResourceIds.longpress_f3,

				StringResourceIds.f3_key_plus_0,
				StringResourceIds.f3_key_plus_1,
				StringResourceIds.f3_key_plus_2,
				StringResourceIds.f3_key_plus_3,
				StringResourceIds.f3_key_plus_4,
				StringResourceIds.f3_key_plus_5,
				StringResourceIds.f3_key_plus_6,
				StringResourceIds.f3_key_plus_7,
				StringResourceIds.f3_key_plus_8,
				StringResourceIds.f3_key_plus_9,
				StringResourceIds.f3_key_plus_star,
				StringResourceIds.f3_key_plus_pound,
				StringResourceIds.f3_key_plus_up,
				StringResourceIds.f3_key_plus_down,
				StringResourceIds.f3_key_plus_left,
				StringResourceIds.f3_key_plus_right
		};
		// Runs after the arrays are built but reads none of them. It only needs actionCodes, which
		// the field initializer has already created.
		initActionCodes();
	}
	
	/**
	 * Linear search over the first keyCount names. The first equal name wins and its action at the
	 * same index is returned, so at most 47 comparisons are made per call.
	 */
	public String getAction(String key) {
		for(int i=0;i<keyCount;i++) {
			// The call is made on the stored name, so a null key compares false at every index and
			// the method returns "".
			if(keyNames[i].equals(key)) {
				return keyActions[i];
			}
		}
		// An unknown name and a gesture with no bound action both give "", so callers cannot tell
		// the two apart from the result.
		return "";
	}

	/**
	 * SparseIntArray.put replaces the value of an existing key, so calling this again leaves the
	 * same map. Codes are not contiguous and not in id order; for example,
	 * st_suspendcontinue_revert_counter gets 50 while its neighbours get 1 and 3.
	 */
	public void initActionCodes() {
		actionCodes.put(StringResourceIds.st_openclose_revert_counter, 1);
		actionCodes.put(StringResourceIds.st_suspendcontinue_revert_counter, 50);
		actionCodes.put(StringResourceIds.st_report_time_and_revertcounter, 3);
		actionCodes.put(StringResourceIds.st_openclose_dmphoneapp, 5);
		actionCodes.put(StringResourceIds.st_popup_menu, 6);
		actionCodes.put(StringResourceIds.st_open_virtual_window, 7);
		actionCodes.put(StringResourceIds.st_openclose_voice, 4);
		actionCodes.put(StringResourceIds.st_start_record, 8);
		actionCodes.put(StringResourceIds.st_switch_screen_dim_state, 10);
		actionCodes.put(StringResourceIds.launch_dmvoice, 40);
		actionCodes.put(StringResourceIds.st_open_notification_bar, 11);
		// toggle_flashlight gets a code only on API 23 (M) and above. On older levels its id stays
		// absent from the map.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			actionCodes.put(StringResourceIds.toggle_flashlight, 44);
		}
		actionCodes.put(StringResourceIds.st_open_dm_apps, 12);
		actionCodes.put(StringResourceIds.st_open_system_apps, 13);
		actionCodes.put(StringResourceIds.st_start_pause_dmmusic, 15);
		actionCodes.put(StringResourceIds.st_start_pause_dmbook, 16);
		actionCodes.put(StringResourceIds.st_focus_first_edittext, 17);
		actionCodes.put(StringResourceIds.st_focus_last_edittext, 57);
		actionCodes.put(StringResourceIds.st_recent_apps, 18);
		actionCodes.put(StringResourceIds.image_or_button_translation, 19);
		actionCodes.put(StringResourceIds.st_list_scroll_last_page, 20);
		actionCodes.put(StringResourceIds.st_list_scroll_next_page, 21);
		actionCodes.put(StringResourceIds.st_move_focus_top, 22);
		actionCodes.put(StringResourceIds.st_move_focus_bottom, 23);
		actionCodes.put(StringResourceIds.st_repeat_all, 24);
		actionCodes.put(StringResourceIds.st_repeat_remain, 25);
		actionCodes.put(StringResourceIds.st_screencap, 26);
		actionCodes.put(StringResourceIds.st_launch_system_settings, 37);
		actionCodes.put(StringResourceIds.st_open_close_data_roaming, 31);
		actionCodes.put(StringResourceIds.st_open_close_wifi, 32);
		actionCodes.put(StringResourceIds.st_start_stop_dmrecord, 33);
		// This is the second put for st_repeat_all, so the 24 set above is replaced and the final
		// code is 34. Likewise, st_repeat_remain ends at 35, not 25.
		actionCodes.put(StringResourceIds.st_repeat_all, 34);
		actionCodes.put(StringResourceIds.st_repeat_remain, 35);
		actionCodes.put(StringResourceIds.toggle_tp_state, 43);
		actionCodes.put(StringResourceIds.toggle_bluetooth_enable, 45);
		actionCodes.put(StringResourceIds.toggle_locationservice_enable, 46);
		actionCodes.put(StringResourceIds.st_recognize, 49);
		actionCodes.put(StringResourceIds.st_simulate_longpress, 55);
		// The five FM radio and call entries, codes 51 to 56 without 55, are added only when
		// DeviceUtil.hasFmRadio() returns true.
		if (DeviceUtil.hasFmRadio()) {
			actionCodes.put(StringResourceIds.st_open_close_fmradio, 51);
			actionCodes.put(StringResourceIds.st_next_frequency_fmradio, 52);
			actionCodes.put(StringResourceIds.st_previous_frequency_fmradio, 56);
			actionCodes.put(StringResourceIds.st_toggle_audio_output_fmradio, 53);
			actionCodes.put(StringResourceIds.st_call_someone, 54);
		}
		actionCodes.put(StringResourceIds.st_dmvoice_notepad, 58);
		// st_notify_state (36) and st_start_universal_gestures (61) are added only on API 21
		// (LOLLIPOP) and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionCodes.put(StringResourceIds.st_notify_state, 36);
			actionCodes.put(StringResourceIds.st_start_universal_gestures, 61);
		}

		actionCodes.put(StringResourceIds.st_third_app_handup_activation, 62);
		actionCodes.put(StringResourceIds.st_super_reading, 66);
		actionCodes.put(StringResourceIds.st_content_changed_prompt, 63);

		// st_undefined maps to 0. SparseIntArray.get(key) also returns 0 for an absent key, so an
		// id skipped by the conditions above reads the same as st_undefined unless get(key,
		// default) is used with another default.
		actionCodes.put(StringResourceIds.st_undefined, 0);
	}
}
