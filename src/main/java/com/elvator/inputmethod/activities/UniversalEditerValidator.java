/*
 * Validates the text typed into a UniversalEditer. isValid returns an error message for empty
 * input or for input equal to the editor's findText, and null otherwise. It gives no limit text,
 * reports -1 as the maximum length and asks for a single line.
 */
package com.elvator.inputmethod.activities;

import android.text.TextUtils;

import com.elvator.inputmethod.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.Validator;

class UniversalEditerValidator implements Validator {
     final UniversalEditer editer;

     UniversalEditerValidator(UniversalEditer universalEditer) {
        this.editer = universalEditer;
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
     public boolean isMultiLine() {
         return false;
     }

     @Override
     public String isValid(String inputStr) {
         if (Fusion.isEmpty(inputStr)) {
             return this.editer.getString(R.string.input_cannot_be_emp);
         }
         if (TextUtils.equals(inputStr, this.editer.findText)) {
             return this.editer.getString(R.string.find_content_cannot);
         }
         return null;
     }
}
