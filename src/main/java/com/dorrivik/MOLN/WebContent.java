/*
 * Shows the page named by the "murl" extra in an in-app WebView with JavaScript, DOM storage and
 * zoom enabled. A WebViewClient keeps http and https links inside the WebView and hands any other
 * scheme to another app. One button reloads the page and the back button closes the screen.
 */
package com.dorrivik.MOLN;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class WebContent extends AppCompatActivity {

    TextView add_new_button;
    private WebView mwebview;
    ImageView back_button;
    /**
     * Set in onCreate so the static closeThis can finish the most recent instance.
     */
    public static WebContent instance = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        mwebview = (WebView) findViewById(R.id.id_webview);
        String murl = getIntent().getStringExtra("murl");
        back_button = (ImageView) findViewById(R.id.back_button);
        instance = this;
        add_new_button = (TextView) findViewById(R.id.add_new_button);

        // Keeps the title bar text at a fixed size whatever the system font scale.
        initFontScale();
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mwebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mwebview.getSettings().setJavaScriptEnabled(true);
        mwebview.getSettings().setSupportZoom(true);
        mwebview.getSettings().setBuiltInZoomControls(true);

        // The wide viewport together with overview mode fits wide pages to the screen width on
        // first load.
        mwebview.getSettings().setUseWideViewPort(true);
        mwebview.getSettings().setLoadWithOverviewMode(true);
        mwebview.getSettings().setAppCacheEnabled(false);
        mwebview.getSettings().setDomStorageEnabled(true);
        mwebview.getSettings().setJavaScriptEnabled(true);
        mwebview.loadUrl(murl);
        mwebview.setWebViewClient(new WebViewClient(){
            // Non-http(s) links are handed to other apps; web links stay in the WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // For example, a "tel:" or "mailto:" link is passed to ACTION_VIEW. If no app can
                // open it, the exception is swallowed, and returning true still stops the WebView
                // from loading it.
                if  (!url.startsWith("http:") && !url.startsWith("https:") ) {
                    try{
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                    }
                    catch(Exception e){}

                    return true;
                }
                // Returning false lets the WebView load http and https links itself.
                return false;
            }
        });

        add_new_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads whatever page is showing, which may differ from murl after navigation.
                mwebview.reload();
            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebContent.this.finish();
            }
        });

    }

    public static void closeThis() {
        instance.finish();
    }

    /**
     * Resets scaledDensity to density so text sizes ignore the system font size setting.
     */
    private void initFontScale() {
        Configuration configuration = getResources().getConfiguration();
        configuration.fontScale = (float) 1.0; // 0.85 小, 1 标准大小, 1.15 大， 1.3 更大,
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
