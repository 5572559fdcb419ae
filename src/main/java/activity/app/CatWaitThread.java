/*
 * Waits off the main thread until ActHome.allCats holds text, then hands it to the main thread to
 * parse. The posted runnable sends a non-object reply, such as an array, to
 * ActHome.handleCatResponse to build the grid. An object with Status 0 shows its Message as a
 * server error, and Status 401 shows the invalid-token screen. The handler must be bound to the
 * main looper, because the posted code updates views.
 */
package activity.app;

import android.os.Handler;

import ir.gardatia.aghleshgh.MyApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class CatWaitThread extends Thread {
    /**
     * Kept so the posted code can call handleCatResponse and use the activity as the context for
     * error dialogs.
     */
    final ActHome home;
    final Handler handler;

    CatWaitThread(ActHome home, Handler handler) {
        this.home = home;
        this.handler = handler;
    }

    @Override
    public void run() {
        // busy-wait until the categories response has arrived
        while (ActHome.allCats.equals("")) ;
        // notify the handler that we finished our task
        handler.post(() -> {
            // ui changes
            try {
                // allCats is read again inside the runnable, so it uses the value present when the
                // main thread runs the code.
                String res = ActHome.allCats;
                Object json = new JSONTokener(res).nextValue();
                // Same dispatch as ActHome.getCategoryObjects: a non-object reply is data, and an
                // object carries a status.
                if (!(json instanceof JSONObject)) {

                    home.handleCatResponse(ActHome.allCats);
                } else {
                    JSONObject jsonResponse = new JSONObject(ActHome.allCats);
                    if (jsonResponse.has("Status") && jsonResponse.getInt("Status") == 0) {
                        MyApp.showErrorMessage("خطای سرور: " + jsonResponse.getString("Message"), home);
                    } else if (jsonResponse.has("Status") && jsonResponse.getInt("Status") == 401) {
                        MyApp.showTokenInvalid(home);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }
}
