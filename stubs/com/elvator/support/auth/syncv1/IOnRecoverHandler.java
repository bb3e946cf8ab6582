package com.elvator.support.auth.syncv1;

/**
 * Stand-in for the maker's cloud sync client: called by the sync screen when the user picks a
 * backup to restore.
 */
public interface IOnRecoverHandler {
	void run(SyncFile syncFile);
}
