/*
 * Runs the first step of phone login: the user enters a number, validation accepts only input of
 * exactly 11 characters, and the number is posted as a JSON body to UserLogin. A reply with Status
 * 2 opens ActVerify with that phone number and closes this screen. Status 0 shows the server
 * message instead. A network error goes through ApiErrorHandler with a retry that resends the same
 * body to the same URL.
 */
package activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import customeView.LoadingBar;

import helper.ApiErrorHandler;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActLogin extends AppCompatActivity {

    private TextInputEditText edtPhone;
    private MaterialButton btnLogin;
    private LoadingBar loadingBar;
    private RequestQueue queue;
    /**
     * Set on each click and read in handleCodeResponse after the async reply, so ActVerify gets
     * the number that was actually sent.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);

        init();
        listnears();
    }

    private void listnears() {

        btnLogin.setOnClickListener(v -> {
            phoneNumber = edtPhone.getText().toString();
            if (validation(phoneNumber)) {
                String url = MyApp.baseUrl + "/api/User/UserLogin";
                // Removes whitespace anywhere in the URL, including any that comes from baseUrl.
                url = url.replaceAll("\\s+", "");

                JSONObject sendingObj = new JSONObject();
                try {
                    sendingObj.put("phone", phoneNumber);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Log.e("codeRequest-->", "sendingObj"+sendingObj);
                Log.e("codeRequest-->", "requestUrl"+url);
                // Nothing is sent when validation fails; validation has already shown the reason.
                sendCodeRequest(sendingObj, url);
            }
        });

    }

    private void init() {
        edtPhone = findViewById(R.id.edt_phone);
        btnLogin = findViewById(R.id.btn_login);
        loadingBar = new LoadingBar(this);
        queue = Volley.newRequestQueue(this);
    }


    private void sendCodeRequest(JSONObject sendingObj, String url) {

        loadingBar.start();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url,
                sendingObj, res -> {

            Log.e("res-->", res + "");
            loadingBar.stop();

            handleCodeResponse(res);

        }, error -> {
            Log.e("res-->", "Error: " + error);
            loadingBar.stop();
            ApiErrorHandler.apiErrorHandler(ActLogin.this,
                    () -> sendCodeRequest(sendingObj,url));
        });

        // The retry count and backoff multiplier keep Volley's defaults; only the timeout is set
        // explicitly.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0, // initial timeout of 0 ms
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setTag("myTag");
        queue.add(jsonObjectRequest);

    }

    private void handleCodeResponse(JSONObject res) {

        try {
            // Reading Status with get().toString() matches both the number 2 and the string "2". A
            // missing Status throws and is caught, so nothing happens. Codes other than 2 and 0
            // are ignored.
            String status = res.get("Status").toString();

            if (status.equals("2")) {
                Intent goToVerify = new Intent(ActLogin.this, ActVerify.class);
                goToVerify.putExtra("userPhone", phoneNumber);
                startActivity(goToVerify);
                // Finishing removes the login screen from the back stack, so going back from
                // ActVerify does not return here.
                finish();

            } else if (status.equals("0")) {
                MyApp.showErrorMessage("خطای سرور: " + res.get("Message").toString(), this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the length is checked, not the characters. "" or "0" shows the enter-number message.
     * "0912345678" (10 chars) shows the invalid-number message. Exactly 11 characters, such as
     * "09123456789", passes.
     */
    private boolean validation(String data) {
        boolean isValidData;
        if (data.isEmpty() || data.length() <= 1) {
            MyApp.showErrorMessage(" شماره تلفن را وارد کنید ", this);
            isValidData = false;
        } else {
            if (data.length() == 11) {
                isValidData = true;
            } else {
                MyApp.showErrorMessage("لطفا شماره معتبر وارد کنید", this);
                isValidData = false;
            }
        }

        return isValidData;
    }


    @Override
    protected void onDestroy() {
        // Cancels any pending login request so its callback cannot start ActVerify after this
        // activity is gone.
        super.onDestroy();
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }

}
