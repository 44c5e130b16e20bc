/*
 * Shown when the user asks to manage this app's storage: it opens a confirmation dialog at once.
 * On OK it deletes the app's databases, private files and shared preferences, then closes. Cancel
 * or backing out closes without deleting anything.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

public class ManageSpaceActivity extends Activity {
	private static final String LOGTAG = "ManageSpaceActivity";
	
	// Private dialogs
	private static final int DLG_CLEAR_DATA = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showDialogInner(DLG_CLEAR_DATA);		
	}
	
	private void showDialogInner(int id) {
        showDialog(id);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DLG_CLEAR_DATA builds a dialog; any other id falls through to null.
		switch (id) {
			case DLG_CLEAR_DATA:
				return new AlertDialog.Builder(this)
						.setTitle("Delete")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage("All of this application's data will be deleted permanently." +
								"This includes all files, settings, databases and so on.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								initiateClearUserData();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						})
						.create();
		}
		return null;
	}
	
	private void initiateClearUserData() {
		// Any exception silently stops the remaining steps, and finish runs in every case, so the
		// activity does not stay open once the dialog is answered.
		try {
			deleteDatabases();
			deleteFiles();
			deletePreferences();
		} catch (Exception e) {
		} finally {
			finish();
		}
	}

	private void deletePreferences() {
		File mainApplicationPath			= getFilesDir();
		File mainApplicationPathParent		= mainApplicationPath.getParentFile();
		// Preference files live in a shared_prefs folder beside the files directory, not inside
		// it.
		File sharedPrefDirectory			= new File(mainApplicationPathParent.getPath() + "/shared_prefs");
		File preferenceFiles[]				= sharedPrefDirectory.listFiles();
		
		// listFiles gives null when the folder does not exist, for example before any preference
		// was ever saved.
		if (preferenceFiles != null && preferenceFiles.length > 0) {
			for (File preferenceFile : preferenceFiles) {
				// Each file is first cleared through the SharedPreferences API, so any copy this
				// process already holds in memory is emptied too, and then the file itself is
				// deleted; settings.xml maps to the name settings.
				SharedPreferences.Editor	tempEditor	= getSharedPreferences(preferenceFile.getName().replace(".xml", ""), MODE_PRIVATE).edit();
				tempEditor.clear();
				tempEditor.commit();
				
				preferenceFile.delete();
			}
		}		
	}

	private void deleteFiles() {
		String privateFileNames[] = fileList();
		
		if (privateFileNames.length > 0) {
			for (String privateFileName : privateFileNames) {
				deleteFile(privateFileName);
			}
		}		
	}

	private void deleteDatabases() {
		String privateDbNames[] = databaseList();
		
		if (privateDbNames.length > 0) {
			for (String privateDbName : privateDbNames) {
				deleteDatabase(privateDbName);
			}
		}
	}
}
