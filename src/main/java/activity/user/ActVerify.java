/*
 * Runs the phone-login verification screen: it reads the phone number passed in the "userPhone"
 * intent extra, checks the typed code and posts both as JSON to the UserLogin endpoint through a
 * Volley queue. The button listener drives the flow: validation, then sendVerifyRequest, then
 * handleVerifyResponse on success or ApiErrorHandler on failure, which receives a retry callback
 * that resends the same body. A "1" status stores the token and profile through Assistant and
 * moves on to ActRegister; a "0" status shows the server's message. Pending requests carry a tag
 * so onDestroy can cancel them.
 */
package activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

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

import tool.Assistant;

public class ActVerify extends AppCompatActivity {

    private TextInputEditText edtCode;
    private MaterialButton btnVerify;
    private LoadingBar loadingBar;
    private RequestQueue queue;
    private Assistant assistant;
    /**
     * Set once in init from the intent extra and reused for every attempt; the listener refuses to
     * send while it is the empty string.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_verify);
        // init must run first because listnears attaches its listener to btnVerify, which stays
        // null until init finds it.
        init();
        listnears();
    }

    private void listnears() {
        btnVerify.setOnClickListener(v -> {
            String code = edtCode.getText().toString();
            if (validation(code)) {
                // An empty phone means the previous screen passed no usable number, so an error
                // message is shown and no request is made.
                if (!phone.equals("")) {
                    final JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("phone", phone);
                        jsonObject.put("verifycode", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String requestUrl = (MyApp.baseUrl + "/api/User/UserLogin").replaceAll("\\s+", "");
                    Log.e("phone-->", phone);
                    Log.e("requestUrl-->", requestUrl);
                    sendVerifyRequest(jsonObject, requestUrl);
                } else
                    MyApp.showErrorMessage("خطا در برنامه! لطفا با برنامه نویس تماس بگیرید", this);
            }
        });
    }

    private void init() {
        phone = getIntent().getStringExtra("userPhone");
        Log.e("userPhone-->", phone);
        edtCode = findViewById(R.id.edt_code);
        btnVerify = findViewById(R.id.btn_verify);
        loadingBar = new LoadingBar(this);
        assistant = new Assistant(this);
        queue = Volley.newRequestQueue(this);
    }

    /**
     * Both callbacks stop the loading bar first; the retry callback calls this method again with
     * the same body and URL, which restarts the bar and queues a fresh request.
     */
    private void sendVerifyRequest(final JSONObject jsonObject, final String requestUrl) {

        loadingBar.start();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(
                Request.Method.POST,
                requestUrl,
                jsonObject,
                response -> {
                    loadingBar.stop();
                    Log.e("response-->", "" + response);
                    handleVerifyResponse(response);
                },
                error -> {
                    loadingBar.stop();
                    Log.e("response-->", "error: " + error);
                    ApiErrorHandler.apiErrorHandler(this, () -> sendVerifyRequest(jsonObject, requestUrl));
                });
        // The tag lets onDestroy cancel this request if the screen closes before a reply arrives.
        jsonRequest.setTag("myTag");
        queue.add(jsonRequest);
    }

    private void handleVerifyResponse(JSONObject response) {
        JSONObject userProfile;
        try {
            // Reading Status through toString lets both a numeric 1 and the string "1" match the
            // cases below; any other status is ignored without a message.
            String status = response.get("Status").toString();
            Log.e("Status-->", status);
            switch (status) {
                case "1":

                    //store userToken
                    userProfile = response.getJSONObject("Profile");
                    final String usertoken = userProfile.get("Token").toString();
                    final String userName = userProfile.getString("Name");
                    final String userLastName = userProfile.getString("Lastname");

                    assistant.setUserToken(usertoken);
                    // Name, last name and the registered flag are saved only when neither field is
                    // the literal text "null"; otherwise just the token and login flag are stored.
                    if (!userName.equals("null") && !userLastName.equals("null")) {
                        assistant.setUserName(userName);
                        assistant.setUserLastName(userLastName);
                        assistant.setIsRegistered(true);
                    }
                    assistant.setUserToken(usertoken);
                    assistant.setIsLogedIn(true);

                    // The next screen is ActRegister in both cases, and finish removes this screen
                    // so Back does not return to code entry.
                    Intent intent = new Intent(ActVerify.this, ActRegister.class);
                    startActivity(intent);
                    finish();

                    break;
                case "0":
                    MyApp.showErrorMessage("خطای سرور: " + response.get("Message").toString(), ActVerify.this);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lengths 0 and 1 get the "enter the code" message, lengths 2 to 4 and 6 or more get the
     * "invalid code" message, and only exactly 5 characters returns true.
     */
    private boolean validation(String code) {
        boolean isValidCode = false;
        if (code.isEmpty() || code.length() <= 1)
            MyApp.showErrorMessage(" کد فعال سازی را وارد کنید ", this);
        else if (code.length() != 5)
            MyApp.showErrorMessage("لطفا کد معتبر وارد کنید", this);
        else
            isValidCode = true;

        return isValidCode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag before stopping the queue keeps pending callbacks from running against
        // the destroyed activity.
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
