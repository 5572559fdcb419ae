/*
 * Checks the launch path from ActSplash to ActHome in three cases: a normal start that shows the
 * categories from the server, a splash stopped before its data arrives that loads again on return,
 * and the EXIT extra, which only closes the splash.
 */
package ir.gardatia.aghleshgh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.app.ActHome;
import activity.app.ActSplash;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void launcherOpensHomeWithTheServersCategories() throws Exception {
        ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
        ActHome home = next(splash, ActHome.class);
        assertTrue(splash.isFinishing());
        RecyclerView grid = home.findViewById(R.id.recycler_view_cat);
        waitFor("categories", () -> grid.getAdapter() != null);
        // The home grid must list three categories, checked by the names of the first and the
        // third.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("کودکان", rowText(grid, 0, R.id.txt_name));
        assertEquals("مشاوره", rowText(grid, 2, R.id.txt_name));
    }

    @Test
    public void splashLeftWhileLoadingLoadsOnReturn() throws Exception {
        ActivityController<ActSplash> controller;
        synchronized (server()) { // the server answers only once the splash has stopped
            controller = Robolectric.buildActivity(ActSplash.class).setup();
            // The splash's looper runs a second of tasks and is then stopped, all while the server
            // is held.
            shadowOf(controller.get().getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            controller.pause().stop();
        }
        ActSplash splash = controller.get();
        settle();
        // After the answer arrives, a stopped splash must not start any screen; only restarting
        // and resuming it leads to ActHome.
        assertNull(shadowOf(splash).getNextStartedActivity());
        controller.restart().resume();
        next(splash, ActHome.class);
    }

    @Test
    public void exitOnlyCloses() throws Exception {
        // With EXIT set, the splash must finish within three seconds of idle time without starting
        // any activity.
        ActSplash splash = start(ActSplash.class, new Intent().putExtra("EXIT", true));
        shadowOf(splash.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
