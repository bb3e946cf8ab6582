package com.elvator.support.auth.syncv1;

/**
 * Stand-in for the maker's cloud sync client: the kinds of data the sync store keeps.
 */
public enum SyncType {
	INPUT_WORD
}
