package com.elvodex.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class InAppUtils {
	private static final String LOGTAG = "InAppUtils";

    // Update SharedPreferences
    static void updateInAppPrefs(Context context, Consts.PurchaseState state,
        String notificationId, String orderId, long purchaseTime, String developerPayload) {
        // Store important data to shared preferences.
        SharedPreferences prefs = getInAppPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Any state other than these three leaves the preferences untouched, and the editor is
        // dropped without a commit.
        if (state == Consts.PurchaseState.REFUNDED || state == Consts.PurchaseState.CANCELED) {
            // Remove shared preferences for products that have been
            // refunded or canceled.
            editor.remove("check_com.elvodex.livewallpaper.laserpointercat." + notificationId);
            editor.remove("key_com.elvodex.livewallpaper.laserpointercat." + notificationId);
            editor.commit();
        } else if (state == Consts.PurchaseState.PURCHASED) {
            // Store a random key for the purchased product together with
            // its obfuscated copy, used later for verification.
            AESObfuscator obfuscator = getObfuscator(context);
            // Each PURCHASED notification gets a fresh UUID, so repeating it for the same id
            // replaces the earlier pair; verifiedAppUpgrade finds these entries only when
            // notificationId is "app_upgrade".
            String key = UUID.randomUUID().toString();
            editor.putString("key_com.elvodex.livewallpaper.laserpointercat." + notificationId, key);
            String value = obfuscator.obfuscate(key);
            editor.putString("check_com.elvodex.livewallpaper.laserpointercat." + notificationId, value);
            editor.commit();
        }
    }
    
    public static SharedPreferences getInAppPrefs(Context context) {
        return context.getSharedPreferences("in_app_purchases", Context.MODE_PRIVATE);
    }
    
    public static boolean verifiedAppUpgrade(Context context) {
    	return verifyPref(context, "app_upgrade");
    }
    
	private static boolean verifyPref(Context context, String productId) {
        SharedPreferences prefs = InAppUtils.getInAppPrefs(context);
        String valueKey = prefs.getString("key_com.elvodex.livewallpaper.laserpointercat." + productId, "");
        String valueCheckKey = prefs.getString("check_com.elvodex.livewallpaper.laserpointercat." + productId, "");
        boolean isVerified = false;
        if (!valueKey.equals("") && !valueCheckKey.equals("")) {
            try {
                isVerified = valueKey.equals(InAppUtils.getObfuscator(context).unobfuscate(valueCheckKey));
            } catch (ValidationException e) {
                try {
                    isVerified = valueKey.equals(InAppUtils.getObfuscator(context).unobfuscate(valueCheckKey));
                } catch (Exception e1) {
                    isVerified = false;
                }
            } catch (Exception e) {
            }
        }
        return isVerified;
    }

    /**
     * Generates AESObfuscator object for encrypting SharedPreferences data for
     * this application, based on the application package name, the
     * telephony device ID and the Android ID.
     */
    private static AESObfuscator getObfuscator(Context context) {
        AESObfuscator obfuscator;
        if (AESObfuscator.isReady())
            obfuscator = new AESObfuscator("", "");
        else {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId;
            // A missing telephony service or device id falls back to a fixed string, as does a
            // null Android ID below, so the key material is never null.
            if (telephonyManager == null
                    || telephonyManager.getDeviceId() == null)
                deviceId = "nodeviceid758gab70as14h8sd8f9sf";
            else
                deviceId = telephonyManager.getDeviceId();
            String androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null)
                androidId = "noandroidid0239547sbqeif12357a";
            String deviceKey = deviceId + androidId;
            obfuscator = new AESObfuscator(context.getPackageName(),
                    deviceKey);
        }
        return obfuscator;
    }

}
