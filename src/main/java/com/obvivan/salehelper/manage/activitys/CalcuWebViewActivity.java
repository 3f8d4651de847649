/*
 * Hosts a fixed mortgage-calculator web page in a WebView with a title bar and a progress bar.
 * onCreate wires the title's back button, a WebViewClient and a WebChromeClient, configures zoom
 * and JavaScript, and then loads the page. The shared flag netIsOk starts true and is cleared on
 * the first load error. While it is false, both the title back button and the hardware back key
 * close the activity instead of stepping back through page history. The first error also triggers
 * one reload of the page, and later errors do not.
 */
package com.obvivan.salehelper.manage.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.obvivan.salehelper.manage.BActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import java.lang.reflect.Method;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class CalcuWebViewActivity extends BActivity {

	private WebView browser;
	// Only MyWebViewClient.onReceivedError changes it in this class, setting it to false, so after
	// one error the page is treated as failed for the rest of the activity's life.
	public boolean netIsOk = true;
	private ProgressBar pb;
	private TitleView mTitle;
	private String identify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		pb = (ProgressBar) findViewById(R.id.pb);
		browser = (WebView) findViewById(R.id.web);
		WebSettings webSettings = browser.getSettings();
		mTitle = (TitleView) this.findViewById(R.id.web_title);
		mTitle.setTitleText("房贷计算器");
		mTitle.setOperateText("");
		mTitle.setBackOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Page history is walked back only while the page loaded without error; otherwise,
				// or when there is no history, the activity closes.
				if (!netIsOk)
					CalcuWebViewActivity.this.finish();
				else if (browser.canGoBack())
					browser.goBack();
				else
					CalcuWebViewActivity.this.finish();
			}
		});

		browser.setWebChromeClient(new ChromeClient());
		browser.setWebViewClient(new MyWebViewClient());

		// 获取属性
		Intent intent = getIntent();
		String add = "http://sys.calc.example/Public/Data/fangdai/shangye.html";
		identify = intent.getStringExtra("identify");

		// From Honeycomb on, the zoom buttons are configured through settings; older versions only
		// look up the zoom controller by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			browser.getSettings().setBuiltInZoomControls(false);
			browser.getSettings().setDisplayZoomControls(false);
		} else {
			getController();
		}

		webSettings.setJavaScriptEnabled(true);
		// enable Web Storage: localStorage, sessionStorage
		webSettings.setDomStorageEnabled(true);
		// Starts at 25 percent scale; with wide viewport and overview mode, the page is fitted to
		// the screen width.
		browser.setInitialScale(25);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		browser.loadUrl(add);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a load error, back closes the activity with the slide-out animation, but execution
		// still continues into the checks below.
		if (keyCode == KeyEvent.KEYCODE_BACK && !netIsOk) {
			this.finish();
			overridePendingTransition(R.anim.push_left_to_right_in,
					R.anim.push_left_to_right_out);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
			browser.goBack();
			return true;
		}
		// Volume, menu and camera keys get the default handling; a back key with no page history
		// closes the activity.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_CAMERA)
			return super.onKeyDown(keyCode, event);
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.push_left_to_right_in,
					R.anim.push_left_to_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	// 获取zoom controller
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void getController() {
		// Calls getZoomButtonsController on the browser by reflection and logs the result; any
		// exception is caught and its stack trace printed.
		Class webView = null;
		try {
			webView = Class.forName("android.webkit.WebView");
			Method method = webView.getMethod("getZoomButtonsController");
			ZoomButtonsController controller = (ZoomButtonsController) method
					.invoke(browser);
			Log.v("", controller.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {// 让点击打开网页在本浏览器中
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			browser.clearView();
			// Reading the flag before clearing it limits reloads to the first error: the first
			// call sees true and reloads, and later calls see false and only pass the error on.
			boolean retry = netIsOk;
			netIsOk = false;
			if (retry)
				browser.loadUrl("http://sys.calc.example/Public/Data/fangdai/shangye.html");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	class ChromeClient extends WebChromeClient {

		private Animation animation;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The page's own title is ignored and the fixed title is kept.
			mTitle.setTitleText("房贷计算器");
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setMax(100);

			// Below 100 the bar is shown and tracks progress, so 40 sets it to 40 of 100. At 100
			// it is filled, animated with web_animation and hidden.
			if (newProgress < 100) {
				if (pb.getVisibility() == ProgressBar.GONE) {
					pb.setVisibility(ProgressBar.VISIBLE);
				}
				pb.setProgress(newProgress);
			} else {
				pb.setProgress(100);
				animation = AnimationUtils.loadAnimation(
						CalcuWebViewActivity.this, R.anim.web_animation);
				pb.startAnimation(animation);
				pb.setVisibility(ProgressBar.GONE);

			}
			super.onProgressChanged(view, newProgress);
		}
	}
}
