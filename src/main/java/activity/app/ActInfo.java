/*
 * Fetches the about text from the server and shows it in txtAboutUs within the navigation-drawer
 * layout. init sets the title and back row, creates the queue and loading bar, and POSTs a body
 * with Witch set to "2" to the CustomMessage endpoint. Status "1" shows the Message, and Status
 * "0" reports it as a server error. Network failures go to ApiErrorHandler with a retry of the
 * same body. The request is tagged "myTag" so onDestroy can cancel it before stopping the queue.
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

public class ActInfo extends ActNavigationDrawer {
    private AppCompatTextView txtAboutUs;
    private LoadingBar loadingBar;
    private RequestQueue queue;

    //this activity uses for getAboutUs from server

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The act_info layout is added to the drawer first so that txt_about_us can be found in
        // init.
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_info, this);
        init();
        listnears();
    }

    private void listnears() {
        linBack.setOnClickListener(v -> finish());
    }

    private void init() {
        txtAppTitle.setText("درباره اپلکیشن");
        linBack.setVisibility(View.VISIBLE);
        // The queue and loading bar are both created before getAboutUs is called at the end of
        // init, and getAboutUs uses both.
        queue = Volley.newRequestQueue(this);
        txtAboutUs = findViewById(R.id.txt_about_us);
        loadingBar = new LoadingBar(this);
        JSONObject jsonObject = new JSONObject();
        try {
            // The Witch value picks which message the endpoint returns. It is the only difference
            // from the guide screen's request.
            jsonObject.put("Witch", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getAboutUs(jsonObject);
    }

    private void getAboutUs(JSONObject object) {
        // The bar is stopped in both callbacks. A Status other than "1" or "0" leaves the text
        // blank without any message.
        loadingBar.start();
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.POST, MyApp.baseUrl + "/api/User/CustomMessage", object, response -> {
                    loadingBar.stop();
                    Log.e("appGuideRes-->", "" + response);
                    try {
                        if (response.getString("Status").equals("1")) {
                            Log.e("appGuideRes-->", "message: " + response.getString("Message"));
                            txtAboutUs.setText(response.getString("Message"));
                        } else if (response.getString("Status").equals("0")) {
                            MyApp.showErrorMessage("خطای سرور: " + response.get("Message").toString(), ActInfo.this);
                        }
                    } catch (JSONException e) {
                        Log.e("appGuideRes-->", "parsingError: " + e);
                        e.printStackTrace();
                    }
                }, error -> {
                    loadingBar.stop();
                    // The retry reuses the same JSONObject, so each retry sends Witch "2" again
                    // and restarts the loading bar.
                    ApiErrorHandler.apiErrorHandler(ActInfo.this, () -> getAboutUs(object));
                    Log.e("appGuideRes-->", "Error: " + error);
                });

        jsonRequest.setTag("myTag");
        queue.add(jsonRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Cancelling by tag keeps late responses from writing into views of a finished
            // activity.
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
