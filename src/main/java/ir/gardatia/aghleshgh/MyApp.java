/*
 * Static helpers shared across screens: server base addresses, a toast for errors, and two yes/no
 * prompts that open the login screen on yes. It also holds a drawer content inflater and a
 * ping-based online check.
 */
package ir.gardatia.aghleshgh;

import activity.user.ActLogin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.IOException;

public class MyApp {
    public static final String TAG = "myTag";

    // Settings: a run points these (and the connection check's ping) at its own server.
    public static final String baseUrl = System.getProperty("baseUrl", "http://203.0.113.1:93");
    public static final String filesUrl = System.getProperty("filesUrl", "http://203.0.113.1:94/uploads/");

    public static void showErrorMessage(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks in Persian whether the user wants to register; yes starts ActLogin, no just closes the
     * prompt.
     */
    public static void showRegisterDialog(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("می خواهید ثبت نام کنید؟");
        alertDialogBuilder.setPositiveButton("بله", (dialogInterface, i) -> {
            context.startActivity(new Intent(context, ActLogin.class));
        });
        alertDialogBuilder.setNegativeButton("خیر", (arg0, arg1) -> {
            arg0.cancel();
        });
        alertDialogBuilder.show();
    }

    public static void addViewToNavAct(DrawerLayout drawer, int resId, Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's XML layout params are dropped. Index 0 puts the
        // view before the drawer's existing children.
        View contentView = inflater.inflate(resId, null, false);
        drawer.addView(contentView, 0);
    }

    /**
     * Same prompt shape as showRegisterDialog, but the message tells the user they were signed out
     * before asking about registering again.
     */
    public static void showTokenInvalid(Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("شما از سیستم خارج شدید \n مایل به ثبت نام مجدد هستید؟");
        alertDialogBuilder.setPositiveButton("بله", (dialogInterface, i) -> {
            context.startActivity(new Intent(context, ActLogin.class));
        });
        alertDialogBuilder.setNegativeButton("خیر", (arg0, arg1) -> {
            arg0.cancel();
        });
        alertDialogBuilder.show();
    }

    public static boolean userIsOnline() {
        boolean result = false;
        Runtime runtime = Runtime.getRuntime();
        try {
            // The command defaults to a single ping and can be replaced through the pingCommand
            // system property. waitFor blocks the calling thread until the process exits.
            Process ipProcess = runtime.exec(System.getProperty("pingCommand", "/system/bin/ping -c 1 8.8.8.8"));
            int exitValue = ipProcess.waitFor();

            // Only exit code 0 counts as online; a failed exec or an interrupted wait is caught
            // and leaves the result false.
            if (exitValue == 0) {
                result = true;

            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        return result;
    }
}
