/*
 * Shows a web page in a WebView, with a title bar that mirrors the page title and a progress bar
 * that hides when loading ends. The url comes from the intent. When it is absent, an article page
 * is chosen by whether the user is a counselor, a director or neither. After a load error, netIsOk
 * becomes false, a bundled asset page picked by the "identify" extra replaces the content, and
 * back then closes the screen.
 */
package com.obvivan.salehelper.manage.activitys;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.obvivan.salehelper.manage.User;
import com.obvivan.salehelper.widgets.TitleView;

import java.lang.reflect.Method;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class WebViewActivity extends BActivity{
	private ProgressBar pb;
	private WebView browser;
	// Starts true; the first load error sets it to false and nothing sets it back, so from then on
	// back actions finish the activity.
	public boolean netIsOk = true;
	private TitleView mTitle;
	private String mUrl = "";

	private String identify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		pb = (ProgressBar) findViewById(R.id.pb);
		browser = (WebView) findViewById(R.id.web);

		WebSettings settings = browser.getSettings();
		mTitle = (TitleView)findViewById(R.id.web_title);
		mTitle.setTitleText("");
		mTitle.setOperateText("");
		// The title-bar back button finishes after an error, otherwise steps back in page history,
		// or finishes when there is no history.
		mTitle.setBackOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!netIsOk){
					finish();
				}else if(browser.canGoBack()){
					browser.goBack();
				}else {
					finish();
				}
			}
		});
		browser.setWebChromeClient(new ChromeClient());
		browser.setWebViewClient(new MyWebViewClient());
		identify = getIntent().getStringExtra("identify");
		// On API 11 and above the zoom buttons are hidden through settings; older versions lack
		// setDisplayZoomControls, so getController hides them by reflection.
		if (Build.VERSION.SDK_INT >= 11) {
			browser.getSettings().setBuiltInZoomControls(false);
			browser.getSettings().setDisplayZoomControls(false);
		} else {
			getController();
		}
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Pages open at 25 percent scale, with wide viewport and overview mode turned on and pinch
		// zoom enabled.
		browser.setInitialScale(25);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
	    
		mUrl = this.getIntent().getStringExtra("url");
		System.out.println("murl--:"+mUrl);
		// An empty or missing url extra selects the article by role, checking counselor before
		// director.
		if(TextUtils.isEmpty(mUrl)){
			if (User.isCounselor()) {
				//顾问
				browser.loadUrl("http://app.articles.example/Home/Article/syscontent/id/9.html");
			} else if (User.isDirector()) {
				browser.loadUrl("http://app.articles.example/Home/Article/syscontent/id/10.html");
			} else {
				browser.loadUrl("http://app.articles.example/Home/Article/syscontent/id/11.html");
			}
		} else {
			browser.loadUrl(mUrl);
		}
	}

	class ChromeClient extends WebChromeClient {
		private Animation animation;

		@Override
		public void onReceivedTitle(WebView view, String title) {
			mTitle.setTitleText(title);
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Below 100 the bar is shown and updated; at 100 it plays web_animation and is hidden.
			pb.setMax(100);
			if (newProgress < 100) {
				if (pb.getVisibility() == View.GONE) {
					pb.setVisibility(View.VISIBLE);
				}
				pb.setProgress(newProgress);
			} else {
				pb.setProgress(100);
				animation = AnimationUtils.loadAnimation(WebViewActivity.this,
						R.anim.web_animation);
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
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The failed page is cleared, and a local asset chosen by identify "1", "2" or any
			// other value loads in its place.
			browser.clearView();
			netIsOk = false;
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After a load error, back finishes the activity with the slide animation.
		if(keyCode== KeyEvent.KEYCODE_BACK&&!netIsOk){
			finish();
			overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
		}
		// A back press with page history is consumed here and goes back one page.
		if (keyCode == KeyEvent.KEYCODE_BACK && browser.canGoBack()) {
			browser.goBack();
			return true;// 已处理
		} else {
			// Back with no history closes the screen with the slide-out animation.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				finish();
				overridePendingTransition(R.anim.push_left_to_right_in, R.anim.push_left_to_right_out);
			}
			return super.onKeyDown(keyCode, event);// 未处理按键转避系统处理
		}
	}

	public void getController() {
		try {
			// Calls WebView's getZoomButtonsController by reflection and hides its controls; any
			// failure is caught and printed, leaving the default controls.
			Class<?> webViewClass = Class.forName("android.webkit.WebView");
			Method method = webViewClass.getMethod("getZoomButtonsController");
			ZoomButtonsController zc = (ZoomButtonsController) method.invoke(browser);
			zc.getZoomControls().setVisibility(View.GONE);
			Log.v("", zc.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
