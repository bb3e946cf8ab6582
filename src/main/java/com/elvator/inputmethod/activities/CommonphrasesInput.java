/*
 * Edits one common phrase's text and hands it back to the activity that started it for a result.
 * The field is pre-filled from the "default_content" extra. Releasing the soft-right key returns
 * the text as "result_value" with RESULT_OK, or only re-speaks the prompt when the field is empty.
 * Back with unsaved changes opens a confirmation dialog under request code 1. A RESULT_OK from
 * that dialog closes this screen without setting a result.
 */
package com.elvator.inputmethod.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.EditText;

import com.elvator.common.DialogActivity;
import com.elvator.common.TouchFormActivity;
import com.elvator.inputmethod.kc.R;
import com.elvator.inputmethod.settings.InputSettings;

public class CommonphrasesInput extends TouchFormActivity {
    private EditText inputField = null;
    /**
     * Never null after onCreate; back compares the current text against it to detect unsaved
     * edits.
     */
    private String originalContent = null;

    private String getInputText() {
        return inputField.getText().toString();
    }

    /**
     * A null content leaves the extra out, which onCreate treats as an empty starting text.
     */
    public static void start(Activity activity, String content, int requestCode) {
        Intent i = new Intent(activity, CommonphrasesInput.class);
        if (content != null) {
            i.putExtra("default_content", content);
        }

        activity.startActivityForResult(i, requestCode);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is only used for the abandon-changes dialog; any other result keeps the
        // user editing.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // 抛弃了修改
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // For example, opening with "hi" and typing "hi there" makes this true, so the dialog
        // opens instead of leaving.
        if (!getInputText().equals(originalContent)) {
            Intent i = new Intent(this, DialogActivity.class);
            i.putExtra("PromptString", getString(R.string.abandon_edit_change_w));
            startActivityForResult(i, 1);
        } else {
            // The spoken "back" cue is given only when nothing was changed.
            super.onBackPressed();
            InputSettings.getInstance().speakImmediately(getString(R.string.back));
        }
    }

    /**
     * Initialization.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commonphrases_input);

        mEnterString = getString(R.string.input_prompt);
        mContextHelpString = mEnterString;

        inputField = (EditText) findViewById(R.id.content);

        originalContent = getIntent().getStringExtra("default_content");
        if (originalContent == null) {
            originalContent = "";
        }
        inputField.setText(originalContent);
        inputField.requestFocus();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the soft-right key is acted on; super.onKeyUp still runs for every key, including
        // after finish().
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_SOFT_RIGHT: {
                String content = getInputText();
                if (TextUtils.isEmpty(content)) {
                    // Empty text produces no result; the prompt is re-spoken and the screen stays
                    // open.
                    InputSettings.getInstance().speak(getString(R.string.commonly_used_phras) + mEnterString);
                } else {
                    Intent i = new Intent();
                    i.putExtra("result_value", content);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
                break;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when returning from the abandon dialog, so the prompt is repeated after a
        // cancel.
        InputSettings.getInstance().speak(mEnterString);
    }

}
