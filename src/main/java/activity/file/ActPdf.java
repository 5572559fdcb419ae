/*
 * Shows a document from the address in the JSON "file" intent extra by loading it through an
 * embedded online viewer page inside a WebView, with a progress view covering it until content is
 * visible. onCreate parses the extra into a MyFile, configures the WebView, loads the viewer URL
 * and starts a Handler loop that reloads the page. The nested client calls hideProgress once the
 * page is visible, which sets pageIsLoaded and so ends that loop. onStop removes the pending
 * callback so no reload fires after the activity stops.
 */
package activity.file;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ir.gardatia.aghleshgh.R;

import model.MyFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ActPdf extends AppCompatActivity {
    private MyFile file;
    private JSONObject objOfFile;
    private WebView webView;
    private Handler mHandler;
    private Runnable runnable;
    boolean loadingFinished = true;
    private boolean redirect = false;
    /**
     * Shared between the reload runnable and hideProgress: it starts false and only hideProgress
     * sets it, to true.
     */
    private boolean pageIsLoaded = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf);
        try {
            // fileId, address and type are required, so a missing one throws a JSONException that
            // is only logged; fileName is read with optString, so its absence throws nothing.
            objOfFile = new JSONObject(getIntent().getStringExtra("file"));
            file = new MyFile(objOfFile.getInt("fileId"), objOfFile.getString("address"), objOfFile.getString("type"), objOfFile.optString("fileName"));
        } catch (JSONException e) {
            Log.e("jsonError-->", "" + e);
        }

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());

        // Uri.encode percent-encodes the file address so its own slashes, '?' and '&' stay inside
        // the url parameter instead of splitting the outer query.
        String url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(file.getAddress());
        Log.e("pdfUrl-->", url);
        webView.loadUrl(url);

        mHandler = new Handler();
        // Keep reloading every 5 seconds, starting 5 seconds after the first load, until the page
        // reports it has loaded
        runnable = new Runnable() {
            @Override
            public void run() {
                if (!pageIsLoaded) {
                    // The next run is posted before reloading, so the loop continues on its own;
                    // each run rechecks the flag, so after hideProgress the next run posts nothing
                    // and stops.
                    mHandler.postDelayed(this, 5000);
                    webView.reload();
                    Log.e("web-->", "reload");
                }
            }
        };
        mHandler.postDelayed(runnable, 5000);
    }

    private void hideProgress() {
        findViewById(R.id.webview).setVisibility(View.VISIBLE);
        findViewById(R.id.progress).setVisibility(View.GONE);
        pageIsLoaded = true;
    }

    // -1 on API 22 and below, where onPageFinished is used to hide the progress (onPageCommitVisible
    // comes with API 23)
    private int getApiLevel() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? -1 : Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this the pending runnable would keep reloading the WebView after the activity
        // stops.
        mHandler.removeCallbacks(runnable);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("web-->", "url: " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only on API 22 and below; newer devices rely on onPageCommitVisible, so progress is
            // not hidden twice per load.
            if (getApiLevel() == -1) {
                hideProgress();
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            Log.e("web-->", "onPageCommitVisible");
            hideProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView follow navigations itself instead of handing them
            // to another app.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Errors are only logged; retrying is left to the reload loop while pageIsLoaded is
            // still false.
            Log.e("web-->", "error: " + error);
        }
    }
}
