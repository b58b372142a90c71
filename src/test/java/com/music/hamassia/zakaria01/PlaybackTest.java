/*
 * Plays catalogue rows through Robolectric's ShadowMediaPlayer and checks what the user sees: the
 * row's Play or Stop label, the seek bar panel, a title that shows the duration and the time left,
 * repeat, playlist order, the notification shown on leaving, and the error toast. sound() fixes a
 * source's duration before it is played. Time moves only when wait() idles the main looper, so
 * each duration is chosen against the waits that follow it.
 */
package com.music.hamassia.zakaria01;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends AppTestBase {

    /** The host's part: the media information of the catalogue's sound, as a device decodes it. */
    static ShadowMediaPlayer.MediaInfo sound(String source, int durationMs) {
        // A preparation delay of 0 makes the shadow player ready at once. The info is returned so
        // that a test can schedule an error on it.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(durationMs, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
        return info;
    }

    static void play(MainActivity main, int position) {
        click(main, position, R.id.ibPlay);
    }

    /**
     * Idling the main looper by ms of its fake clock is what runs the app's timers and the shadow
     * player's progress and completion.
     */
    static void wait(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The play control is a Button whose text holds the row's state, Play or Stop.
     */
    static String button(MainActivity main, int position) {
        return ((Button) rowView(main, position, R.id.ibPlay)).getText().toString();
    }

    static boolean playerShown(MainActivity main) {
        return main.findViewById(R.id.containerSB).getVisibility() == View.VISIBLE;
    }

    /**
     * After 1500 ms, 10000 - 1500 = 8500 ms remain, which reads as 8s or 9s depending on when the
     * title last ticked, hence the pattern. Playing row 1 stops row 0. Playing the row that is
     * already playing stops it and brings the app title back.
     */
    @Test
    public void playStreamsARowAndPlayAgainStopsIt() {
        MainActivity main = startMain();
        sound(SplashActivity.listAllRingtones.get(0).getStreamUrl(), 10000);
        play(main, 0);
        wait(1500);
        assertTrue(playerShown(main));
        assertEquals("Stop", button(main, 0));
        assertTrue(title(main), title(main).matches("\\(10s / [89]s\\) Rain Night"));
        play(main, 1);
        assertEquals("Play", button(main, 0));
        assertEquals("Stop", button(main, 1));
        play(main, 1);
        assertEquals("Play", button(main, 1));
        assertEquals(string(R.string.app_name), title(main));
    }

    @Test
    public void downloadedRowPlaysItsFile() throws Exception {
        MainActivity main = startMain();
        sound(downloaded(3).getFileName(), 10000);
        play(main, 3);
        wait(500);
        assertTrue(playerShown(main));
        assertEquals("Stop", button(main, 3));
    }

    /**
     * The three events form one gesture with downTime t: down at 10% of the width, a move to 80%,
     * then up at 80%. With a 10000 ms sound the progress is expected past 7000, and 300 ms later
     * the title shows 1s or 2s left.
     */
    @Test
    public void touchingTheSeekBarSeeks() {
        MainActivity main = startMain();
        sound(SplashActivity.listAllRingtones.get(0).getStreamUrl(), 10000);
        play(main, 0);
        wait(500);
        SeekBar bar = (SeekBar) main.findViewById(R.id.sbTime);
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.1f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.8f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() * 0.8f, y, 0));
        wait(300);
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() > 7000);
        assertTrue(title(main), title(main).matches("\\(10s / [12]s\\) Rain Night"));
    }

    /**
     * A 2000 ms sound still plays after 5000 ms only because repeat loops it. Once repeat is off,
     * 2500 ms covers the rest of a pass and playback ends. The button's background is ic_repeat
     * while repeat is on and ic_repeat_one while it is off.
     */
    @Test
    public void repeatLoopsTheRingtoneUntilPressedAgain() {
        MainActivity main = startMain();
        sound(SplashActivity.listAllRingtones.get(0).getStreamUrl(), 2000);
        play(main, 0);
        View repeat = main.findViewById(R.id.ibRepeat);
        repeat.performClick();
        assertEquals(string(R.string.repeat_ringtone), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getBackground()).getCreatedFromResId());
        wait(5000);
        assertEquals("Stop", button(main, 0));
        repeat.performClick();
        assertEquals(string(R.string.not_repeat_ringtone), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getBackground()).getCreatedFromResId());
        wait(2500);
        assertEquals("Play", button(main, 0));
    }

    /**
     * In playlist mode, starting row 2 plays Desert Wind and then Old Phone. After the last row
     * the player stops and hides rather than wrapping to the top.
     */
    @Test
    public void playlistPlaysTheShownListInOrderToItsEnd() {
        MainActivity main = startMain();
        sound(SplashActivity.listAllRingtones.get(0).getStreamUrl(), 2000);
        shadowOf(main).clickMenuItem(R.id.action_playlist);
        assertEquals(string(R.string.playlist_ringtone), ShadowToast.getTextOfLatestToast());
        play(main, 2);
        wait(1000);
        assertTrue(title(main), title(main).endsWith("Desert Wind"));
        wait(2000);
        assertTrue(title(main), title(main).endsWith("Old Phone"));
        assertEquals("Stop", button(main, 3));
        wait(2500);
        assertEquals("Play", button(main, 3));
        assertEquals(string(R.string.app_name), title(main));
        assertFalse(playerShown(main));
    }

    /**
     * Pausing the activity while a sound plays posts the notification. Its intent targets
     * MainActivity with CLEAR_TOP and SINGLE_TOP, which bring back the running instance rather
     * than a new one. By the 5500 ms mark both the resume and the end of the sound have passed,
     * and no notification remains.
     */
    @Test
    public void leavingWhilePlayingPostsANotificationThatReturns() {
        MainActivity main = startMain();
        sound(SplashActivity.listAllRingtones.get(0).getStreamUrl(), 5000);
        play(main, 0);
        wait(500);
        mainController.pause();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(string(R.string.notification_back_to_piste, "Rain Night"), shadowOf(notification).getContentText());
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        mainController.resume();
        wait(5000);
        assertEquals(0, shadowOf(manager).size());
    }

    /**
     * The shadow raises MEDIA_ERROR_UNKNOWN with the extra MEDIA_ERROR_IO 500 ms into playback,
     * and the IO message is the toast expected.
     */
    @Test
    public void playerErrorShowsItsMessageAndClearsThePlayingRow() {
        MainActivity main = startMain();
        sound(SplashActivity.listAllRingtones.get(0).getStreamUrl(), 5000).scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        play(main, 0);
        wait(1000);
        assertEquals(string(R.string.error_media_player_io), ShadowToast.getTextOfLatestToast());
        assertEquals("Play", button(main, 0));
        assertEquals(string(R.string.app_name), title(main));
    }
}
