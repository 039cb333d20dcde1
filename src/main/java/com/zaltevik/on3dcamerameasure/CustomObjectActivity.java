/*
 * Lets the user set the width and height of a custom reference object, stored as floats in the
 * default shared preferences under keys defined on ON3DMeasureActivity. onCreate shows the stored
 * values, 80 by default, next to the stored unit. onOKCustomObjectClick parses both fields,
 * commits them and returns RESULT_OK, and cancelling finishes with no result set.
 */
package com.zaltevik.on3dcamerameasure;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class CustomObjectActivity extends Activity {
	
	private TextView tv_unit_custom_object;
	private EditText et_custom_width;
	private EditText et_custom_height;
	
	private SharedPreferences pref;
    private Editor pref_editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// request a window without the title
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // make the activity on top of the decor, that is, full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // set layout
		setContentView(R.layout.custom_object_layout);
		
		// get default shared preference
		pref = PreferenceManager.getDefaultSharedPreferences(this);
        // get the editor of shared preferences
        pref_editor = pref.edit();
        
        NumberFormat nf = DecimalFormat.getInstance(Locale.US); // a decimal point, as Float.parseFloat reads
        nf.setMaximumFractionDigits(2); // maximum fraction digits of a number is 2
		
        String unitString = pref.getString(ON3DMeasureActivity.UNIT_PREF, "mm");
		float width = pref.getFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, 80f);
		float height = pref.getFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, 80f);
		
		tv_unit_custom_object = (TextView)findViewById(R.id.tv_unit_custom_object);
		tv_unit_custom_object.setText(unitString);
		
		et_custom_width = (EditText)findViewById(R.id.et_custom_width);
		// The format gives at most two decimals and no trailing zeros, so 80.0 shows as "80", and
		// 1234.5 becomes "1,234.5", whose grouping comma is stripped so that parseFloat can read
		// "1234.5" back.
		et_custom_width.setText(nf.format(width).replace(",", ""));
		
		et_custom_height = (EditText)findViewById(R.id.et_custom_height);
		et_custom_height.setText(nf.format(height).replace(",", ""));
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);        
    }
	
	/**
	 * Both fields must parse before anything is written, so one bad value saves neither; empty or
	 * non-numeric text makes parseFloat throw, and the screen stays open with a message.
	 */
	public void onOKCustomObjectClick(View v){
		try{
			float width = Float.parseFloat(et_custom_width.getText().toString());
			float height = Float.parseFloat(et_custom_height.getText().toString());
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_WIDTH_PREF, width);
			pref_editor.putFloat(ON3DMeasureActivity.CUSTOM_HEIGHT_PREF, height);
			// commit writes synchronously, so the values are stored before the caller receives the
			// result.
			pref_editor.commit();
			setResult(RESULT_OK);
			finish();
		}catch (Exception e){
			// handle the case where the input is not a valid numeric
			Toast.makeText(this, getString(R.string.please_key_in_valid_custom_width_height), Toast.LENGTH_SHORT).show();
		}
	}	
	
	public void onCancelCustomObjectClick(View v){
		finish();
	}

}
