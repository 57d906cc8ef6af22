/*
 * Lists saved recordings in a table and lets the user open one or delete them one at a time, all
 * at once or by age. reloadFileList clears the table and starts RecordingListTask with this
 * activity, the table and the font size. addRow builds each row, whose id indexes fileNames, the
 * array used to find the file for a single delete. Every delete ends with reloadFileList so the
 * table follows the directory.
 */
package ccc71.pmw.lib;

import android.view.Gravity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class pmw_analyzer_list extends pmw_activity {

	String[] fileNames = new String[0];
	View selectedView = null;
	View.OnTouchListener rowTouchListener = new RowTouchListener(this);
	View.OnClickListener rowClickListener = new AnalyzerLaunchListener(this);

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.analyzer_list);

		reloadFileList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fileNames = new String[0];
		System.gc();
	}

	// Adds a single centered text row; rows with an index get the context menu
	static void addRow(pmw_analyzer_list activity, TableLayout layout, String text, int id, float textSize) {
		TableRow row = new TableRow(activity);
		TextView view = new TextView(activity);
		view.setPadding(2, 2, 2, 2);
		view.setTextSize(textSize);
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		row.addView(view);
		row.setId(id);
		row.setOnClickListener(activity.rowClickListener);
		row.setOnTouchListener(activity.rowTouchListener);
		if (id != -1) {
			activity.registerForContextMenu(row);
		}
		layout.addView(row);
	}

	private void reloadFileList() {
		TableLayout tl = (TableLayout) findViewById(ViewIds.recordingTable);

		// Old rows are removed first so a reload does not add a second copy of each row.
		tl.removeAllViews();

		float pmw_texts = pmw_settings.getFontSize(this);
				
		RecordingListTask rlt = new RecordingListTask(this, tl, pmw_texts);
		rlt.execute();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if(item.getItemId() == ViewIds.mDelete){
			if(selectedView != null){
				// selectedView's id is the index into fileNames.
				String fileName = pmw_settings.getRecordingsDir(this)+"/"+fileNames[selectedView.getId()];
				(new File(fileName)).delete();
				reloadFileList();
			}
		}
		else {
			File recordingDir = new File(pmw_settings.getRecordingsDir(this));

			File[] files = recordingDir.listFiles();

			long timeCutoff;

			int l = files.length;
			int i;
			File file;

			//get now
			Date now = new Date();

			// Cutoffs are in seconds; a month counts as 28 days (2419200 / 86400), and any other
			// item falls back to one day.
			if(item.getItemId() == ViewIds.mDeleteAll)//delete all
				timeCutoff = 0;
			else if(item.getItemId() == ViewIds.mDeleteOlderDay)//older 1 day
				timeCutoff = 86400L;
			else if(item.getItemId() == ViewIds.mDeleteOlder2Days)//older 2 days
				timeCutoff = 172800L;
			else if(item.getItemId() == ViewIds.mDeleteOlderWeek)//older 1 week
				timeCutoff = 604800L;
			else if(item.getItemId() == ViewIds.mDeleteOlder2Weeks)//older 2 weeks
				timeCutoff = 1209600L;
			else if(item.getItemId() == ViewIds.mDeleteOlderMonth)//older 1 month
				timeCutoff = 2419200L;
			else
				timeCutoff = 86400L;

			for(i = 0; i < l; i++){
				file = files[i];

				// A zero cutoff deletes every file without checking its name.
				if(timeCutoff == 0){
					file.delete();
				}
				else{
					String fileName = file.getName();
					//test for the good file format
					SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
					try{
						//Remove extension to parse
						fileName = fileName.substring(0, fileName.length() - 4);
						Date date = s.parse(fileName);
						if(((now.getTime() - date.getTime())/ 1000L) > timeCutoff)
							file.delete();
					}
					catch(ParseException e){
					}
				}
			}
			reloadFileList();
		}
		// Every context item is reported as handled.
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuIds.recordingContext, menu);
	}

}
