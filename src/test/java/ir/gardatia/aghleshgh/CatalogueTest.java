/*
 * Robolectric tests of the catalogue screens, run through the AppTest helpers against the shared
 * test server. They cover browsing categories, sub-categories and packages; the exit and update
 * dialogs; the guide and about pages; package detail for guests and members; comments; and the
 * toast or signed-out dialog each screen shows when the server fails or rejects the token. Each
 * test either starts from the launcher flow or starts a screen directly with the intent extras it
 * reads. Server state is shared between tests, so a test that changes the version restores it in a
 * finally block, and each login uses its own phone number.
 */
package ir.gardatia.aghleshgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.app.ActGuide;
import activity.app.ActHome;
import activity.app.ActInfo;
import activity.app.ActSplash;
import activity.file.ActFilesList;
import activity.product.ActComments;
import activity.product.ActDetail;
import activity.product.ActProduct;
import activity.product.ActSubCat;
import activity.user.ActLogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class CatalogueTest extends AppTest {

    @Test
    public void categoryWithSubCategoriesOpensThemAndTheirPackages() throws Exception {
        ActHome home = home();
        // Row 0 of the category grid has sub-categories, so the click leads to ActSubCat rather
        // than ActProduct.
        row(home.findViewById(R.id.recycler_view_cat), 0, 0).performClick();
        ActSubCat sub = next(home, ActSubCat.class);
        assertEquals("کودکان", text(sub, R.id.txt_app_title));
        RecyclerView rows = sub.findViewById(R.id.res_sub_cat);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("داستان", rowText(rows, 0, R.id.txt_name));
        // The thumbnail loads asynchronously, so the test waits for a drawable before checking
        // that the request log holds the sub-category image path.
        ImageView image = (ImageView) row(rows, 0, R.id.img_productThumbnail);
        waitFor("image", () -> image.getDrawable() != null);
        assertTrue(server().requests.contains("/img/sub.png"));

        // Clicking the second sub-category's button opens its product list, which holds exactly
        // one card.
        row(rows, 1, R.id.btn_flat).performClick();
        ActProduct products = next(sub, ActProduct.class);
        RecyclerView cards = products.findViewById(R.id.res_product);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("نقاشی با آبرنگ", rowText(cards, 0, R.id.txt_name));
        // The price label is the raw number from the server followed by the currency word.
        assertEquals("90000 ریال", rowText(cards, 0, R.id.txt_price));
        assertEquals("آموزش گام به گام نقاشی", rowText(cards, 0, R.id.txt_comment));
    }

    @Test
    public void categoryWithoutSubCategoriesLoadsItsPackagesOrTheEmptyText() throws Exception {
        ActHome home = home();
        RecyclerView grid = home.findViewById(R.id.recycler_view_cat);
        // Row 1 has no sub-categories, so it goes straight to ActProduct with a filled list and
        // the empty text hidden.
        row(grid, 1, 0).performClick();
        ActProduct products = next(home, ActProduct.class);
        assertEquals("ارتباط موثر", rowText(products.findViewById(R.id.res_product), 0, R.id.txt_name));
        assertEquals(View.GONE, products.findViewById(R.id.txt_empty).getVisibility());

        // Row 2 has no packages, so the list gets no adapter and the empty text becomes visible.
        // This only happens after the request answers, hence the wait.
        row(grid, 2, 0).performClick();
        ActProduct none = next(home, ActProduct.class);
        waitFor("empty text", () -> none.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
        assertNull(((RecyclerView) none.findViewById(R.id.res_product)).getAdapter());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        ActHome home = home();
        // Back on home shows a confirmation dialog instead of leaving at once.
        home.onBackPressed();
        assertEquals("می خواهید از برنامه خارج شوید؟", dialogText());
        yes();
        // Confirming finishes home and starts the system home screen, as the CATEGORY_HOME intent
        // shows.
        assertTrue(home.isFinishing());
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void updateDialogShowsOnlyWhenTheVersionIsNotCurrent() throws Exception {
        // While the server's version is current, home shows no dialog; settle runs the looper long
        // enough for the version answer to arrive.
        home();
        settle();
        assertNull(ShadowDialog.getLatestDialog());

        // Changing the shared server version makes the app out of date and brings up the update
        // dialog. The finally block restores the version so later tests see it as current again.
        server().data.put("Version", "4");
        try {
            home();
            waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
            assertEquals(server().data.getString("UpdateMessage"), dialogText());
        } finally {
            server().data.put("Version", "3");
        }
    }

    @Test
    public void guideAboutAndTelegramRows() throws Exception {
        ActHome home = home();
        // The guide and about texts come from the server's Messages object, under keys 1 and 2.
        JSONObject messages = server().data.getJSONObject("Messages");
        home.findViewById(R.id.lin_guide).performClick();
        ActGuide guide = next(home, ActGuide.class);
        waitFor("guide", () -> text(guide, R.id.txt_app_guide).equals(messages.optString("1")));

        home.findViewById(R.id.lin_about_as).performClick();
        ActInfo info = next(home, ActInfo.class);
        waitFor("about", () -> text(info, R.id.txt_about_us).equals(messages.optString("2")));

        // The channel row starts a VIEW intent rather than one of the app's screens, so the test
        // checks the action and data of the started intent.
        home.findViewById(R.id.lin_telegram_chanel).performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("http://t.me/sample_channel", channel.getDataString());
    }

    @Test
    public void guideAndAboutLoadWhenTheUserLeavesAndReturns() throws Exception {
        JSONObject messages = server().data.getJSONObject("Messages");
        leaveAndReturn(ActGuide.class, R.id.txt_app_guide, messages.optString("1"));
        leaveAndReturn(ActInfo.class, R.id.txt_about_us, messages.optString("2"));
    }

    /**
     * Builds the screen and stops it while holding the server's lock, so the answer arrives only
     * while the screen is stopped. After restart and resume, the wait requires both the expected
     * message and the earlier dialog to be dismissed.
     */
    private static <T extends Activity> void leaveAndReturn(Class<T> screen, int id, String message) throws Exception {
        ActivityController<T> controller;
        synchronized (server()) { // the server answers only once the screen has stopped
            controller = Robolectric.buildActivity(screen).setup().pause().stop();
        }
        // Taken before the restart, so the wait checks that this same dialog, the latest one after
        // creation, is no longer showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.restart().resume();
        waitFor(screen.getSimpleName(), () -> text(controller.get(), id).equals(message) && !loading.isShowing());
    }

    @Test
    public void cardOpensTheDetailWhichAsksGuestsToRegister() throws Exception {
        // Opens category 1 with no sub-category (-1) and its first card; no login happens in this
        // test, so the user is a guest.
        ActDetail detail = openPackage(1, -1);
        assertEquals("ارتباط موثر", text(detail, R.id.txt_name));
        assertEquals("گفتگو در خانواده", text(detail, R.id.txt_comment));
        assertEquals("پرداخت کامل\n250000 ریال", text(detail, R.id.btn_price));
        waitFor("image", () -> server().requests.contains("/img/pack.png"));
        // The guest's detail loads the image but makes no ObjectInfo request.
        assertFalse(server().requests.contains("/api/User/ObjectInfo"));

        // For a guest, the comments button asks to register, and confirming opens ActLogin.
        detail.findViewById(R.id.btn_comments).performClick();
        assertEquals("می خواهید ثبت نام کنید؟", dialogText());
        yes();
        assertEquals(ActLogin.class.getName(), started(detail));
    }

    @Test
    public void memberSeesFavouriteAndPaidFiles() throws Exception {
        // Logs in, then marks package 101 as a favourite and buys it as paid through the API, so
        // the detail opened next reflects both.
        login("09120000001");
        api("/api/User/AddFancy", new JSONObject().put("ObjectId", 101));
        buy(101, 150000, true);

        ActDetail detail = openPackage(0, 0);
        ImageView heart = detail.findViewById(R.id.img_favorite);
        // Once the purchase is known, the price button's label changes to the view-all-files text;
        // waiting on that label means the answer has been applied.
        waitFor("files", () -> text(detail, R.id.btn_price).equals("مشاهده همه فایل ها"));
        assertEquals(R.drawable.ic_favorite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        RecyclerView files = detail.findViewById(R.id.res_files);
        assertEquals(View.VISIBLE, files.getVisibility());
        // The file summary row counts the package's five files, and the list opened from the price
        // button shows the same five.
        assertEquals("تعداد فایل ها: 5", rowText(files, 0, R.id.txt_count));

        detail.findViewById(R.id.btn_price).performClick();
        ActFilesList list = next(detail, ActFilesList.class);
        assertEquals("فایل های آموزشی", text(list, R.id.txt_app_title));
        assertEquals(5, ((RecyclerView) list.findViewById(R.id.recycle_files_list)).getAdapter().getItemCount());
    }

    @Test
    public void commentsShowStarsAndOpenTheirFiles() throws Exception {
        login("09120000002");
        ActDetail detail = openPackage(0, 0);
        // For a member, the comments button opens ActComments directly instead of the register
        // prompt.
        detail.findViewById(R.id.btn_comments).performClick();
        ActComments comments = next(detail, ActComments.class);
        RecyclerView rows = comments.findViewById(R.id.comments_recycler);
        waitFor("comments", () -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("مریم", rowText(rows, 0, R.id.txt_title));
        assertEquals("1405/09/20", rowText(rows, 0, R.id.txt_date));
        assertEquals("قصه ها خیلی خوب بودند", rowText(rows, 0, R.id.txt_description));
        // The rating is compared with zero tolerance, so it must be exactly 5 stars.
        assertEquals(5f, ((RatingBar) row(rows, 0, R.id.star_rating)).getRating(), 0f);

        // Passing id 0 gives the whole row; clicking it opens the files sent with that comment.
        row(rows, 0, 0).performClick();
        ActFilesList files = next(comments, ActFilesList.class);
        assertEquals("فایل های ارسالی", text(files, R.id.txt_app_title));
        assertEquals("نقاشی فرزندم", rowText(files.findViewById(R.id.recycle_files_list), 0, R.id.txt_name));

        // Package 201 has no comments on the test server, so only the empty text appears.
        ActComments none = start(ActComments.class, new Intent().putExtra("pId", "201"));
        waitFor("empty text", () -> none.findViewById(R.id.txt_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void categoryRequestErrors() throws Exception {
        // failNext makes the next Category request fail. The code 0 case must end in an error
        // toast, and the 401 case in the signed-out dialog, whose yes button opens ActLogin.
        server().failNext("/api/User/Category", 0);
        ActHome home = next(Robolectric.buildActivity(ActSplash.class).setup().get(), ActHome.class);
        waitFor("toast", () -> "خطای سرور: خطای آزمایشی".equals(toast()));

        server().failNext("/api/User/Category", 401);
        home = next(Robolectric.buildActivity(ActSplash.class).setup().get(), ActHome.class);
        signedOutDialog("ActHome");
        yes();
        assertEquals(ActLogin.class.getName(), started(home));
    }

    @Test
    public void commentsRequestErrors() throws Exception {
        login("09120000003");
        // Package 999 is unknown to the server, so the not-found error arrives as a toast.
        start(ActComments.class, new Intent().putExtra("pId", "999"));
        waitFor("toast", () -> "خطای سرور: پکیج پیدا نشد".equals(toast()));

        // A token the server rejects makes the next request answer 401, which must bring up the
        // signed-out dialog.
        loggedInWithToken("expired");
        start(ActComments.class, new Intent().putExtra("pId", "101"));
        signedOutDialog("ActComments");
    }

    @Test
    public void detailRequestErrors() throws Exception {
        login("09120000004");
        Intent unknown = unknownPackage();
        start(ActDetail.class, unknown);
        waitFor("toast", () -> "خطای سرور: پکیج پیدا نشد".equals(toast()));

        loggedInWithToken("expired");
        // The same intent is reused with a known id, so the 401 comes from the token and not from
        // the package.
        start(ActDetail.class, unknown.putExtra("id", "101"));
        signedOutDialog("ActDetail");
    }
}
