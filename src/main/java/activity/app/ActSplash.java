/*
 * Shows the splash screen, waits one second, then fetches the category list with Volley and passes
 * the raw response to ActHome through its static allCats field before opening it. A failed request
 * goes to ApiErrorHandler with a callback that repeats the fetch. When launched with the EXIT
 * extra set, it finishes at once without creating the queue or timer. The stop, restart and
 * destroy callbacks cancel or resume the pending work.
 */
package activity.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import helper.ApiErrorHandler;

import io.fabric.sdk.android.Fabric;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

public class ActSplash extends AppCompatActivity {
    private RequestQueue queue;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.act_splash);
        if (getIntent().getBooleanExtra("EXIT", false)) {
            Log.e("exit-->", "OK");
            finish();
        } else {
            init();
            timer = new CountDownTimer(1000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    getAllCategories();
                }
            }.start();

        }

    }

    private void init() {
        queue = Volley.newRequestQueue(this);

    }

    private void getAllCategories() {
        // Whitespace is stripped from the whole URL, so a base URL with stray spaces or line
        // breaks still forms one address.
        String url = (MyApp.baseUrl + "/api/User/Category").replaceAll("\\s+", "");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, response -> {
            Log.e("response-->", response);
            // The response string is stored unparsed; ActHome reads it from the static field, so
            // it is set before ActHome starts.
            ActHome.allCats = response;
            startActivity(new Intent(ActSplash.this, ActHome.class));
            finish();

        }, error -> {
            Log.e("response-->", "Error: " + error);
            // The retry callback calls getAllCategories again, which queues a new tagged request.
            ApiErrorHandler.apiErrorHandler(ActSplash.this, () -> getAllCategories());

        });

        // The tag lets onStop cancel this request (and onStop cancels the timer too), so a stopped
        // splash does not go on to start ActHome; onRestart starts the timer again.
        stringRequest.setTag("myTag");
        queue.add(stringRequest);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // queue and timer are both set only outside the EXIT branch, so the null check on queue
        // also guards timer.
        if (queue != null) {
            queue.cancelAll("myTag");
            timer.cancel();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // start() runs the full one-second countdown again, so coming back to a stopped splash
        // repeats the fetch.
        if (timer != null)
            timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null)
            queue.stop();
    }
}
