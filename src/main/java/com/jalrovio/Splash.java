/*
 * Launch screen that reads an optional target from the starting intent, shows a splash layout,
 * then after 750 ms starts MainActivity and finishes. A VIEW intent's data supplies the url,
 * coordinateId and itemId query parameters, and a "url" extra is used when url is still null.
 * These values are forwarded with all the original extras and with runMasterDownload set to true.
 * A surface callback can instead play a bundled video and launch MainActivity the same way when
 * playback ends; the back key is ignored.
 */
package com.jalrovio;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;

import com.nifcloud.mbaas.core.NCMBPush;

import java.util.Set;

/**
 * スプラッシュ画面を表示し、MainActivityを起動する画面
 */
public class Splash extends Activity {
    private static final String TAG = "Splash";
    private String webUrl = null;
    private String itemId = null;
    private String coordinateId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Initialize NCMBHelper
        NCMBHelper.init(this);
        // Call this method to send push notification statistics
        NCMBPush.trackAppOpened(getIntent());

        // Handle intent
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only VIEW intents that carry data are parsed; a query parameter that is absent gives
        // null.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                webUrl = data.getQueryParameter("url");
                coordinateId = data.getQueryParameter("coordinateId");
                itemId = data.getQueryParameter("itemId");
            }
        }
        if (webUrl == null) {
            webUrl = intent.getStringExtra("url");
        }

        setContentView(R.layout.splash_image);

        // The Handler is bound to the main thread's looper, since onCreate runs there, so the
        // launch happens on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Splash.this, MainActivity.class);
                // The original extras are copied first, so the explicit puts that follow overwrite
                // any incoming keys with the same names, even with null.
                intent.putExtras(getIntent());
                intent.putExtra("webUrl", webUrl);
                intent.putExtra("itemId", itemId);
                intent.putExtra("coordinateId", coordinateId);
                intent.putExtra("runMasterDownload", true);

                // Logs each extra; a null bundle or a null value throws a NullPointerException
                // that is caught. For example, when no url was found webUrl is null, so logging
                // stops at that key and prints "no data".
                Bundle bundle = intent.getExtras();
                try {
                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        final Object value = bundle.get(key);
                        Log.d(TAG, String.format("postDelayed run intent %s %s (%s)", key,
                                value.toString(), value.getClass().getName()));
                    }
                } catch (NullPointerException e) {
                    Log.d(TAG, "postDelayed run intent no data");
                }
                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        }, 750);
    }

    /**
     * Plays R.raw.splash_video on the surface through an android.resource URI, and prepare runs
     * synchronously. Any failure is only printed, and then this path launches nothing, because the
     * completion listener is set only after start succeeds.
     */
    private final SurfaceHolder.Callback splashViewCallback = new SurfaceHolder.Callback() {
        private MediaPlayer mp;

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            int id = R.raw.splash_video;
            Uri rawUri = Uri.parse("android.resource://" + getPackageName() + "/" + id);

            try {
                mp = new MediaPlayer();
                mp.setAudioStreamType(AudioManager.STREAM_SYSTEM);
                mp.setDataSource(Splash.this, rawUri);
                mp.setDisplay(holder);
                mp.prepare();
                mp.start();

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // スプラッシュ再生終了後MainActivityの呼び出し
                        Intent intent = new Intent(Splash.this, MainActivity.class);
                        intent.putExtras(getIntent());
                        intent.putExtra("webUrl", webUrl);
                        intent.putExtra("itemId", itemId);
                        intent.putExtra("coordinateId", coordinateId);
                        intent.putExtra("runMasterDownload", true);

                        startActivity(intent);
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Releasing on surface destruction frees the player, and nulling it keeps a second
            // call from releasing it again.
            if (mp != null) {
                mp.release();
                mp = null;
            }
        }
    };

    /**
     * Disable Back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key-down, so the user cannot leave the splash; all
        // other keys get the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
