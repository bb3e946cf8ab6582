package com.elvator.support.auth.syncv1;

/**
 * Stand-in for the maker's cloud sync client: called by the sync screen when the user asks for a
 * backup of the given type.
 */
public interface IOnBackupHandler {
	void run(SyncType syncType);
}
