/*
 * Lists the files saved in the reading-list directory, opens one in ReadingListWebview when
 * tapped, and deletes one or all of them. onCreate reads the directory and binds the names to
 * ReadingItemAdapter. Each row's delete icon goes through requestDelete to a confirmation dialog.
 * Both that dialog and the clear-all menu item delete files and then call onCreate(null) again to
 * rebuild the list. When the directory is empty or unreadable, an alert is shown whose OK button
 * closes the activity.
 */
package com.android.stock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReadingList extends ListActivity{
	private ArrayList<String> readingItems;
	Context context=this;
	/**
	 * Static bridge so the row adapter's click handler can open the activity's private
	 * confirmation dialog.
	 */
	static void requestDelete(ReadingList list, String readingItem, int positionToDelete) {
		list.showDeleteDialog(readingItem,positionToDelete);
	}
	/**
	 * Called from the empty-list alert's OK button to finish the activity.
	 */
	static void closeList(ReadingList list) {
		list.closeActivity();
	}
	// Delete all files under the given path
	public static boolean deleteAllFiles(String path) {
		boolean delete = false;
		try {
			File pathFile=new File(path);
			String[] fileList=pathFile.list();
			// If path is not a directory, list() returns null and the length access throws; the
			// catch turns that into a false result.
			for(int i=0;i<fileList.length;i++) {
				File fileEntity = new File(pathFile.getPath()+"/"+ fileList[i]);
				// delete is overwritten on each pass, so the returned value reflects only the last
				// file handled, and an empty directory returns false.
				delete = fileEntity.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return delete;
	}

	private void showDeleteDialog(final String itemName,final int deleteItemPosition){
		new AlertDialog.Builder(context)
		.setTitle("Delete confirmation?")
		.setMessage("Are you sure that you want to delete news item: "+itemName+"?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	// Deletes the file named by the row, then rebuilds the list by running onCreate
            	// again, which re-reads the directory and installs a fresh adapter.
            	ReadingList.deleteFile(StockConstants.readingListPath, itemName);
            	onCreate(null);
			}
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
           	
           }
       }).show();
	}
	
	public static boolean deleteFile(String path,String fileName) {
		boolean delete = false;
		try {
			File path1=new File(path);
			File file=new File(path1.getPath()+"/"+ fileName);
			// Both the file and its directory must exist; otherwise nothing is deleted and false
			// is returned.
			if ( file.exists() && path1.exists()) {
				delete = file.delete();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return delete;
	}
	
	private void closeActivity(){
		this.finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyActivityTheme(this, true);
		// files may be null, so the adapter is only installed when it is not. The click listener
		// below indexes this same array, so row positions match file names.
		final String files[] = ExportImport.listDirectory(StockConstants.readingListPath);
		if (files != null) {
			readingItems = new ArrayList<String>(Arrays.asList(files));
			ReadingItemAdapter readingItemAdapter = new ReadingItemAdapter(context, R.layout.reading_list_row, readingItems);
			getListView().setAdapter(readingItemAdapter);
		}
		// A null array and an empty one are treated alike: the user is told how to add items, and
		// OK closes the list.
		if (files==null||files.length == 0) {
			DialogInterface.OnClickListener closeList=new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ReadingList.closeList(ReadingList.this);
				}
				
			};
			Dialog alertDialog = QuoteUtils.createDialog(context, null, "Alert", android.R.drawable.ic_dialog_alert, "Please go to News section and select the news by long clicking the item for offline reading.", "OK", closeList, null, null);
			alertDialog.show();
		}
		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  @Override
		public void onItemClick(AdapterView<?> parent, final View view,
		    int position, long id) {
				Intent viewIntent=new Intent(context,ReadingListWebview.class);
				Bundle bundle=new Bundle();
				// The file name is passed as "title"; ReadingListWebview reads that extra to load
				// the file from the same directory.
				bundle.putString("title", files[position]);
				viewIntent.putExtras(bundle);
				startActivity(viewIntent);
			}
		});
	}

	/**
	 * Binds each file name to a reading_list_row view, reusing convertView when one is given;
	 * text1 shows the name and the delete icon asks for confirmation.
	 */
	class ReadingItemAdapter extends ArrayAdapter<String> {
		private List<String> items;
		private int layoutResId;

		public ReadingItemAdapter(Context context, int layoutResourceId, List<String> items) {
			super(context, layoutResourceId, items);
			this.items = items;
			this.layoutResId = layoutResourceId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = getLayoutInflater();
				view = inflater.inflate(layoutResId, parent, false);
			}
			TextView itemText = (TextView) view.findViewById(R.id.text1);
			itemText.setText(items.get(position));
			ImageView deleteBtn=(ImageView) view.findViewById(R.id.delete);
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured when the row is bound, so a recycled view gets a new
					// listener each time getView runs.
					requestDelete(ReadingList.this,items.get(position),position);
				}
			});
			return view;
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);				
	    // Item id 0 is the one onMenuItemSelected handles as clear all.
	    menu.add(0,0,0, R.string.clear_all);
	    return true;
	}
	

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
	  int id = item.getItemId();

	  switch (id) {
	  	case 0:
			// Removes every file in the reading-list directory, then rebuilds the list; with no
			// files left, onCreate shows the empty-list alert.
			deleteAllFiles(StockConstants.readingListPath);
			onCreate(null);
	  		return true;
	  }

	  return super.onMenuItemSelected(featureId, item);
	} 
}
