/*
 * Fetches and lists user comments for the product id passed as the "pId" extra, inside the
 * navigation-drawer screen. init sets up the recycler, loading bar, Assistant and a Volley queue,
 * then getUserComments posts the user token and id. A JSON array response goes to handleRes, which
 * builds Comment objects and an adapter whose item click opens ActFilesList with that comment's
 * files, while an object response is checked for a Status of 0 or 401. Every request carries the
 * tag "myTag" so onDestroy can cancel them before stopping the queue.
 */
package activity.product;

import activity.app.ActNavigationDrawer;
import activity.file.ActFilesList;

import adapter.AdaptComments;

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

import customeView.LoadingBar;

import helper.ApiErrorHandler;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.Comment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tool.Assistant;

public class ActComments extends ActNavigationDrawer {
    private RecyclerView commentsRecycler;
    private RequestQueue queue;
    private Assistant assistant;
    private LoadingBar loadingBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before init, since init looks up comments_recycler and txt_empty from the
        // act_comments layout passed here.
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_comments, ActComments.this);
        init();
        listnears();
    }

    private void listnears() {
        // linBack is shown in init; tapping it just closes this screen.
        linBack.setOnClickListener(v -> finish());
    }


    private void init() {
        txtAppTitle.setText("نظرات کاربران");
        linBack.setVisibility(View.VISIBLE);
        commentsRecycler = findViewById(R.id.comments_recycler);
        // The recycler's size does not depend on its adapter contents, which lets it skip layout
        // passes when items change.
        commentsRecycler.setHasFixedSize(true);
        commentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        loadingBar = new LoadingBar(ActComments.this);
        String pId = getIntent().getStringExtra("pId");
        Log.e("pId--->", pId);
        assistant = new Assistant(this);
        queue = Volley.newRequestQueue(this);
        getUserComments(pId);
    }

    private void getUserComments(String pId) {
        loadingBar.start();
        // Volley sends the map from getParams as the POST form body.
        StringRequest request = new StringRequest(Request.Method.POST, MyApp.baseUrl + "/api/User/Comments", response -> {

            Log.e("UserCommentsRes-->", "" + response);
            // Stopped before parsing so the loading bar is hidden on every branch, including parse
            // failures.
            loadingBar.stop();
            try {
                // A JSON array holds the comments; an object carries a status/error
                Object json = new JSONTokener(response).nextValue();
                if (!(json instanceof JSONObject)) {
                    handleRes(response);
                } else {
                    JSONObject jsonObj = new JSONObject(response);
                    // An object with another Status, or no Status, shows nothing and leaves the
                    // list empty.
                    if (jsonObj.has("Status") && jsonObj.getInt("Status") == 0) {
                        MyApp.showErrorMessage("خطای سرور: " + jsonObj.getString("Message"), this);
                    } else if (jsonObj.has("Status") && jsonObj.getInt("Status") == 401) {
                        MyApp.showTokenInvalid(this);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            loadingBar.stop();
            // The retry callback calls getUserComments again with the same pId, which restarts the
            // loading bar and sends a new request.
            ApiErrorHandler.apiErrorHandler(this, () -> getUserComments(pId));
            Log.e("UserCommentsRes-->", "Error: " + error);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("Token", assistant.getUserToken());
                params.put("Id", pId);
                return params;
            }
        };
        // The tag lets onDestroy cancel this request in one call.
        request.setTag("myTag");
        queue.add(request);
    }

    private void handleRes(String response) {
        try {
            JSONArray arrData = new JSONArray(response);
            ArrayList<Comment> comments = new ArrayList<>();
            // Each element needs Comment, UserName, Date, Time, Star and ObjectId; one missing key
            // throws, and because the catch wraps the whole loop, no comments are shown at all.
            for (int i = 0; i < arrData.length(); i++) {
                JSONObject obj = arrData.getJSONObject(i);
                JSONArray files = null;
                // isNull is true both when Files is absent and when it is JSON null, so in either
                // case files stays null.
                if (!obj.isNull("Files")) {
                    files = obj.getJSONArray("Files");
                }
                Comment comment = new Comment(obj.getString("Comment"), obj.getString("UserName"), obj.getString("Date"), obj.getString("Time"), obj.getInt("Star"), obj.getInt("ObjectId"), files);
                comments.add(comment);
            }
            // An empty array shows the txt_empty view and sets no adapter.
            if (comments.size() > 0) {
                Log.e("commentsSize-->", comments.size() + "");
                AdaptComments adapter = new AdaptComments(ActComments.this, comments, position -> {
                    Log.e("files-->", "" + comments.get(position).getFiles());
                    Intent intent = new Intent(ActComments.this, ActFilesList.class);
                    // String concatenation turns the files array into its JSON text, and a null
                    // files value into the text "null", for ActFilesList to read.
                    intent.putExtra("selectedItem", "" + comments.get(position).getFiles());
                    intent.putExtra("prev", "comment");
                    ActComments.this.startActivity(intent);
                });
                commentsRecycler.setAdapter(adapter);
            } else {
                findViewById(R.id.txt_empty).setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Log.e("UserCommentsRes-->", "parsingError: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is only created in init, so the guard covers a destroy before init ran; cancelling
        // by tag drops pending callbacks before the queue is stopped.
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
