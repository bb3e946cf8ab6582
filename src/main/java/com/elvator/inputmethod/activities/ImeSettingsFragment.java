/*
 * Builds the input method's settings screens as nested list pages. The top list holds five command
 * rows, and a click on a row either enters a sub-page, built as an anonymous CommonListFragment
 * through mActivity.enter, or starts the separate phrases activity. Settings live in the
 * InputSettings singleton under string keys. Pages read those keys with defaults when filling rows
 * and write them back when a row is clicked. Writes are followed by notifySettingsChanged and a
 * redraw, and most of them are also announced by speech. The key-visibility page instead uses
 * ListTouchFormActivity's item list and adapter, which a shared refresher rebuilds.
 */
package com.elvator.inputmethod.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.AppVersions;
import com.elvator.common.CommandItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.view.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.korean.PauseDuration;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Top-level settings page. Each nested page is built with the same mActivity, so every page shares
 * one host for enter and back.
 */
public class ImeSettingsFragment extends CommonListFragment {
    public ImeSettingsFragment(CommonListActivity activity) {
        super(activity);
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // Each row's id is the string resource of its own title, so onCmdItemClicked can switch on
        // cmdStrId against the same R.string constants.
        list.add(new CommandItem(R.string.ime_keyboard_settings, mActivity.getString(R.string.ime_keyboard_settings)));

        list.add(new CommandItem(R.string.ime_prompt_settings, mActivity.getString(R.string.ime_prompt_settings)));

        list.add(new CommandItem(R.string.ime_commonphrases_settings, mActivity.getString(R.string.ime_commonphrases_settings)));

        list.add(new CommandItem(R.string.ime_other_settings, mActivity.getString(R.string.ime_other_settings)));

        list.add(new CommandItem(R.string.ime_about, mActivity.getString(R.string.ime_about)));
    }

    @Override
    public String getPromptText() {
        return mActivity.getString(R.string.input_method_settin);
    }

    private void showVoiceInputSettings() {

    }

