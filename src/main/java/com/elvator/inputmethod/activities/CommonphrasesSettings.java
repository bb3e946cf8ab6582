/*
 * Lets the user add, edit and delete common phrases in a two-level list screen. The first level
 * lists an "add" row and then every stored phrase. Tapping a phrase opens a second level with
 * update and delete actions. Each action starts another activity with its own request code. The
 * phrase is saved to the provider only when that activity returns RESULT_OK, and then the list is
 * reloaded. The tapped phrase is kept in a field between the tap and the result.
 */
package com.elvator.inputmethod.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.CommandItem;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

/**
 * 常用语设置
 */

public class CommonphrasesSettings extends ListTouchFormActivity {
                                                        
        /**
         * Set on each first-level tap. The action listener and onActivityResult() read it later,
         * so it must still hold the phrase that the pending request belongs to.
         */
        private CommandItem selectedItem = null;

        ListTouchFormActivity.ItemListHandler itemListLoader = new ItemListHandler() {
                                
                @Override
                public void fillItemList() {
                        // The add row goes in first with id -1, so it is always at position 0 and
                        // the phrases follow in cursor order.
                        mItemList.clear();
                        mItemList.add(new CommandItem(-1, getString(R.string.add_common_phrase)));
                        Cursor cursor = CommonphrasesProvider.queryCommonphrases();
                        while (cursor.moveToNext()) {
                                int id = cursor.getInt(0);
                                String phrase = cursor.getString(1);
                                mItemList.add(new CommandItem(id, phrase));
                        }
                        cursor.close();
                }               
        };
        
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                      
                        selectedItem = (CommandItem) mItemList.get(position);
                        if(selectedItem.cmdStrId == -1) {
                                // Request code 3 means "add". Null is passed because a new phrase
                                // has no starting text.
                                CommonphrasesInput.start(CommonphrasesSettings.this, null, 3);
                        } else {
                                int[] actionIds = {R.string.update, R.string.delete};
                                
                                // Builds a second level from the two action string ids. Its clicks
                                // go to actionClickListener, not itemClickListener.
                                ListLevel level = new ListLevel(actionIds, actionClickListener, null, null);
                                level.setStrings(getString(R.string.commonphrases_o), getString(R.string.commonphrases_o)+getString(R.string.select_modify_or));
                                notifyNewLevelEnter(CommonphrasesSettings.this, level);
                        }
                }
        };
        
        AdapterView.OnItemClickListener actionClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // When this runs the action level is on screen, so the entry is matched on
                        // its string-resource id and not on its position.
                        CommandItem item = (CommandItem) mItemList.get(position);
                        
                        switch (item.cmdStrId) {
                        case R.string.update:
                                // Request code 1 means "update", and the current text of the
                                // selected phrase is passed so it can be edited.
                                CommonphrasesInput.start(CommonphrasesSettings.this, selectedItem.cmdStr, 1);
                                break;
                                
                        case R.string.delete:
                                Intent intent = new Intent(CommonphrasesSettings.this, DialogActivity.class);
                                intent.putExtra("PromptString", CommonphrasesSettings.this.getString(R.string.del_expression_w));
                                // Request code 2 asks for confirmation first. The delete happens
                                // only in onActivityResult().
                                startActivityForResult(intent, 2);
                                break;
                        }
                        
                        // Goes back to the phrase list at once, without waiting for the launched
                        // activity, so the result arrives on the first level.
                        notifyBackToPreviousLevel(CommonphrasesSettings.this);
                }
                
        };
        
        public static void start(Context context) {
                Intent intent = new Intent(context, CommonphrasesSettings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
        }
        
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A cancelled or failed result changes nothing and does not reload the list.
                if (resultCode == RESULT_OK) {
                        if (requestCode == 2) {
                                // Deletes the phrase that selectedItem holds. For request 3 that
                                // field holds the add row, and it is not used.
                                CommonphrasesProvider.deleteCommonphrase(selectedItem.cmdStrId);
                                InputSettings.getInstance().speak(getString(R.string.deleted_successfull));
                        } else if (requestCode == 1){                     
                                String newPhrase = data.getStringExtra("result_value");
                                CommonphrasesProvider.updateCommonphrase(selectedItem.cmdStrId, newPhrase);
                                InputSettings.getInstance().speak(getString(R.string.modified_successful));
                        } else if (requestCode == 3) {
                                String newPhrase = data.getStringExtra("result_value");
                                CommonphrasesProvider.addCommonphrase(newPhrase);
                                InputSettings.getInstance().speak(getString(R.string.added_successfully));
                        }
                        
                        // Reloads from the provider and refreshes the adapter, so the ids in the
                        // list match the stored rows after each change.
                        itemListLoader.fillItemList();
                        mListAdapter.notifyDataSetChanged();
                }
        }
        
        @Override
        public void onBackPressed() {
                // Level 1 is the phrase list, so Back closes the activity there. At deeper levels
                // Back goes up one level.
                if(mCurrentLevel <= 1) {
                        super.onBackPressed();
                } else {
                        notifyBackToPreviousLevel(this);
                }
        }
        
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                ListLevel level = new ListLevel(null, itemClickListener, this.itemListLoader, this.itemListLoader);
                level.setStrings(getString(R.string.commonphrases_v), getString(R.string.commonphrases_v)+getString(R.string.select_existing_c));
                notifyNewLevelEnter(this, level);
        }
}
