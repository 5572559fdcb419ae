package tool;

import android.content.Context;
import android.content.SharedPreferences;

public class Assistant {

    private Context context;

    public Assistant(Context context) {
        this.context=context;
    }


    public void setIsLogedIn(Boolean isLogedIn) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", 0).edit();

        editor.putBoolean("login", isLogedIn);
        editor.commit();
    }

    public void setUserToken(String usertoken) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", 0).edit();
        editor.putString("token", usertoken);
        editor.commit();
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", 0).edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public void setUserLastName(String userLastName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", 0).edit();
        editor.putString("lastName", userLastName);
        editor.commit();
    }

    public boolean getIsLogedIn() {
        SharedPreferences mPrefs = context.getSharedPreferences("User", 0);
        boolean mIsLogedIn = mPrefs.getBoolean("login", false);
        return mIsLogedIn;
    }
    public String getUserName() {
        SharedPreferences mPrefs = context.getSharedPreferences("User", 0);
        String mIsuserName = mPrefs.getString("userName", "");
        return mIsuserName;
    }
    public String getUserLastName() {
        SharedPreferences mPrefs = context.getSharedPreferences("User", 0);
        String mIsuserLastName = mPrefs.getString("lastName", "");
        return mIsuserLastName;
    }

    public String getUserToken() {
        SharedPreferences mPrefs = context.getSharedPreferences("User", 0);
        String mToken = mPrefs.getString("token", "");
        return mToken;
    }

    public boolean getIsRegistered() {
        SharedPreferences mPrefs = context.getSharedPreferences("User", 0);
        boolean mIsRegistered = mPrefs.getBoolean("register", false);
        return mIsRegistered;
    }

    public void setIsRegistered(Boolean isRegistered) {
        SharedPreferences.Editor editor = context.getSharedPreferences("User", 0).edit();

        editor.putBoolean("register", isRegistered);
        editor.commit();
    }

}
