/*
 * Loads the user's favourite products and shows them in a two-column grid. getUserFavorites posts
 * the stored token to UserFancies. A JSON array reply goes to handleRes, which builds Product
 * objects together with their file lists. A JSON object reply is read as a status message. Tapping
 * a favourite calls checkObjectInfo, which asks ObjectInfo whether the user has bought it.
 * handleObjInfoRes then opens the file list for a bought item and the detail screen otherwise.
 * Every request carries "myTag" so onDestroy can cancel them all.
 */
package activity.user;

import activity.app.ActNavigationDrawer;
import activity.file.ActFilesList;
import activity.product.ActDetail;

import adapter.AdaptFancy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class ActFancy extends ActNavigationDrawer {
    private RequestQueue queue;
    private LoadingBar loadingBar;
    private RecyclerView productRecycler;
    /**
     * Supplies the user token that both requests send.
     */
    private Assistant assistant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_fancy, this);

        init();
        listnears();
    }

    private void listnears() {
        linBack.setOnClickListener(v -> {
            finish();
        });
    }

    private void init() {
        txtAppTitle.setText("علاقمندی ها");
        linBack.setVisibility(View.VISIBLE);

        loadingBar = new LoadingBar(this);

        productRecycler = findViewById(R.id.recycler_favorities);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        productRecycler.setLayoutManager(layoutManager);

        assistant = new Assistant(this);
        queue = Volley.newRequestQueue(this);

        // Called only from onCreate, so coming back to this screen shows the list already loaded
        // rather than fetching it again.
        getUserFavorites();
    }

    private void getUserFavorites() {

        String url = MyApp.baseUrl + "/api/User/UserFancies";
        loadingBar.start();
        // A StringRequest is used because a successful reply is a JSON array, while a status reply
        // is a JSON object, so the body is inspected before it is parsed.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                res -> {
                    Log.e("userFavoritesRes-->", res + "");
                    loadingBar.stop();
                    try {
                        // The first value decides the branch. Status 0 shows the server message
                        // and 401 shows the invalid-token notice. Any other object is ignored, and
                        // an array goes to handleRes.
                        if (new JSONTokener(res).nextValue() instanceof JSONObject) {

                            JSONObject jsonObject = new JSONObject(res);

                            if ((jsonObject.has("Status")) && (jsonObject.getInt("Status") == 0))
                                MyApp.showErrorMessage("خطای سرور: " + jsonObject.getString("Message"), this);

                            else if ((jsonObject.has("Status")) && (jsonObject.getInt("Status") == 401))
                                MyApp.showTokenInvalid(this);

                        } else
                            handleRes(res);
                    } catch (JSONException e) {
                        // The loading bar is already stopped above, so a parse failure only logs.
                        Log.e("userFavoritesRes-->", "parsingError: "+e);
                    }
                },
                error -> {
                    Log.e("userFavoritesRes-->", "Error: " + error);
                    loadingBar.stop();
                    // The retry callback runs this same method, which reads the token again.
                    ApiErrorHandler.apiErrorHandler(
                            this,
                            this::getUserFavorites);
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // Sent as a form field, unlike checkObjectInfo, which sends a JSON body.
                param.put("Token", assistant.getUserToken());
                return param;
            }

        };
        stringRequest.setTag("myTag");
        queue.add(stringRequest);

    }


    private void handleRes(String res) {


        ArrayList<Product> productArrayList = new ArrayList<>();
        try {

            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Log.e("condition-->", jsonObject.getString("Files") + "");
                // On a JSON null, org.json's getString returns the text "null", so {"Files":null}
                // becomes an empty array. An array value is returned as its JSON text and parsed
                // again. A missing "Files" key throws and ends the whole parse.
                String files = jsonObject.getString("Files");

                JSONArray filesArray;
                if (!files.equals("null"))
                    filesArray = new JSONArray(files);
                else
                    filesArray = new JSONArray();

                Product product = new Product(
                        jsonObject.getInt("Id"),
                        jsonObject.getInt("GroupId"),
                        jsonObject.getString("Name"),
                        jsonObject.getInt("Price"),
                        jsonObject.getString("Comment"),
                        jsonObject.getJSONObject("Group"),
                        filesArray

                );

                productArrayList.add(product);
            }

            // This check sits inside the try, so a JSONException on any element skips it: neither
            // the grid nor txt_empty changes, and no favourites are shown.
            if (productArrayList.size() > 0) {
                productRecycler.setAdapter(new AdaptFancy(this, productArrayList, favProduct -> {
                    checkObjectInfo(favProduct);

                }));

                Log.e("itemsSize->->", productArrayList.size() + "");
                findViewById(R.id.txt_empty).setVisibility(View.INVISIBLE);
            } else
                findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The body is built as a JSON object with Token and Id. If put fails, the request is still
     * sent with whatever fields were added.
     */
    private void checkObjectInfo(Product product) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", assistant.getUserToken());
            jsonObject.put("Id", product.getId());

            Log.e("id-->", product.getId() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadingBar.start();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                MyApp.baseUrl + "/api/User/ObjectInfo",
                jsonObject, res -> {

            Log.e("response-->", res + "");
            loadingBar.stop();

            try {

                // Only Status 0 is treated as an error here; every other reply, including one with
                // no Status, goes on to handleObjInfoRes.
                if ((res.has("Status")) && (res.getInt("Status") == 0))
                    MyApp.showErrorMessage("خطای سرور: " + res.getString("Message"), this);

                else
                    handleObjInfoRes(res, product);


            } catch (JSONException e) {
                e.printStackTrace();
            }


        }, error -> {
            Log.e("response-->", "error: " + error);
            loadingBar.stop();
            // The retry callback resends the request for the same product.
            ApiErrorHandler.apiErrorHandler(this,
                    () -> checkObjectInfo(product));
        });

        jsonObjectRequest.setTag("myTag");
        queue.add(jsonObjectRequest);

    }

    /**
     * Requires a boolean "IsBuy"; if it is missing or not boolean, the exception is caught and no
     * screen opens.
     */
    private void handleObjInfoRes(JSONObject jsonObject, Product product) {
        try {
            if (jsonObject.getBoolean("IsBuy")) {
                Intent goToFileList = new Intent(this, ActFilesList.class);

                // The product's files are turned into their string form with + "" because the
                // intent extra is a String.
                String files = product.getFiles() + "";

                goToFileList.putExtra("selectedItem", files);
                goToFileList.putExtra("prev", "files");

                Log.e("selectedItemFiles-->", files + "");

                startActivity(goToFileList);
            } else {
                // Carries the same string extras and CLEAR_TOP flag as the product grid in
                // ActProduct, so the detail screen gets the same inputs from both places.
                Intent goToDetail = new Intent(this, ActDetail.class);

                goToDetail.putExtra("id", product.getId() + "");
                goToDetail.putExtra("name", product.getName());
                goToDetail.putExtra("objGroup", product.getObjGroup() + "");
                goToDetail.putExtra("price", product.getPrice() + "");
                goToDetail.putExtra("groupid", product.getGroupId() + "");
                goToDetail.putExtra("comment", product.getComment());
                goToDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(goToDetail);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels both tagged requests so neither callback runs after the activity is destroyed.
        super.onDestroy();
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }

}
