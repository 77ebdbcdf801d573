package com.lanlelia.nvchuang.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanlelia.nvchuang.R;

/**
 * Long-press menu of a chat row. Extras: "item" (list position), "type" (5 for a text message, 6
 * for a file) and "needReSend". The chosen action goes back as the result code with "item":
 * 1 copy, 2 delete, 3 resend, 4 download. Closing without a choice returns RESULT_CANCELED.
 */
public class ChatMenuActivity extends Activity implements View.OnClickListener {

	private int item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_menu);

		item = getIntent().getIntExtra("item", -1);
		int type = getIntent().getIntExtra("type", 5);
		boolean needReSend = getIntent().getBooleanExtra("needReSend", false);

		// Text rows can be copied, file rows downloaded; resend only for a failed send.
		findViewById(R.id.menu_copy).setVisibility(type == 5 ? View.VISIBLE : View.GONE);
		findViewById(R.id.menu_download).setVisibility(type == 6 ? View.VISIBLE : View.GONE);
		findViewById(R.id.menu_resend).setVisibility(needReSend ? View.VISIBLE : View.GONE);

		findViewById(R.id.menu_copy).setOnClickListener(this);
		findViewById(R.id.menu_delete).setOnClickListener(this);
		findViewById(R.id.menu_resend).setOnClickListener(this);
		findViewById(R.id.menu_download).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int resultCode;
		switch (v.getId()) {
			case R.id.menu_copy:
				resultCode = 1;
				break;
			case R.id.menu_delete:
				resultCode = 2;
				break;
			case R.id.menu_resend:
				resultCode = 3;
				break;
			default:
				resultCode = 4;
				break;
		}
		setResult(resultCode, new Intent().putExtra("item", item));
		finish();
	}
}
