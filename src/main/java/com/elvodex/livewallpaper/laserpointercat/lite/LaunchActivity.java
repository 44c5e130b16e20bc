/*
 * Opens the system live wallpaper chooser as soon as it starts, along with a long toast telling
 * the user which entry to choose. When the chooser returns, the activity closes. If starting the
 * chooser throws, okToFinish is cleared and an alert explaining that live wallpapers may be
 * unsupported is shown instead. In that case the activity closes only when the alert's button is
 * pressed.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

public class LaunchActivity extends Activity {
	/**
	 * Cleared only when the chooser cannot be launched, so that the result callback leaves the
	 * error alert in place.
	 */
	private boolean okToFinish = true;
	private int REQUEST_CODE = 1;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		String serviceName = getResources().getString(R.string.service_name);
		Spanned message = Html.fromHtml(
				"" +
				"<br/><br/>" +
				"<big><big>" + 
				"You are now in the <b>Live Wallpaper Menu</b>." + 
				"<br/><br/><br/>Choose <i>\""  + serviceName + "\"</i> to start the live wallpaper." + 
				"</big></big><br/><br/>"
		);
		
		Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.BOTTOM, 5, 5);
		toast.show();
		
		try {
			Intent selectWallpaperIntent = new Intent();
			selectWallpaperIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			startActivityForResult(selectWallpaperIntent, REQUEST_CODE);			
		} catch (Exception e) {
			okToFinish = false;
			// The instruction toast is cancelled so it does not linger over the error alert.
			toast.cancel();
			printErrorAlert();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
            // result from Menu/Live Wallpapers
            if (okToFinish) {
            	finish();
            }
        }
	}
	
	private void printErrorAlert() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setTitle("Problem Loading Live Wallpaper");	
		
		b.setMessage("Your device might not support live wallpapers. " + 
					 "Check to see if your device supports live wallpapers by doing the following:" + 
					 "\n\n" + 
					 "Home > Menu > Wallpaper > Live Wallpapers" + 
					 "\n");
		
	
		// Because the alert is cancelable, Back dismisses it without calling finish(); only the Ok
		// button closes the activity.
		b.setCancelable(true);
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		
		AlertDialog alert = b.create();
		alert.show();
	}

}
