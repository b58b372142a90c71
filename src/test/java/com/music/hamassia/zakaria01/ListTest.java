/*
 * Checks how the main list answers the user: the per-row option panels, the drawer filters and
 * their titles, the empty-list message, the toolbar search, the order in which back exits each
 * state, and the return to the splash when storage permission is revoked. filter and search work
 * the real NavigationView menu and SearchView and then settle the looper. FilesTest reuses filter.
 */
package com.music.hamassia.zakaria01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class ListTest extends AppTestBase {

    /**
     * performIdentifierAction runs the same handler as a tap on the drawer item; flags 0 lets the
     * menu close as it would after a tap.
     */
    static void filter(MainActivity main, int navId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(navId, 0);
        settle();
    }

    static void search(MainActivity main, String query) {
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search))).setQuery(query, true);
        settle();
    }

    static boolean optionsShown(MainActivity main, int position) {
        return rowView(main, position, R.id.containerOptions).getVisibility() == View.VISIBLE;
    }

    /**
     * Opening a second row's panel closes the first, and a second tap on the same button closes
     * its own panel.
     */
    @Test
    public void settingsButtonOpensOneOptionPanelAtATime() {
        MainActivity main = startMain();
        click(main, 0, R.id.ibSettings);
        assertTrue(optionsShown(main, 0));
        click(main, 1, R.id.ibSettings);
        assertFalse(optionsShown(main, 0));
        assertTrue(optionsShown(main, 1));
        click(main, 1, R.id.ibSettings);
        assertFalse(optionsShown(main, 1));
    }

    /**
     * Each filter is checked by its title and its rows. Desert Wind appears offline only after
     * downloaded(2) has put its file on disk, and history holds Morning Bells only after it has
     * been played.
     */
    @Test
    public void drawerFiltersFavouritesOfflineAndHistory() throws Exception {
        MainActivity main = startMain();
        filter(main, R.id.nav_favorite);
        assertEquals(string(R.string.action_favorite), title(main));
        assertEquals("Rain Night, Desert Wind", rows(main));

        downloaded(2);
        filter(main, R.id.nav_offline);
        assertEquals(string(R.string.action_offline), title(main));
        assertEquals("Desert Wind", rows(main));

        // Going back to nav_all makes row 1 Morning Bells. The media info gives its stream a 3000
        // ms duration and no preparation delay.
        filter(main, R.id.nav_all);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SplashActivity.listAllRingtones.get(1).getStreamUrl()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(main, 1, R.id.ibPlay);
        filter(main, R.id.nav_history);
        assertEquals(string(R.string.action_history), title(main));
        assertEquals("Morning Bells", rows(main));
    }

    /**
     * The message is GONE while rows are shown and becomes VISIBLE once the history filter, empty
     * at start, shows none.
     */
    @Test
    public void emptyFilterShowsTheEmptyListMessage() {
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.tvMessage).getVisibility());
        filter(main, R.id.nav_history);
        assertEquals("", rows(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvMessage).getVisibility());
    }

    /**
     * The query becomes the title exactly as typed. Upper-case NIGHT together with soft is
     * expected to leave only Rain Night, and retro only Old Phone.
     */
    @Test
    public void searchMatchesKeywordTagTitleAndDescriptionTogether() {
        MainActivity main = startMain();
        search(main, "NIGHT soft");
        assertEquals("NIGHT soft", title(main));
        assertEquals("Rain Night", rows(main));
        search(main, "retro");
        assertEquals("Old Phone", rows(main));
    }

    /**
     * A one-character query only brings a toast; all four rows stay laid out.
     */
    @Test
    public void searchOfOneCharacterKeepsTheList() {
        MainActivity main = startMain();
        search(main, "r");
        assertEquals(string(R.string.search_need_2_chars), ShadowToast.getTextOfLatestToast());
        assertEquals(4, list(main).getChildCount());
    }

    @Test
    public void backClosesDrawerThenLeavesPlaylistThenReturnsToAllThenFinishes() {
        MainActivity main = startMain();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // 60 frames of 16 ms each come to 960 ms of looper time.
        for (int frame = 0; frame < 60; frame++) {
            // The frames that a screen would draw, which run the drawer's closing slide.
            drawer.computeScroll();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        filter(main, R.id.nav_favorite);
        // With playlist mode on, the first back leaves playlist mode and keeps the favourites
        // filter, the second returns to all, and only the third finishes the activity.
        shadowOf(main).clickMenuItem(R.id.action_playlist);
        main.onBackPressed();
        assertEquals(string(R.string.not_playlist_ringtone), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.action_favorite), title(main));
        main.onBackPressed();
        settle();
        assertEquals(string(R.string.app_name), title(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * Permission is denied while the activity is stopped; on coming back it is expected to start
     * SplashActivity and finish itself.
     */
    @Test
    public void revokedPermissionSendsTheAppBackToTheSplash() {
        MainActivity main = startMain();
        mainController.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        mainController.restart().resume();
        assertEquals(SplashActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
