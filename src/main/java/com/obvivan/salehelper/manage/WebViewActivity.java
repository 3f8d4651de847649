/*
 * Shows a web page in a WebView, chosen by the user's role, with a title bar and a progress bar
 * that follow the page. If loading fails, netIsOk becomes false and a bundled asset page picked by
 * the identify extra loads instead. The title-bar back button and the hardware back key step back
 * through the WebView history while there is any, and otherwise close the screen. Once the local
 * fallback page is showing, both close the screen straight away.
 */
package com.obvivan.salehelper.manage;

import android.annotation.SuppressLint;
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
import com.obvivan.salehelper.widgets.TitleView;

import java.lang.reflect.Method;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class WebViewActivity extends BActivity {
	private WebView browser;
	private ProgressBar pb;
	// Starts true and is set to false only in onReceivedError; the back handling reads it to skip
	// history once the fallback page is loaded.
	public boolean netIsOk = true;
	private TitleView mTitle;
	private String identify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		pb = (ProgressBar) findViewById(R.id.pb);
		browser = (WebView) findViewById(R.id.web);
		WebSettings webSettings = browser.getSettings();
		mTitle = (TitleView) findViewById(R.id.web_title);
		mTitle.setTitleText("");
		mTitle.setOperateText("");
		mTitle.setBackOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a load error, back closes the screen instead of stepping through history.
				if (!netIsOk) {
					finish();
				} else if (browser.canGoBack()) {
					browser.goBack();
				} else {
					finish();
				}
			}
		});

		browser.setWebChromeClient(new ChromeClient());
		browser.setWebViewClient(new MyWebViewClient());
		// Read here but used only when a load error picks the local fallback page.
		identify = getIntent().getStringExtra("identify");
		// On Honeycomb and later the zoom controls are switched off through settings; the
		// setBuiltInZoomControls(true) call further down turns built-in zoom back on while the
		// display controls stay off. Older versions go through getController instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			browser.getSettings().setBuiltInZoomControls(false);
			browser.getSettings().setDisplayZoomControls(false);
		} else {
			getController();
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 设置初始缩放等级为25
		browser.setInitialScale(25);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		// 设置内置的缩放控件，若为false，则该WebView不可缩放；初始值为false
		webSettings.setBuiltInZoomControls(true);
		// 设置支持viewport
		webSettings.setUseWideViewPort(true);
		// 设置网页自适应屏幕大小；这个属性应该是跟LayoutAlgorithm有关
		// 需要与setUseWideViewPort()方法一起用
		webSettings.setLoadWithOverviewMode(true);
		// Counselors and any role other than director get the same page; only directors get a
		// different one.
		if (User.isCounselor()) {
			browser.loadUrl("http://web.example/app/Function/gnjs_02.html");
		} else if (User.isDirector()) {
			browser.loadUrl("http://web.example/app/Function/gnjs_03.html");
		} else {
			browser.loadUrl("http://web.example/app/Function/gnjs_02.html");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With the fallback page showing, back finishes the screen, but execution continues into
		// the checks below.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !netIsOk) {
			this.finish();
			overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
		}
		// Back with history available goes back one page and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
			browser.goBack();
			return true;
		} else {
			// Volume, menu and camera keys go to super unchanged; any other back press finishes
			// the screen with the left-to-right animation and then also reaches super.
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
					|| keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CAMERA) {
				return super.onKeyDown(keyCode, event);
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// Looks up getZoomButtonsController by reflection and logs what it returns; any failure,
	// including a missing method, is caught and its stack trace printed.
	public void getController() {
		try {
			Class webView = Class.forName("android.webkit.WebView");
			Method method = webView.getMethod("getZoomButtonsController");
			ZoomButtonsController obj = (ZoomButtonsController) method.invoke(browser);
			Log.v("", obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ChromeClient extends WebChromeClient {
		private Animation animation;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The title bar takes the loaded page's title, replacing the empty text set in
			// onCreate.
			mTitle.setTitleText(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setMax(100);
			// Below 100 the bar is made visible if hidden and its progress updated; at 100 it
			// plays web_animation and is hidden.
			if (newProgress < 100) {
				if (pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
			} else {
				pb.setProgress(100);
				animation = AnimationUtils.loadAnimation(WebViewActivity.this, R.anim.web_animation);
				pb.startAnimation(animation);
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Clears the current content and marks the network as failed before loading the local
			// page, so the back handling takes the finish path.
			browser.clearView();
			netIsOk = false;
			// 网络出错时改为加载本地页面
			if ("1".equals(identify)) {
				browser.loadUrl("file:///android_asset/gnjs_02.html");
			} else if ("2".equals(identify)) {
				browser.loadUrl("file:///android_asset/gnjs_03.html");
			} else {
				browser.loadUrl("file:///android_asset/gnjs_04.html");
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
