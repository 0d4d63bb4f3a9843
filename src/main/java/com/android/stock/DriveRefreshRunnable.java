package com.android.stock;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;

/**
 * Shows the listed file names; a tapped name is downloaded into the cache directory under its own
 * name.
 */
class DriveRefreshRunnable implements Runnable {
	final GoogleDriveDownloadList activity;
	DriveRefreshRunnable(final GoogleDriveDownloadList activity) {
		this.activity = activity;
	}

	public void run() {
		ListView listView = (ListView) activity.findViewById(R.id.listview);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, activity.fileNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String fileName = activity.fileNames.get(position);
				activity.downloadFile(activity.pathMap.get(fileName), fileName, new File(activity.getCacheDir(), fileName));
			}
		});
		if (activity.fileNames.isEmpty())
			activity.showMessage("No file found!");
	}
}
