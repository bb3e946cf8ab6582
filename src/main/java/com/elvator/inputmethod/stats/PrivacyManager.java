/*
 * Gates analytics on the user's stored privacy consent. init reads a boolean preference and, when
 * it is true, starts the analytics SDK; after that, each log method sends its event only if that
 * consent was seen. Consent is read only in init, so calls made before it, or after the consent
 * changes, behave as of the last init.
 */
package com.elvator.inputmethod.stats;

import android.content.Context;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class PrivacyManager {

    /**
     * Created eagerly when the class loads and shared by every caller.
     */
    private static final PrivacyManager instance = new PrivacyManager();
    private boolean agreed = false;

    public static PrivacyManager getInstance() {
        return instance;
    }

    // Reads the stored privacy policy consent and starts analytics only if it was given
    public void init(Context context) {
        agreed = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean("dminputmethod_privacy_policy_agreed", false);
        if (agreed) {
            UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
            // Automatic activity duration tracking is turned off, and onResume is called once with
            // the given context.
            MobclickAgent.openActivityDurationTrack(false);
            MobclickAgent.onResume(context);
        }
    }

    public void logEditPanel(Context context, char keyId) {
        if (!agreed) {
            return;
        }
        // The char is cast to int so the event id carries its code; 'A', for example, gives
        // editpanel_65.
        MobclickAgent.onEvent(context, "editpanel_" + (int)keyId);
    }

    public void logActionOnKey(Context context, int keyId) {
        if (!agreed) {
            return;
        }
        MobclickAgent.onEvent(context, "actionOnKey_" + keyId);
    }

    public void logCommonPhrases(Context context) {
        if (!agreed) {
            return;
        }
        MobclickAgent.onEvent(context, "commonphrases");
    }

    public void logPunctuation(Context context, char keyValue) {
        if (!agreed) {
            return;
        }
        MobclickAgent.onEvent(context, "punc_" + (int)keyValue);
    }

    public void logPopupItem(Context context, int keyValue) {
        if (!agreed) {
            return;
        }
        MobclickAgent.onEvent(context, "pm_" + keyValue);
    }

    public void logShowPopupMenu(Context context) {
        if (!agreed) {
            return;
        }
        MobclickAgent.onEvent(context, "showpopumenu");
    }
}
