/*
 * Displays either a remote page loaded by address or an HTML string rendered in place, chosen by
 * the "IsFrom" extra; PdfViewActivity fills in "url" and "IsFrom" before calling this onCreate. A
 * WebViewClient keeps navigation inside the view and toggles the progress bar for each page, and a
 * DownloadListener hands downloads to another app. The back key walks the view's history first,
 * while the up button leaves at once.
 */
package com.dalsarel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalsarel.Config.ConstValue;
import com.dalsarel.R;
import com.dalsarel.util.CommonClass;

/**
 * Shows a banner's web page or HTML text. "IsFrom" = WEBVIEW_URL_ID_12 loads "url" as an address;
 * WEBVIEW_HTML_ID_13 renders "url" as HTML text. "Title" is the action bar title.
 */
public class WebViewActivity extends AppCompatActivity {

    CommonClass common;
    String tag = "WebViewActivity";
    WebView mWebView;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        common = new CommonClass(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            String title = getIntent().getStringExtra("Title");
            String url = getIntent().getStringExtra("url");
            String isFrom = getIntent().getStringExtra("IsFrom");
            if (title != null && !title.isEmpty())
                setTitle(title);
            // A missing address becomes "", so loadUrl or the HTML render receives an empty string
            // instead of null.
            if (url == null)
                url = "";

            mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
            mWebView = (WebView) findViewById(R.id.webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Links open inside this screen rather than in a browser.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                    super.onPageStarted(view, pageUrl, favicon);
                    // Shown at the start of each page and hidden when it finishes, so redirects
                    // and links followed inside the view each show the bar again.
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    super.onPageFinished(view, pageUrl);
                    mProgressBar.setVisibility(View.GONE);
                }
            });

            // A document such as a PDF is not rendered by the WebView: it is offered as a
            // download, which is handed to whatever app on the device views that address.
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        // If no app on the device handles the address, startActivity throws
                        // ActivityNotFoundException; the catch below logs it, and the screen stays
                        // open.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "onDownloadStart():75:" + ex.getMessage(), WebViewActivity.this);
                    }
                }
            });

            // The constant is written first, so a missing "IsFrom" makes equalsIgnoreCase return
            // false instead of throwing, and control falls to the address branch.
            if (("" + ConstValue.WEBVIEW_HTML_ID_13).equalsIgnoreCase(isFrom)) {
                // With a null base URL, relative links in the markup have no origin to resolve
                // against. This branch never checks connectivity, although remote images inside
                // the HTML still need a network.
                mWebView.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
            } else if (!common.is_internet_connected()) {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            } else {
                mWebView.loadUrl(url);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate():72:" + ex.getMessage(), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Unlike the back key, the up button ignores the view's history and closes the screen
            // at once.
            finish();
            common.onBackClickAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages opened inside the view before leaving the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }
}
