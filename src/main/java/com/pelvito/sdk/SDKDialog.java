/*
 * Full-screen dialog that hosts a WebView, shows the SDK's web pages and exposes itself to their
 * JavaScript as SDK. show(index) asks the page to open an index via OpenSDK and shows a progress
 * dialog until the page calls onInit. onInit hides the progress dialog and sends the stored index
 * again, because the first OpenSDK call can run before the page script has loaded. Bridge methods
 * are called off the UI thread, so most of them post their work to the activity.
 */
package com.pelvito.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

public class SDKDialog extends Dialog
{
	public SDKDialog(PelvitoSDK sdk)
	{
		super(sdk.activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.sdk = sdk;
	}

	private PelvitoSDK sdk;
	private WebView web;
	private float scale = 1;
	private ProgressDialog progressDialog;
	private int index;
	private String payOrderId;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		web = new WebView(sdk.activity);
		setContentView(web);
		WebSettings settings = web.getSettings();
		web.setBackgroundColor(Color.TRANSPARENT);
		web.addJavascriptInterface(this, "SDK");
		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		web.loadUrl(sdk.URL + "index.html");

		DisplayMetrics metric = new DisplayMetrics();
		sdk.activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Shortest screen side in dp divided by 420, capped at 1. For example, 1080 px at density
		// 3 is 360 dp, which gives about 0.857, and 420 dp or more gives 1.
		scale = Math.min(Math.min(metric.widthPixels, metric.heightPixels) / metric.density / 420, 1);

		Window window = getWindow();// 得到对话框
		window.setBackgroundDrawableResource(android.R.color.white);// 设置对话框背景为白色
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);// 设置窗口宽高
		View view = window.getDecorView();
		view.setPadding(0, 0, 0, 0);
		view.setBackgroundColor(Color.TRANSPARENT);
		setCancelable(true);

		progressDialog = new ProgressDialog(sdk.activity);
		progressDialog.setTitle("游戏助手");
		progressDialog.setMessage("正在加载中，请稍等...");
		progressDialog.setCancelable(false);
	}

	public void show(int index)
	{
		// On first use Dialog.show runs onCreate, which creates web, so it must come before
		// openSDK.
		show();
		openSDK(index);
		// The progress dialog is set to null in the first onInit, so it only appears until the
		// page first reports ready.
		if (progressDialog != null)
		{
			progressDialog.show();
		}
	}

	public void showPay(String orderId)
	{
		this.payOrderId = orderId;
		show(7);
	}

	// 打开页面
	private void openSDK(int index)
	{
		// Kept so that onInit can send the same index again once the page is ready.
		this.index = index;
		web.loadUrl("javascript:OpenSDK(" + index + ")");
	}

	// 关闭对话框
	@JavascriptInterface
	public void close()
	{
		sdk.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				openSDK(0);
				dismiss();
			}
		});
	}

	// 通知登录信息
	@JavascriptInterface
	public void onLogin(final String data)
	{
		sdk.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sdk.onLogin(data);
			}
		});
	}

	// 充值
	@JavascriptInterface
	public void pay(final String params)
	{
		sdk.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// SDKPay gets the page params, the order id from the last showPay and the game's
				// callback, and this dialog then closes.
				new SDKPay(sdk.activity, params, payOrderId, sdk.callback).show();
				close();
			}
		});
	}

	// 显示悬浮球
	@JavascriptInterface
	public void ball(final String logo)
	{
		sdk.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				sdk.ball(logo);
			}
		});
	}

	// 获取缩放大小
	@JavascriptInterface
	public float scale()
	{
		return scale;
	}

	// 初始化完成
	@JavascriptInterface
	public void onInit()
	{
		sdk.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
				openSDK(index);
			}
		});
	}

	@JavascriptInterface
	public void Clipboard(String body)
	{
		ClipboardManager clipboard = (ClipboardManager) sdk.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("newPlainTextLabel", body));
		toast("复制成功");
	}

	@JavascriptInterface
	public String GetShared(String key)
	{
		return sdk.config.GetShared(key);
	}

	@JavascriptInterface
	public void SetShared(String key, String value)
	{
		sdk.config.SetShared(key, value);
	}

	@JavascriptInterface
	public void toast(final String message)
	{
		sdk.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(sdk.activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
