/*
 * Shows a modal, untitled dialog with a transparent background that holds an animated loading
 * indicator. Construct it with an activity, call start to display it and call stop to close it.
 */
package customeView;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.wang.avi.AVLoadingIndicatorView;

import ir.gardatia.aghleshgh.R;

public class LoadingBar {
    private Dialog dialog;
    private AVLoadingIndicatorView av;

    public LoadingBar(Activity activity) {
        dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading_bar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps cannot close it, so only stop removes it.
        dialog.setCancelable(false);
        av = dialog.findViewById(R.id.avi);
    }

    public void start() {
        av.show();
        dialog.show();
    }

    public void stop() {
        dialog.cancel();
    }
}
