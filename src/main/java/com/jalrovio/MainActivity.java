/*
 * Main screen: inflates activity_main and, only when the starting intent carries a "webUrl" string
 * extra, loads that URL into the WebView with id webview. Splash hands deep-link and push URLs on
 * under that key, as SplashTest shows; with no extra, nothing is loaded.
 */
package com.jalrovio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

/**
 * メイン画面 (WebView)
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // ディープリンク・プッシュ通知で渡されたURLを表示
        String webUrl = getIntent().getStringExtra("webUrl");
        if (webUrl != null) {
            WebView webView = findViewById(R.id.webview);
            webView.loadUrl(webUrl);
        }
    }
}
