/*
 * Fetches one text from the server and shows it on this screen, inside the navigation-drawer
 * layout. onCreate adds the act_guide layout to the drawer, then init sets up the title, back row,
 * loading bar and request queue and POSTs a body with Witch set to "1" to the CustomMessage
 * endpoint. A response whose Status is "1" puts its Message into txtGuide, and a Status of "0"
 * shows the Message as a server error. Network failures go to ApiErrorHandler with a callback that
 * resends the same body. Requests carry the tag "myTag" so onDestroy can cancel them.
 */
package activity.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import customeView.LoadingBar;

import helper.ApiErrorHandler;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActGuide extends ActNavigationDrawer {
    private AppCompatTextView txtGuide;
    private LoadingBar loadingBar;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be added before init runs, or findViewById for txt_app_guide would
        // find nothing to bind.
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_guide, this);
        init();
        listnears();
    }

    private void init() {
        txtAppTitle.setText("راهنمای اپلکیشن");
        linBack.setVisibility(View.VISIBLE);
        loadingBar = new LoadingBar(this);
        txtGuide = findViewById(R.id.txt_app_guide);
        // The queue is created before getAppGuide is called below, because getAppGuide adds its
        // request to it.
        queue = Volley.newRequestQueue(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Witch", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getAppGuide(jsonObject);
    }

    private void listnears() {
        linBack.setOnClickListener(v -> finish());
    }

    private void getAppGuide(JSONObject object) {
        // Both the response and error callbacks stop the bar. A Status other than "1" or "0" stops
        // it and leaves the text unchanged.
        loadingBar.start();
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.POST, MyApp.baseUrl + "/api/User/CustomMessage", object, response -> {
                    Log.e("appGuideRes-->", "" + response);
                    loadingBar.stop();
                    try {
                        if (response.getString("Status").equals("1")) {
                            Log.e("appGuideRes-->", "message: " + response.getString("Message"));
                            txtGuide.setText(response.getString("Message"));
                        } else if (response.getString("Status").equals("0")) {
                            MyApp.showErrorMessage("خطای سرور: " + response.get("Message").toString(), ActGuide.this);
                        }
                    } catch (JSONException e) {
                        Log.e("appGuideRes-->", "parsingError: " + e);
                        e.printStackTrace();
                    }
                }, error -> {
                    // The retry callback reuses the same JSONObject, so a retried request sends
                    // the same Witch value and starts the loading bar again.
                    ApiErrorHandler.apiErrorHandler(ActGuide.this, () -> getAppGuide(object));

                    Log.e("appGuideRes-->", "Error: " + error);
                    loadingBar.stop();
                });
        jsonRequest.setTag("myTag");
        queue.add(jsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Cancelling by tag drops pending callbacks so they do not touch views of a destroyed
            // activity.
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
