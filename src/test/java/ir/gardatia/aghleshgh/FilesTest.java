/*
 * Robolectric tests of buying and of the file screens: the payment web page and how it closes, buy
 * errors, the files list sending each file type to its viewer, and the picture, video, sound and
 * document viewers. open builds a files list from the first object in the test server's data, taps
 * one row and returns the intent that row started; later tests pass that intent to the viewer
 * screens. onApi22 temporarily lowers the reported SDK level so the web views take their
 * page-finished path.
 */
package ir.gardatia.aghleshgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.file.ActDoc;
import activity.file.ActFilesList;
import activity.file.ActMp3;
import activity.file.ActPdf;
import activity.file.ActPic;
import activity.file.ActVideo;
import activity.product.ActDetail;
import activity.product.ActPay;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class FilesTest extends AppTest {

    /** The files list as the detail screen opens it for package 101, and the screen its row opens. */
    private static Intent open(int row) throws Exception {
        // Passes the first server object's Files array as JSON text, with prev set to files, as
        // the detail screen does.
        String files = server().data.getJSONArray("Objects").getJSONObject(0).getJSONArray("Files").toString();
        ActFilesList list = start(ActFilesList.class, new Intent().putExtra("selectedItem", files).putExtra("prev", "files"));
        row(list.findViewById(R.id.recycle_files_list), row, R.id.btn_flat).performClick();
        // Returns null when the tapped row starts nothing, which the type test expects for row 4.
        return shadowOf(list).getNextStartedActivity();
    }

    /** Runs {@code r} as an API 22 device would, which has no onPageCommitVisible. */
    private static void onApi22(Runnable r) {
        // SDK_INT is changed by reflection; the finally block restores it even if r throws, so
        // later tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            r.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static String address(Intent intent) throws Exception {
        // The started intent carries the file as a JSON string whose address field the tests
        // compare with filesUrl plus the file name.
        return new JSONObject(intent.getStringExtra("file")).getString("address");
    }

    @Test
    public void buyOpensThePayPageWhichClosesOnItsResult() throws Exception {
        login("09123000001");
        ActDetail detail = openPackage(0, 0);
        // Waits for ObjectInfo and then settles, so the detail has handled that answer before the
        // price button is pressed.
        waitFor("object info", () -> server().requests.contains("/api/User/ObjectInfo"));
        settle();
        detail.findViewById(R.id.btn_price).performClick();
        ActPay pay = next(detail, ActPay.class);
        WebView web = pay.findViewById(R.id.webview);
        // The pay page URL carries the token and a RequestId query parameter, which is used later
        // to mark the purchase paid.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith(MyApp.baseUrl + "/api/Pay/PayUserBuy?Token="));
        // On API 22, the page-finished callback shows the web view and hides the progress bar.
        onApi22(() -> shadowOf(web).getWebViewClient().onPageFinished(web, page));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.progress).getVisibility());

        // Fetches the page straight from the server to find the return link in its HTML.
        String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html.contains("پرداخت انجام نشد"));
        Matcher next = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(next.find());
        // A URL other than the page's link keeps the pay screen open, while the link found in the
        // page finishes it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MyApp.baseUrl + "/other");
        assertFalse(pay.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MyApp.baseUrl + next.group(1));
        assertTrue(pay.isFinishing());

        // Marking that request id paid on the server makes a freshly opened detail show the
        // owned-files label.
        server().markPaid(Integer.parseInt(Uri.parse(page).getQueryParameter("RequestId")));
        ActDetail paid = openPackage(0, 0);
        waitFor("files", () -> text(paid, R.id.btn_price).equals("مشاهده همه فایل ها"));
    }

    @Test
    public void buyErrors() throws Exception {
        login("09123000002");
        Intent unknown = unknownPackage();
        ActDetail detail = start(ActDetail.class, unknown);
        // Package 999 makes ObjectInfo fail with a toast; waiting for it ensures that answer is
        // handled before Buy is pressed.
        waitFor("object info", () -> toast() != null);
        detail.findViewById(R.id.btn_price).performClick();
        waitFor("toast", () -> "خطای سرور: پکیج یا قیمت معتبر نیست".equals(toast()));

        loggedInWithToken("expired");
        ActDetail expired = start(ActDetail.class, unknown.putExtra("id", "101"));
        signedOutDialog("ObjectInfo");
        // Resets the shadow dialogs so signedOutDialog waits for a new dialog from Buy instead of
        // matching the one from ObjectInfo.
        ShadowDialog.reset();
        expired.findViewById(R.id.btn_price).performClick();
        signedOutDialog("Buy");
    }

    @Test
    public void eachTypeOpensItsScreenWithTheFilesAddress() throws Exception {
        // Rows 0 to 3 of package 101's files are a picture, a sound, a video and a PDF, in that
        // order. Each opens its own viewer with an address built from filesUrl and the file name,
        // and row 4 opens nothing.
        Class<?>[] screens = {ActPic.class, ActMp3.class, ActVideo.class, ActPdf.class};
        String[] names = {"pic.png", "sound.mp3", "video.mp4", "book.pdf"};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = open(i);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(MyApp.filesUrl + names[i], address(intent));
        }
        assertNull(open(4));
    }

    @Test
    public void malformedFilesListShowsNothing() throws Exception {
        // A file entry without an address field and the literal text null both leave the list
        // without an adapter.
        for (String files : new String[]{"[{\"Name\":\"x\",\"Type\":\"png\"}]", "null"}) {
            ActFilesList list = start(ActFilesList.class, new Intent().putExtra("selectedItem", files).putExtra("prev", "comment"));
            assertNull(((RecyclerView) list.findViewById(R.id.recycle_files_list)).getAdapter());
        }
    }

    @Test
    public void pictureLoadsFromTheServer() throws Exception {
        ActPic pic = start(ActPic.class, open(0));
        ImageView image = pic.findViewById(R.id.img_main);
        // The view starts with the loading logo; the wait ends once the picture request has
        // reached the server and the drawable is no longer that logo.
        waitFor("picture", () -> server().requests.contains("/uploads/pic.png")
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_logo_loading);
    }

    @Test
    public void videoPlaysTheAddressInLandscapeOncePrepared() throws Exception {
        Intent intent = open(2);
        ActVideo video = start(ActVideo.class, intent);
        VideoView view = video.findViewById(R.id.video_view);
        // The video path is the file's address unchanged, and the progress bar stays visible until
        // preparation.
        assertEquals(address(intent), shadowOf(view).getVideoPath());
        assertEquals(View.VISIBLE, video.findViewById(R.id.progress).getVisibility());
        // The test fires the prepared listener itself. That must hide the progress bar and switch
        // the screen to landscape full screen.
        shadowOf(view).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(View.GONE, video.findViewById(R.id.progress).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertTrue((video.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void soundPlayerPlaysPausesSeeksAndShowsTimes() throws Exception {
        Intent intent = open(1);
        // Registers 125000 ms of media with no preparation delay, so the duration label reads
        // 02:05 (125 s).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address(intent)), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ActMp3 mp3 = start(ActMp3.class, intent);
        ImageView button = mp3.findViewById(R.id.play_or_pause);
        waitFor("prepared", () -> text(mp3, R.id.txt_static).equals("02:05"));
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        // After three seconds of looper time, the elapsed label reads 00:03 and the seek bar sits
        // at 2. This fits progress out of 100: 3 of 125 s is 2.4, truncated to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:03", text(mp3, R.id.txt_dynamic));
        SeekBar timeline = mp3.findViewById(R.id.track_timeline);
        assertEquals(2, timeline.getProgress());

        timeline.setProgress(40);
        // An ACTION_UP touch follows the progress change, as at the end of a drag. Position 40 of
        // 100 is 50 s of 125 s, so one second later the label reads 00:50 or 00:51.
        timeline.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(mp3, R.id.txt_dynamic).matches("00:5[01]"));
        assertTrue(timeline.getProgress() >= 40);

        // Each tap on the play-pause area switches the icon between play and pause.
        mp3.findViewById(R.id.lin_play_pause).performClick();
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        mp3.findViewById(R.id.lin_play_pause).performClick();
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheSoundPlayerReleasesIt() throws Exception {
        Intent intent = open(1);
        // Here preparation takes 1000 ms, so the screen is destroyed before the player is
        // prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address(intent)), new ShadowMediaPlayer.MediaInfo(125000, 1000));
        ActivityController<ActMp3> preparing = Robolectric.buildActivity(ActMp3.class, intent).setup();
        preparing.pause().stop().destroy();
        // Two seconds is long enough for preparation to finish, yet the total label still reads
        // 00:00, so the destroyed screen did not apply the duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:00", text(preparing.get(), R.id.txt_static));
    }

    @Test
    public void documentOpensInTheViewerAndDocShowsItsLayout() throws Exception {
        Intent intent = open(3);
        ActPdf pdf = start(ActPdf.class, intent);
        WebView web = pdf.findViewById(R.id.webview);
        // The PDF address is URL-encoded and embedded in the hosted document viewer's URL.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(address(intent)), shadowOf(web).getLastLoadedUrl());
        // On the current SDK, the page-commit-visible callback hides the progress bar and shows
        // the web view; a second screen then checks the API 22 page-finished path.
        shadowOf(web).getWebViewClient().onPageCommitVisible(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, pdf.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        ActPdf pdf22 = start(ActPdf.class, intent);
        WebView web22 = pdf22.findViewById(R.id.webview);
        onApi22(() -> shadowOf(web22).getWebViewClient().onPageFinished(web22, shadowOf(web22).getLastLoadedUrl()));
        assertEquals(View.GONE, pdf22.findViewById(R.id.progress).getVisibility());

        // ActDoc needs no extras, and the first child of its layout shows its fixed title text.
        ActDoc doc = start(ActDoc.class, new Intent());
        ViewGroup layout = (ViewGroup) ((ViewGroup) doc.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("سند", ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
