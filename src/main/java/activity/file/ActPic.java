/*
 * Displays one image whose address comes from the JSON "file" intent extra, loading it with Glide
 * into the layout's main image view. A placeholder drawable shows until the image arrives; if the
 * extra cannot be parsed, the stack trace is printed and no load is started.
 */
package activity.file;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import ir.gardatia.aghleshgh.R;

import model.MyFile;

import org.json.JSONException;
import org.json.JSONObject;

public class ActPic extends AppCompatActivity {
    private AppCompatImageView imgMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pic);
        imgMain=findViewById(R.id.img_main);
        String file = getIntent().getStringExtra("file");
        Log.e("fileExtra-->",file);
        try {
            JSONObject obj = new JSONObject(file);
            // fileId, address and type must be present or the JSONException skips the image load;
            // fileName is optional through optString.
            MyFile imageFile = new MyFile(obj.getInt("fileId"), obj.getString("address"), obj.getString("type"), obj.optString("fileName"));
            loadImageWithGlide(imageFile.getAddress(),imgMain);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Glide.with(this) ties the request to the activity lifecycle, and the placeholder is set as a
     * default option on that request manager before the address is loaded.
     */
    private void loadImageWithGlide(String address, AppCompatImageView image) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_logo_loading);
        Glide.with(this)
                .applyDefaultRequestOptions(options)
                .load(address)
                .into(image);
    }
}
