/*
 * Builds a full-width, untitled no-internet dialog with a retry button on the given activity.
 * noInternetDialog shows it and returns it, or returns null when the activity is finishing.
 * Tapping retry runs the caller's callback and then dismisses the dialog.
 */
package helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ir.gardatia.aghleshgh.R;

public class SimpleDialogHelper {
    private Activity activity;

    public SimpleDialogHelper(Activity activity) {
        this.activity=activity;
    }





    public Dialog noInternetDialog(final OnRetryClicked onRetryClicked){
        // A finishing activity yields null with nothing shown, so callers must allow for a null
        // result.
        if (!activity.isFinishing()) {

            final Dialog dialog = new Dialog(activity);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The no-title feature must be requested before setContentView, since window features
            // cannot change once content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.model_network_dialog);

            dialog.setCancelable(false);
            dialog.show();
            TextView txtRetryNetwork=dialog.findViewById(R.id.txtRetryNetwork);
            txtRetryNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss, so the dialog is still on screen while it
                    // executes.
                    onRetryClicked.onClicked();
                    dialog.dismiss();
                }
            });
            setLayoutParams(dialog);
            return dialog;
        }
        return null;
    }

    /**
     * Copies the window's current attributes and overrides only width and height, so the dialog
     * spans the screen width and is as tall as its content.
     */
    private void setLayoutParams(Dialog dialog){
        WindowManager.LayoutParams layoutParams=new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width=WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public interface OnRetryClicked{
        void onClicked();
    }
}
