/*
 * Lists the subcategories passed in as a JSON array string in the "subCategories" extra, with the
 * "parentName" extra as the title. Tapping a subcategory posts its id to the CategoryObjects
 * endpoint. A JSON array reply is stored in ActProduct.allProducts and ActProduct is started to
 * display it. A JSON object reply is read as a status message instead. Requests carry the tag
 * "myTag" so that onDestroy can cancel them before it stops the queue.
 */
package activity.product;

import activity.app.ActNavigationDrawer;

import adapter.AdaptSubCat;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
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

import model.Category;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ActSubCat extends ActNavigationDrawer {
    /**
     * Created in init; onDestroy checks for null before cancelling.
     */
    private RequestQueue queue;
    private LoadingBar loadingBar;
    private ArrayList<Category> subCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_sub_cat, this);
        init();
    }

    private void init() {

        RecyclerView subCateRecycler = findViewById(R.id.res_sub_cat);
        subCateRecycler.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        subCateRecycler.setLayoutManager(linearLayoutManager);

        String mainCategoriesRes = getIntent().getStringExtra("subCategories");
        String parentName = getIntent().getStringExtra("parentName");

        Log.e("parentName-->", parentName);
        txtAppTitle.setText(parentName);


        loadingBar = new LoadingBar(this);
        queue = Volley.newRequestQueue(this);


        subCategories = new ArrayList<>();

        try {
            // The outer try covers a string that is not a JSON array, which leaves the list empty;
            // the inner try skips only the bad element. For example, [ok, missing "Image", ok]
            // yields two categories.
            JSONArray jsonArray = new JSONArray(mainCategoriesRes);

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    Category category = new Category(
                            jsonObject.getInt("Id"),
                            jsonObject.getString("Name"),
                            jsonObject.getString("Image")
                    );

                    subCategories.add(category);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The id is passed as a string because it becomes a form parameter value in getParams.
        AdaptSubCat subCatAdapter = new AdaptSubCat(subCategories, this, cat -> {
            getCategoryObjects(cat.getId() + "");
        });
        subCateRecycler.setAdapter(subCatAdapter);

    }

    private void getCategoryObjects(String categoryId) {
        String url = MyApp.baseUrl + "/api/User/CategoryObjects";
        // Removes every whitespace character anywhere in the URL, such as a trailing space or
        // newline in baseUrl.
        url = url.replaceAll("\\s+", "");
        loadingBar.start();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    loadingBar.stop();
                    Log.e("response-->", response);
                    try {
                        // nextValue parses only the first value, which is enough to tell an object
                        // (status reply) from an array (product list). Status 0 shows the server
                        // message and 401 shows the invalid-token notice. Any other object,
                        // including one without Status, does nothing.
                        if (new JSONTokener(response).nextValue() instanceof JSONObject) {
                            JSONObject jsonObject = new JSONObject(response);

                            if ((jsonObject.has("Status")) && (jsonObject.getInt("Status") == 0))
                                MyApp.showErrorMessage("خطای سرور: " + jsonObject.getString("Message"), this);
                            else if ((jsonObject.has("Status")) && (jsonObject.getInt("Status") == 401))
                                MyApp.showTokenInvalid(this);

                        } else {
                            // Assigned before startActivity because ActProduct's background thread
                            // spins until this field is non-empty.
                            ActProduct.allProducts = response;
                            Intent goToAllProduct = new Intent(this, ActProduct.class);
                            startActivity(goToAllProduct);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            loadingBar.stop();
            // The retry callback reissues the request with the same categoryId.
            ApiErrorHandler.apiErrorHandler(this,
                    () -> getCategoryObjects(categoryId)
            );

        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these pairs as a form-encoded body for this POST StringRequest.
                Map<String, String> params = new HashMap<>();
                params.put("id", categoryId);
                return params;
            }
        };

        stringRequest.setTag("myTag");
        queue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops response callbacks from running against a destroyed activity;
        // stop then halts the queue's dispatcher threads.
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
