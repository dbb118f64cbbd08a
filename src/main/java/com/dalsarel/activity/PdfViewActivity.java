package com.dalsarel.activity;

import android.os.Bundle;

import com.dalsarel.Config.ConstValue;

/**
 * Opens a notification's document ("PDFUrl") or web page ("Url"); exactly one is non-empty.
 * Either is shown by address, as WebViewActivity shows a banner's page.
 */
public class PdfViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String pdfUrl = getIntent().getStringExtra("PDFUrl");
        String url = getIntent().getStringExtra("Url");
        getIntent().putExtra("url", pdfUrl != null && !pdfUrl.isEmpty() ? pdfUrl : url);
        getIntent().putExtra("IsFrom", "" + ConstValue.WEBVIEW_URL_ID_12);
        super.onCreate(savedInstanceState);
    }
}
