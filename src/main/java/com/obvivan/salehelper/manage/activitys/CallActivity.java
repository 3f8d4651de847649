/*
 * Shows a waiting call screen with an animated GIF, the called number and a one-minute countdown,
 * and closes when the user taps the finish button or the countdown ends.
 */
package com.obvivan.salehelper.manage.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;

public class CallActivity extends BaseActivity {

	private GifView gifView;

	private TextView calledNumberTv;

	private TextView timeTv;

	private Button finishCallBtn;

	private CountDownTimer timer;

	private String calledNumber;

	@Override
	public void setContentView() {
		this.setContentView(R.layout.call_layout);
	}

	@Override
	public void initView() {
		gifView = (GifView) findViewById(R.id.call_gif);
		gifView.setGifImage(R.drawable.call_waiting_img);

		calledNumberTv = (TextView) findViewById(R.id.call_number);

		timeTv = (TextView) findViewById(R.id.call_time);

		finishCallBtn = (Button) findViewById(R.id.call_finish);
		finishCallBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CallActivity.this.onBackPressed();
				CallActivity.this.finish();
			}
		});

		// Counts down 60 seconds in one-second ticks; values under 10 seconds get a leading zero,
		// so 9500 ms shows "0:09" and 45000 ms shows "0:45".
		timer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if (millisUntilFinished < 10000) {
					timeTv.setText("0:0" + millisUntilFinished / 1000);
				} else {
					timeTv.setText("0:" + millisUntilFinished / 1000);
				}
			}

			@Override
			public void onFinish() {
				// Like the finish button, this calls onBackPressed and then finish.
				CallActivity.this.onBackPressed();
				CallActivity.this.finish();
			}
		}.start();
	}

	@Override
	public void initData() {
		Bundle mBundle = getIntent().getBundleExtra("bundle");
		if (mBundle != null) {
			// calledNumber stays null when the intent carries no "bundle" extra.
			calledNumber = mBundle.getString("CALLED_NUMBER");
		}
		calledNumberTv.setText(calledNumber);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops any further ticks or onFinish calls after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
