/*
 * Drives the row buttons that act on a ringtone's file (download, cancel, delete, share, set as
 * ringtone) and checks the rows, toasts, dialogs and files on disk that they leave. The tests play
 * the system's side themselves: finishDownload writes the file where the app's DownloadManager
 * request points and then broadcasts ACTION_DOWNLOAD_COMPLETE, and allowWriteSettings sets the app
 * op behind "Modify system settings". Row positions follow the catalogue order Rain Night, Morning
 * Bells, Desert Wind, Old Phone. The request enqueued before each test keeps the app's download
 * ids from starting at 0.
 */
package com.music.hamassia.zakaria01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.music.hamassia.zakaria01.model.Ringtone;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FilesTest extends AppTestBase {

    /**
     * The app and these helpers reach the same application-wide service, which is why the id the
     * app stores on a Ringtone finds its request here.
     */
    static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    static boolean shown(MainActivity main, int position, int buttonId) {
        return rowView(main, position, buttonId).getVisibility() == View.VISIBLE;
    }

    /** The system's part of a download: the file written where the request said, then the broadcast. */
    static void finishDownload(long id, int status) throws Exception {
        // getRequest gives null for an id that was never enqueued or was already removed, and the
        // lines below then throw.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(id);
        // Only a success leaves a file: an empty one at the request's destination, with any
        // missing folders made first. A failure sends the broadcast with nothing on disk, so
        // isExist() stays false.
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // The status is set before the broadcast, so whatever the app reads back from the manager
        // when the broadcast arrives is already final.
        shadowOf(request).setStatus(status);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
    }

    /** The user's switch for this app under the system's "Modify system settings". */
    static void allowWriteSettings(int mode) {
        // Tests and app run in one process, so this uid and package name are the app's own.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    static void confirm() {
        // btnYes is a view in the app's own dialog layout, not an AlertDialog button. With no
        // dialog shown, or with one that lacks btnYes, this throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        settle();
    }

    /**
     * Taking id 0 here makes the app's first download id 1.
     */
    @Before
    public void anotherAppDownloadedBefore() {
        // Robolectric numbers downloads from 0, a device from 1; to the app 0 means no download.
        downloads().enqueue(new DownloadManager.Request(Uri.parse("http://localhost/other")));
    }

    /**
     * Choosing nav_all first makes row 0 Rain Night. While the download is queued, the row trades
     * Download for Cancel. The offline filter stays empty until the completion broadcast; after
     * it, Rain Night is row 0 there, now with Delete.
     */
    @Test
    public void downloadQueuesTheFileAndItsCompletionMarksTheRowPresent() throws Exception {
        MainActivity main = startMain();
        ListTest.filter(main, R.id.nav_all);
        Ringtone rain = SplashActivity.listAllRingtones.get(0);
        click(main, 0, R.id.ibDownload);
        assertEquals(string(R.string.loading_file, "Rain Night"), ShadowToast.getTextOfLatestToast());
        // The request is looked up by the id the app stored, so an unset getDonwloadId shows up
        // here as a null request.
        DownloadManager.Request request = shadowOf(downloads()).getRequest(rain.getDonwloadId());
        assertEquals(Uri.parse(rain.getStreamUrl()), shadowOf(request).getUri());
        assertEquals(new File(rain.getFileName()).getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("Rain Night", shadowOf(request).getTitle());
        assertTrue(shown(main, 0, R.id.ibCancel));
        assertFalse(shown(main, 0, R.id.ibDownload));

        ListTest.filter(main, R.id.nav_offline);
        assertEquals("", rows(main));
        // The offline filter is still selected, so the row that appears shows that completion
        // refreshes the shown list.
        finishDownload(rain.getDonwloadId(), DownloadManager.STATUS_SUCCESSFUL);
        assertEquals(string(R.string.loading_end, "Rain Night"), ShadowToast.getTextOfLatestToast());
        assertEquals("Rain Night", rows(main));
        assertTrue(shown(main, 0, R.id.ibDelete));
        assertTrue(rain.isExist());
    }

    /**
     * Nothing sets a reason on the shadow request, so the reason expected in the toast is 0,
     * written as text. Row 1 is Morning Bells in the unfiltered list.
     */
    @Test
    public void failedDownloadShowsItsReason() throws Exception {
        MainActivity main = startMain();
        click(main, 1, R.id.ibDownload);
        finishDownload(SplashActivity.listAllRingtones.get(1).getDonwloadId(), DownloadManager.STATUS_FAILED);
        assertEquals("0", ShadowToast.getTextOfLatestToast());
        assertFalse(SplashActivity.listAllRingtones.get(1).isExist());
    }

    /**
     * Cancel must drop the request from the manager itself, which the null lookup checks, and must
     * put the Download button back.
     */
    @Test
    public void cancelRemovesTheRequestAndTheRowCanBeDownloadedAgain() {
        MainActivity main = startMain();
        click(main, 1, R.id.ibDownload);
        long id = SplashActivity.listAllRingtones.get(1).getDonwloadId();
        click(main, 1, R.id.ibCancel);
        assertNull(shadowOf(downloads()).getRequest(id));
        assertEquals(string(R.string.cancel_download_file, "Morning Bells"), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, 1, R.id.ibDownload));
    }

    /**
     * downloaded(2) gives Desert Wind with its file on disk. Confirming in the app's dialog
     * deletes the file, and the row offers Download again.
     */
    @Test
    public void deleteAsksThenRemovesTheFile() throws Exception {
        MainActivity main = startMain();
        Ringtone wind = downloaded(2);
        click(main, 2, R.id.ibDelete);
        assertEquals(string(R.string.confirm_delet_file, "Desert Wind"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString());
        confirm();
        assertFalse(new File(wind.getFileName()).exists());
        assertEquals(string(R.string.file_removed_with_success, "Desert Wind"), ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, 2, R.id.ibDownload));
    }

    @Test
    public void shareSendsThePresentFile() throws Exception {
        MainActivity main = startMain();
        Ringtone wind = downloaded(2);
        click(main, 2, R.id.ibShare);
        // The send intent arrives wrapped in the chooser that the app starts, so it is read from
        // EXTRA_INTENT.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        assertEquals(Uri.fromFile(new File(wind.getFileName())), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The file is removed behind the app's back while the row still counts as downloaded, so
        // the second share shows that the check reads the disk.
        new File(wind.getFileName()).delete();
        click(main, 2, R.id.ibShare);
        assertEquals(string(R.string.error_file_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOfARowNotDownloadedAsksForTheDownload() {
        MainActivity main = startMain();
        click(main, 0, R.id.ibShare);
        assertEquals(string(R.string.download_file_first), ShadowToast.getTextOfLatestToast());
    }

    /**
     * MODE_ERRORED stands for the switch being off: the tap shows an AlertDialog whose positive
     * button opens the system screen for this package. With the switch on, the same tap leads to
     * the app's confirmation, and its yes makes the file's Uri the default ringtone.
     */
    @Test
    public void ringtoneNeedsTheWriteSettingsGrantThenAConfirmation() throws Exception {
        MainActivity main = startMain();
        Ringtone phone = downloaded(3);
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        click(main, 3, R.id.ibRingtone);
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        click(main, 3, R.id.ibRingtone);
        confirm();
        assertEquals(string(R.string.default_ringtone_set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.fromFile(new File(phone.getFileName())), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }
}
