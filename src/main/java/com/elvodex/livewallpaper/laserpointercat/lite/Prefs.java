/*
 * Serves the settings screen for the unlocked version and holds static helpers that tell lite from
 * unlocked and read the wallpaper's saved choices. Each getter returns 0 while the app counts as
 * lite, so lite users get the default background, toy and laser colour whatever is stored. The
 * keys read here, background, toy and laser_color, are the same keys LiveWallpaperService watches
 * to trigger reloads.
 */
package com.elvodex.livewallpaper.laserpointercat.lite;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.elvodex.billing.InAppUtils;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	public static final boolean MASTER_DEBUG = false;
    
	public static final String PRO_PACKAGE_NAME = "com.elvodex.livewallpaper.laserpointercat";
    public static final String LITE_PACKAGE_NAME = "com.elvodex.livewallpaper.laserpointercat.lite";

    public static final String SKU_AZ = "az";
    public static final String SKU_VZ = "vz";
    public static final String SKU_NS = "ns";
    public static final String SKU_MK = "mk";
    public static final String SKU_SE = "se";
    
	/* constants: packagename */
    public static final boolean IS_SS = Prefs.PRO_PACKAGE_NAME.contains(".screensaver.");
    public static final boolean IS_LW = Prefs.PRO_PACKAGE_NAME.contains(".livewallpaper.");
    
    Preference getMore;
    Preference chooseBackground;
    
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Lite users are sent to SettingsActivity instead; finish does not return, so the rest of
		// onCreate still runs.
		if (isLite(this)) {
			startActivity(new Intent(this, SettingsActivity.class));
			this.finish();
		}
		
		addPreferencesFromResource(R.xml.settings);
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		getMore = findPreference("get_more");
		getMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
			    String url = getResources().getString(R.string.get_more_live_wallpapers_url);
			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
			    startActivity(i);
				// Returning false does not mark the click as handled, so the preference's default
				// click handling still runs.
				return false;
			}
		});
		
		chooseBackground = findPreference("background");
		chooseBackground.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getApplicationContext(), BackgroundPickerActivity.class);
				startActivity(i);
				return false;
			}
		});
		
		// Under the se SKU the get_more entry is taken off the root settings screen.
		if (isSeSku(this)) {
		    PreferenceScreen prefScreen = (PreferenceScreen) findPreference("settings");
		    prefScreen.removePreference(getMore);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    }
	
	@Override
    protected void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
	
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
    }
    
    static boolean isLitePackagename() {
    	// Matches against this class's own name, which sits in a package containing .lite, so it
    	// is true in this build.
    	return Prefs.class.getName().indexOf(".lite") >= 0;
    }
    
    static String getSkuName(Context context) {
    	return context.getString(R.string.sku_name);
    }
    
    static boolean isMkSku(Context context) {
    	return getSkuName(context).equals(SKU_MK);
    }
    static boolean isVzSku(Context context) {
    	return getSkuName(context).equals(SKU_VZ);
    }
    static boolean isSeSku(Context context) {
    	return getSkuName(context).equals(SKU_SE);
    }
    
    static boolean isLite(Context context) {
    	// Counts as lite unless verifiedAppUpgrade confirms an upgrade for this context.
    	return isLitePackagename() && !InAppUtils.verifiedAppUpgrade(context);
    }    
    
    /* get background */
    public static int getBackground(Context context) {
    	return Prefs.isLite(context) ? 0 : PreferenceManager.getDefaultSharedPreferences(context)
    		.getInt("background", 0);
    }
    
    /* get cat toy */
    public static int getCatToy(Context context) {
    	// toy is stored as a string: "2" gives 2, and a non-numeric value would make
    	// Integer.valueOf throw NumberFormatException.
    	return Prefs.isLite(context) ? 0 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
			    	.getString("toy", "0"));
    }
    
    /* get laser color */
    public static int getLaserColor(Context context) {
    	// Same string-to-int reading as getCatToy, under the laser_color key with default "0".
    	return Prefs.isLite(context) ? 0 : Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
    			.getString("laser_color", "0"));
    }
    
}
