/*
 * Lists the user's tickets in a vertical list and lets the user open ActSendTiket from a floating
 * button. The list is fetched in onResume, so it reloads every time the screen returns to the
 * foreground, including after sending a ticket. getAllTikets posts the token as a form field to
 * UserSuggests. A JSON array reply goes to handleRes, which shows the tickets in the reverse of
 * the server's order. A JSON object reply is read as a status message.
 */
package activity.user;

import activity.app.ActNavigationDrawer;

import adapter.AdapTikets;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import customeView.LoadingBar;

import helper.ApiErrorHandler;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.Tiket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tool.Assistant;

public class ActMyTikets extends ActNavigationDrawer {
    /**
     * Switched between visible and invisible together with txt_empty in handleRes.
     */
    private RecyclerView allTiketsRecycler;
    private RequestQueue queue;
    private LoadingBar loadingBar;
    private Assistant assistant;
    private FloatingActionButton fabAddTiket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_my_tikets, this);

        init();
        listnears();
    }

    private void listnears() {

        fabAddTiket.setOnClickListener(v -> {
            startActivity(new Intent(this, ActSendTiket.class));
        });


        linBack.setOnClickListener(v -> {
            finish();
        });
    }

    private void init() {
        txtAppTitle.setText("تیکت های من");
        linBack.setVisibility(View.VISIBLE);
        loadingBar = new LoadingBar(this);
        // Created in init during onCreate, which always runs before the first onResume that uses
        // it.
        queue = Volley.newRequestQueue(this);

        allTiketsRecycler = findViewById(R.id.all_comments_recycler);
        allTiketsRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        allTiketsRecycler.setLayoutManager(layoutManager);

        fabAddTiket = findViewById(R.id.fab_add_tiket);

        // Must exist before onResume, which reads the token from it.
        assistant = new Assistant(this);

    }

    private void getAllTikets(String userToken) {
        loadingBar.start();
        // A StringRequest is used because the reply is an array on success and an object for a
        // status, so its first value is checked before parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MyApp.baseUrl + "/api/User/UserSuggests",
                response -> {
                    loadingBar.stop();
                    Log.e("Response", response);

                    try {
                        // Status 0 shows the server message and 401 shows the invalid-token
                        // notice. Other objects are ignored, and an array is handed to handleRes.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);

                            if ((jsonObject.has("Status")) && (jsonObject.getInt("Status") == 0))
                                MyApp.showErrorMessage("خطای سرور: " + jsonObject.getString("Message"), this);
                            else if ((jsonObject.has("Status")) && (jsonObject.getInt("Status") == 401))
                                MyApp.showTokenInvalid(this);

                        } else
                            handleRes(response);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }, error -> {
            loadingBar.stop();
            // The retry reuses the token captured in this call rather than reading a fresh one.
            ApiErrorHandler.apiErrorHandler(this,
                    () -> getAllTikets(userToken));
            Log.e("Response", "Error: " + error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("Token", userToken);
                return param;
            }
        };
        stringRequest.setTag("myTag");
        queue.add(stringRequest);
    }

    private void handleRes(String response) {
        ArrayList<Tiket> tiketArrayList = new ArrayList<>();
        try {
            JSONArray jsonArrayRes = new JSONArray(response);
            // Walking from the last index down reverses the server order: [A, B, C] is shown as
            // [C, B, A]. If an element fails, the ones already added from the end are kept; with
            // three items and a bad middle one, only C is shown.
            for (int i = jsonArrayRes.length() - 1; i >= 0; i--) {
                JSONObject jsonObject = jsonArrayRes.getJSONObject(i);
                Tiket t = new Tiket(jsonObject.getInt("Id"),
                        jsonObject.getString("Time"),
                        jsonObject.getString("Date"),
                        jsonObject.getString("What"),
                        jsonObject.getString("Title")
                );
                tiketArrayList.add(t);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("suggestsSize-->", tiketArrayList.size() + "");

        // Both views are set in each branch because every onResume reloads, and the result can
        // switch between empty and non-empty.
        if (tiketArrayList.size() > 0) {
            allTiketsRecycler.setAdapter(new AdapTikets(this, tiketArrayList));
            allTiketsRecycler.setVisibility(View.VISIBLE);
            findViewById(R.id.txt_empty).setVisibility(View.INVISIBLE);
        } else {
            allTiketsRecycler.setVisibility(View.INVISIBLE);
            findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first display and on every return, so the list reflects tickets sent from
        // ActSendTiket.
        getAllTikets(assistant.getUserToken());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag prevents a reload started in onResume from calling back into a
        // destroyed activity.
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
