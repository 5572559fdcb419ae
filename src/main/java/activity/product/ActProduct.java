/*
 * Shows a two-column grid of products built from a JSON array string that another screen stores in
 * the static allProducts before starting this activity. onCreate places the layout in the drawer
 * and then calls init. init sets the title and the grid, then starts a background thread that
 * waits until allProducts is non-empty and hands it to handleProductsResponse on the UI thread.
 * Each parsed product becomes a tappable cell that opens ActDetail with the product's fields as
 * string extras. If nothing parses, the empty-state text is shown instead.
 */
package activity.product;

import activity.app.ActNavigationDrawer;

import adapter.AdaptObj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;

import model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActProduct extends ActNavigationDrawer {

    private RecyclerView productRecycler;

    /**
     * Shared through the class rather than an instance, so ActSubCat can write the raw response
     * before this screen exists; an empty string means no response has been stored yet.
     */
    public static String allProducts = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before init, because init and handleProductsResponse look up res_product and
        // txt_empty by id in this layout.
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_product,this);

        init();
        listnears();
    }

    private void listnears() {
        linBack.setOnClickListener(v -> {
            finish();
        });
    }

    private void init() {

        txtAppTitle.setText("پکیج های آموزشی");
        linBack.setVisibility(View.VISIBLE);

        productRecycler = findViewById(R.id.res_product);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        productRecycler.setLayoutManager(layoutManager);

        waitForRes();
    }

    private void waitForRes() {
        // Created on the UI thread during onCreate, so the posted block runs on the main thread,
        // where the RecyclerView may be changed.
        Handler handler = new Handler();
        Thread thread = new Thread() {
            public void run() {
                while (allProducts.equals("")) ;  // busy-wait until the products response has been stored
                handler.post(() -> {
                    // back on the UI thread once the products response is available
                    Log.e("allProductRes-->", "" + allProducts);
                    handleProductsResponse(allProducts);
                });
            }
        };
        thread.start();
    }


    /**
     * Each element must have Id, GroupId, Name, Price, Comment and a Group object. A JSONException
     * ends the loop but keeps the products already added, so if element 3 lacks "Price", elements
     * 0 to 2 are still shown.
     */
    final void handleProductsResponse(String res) {
        ArrayList<Product> productArrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);

                Product product = new Product(
                        jsonObject.getInt("Id"),
                        jsonObject.getInt("GroupId"),
                        jsonObject.getString("Name"),
                        jsonObject.getInt("Price"),
                        jsonObject.getString("Comment"),
                        jsonObject.getJSONObject("Group")
                );

                productArrayList.add(product);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is only set when at least one product was parsed; a non-array string or an
        // empty array "[]" reveals txt_empty instead.
        if (productArrayList.size() > 0) {
            productRecycler.setAdapter(new AdaptObj(productArrayList, product -> {

                Intent goToDetail = new Intent(ActProduct.this, ActDetail.class);
                // Numbers are sent as strings through + "", so the detail screen has to read every
                // extra back as a String; objGroup carries the Group object's JSON text.
                goToDetail.putExtra("id", product.getId() + "");
                goToDetail.putExtra("name", product.getName());
                goToDetail.putExtra("objGroup", product.getObjGroup() + "");
                goToDetail.putExtra("price", product.getPrice() + "");
                goToDetail.putExtra("groupid", product.getGroupId() + "");
                goToDetail.putExtra("comment", product.getComment());
                // With CLEAR_TOP, an ActDetail already in the task is brought forward and the
                // activities above it are cleared, instead of stacking another copy.
                goToDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(goToDetail);


                Log.e("pId-->", product.getId() + "");
            }));
        } else
            findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);


    }


}