    private void showPromptSettings() {
        // Sub-page for the submit effect, which is stored as 1 or 2 under the key
        // InputSubmitEffect.
        mActivity.enter(new CommonListFragment(mActivity) {
            private int[] titleIds = new int[]{
                    R.string.inputsubmiteffect
            };

            // Pairs InputSubmitEffect with values {1, 2} and the labels speak_effect and
            // sound_effect, in the same order as the arrays that onCmdItemClicked passes to
            // toggleIndexedSetting.
            private ListOption[] options = new ListOption[]{
                    new ListOption(R.string.inputsubmiteffect, 1, 2, "InputSubmitEffect", new int[]{R.string.speak_effect, R.string.sound_effect}, new int[]{1, 2}, null, R.string.inputsubmiteffect_w, ""),
            };

            @Override
            public void fillListView(List<ListItem> list) {
                ListOption.buildItems(mActivity, titleIds, options);
                for (ListItem item : list) {
                    // Matching is by cmdStrId, so only the submit-effect row is made switchable
                    // and other rows keep their default.
                    if (item instanceof CommandItem && ((CommandItem) item).cmdStrId == R.string.inputsubmiteffect) {
                        ((CommandItem) item).setSwitchable(true);
                    }
                }
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.prompt_setting_inte);
            }

            @Override
            public void onCmdItemClicked(CommandItem cmdItem) {
                switch (cmdItem.cmdStrId) {
                    case R.string.inputsubmiteffect:
                        // defaultIndex 1 makes 2 the assumed stored value, so the first click on
                        // an unset key reads 2, writes 1 and announces speak_effect.
                        toggleIndexedSetting("InputSubmitEffect", 1, new int[]{1, 2}, new int[]{R.string.speak_effect, R.string.sound_effect}, this, cmdItem);
                        break;
                    case R.string.explanationch:
                        options[getListModel().indexOf(cmdItem)].show(mActivity);
                        break;
                }
            }
        });
    }

    /**
     * @param defaultIndex 默认位置index
     * @param fragment 当前CommonListFragment
     */
    private void toggleIndexedSetting(String key, int defaultIndex, int[] choices, int[] labelIds, CommonListFragment fragment, CommandItem cmdItem) {
        // Flips between the first two choices. A stored choices[0] becomes choices[1], and any
        // other value, even one outside choices, becomes choices[0]. choices and labelIds are
        // parallel, and only entries 0 and 1 are used. For example, with choices {1, 2}, nothing
        // stored and defaultIndex 1, it reads 2, writes 1 and shows labelIds[0].
        int value = InputSettings.getInstance().readInt(key, choices[defaultIndex]);
        int index = 0;
        if (value == choices[0]) {
            index = 1;
        }
        InputSettings.getInstance().writeInt(key, choices[index]);
        // Listeners are notified after the write, so they read the new value.
        InputSettings.getInstance().notifySettingsChanged();
        // The row text is changed in place on cmdItem, and refreshModel below redraws the page
        // with it.
        cmdItem.cmdDes = fragment.getActivity().getString(labelIds[index]);
        // The spoken text is switch_to followed by the label of the value just written.
        InputSettings.getInstance().speak(mActivity.getString(R.string.switch_to) + cmdItem.cmdDes);
        fragment.refreshModel();
    }

    /**
     * 切换开关量
     */
    private void toggleBooleanSetting(String key, boolean defaultValue, CommonListFragment fragment, CommandItem cmdItem) {
        boolean value = InputSettings.getInstance().readBoolean(key, defaultValue);
        InputSettings.getInstance().writeBoolean(key, !value);
        // Old true maps to close and old false to switch_on, so the label describes the value just
        // written. Both strings come from the support library's R, not this module's.
        cmdItem.cmdDes = fragment.getActivity().getString(value ? com.elvator.support.R.string.close : com.elvator.support.R.string.switch_on);
        // Passes the new state, not the one read before the write.
        DeviceUtil.notifySwitchChanged(fragment.getActivity(), !value);
        fragment.refreshModel();
        InputSettings.getInstance().notifySettingsChanged();
    }

    private void showAboutPage() {
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> list) {
                // Row id 0 shows this package's version name as its description and returns false
                // from isClickable, so it is displayed but not acted on.
                list.add(new CommandItem(0, mActivity.getString(R.string.version_number), AppVersions.getVersionName(mActivity, mActivity.getPackageName())) {
                    @Override
                    public boolean isClickable() {
                        return false;
                    }
                });
                // Ids 1 to 3 are plain numbers, not string resources, and onCmdItemClicked below
                // matches them by number.
                list.add(new CommandItem(1, mActivity.getString(R.string.icp_filing)));
                list.add(new CommandItem(2, mActivity.getString(R.string.privacy_policy)));
                list.add(new CommandItem(3, mActivity.getString(R.string.licence_agreement)));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.about_interface);
            }

            @Override
            public void onCmdItemClicked(CommandItem cmdItem) {
                switch (cmdItem.cmdStrId) {
                    case 1:
                        // Opens the row's page in PrivacyPolicyActivity without the timestamp that
                        // the next two cases add.
                        PrivacyPolicyActivity.start(mActivity, "http://beian.miit.gov.cn/");
                        break;
                    case 2:
                        // Appends the current time in milliseconds as a t query parameter, so each
                        // open requests a different address.
                        PrivacyPolicyActivity.start(mActivity, "https://privacy.vendor.example/privacy/ime.html" + "?t=" + System.currentTimeMillis());
                        break;
                    case 3:
                        PrivacyPolicyActivity.start(mActivity, "https://privacy.vendor.example/privacy/ime-license.html" + "?t=" + System.currentTimeMillis());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showKeyboardSettings() {
        // Sub-page with one row that toggles the Korean layout between 12-key and 26-key. The
        // layout is stored as a boolean under KoreanInputUse12KeyLayout.
        mActivity.enter(new CommonListFragment(mActivity) {
            @Override
            public void fillListView(List<ListItem> list) {
                // The default true must match the one in onCmdItemClicked, or an unset key would
                // be shown in one state and toggled from another.
                boolean is12Key = InputSettings.getInstance().readBoolean("KoreanInputUse12KeyLayout", true);
                String keyboardTitle = mActivity.getString(R.string.korean_input);
                String keyboardDes = is12Key ? mActivity.getString(R.string.keyboard_12_key) : mActivity.getString(R.string.keyboard_26_key);
                list.add(new CommandItem(0, keyboardTitle, keyboardDes));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.keyboard_settings_i);
            }

            @Override
            public void onCmdItemClicked(CommandItem cmdItem) {
                // There is no switch on cmdStrId because the page has a single row, so any click
                // flips the layout.
                boolean is12Key = InputSettings.getInstance().readBoolean("KoreanInputUse12KeyLayout", true);
                InputSettings.getInstance().writeBoolean("KoreanInputUse12KeyLayout", !is12Key);
                InputSettings.getInstance().notifySettingsChanged();
                // Announces the layout just written. For example, an old value of true (12-key) is
                // announced as 26-key.
                Fusion.syncTTS(mActivity.getString(R.string.switch_to) + (is12Key ? mActivity.getString(R.string.keyboard_26_key) : mActivity.getString(R.string.keyboard_12_key)));
                // Rebuilds the rows so the description shows the new layout.
                refreshFragment();
            }
        });
    }

    private void showOtherSettings() {
        // Sub-page for commit pause, touch keyboard, auto-open, key visibility, candidate mode and
        // the two selection distances. Its fields are created once per page instance and shared by
        // the handlers below.
        mActivity.enter(new CommonListFragment(mActivity) {
            // Stored distances run from 1 to 5 and map to distanceLabels at value minus one, so
            // the two arrays must stay the same length and order.
            private final int[] distanceValues = new int[]{1, 2, 3, 4, 5};
            private final int[] distanceLabels = new int[]{R.string.extrasmall_distance, R.string.small_distance, R.string.mid_distance, R.string.big_distance, R.string.extrabig_distance};

            // Both options use distanceLabels and distanceValues, the same arrays that
            // fillListView reads through, so the picker and the row summary agree.
            ListOption alphaSelectDistance = new ListOption(R.string.alpha_select_distance, 1, 2, "AlphaSelectionDistance", distanceLabels, distanceValues, null, R.string.alpha_select_distance_w, "");
            ListOption characterSelectDistance = new ListOption(R.string.character_select_distance, 1, 2, "CharacterSelectionDistance", distanceLabels, distanceValues, null, R.string.character_select_distance_w, "");

            // Rebuilds mActivity.mItemList from the stored visibility flags. It clears the list
            // first, so repeated calls replace the rows instead of appending to them.
            ListTouchFormActivity.ItemListHandler refresher = new ListTouchFormActivity.ItemListHandler() {
                @Override
                public void fillItemList() {
                    mActivity.mItemList.clear();
                    // DrawDelete defaults to false (hidden), while DrawSpace, DrawEnter and
                    // DrawLeftRight default to true. The click handler below must use the same
                    // defaults.
                    String deleteState = mActivity.getString(InputSettings.getInstance().readBoolean("DrawDelete", false) ? R.string.show : R.string.hidden);
                    CommandItem tmpItem = new CommandItem(R.string.hidden_delete, mActivity.getString(R.string.hidden_delete), deleteState);
                    tmpItem.setSwitchable(true);
                    // Row order here is the position order that the click listener looks up in
                    // mItemList.
                    mActivity.mItemList.add(tmpItem);
                    String spaceState = mActivity.getString((InputSettings.getInstance().readBoolean("DrawSpace", true)) ? R.string.show : R.string.hidden);
                    tmpItem = new CommandItem(R.string.hidden_space, mActivity.getString(R.string.hidden_space), spaceState);
                    tmpItem.setSwitchable(true);
                    mActivity.mItemList.add(tmpItem);
                    String enterState = mActivity.getString((InputSettings.getInstance().readBoolean("DrawEnter", true)) ? R.string.show : R.string.hidden);
                    tmpItem = new CommandItem(R.string.hidden_enter, mActivity.getString(R.string.hidden_enter), enterState);
                    tmpItem.setSwitchable(true);
                    mActivity.mItemList.add(tmpItem);
                    String leftRightState = mActivity.getString((InputSettings.getInstance().readBoolean("DrawLeftRight", true)) ? R.string.show : R.string.hidden);
                    tmpItem = new CommandItem(R.string.hidden_left_right, mActivity.getString(R.string.hidden_left_right), leftRightState);
                    tmpItem.setSwitchable(true);
                    mActivity.mItemList.add(tmpItem);
                }
            };

            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Looks up the tapped row by position in mItemList and dispatches on its
                    // string id. The cast holds because fillItemList adds only CommandItems.
                    switch (((CommandItem) (mActivity.mItemList.get(position))).cmdStrId) {
                        case R.string.hidden_delete:
                            // Each case flips one flag, speaks the new state, notifies listeners
                            // and rebuilds the rows, then tells the adapter to redraw, because
                            // refilling mItemList alone does not update the view.
                            if (InputSettings.getInstance().readBoolean("DrawDelete", false)) {
                                InputSettings.getInstance().writeBoolean("DrawDelete", false);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.delete_key_hidden));
                            } else {
                                InputSettings.getInstance().writeBoolean("DrawDelete", true);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.delete_key_displaye));
                            }
                            InputSettings.getInstance().notifySettingsChanged();
                            refresher.fillItemList();
                            mActivity.mListAdapter.notifyDataSetChanged();
                            break;
                        case R.string.hidden_space:
                            if (InputSettings.getInstance().readBoolean("DrawSpace", true)) {
                                InputSettings.getInstance().writeBoolean("DrawSpace", false);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.space_bar_hidden));
                            } else {
                                InputSettings.getInstance().writeBoolean("DrawSpace", true);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.space_bar_displayed));
                            }
                            InputSettings.getInstance().notifySettingsChanged();
                            refresher.fillItemList();
                            mActivity.mListAdapter.notifyDataSetChanged();
                            break;
                        case R.string.hidden_enter:
                            if (InputSettings.getInstance().readBoolean("DrawEnter", true)) {
                                InputSettings.getInstance().writeBoolean("DrawEnter", false);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.enter_hidden));
                            } else {
                                InputSettings.getInstance().writeBoolean("DrawEnter", true);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.enter_displayed));
                            }
                            InputSettings.getInstance().notifySettingsChanged();
                            refresher.fillItemList();
                            mActivity.mListAdapter.notifyDataSetChanged();
                            break;
                        case R.string.hidden_left_right:
                            if (InputSettings.getInstance().readBoolean("DrawLeftRight", true)) {
                                InputSettings.getInstance().writeBoolean("DrawLeftRight", false);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.move_left_right_arr));
                            } else {
                                InputSettings.getInstance().writeBoolean("DrawLeftRight", true);
                                InputSettings.getInstance().speak(mActivity.getString(R.string.left_right_shift_ke));
                            }
                            InputSettings.getInstance().notifySettingsChanged();
                            refresher.fillItemList();
                            mActivity.mListAdapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            };

            // Shared default for FirstOpenInputMethod. The row and the toggle both use it, so they
            // start from the same off state.
            private boolean firstOpenDefault() {
                return false;
            }

            @Override
            public void fillListView(List<ListItem> list) {
                // The stored int is a PauseDuration ordinal written by the duration picker below,
                // and it must lie within the range of values(). The default 3 selects the fourth
                // constant.
                PauseDuration duration = PauseDuration.values()[InputSettings.getInstance().readInt("KoreanCommitDuration", 3)];
                String title = mActivity.getString(R.string.korean_commit_duration);
                String summary = duration.getDisplayText(mActivity);
                list.add(new CommandItem(R.string.korean_commit_duration, title, summary));

                title = mActivity.getString(R.string.touch_keyboard);
                // The summary is hidekeyboard when hideKeyboard is true, and the key defaults to
                // false.
                summary = mActivity.getString(InputSettings.getInstance().readBoolean("hideKeyboard", false) ? R.string.hidekeyboard : R.string.showkeyboard);
                list.add(new CommandItem(R.string.touch_keyboard, title, summary));

                // Shows switch_on or close from the support library, the same strings that
                // toggleBooleanSetting later writes into this row.
                summary = mActivity.getString(InputSettings.getInstance().readBoolean("FirstOpenInputMethod", firstOpenDefault()) ? com.elvator.support.R.string.switch_on : com.elvator.support.R.string.close);
                title = mActivity.getString(R.string.autoopeninputmethod);
                list.add(new CommandItem(R.string.autoopeninputmethod, title, summary));

                String description = mActivity.getString(R.string.key_settings);
                list.add(new CommandItem(R.string.key_settings, description));

                // CandidateSelectMode 2 means touch and any other value means slide, with 2 as the
                // default. selectMode becomes the description, and the matching hint is appended
                // to the candidate_mode title.
                String selectMode = mActivity.getString(InputSettings.getInstance().readInt("CandidateSelectMode", 2) == 2 ? R.string.candidate_select_touch : R.string.candidate_select_slide);
                String desc = mActivity.getString(InputSettings.getInstance().readInt("CandidateSelectMode", 2) == 2 ? R.string.drag_with_one_fin : R.string.swipe_left_or_rig);
                desc = mActivity.getString(R.string.candidate_mode) + desc;
                CommandItem tmpItem = new CommandItem(R.string.candidate_mode, desc, selectMode);
                tmpItem.setSwitchable(true);
                list.add(tmpItem);

                // A stored distance from 1 to 5 picks the label at value minus one. With the
                // default 2 this shows small_distance.
                String value = mActivity.getString(distanceLabels[InputSettings.getInstance().readInt("CharacterSelectionDistance", 2) - 1]);
                String name = mActivity.getString(R.string.character_select_distance);
                list.add(new CommandItem(R.string.character_select_distance, name, value));
                value = mActivity.getString(distanceLabels[InputSettings.getInstance().readInt("AlphaSelectionDistance", 2) - 1]);
                list.add(new CommandItem(R.string.alpha_select_distance, mActivity.getString(R.string.alpha_select_distance), value));
            }

            @Override
            public String getPromptText() {
                return mActivity.getString(R.string.more_settings_inter);
            }

            private void showKeysticker() {
                // Opens the key-visibility list as a new ListTouchFormActivity level.
                // itemClickListener handles taps and refresher is passed in two positions to fill
                // the items.
                ListTouchFormActivity.ListLevel keyStickerForm = new ListTouchFormActivity.ListLevel(null, itemClickListener, refresher, refresher);

                keyStickerForm.setStrings(mActivity.getString(R.string.key_settings),
                        "" + mActivity.getString(R.string.key_settings));
                mActivity.notifyNewLevelEnter(mActivity, keyStickerForm);
            }

            @Override
            public void onCmdItemClicked(CommandItem cmdItem) {
                switch (cmdItem.cmdStrId) {
                    case R.string.character_select_distance:
                        characterSelectDistance.show(mActivity);
                        break;
                    case R.string.korean_commit_duration:
                        // Opens a picker whose row ids are PauseDuration ordinals. A click stores
                        // that ordinal and returns to the previous page.
                        mActivity.enter(new CommonListFragment(mActivity) {
                            @Override
                            public void fillListView(List<ListItem> list) {
                                for (PauseDuration duration : PauseDuration.values()) {
                                    // Using the ordinal as cmdStrId lets the click handler store
                                    // it directly, and lets fillListView above map it back through
                                    // values().
                                    list.add(new CommandItem(duration.ordinal(), duration.getDisplayText(mActivity)));
                                }
                            }

                            @Override
                            public String getPromptText() {
                                return mActivity.getString(R.string.korean_commit_duration_w);
                            }

                            @Override
                            public void onCmdItemClicked(CommandItem cmdItem) {
                                InputSettings.getInstance().writeInt("KoreanCommitDuration", cmdItem.cmdStrId);
                                InputSettings.getInstance().notifySettingsChanged();
                                Fusion.syncForceTTS(mActivity.getString(R.string.set_successfully));
                                // Goes back to the settings page after the spoken confirmation.
                                mActivity.back();
                            }
                        });
                        // Leaves the handler. Nothing follows the switch, so this acts like break.
                        return;
                    case R.string.alpha_select_distance:
                        alphaSelectDistance.show(mActivity);
                        break;
                    case R.string.touch_keyboard:
                        boolean hide = InputSettings.getInstance().readBoolean("hideKeyboard", false);
                        InputSettings.getInstance().writeBoolean("hideKeyboard", !hide);
                        InputSettings.getInstance().notifySettingsChanged();
                        // Speaks the state just written. For example, an old hide value of true is
                        // announced as showing the keyboard.
                        InputSettings.getInstance().speak(mActivity.getString(hide ? R.string.showkeyboard_s : R.string.hidekeyboard_s));
                        refreshFragment();
                        break;
                    case R.string.autoopeninputmethod:
                        // Passes this page as the fragment, so toggleBooleanSetting refreshes this
                        // page after the write.
                        toggleBooleanSetting("FirstOpenInputMethod", firstOpenDefault(), this, cmdItem);
                        break;
                    case R.string.key_settings:
                        showKeysticker();
                        break;
                    case R.string.candidate_mode:
                        // With choices {1, 2} and defaultIndex 1, a stored 2 (touch) becomes 1 and
                        // shows candidate_select_slide, while a stored 1 becomes 2 and shows
                        // candidate_select_touch.
                        toggleIndexedSetting("CandidateSelectMode", 1, new int[]{1, 2}, new int[]{R.string.candidate_select_slide, R.string.candidate_select_touch}, this, cmdItem);

                        // The mode is read after the toggle, so the intro and the row's text
                        // describe the newly written mode.
                        boolean touchMode = InputSettings.getInstance().readInt("CandidateSelectMode", 2) == 2;
                        cmdItem.detailedIntro = touchMode ? mActivity.getString(R.string.drag_left_and_right) : mActivity.getString(R.string.swipe_left_or_right);
                        // Rebuilds the title the same way fillListView does, as the prefix plus
                        // the mode's hint, so the row reads alike before and after a full rebuild.
                        cmdItem.cmdStr = mActivity.getString(R.string.candidate_mode) + mActivity.getString(touchMode ? R.string.drag_with_one_fin : R.string.swipe_left_or_rig);
                        // Redraws the page with the in-place edits made to cmdItem.
                        refreshModel();
                        break;
                }
            }
        });
    }

    @Override
    public void onCmdItemClicked(CommandItem cmdItem) {
        // Each branch except the about row logs an analytics event through MobclickAgent before
        // opening its page.
        switch (cmdItem.cmdStrId) {
            case R.string.ime_keyboard_settings:
                MobclickAgent.onEvent(mActivity, "shurf_1");
                showKeyboardSettings();
                break;
            case R.string.ime_prompt_settings:
                MobclickAgent.onEvent(mActivity, "shurf_2");
                showPromptSettings();
                break;
            case R.string.ime_voice_input_settings:
                MobclickAgent.onEvent(mActivity, "shurf_3");
                showVoiceInputSettings();
                break;
            case R.string.ime_commonphrases_settings:
                MobclickAgent.onEvent(mActivity, "shurf_4");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(mActivity, CommonphrasesSettings.class);
                // With NEW_TASK and CLEAR_TOP together, an already running CommonphrasesSettings
                // is brought forward and the activities above it are finished.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivity(intent);
                // Returns directly because no sub-page is entered here.
                return;
            case R.string.ime_other_settings:
                MobclickAgent.onEvent(mActivity, "shurf_6");
                showOtherSettings();
                break;
            case R.string.ime_about:
                showAboutPage();
                break;
        }
    }
}
