/*
 * Reads and writes the signed-in user's state in the private "User" SharedPreferences file: login
 * and registration flags, token, and first and last name. Each setter opens its own editor and
 * commits just one key. Each getter reads one key with a false or empty-string default.
 */
package tool;

import android.content.Context;
import android.content.SharedPreferences;

public class Assistant {

    private Context context;

    public Assistant(Context context) {
        this.context=context;
    }


    public void setIsLogedIn(Boolean isLogedIn) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", Context.MODE_PRIVATE).edit();

        editor.putBoolean("login", isLogedIn);
        // commit writes synchronously on the calling thread; its boolean result is ignored here.
        editor.commit();
    }

    public void setUserToken(String usertoken) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        editor.putString("token", usertoken);
        editor.commit();
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public void setUserLastName(String userLastName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", Context.MODE_PRIVATE).edit();
        editor.putString("lastName", userLastName);
        editor.commit();
    }

    public boolean getIsLogedIn() {
        // Returns false when the key was never written, for example on a fresh install before
        // setIsLogedIn is called.
        return context.getSharedPreferences("User", Context.MODE_PRIVATE).getBoolean("login", false);
    }
    public String getUserName() {
        return context.getSharedPreferences("User", Context.MODE_PRIVATE).getString("userName", "");
    }
    public String getUserLastName() {
        return context.getSharedPreferences("User", Context.MODE_PRIVATE).getString("lastName", "");
    }

    public String getUserToken() {
        // Returns the empty string when no token has been stored.
        return context.getSharedPreferences("User", Context.MODE_PRIVATE).getString("token", "");
    }

    public boolean getIsRegistered() {
        // Kept apart from the login flag under its own key, so the two flags can differ.
        return context.getSharedPreferences("User", Context.MODE_PRIVATE).getBoolean("register", false);
    }

    public void setIsRegistered(Boolean isRegistered) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", Context.MODE_PRIVATE).edit();

        editor.putBoolean("register", isRegistered);
        editor.commit();
    }

}
