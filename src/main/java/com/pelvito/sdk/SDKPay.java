package com.pelvito.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.WindowManager;

import org.json.JSONObject;

// 支付页：加载 H5 pay(params) 给出的支付地址，页面通过 SDK.payResult 回报结果
public class SDKPay extends Dialog
{
	private final Activity activity;
	private final String params;
	private final String orderId;
	private final ISDKCallback callback;
	private boolean reported;

	public SDKPay(Activity activity, String params, String orderId, ISDKCallback callback)
	{
		super(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		this.activity = activity;
		this.params = params;
		this.orderId = orderId;
		this.callback = callback;
		// 未回报结果就关闭，按未支付处理
		setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				report(false, "支付已取消");
			}
		});
	}

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView web = new WebView(activity);
		setContentView(web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		web.addJavascriptInterface(this, "SDK");
		web.loadUrl(params);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
	}

	// 支付结果
	@JavascriptInterface
	public void payResult(final boolean isSuccess, final String message)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				report(isSuccess, message);
				dismiss();
			}
		});
	}

	private void report(boolean isSuccess, String message)
	{
		if (reported)
		{
			return;
		}
		reported = true;
		try
		{
			JSONObject result = new JSONObject();
			result.put("is_success", isSuccess);
			result.put("message", message);
			result.put("order_id", orderId);
			callback.onPay(result.toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
