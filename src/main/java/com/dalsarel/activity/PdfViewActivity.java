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
 * Opens a notification's document ("PDFUrl") or web page ("Url"); exactly one is non-empty.
 * Both are loaded into the WebView by address.
 */
public class PdfViewActivity extends AppCompatActivity {

    CommonClass common;
    String tag = "PdfViewActivity";
    WebView mWebView;
    ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        common = new CommonClass(this);
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            String pdfUrl = getIntent().getStringExtra("PDFUrl");
            String url = getIntent().getStringExtra("Url");
            String target = (pdfUrl != null && !pdfUrl.trim().isEmpty()) ? pdfUrl.trim()
                    : (url != null ? url.trim() : "");

            mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
            mWebView = (WebView) findViewById(R.id.webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setDisplayZoomControls(false);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                    super.onPageStarted(view, pageUrl, favicon);
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String pageUrl) {
                    super.onPageFinished(view, pageUrl);
                    mProgressBar.setVisibility(View.GONE);
                }
            });

            // A PDF is not rendered by the WebView: it offers it as a download, which is handed
            // to whatever app on the device views that address.
            mWebView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String downloadUrl, String userAgent, String contentDisposition,
                                            String mimetype, long contentLength) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
                    } catch (Exception ex) {
                        CommonClass.writelog(tag, "onDownloadStart():75:" + ex.getMessage(), PdfViewActivity.this);
                    }
                }
            });

            if (target.isEmpty()) {
                common.setToastMessage(getString(R.string.nodata));
            } else if (!common.is_internet_connected()) {
                common.setToastMessage(ConstValue.COMMON_INTERNETMSG);
            } else {
                mWebView.loadUrl(target);
            }
        } catch (Exception ex) {
            CommonClass.writelog(tag, "onCreate():70:" + ex.getMessage(), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            common.onBackClickAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
        common.onBackClickAnimation(this);
    }
}
