/*
 * New-ticket screen inside the navigation drawer: the user fills in a title and a description,
 * which are posted with the token to NewSuggest. The response callback handles Status 0 and 401
 * itself and passes other replies to handleTiketResponse. That method shows a toast and closes the
 * screen only when Status is "1". Requests share one Volley queue tagged "myTag" and are cancelled
 * in onDestroy.
 */
package activity.user;

import activity.app.ActNavigationDrawer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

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

import tool.Assistant;

public class ActSendTiket extends ActNavigationDrawer {
    private AppCompatButton btnSendTiket;
    private RequestQueue queue;
    private LoadingBar loadingBar;
    private Assistant assistant;
    private AppCompatEditText edtTiketTitle, edtTiketDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_send_tiket, this);
        init();
        listnears();
    }

    private void listnears() {
        btnSendTiket.setOnClickListener(view -> {
            // The edit texts are looked up inside the click handler on each tap rather than in
            // init.
            edtTiketTitle = findViewById(R.id.edt_title);
            edtTiketDescription = findViewById(R.id.edt_description);

            // A length of 0 is the only rejected case, so a title of a single space is accepted.
            // The description is checked only after the title passes.
            if (edtTiketTitle.getText().toString().length() < 1) {
                MyApp.showErrorMessage("عنوان تیکت را وارد کنید", ActSendTiket.this);
            } else if (edtTiketDescription.getText().toString().length() < 1) {
                MyApp.showErrorMessage("توضیحات تیکت را پر کنید", ActSendTiket.this);
            } else {
                JSONObject sendingObj = new JSONObject();
                try {
                    sendingObj.put("Token", assistant.getUserToken());
                    // The description is sent under "What" and the title under "Title".
                    sendingObj.put("What", edtTiketDescription.getText().toString());
                    sendingObj.put("Title", edtTiketTitle.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendTiketRequest(sendingObj);
            }

        });
        linBack.setOnClickListener(view -> finish());
    }

    private void sendTiketRequest(JSONObject obj) {
        String url = MyApp.baseUrl + "/api/User/NewSuggest";
        url = url.replaceAll("\\s+","");
        loadingBar.start();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, obj, response -> {
            Log.e("appGuideRes-->", "" + response);
            loadingBar.stop();
            try {
                // Replies without Status, or with a numeric Status other than 0 and 401, go to
                // handleTiketResponse. A Status that is not a number makes getInt throw, which is
                // only printed.
                if (response.has("Status") && response.getInt("Status") == 0) {
                    MyApp.showErrorMessage("خطای سرور: " + response.getString("Message"), this);
                } else if (response.has("Status") && response.getInt("Status") == 401) {
                    MyApp.showTokenInvalid(this);
                } else {
                    handleTiketResponse(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }, error -> {
            Log.e("sendInviteRes-->", "Error: " + error);
            loadingBar.stop();
            // The retry callback resends the same obj, so a retried ticket carries the same title
            // and text.
            ApiErrorHandler.apiErrorHandler(this, () -> {
                sendTiketRequest(obj);
            });
        });
        jsonObjReq.setTag("myTag");
        queue.add(jsonObjReq);
    }

    private void handleTiketResponse(JSONObject obj) {
        try {
            // getString gives the text form, so a numeric 1 becomes "1". A missing Status throws
            // and is only printed, and other values leave the form open.
            String stat = obj.getString("Status");
            if (stat.equals("1")) {
                //successful
                Toast.makeText(this, "تیکت ارسال شد. منتظر تماس کارشناس بمانید", Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        txtAppTitle.setText("تیکت جدید");
        linBack.setVisibility(View.VISIBLE);
        btnSendTiket = findViewById(R.id.btn_send_tiket);
        loadingBar = new LoadingBar(this);
        assistant = new Assistant(this);
        queue = Volley.newRequestQueue(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Dropping tagged requests before stop keeps a late reply from toasting or calling
            // finish on a destroyed activity.
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
