/*
 * Shows a page in a WebView with JavaScript and wide-viewport scaling on, reading the url, data
 * and pdf extras. A pdf address is URL-encoded into a document viewer link. Otherwise the url
 * loads directly unless data is true, in which case nothing is loaded.
 */
package quatatix.is.pei;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class SiteActivity extends AppCompatActivity{
    public String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site);

        String url = getIntent().getStringExtra("url");
        boolean boolData = getIntent().getBooleanExtra("data", false);
        boolean pdf = getIntent().getBooleanExtra("pdf", false);
        WebView webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // pdf is checked first, so it wins even when data is also true.
        if(pdf){
            url = "https://docs.google.com/gview?embedded=true&url="+Uri.encode(url);
            webView.loadUrl(url);
        } else if (!boolData) {
            webView.loadUrl(url);
        }
    }

}
