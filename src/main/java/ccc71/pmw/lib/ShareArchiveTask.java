/*
 * Prepares a share of the selected backups off the UI thread and then opens a chooser. mode is the
 * picked dialog item: 3 builds text with store links, 1 zips each backup's apk and info.txt, 2
 * zips every file under the backup's data folder, and any other value zips all of these.
 * buildArchive sets shareUri and shareText. onPostExecute reads them to choose between a zip
 * share, a text share or a failure toast. onPreExecute creates the progress dialog and
 * onPostExecute dismisses it.
 */
package ccc71.pmw.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ccc71.utils.EmptyHolder;
import ccc71.utils.android.BackgroundTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class ShareArchiveTask extends BackgroundTask {
	final ShareChoiceListener choiceListener;
	/**
	 * shareUri is set only after the zip is fully written. With mode 3 it stays null and only
	 * shareText is set.
	 */
	Uri shareUri;
	String shareText;
	ProgressDialog progressDialog;
	private final int mode;

	ShareArchiveTask(ShareChoiceListener sharechoicelistener, int i) {
		shareUri = null;
		shareText = null;
		choiceListener = sharechoicelistener;
		mode = i;
	}

	@Override
	protected final Object doInBackground(Object aobj[]) {
		return buildArchive();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		super.onPostExecute(obj);
		try {
			// A failure to dismiss is ignored, so the share still goes ahead.
			progressDialog.dismiss();
		} catch (Exception exception) {
		}
		EmptyHolder emptyholder = new EmptyHolder();
		
		Activity activity = choiceListener.showListener.backupList;
		Uri uri = shareUri;
		String s = shareText;
		// Both are null only when the archive failed: nothing is shared.
		if (uri == null && s == null) {
			Toast.makeText(activity, StringIds.shareFailed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent("android.intent.action.SEND");
		// A null uri means mode 3, so the share goes as plain text.
		if (uri != null) {
			intent.setType("application/zip");
		} else {
			intent.setType("text/plain");
		}
		intent.putExtra("android.intent.extra.STREAM", uri);
		intent.putExtra("android.intent.extra.SUBJECT",
				activity.getString(StringIds.shareSubject));
		if (s != null) {
			intent.putExtra("android.intent.extra.TEXT", s);
		}
		try {
			// Any exception from starting the chooser ends in the same failure toast.
			activity.startActivity(Intent
					.createChooser(
							intent,
							activity.getString(StringIds.shareChooserTitle)));
			return;
		} catch (Exception exception1) {
			Toast.makeText(activity, StringIds.shareFailed,
					0).show();
		}
		return;
	}

	private Void buildArchive() {
		// i is the number of selected rows. recycleViews maps each row to the name used for its
		// backup folder.
		int i = choiceListener.showListener.backupList.selectedViews.size();
		// mode 3 shares store links only, no archive
		if (mode == 3) {
			shareText = choiceListener.showListener.backupList
					.getString(StringIds.shareSubject);
			// Each app adds a market link line and a web store link line. For two apps the text is
			// the subject followed by four link lines.
			for (int j = 0; j < i; j++) {

				View view2 = (View) choiceListener.showListener.backupList.selectedViews
						.get(j);
				String s = choiceListener.showListener.backupList
						.recycleViews(view2);
				Log.w("process_monitor_widget", (new StringBuilder(
						"Selected apk ")).append(view2.getId()).append(" = ")
						.append(s).toString());
				shareText = (new StringBuilder(String.valueOf(shareText)))
						.append("\nmarket://details?id=").append(s)
						.append("\n").toString();
				shareText = (new StringBuilder(String.valueOf(shareText)))
						.append("http://play.google.com/store/apps/details?id=")
						.append(s).append("\n").toString();
			}

			return null;
		}

		try {
			ArrayList arraylist = new ArrayList();
			int fileIndex = 0;
			for (int viewIndex = 0; viewIndex < i; viewIndex++) {
				View view = (View) choiceListener.showListener.backupList.selectedViews
						.get(viewIndex);
				String s1 = choiceListener.showListener.backupList
						.recycleViews(view);

				// default adds the apk and info, then falls through to add the data files
				switch (mode) {
				case 1:
					arraylist
							.add((new StringBuilder(
									String.valueOf(choiceListener.showListener.backupList.backupDir)))
									.append("/").append(s1).append("/")
									.append(s1).append(".apk").toString());
					arraylist.add((new StringBuilder(
							String.valueOf(choiceListener.showListener.backupList.backupDir)))
							.append("/").append(s1).append("/info.txt")
							.toString());
					break;

				default:
					arraylist
							.add((new StringBuilder(
									String.valueOf(choiceListener.showListener.backupList.backupDir)))
									.append("/").append(s1).append("/")
									.append(s1).append(".apk").toString());
					arraylist.add((new StringBuilder(
							String.valueOf(choiceListener.showListener.backupList.backupDir)))
							.append("/").append(s1).append("/info.txt")
							.toString());
				// arraylist1 works as a growing queue. Each directory appends its children while
				// the loop walks the list, so the whole tree under backupDir/name/name is covered
				// breadth-first.
				case 2:
					ArrayList arraylist1 = new ArrayList();
					arraylist1
							.add((new StringBuilder(
									String.valueOf(choiceListener.showListener.backupList.backupDir)))
									.append("/").append(s1).append("/")
									.append(s1).toString());
					for (int dirIndex = 0; dirIndex < arraylist1.size(); dirIndex++) {
						File file1 = new File((String) arraylist1.get(dirIndex));

						if (file1.isDirectory()) {
							String s3[] = file1.list();
							if (s3 != null) {
								int entryCount = s3.length;
								for (int entryIndex = 0; entryIndex < entryCount; entryIndex++)
									arraylist1.add((new StringBuilder(
											String.valueOf(file1
													.getAbsolutePath())))
											.append("/").append(s3[entryIndex])
											.toString());

							}
						}
					}

					// Only existing regular files go into the archive, because directories served
					// only to find their children.
					int pathCount = arraylist1.size();
					for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
						File file2 = new File((String) arraylist1.get(pathIndex));
						if (!file2.isDirectory() && file2.exists())
							arraylist.add(file2.getAbsolutePath());
					}
					break;
				}
			}

			// Strips backupDir and its slash from each entry name. For example, backupDir
			// /sdcard/bk and file /sdcard/bk/app/app.apk give the entry app/app.apk.
			int prefixLength = choiceListener.showListener.backupList.backupDir
					.length() + 1;
			// The archive is always st_share.sts inside backupDir, and FileOutputStream replaces
			// any earlier copy.
			File file = new File((new StringBuilder(
					String.valueOf(choiceListener.showListener.backupList.backupDir))).append("/st_share.sts")
					.toString());
			
			ZipOutputStream zipoutputstream = new ZipOutputStream(
					new BufferedOutputStream(new FileOutputStream(file),
							pmw_backuplist.bufferSize));
			try {
			// One buffer of bufferSize bytes is reused for every file.
			byte abyte0[] = new byte[pmw_backuplist.bufferSize];

			int fileCount = arraylist.size();
			while (fileIndex < fileCount) {
				String s2 = (String) arraylist.get(fileIndex);
				Log.d("process_monitor_widget",
						"Compressing file " + s2);

				// A missing apk or info.txt throws here, which fails the whole share.
				BufferedInputStream bufferedinputstream = new BufferedInputStream(
						new FileInputStream(s2), pmw_backuplist.bufferSize);
				
				try {
				ZipEntry zipentry = new ZipEntry(s2.substring(prefixLength));
				zipoutputstream.putNextEntry(zipentry);

				// Copies until read returns -1, then closes the entry before the next file starts.
				do {
					int read = bufferedinputstream.read(abyte0, 0,
							pmw_backuplist.bufferSize);
					if (read == -1)
						break;
					zipoutputstream.write(abyte0, 0, read);
				} while (true);

				zipoutputstream.closeEntry();
				} finally {
				// The input closes even if the copy fails, and the zip stream closes in the outer
				// finally.
				bufferedinputstream.close();
				}
				fileIndex++;
			}

			} finally {
			zipoutputstream.close();
			}
			// Reached only when every file was written and the zip closed without an exception.
			shareUri = Uri.fromFile(file);
			shareText = choiceListener.showListener.backupList
					.getString(StringIds.shareSubject);
		} catch (Exception exception) {
			// shareUri and shareText stay null, so onPostExecute reports the failure.
			Log.e("process_monitor_widget", "Failed to prepare ZIP file",
					exception);
		}
		return null;
	}

	@Override
	protected final void onPreExecute() {
		progressDialog = new ProgressDialog(choiceListener.showListener.backupList);
		// The dialog cannot be cancelled, so it stays until
		// onPostExecute dismisses it.
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(choiceListener.showListener.backupList
				.getString(StringIds.preparingShare));
		progressDialog.setCancelable(false);
		progressDialog.show();
		super.onPreExecute();
	}
}
