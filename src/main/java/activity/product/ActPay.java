/*
 * Loads the payment URL passed under EXTRA_MESSAGE in a WebView with JavaScript enabled. It closes
 * itself when navigation reaches the /pay_result path on the same host as MyApp.baseUrl, returning
 * to ActDetail, whose onResume then rechecks the purchase. MyWebViewClient keeps every other
 * navigation inside the WebView. Using the loadingFinished and redirect flags, it swaps the
 * progress view for the page once loading settles.
 */
package activity.product;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

public class ActPay extends AppCompatActivity {


    /**
     * Marks a navigation that began before the previous page had finished loading.
     */
    private boolean redirect = false;

    boolean loadingFinished = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pay);

        WebView view = findViewById(R.id.webview);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new MyWebViewClient());
        Intent i = getIntent();
        view.loadUrl(i.getStringExtra(AlarmClock.EXTRA_MESSAGE));
    }

    /**
     * Returns -1 on API 22 and below. onPageFinished acts only then, because the platform calls
     * onPageCommitVisible only from API 23.
     */
    private int getApiLevel() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return -1;
        else return Build.VERSION_CODES.LOLLIPOP;
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

            // Whitespace is stripped only for the host and path check; the original string is what
            // gets loaded.
            String trimmedUrl = urlNewString.replaceAll("\\s+", "");
            String host = Uri.parse(trimmedUrl).getHost();
            String path = Uri.parse(trimmedUrl).getPath();

            // Only host and path are compared, so any query string on the result URL is ignored.
            if (host != null && host.equals(Uri.parse(MyApp.baseUrl).getHost()) && path != null && path.equals("/pay_result")) {
                finish();
            } else {
                if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                view.loadUrl(urlNewString);
            }
            // Returning true stops the WebView from loading the URL itself; the explicit loadUrl
            // call above does that instead.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingFinished = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (getApiLevel() == -1) {
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    findViewById(R.id.webview).setVisibility(View.VISIBLE);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                } else {
                    redirect = false;
                }
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            Log.e("web-->", "onPageCommitVisible");
            findViewById(R.id.webview).setVisibility(View.VISIBLE);
            findViewById(R.id.progress).setVisibility(View.GONE);

        }
    }
}
