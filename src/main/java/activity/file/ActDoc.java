/*
 * Displays the static act_doc layout and has no other behavior.
 */
package activity.file;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ir.gardatia.aghleshgh.R;

public class ActDoc extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_doc);
    }
}
