/*
 * Lets the user set their first and last name and sends them to the server. During onCreate, init
 * wires the views. When Assistant reports a login with a non-empty token, init posts that token to
 * UserInformation and fills the two fields from the reply. The button's handler validates both
 * names and posts token, name and lastname to UpdateUser; on Status "1" it writes the names and a
 * registered flag through Assistant, shows a toast and closes. Both requests go through one Volley
 * queue under the tag "myTag", which onDestroy cancels.
 */
package activity.user;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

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

public class ActRegister extends AppCompatActivity {
    private TextInputEditText edtName, edtLastName;
    private MaterialButton btnSendModify;
    /**
     * Created in init and shared by both requests; onDestroy cancels its tagged requests and then
     * stops it.
     */
    private RequestQueue queue;
    private LoadingBar loadingBar;
    private Assistant assistant;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        init();
        listnears();
    }

    private void listnears() {
        btnSendModify.setOnClickListener(v -> {
            // Text is read at tap time, so a name typed over a prefilled value is what gets sent.
            String name = edtName.getText().toString();
            String lastname = edtLastName.getText().toString();

            if (validation(name, lastname)) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("token", assistant.getUserToken());

                    obj.put("name", name);
                    Log.e("name-->", name);
                    obj.put("lastname", lastname);
                    Log.e("lastname-->", lastname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendUpdateUserRequest(obj);
            }
        });
    }

    private void init() {
        edtName = findViewById(R.id.edt_name);
        edtLastName = findViewById(R.id.edt_last_name);

        loadingBar = new LoadingBar(this);
        assistant = new Assistant(this);
        queue = Volley.newRequestQueue(this);
        btnSendModify =  findViewById(R.id.btn_send_modify);

        // Without the login flag, or with an empty token, no lookup is made and the fields keep
        // whatever the layout gives them.
        if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("token",assistant.getUserToken());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            getUserInformation(obj);

        }

    }

    private void sendUpdateUserRequest(JSONObject obj) {
        String url = MyApp.baseUrl + "/api/User/UpdateUser";
        // Strips all whitespace from the URL, so stray spaces or a trailing newline in
        // MyApp.baseUrl never reach the request.
        url = url.replaceAll("\\s+","");
        loadingBar.start();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, obj, response -> {
            Log.e("response-->", "" + response);
            loadingBar.stop();
            handleUpdateResponse(response);
        }, error -> {
            Log.e("response-->", "error: " + error);
            loadingBar.stop();
            // The retry callback handed to ApiErrorHandler reposts the same obj, so a retry sends
            // the identical body and restarts the loading bar.
            ApiErrorHandler.apiErrorHandler(this, () -> {
                sendUpdateUserRequest(obj);
            });
        });
        jsonObjReq.setTag("myTag");
        queue.add(jsonObjReq);
    }

    private void handleUpdateResponse(JSONObject obj) {
        try {
            // Status is compared as text, so a numeric 1 and the string "1" both match. A missing
            // Status throws and is only printed, and values other than 1, 0 and 401 leave the
            // screen open with no feedback.
            String stat = obj.get("Status").toString();
            Log.e("Status-->", stat);
            if (stat.equals("1")) {
                //successfull
                saveInSharedPreferences();
            } else if (stat.equals("0")) {
                String message = obj.get("Message").toString();
                Log.e("error--> ", message);
                MyApp.showErrorMessage("خطای سرور: " + message, this);
            } else if (stat.equals("401")) {
                MyApp.showTokenInvalid(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveInSharedPreferences() {
        // Names are read from the fields again here rather than from the request body.
        assistant.setUserName(edtName.getText().toString());
        assistant.setUserLastName(edtLastName.getText().toString());
        assistant.setIsRegistered(true);
        Toast.makeText(this, "با موفقیت ثبت شد", Toast.LENGTH_SHORT).show();
        finish();
    }

    private boolean validation(String name, String lastName) {
        boolean status;
        // Each name needs at least two characters: "A" fails and "Al" passes. Only the first
        // failing field gets a message.
        if (name.isEmpty() || name.length() <= 1) {
            MyApp.showErrorMessage(" نام را وارد کنید ", this);
            status = false;
        } else if (lastName.isEmpty() || lastName.length() <= 1) {
            MyApp.showErrorMessage("نام خانوادگی را وارد کنید", this);
            status = false;
        } else{
            status = true;
        }
        return status;
    }


    private void getUserInformation(JSONObject obj) {
        String url = MyApp.baseUrl + "/api/User/UserInformation";
        url = url.replaceAll("\\s+","");
        loadingBar.start();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, obj, response -> {
            Log.e("userInformationRes-->", "" + response);
            loadingBar.stop();
            handleUserInfoResponse(response);

        }, error -> {
            Log.e("userInformationRes-->", "error: " + error);
            loadingBar.stop();
            ApiErrorHandler.apiErrorHandler(this, () -> {
                getUserInformation(obj);
            });
        });
        jsonObjReq.setTag("myTag");
        queue.add(jsonObjReq);
    }

    private void handleUserInfoResponse(JSONObject response) {
        try {
            // The fields are filled only when both keys exist and neither value reads as the text
            // "null", which is what getString gives for a JSON null.
            if (response.has("Name") && response.has("Lastname")) {
                if (!response.getString("Name").equals("null") && !response.getString("Lastname").equals("null")) {
                    Log.e("condition-->", "Ok");
                    edtName.setText(response.getString("Name"));
                    edtLastName.setText(response.getString("Lastname"));
                }
            } else if (response.has("Status") && response.getInt("Status") == 0) {
                MyApp.showErrorMessage("خطای سرور: " + response.getString("Message"), this);
            } else if (response.has("Status") && response.getInt("Status") == 401) {
                MyApp.showTokenInvalid(this);
            }
        } catch (JSONException e) {
            Log.e("userInformationRes-->", "parsingError: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue is null only if init never ran. Cancelling "myTag" first keeps pending callbacks
        // from reaching this finished activity, and stop then shuts the queue down.
        if (queue != null) {
            queue.cancelAll("myTag");
            queue.stop();
        }
    }
}
