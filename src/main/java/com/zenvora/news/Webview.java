/*
 * Shows a web page in a WebView, taking its address from the intent's "url_link" extra, with an
 * indeterminate progress dialog over it while pages load. The dialog opens in onCreate.
 * LoadingDialogWebClient reopens it when a link is followed and closes it when a page finishes,
 * and onDestroy closes it too. Back presses step back through page history: the WebView's key
 * listener posts message 1 to the handler, which calls webViewGoBack.
 */
package com.zenvora.news;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class Webview extends AppCompatActivity {
    String currentURL;
    ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Created during construction on the main thread, so message 1 runs goBack on a later pass of
     * the main loop, after the key event has already been consumed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                webViewGoBack();

            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        webView = findViewById(R.id.webView);

        progressDialog = new ProgressDialog(Webview.this);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Shown before the extra is read; when "url_link" is absent nothing is loaded and the
        // dialog stays up until the user cancels it.
        progressDialog.show();


        currentURL = getIntent().getStringExtra("url_link");

        if (currentURL != null) {
            webView.setWebViewClient(new LoadingDialogWebClient());
            WebSettings settings = webView.getSettings();

            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Every load goes to the network instead of the HTTP cache.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setDomStorageEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(true);
            webView.loadUrl(currentURL);


            webView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the release steps back, so one press moves back one page. Returning
                    // true keeps the release from reaching the activity's default back handling.
                    // When there is no history, false lets the press go on to close the screen.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                        handler.sendEmptyMessage(1);
                        return true;

                    }
                    return false;
                }
            });
        }

    }


    /**
     * Back steps through the page history first. Only when none is left does the default back
     * handling run. While the WebView has focus its key listener takes that step on release.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !webView.hasFocus()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the dialog's window is not left on the activity being
        // destroyed.
        progressDialog.dismiss();
        super.onDestroy();
    }

    private void webViewGoBack() {
        webView.goBack();


    }

    private class LoadingDialogWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Super's result lets the WebView load the link itself. The dialog is reopened here
            // because onPageFinished closed it after the previous page.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
