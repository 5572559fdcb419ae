/*
 * Shows one package's details, passed in as intent extras, and lets a logged-in user buy it, add
 * it to or remove it from favourites, and open its comments. Every server call goes through one
 * Volley queue under the tag "myTag", and most of them start and stop the shared LoadingBar;
 * onDestroy cancels that tag and stops the queue. On each resume with a login, checkIsPay asks the
 * server whether the package is bought or favourited. If it is bought, getBoughtItems fetches the
 * purchase, and handleBoughtItemsResponse fills the file list, collects every paid file into
 * AllPackFiles and relabels the price button so that later taps open the files instead of buying.
 * A purchase posts to the buy endpoint and, on success, hands a payment URL to ActPay.
 */
package activity.product;

import activity.app.ActNavigationDrawer;
import activity.file.ActFilesList;

import adapter.AdapProduct;

import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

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

/**
 * Uses drawer views inherited from ActNavigationDrawer (linBack, linFavorite, imgFavorite,
 * txtAppTitle, mDrawerLayout); this class does not declare them.
 */
public class ActDetail extends ActNavigationDrawer {
    private AppCompatImageView imgGroup;
    private AppCompatButton btnComments;
    private AppCompatButton btnPrice;
    private TextView txtName;
    private TextView txtComment;
    private Assistant assistant;
    private String imageUrl;
    /**
     * Payload for the buy request, rebuilt on each price tap as a one-element array holding this
     * package's id and price.
     */
    private JSONArray objects;
    private LoadingBar loadingBar;
    private RequestQueue queue;
    private RecyclerView resFiles;
    /**
     * Built in init from the intent extras. Its id is the key every request sends, and its image
     * URL is reused for each bought product row.
     */
    private Product item;
    /**
     * Whether the package is in the user's favourites. checkIsPay or a successful add sets it
     * true, a successful remove sets it false, and the favourite tap reads it to choose add or
     * remove. It starts false, so a tap before checkIsPay answers always tries to add.
     */
    private boolean IsFancy;
    /**
     * Flat list of every file of every paid purchase, passed as text to ActFilesList;
     * handleBoughtItemsResponse replaces it each time it parses a non-empty array.
     */
    private JSONArray AllPackFiles = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated into the drawer before init, because init looks up its views
        // with findViewById.
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_detail, this);
        init();
        listnears();
    }

    private void listnears() {
        btnComments.setOnClickListener(v -> {
            // Comments, favourites and buying all require both the logged-in flag and a non-empty
            // token; otherwise the register dialog is shown instead.
            if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
                Intent i = new Intent(this, ActComments.class);
                i.putExtra("pId", item.getId() + "");
                startActivity(i);
                return;
            }
            MyApp.showRegisterDialog(this);
        });

        linFavorite.setOnClickListener(v -> {
            if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
                if (IsFancy)
                    removeFancy();
                else addFavorite();
            } else {
                MyApp.showRegisterDialog(this);
            }
        });

        btnPrice.setOnClickListener(v -> {
            if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
                // Compares against the same text handleBoughtItemsResponse sets once a paid
                // purchase is found, so this one button either starts a purchase or opens the
                // collected files.
                if (!btnPrice.getText().toString().equals("مشاهده همه فایل ها")) {
                    // A fresh array on each tap keeps repeated taps from piling extra entries into
                    // the payload.
                    objects = new JSONArray();
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("ObjectId", item.getId());
                        obj.put("Price", item.getPrice());
                        objects.put(obj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // If building obj threw, the array is still sent, but empty.
                    sendUserBuy("1", "1", objects);
                } else {
                    Intent i = new Intent(this, ActFilesList.class);
                    // Concatenation turns the whole array into its JSON text, since the extra is
                    // passed as a string.
                    i.putExtra("selectedItem", AllPackFiles + "");
                    i.putExtra("prev", "files");
                    startActivity(i);
                }
            } else {
                MyApp.showRegisterDialog(this);
            }
        });

        linBack.setOnClickListener(v -> finish());
    }

    /**
     * Sends token, pay method, What and Objects as a JSON body. A reply goes to handleBuyResponse.
     * On a network error, ApiErrorHandler receives a retry that repeats this call with the same
     * arguments.
     */
    private void sendUserBuy(String paymethod, String what, JSONArray objects) {
        // Whitespace is removed from the whole URL, including any inside baseUrl.
        String url = (MyApp.baseUrl + "/api/User/Buy").replaceAll("\\s+", "");
        JSONObject obj = new JSONObject();
        try {
            obj.put("token", assistant.getUserToken());
            obj.put("PayMethod", paymethod);
            obj.put("What", what);
            obj.put("Objects", objects);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingBar.start();

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, obj, response -> {
            loadingBar.stop();
            handleBuyResponse(response);
            Log.e("buyresponse-->", response + "");

        }, error -> {
            Log.e("objsend-->", "error: " + error);
            loadingBar.stop();

            ApiErrorHandler.apiErrorHandler(this, () -> {
                    sendUserBuy(paymethod, what, objects);
            });

        });
        // The shared tag lets onDestroy cancel this request along with every other pending one.
        request.setTag("myTag");
        queue.add(request);
    }


    /**
     * Status "1" means a purchase record was created, and its Data.Id becomes the RequestId of the
     * payment URL. "0" shows the server message and "401" the invalid-token dialog. Any other
     * status, or a missing field, does nothing beyond a printed stack trace.
     */
    private void handleBuyResponse(JSONObject response) {
        try {
            String status = response.getString("Status");
            if (status.equals("1")) {
                JSONObject data = response.getJSONObject("Data");
                int requestId = data.getInt("Id");
                Log.e("boughtId-->", requestId + "");

                // For example, Data.Id 57 gives a URL ending in
                // "/api/Pay/PayUserBuy?Token=<token>&RequestId=57", with all whitespace removed
                // before it goes to ActPay.
                String zarrinpalPayUrl = MyApp.baseUrl + "/api/Pay/PayUserBuy?Token=" + assistant.getUserToken() + "&RequestId=" + requestId;
                goToZarrinpalPayActivity(zarrinpalPayUrl.replaceAll("\\s+", ""));
            } else if (status.equals("0")) {
                Log.e("status-->", "0");
                String message = response.getString("Message");
                MyApp.showErrorMessage("خطای سرور: " + message, this);
            } else if (status.equals("401")) {
                MyApp.showTokenInvalid(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ActPay reads the URL back from the same EXTRA_MESSAGE key and loads it in its WebView.
     */
    private void goToZarrinpalPayActivity(String zarrinpalUrl) {
        Intent i = new Intent(this, ActPay.class);
        i.putExtra(AlarmClock.EXTRA_MESSAGE, zarrinpalUrl);
        startActivity(i);
    }


    /**
     * The extras price, groupid and id must hold decimal integer text; if one is missing or
     * malformed, parseInt throws and onCreate ends there. If objGroup does not parse or lacks
     * Image, the error is only printed and imageUrl keeps its prior value.
     */
    private void init() {
        txtAppTitle.setText("جزئیات پکیج");
        linBack.setVisibility(View.VISIBLE);
        linFavorite.setVisibility(View.VISIBLE);


        imgGroup = findViewById(R.id.img_group);
        txtComment = findViewById(R.id.txt_comment);
        txtName = findViewById(R.id.txt_name);
        btnPrice = findViewById(R.id.btn_price);
        loadingBar = new LoadingBar(this);
        queue = Volley.newRequestQueue(this);


        btnComments = findViewById(R.id.btn_comments);
        assistant = new Assistant(this);

        Intent i = getIntent();
        String name = i.getStringExtra("name");
        String comment = i.getStringExtra("comment");

        JSONObject objGroup = null;
        try {
            objGroup = new JSONObject(i.getStringExtra("objGroup"));
            imageUrl = objGroup.getString("Image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int price = Integer.parseInt(i.getStringExtra("price"));
        int groupId = Integer.parseInt(i.getStringExtra("groupid"));
        int id = Integer.parseInt(i.getStringExtra("id"));

        Log.e("productId-->", id + "");

        // Every "/uploads/" in the files base URL becomes "/img/", then the Image name is
        // appended. For example, a base ".../uploads/" and "a.png" give ".../img/a.png".
        // Whitespace is then stripped.
        String groupImageUrl = (MyApp.filesUrl.replace("/uploads/", "/img/") + imageUrl).replaceAll("\\s+", "");

        item = new Product(id, groupId, name, price, comment, objGroup, groupImageUrl);

        Log.e("imageUrl-->", groupImageUrl);
        loadImageWithGlide(groupImageUrl, imgGroup);
        txtComment.setText(item.getComment());
        txtName.setText(item.getName());
        // The price sits on the button's second line; handleBoughtItemsResponse later replaces
        // this whole label once a paid purchase is found.
        btnPrice.setText("پرداخت کامل\n" + item.getPrice() + " ریال");

        resFiles = findViewById(R.id.res_files);

        // The list has no adapter until handleBoughtItemsResponse finds paid products, sets one
        // and makes the list visible.
        resFiles.setHasFixedSize(true);
        resFiles.setLayoutManager(new LinearLayoutManager(this));
    }

    //Add Package to User Favorites
    private void addFavorite() {
        // Posts Token and ObjectId. Only a Status of "1" sets IsFancy to true and fills the heart
        // icon, so a failed add leaves the favourite state unchanged. Network errors go to
        // ApiErrorHandler with a retry of this method.
        JSONObject obj = new JSONObject();
        try {
            obj.put("Token", assistant.getUserToken());
            obj.put("ObjectId", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadingBar.start();

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, MyApp.baseUrl + "/api/User/AddFancy", obj,
                response -> {
                    loadingBar.stop();
                    Log.e("addFavoriteRes-->", response + "");
                    try {
                        if (response.getString("Status").equals("1")) {
                            Toast.makeText(this, "به لیست علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show();
                            imgFavorite.setImageResource(R.drawable.ic_favorite);
                            IsFancy = true;

                        } else if (response.getString("Status").equals("0")) {
                            String message = response.getString("Message");
                            MyApp.showErrorMessage("خطای سرور: " + message, this);
                        } else if (response.has("Status")) {
                            if (response.getInt("Status") == 401) {
                                MyApp.showTokenInvalid(this);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("addFavoriteRes-->", "parsingError: " + e);
                    }
                },
                error -> {
                    loadingBar.stop();
                    Log.e("addFavoriteRes-->", "Error: " + error);
                    ApiErrorHandler.apiErrorHandler(this, () -> {
                        addFavorite();
                    });
                });
        request.setTag("myTag");
        queue.add(request);
    }

    //Remove Package from User Favorites
    private void removeFancy() {
        // Mirrors addFavorite: only a Status of "1" clears IsFancy and shows the empty heart icon.
        // A network error here is only logged, with no retry offered.
        JSONObject obj = new JSONObject();
        try {
            obj.put("Token", assistant.getUserToken());
            obj.put("ObjectId", item.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, MyApp.baseUrl + "/api/User/RemoveFancy", obj,
                response -> {
                    Log.e("addFavoriteRes-->", response + "");
                    try {
                        if (response.getString("Status").equals("1")) {
                            Toast.makeText(this, "از لیست علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show();
                            imgFavorite.setImageResource(R.drawable.ic_heart_null);
                            IsFancy = false;

                        } else if (response.getString("Status").equals("0")) {
                            String message = response.getString("Message");
                            MyApp.showErrorMessage("خطای سرور: " + message, this);
                        } else if (response.getString("Status").equals("401")) {
                            MyApp.showTokenInvalid(this);
                        }
                    } catch (JSONException e) {
                        Log.e("addFavoriteRes-->", "parsingError: " + e);
                        e.printStackTrace();
                    }
                },
                error -> {
                    Log.e("addFavoriteRes-->", "Error: " + error);
                });
        request.setTag("myTag");
        queue.add(request);
    }

    /**
     * The placeholder drawable stays in the view until Glide finishes loading the URL.
     */
    private void loadImageWithGlide(String imageUrl, AppCompatImageView viewToLoad) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_logo_loading);
        Glide.with(this).applyDefaultRequestOptions(options).load(imageUrl).into(viewToLoad);
    }


    /**
     * Form-posts Token and Id to ObjectInfo. A reply without a Status field is the normal result:
     * IsBuy true chains to getBoughtItems with BuyId, and IsFancy true sets the favourite state. A
     * false value changes nothing, so a favourite removed elsewhere stays shown. Status 0 or 401
     * shows the server message or the invalid-token dialog. Runs from onResume, so it repeats each
     * time the screen returns, for example after ActPay finishes.
     */
    private void checkIsPay() {
        loadingBar.start();
        String url = (MyApp.baseUrl + "/api/User/ObjectInfo").replaceAll("\\s+", "");

        StringRequest checkIsPayRq = new StringRequest(StringRequest.Method.POST, url,
                response -> {
                    Log.e("checkIsPayRes-->", response);
                    loadingBar.stop();

                    try {
                        JSONObject obj = new JSONObject(response);
                        if (!obj.has("Status")) {
                            // IsBuy must be present; if it is missing, getBoolean throws, and
                            // IsFancy is never read.
                            if (obj.getBoolean("IsBuy")) { /*check if bought*/
                                getBoughtItems(obj.getString("BuyId"));
                                Log.e("buyId-->", obj.getString("BuyId"));
                            }
                            if (obj.getBoolean("IsFancy")) {
                                IsFancy = true;
                                imgFavorite.setImageResource(R.drawable.ic_favorite);
                            }
                        } else {
                            if (obj.getInt("Status") == 0) { /*Something Went Wrong*/
                                MyApp.showErrorMessage("خطای سرور: " + obj.getString("Message"), this);
                            } else if (obj.getInt("Status") == 401) { /*Token is invalid*/
                                MyApp.showTokenInvalid(this);
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("checkIsPayRes-->", "parsingError: " + e);
                        loadingBar.stop();
                    }
                },
                e -> {
                    Log.e("checkIsPayRes-->", "error: " + e);
                    loadingBar.stop();
                    ApiErrorHandler.apiErrorHandler(this, () -> {
                        checkIsPay();
                    });
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("Token", assistant.getUserToken());
                Log.e("sendingId-->", item.getId() + "");

                params.put("Id", item.getId() + "");
                return params;
            }
        };
        checkIsPayRq.setTag("myTag");
        queue.add(checkIsPayRq);
    }

    /**
     * Form-posts token and the purchase id to UserBuys. The server replies with a JSON object to
     * report an error and with a JSON array to list purchases. JSONTokener reads only the first
     * value to tell the two apart, and only arrays go on to handleBoughtItemsResponse.
     */
    private void getBoughtItems(String buyId) {

        loadingBar.start();
        String url = (MyApp.baseUrl + "/api/User/UserBuys").replaceAll("\\s+", "");

        StringRequest getBoughtRq = new StringRequest(StringRequest.Method.POST, url,
                s -> {
                    Log.e("buyRes-->", s);
                    loadingBar.stop();
                    try {
                        Object json = new JSONTokener(s).nextValue();
                        if (json instanceof JSONObject) {
                            JSONObject response = new JSONObject(s);
                            // An object with any other Status, or with none, is ignored.
                            if (response.has("Status") && response.getInt("Status") == 0) {
                                String message = response.getString("Message");
                                MyApp.showErrorMessage("خطای سرور: " + message, this);
                            } else if (response.has("Status") && response.getInt("Status") == 401) {
                                MyApp.showTokenInvalid(this);
                            }
                        } else {
                            handleBoughtItemsResponse(s);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                e -> {
                    Log.e("buyRes-->", "error: " + e);
                    loadingBar.stop();
                    ApiErrorHandler.apiErrorHandler(this, () -> {
                        getBoughtItems(buyId);
                    });
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", assistant.getUserToken());
                Log.e("sendingId-->", buyId + "");

                params.put("id", buyId);
                return params;
            }
        };
        getBoughtRq.setTag("myTag");
        queue.add(getBoughtRq);

    }

    /**
     * A reply that is exactly "[]" is skipped, leaving the list and button as they were. Otherwise
     * each purchase whose IsPay is true adds every product in its Objects array as a row, and
     * every file of those products to AllPackFiles. Purchases with IsPay false or missing add
     * nothing.
     */
    private void handleBoughtItemsResponse(String s) {
        Log.e("fuck--->", s);
        if (!s.equals("[]")) {
            loadingBar.start();
            ArrayList<Product> items = new ArrayList<>();
            try {
                JSONArray response = new JSONArray(s);
                Log.e("array-->", response + "");
                AllPackFiles = new JSONArray();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);
                    boolean isPay = false;
                    if (obj.has("IsPay")) {
                        isPay = obj.getBoolean("IsPay");
                        Log.e("isPay-->", obj.getBoolean("IsPay") + "");
                    }
                    if (isPay)
                    {
                        JSONArray objects = obj.getJSONArray("Objects");
                        for (int j = 0; j < objects.length(); j++) {
                            JSONObject objc =  objects.getJSONObject(j);
                            // Files is read as text and parsed into its own array, which works
                            // whether the field holds an array or a string containing one.
                            JSONArray files = new JSONArray(objc.getString("Files"));

                            // Every row reuses this screen's group image URL instead of one from
                            // the reply.
                            Product product = new Product(objc.getInt("Id"),
                                    objc.getInt("GroupId"),
                                    objc.getString("Name"),
                                    objc.getInt("Price"),
                                    objc.getString("Comment"),
                                    objc.getJSONObject("Group"),
                                    files,
                                    item.getImageUrl());
                            items.add(product);

                            for (int k = 0; k < files.length(); k++) {
                                JSONObject fileObj = files.getJSONObject(k);
                                AllPackFiles.put(fileObj);
                            }
                        }

                        // Set only inside the paid branch, so the button switches to opening files
                        // once any purchase is paid, even one with no objects.
                        btnPrice.setText("مشاهده همه فایل ها");
                    }
                }
            } catch (JSONException e) {
                // A parse error partway through keeps the rows and files gathered so far, and they
                // are still shown below if any rows exist.
                loadingBar.stop();
                Log.e("buyRes-->", "parsingError: " + e);
            }
            Log.e("itemsSize-->", items.size() + "");
            Log.e("allFiles-->", AllPackFiles + "");
            if (items.size() > 0) {
                loadingBar.stop();

                // A row tap sends that row's value as text to ActFilesList, the same screen the
                // price button opens for all files.
                resFiles.setAdapter(new AdapProduct(this, items, selectedItem -> {
                    Intent intent = new Intent(this, ActFilesList.class);
                    intent.putExtra("selectedItem", selectedItem+"");
                    intent.putExtra("prev", "files");
                    Log.e("selectedItemFiles-->", selectedItem+"");
                    startActivity(intent);
                }));
                resFiles.setVisibility(View.VISIBLE);
            } else {
                loadingBar.stop();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guests are never checked, so they see the package without purchase or favourite state.
        if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
            checkIsPay();
        }
    }


    @Override
    protected void onDestroy() {
        Log.e("onstop-->", "yes");
        super.onDestroy();
        // queue is null only if init threw before creating it. Cancelling the tag keeps pending
        // responses from being delivered to this finished activity.
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
