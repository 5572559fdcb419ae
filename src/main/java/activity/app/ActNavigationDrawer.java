/*
 * Provides a base activity with a right-to-left navigation drawer that subclasses extend, adding
 * their own content into mDrawerLayout and using the protected title, back and favorite views.
 * onCreate picks a layout by API level, wires the NavigationView listener, finds the views and, on
 * old devices, hooks imgNavigation to open the drawer. Menu taps start the user activities or show
 * confirmation dialogs, and several items require a stored login token read through Assistant.
 * onResume rebuilds the header name and menu visibility from that same stored state, so changes
 * made in other screens show on return.
 */
package activity.app;

import activity.user.ActFancy;
import activity.user.ActLogin;
import activity.user.ActMyTikets;
import activity.user.ActRegister;
import activity.user.ActSendSMS;
import activity.user.ActUserBuys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ir.gardatia.aghleshgh.MyApp;
import ir.gardatia.aghleshgh.R;

import tool.Assistant;

public class ActNavigationDrawer extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Protected so subclasses can set their own title and show or wire the back and favorite
     * controls; all of these are assigned in init().
     */
    protected AppCompatTextView txtAppTitle;
    private AppCompatImageView imgNavigation;
    /**
     * Besides the layout choice, this flag decides which drawer edge onNavigationItemSelected
     * closes and whether init() sets up the action bar home button.
     */
    private boolean jellyBean = false;
    protected DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private Toolbar mainToolbar;
    private Assistant assistant;
    protected LinearLayout linFavorite;
    protected LinearLayout linBack;
    protected AppCompatImageView imgFavorite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 16 and lower a separate layout is used. There jellyBean moves the drawer to the
        // END edge, and imgNavigation opens it instead of the action bar home button.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            Log.e("JELLY_BEAN", "OK");
            setContentView(R.layout.jelly_bean);
            jellyBean = true;
        } else {
            setContentView(R.layout.act_navigation_drawer);
        }
        // Order matters: init() needs the layout to be set, and listnears() uses imgNavigation and
        // mDrawerLayout, which init() assigns.
        setNavigationViewListener();
        init();
        listnears();
    }

    private void listnears() {
        if (jellyBean) {
            imgNavigation.setOnClickListener(view -> mDrawerLayout.openDrawer(Gravity.END));
        }
    }

    private void init() {
        txtAppTitle = findViewById(R.id.txt_app_title);
        imgNavigation = findViewById(R.id.img_navigation);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Forcing RTL mirrors the drawer, so GravityCompat.START, used on newer devices, is the
        // right-hand edge.
        ViewCompat.setLayoutDirection(mDrawerLayout, ViewCompat.LAYOUT_DIRECTION_RTL);
        mainToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mainToolbar);
        ActionBar actionbar = getSupportActionBar();

        // Only with the newer layout does the home button act as the drawer toggle;
        // onOptionsItemSelected opens the START drawer when it is tapped.
        if (!jellyBean) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeAsUpIndicator(R.drawable.ic_menu);
        }
        // Assistant is the store that the menu handler and onResume read for login state, token
        // and names, and that showExitAccountDialog clears.
        assistant = new Assistant(this);
        linFavorite = findViewById(R.id.lin_favorite);
        imgFavorite = findViewById(R.id.img_favorite);
        linBack = findViewById(R.id.lin_back);

    }

    private void setNavigationViewListener() {
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }


    /**
     * Dispatches a drawer tap by item id. Whatever the item, it then closes the drawer on the edge
     * matching the layout in use, and returns true so the NavigationView shows the item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.nav_login_register:
                intent = new Intent(this, ActLogin.class);
                // CLEAR_TOP reuses an instance of the target already in the task, removing the
                // activities above it instead of stacking a duplicate.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.nav_exit_account:
                // When not logged in, this item does nothing except close the drawer; onResume
                // hides it in that state.
                if (assistant.getIsLogedIn()) {
                    showExitAccountDialog();
                    break;
                }
                break;
            case R.id.nav_exit_app:
                showExitAppDialog();
                break;
            case R.id.nav_update_user:
                intent = new Intent(this, ActRegister.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.nav_user_fancies:
                // The four gated items share one test: logged in and a non-empty token. Otherwise
                // MyApp.showRegisterDialog is shown instead of opening the screen.
                if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
                    intent = new Intent(this, ActFancy.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    MyApp.showRegisterDialog(this);
                }
                break;
            case R.id.nav_boughtItems:
                if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
                    intent = new Intent(this, ActUserBuys.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    MyApp.showRegisterDialog(this);
                }
                break;
            case R.id.nav_Send_suggest:
                if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
                    intent = new Intent(this, ActMyTikets.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    MyApp.showRegisterDialog(this);
                }
                break;
            case R.id.nav_Send_invite_sms:
                if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
                    intent = new Intent(this, ActSendSMS.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    MyApp.showRegisterDialog(this);
                }
                break;
        }
        if (!jellyBean)
            mDrawerLayout.closeDrawer(GravityCompat.START);
        else
            mDrawerLayout.closeDrawer(Gravity.END);
        return true;
    }

    /**
     * Asks for confirmation, then sends the user to the home screen with NEW_TASK and finishes
     * this activity.
     */
    private void showExitAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("می خواهید از برنامه خارج شوید؟");
        builder.setPositiveButton("بله", (dialog, which) -> {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();

        });

        builder.setNegativeButton("خیر", (dialog, which) -> {
            dialog.cancel();
        });
        builder.show();
    }


    /**
     * On confirmation, clears the stored name, token and last name and both flags, then restarts
     * from ActSplash, which reloads categories before opening ActHome. With the token empty, every
     * gated item falls back to the register dialog.
     */
    private void showExitAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("می خواهید از حساب کاربریتان خارج شوید؟");
        builder.setPositiveButton("بله", (dialog, which) -> {
            assistant.setUserName("");
            assistant.setUserToken("");
            assistant.setUserLastName("");
            assistant.setIsRegistered(false);
            assistant.setIsLogedIn(false);
            Intent intent = new Intent(getApplicationContext(), ActSplash.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });

        builder.setNegativeButton("خیر", (dialog, which) -> {
            dialog.cancel();
        });
        builder.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This id comes from the action bar home button, which init() shows as a menu icon on
            // newer devices.
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        View hView = navigationView.getHeaderView(0);
        TextView txtUserName = hView.findViewById(R.id.txt_user_name);
        Menu navMenu = navigationView.getMenu();
        if (assistant.getIsLogedIn() && !assistant.getUserToken().equals("")) {
            navMenu.findItem(R.id.nav_login_register).setVisible(false);
            navMenu.findItem(R.id.nav_update_user).setVisible(true);
            navMenu.findItem(R.id.nav_exit_account).setVisible(true);
            // A registered user shows first and last name joined by a space; a logged-in user who
            // has not registered gets placeholder text.
            if (assistant.getIsRegistered()) {
                txtUserName.setText(assistant.getUserName() + " " + assistant.getUserLastName());
            } else {
                txtUserName.setText("نام وارد نشده");
            }
        } else {
            navMenu.findItem(R.id.nav_update_user).setVisible(false);
            navMenu.findItem(R.id.nav_login_register).setVisible(true);
            navMenu.findItem(R.id.nav_exit_account).setVisible(false);
            txtUserName.setText("کاربر وارد نشده");
        }
    }
}
