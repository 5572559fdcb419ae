/*
 * Drives the favourites, purchases and ticket screens end to end under Robolectric by clicking the
 * real views. Each test signs in its own phone number, so members never share favourites,
 * purchases or tickets. Data arrives asynchronously, so the tests wait on list adapters, visible
 * views or the server's request log before asserting. Guest and expired-token runs check that the
 * screens fall back to the sign-up or signed-out dialog. The last test also checks the loading
 * dialog while the server drops connections.
 */
package ir.gardatia.aghleshgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.app.ActHome;
import activity.file.ActFilesList;
import activity.product.ActDetail;
import activity.user.ActFancy;
import activity.user.ActMyTikets;
import activity.user.ActSendTiket;
import activity.user.ActUserBuys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ListsTest extends AppTest {

    /**
     * Reads the resource id the favourite icon's drawable was created from, through its
     * Robolectric shadow, so the filled and empty hearts are told apart by resource rather than by
     * pixels.
     */
    private static int heart(ActDetail detail) {
        return shadowOf(((ImageView) detail.findViewById(R.id.img_favorite)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The view exists as soon as the activity is laid out, but its adapter is set only once the
     * data has loaded, so callers count rows only after this wait.
     */
    private static RecyclerView list(Activity a, int id) throws Exception {
        RecyclerView list = a.findViewById(id);
        waitFor("list", () -> list.getAdapter() != null);
        return list;
    }

    /**
     * An empty list shows txt_empty instead of rows; waiting until it turns VISIBLE confirms the
     * screen finished with nothing to list.
     */
    private static void emptyText(Activity a) throws Exception {
        waitFor("empty text", () -> a.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
    }

    /**
     * One view, lin_favorite, toggles the package in and out of the favourites; the icon flips
     * between ic_favorite and ic_heart_null, and each change raises its own toast.
     */
    @Test
    public void heartAddsAndRemovesTheFavourite() throws Exception {
        // Before any login, tapping the heart only asks whether the user wants to register.
        ActDetail guest = openPackage(1, -1);
        guest.findViewById(R.id.lin_favorite).performClick();
        assertEquals("می خواهید ثبت نام کنید؟", dialogText());

        login("09122000001");
        ActDetail detail = openPackage(1, -1);
        // The click waits until the ObjectInfo request has been made and settle() has run, so the
        // heart shows the loaded favourite state before the test toggles it.
        waitFor("object info", () -> server().requests.contains("/api/User/ObjectInfo"));
        settle();
        detail.findViewById(R.id.lin_favorite).performClick();
        waitFor("added", () -> heart(detail) == R.drawable.ic_favorite);
        assertEquals("به لیست علاقمندی ها اضافه شد", toast());
        detail.findViewById(R.id.lin_favorite).performClick();
        waitFor("removed", () -> heart(detail) == R.drawable.ic_heart_null);
        assertEquals("از لیست علاقمندی ها حذف شد", toast());
    }

    @Test
    public void favouritesOpenFilesWhenBoughtAndTheDetailOtherwise() throws Exception {
        // A new member has no favourites, so the first visit must end on the empty text.
        login("09122000002");
        ActHome home = home();
        choose(home, R.id.nav_user_fancies);
        emptyText(next(home, ActFancy.class));

        // Favourites and the purchase are set up through the API, not the UI. Compared with the
        // false call in the next test, the last argument of buy decides whether the purchase
        // counts as paid.
        api("/api/User/AddFancy", new JSONObject().put("ObjectId", 101));
        api("/api/User/AddFancy", new JSONObject().put("ObjectId", 201));
        buy(101, 150000, true);
        // The drawer item is chosen again so that a new ActFancy starts and loads the updated
        // list; the first instance still shows the empty state.
        choose(home, R.id.nav_user_fancies);
        ActFancy fancy = next(home, ActFancy.class);
        RecyclerView cards = list(fancy, R.id.recycler_favorities);
        assertEquals(2, cards.getAdapter().getItemCount());
        // Row 0 is package 101, the first one added, and its price is shown with the rial suffix.
        assertEquals("قصه های شب", rowText(cards, 0, R.id.txt_name));
        assertEquals("150000 ریال", rowText(cards, 0, R.id.txt_price));

        // The card button branches on ownership: the paid package 101 opens its five files, while
        // the unbought 201 opens its detail page.
        row(cards, 0, R.id.btn_flat).performClick();
        ActFilesList files = next(fancy, ActFilesList.class);
        assertEquals(5, list(files, R.id.recycle_files_list).getAdapter().getItemCount());
        row(cards, 1, R.id.btn_flat).performClick();
        ActDetail detail = next(fancy, ActDetail.class);
        assertEquals("ارتباط موثر", text(detail, R.id.txt_name));
    }

    @Test
    public void purchasesListOnlyPaidOnesAndOpenTheirFiles() throws Exception {
        login("09122000003");
        // This purchase is left unpaid, so the bought-items list must still come up empty.
        buy(101, 150000, false);
        ActHome home = home();
        choose(home, R.id.nav_boughtItems);
        emptyText(next(home, ActUserBuys.class));

        // Only the paid purchase of 201 is listed, so the count is 1, not 2.
        buy(201, 250000, true);
        choose(home, R.id.nav_boughtItems);
        ActUserBuys buys = next(home, ActUserBuys.class);
        RecyclerView cards = list(buys, R.id.res_user_buys);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("ارتباط موثر", rowText(cards, 0, R.id.txt_name));
        row(cards, 0, R.id.btn_flat).performClick();
        ActFilesList files = next(buys, ActFilesList.class);
        assertEquals("جزوه", rowText(list(files, R.id.recycle_files_list), 0, R.id.txt_name));
    }

    @Test
    public void ticketsNewestFirstAndANewTicket() throws Exception {
        login("09122000004");
        ActHome home = home();
        choose(home, R.id.nav_Send_suggest);
        // The ticket list gets its own controller, built from the intent the home screen started,
        // so the test can pause and resume this same instance later.
        ActivityController<ActMyTikets> controller = Robolectric.buildActivity(ActMyTikets.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ActMyTikets tikets = controller.get();
        emptyText(tikets);

        RecyclerView rows = tikets.findViewById(R.id.all_comments_recycler);
        String[] titles = {"اول", "دوم"};
        // Each pass files one ticket and waits for the send screen to finish. It then resumes the
        // list and waits for exactly i + 1 rows. count is a separate local because the lambda
        // needs an effectively final value.
        for (int i = 0; i < titles.length; i++) {
            String title = titles[i];
            int count = i + 1;
            tikets.findViewById(R.id.fab_add_tiket).performClick();
            ActSendTiket send = next(tikets, ActSendTiket.class);
            type(send, R.id.edt_title, title);
            type(send, R.id.edt_description, "توضیح " + title);
            send.findViewById(R.id.btn_send_tiket).performClick();
            waitFor("sent", send::isFinishing);
            assertEquals("تیکت ارسال شد. منتظر تماس کارشناس بمانید", toast());
            // Pausing and resuming the list mimics returning to it from the send screen, and the
            // test relies on this to make it show the new ticket.
            controller.pause().resume();
            waitFor("tickets", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == count);
            assertEquals(View.VISIBLE, rows.getVisibility());
        }
        // After two tickets the second one sits at row 0 and the first at row 1, so the list puts
        // the newest first.
        assertEquals("دوم", rowText(rows, 0, R.id.txt_title));
        assertEquals("توضیح دوم", rowText(rows, 0, R.id.txt_description));
        assertEquals("اول", rowText(rows, 1, R.id.txt_title));
    }

    @Test
    public void ticketChecksAndServerErrors() throws Exception {
        // Even with an expired token, the on-device checks run first, in order: an empty title,
        // then an empty description. Only the third click, with both filled, reaches the server,
        // which answers signed out.
        loggedInWithToken("expired");
        ActSendTiket send = start(ActSendTiket.class, new Intent());
        send.findViewById(R.id.btn_send_tiket).performClick();
        assertEquals("عنوان تیکت را وارد کنید", toast());
        type(send, R.id.edt_title, "عنوان");
        send.findViewById(R.id.btn_send_tiket).performClick();
        assertEquals("توضیحات تیکت را پر کنید", toast());
        type(send, R.id.edt_description, "متن");
        send.findViewById(R.id.btn_send_tiket).performClick();
        signedOutDialog("NewSuggest");

        // Each list screen opened with the expired token must show the signed-out dialog.
        // ShadowDialog.reset() drops the previous screen's dialog so each check sees only the new
        // one.
        for (Class<? extends Activity> screen : new Class[]{ActFancy.class, ActUserBuys.class, ActMyTikets.class}) {
            ShadowDialog.reset();
            start(screen, new Intent());
            signedOutDialog(screen.getSimpleName());
        }

        login("09122000005");
        // Whitespace-only fields pass the app's own empty checks, so the rejection comes from the
        // server, and its message appears in the toast with the server-error prefix.
        ActSendTiket blank = start(ActSendTiket.class, new Intent());
        type(blank, R.id.edt_title, " ");
        type(blank, R.id.edt_description, " ");
        blank.findViewById(R.id.btn_send_tiket).performClick();
        waitFor("toast", () -> "خطای سرور: عنوان و توضیحات تیکت را وارد کنید".equals(toast()));

        ActHome home = home();
        // While connections are dropped, opening the ticket list must show the loading dialog
        // holding the avi spinner and close it once the request fails. The finally block lets
        // later requests be answered again.
        server().unreachable = true;
        try {
            ShadowDialog.reset();
            choose(home, R.id.nav_Send_suggest);
            next(home, ActMyTikets.class);
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.findViewById(R.id.avi) != null);
            waitFor("loading dialog closed", () -> !loading.isShowing());
        } finally {
            server().unreachable = false;
        }
    }
}
