package com.sq.sanguo;

import android.os.Bundle;
import android.widget.TextView;

/** The notice page: the intent's url on the web page screen, under the notice title. */
public class NoticeActivity extends updateActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.textView1)).setText(R.string.NoticeTitle);
	}
}
