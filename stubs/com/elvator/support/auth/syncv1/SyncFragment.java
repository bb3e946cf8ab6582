package com.elvator.support.auth.syncv1;

import com.elvator.common.CommandItem;
import com.elvator.common.view.ListItem;
import com.elvator.support.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the maker's cloud sync screen. Its first row backs up now (through the backup
 * handler, after which the list is filled again); below it one row per backup of the type in the
 * sync store (SyncFile), newest first and labelled with the time it was made, restores that
 * backup through the recover handler.
 */
public class SyncFragment extends CommonListFragment {
	private final SyncType syncType;
	private final IOnRecoverHandler recoverHandler;
	private final IOnBackupHandler backupHandler;
	private final List<SyncFile> files = new ArrayList<SyncFile>();

	public SyncFragment(CommonListActivity activity, SyncType syncType, IOnRecoverHandler recoverHandler,
			IOnBackupHandler backupHandler) {
		super(activity);
		this.syncType = syncType;
		this.recoverHandler = recoverHandler;
		this.backupHandler = backupHandler;
	}

	@Override
	public void fillListView(List<ListItem> list) {
		list.add(new CommandItem(R.string.back_up_now, mActivity.getString(R.string.back_up_now)));
		files.clear();
		files.addAll(SyncFile.list(mActivity, syncType));
		DateFormat format = DateFormat.getDateTimeInstance();
		for (int i = 0; i < files.size(); i++) {
			list.add(new CommandItem(i, format.format(new Date(Long.parseLong(files.get(i).getId())))));
		}
	}

	@Override
	public void onCmdItemClicked(CommandItem cmdItem) {
		if (cmdItem.cmdStrId == R.string.back_up_now) {
			backupHandler.run(syncType);
			refreshFragment();
		} else {
			recoverHandler.run(files.get(cmdItem.cmdStrId));
		}
	}
}
