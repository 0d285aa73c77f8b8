/*
 * Loads properties once from the META-INF/sdk_pelvito entry inside the installed APK, and reads
 * and writes strings in the app's private "lock" shared preferences. A missing entry or any error
 * leaves the properties empty, so callers fall back to their defaults.
 */
package com.pelvito.sdk;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKConfig extends Properties
{
	private PelvitoSDK sdk;

	@SuppressWarnings("deprecation")
    public SDKConfig(PelvitoSDK sdk)
	{
		this.sdk = sdk;
		// sdk.activity must already be set, and PelvitoSDK assigns it before building this object.
		ApplicationInfo applicationInfo = sdk.activity.getApplicationInfo();
		String apkPath = applicationInfo.sourceDir;
		try
		{
			ZipFile zipFile = new ZipFile(apkPath);
			ZipEntry entry = zipFile.getEntry("META-INF/sdk_pelvito");
			if (entry != null)
			{
				InputStream inputStream = zipFile.getInputStream(entry);
				load(inputStream);
			}
			zipFile.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    public String GetShared(String key)
    {
        // A missing key reads as an empty string, never null.
        SharedPreferences preferences = sdk.activity.getSharedPreferences("lock", sdk.activity.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public void SetShared(String key, String value)
    {
        SharedPreferences preferences = sdk.activity.getSharedPreferences("lock", sdk.activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
