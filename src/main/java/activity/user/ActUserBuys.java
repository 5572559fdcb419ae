/*
 * Shows the products the user has paid for in a two-column grid. init starts the fetch at once:
 * the token is posted as a form field to UserBuys, and the raw reply is checked with JSONTokener.
 * An object is treated as a status reply, and any other value goes to handleProductResponse. That
 * method flattens the Objects of entries whose IsPay is true into Product instances and binds them
 * to an AdapUserBuys whose clicks open ActFilesList. When nothing is collected, txt_empty is shown
 * instead.
 */
package activity.user;

import activity.app.ActNavigationDrawer;
import activity.file.ActFilesList;

import adapter.AdapUserBuys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import customeView.LoadingBar;

import helper.ApiErrorHandler;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tool.Assistant;

public class ActUserBuys extends ActNavigationDrawer {
    private RequestQueue queue;
    private LoadingBar loadingBar;
    private Assistant assistant;
    private RecyclerView productRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_user_buys, this);
        init();
        listnears();
    }

    private void listnears() {
        linBack.setOnClickListener(v -> finish());
    }

    private void init() {
        txtAppTitle.setText("خرید شده ها");
        linBack.setVisibility(View.VISIBLE);
        productRecycler = findViewById(R.id.res_user_buys);
        productRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        loadingBar = new LoadingBar(this);
        queue = Volley.newRequestQueue(this);
        assistant = new Assistant(this);
        // The fetch runs last in init because getParams reads assistant and the request needs
        // queue and loadingBar.
        getBoughtItems();
    }

    private void getBoughtItems() {
        loadingBar.start();
        String url = MyApp.baseUrl + "/api/User/UserBuys";
        url = url.replaceAll("\\s+","");
        // A StringRequest is used since the reply may be a JSON array or a JSON object.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
            Log.e("buyRes-->", response);
            loadingBar.stop();
            try {
                // an object means a status message, anything else is the list of purchases
                Object json = new JSONTokener(response).nextValue();
                // For example "[{...}]" goes to the list parser and {"Status":401} to the token
                // handler. A bare number or string also goes to the list parser, where JSONArray
                // parsing fails, so txt_empty is shown.
                if (!(json instanceof JSONObject)) {
                    handleProductResponse(response);
                } else {
                    JSONObject res = new JSONObject(response);
                    // Status values other than 0 and 401, or no Status at all, leave the grid
                    // empty with no message.
                    if (res.has("Status") && res.getInt("Status") == 0) {
                        MyApp.showErrorMessage("خطای سرور: " + res.getString("Message"), this);
                    } else if (res.has("Status") && res.getInt("Status") == 401) {
                        MyApp.showTokenInvalid(this);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> {
            Log.e("buyRes-->", "error: " + error);
            loadingBar.stop();
            ApiErrorHandler.apiErrorHandler(this, () -> {
                getBoughtItems();
            });
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", assistant.getUserToken());
                return params;
            }
        };
        stringRequest.setTag("myTag");
        queue.add(stringRequest);
    }

    private void handleProductResponse(String response) {
        ArrayList<Product> items = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(response);
            Log.e("array-->", "" + arr);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject callObj = arr.getJSONObject(i);

                // Entries without IsPay count as unpaid and are skipped.
                boolean isPay = false;
                if (callObj.has("IsPay")) {
                    isPay = callObj.getBoolean("IsPay");
                    Log.e("isPay-->", callObj.getBoolean("IsPay") + "");
                }
                if (isPay) {

                    JSONArray products = callObj.getJSONArray("Objects");
                    // Products from all paid entries go into one list; two paid entries with 2 and
                    // 3 objects give 5 items.
                    for (int j = 0; j < products.length(); j++) {

                        JSONObject obj = products.getJSONObject(j);
                        int id = obj.getInt("Id");
                        int groupId = obj.getInt("GroupId");
                        String name = obj.getString("Name");
                        int price = obj.getInt("Price");
                        String comment = obj.getString("Comment");
                        JSONObject group = obj.getJSONObject("Group");

                        // Files is read with getString and parsed again, which works whether the
                        // server sends the array itself or its JSON text.
                        JSONArray files = new JSONArray(obj.getString("Files"));
                        items.add(new Product(id, groupId, name, price, comment, group, files));

                    }

                }

            }
        } catch (JSONException e) {
            // The catch sits outside both loops, so a bad entry stops parsing, but the items
            // collected before it are still shown below.
            Log.e("buyRes-->", "parsingError: " + e);
        }
        Log.e("itemsSize-->", items.size() + "");
        if (items.size() > 0) {
            // The click sends selectedItem converted to a string, plus prev "files", to
            // ActFilesList.
            productRecycler.setAdapter(new AdapUserBuys(this, items, selectedItem -> {
                Intent f = new Intent(this, ActFilesList.class);
                f.putExtra("selectedItem", selectedItem + "");
                f.putExtra("prev", "files");
                startActivity(f);
            }));
        } else {
            // With no items, no adapter is set and only the empty-state view becomes visible.
            findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Cancelling the tag before stop keeps a late reply from touching the recycler of a
            // destroyed activity.
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
