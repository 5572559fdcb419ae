/*
 * After a failed request, checks connectivity. When there is none, it shows the no-internet dialog
 * on the UI thread and hands the caller's retry callback to that dialog's retry button.
 */
package helper;

import android.app.Activity;

public class ApiErrorHandler {

    public static ConnectionDetector cd;


    public static void apiErrorHandler(Activity activity,OnErrorRetry onErrorRetry){
        cd= new ConnectionDetector(activity);
        if(!cd.isConnectingToInternet()){
            // A null or finishing activity is skipped, so nothing is shown and the retry callback
            // never runs.
            if(activity!=null&&!activity.isFinishing()){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SimpleDialogHelper(activity).noInternetDialog(new SimpleDialogHelper.OnRetryClicked() {
                            @Override
                            public void onClicked() {
                                onErrorRetry.onRetry();
                            }
                        });
                    }
                });
            }
        }
    }


    public interface OnErrorRetry{
        void onRetry();
    }
}
