/*
 * Invite screen shown inside the navigation drawer: the user enters a phone number, which is
 * checked for exactly 11 characters and posted with the user's token to SendInviteSMS. On Status
 * "1" a toast is shown and the screen closes; Status 0 shows the server's message and 401 goes to
 * MyApp.showTokenInvalid. The Volley queue is created in init and its "myTag" requests are
 * cancelled in onDestroy.
 */
package activity.user;

import activity.app.ActNavigationDrawer;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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

public class ActSendSMS extends ActNavigationDrawer {
    private TextInputEditText edtPhone;
    private MaterialButton btnSendSms;
    private String phoneNumber;
    private RequestQueue queue;
    private LoadingBar loadingBar;
    private Assistant assistant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's layout is added into the drawer layout set up by ActNavigationDrawer, whose
        // txtAppTitle and linBack are used in init.
        MyApp.addViewToNavAct(mDrawerLayout, R.layout.act_send_sms, this);
        init();
        listnears();
    }

    private void init() {
        txtAppTitle.setText("دعوت از دوستان");
        linBack.setVisibility(View.VISIBLE);
        edtPhone = findViewById(R.id.edt_phone);
        btnSendSms = findViewById(R.id.btn_login);
        loadingBar = new LoadingBar(this);
        queue = Volley.newRequestQueue(this);
        assistant = new Assistant(this);
    }

    private void listnears() {
        btnSendSms.setOnClickListener(v -> {
            // The text is also kept in the phoneNumber field, overwritten on each tap.
            phoneNumber = edtPhone.getText().toString();
            if (validation(phoneNumber)) {
                JSONObject sendingObj = new JSONObject();
                try {
                    sendingObj.put("phone", phoneNumber);
                    // This endpoint takes the token under "Token" with a capital T, unlike the
                    // lowercase "token" that ActRegister sends.
                    sendingObj.put("Token", assistant.getUserToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendInviteRequest(sendingObj);
            }
        });
        linBack.setOnClickListener(view -> finish());
    }

    private void sendInviteRequest(JSONObject obj) {
        String url = MyApp.baseUrl + "/api/User/SendInviteSMS";
        url = url.replaceAll("\\s+","");
        loadingBar.start();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, obj, response -> {
            Log.e("sendInviteRes-->", "" + response);
            loadingBar.stop();
            handleInviteResponse(response);
        }, error -> {
            Log.e("sendInviteRes-->", "Error: " + error);
            loadingBar.stop();
            // Retrying reposts the same JSON object, so the same number is invited again.
            ApiErrorHandler.apiErrorHandler(this, () -> {
                sendInviteRequest(obj);
            });
        });
        jsonObjReq.setTag("myTag");
        queue.add(jsonObjReq);
    }

    private void handleInviteResponse(JSONObject obj) {
        Log.e("sendInviteRes-->", "" + obj);
        try {
            // Status is compared as text, so 1 and "1" both match; any other value leaves the
            // screen open without a message.
            String stat = obj.get("Status").toString();
            if (stat.equals("1")) {
                Log.e("sendCode-->", "Ok");
                Toast.makeText(this, "پیامک با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
                finish();
            } else if (stat.equals("0")) {
                MyApp.showErrorMessage("خطای سرور: " + obj.get("Message").toString(), this);
            } else if (stat.equals("401")) {
                MyApp.showTokenInvalid(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean validation(String phone) {
        boolean status;
        // Only length is checked, not digits: an empty or one-character entry asks for a number,
        // "1234567890" (10 characters) is rejected as invalid, and any 11 characters pass.
        if (phone.isEmpty() || phone.length() <= 1) {
            MyApp.showErrorMessage(" شماره تلفن را وارد کنید ", this);
            status = false;
        } else {
            if(phone.length() != 11) {
                MyApp.showErrorMessage("لطفا شماره معتبر وارد کنید", this);
                status = false;
            } else {
                status = true;
            }
        }
        return status;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (queue != null) {
            // Cancelling the tag before stop keeps a late invite response from toasting or
            // finishing on a destroyed activity.
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
