/*
 * Shows a calling screen for a number passed in the bundle under CALLED_NUMBER, with an animated
 * waiting image and a one-minute countdown. The screen leaves through backFragment when the finish
 * button is pressed or the countdown ends, and onBack and onDestroy cancel the timer.
 */
package com.obvivan.salehelper.fragment.call;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.obvivan.salehelper.fragment.abstracts.IFragment;
import com.obvivan.salehelper.manage.R;

public class CallFragment extends IFragment {
	private String calledNumber;

	private TextView calledNumberTv;
	private TextView timeTv;
	private Button finishCallBtn;
	
	private GifView gifView;

	private CountDownTimer timer;
	
	@Override
	protected int getLayoutId() {
		return R.layout.call_layout;
	}

	@Override
	protected void initView() {
		gifView = $(R.id.call_gif);
		gifView.setGifImage(R.drawable.call_waiting_img);
		calledNumberTv = $(R.id.call_number);
		timeTv = $(R.id.call_time);
		finishCallBtn = $(R.id.call_finish);
		finishCallBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CallFragment.this.backFragment();
			}
		});
		
		// calledNumber is only filled by initData from the bundle; without a bundle it stays null.
		calledNumberTv.setText(calledNumber);
		
		// Counts down 60 s in one-second ticks. Values under ten seconds get a padding zero: 9000
		// ms left gives 9 and shows 0:09, while 45000 ms left shows 0:45.
		timer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				if(millisUntilFinished < 10 * 1000){
					timeTv.setText("0:0"+millisUntilFinished / 1000);
				}else{
					timeTv.setText("0:"+millisUntilFinished / 1000);
				}
			}

			@Override
			public void onFinish() {
				backFragment();
			}
		};
		timer.start();
	}

	@Override
	protected void initData() {
		if(mBundle != null){
			calledNumber = mBundle.getString("CALLED_NUMBER");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks and keeps onFinish from calling backFragment after the
		// screen is gone.
		if(timer != null){
			timer.cancel();
		}
	}
	
	@Override
	public boolean onBack() {
		// Cancels before going back, so the countdown cannot later fire backFragment a second
		// time.
		if(timer != null){
			timer.cancel();
		}		
		return super.onBack();
	}

}
