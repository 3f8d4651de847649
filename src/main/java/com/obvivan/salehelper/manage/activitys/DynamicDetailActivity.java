/*
 * Shows one announcement's page in a WebView, built from the "DID" id passed in the "bundle"
 * extra. initView sets up the title bar, the page and chrome clients, and the zoom and viewport
 * settings; initData runs after it, because it loads into the browser that initView finds. netIsOk
 * is shared by the error handler and the back button: after a load error, back closes the screen
 * instead of stepping back through web history. ChromeClient keeps the title fixed and drives the
 * progress bar.
 */
package com.obvivan.salehelper.manage.activitys;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ZoomButtonsController;

import com.obvivan.salehelper.manage.BaseActivity;
import com.obvivan.salehelper.manage.R;
import com.obvivan.salehelper.widgets.TitleView;

import java.lang.reflect.Method;

/**
 * 公告详情
 */
public class DynamicDetailActivity extends BaseActivity {

	private WebView browser;
	// 加载条
	private ProgressBar pb;
	// 标记ID
	private int announce_id;
	// 网络连接是否正常标记
	public boolean netIsOk = true;
	// 自定义标题
	private TitleView mTitle;

	@Override
	public void setContentView() {
		setContentView(R.layout.activity_web_view);
	}

	@Override
	public void initView() {
		// 获取控件
		pb = (ProgressBar) findViewById(R.id.pb);
		browser = (WebView) findViewById(R.id.web);
		WebSettings settings = browser.getSettings();
		mTitle = (TitleView) findViewById(R.id.web_title);
		mTitle.setTitleText("公告详情");
		mTitle.hideOperate();
		mTitle.setBackOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once an error has cleared netIsOk, back leaves straight away; otherwise it goes
				// back through earlier pages before closing.
				if (!netIsOk) {
					onBackPressed();
					finish();
				} else {
					if (browser.canGoBack()) {
						browser.goBack();
					} else {
						onBackPressed();
						finish();
					}
				}
			}
		});
		// 设置WebChromeClient子类
		browser.setWebChromeClient(new ChromeClient());
		// 设置WebViewClient子类
		browser.setWebViewClient(new MyWebViewClient());
		
		 // On API 11 and above, the zoom controls are hidden through the settings; older versions
		 // reach the controller by reflection in getController.
		 if(Build.VERSION.SDK_INT >= 11) {  
		        /** 
		         * setting builtin zoom controls 
		         */  
		        browser.getSettings().setBuiltInZoomControls(false);  
		        /** 
		         * setting display zoom controls 
		         */  
		        browser.getSettings().setDisplayZoomControls(false);  
		    }else {  
		        getController();  
		    } 
		// 設置JavaSrcript啟用狀態
		settings.setJavaScriptEnabled(true);
		// 啟用DOM Storage
		settings.setDomStorageEnabled(true);
		// 設置顯示比例
		browser.setInitialScale(25);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// 網頁內容的寬度自適應放大縮小網頁的格式
		settings.setUseWideViewPort(true);
		// 網頁內容的寬度自適應screen的寬度
		settings.setLoadWithOverviewMode(true);
	}

	@Override
	public void initData() {
		// Throws if the intent has no "bundle" extra; a bundle without "DID" gives id 0.
		announce_id = getIntent().getBundleExtra("bundle").getInt("DID");
		browser.loadUrl("http://web.example/index.php/Home/Article/dynamic/id/" + announce_id);
	}

	/** Web加载的业务逻辑处理类 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// On a load error the view is cleared and the same URL is loaded again only once,
			// because the first error sets netIsOk to false and later errors skip the reload.
			browser.clearView();
			if (netIsOk) {
				netIsOk = false;
				browser.loadUrl("http://web.example/index.php/Home/Article/dynamic/id/" + announce_id);
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/** 进度条的改变 以及WebView加载标题的改变 */
	class ChromeClient extends WebChromeClient {
		private Animation animation;
		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Always shows the fixed title, whatever title the page reports.
			mTitle.setTitleText("公告详情");
			super.onReceivedTitle(view, title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100. Below 100 the bar is shown and updated; at 100 it is
			// filled, animated and hidden.
			pb.setMax(100);
			if (newProgress < 100) {
				if (pb.getVisibility() == android.view.View.GONE) {
					pb.setVisibility(android.view.View.VISIBLE);
				}
				pb.setProgress(newProgress);
			} else {
				pb.setProgress(100);
				animation = AnimationUtils.loadAnimation(DynamicDetailActivity.this,R.anim.web_animation);
				pb.startAnimation(animation);
				pb.setVisibility(android.view.View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}
	/**
	 * Calls WebView's getZoomButtonsController by reflection and hides its zoom controls. Any
	 * failure, including the method not existing, is caught and only printed.
	 */
	public void getController() {
		try {
			Class cls = Class.forName("android.webkit.WebView");
			Method method = cls.getMethod("getZoomButtonsController");
			ZoomButtonsController zoomButtonsController = (ZoomButtonsController) method
					.invoke(browser);
			Log.v("", zoomButtonsController.toString());
			zoomButtonsController.getZoomControls().setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
