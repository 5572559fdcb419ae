package ir.gardatia.aghleshgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import activity.app.ActHome;
import activity.app.ActSplash;
import activity.product.ActDetail;
import activity.product.ActProduct;
import activity.product.ActSubCat;
import activity.user.ActLogin;
import activity.user.ActRegister;
import activity.user.ActVerify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import tool.Assistant;

/** Starts the server stand-in once and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static StubServer server;

    @Before
    public void startServer() {
        server();
    }

    protected static StubServer server() {
        try {
            if (server == null) server = new StubServer(Integer.getInteger("stub.port"), "stubs/server");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server;
    }

    /** Runs the main looper, as the device would, until {@code done} or ten seconds pass. */
    protected static void waitFor(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /** Starts the screen that {@code from} asked for, as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
        Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The launcher's start: the splash, then home with its categories. */
    protected static ActHome home() throws Exception {
        ActHome home = next(Robolectric.buildActivity(ActSplash.class).setup().get(), ActHome.class);
        waitFor("categories", () -> ((RecyclerView) home.findViewById(R.id.recycler_view_cat)).getAdapter() != null);
        return home;
    }

    /** Opens a package's detail as a user does: home, the category (and sub-category), the first card. */
    protected static ActDetail openPackage(int category, int subCategory) throws Exception {
        ActHome home = home();
        row(home.findViewById(R.id.recycler_view_cat), category, 0).performClick();
        Activity from = home;
        if (subCategory >= 0) {
            from = next(home, ActSubCat.class);
            row(from.findViewById(R.id.res_sub_cat), subCategory, R.id.btn_flat).performClick();
        }
        ActProduct products = next(from, ActProduct.class);
        row(products.findViewById(R.id.res_product), 0, R.id.btn_flat).performClick();
        return next(products, ActDetail.class);
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    protected static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        waitFor("settle", () -> System.currentTimeMillis() > end);
    }

    protected static void loggedInWithToken(String token) {
        Assistant assistant = new Assistant(RuntimeEnvironment.getApplication());
        assistant.setUserToken(token);
        assistant.setIsLogedIn(true);
    }

    /** Logs {@code phone} in through ActLogin and ActVerify with the code the server sent by SMS. */
    protected static ActRegister login(String phone) throws Exception {
        return login(start(ActLogin.class, new Intent()), phone);
    }

    protected static ActRegister login(ActLogin login, String phone) throws Exception {
        type(login, R.id.edt_phone, phone);
        login.findViewById(R.id.btn_login).performClick();
        ActVerify verify = next(login, ActVerify.class);
        String sms = server().sms.get(server().sms.size() - 1);
        assertTrue(sms.startsWith(phone));
        type(verify, R.id.edt_code, sms.substring(sms.length() - 5));
        verify.findViewById(R.id.btn_verify).performClick();
        return next(verify, ActRegister.class);
    }

    /** Calls the server as another client would, with the member's stored token. */
    protected static JSONObject api(String path, JSONObject body) throws Exception {
        body.put("Token", new Assistant(RuntimeEnvironment.getApplication()).getUserToken());
        HttpURLConnection c = (HttpURLConnection) new URL(MyApp.baseUrl + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Buys a package as another client of the member would; only the test marks it paid. */
    protected static void buy(int id, int price, boolean paid) throws Exception {
        JSONObject answer = api("/api/User/Buy", new JSONObject().put("Objects",
                new JSONArray().put(new JSONObject().put("ObjectId", id).put("Price", price))));
        if (paid) server().markPaid(answer.getJSONObject("Data").getInt("Id"));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static NavigationView drawer(Activity a) {
        return a.findViewById(R.id.nav_view);
    }

    /** Chooses a drawer item, as a tap on it does. */
    protected static void choose(Activity a, int item) {
        drawer(a).getMenu().performIdentifierAction(item, 0);
    }

    protected static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits for the signed-out dialog that a 401 answer shows. */
    protected static void signedOutDialog(String on) throws Exception {
        waitFor("signed-out dialog on " + on, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("شما از سیستم خارج شدید \n مایل به ثبت نام مجدد هستید؟", dialogText());
    }

    /** The intent with which a list opens the detail of a package, here one the server lacks. */
    protected static Intent unknownPackage() {
        return new Intent().putExtra("id", "999").putExtra("name", "x").putExtra("comment", "x")
                .putExtra("objGroup", "{\"Image\":\"pack.png\"}").putExtra("price", "1").putExtra("groupid", "2");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void yes() {
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Waits until the list shows row {@code row} and gives its view with {@code id}. */
    protected static View row(RecyclerView list, int row, int id) throws Exception {
        waitFor("row " + row, () -> list.getLayoutManager().findViewByPosition(row) != null);
        View item = list.getLayoutManager().findViewByPosition(row);
        return id == 0 ? item : item.findViewById(id);
    }

    protected static String rowText(RecyclerView list, int row, int id) throws Exception {
        return ((TextView) row(list, row, id)).getText().toString();
    }
}
