/*
 * Plays a video page by loading the URL from the "videourl" extra into a WebView with JavaScript
 * and plugins enabled. Links the page follows stay inside that same WebView. A video id is also
 * cut from the URL by trying three patterns in turn.
 */
package com.selnerel.fantasybazar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnerel.fantasybazar.R;

public class VideoViewActivity extends AppCompatActivity {
    WebView videoView;
    private TextView title;
    private int position = 1;
    private ImageView back;
    String video_url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        videoView = findViewById(R.id.videoView);
        title=findViewById(R.id.title);
        back=findViewById(R.id.back);
        title.setText("Video");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The URL comes only from the "videourl" extra of the launching intent.
        if(getIntent().hasExtra("videourl")){
             video_url=getIntent().getStringExtra("videourl");
        }

        Log.e("video_url",video_url);
        String videoId = null;
        // Tries "v=" first. If it is absent, split returns a single element, indexing [1] throws,
        // and the next pattern is tried. For example, ".../watch?v=abc" gives "abc", a link ending
        // ".be/abc" gives "abc", and ".../embed/abc" falls through to the last branch.
        try {
             videoId=video_url.split("v=")[1];
        }catch (Exception e){
            try{
                 videoId= video_url.split(".be/")[1];
            }catch (Exception ex){
                 String[] embed = video_url.split("embed/");
                 // The last fallback checks the array length instead of catching another
                 // exception, leaving null when no pattern matches.
                 videoId = embed.length > 1 ? embed[1] : null;
            }

        }
        videoView.getSettings().setPluginState(WebSettings.PluginState.ON);
        videoView.setWebChromeClient(new WebChromeClient());
        videoView.getSettings().setJavaScriptEnabled(true);
        videoView.getSettings().setAppCacheEnabled(true);
        // Initial scale 1, together with overview mode and a wide viewport, makes the page fit the
        // screen width.
        videoView.setInitialScale(1);
        videoView.getSettings().setLoadWithOverviewMode(true);
        videoView.getSettings().setUseWideViewPort(true);
        videoView.loadUrl(video_url);
        videoView.setWebChromeClient(new WebChromeClient());
        videoView.setWebViewClient(new loadWebView());
    }
    /**
     * Handles in-page navigation by loading the new URL in the same WebView instead of handing it
     * to an external browser.
     */
    private class loadWebView extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadUrl(url);
            return false;
        }

    }
}
