/*
 * Opens a full-screen editor on a copy of a field's text and writes the result back into that
 * field through the soft keyboard's current input connection. Every text change posts a message to
 * uiHandler, which stores a text-and-selection snapshot in history for undo. A long press opens a
 * command menu in an overlay window, and its item ids send clicks to selection, clipboard, phrase,
 * find and save actions. Find and find-and-replace either act on a single match at once or list
 * all matches in a dialog. When a find flow or save ends, the activity finishes and, half a second
 * later, the target field's whole content is replaced.
 */
package com.elvator.inputmethod.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvator.common.AppVersions;
import com.elvator.common.CommandItem;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.view.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.gesture.GestureRecognizer;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.ListItemStyle;
import com.elvator.inputmethod.ClipHelper;
import com.elvator.inputmethod.SoftKeyboard;
import com.elvator.inputmethod.VoiceInputController;
import com.elvator.inputmethod.gesture.BaseInputHandler;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommandListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity listens to its own menu list for item clicks and to its EditText for text changes.
 */
public class UniversalEditer extends InputTouchFormActivity implements AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Keyboard whose current input connection the delayed write-back uses once this activity has
	 * finished.
	 */
	private final SoftKeyboard imeKeyboard = InputSettings.getInstance().getSoftKeyboard();
	/**
	 * Text size read in onCreate; the zoom command toggles between this value and twice this
	 * value.
	 */
	private float baseTextSize;
	private EditText editText;
	private RelativeLayout rootLayout;
	/**
	 * Undo snapshots; index 0 is the state right after onCreate loads the text, and entries past
	 * historyIndex are dropped when a new state is recorded.
	 */
	private final List<EditSnapshot> history = new ArrayList<EditSnapshot>();
	private int historyIndex = -1; // 指向最后一个元素
	private CommonGestureListView listView;
	/**
	 * Overlay root added to the WindowManager by showCommandMenu; null whenever no menu is shown,
	 * which onBackPressed uses to choose between closing the menu and leaving.
	 */
	private View floatingView;
	/**
	 * Items of the current overlay menu; onItemClick indexes this list by position, so it must
	 * match what the list view shows.
	 */
	private final List<ListItem> commandItems = new ArrayList<ListItem>();
	/**
	 * Set by undoEdit so that the text change caused by restoring a snapshot is not stored as a
	 * new snapshot.
	 */
	private boolean skipNextRecord = false;
	// Set while the phrases screen opened from the menu is in front, so that pausing for it keeps
	// the editor and its unsaved text.
	private boolean editingPhrases = false;

	/**
	 * Last search string; kept so the find dialog is prefilled with it when opened again.
	 */
	String findText;
	private String replaceText;
	private String originalText;

	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				if(!skipNextRecord)
				{
					recordState();
				}
				// The flag is cleared after each message, so it skips exactly one recording.
				skipNextRecord = false;
				break;
			}
		}
	};

	/**
	 * Entry point; empty text is only announced and opens nothing, and the new-task flag lets it
	 * be called from a context that is not an activity.
	 */
	public static void start(Context context, CharSequence text, boolean findWithReplace) {
		if(TextUtils.isEmpty(text)) {
			InputSettings.getInstance().speak(context.getString(R.string.edit_box_has_no_con));
			return;
		}

		Intent intent = new Intent(context, UniversalEditer.class);
		intent.putExtra("PARAM_ORIGINAL_TEXT", text.toString());
		intent.putExtra("PARAM_FIND_WITH_REPLACE", findWithReplace);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Every exit from this flow ends the activity: no match finishes it, one match acts at once,
	 * and several matches open a list whose dismissal calls finishAndInsert.
	 */
	private void showFindResults(final boolean replace) {
		final List<CommandItem> results = findMatches(replace);
		if (results.isEmpty()) {
			InputSettings.getInstance().speak(getString(R.string.not_found) + findText);
			finish();
		} else {
			InputSettings.getInstance().speak(getString(R.string.found_results, results.size()));
			// A single match skips the list; in replace mode the user confirms, otherwise the
			// cursor is placed right after the match.
			if (results.size() == 1) {
				final CommandItem item = results.get(0);
				if (replace) {
					ConfirmDialog.open(UniversalEditer.this, getString(R.string.text_replace_w, 
							item.cmdStr, findText, replaceText), new FullScreenDialog.onResultListener() {
								@Override
								public void onResult(boolean confirmed) {
									if (confirmed) {
										// cmdStrId of a result holds the character offset of the
										// match, so from and to span exactly the found text.
										int from = item.cmdStrId;
										int to = item.cmdStrId + findText.length();
										editText.getText().replace(from, to, replaceText);
										InputSettings.getInstance().speakBeforeExit(getString(R.string.replaced));
										String str = editText.getText().toString();
										// The edited text and cursor are saved in ClipHelper
										// before finishAndInsert writes the same text into the
										// target field.
										int pos = editText.getSelectionStart();
										ClipHelper.getInstance().saveEditedText(str, pos);
										finishAndInsert();
									} else {
										finish();
									}
								}
							});
				} else {
					// Ends any selection in progress so that setting the cursor is not taken as
					// extending a selection.
					BaseInputHandler.endSelection(false);
					editText.setSelection(item.cmdStrId + findText.length(),
							item.cmdStrId + findText.length());
					InputSettings.getInstance().speakBeforeExit(getString(R.string.cursor_positioned_t) + item.cmdStr);
					finishAndInsert();
				}
			} else {
				InputSettings.getInstance().speak(getString(R.string.find_results_interf));
				final Dialog dialog = new Dialog(UniversalEditer.this, android.R.style.Theme_NoTitleBar_Fullscreen);
				dialog.setContentView(com.elvator.support.R.layout.list);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// Back gesture, completed replacements and picking a match all dismiss the
						// dialog, so each of them ends in writing the text back.
						finishAndInsert();
					}
				});

				CommonGestureListView listView = (CommonGestureListView) dialog.findViewById(com.elvator.support.R.id.list);
				listView.setGestureListener(GestureRecognizer.GESTURE_BACK, (event, fromView) -> dialog.dismiss());
				// Only replace mode reacts to the confirm gesture; index 0 is the select-all row,
				// so the loop checks real matches from index 1 and ignores the gesture if none is
				// chosen.
				listView.setGestureListener(GestureRecognizer.GESTURE_CONFIRM, (event, fromView) -> {
					if (replace) {
						boolean anySelected = false;
						for (int i = 1; i < results.size(); i++) {
							if (results.get(i).isMultiSelected()) {
								anySelected = true;
								break;
							}
						}
						if (!anySelected) {
							return;
						}
						ConfirmDialog.open(UniversalEditer.this, getString(R.string.replace_w), new FullScreenDialog.onResultListener() {
							@Override
							public void onResult(boolean confirmed) {
								if (confirmed) {
									// later matches move by the length change of earlier replacements
									int delta = 0;
									for (int i = 1; i < results.size(); i++) {
										CommandItem item = results.get(i);
										if (item.isMultiSelected()) {
											int from = item.cmdStrId + delta;
											int to = item.cmdStrId + findText.length() + delta;
											editText.getText().replace(from, to, replaceText);
											delta += replaceText.length() - findText.length();
										}
									}
									InputSettings.getInstance().speakBeforeExit(getString(R.string.replaced));
									String str = editText.getText().toString();
									int pos = editText.getSelectionStart();
									ClipHelper.getInstance().saveEditedText(str, pos);
									dialog.dismiss();
								}
							}
						});
					}
				});

				// List colors follow a system setting, falling back to the first theme when the
				// setting is absent.
				int theme = Settings.System.getInt(getContentResolver(), "ListTouchFormSet",
						ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
				if(theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1){
					listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg);
					listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider));
					listView.setDividerHeight(1);
				} else if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
					listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg_2);
					listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider_2));
					listView.setDividerHeight(1);
				}

				listView.setExtendsTouchFormActivity(false);

				// In replace mode a select-all row is put first, which shifts every match one
				// position down in the list and is why the loops start at 1.
				if (replace) {
					results.add(0, new CommandItem(0, getString(R.string.select_all)) {
						@Override
						protected String getSpeakString() {
							return getItem();
						}

						@Override
						protected String getItem() {
							return isMultiSelected() ? getString(R.string.uncheck_all) : getString(R.string.select_all);
						}
					});
				}
				listView.setItemsData(results);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						CommandItem item = results.get(pos);
						if (replace) {
							boolean selected = !item.isMultiSelected();
							item.setMultiSelected(selected);
							// Toggling row 0 sets every match to the same state; toggling a match
							// marks row 0 only when every match is now selected.
							if (pos == 0) {
								for (int i = 1; i < results.size(); i++) {
									results.get(i).setMultiSelected(selected);
								}
								InputSettings.getInstance().speak(selected ? getString(R.string.all_selected) : getString(R.string.deselected));
							} else {
								InputSettings.getInstance().speak(new StringBuilder().append(selected ? 
										getString(R.string.selected_2) : getString(com.elvator.support.R.string.uncheck)).append(item.cmdStr).append(",").append(item.cmdDes).toString());
								if (selected) {
									boolean all = true;
									for (int i = 1; i < results.size(); i++) {
										if (!results.get(i).isMultiSelected()) {
											all = false;
											break;
										}
									}
									results.get(0).setMultiSelected(all);
								} else {
									results.get(0).setMultiSelected(false);
								}
							}
							((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
						} else {
							// Without replace, picking a row moves the cursor after that match and
							// dismissing the dialog writes the text back.
							BaseInputHandler.endSelection(false);
							editText.setSelection(item.cmdStrId + findText.length(),
									item.cmdStrId + findText.length());
							InputSettings.getInstance().speakBeforeExit(getString(R.string.cursor_positioned_t) + item.cmdStr);
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Asks for the search text, and for replace also the replacement, then shows matches;
	 * cancelling either dialog finishes the whole activity, even when opened from the menu.
	 */
	private void showFindDialog(final boolean replace) {
		InputDialog inputDialog = new InputDialog(UniversalEditer.this, getString(R.string.please_enter_what_y));
		inputDialog.setInput(findText == null ? "" : findText);//查找文本不为空，则赋值查找文本
		inputDialog.setValidator(new Validator() {
			@Override
			public boolean isMultiLine() {
				return false;
			}
			@Override
			public String getLimitString() {
				return "";
			}
			@Override
			public int getMaxLength() {
				return -1;
			}
			@Override
			public String isValid(String input) {
				// Rejecting empty input and text that does not occur makes sure findMatches gets a
				// non-empty string that has at least one match.
				if (Fusion.isEmpty(input)) {
					return getString(R.string.input_cannot_be_emp);
				}
				if(!editText.getText().toString().contains(input)) {
					return getString(R.string.not_found) + input;
				}
				return null;
			}
		});
		inputDialog.setInputType(InputType.TYPE_CLASS_TEXT);
		inputDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
			@Override
			public void onResult(boolean ok) {
				if (ok) {
					findText = inputDialog.getInput();
					if(replace){
						InputDialog replaceDialog = new InputDialog(UniversalEditer.this, getString(R.string.please_enter_a_repl));
						String rText = replaceText == null ? "" : replaceText;//替换文本不为空，则赋值替换文本
						replaceDialog.setInput(rText);
						replaceDialog.setValidator(new UniversalEditerValidator(UniversalEditer.this));
						replaceDialog.setInputType(InputType.TYPE_CLASS_TEXT);
						replaceDialog.setOnResultListener(new FullScreenDialog.onResultListener() {
							@Override
							public void onResult(boolean ok) {
								if (ok) {
									replaceText = replaceDialog.getInput();
									showFindResults(true);
								} else {
									finish();
								}
							}
						});
						replaceDialog.show();
					}else
						showFindResults(false);
				} else {
					finish();
				}

			}
		});
		inputDialog.show();
	}

	/**
	 * Collects the offsets of findText, then walks the text line by line and builds one item per
	 * match with its line, column and a short context snippet; withSelection only changes whether
	 * the description reports selection state.
	 */
	private List<CommandItem> findMatches(final boolean withSelection) {
		final List<CommandItem> results = new ArrayList<CommandItem>();
		String content = editText.getText().toString();
		List<Integer> offsets = new ArrayList<Integer>();
		int start = 0;
		while (true) {
			// The search resumes after the end of each match, so matches never overlap; "aaaa"
			// searched for "aa" gives offsets 0 and 2 only.
			start = content.indexOf(findText, start);
			if (start == -1) {
				break;
			}
			offsets.add(start);
			start = start + findText.length();
		}
		final int size = offsets.size();
		if (size != 0) {
			int lineStart = 0;
			int lineEnd = -1;
			int lineNum = 1;
			final Editable editable = editText.getText();
			final int length = editable.length();
			// Each newline ends a line, and lineEnd is the index just past it, so a match belongs
			// to the line when lineStart <= offset < lineEnd.
			final Pattern p = Pattern.compile("\n");
			final Matcher m = p.matcher(editText.getText());
			while(m.find()) {
				lineEnd = m.end();
				for (final int offset : offsets) {
					if (offset >= lineStart && offset < lineEnd) {
						int col = offset - lineStart + 1;
						// up to four characters of context on each side, cut at punctuation
						final int frontIndex = Math.max(0, offset - 4);
						int front = frontIndex;
						// Scans back from the character before the match and starts the context
						// just after the nearest punctuation mark, if one lies in range.
						for(int i = offset-1; i >= frontIndex; i--) {
							String c = String.valueOf(editable.charAt(i));
							if(c.matches("\\p{P}")) {
								front = i + 1;
								break;
							}
						}
						final int back = Math.min(length, offset + findText.length() + 4);
						int behind = back;
						// Scans forward from the end of the match and ends the context just after
						// the first punctuation mark found within four characters.
						for(int i = offset + findText.length(); i < back; i++) {
							String c = String.valueOf(editable.charAt(i));
							if(c.matches("\\p{P}")) {
								behind = i + 1;
								break;
							}
						}
                        // The min and max here make the context hold at least one character on a
                        // side unless the match touches the start or end of the text.
                        CharSequence frontWords = offset == 0 ? "" : editable.subSequence(Math.max(0, Math.min(front, offset-1)), offset);
                        CharSequence backWords = (offset + findText.length() == length) ? "" : (editable.subSequence(Math.min(length-1, offset+findText.length()),
                                Math.min(length, Math.max(offset+findText.length()+1, behind))));
                        String snippet = frontWords + findText + backWords;

						// The item keeps the offset as cmdStrId, which the replace and cursor code
						// use as the match position.
						results.add(new CommandItem(offset, getString(R.string.text_found_pos, lineNum, col), snippet) {
							@Override
							protected String getDescription() {
								if (withSelection) {
									return cmdDes + (isMultiSelected() ? getString(R.string.selected_1) : getString(R.string.not_selected));
								} else {
									return cmdDes;
								}
							}
						});
					}
				}
				lineNum++;
				lineStart = lineEnd;
			}
			// Handles text after the last newline, or the whole text when there is none (lineEnd
			// still -1); a text ending in a newline has no such tail.
			if (lineEnd <= length-1) {
				for (final int offset : offsets) {
					if (offset >= lineStart && offset < length) {
						int col = offset - lineStart + 1;
						final int frontIndex = Math.max(0, offset - 4);
						int front = frontIndex;
						for(int i = offset-1; i >= frontIndex; i--) {
							String c = String.valueOf(editable.charAt(i));
							if(c.matches("\\p{P}")) {
								front = i + 1;
								break;
							}
						}
						final int back = Math.min(length, offset + findText.length() + 4);
						int behind = back;
						for(int i = offset + findText.length(); i < back; i++) {
							String c = String.valueOf(editable.charAt(i));
							if(c.matches("\\p{P}")) {
								behind = i + 1;
								break;
							}
						}
						CharSequence frontWords = offset == 0 ? "" : editable.subSequence(Math.max(0, Math.min(front, offset-1)), offset);
                        CharSequence backWords = (offset + findText.length() == length) ? "" : (editable.subSequence(Math.min(length-1, offset+findText.length()),
                                Math.min(length, Math.max(offset+findText.length()+1, behind))));
						String snippet = frontWords + findText + backWords;
						results.add(new CommandItem(offset, getString(R.string.text_found_pos, lineNum, col), snippet){
							@Override
							protected String getDescription() {
								if (withSelection) {
									return cmdDes + (isMultiSelected() ? getString(R.string.selected_1) : getString(R.string.not_selected));
								} else {
									return cmdDes;
								}
							}
						});
					}
				}
			}
		}
		return results;
	}

	/**
	 * One undo state: full text plus selection bounds.
	 */
	private class EditSnapshot {
		String text;
		int selectionStart = -1;
		int selectionEnd = -1;
	}

	/**
	 * Appends the current state; when undos have moved historyIndex back, later entries are
	 * removed first, so an edit after an undo discards the states that were undone.
	 */
	private void recordState() {
		synchronized(history) {
			EditSnapshot state = new EditSnapshot();
			state.text = editText.getText().toString();
			state.selectionStart = editText.getSelectionStart();
			state.selectionEnd = editText.getSelectionEnd();
			// difference is the number of entries after historyIndex; with 3 entries and index 0
			// it is 2, and positions 1 and 2 are removed.
			int difference = history.size() - 1 - historyIndex;
			if(difference != 0){
				Iterator<EditSnapshot> itr = history.iterator();
				int pos = -1;
				while (itr.hasNext()) {
					itr.next();
					pos++;
					if (pos > historyIndex) {
						itr.remove();
					}
				}
			}
			history.add(state);
			historyIndex++;
		}
	}

	/**
	 * Removes the overlay menu if one is shown and clears the field, so calling it again does
	 * nothing; showNotice only controls the spoken notice.
	 */
	private void dismissFloatingMenu(boolean showNotice)
	{
		if (floatingView != null)
		{
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(floatingView);
		}

		if (showNotice)
		{
			InputSettings.getInstance().speak(getString(R.string.back));
		}
		floatingView = null;
	}
	
	private void confirmExit() {
		// One entry is only the state from onCreate, so more than one means the text was edited
		// and leaving asks for confirmation.
		if(history.size() > 1){
			ConfirmDialog.open(this, getString(R.string.you_have_edited_the), new FullScreenDialog.onResultListener() {
				@Override
				public void onResult(boolean confirmed) {
					if (confirmed) {
						InputSettings.getInstance().speak( getString(R.string.back));
						finish();
					} 
				}
			});
		} else {
			InputSettings.getInstance().speak( getString(R.string.back));
			finish();
		}
	}

	private boolean isClipboardEmpty() {
		return TextUtils.isEmpty(ClipHelper.getInstance().getClipText(this));
	}

	private boolean isEditorEmpty() {
		return TextUtils.isEmpty(editText.getText());
	}
	/**
	 * Static so other classes can tell, through isActivityResumed, whether an editor is in the
	 * foreground; set in onResume and onPause.
	 */
	private static boolean resumed = false;
	public static boolean isActivityResumed() { return resumed; }

	private void undoEdit() {
		synchronized(history) {
			// Index 0 is the starting state, so undo stops there.
			if (historyIndex <= 0 || history.size() <= historyIndex) {
				InputSettings.getInstance().speak(getString(R.string.we_ve_reached_the_f));
			} else {
				// Set before setText because the resulting text change posts a message that would
				// otherwise record the restored state again.
				skipNextRecord = true;
				historyIndex--;
				EditSnapshot state = history.get(historyIndex);
				editText.setText(state.text);
				editText.setSelection(state.selectionStart, state.selectionEnd);
			}
		}
	}

	/**
	 * Selection and text are read before finish, then the target field is rewritten after a 500 ms
	 * delay.
	 */
	private void finishAndInsert() {
		final int selectionStart = editText.getSelectionStart();
		final String allContent = editText.getText().toString();
		finish();

		// replace the whole text of the target field once the editor is gone
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputConnection ic = imeKeyboard.getCurrentInputConnection();
				// Deleting with the largest count on both sides removes the field's whole content,
				// and the edited text is committed only if that delete succeeded.
				if (ic != null && ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE)) {
					ic.commitText(allContent, 1);
					ic.setSelection(selectionStart, selectionStart);
					BaseInputHandler.selectionStart = -1;
					VoiceInputController.getInstance().restoreSavedKeyboard(false);
				}				
			}
		}, 500);
	}

	/**
	 * Called from the confirm gesture and the save command; the text is read when the delayed task
	 * runs and committed in place of the field's whole content.
	 */
	@Override
	protected void saveAndClose() {
		finish();
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputConnection ic = imeKeyboard.getCurrentInputConnection();
				if (ic != null && ic.deleteSurroundingText(Integer.MAX_VALUE, Integer.MAX_VALUE)) {
					SoftKeyboard.commitTextSimple(ic, editText.getText(), 1);
				}
			}
		}, 500);
	}
	
	/**
	 * Every edit, including ones made by menu commands, posts message 1, which records a snapshot
	 * unless skipNextRecord is set.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		BaseInputHandler.endSelection(false);
		uiHandler.sendEmptyMessage(1);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Builds the command menu in a full-screen overlay window that cannot take focus, listing only
	 * the commands that apply to the current text, selection, clipboard and history.
	 */
	public void showCommandMenu() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LinearLayout linearLayout = (LinearLayout) View.inflate(UniversalEditer.this, com.elvator.support.R.layout.list, null);

		WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
		wl.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		wl.format = PixelFormat.TRANSLUCENT;
		wl.flags =  WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		wl.token = null;
		wl.gravity = Gravity.START | Gravity.TOP;
		wl.width = getResources().getDisplayMetrics().widthPixels;
		wl.height = getResources().getDisplayMetrics().heightPixels;
		wm.addView(linearLayout, wl);
		floatingView = linearLayout;

		listView = (CommonGestureListView) linearLayout.findViewById(com.elvator.support.R.id.list);
		int theme = Settings.System.getInt(getContentResolver(), "ListTouchFormSet",
				ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
		// The chosen theme is stored in the shared static field and the default item background
		// reset before the list applies it.
		ListTouchFormActivity.LISTTOUCHFORMTHEME = theme;
		ListItemStyle.resetDefBackground();
		listView.refreshTheme();

		if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
			listView.setBackgroundResource(com.elvator.support.R.color.common_list_bg);
			listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider));
			listView.setDividerHeight(1);
		} else if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
			listView.setBackgroundResource(com.elvator.support.R.color.opaque_black);
			listView.setDivider(getResources().getDrawable(com.elvator.support.R.color.common_list_divider_2));
			listView.setDividerHeight(1);
		}
			
		listView.setExtendsTouchFormActivity(false);
		
		commandItems.clear();
		// Select and delete-all commands appear only when there is text, and selection commands
		// only when something is selected.
		if (!isEditorEmpty()) {
			commandItems.add(new CommandListItem(R.string.menu_select_all, getString(R.string.menu_select_all)));
			commandItems.add(new CommandListItem(R.string.menu_selection_start, getString(R.string.menu_selection_start)));
		}

		if (editText.hasSelection()){
			commandItems.add(new CommandListItem(R.string.menu_set_clipboard, getString(R.string.menu_set_clipboard)));
			commandItems.add(new CommandListItem(R.string.menu_append_clipboard, getString(R.string.menu_append_clipboard)));
			commandItems.add(new CommandListItem(R.string.menu_del_selection, getString(R.string.menu_del_selection)));
			commandItems.add(new CommandListItem(R.string.menu_clear_selection, getString(R.string.menu_clear_selection)));
		}

		if (!isClipboardEmpty()) {
			commandItems.add(new CommandListItem(R.string.menu_paste, getString(R.string.menu_paste)));
			commandItems.add(new CommandListItem(R.string.menu_report_clipboard, getString(R.string.menu_report_clipboard)));
		}
		
		commandItems.add(new CommandListItem(R.string.menu_insert_commonphrases, getString(R.string.menu_insert_commonphrases)));
		
		if (!isEditorEmpty()) {
			commandItems.add(new CommandListItem(R.string.menu_del_all, getString(R.string.menu_del_all)));
		}
		
		commandItems.add(new CommandListItem(R.string.menu_find, getString(R.string.menu_find)));
		commandItems.add(new CommandListItem(R.string.menu_find_and_replace, getString(R.string.menu_find_and_replace)));
		
		// Undo appears only when a state before the current one exists, matching the bound
		// undoEdit checks.
		if(historyIndex > 0){
			commandItems.add(new CommandListItem(R.string.menu_revoke, getString(R.string.menu_revoke)));
		}
		
		commandItems.add(new CommandListItem(R.string.menu_zoom, getString(R.string.menu_zoom)));
		commandItems.add(new CommandListItem(R.string.menu_report_linecount_charcount, getString(R.string.menu_report_linecount_charcount)));
		commandItems.add(new CommandListItem(R.string.menu_save_back, getString(R.string.menu_save_back)));
		commandItems.add(new CommandListItem(R.string.menu_abandon_back, getString(R.string.menu_abandon_back)));
		listView.setItemsData(commandItems);
		listView.setOnItemClickListener(this);
		listView.setGestureListener(GestureRecognizer.GESTURE_BACK, (event, fromView) -> dismissFloatingMenu(true));
	}

	/**
	 * A shown menu is closed first; otherwise leaving goes through the same confirmation as the
	 * back gesture.
	 */
	@Override
	public void onBackPressed() {
		if (floatingView != null)
		{
			dismissFloatingMenu(true);
		}
		else
		{
			confirmExit();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setText runs before the text watcher is attached, so loading the text posts no message,
		// and the explicit recordState below stores it as history entry 0.
		setContentView(R.layout.universal_editor_layout);

		rootLayout = (RelativeLayout) findViewById(R.id.RelativeLayout);
		editText = (EditText) findViewById(R.id.name);
		baseTextSize = editText.getTextSize();
		originalText = getIntent().getStringExtra("PARAM_ORIGINAL_TEXT");
		editText.setText(originalText);
		
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		
		editText.setMinLines(12);
		editText.setMaxLines(600);
		editText.setSingleLine(false);
		editText.requestFocus();
        attachEditText(editText);
		editText.addTextChangedListener(this);
		// Gestures on the root layout: long press opens the menu, back asks before leaving,
		// confirm saves and closes.
		new TouchGestureHandler(this, rootLayout) {
			@Override
			protected void onGesture(int gesture, MotionEvent event) {
				switch (gesture) {
				case GestureRecognizer.GESTURE_LONG_PRESS:
					showCommandMenu();
					break;
				case GestureRecognizer.GESTURE_BACK:
					confirmExit();
					break;
				case GestureRecognizer.GESTURE_CONFIRM:
					saveAndClose();
					break;
				}
			}
		}.setEnabled(true);


		recordState();
		// start always sets this extra, so an editor opened through it goes straight into the find
		// dialog, in replace mode when the flag is true.
		if (getIntent().hasExtra("PARAM_FIND_WITH_REPLACE")) {
			showFindDialog(getIntent().getBooleanExtra("PARAM_FIND_WITH_REPLACE", false));
		}
	}

	/**
	 * Commands are identified by the string resource id stored as cmdStrId, so each case matches
	 * the id the menu item was built with.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		CommandListItem item = (CommandListItem)commandItems.get(pos);
		switch(item.cmdStrId) {
		case R.string.menu_select_all:
			editText.selectAll();
			BaseInputHandler.selectionStart = editText.getSelectionStart();
			BaseInputHandler.selectionEnd = editText.getSelectionEnd();
			break;
		case R.string.menu_selection_start:
			// Marks the cursor as the selection anchor in BaseInputHandler and selects the one
			// character before it; cursor 5 gives a selection from 4 to 5.
			BaseInputHandler.selectionStart = editText.getSelectionStart();
			BaseInputHandler.selectionEnd = BaseInputHandler.selectionStart;
			editText.setSelection(Math.max(0, BaseInputHandler.selectionStart - 1), BaseInputHandler.selectionEnd);
			break;
		case R.string.menu_set_clipboard:
		case R.string.menu_append_clipboard:
			// Reached only when the menu offered it, which needs a selection, so start and end
			// bound a non-empty range.
			String txt = editText.getText().toString().substring(
					editText.getSelectionStart(), 
					editText.getSelectionEnd()
					);
			if(item.cmdStrId == R.string.menu_set_clipboard)
				AppVersions.copyToClipboard(txt, UniversalEditer.this);
			else
				AppVersions.appendToClipboard(txt, UniversalEditer.this);
			InputSettings.getInstance().speak(getString(R.string.copied));
			BaseInputHandler.endSelection(false);
			break;
		case R.string.menu_paste:
			txt = ClipHelper.getInstance().getClipText(UniversalEditer.this);
			{
				int start = editText.getSelectionStart();
				int end = editText.getSelectionEnd();
				// Replaces the selection with the clipboard text, or inserts it at the cursor when
				// nothing is selected.
				editText.getText().replace(start, end, txt, 0, txt.length());
			}
			break;
		case R.string.menu_report_clipboard:
			InputSettings.getInstance().speak(ClipHelper.getInstance().getClipText(UniversalEditer.this));
			break;
		case R.string.menu_clear_selection:
			{
				int cursorPos = editText.getSelectionStart();
				editText.setSelection(cursorPos, cursorPos);
				BaseInputHandler.endSelection(false);
			}
			break;
		case R.string.menu_revoke:
			undoEdit();
			break;
		case R.string.menu_del_selection:
			{
				int start = editText.getSelectionStart();
				int end = editText.getSelectionEnd();
				editText.getText().delete(start, end);
				InputSettings.getInstance().speak(getString(R.string.deleted));
			}
			break;
		case R.string.menu_del_all:
			editText.getText().clear();
			break;
		case R.string.menu_zoom:
			{
				float textSize = editText.getTextSize();
				// Toggles size: with a base of 16 px the text becomes 32 px, and any other size
				// returns to 16 px.
				editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize == baseTextSize ? (baseTextSize * 2.0f) : baseTextSize);
			}
			break;
		case R.string.menu_report_linecount_charcount:
			InputSettings.getInstance().speak("[n2]" + getString(R.string.line_and_word_info, editText.getLineCount(), editText.getText().length()));
			break;
		case R.string.menu_save_back:
			saveAndClose();
			break;
		case R.string.menu_abandon_back:
			finish();
			break;
		case R.string.menu_find:
			showFindDialog(false);
			break;
		case R.string.menu_find_and_replace:
			showFindDialog(true);
			break;
		case R.string.menu_insert_commonphrases: {
				// The menu list is refilled in place with saved phrases plus an edit entry, and
				// the early return skips the dismissal below so the same overlay shows the
				// phrases.
				commandItems.clear();
				Cursor cursor = CommonphrasesProvider.queryCommonphrases();
				while (cursor.moveToNext()) {
					String insertString = cursor.getString(1);
					commandItems.add(new CommandListItem(R.string.menu_commonphrases, insertString));
				}
				cursor.close();
				commandItems.add(new CommandListItem(R.string.menu_edit_commonphrases, getString(R.string.menu_edit_commonphrases)));
				((BaseAdapter) (listView.getAdapter())).notifyDataSetChanged();
				InputSettings.getInstance().speak(getString(R.string.common_phrase_inter));
				return;
		}
		case R.string.menu_edit_commonphrases:
			// The flag stops onPause from finishing this editor while the phrases screen is in
			// front.
			editingPhrases = true;
			CommonphrasesSettings.start(this);
			break;
		case R.string.menu_commonphrases:
			InputSettings.getInstance().speak(getString(R.string.phrase_inserted));
			// Phrase items carry the phrase text as cmdStr; it replaces the selection or is
			// inserted at the cursor.
			String str = item.cmdStr;
			int start = editText.getSelectionStart();
			int end = editText.getSelectionEnd();
			editText.getText().replace(start, end, str, 0, str.length());
			break;
		}

		// Every command except showing the phrase list closes the menu without a spoken notice.
		dismissFloatingMenu(false);
	}

	@Override
	protected void onPause(){
		super.onPause();
		resumed = false;
		// Leaving the foreground removes the overlay and ends the editor, unless the phrases
		// screen was opened from the menu.
		dismissFloatingMenu(false);
		if (!editingPhrases)
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Coming back, for example from the phrases screen, clears the flag so a later pause ends
		// the editor again.
		editingPhrases = false;
	}
}
