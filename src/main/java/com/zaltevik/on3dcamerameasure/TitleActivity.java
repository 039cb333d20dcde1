package com.zaltevik.on3dcamerameasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

/**
 * Dialog-style screen that edits the measurement's title; the edited text goes back to
 * ON3DMeasureActivity in the TITLE_NAME extra.
 */
public class TitleActivity extends Activity {

	private EditText et_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// request a window without the title
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// set layout
		setContentView(R.layout.title_layout);

		et_title = (EditText)findViewById(R.id.et_title);
		et_title.setText(getIntent().getStringExtra(ON3DMeasureActivity.TITLE_NAME));
	}

	public void onOKTitleClick(View v){
		Intent data = new Intent();
		data.putExtra(ON3DMeasureActivity.TITLE_NAME, et_title.getText().toString());
		setResult(RESULT_OK, data);
		finish();
	}

	public void onCancelTitleClick(View v){
		finish();
	}

}
