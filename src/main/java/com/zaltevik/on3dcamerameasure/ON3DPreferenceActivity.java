/*
 * Shows the app's settings from an XML resource and keeps the summaries of the text size, line
 * width and point size lists showing their current values. The summaries are set in onResume, and
 * a shared-preference listener registered there and removed in onPause refreshes them while the
 * screen is visible. Stored English size names are mapped to localized strings; any other stored
 * value, including the default placeholder text, is shown as it is. Tapping the privacy entry
 * opens a web page through a view intent.
 */
package com.zaltevik.on3dcamerameasure;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class ON3DPreferenceActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	private ListPreference textSizePref;
	private ListPreference lineWidthPref;
	private ListPreference pointSizePref;
	private PreferenceScreen policyPrivacyPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preference_layout);
		// findPreference returns null for a key that is not in the XML, and the casts require the
		// XML to declare these types.
		textSizePref = (ListPreference)getPreferenceScreen().findPreference("TextSizePref");
		lineWidthPref = (ListPreference)getPreferenceScreen().findPreference("LineWidthPref");
		pointSizePref = (ListPreference)getPreferenceScreen().findPreference("PointSizePref");
		policyPrivacyPref = (PreferenceScreen)getPreferenceScreen().findPreference("PrivacyPolicyPref");		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Summaries are refreshed on every resume because the listener is off while paused, so
		// changes made meanwhile would otherwise not show.
		textSizePref.setSummary(getTextSizeString());
		lineWidthPref.setSummary(lineWidthPref.getSharedPreferences().
				getString("LineWidthPref", "Set the line width"));
		pointSizePref.setSummary(getPointSizeString());
		// The click listener is set again on each resume, replacing the previous one.
		policyPrivacyPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
	        @Override
	        public boolean onPreferenceClick(Preference preference) {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(Uri.parse("https://appmaker.example/privacy_on_3d_camera_measure.html"));
	            // startActivity throws if no installed app can handle the view intent.
	            startActivity(intent);
	            return true;
	        }
	    });
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the three list keys update a summary; other keys are ignored.
		if(key.equals("TextSizePref")){
			textSizePref.setSummary(getTextSizeString());
		}else if(key.equals("LineWidthPref")){
			lineWidthPref.setSummary(lineWidthPref.getSharedPreferences().
					getString("LineWidthPref", "Set the line width"));
		}else if(key.equals("PointSizePref")){
			pointSizePref.setSummary(getPointSizeString());
		}
	}
	
	/**
	 * The default text appears only when nothing is stored, and because it matches no case it is
	 * returned untranslated.
	 */
	public String getTextSizeString(){
		String result = textSizePref.getSharedPreferences().
				getString("TextSizePref", "Set the text size of all display text");
		if(result.equals("Small")){
			result = getString(R.string.small_size_string);
		}else if(result.equals("Normal")){
			result = getString(R.string.normal_size_string);
		}else if(result.equals("Large")){
			result = getString(R.string.large_size_string);
		}
		return result;
	}
	
	public String getPointSizeString(){
		String result = pointSizePref.getSharedPreferences().
				getString("PointSizePref", "Set the point size");
		// Point size adds a Very Small option that the text size list lacks.
		if(result.equals("Very Small")){
			result = getString(R.string.very_small_size_string);
		}else if(result.equals("Small")){
			result = getString(R.string.small_size_string);
		}else if(result.equals("Normal")){
			result = getString(R.string.normal_size_string);
		}else if(result.equals("Large")){
			result = getString(R.string.large_size_string);
		}
		return result;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
