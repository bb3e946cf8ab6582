/*
 * Shows the saved clipboard history as a spoken list and lets the user paste an entry or manage
 * the history. Picking a clip closes the activity, then 500 ms later commits the clip's text into
 * the keyboard's current input connection and restores the keyboard. The trailing row switches the
 * screen into edit mode. In edit mode, picking a clip deletes it after confirmation, and picking
 * the trailing row clears all clips. The clipboardEditMode flag is shared by the list filler, the
 * prompt and the click handler, so all three change together when refreshFragment rebuilds the
 * screen.
 */
package com.elvator.inputmethod.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.elvator.common.CommandItem;
import com.elvator.common.view.ListItem;
import com.elvator.common.AppVersions;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.List;

public class ClipsSettings extends CommonListActivity {
    /**
     * Starts false and only ever becomes true, so once edit mode is entered it lasts until this
     * activity finishes.
     */
    private boolean clipboardEditMode = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ClipsSettings.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the keyboard service, start
        // this screen; SINGLE_TOP reuses an instance already at the top instead of stacking
        // another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back finishes directly without calling super, so any back handling in the base list
        // activity is bypassed.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        enter(new CommonListFragment(this) {
            @Override
            public void fillListView(List<ListItem> list) {
                // Rows come newest first because queryClips orders by id descending; column 0 is
                // the id and column 1 the text, matching the table's creation order.
                Cursor cursor = CommonphrasesProvider.queryClips();
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(0);
                    String content = cursor.getString(1);
                    CommandItem commandItem = new CommandItem(id, "");
                    commandItem.cmdStr = content;
                    list.add(commandItem);
                }
                // The cursor must be closed here because the list keeps only copies of the values.
                cursor.close();
                // The trailing row always uses id -1, which no AUTOINCREMENT row id can take, so
                // the click handler can tell it apart. Because this row is always appended, the
                // list size is always at least one more than the number of clips.
                list.add(clipboardEditMode ? new CommandItem(-1, ClipsSettings.this.getString(R.string.empty_clipboard)) : new CommandItem(-1, ClipsSettings.this.getString(R.string.edit_clipboard)));
            }

            @Override
            public String getPromptText() {
                return clipboardEditMode ? ClipsSettings.this.getString(R.string.clipboard_editing_i) : ClipsSettings.this.getString(R.string.shearing_plate_sele);
            }

            @Override
            public void onCmdItemClicked(final CommandItem item) {
                if (clipboardEditMode) {
                    // Only the trailing row has id -1, so in edit mode it means clear all and
                    // every other row means delete one.
                    final boolean clearAll = item.cmdStrId == -1;
                    ConfirmDialog.open(mActivity,
                            ClipsSettings.this.getString(clearAll ? R.string.clear_clipboard_w : R.string.del_clipboard_w),
                            new FullScreenDialog.onResultListener() {
                                @Override
                                public void onResult(boolean confirmed) {
                                    if (confirmed) {
                                        if (clearAll) {
                                            CommonphrasesProvider.clearClips();
                                            AppVersions.copyToClipboard("", mActivity);
                                            InputSettings.getInstance().speakImmediately(ClipsSettings.this.getString(R.string.empty_successfully));
                                        } else {
                                            CommonphrasesProvider.deleteClip(item.cmdStrId);
                                            InputSettings.getInstance().speakImmediately(ClipsSettings.this.getString(R.string.deleted_successfull));
                                            // Index 0 is the newest clip, the one the system
                                            // clipboard may still hold, so its text is wiped from
                                            // the clipboard as well. This must be checked before
                                            // the list is cleared below.
                                            if (getListModel().indexOf(item) == 0) {
                                                AppVersions.copyToClipboard("", mActivity);
                                            }

                                            // The list is rebuilt from the database rather than
                                            // just dropping the item, so it reflects the table
                                            // after the delete.
                                            List<ListItem> list = getListModel();
                                            list.clear();
                                            fillListView(list);
                                            // A size of 1 means only the trailing row is left, so
                                            // no clips remain and control falls through to
                                            // finish().
                                            if (list.size() > 1) {
                                                refreshModel();
                                                return;
                                            }
                                        }
                                        // Reached after clearing everything or after deleting the
                                        // last clip.
                                        ClipsSettings.this.finish();
                                    }
                                }
                            });
                } else {
                    if (item.cmdStrId == -1) {
                        // Entering edit mode rebuilds the fragment, so fillListView relabels the
                        // trailing row and the new prompt is then spoken.
                        clipboardEditMode = true;
                        refreshFragment();
                        InputSettings.getInstance().speak(getPromptText());
                    } else {
                        InputSettings.getInstance().speakImmediately("[p500]");
                        ClipsSettings.this.finish();
                        // The commit is deferred 500 ms and runs after finish(), so
                        // getCurrentInputConnection is read at that later time, not while this
                        // screen is in front.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                InputSettings.getInstance().speak(ClipsSettings.this.getString(R.string.pasted));
                                CharSequence cs = item.cmdStr;
                                // The new position 1 places the cursor right after the pasted
                                // text.
                                SoftKeyboard.commitTextWithEffect(InputSettings.getInstance().getSoftKeyboard().getCurrentInputConnection(), null, cs, 1);
                                // Called after the text is committed, so the keyboard comes back
                                // only once the paste is done.
                                VoiceInputController.getInstance().restoreKeyboard();
                            }

                        }, 500);
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause ends the activity, so a later start() always builds a fresh list with edit
        // mode off.
        this.finish();
    }

}
