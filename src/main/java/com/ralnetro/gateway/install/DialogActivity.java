/*
 * Shows a yes/no prompt with the text passed in the "msg" extra and finishes with a result code
 * for the caller. Confirm returns -1 (RESULT_OK). Cancel and the back key return 0
 * (RESULT_CANCELED).
 */
package com.ralnetro.gateway.install;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * yn page
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_yn);
		String msg = getIntent().getStringExtra("msg");
		TextView tv = findViewById(R.id.text);
		tv.setText(msg);

		findViewById(R.id.comfirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back releases are treated like cancel. Every other key release returns true, so this
			// activity consumes it.
			setResult(RESULT_CANCELED);
			finish();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comfirm:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

}
