/*
 * Gives each test a fresh HTTP server and resets the static state that SplashActivity and
 * MainActivity keep, so no test sees another's catalogue or click count. startSplash answers the
 * permission request. nextActivity polls for the started intent while background Volley responses
 * arrive. startMain combines both with the intro already marked as seen. The row helpers let the
 * main looper run before looking up views, because RecyclerView lays out changes on a later pass.
 * mainController is static and set by startMain, so downloaded works only after startMain.
 */
package com.music.hamassia.zakaria01;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.music.hamassia.zakaria01.model.Ringtone;
import com.music.hamassia.zakaria01.util.SettingsPreferences;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the stand-in server for each test, and runs the app from its launcher screen as a user
 * would: the storage permission granted in the system dialog, the catalogue loaded, the main list.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    HttpServer server;
    /** The main screen that startMain opened, to leave it and come back as a user would. */
    static ActivityController<MainActivity> mainController;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        // The app keeps these for the life of its process; each test is a new run of the app.
        SplashActivity.listAllRingtones = new ArrayList<>();
        MainActivity.IncClick = 0;
        MainActivity.listApps = null;
        MainActivity.urlOtherApp = null;
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, before the next test starts its own.
        server.stop(0);
    }

    /** The launcher screen, with the storage permission granted when it asks. */
    static SplashActivity startSplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Granting in the shadow first makes later checkSelfPermission calls agree with the result
        // passed next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The code 1 must match SplashActivity's STORAGE_PERMISSION_CODE, or the result is ignored
        // and nothing loads.
        splash.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        return splash;
    }

    /** The main list after the intro was seen once, reached from the launcher screen. */
    static MainActivity startMain() {
        // With the intro already marked as seen, MainActivity opens the list instead of going to
        // the intro, as the first-run test shows.
        new SettingsPreferences(RuntimeEnvironment.getApplication()).updateIntro(true);
        Intent next = nextActivity(startSplash());
        assertNotNull(next);
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return mainController.get();
    }

    /** The next screen that the activity opened (the permission dialog aside), waiting for it a while. */
    static Intent nextActivity(Activity activity) {
        // Waits up to 200 rounds of 100 ms of looper time, sleeping 20 ms of real time when
        // nothing has started, about 4 s in all, for the Volley thread to post its response.
        for (int i = 0; i < 200; i++) {
            settle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // An intent with no component, like the permission request's, is consumed and skipped,
            // and the next one is checked without sleeping.
            if (intent != null && intent.getComponent() != null) {
                return intent;
            }
            if (intent == null) {
                sleep();
            }
        }
        return null;
    }

    static void settle() {
        // Moves the main looper's clock on by 100 ms and runs the posted and delayed tasks that
        // fall due in that time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static RecyclerView list(Activity main) {
        return (RecyclerView) main.findViewById(R.id.rvRingtones);
    }

    static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** Titles of the rows shown. */
    static String rows(Activity main) {
        StringBuilder titles = new StringBuilder();
        RecyclerView list = list(main);
        // Only rows laid out as children are read, so rows off the screen are missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(R.id.tvRingtoneTitle)).getText());
        }
        return titles.toString();
    }

    /** A view of the row at that position, once the list has laid out its changes. */
    static View rowView(Activity main, int position, int viewId) {
        settle();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // throws for a position off the screen.
        return list(main).findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** Clicks a button of the row at that position. */
    static void click(Activity main, int position, int buttonId) {
        rowView(main, position, buttonId).performClick();
        settle();
    }

    /** A ringtone whose file is on the device, as the main screen finds it when it comes back. */
    static Ringtone downloaded(int position) throws Exception {
        Ringtone ringtone = SplashActivity.listAllRingtones.get(position);
        new File(ringtone.getFileName()).getParentFile().mkdirs();
        // An empty file at the path the app checks is enough for the ringtone to count as
        // downloaded.
        new File(ringtone.getFileName()).createNewFile();
        // Pausing and resuming lets the main screen check the files again, as it does when the
        // user comes back.
        mainController.pause().resume();
        return ringtone;
    }

    static String string(int id, Object... args) {
        // Formats with the app's own resources, so the expected texts follow whatever strings the
        // app has.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
