/*
 * Tests the screens and outside links around the list: the first-run intro, the description and
 * vote dialogs, the drawer links, the other-apps strip and the ad cycle. Each test starts from
 * startMain or startSplash on a fresh server. Links are checked through the intents the activity
 * started, because Robolectric records them instead of launching them. Store and web links resolve
 * only after installBrowser registers a matching activity, which lets one test check both the
 * error toast for an unresolved link and the link once it opens.
 */
package com.music.hamassia.zakaria01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.hamassia.zakaria01.config.MyConfig;
import com.music.hamassia.zakaria01.util.SettingsPreferences;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTestBase {

    /** A browser on the device, which opens web and store links. */
    static void installBrowser() {
        // Registers one activity for ACTION_VIEW on https and market data in the default category,
        // so implicit view intents for those schemes resolve.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("market");
        pm.addIntentFilterForActivity(browser, filter);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for Glide, which loads on its own threads and answers on the main looper. */
    static void waitForImage(ImageView image) {
        // Polls up to 200 rounds until the image holds a RoundedBitmapDrawable; on a timeout it
        // returns quietly, and the assertion that follows reports the failure.
        for (int i = 0; i < 200 && !(image.getDrawable() instanceof RoundedBitmapDrawable); i++) {
            settle();
            sleep();
        }
    }

    @Test
    public void firstRunShowsTheIntroOnceAndLeavingItOpensTheList() {
        Intent next = nextActivity(startSplash());
        MainActivity first = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // updateIntro was never called, so this first MainActivity is expected to open the intro,
        // finish, and already have recorded the intro as seen.
        Intent intro = nextActivity(first);
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertTrue(new SettingsPreferences(first).getIntro());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        introActivity.findViewById(R.id.btnStart).performClick();
        Intent main = shadowOf(introActivity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity later = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The flag is set now, so the second MainActivity opens nothing more and shows the four
        // catalogue rows.
        assertNull(nextActivity(later));
        assertEquals(4, list(later).getChildCount());
    }

    @Test
    public void helpInTheDrawerOpensTheIntro() {
        MainActivity main = startMain();
        // Picks the Help drawer item through ListTest.filter.
        ListTest.filter(main, R.id.nav_help);
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void descriptionDialogShowsTheRoundImageTitleAndSharesTheDescription() {
        MainActivity main = startMain();
        click(main, 0, R.id.ibDescription);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rain Night", text(dialog, R.id.tvDialogTitle));
        assertEquals("Soft rain on a roof at night", text(dialog, R.id.tvDialogDescription));
        ImageView image = (ImageView) dialog.findViewById(R.id.ivDialogRingtone);
        // Glide loads on its own threads, so the test waits before checking that the drawable is
        // circular.
        waitForImage(image);
        assertTrue(((RoundedBitmapDrawable) image.getDrawable()).isCircular());

        dialog.findViewById(R.id.ibDialogShare).performClick();
        // The share goes through a chooser, so the text/plain intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Soft rain on a roof at night", send.getStringExtra(Intent.EXTRA_TEXT));

        click(main, 1, R.id.ibDescription);
        // The second row's dialog, whose image is named noImage here, is still expected to end
        // with a circular drawable.
        ImageView noImage = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivDialogRingtone);
        waitForImage(noImage);
        assertTrue(((RoundedBitmapDrawable) noImage.getDrawable()).isCircular());
    }

    @Test
    public void voteConfirmOpensTheStorePageOrSaysNothingOpensIt() {
        MainActivity main = startMain();
        main.findViewById(R.id.fab).performClick();
        Dialog vote = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.vote_message, string(R.string.app_name)), text(vote, R.id.tvDialogTitle));
        // With no browser installed, confirming finds no handler, shows the error toast and still
        // closes the dialog.
        vote.findViewById(R.id.btnConfirm).performClick();
        assertEquals(string(R.string.error), ShadowToast.getTextOfLatestToast());
        assertFalse(vote.isShowing());

        installBrowser();
        main.findViewById(R.id.fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the link is compared, so the store host may vary.
        assertTrue(store.getDataString(), store.getDataString().endsWith("?id=com.example.ringtones"));
    }

    @Test
    public void drawerLinksOpenStorePagesAndSendSharesTheApp() {
        MainActivity main = startMain();
        installBrowser();
        // About opens the app's own store page, Other apps opens a developer page, and Send opens
        // a chooser whose text is the share message followed by an https link.
        ListTest.filter(main, R.id.nav_about);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().endsWith("?id=com.example.ringtones"));
        ListTest.filter(main, R.id.nav_other_apps);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("developer?id="));
        ListTest.filter(main, R.id.nav_send);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith(string(R.string.shar_this_app, string(R.string.app_name)) + " https://"));
    }

    @Test
    public void otherAppsStripShowsBannerAppsAndOpensTheGoDirectAppOnItsClickCount() {
        installBrowser();
        MainActivity main = startMain();
        LinearLayout strip = (LinearLayout) main.findViewById(R.id.childContainerOtherApps);
        assertEquals(View.VISIBLE, main.findViewById(R.id.containerOtherApps).getVisibility());
        // Only one entry is expected in the strip: the one flagged for the banner.
        assertEquals(1, strip.getChildCount());
        strip.getChildAt(0).performClick();
        assertEquals("market://details?id=com.example.drums", shadowOf(main).getNextStartedActivity().getDataString());

        // Eight settings clicks: only the eighth, matching 8 in
        // CLICK_TO_SHOW_INTERSTITIEL_OTHER_APPS, opens the go_direct entry's store page; the
        // others open nothing.
        for (int i = 1; i <= 8; i++) {
            click(main, 0, R.id.ibSettings);
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(i == 8 ? "market://details?id=com.example.drums" : null, opened == null ? null : opened.getDataString());
        }
    }

    @Test
    public void otherAppsStripWithBadJsonIsHidden() {
        // Serves an entry that has no key except title, so the other-apps parse fails.
        server.createContext("/bad.json", exchange -> {
            byte[] body = "[{\"title\": \"no other keys\"}]".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Only the file name changes, so the server's host and port stay the same.
        MyConfig.URL_OTHER_APPS_JSON = MyConfig.URL_OTHER_APPS_JSON.replace("other_apps.json", "bad.json");
        MainActivity main = startMain();
        // A failed parse hides the whole strip rather than showing part of the list.
        assertEquals(View.GONE, main.findViewById(R.id.containerOtherApps).getVisibility());
    }

    static String adDialogText() {
        // Each interstitial is expected to appear as the latest dialog, whose first content child
        // is a TextView naming the ad network.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    @Test
    public void bannerAlternatesAndInterstitialsShowOnTheirClickCounts() {
        MainActivity main = startMain();
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.containerAds);
        // The list opens with an AdMob banner before any click.
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Ten settings clicks pass count 4 for the AdMob interstitial, count 6 for a banner
        // change, and count 10 for the Facebook interstitial.
        for (int i = 1; i <= 10; i++) {
            click(main, 0, R.id.ibSettings);
            if (i == 4) {
                assertTrue(adDialogText().startsWith("AdMob interstitial"));
            }
        }
        // After the change at 6, the container holds one Facebook banner, so the old banner is
        // expected to be replaced rather than stacked.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertTrue(adDialogText().startsWith("Facebook interstitial"));
    }
}
