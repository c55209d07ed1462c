/*
 * Shows a web page full-screen in a dialog with a title, a progress bar and a close image. The
 * static setWeb builds a new dialog and calls the instance setWeb, which sets the title, starts
 * loading the URL and shows the dialog. Links followed inside the page load in the same WebView.
 * The close image dismisses the dialog and reports the cancellation through the optional callback.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.R;

public class WebDialog extends Dialog {

	/**
	 * Only onCancel is ever called on it, when the close image is pressed; while null, the report
	 * is skipped.
	 */
	WACallback<WAResult> callback;

	public void setCallback(WACallback<WAResult> callback) {
		this.callback = callback;
	}

	private Context mContext;

	private TextView tvTitle;
	private WebView webView;
	private ImageView imageView;
	public WebDialog(@NonNull Context context) {
		this(context, R.style.WASdkCustomDialogTheme);
	}

	public WebDialog(@NonNull Context context, int themeResId) {
		super(context, themeResId);
		init(context);
	}

	protected WebDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
		super(context, getIdentifier(context, "WASdkCustomDialogTheme", "style"));
		this.setCancelable(cancelable);
		this.setOnCancelListener(cancelListener);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		setContentView(R.layout.wa_sdk_layout_web_dialog);
		Resources resources = mContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width=WindowManager.LayoutParams.MATCH_PARENT;
		params.height=WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);

		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.wa_web_pay_title_recharge);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is enabled for every page this dialog loads.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100: the bar shows while below 100 and hides at 100, so
				// 40 shows it 40% filled. mProgressBar is assigned further down in initView,
				// before any URL is loaded.
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});

		imageView = (ImageView) findViewById(R.id.img_close);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed first, and then the callback hears of the cancellation.
				dismiss();
				if (callback != null) {
					callback.onCancel();
				}
			}
		});
		mProgressBar=(ProgressBar) findViewById(R.id.pb_pay_progress);
		// A max of 100 matches the 0–100 range that onProgressChanged reports.
		mProgressBar.setMax(100);
	}

	private static int getIdentifier(Context context, String id, String defType) {
		Resources resources = context.getResources();
		int ident = resources.getIdentifier(id, defType, context.getPackageName());
		return ident;
	}

	public static void setWeb(Context context, String name, String url) {
		// The new dialog is not returned, so a caller using this path cannot attach a callback.
		new WebDialog(context).setWeb(name, url);
	}

	private ProgressBar mProgressBar;

	public void setWeb(String name, String url) {
		tvTitle.setText(name);
		webView.loadUrl(url);
		// show() comes last, so the dialog appears with its title set and the load already
		// started.
		this.show();
	}
}
