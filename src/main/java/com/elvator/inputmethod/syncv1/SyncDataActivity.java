/*
 * Opens the cloud backup and restore screen for input words once the user is signed in. onCreate
 * calls startSync, which opens the SyncFragment straight away when already logged in. Otherwise it
 * runs the cloud login first and opens the fragment only when the login task reports 200.
 */
package com.elvator.inputmethod.syncv1;

import android.content.Context;
import android.os.Bundle;

import com.elvator.inputmethod.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.auth.syncv1.IOnBackupHandler;
import com.elvator.support.auth.syncv1.IOnRecoverHandler;
import com.elvator.support.auth.syncv1.SyncFile;
import com.elvator.support.auth.syncv1.SyncFragment;
import com.elvator.support.auth.syncv1.SyncType;
import com.elvator.support.ui.CommonListActivity;

public class SyncDataActivity extends CommonListActivity {
	private void startSync() {
		if (!NewDAuth.isLogin()) {
			setPrompt(getString(R.string.input_method_dictio));
			NewDAuth.getInstance().loginCloud(this, getPackageName(), new IDAuthTask() {
				
				@Override
				public int runAfter(Context context, AsyncTaskDialog atd, String errorMsg) {
					// Returns 200 only when the sign-in reported no error.
					return Fusion.isEmpty(errorMsg) ? 200 : 401;
				}
				
				@Override
				public void postTask(Context context, int resultId, String result) {
					if (resultId == 200) {
						openSyncFragment(SyncDataActivity.this);
					} else {
						Fusion.syncTTS(SyncDataActivity.this.getString(R.string.you_need_to_log_in));
					}
				}
			});
			// Returning here keeps the fragment from being entered until the login callback
			// decides.
			return;
		}
		
		openSyncFragment(SyncDataActivity.this);
	}
	
	private static void openSyncFragment(final CommonListActivity activity) {
		// The auth token is read when the user picks restore or backup, not when the fragment is
		// built.
		activity.enter(new SyncFragment(activity, SyncType.INPUT_WORD, new IOnRecoverHandler() {
			@Override
			public void run(SyncFile syncFile) {
				CloudSyncHelper.restore(activity, NewDAuth.getInstance().getAuthToken(), syncFile.getId());
			}
		}, new IOnBackupHandler() {
			@Override
			public void run(SyncType syncType) {
				CloudSyncHelper.backup(activity, NewDAuth.getInstance().getAuthToken());
			}
		}));
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		startSync();
	}
}
