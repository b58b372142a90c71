/*
 * Walks the launcher flow screen by screen inside a single Robolectric test, with the stub web
 * server started first and stopped in finally. Each pass of the loop builds the activity that the
 * previous screen started, grants any permission it asked for, presses Start on the intro, and
 * then polls the looper until another activity is started. The main list starts nothing, and that
 * ends the walk. Native graphics mode lets draw() produce real pixels for the pictures.
 */
package com.music.hamassia.zakaria01;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would (README: "Start the app"): the launcher intent of the manifest,
 * the storage permission granted when the app asks, each screen followed to the main list. It
 * prints the rows shown and writes a picture of each screen under target/screens. Not part of the
 * test run: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // 8765 is the port that the JSON links name, so StubServer's rewrite changes nothing here.
        HttpServer server = StubServer.start(8765);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // This is the manifest's launcher activity; if there is none, the intent is null and
            // the loop throws.
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            File screens = new File("target/screens");
            screens.mkdirs();
            for (int screen = 1; ; screen++) {
                // setup() takes the activity through to resumed and visible, so its window has a
                // laid-out decor to draw.
                Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle(20);
                // Only the first permission of the last request is granted and reported.
                // Robolectric answers no permission request by itself, hence the direct call
                // below.
                String permission = shadowOf(activity).getLastRequestedPermission() == null ? null : shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
                if (permission != null) {
                    shadowOf(app).grantPermissions(permission);
                    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
                }
                if (activity instanceof IntroActivity) {
                    activity.findViewById(R.id.btnStart).performClick();
                }
                intent = null;
                // Polls for up to 100 rounds of 50 ms. A started intent without a component is
                // dropped and polling goes on. MainActivity starts nothing, so for it the loop
                // stops after round 21, about a second.
                for (int i = 0; i < 100 && (intent == null || intent.getComponent() == null) && !(activity instanceof MainActivity && i > 20); i++) {
                    settle(1);
                    intent = shadowOf(activity).getNextStartedActivity();
                }
                picture(activity, new File(screens, screen + "-" + activity.getClass().getSimpleName() + ".png"));
                // No intent means this screen started nothing, so it is the last one, and it has
                // already been pictured.
                if (intent == null) {
                    printRows(activity);
                    return;
                }
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * idleFor runs the main looper by its fake clock, and the sleep gives work outside that
     * looper, such as the HTTP calls to the stub server, real time to finish.
     */
    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void picture(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    private static void printRows(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rvRingtones);
        // The item count and the child count differ: only the rows that fit on the screen are laid
        // out as children.
        System.out.println(((TextView) activity.findViewById(R.id.tvTitle)).getText() + ": " + list.getAdapter().getItemCount() + " ringtones, " + list.getChildCount() + " rows");
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectTexts(list.getChildAt(i), row);
            System.out.println("row " + (i + 1) + ":" + row);
        }
    }

    /**
     * Walks depth first. A hidden view hides its whole subtree, and Buttons count as TextViews, so
     * labels such as Play are collected.
     */
    private static void collectTexts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            row.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
