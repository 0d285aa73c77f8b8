package com.valnonor.sdk.window;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.util.Logger;
import com.valnonor.sdk.util.UConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebWindow extends BaseWindow {
    public String url;
    public String title;
    public WebView webView;

    public WebWindow(Context context, String title, String url) {
        super(context);
        this.title = title;
        this.url = url;
        // url must be non-null here, since loadContent calls startsWith on it.
        loadContent();
    }

    @Override
    public String getLayoutName() {
        return "valnonor_window_web";
    }

    @Override
    public void initViews() {

        findView("iv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setupWebView();

        setCloseListener(new CloseListener() {
            @Override
            public void onClose() {
                // Releases the WebView when the window closes; it must not be used afterwards.
                webView.destroy();
            }
        });

    }

    public String decode(String string) {
        String text = "";
        try {
            text = new String(string.getBytes(), "UTF-8");
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }


    public final void setupWebView() {
        webView = findView("wv");
        WebSettings setting = webView.getSettings();
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 重定向时 在原来的View上打开网页
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        // setWebViewClient replaces any client set before, so this is the client that handles
        // navigation after setup.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.msg("url: " + url);
                boolean handled = false;
                if (url.startsWith("wancopy://?")) {
                    String content = decode(url);
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("simple text", content.substring(11, content.length()));
                    Toast.makeText(context, "" + content.substring(11, content.length()), Toast.LENGTH_SHORT).show();
                    clipboard.setPrimaryClip(clipData);
                    handled = true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {//如果是网页协议,直接加载网页
                    // Returning false lets the WebView load http and https links itself, inside
                    // this window.
                    handled = false;
                } else if (url.startsWith("weixin:")) {//如果是微信协议
                    //		判断微信是否安装
                    try {
                        // If no app can handle the link, ActivityNotFoundException is caught and a
                        // toast asks the user to install it; the link is consumed either way.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        showToast("请先安装微信");
                    }
                    handled = true;
                } else {//其他协议在系统里寻找对应的应用处理,例如电话,拨号,邮箱等协议
                    try {
                        // Other schemes, such as tel: or mailto:, go to the system; any failure is
                        // only logged, and the link is never loaded in the WebView.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Logger.msg(e.getLocalizedMessage());
                    }
                    handled = true;
                }

                return handled;
            }

        });
    }

    /**
     * 加载网页内容
     */
    public final void loadContent() {
        ((TextView) findView("tv_title")).setText(title);
        // The cancellation entry is shown only for URLs under UConstants.URL_SERVICE; tapping it
        // opens a CancellationWindow.
        if (url.startsWith(UConstants.URL_SERVICE)) {
            findView("tv_cancellation").setVisibility(View.VISIBLE);
            findView("tv_cancellation").setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CancellationWindow(context);
                }
            });
        }
        Map<String, String> extraHeaders = new HashMap<>();
        // The Referer header applies to this loadUrl call only.
        extraHeaders.put("Referer", UConstants.REFERER_URL);

        // Anything starting with "http" loads in the WebView; other URLs are opened by the system,
        // and a missing handler shows the same install toast.
        if (url.startsWith("http")) {
            webView.loadUrl(url, extraHeaders);
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast("请先安装微信");
            }
        }
        Logger.msg(url);
    }
}
