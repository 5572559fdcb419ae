/*
 * Builds the home screen: three shortcut rows sized to the screen, a two-column category grid, an
 * app version check, and exit and update dialogs. Categories are not requested here: waitForRes
 * starts a CatWaitThread, which waits until the static allCats holds text and then calls
 * handleCatResponse on the main thread. Tapping a category either opens ActSubCat with its
 * sub-category JSON or POSTs its id to CategoryObjects. An array reply is stored in
 * ActProduct.allProducts before ActProduct starts. Every request uses the one queue and the tag
 * "myTag", which onDestroy cancels.
 */
package activity.app;

import activity.product.ActProduct;
import activity.product.ActSubCat;

import adapter.AdaptCat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import customeView.LoadingBar;

import helper.ApiErrorHandler;
import helper.CustomGridLayoutManager;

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

public class ActHome extends ActNavigationDrawer {

    private RecyclerView catRecyclerView;
    /**
     * Raw category response shared with CatWaitThread; the empty string means nothing has arrived
     * yet, and the thread keeps checking until it changes.
     */
    public static String allCats = "";

    private LinearLayout linGuide, linAboutUs, linTelegramChanel;
    private RequestQueue queue;
    private LoadingBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_home, ActHome.this);
        init();
        listnears();
    }

    private void listnears() {
        linGuide.setOnClickListener(v -> {
            startActivity(new Intent(ActHome.this, ActGuide.class));
        });
        linAboutUs.setOnClickListener(v -> {
            startActivity(new Intent(ActHome.this, ActInfo.class));
        });
        linTelegramChanel.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://t.me/sample_channel"))));
    }

    private void init() {
        linGuide = findViewById(R.id.lin_guide);
        linAboutUs = findViewById(R.id.lin_about_as);
        linTelegramChanel = findViewById(R.id.lin_telegram_chanel);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division; for example heightPixels 1920 gives 160 px for each of the three rows
        // below.
        int height = displayMetrics.heightPixels / 12;

        linGuide.getLayoutParams().height = height;
        linAboutUs.getLayoutParams().height = height;
        linTelegramChanel.getLayoutParams().height = height;

        catRecyclerView = findViewById(R.id.recycler_view_cat);
        catRecyclerView.setHasFixedSize(true);
        catRecyclerView.setLayoutManager(new CustomGridLayoutManager(ActHome.this, 2));
        loadingBar = new LoadingBar(ActHome.this);

        // The queue must exist before checkVersion runs, since checkVersion adds its request to
        // it.
        queue = Volley.newRequestQueue(this);
        waitForRes();
        checkVersion(3);

    }

    private void checkVersion(int version) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MyApp.baseUrl + "/api/User/AppVersion",
                response -> {
                    Log.e("versionRes-->", response);
                    try {
                        JSONObject jsonResponse = new JSONObject(response);
                        // Status is compared as a string, so any value but "3" opens the update
                        // dialog with the server's Message. A missing Status or Message throws,
                        // and the exception is only logged.
                        if (!jsonResponse.getString("Status").equals("3")) {
                            showUpdateDialog(jsonResponse.getString("Message"));
                        }
                    } catch (JSONException e) {
                        Log.e("versionRes-->", "ParsingError: " + e);
                    }
                }, error -> {
            Log.e("versionRes-->", "Error: " + error);
            // Only timeouts and lost connections go to ApiErrorHandler with a retry of the same
            // version. Other errors just show a toast with the error text.
            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                ApiErrorHandler.apiErrorHandler(ActHome.this, () -> checkVersion(version));
            } else {
                Toast.makeText(ActHome.this, "unexpectedError: " + error, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", version + "");
                return params;
            }
        };

        stringRequest.setTag("myTag");
        queue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // Back first closes whichever drawer is open, start side checked first; the exit dialog
        // appears only when both are closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            showExitAppDialog();
        }
    }

    private void showExitAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
        builder.setMessage("می خواهید از برنامه خارج شوید؟");
        builder.setPositiveButton("بله", (dialog, id) -> {
            // Confirming sends the user to the launcher with a new-task home intent and then
            // finishes this activity.
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            finish();
        });

        builder.setNegativeButton("خیر", (dialog, id) -> {
            dialog.cancel();
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showUpdateDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActHome.this);
        builder.setMessage(message);

        builder.setPositiveButton("بروزرسانی", (dialog, id) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://cafebazaar.ir/search/?q=%D9%BE%DB%8C%D9%88%D9%86%D8%AF+%D8%B9%D9%82%D9%84+%D9%88+%D8%B9%D8%B4%D9%82&l=fa"));
            startActivity(intent);
        });

        builder.setNegativeButton("انصراف", (dialog, id) -> dialog.cancel());
        // With cancel disabled, back and outside taps cannot dismiss the dialog; only its two
        // buttons close it.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void waitForRes() {

        // The no-argument Handler binds to the looper of the calling thread, the main thread here
        // in onCreate, so the thread's posted work runs where views may be touched.
        new CatWaitThread(this, new Handler()).start();
    }

    /**
     * Package-private so CatWaitThread can call it. Each array element must have Id, Name, Image
     * and SubCat; if any key is missing, the JSONException skips setting the adapter and the grid
     * stays empty.
     */
    final void handleCatResponse(String res) {

        try {
            ArrayList<Category> categories = new ArrayList<>();

            JSONArray jsonArray = new JSONArray(res);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Category category = new Category(jsonObject.getInt("Id"),
                        jsonObject.getString("Name"),
                        jsonObject.getString("Image"),
                        jsonObject.getJSONArray("SubCat"));
                categories.add(category);
            }
            Log.e("categories-->", "" + categories.size());
            AdaptCat adaptCat = new AdaptCat(ActHome.this, categories, category -> {
                // A non-empty SubCat array means there is another level to browse, so its JSON
                // text and the parent name go to ActSubCat instead of loading products.
                if (category.getSubGroupLevel().length() > 0) {
                    Intent subCat = new Intent(ActHome.this, ActSubCat.class);
                    subCat.putExtra("subCategories", "" + category.getSubGroupLevel());
                    subCat.putExtra("parentName", "" + category.getName());
                    startActivity(subCat);
                } else {
                    getCategoryObjects(category.getId() + "");
                }
            });
            catRecyclerView.setAdapter(adaptCat);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getCategoryObjects(String id) {
        // Removes all whitespace from the joined URL, for example spaces around baseUrl, before
        // the request is built.
        String url = (MyApp.baseUrl + "/api/User/CategoryObjects").replaceAll("\\s+", "");
        loadingBar.start();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    loadingBar.stop();
                    Log.e("response-->", response);
                    try {
                        // nextValue finds what kind of JSON value the reply starts with. Anything
                        // but an object, such as an array, is taken as the product list. An object
                        // is read only for Status 0 or 401, and any other object does nothing.
                        Object json = new JSONTokener(response).nextValue();
                        if (!(json instanceof JSONObject)) {
                            // The list is passed through a static field set before startActivity,
                            // not through the intent.
                            ActProduct.allProducts = response;
                            startActivity(new Intent(ActHome.this, ActProduct.class));
                        } else {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.has("Status") && jsonResponse.getInt("Status") == 0) {
                                MyApp.showErrorMessage("خطای سرور: " + jsonResponse.getString("Message"), ActHome.this);
                            } else if (jsonResponse.has("Status") && jsonResponse.getInt("Status") == 401) {
                                MyApp.showTokenInvalid(ActHome.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }, error -> {
            // Unlike checkVersion, every error type here goes to ApiErrorHandler, which can retry
            // with the same id.
            loadingBar.stop();
            ApiErrorHandler.apiErrorHandler(ActHome.this, () -> getCategoryObjects(id));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id);
                return params;
            }
        };

        stringRequest.setTag("myTag");
        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before init created the queue.
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
