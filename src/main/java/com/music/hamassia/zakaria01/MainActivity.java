/*
 * Shows the ringtone catalogue loaded into SplashActivity.listAllRingtones as a filtered list, and
 * runs playback, downloads, deletion, sharing and setting a track as a system sound from the
 * buttons in each row. The list held in displayedRingtones is shared by the adapter and the grid
 * layout manager: filterRingtones refills it in place, and onItemClick dispatches each row button
 * by view id to the matching action. A single MediaPlayer is rebuilt for every track by
 * releasePlayer then preparePlayer, prepared asynchronously and driven through onPrepared,
 * onCompletion and onError; playlist mode makes onCompletion start the next row. DownloadManager
 * downloads are matched back to ringtones through a stored download id, which the completion
 * receiver, onResume and the offline filter all read. Item clicks also feed a process-wide counter
 * that decides when banners rotate, interstitials load and a promoted app page opens.
 */
package com.music.hamassia.zakaria01;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.music.hamassia.zakaria01.adapter.RingtonesRecyclerViewAdapter;
import com.music.hamassia.zakaria01.application.StarterApplication;
import com.music.hamassia.zakaria01.config.MyConfig;
import com.music.hamassia.zakaria01.layout_manager.RingtonesGridLayoutManager;
import com.music.hamassia.zakaria01.model.App;
import com.music.hamassia.zakaria01.model.Ringtone;
import com.music.hamassia.zakaria01.util.Ads;
import com.music.hamassia.zakaria01.util.SettingsPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener,
        RingtonesRecyclerViewAdapter.ItemClickCallback {

    static {
        // Runs once when the class loads, before any layout is inflated, so that vector drawables
        // referenced from resources can load through AppCompat on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // list filters
    private static final int FILTER_ALL = 0;
    /**
     * currentFilter holds one of these values, and filterRingtones switches on it to pick which
     * ringtones of the full list are shown; onBackPressed treats any value other than FILTER_ALL
     * as a view to leave before the activity can finish.
     */
    private static final int FILTER_FAVORITE = 1;
    private static final int FILTER_OFFLINE = 2;
    private static final int FILTER_HISTORY = 3;
    private static final int FILTER_SEARCH = 5;

    /**
     * GOOGLE_PLAY_URL followed by APP_PACKAGE_NAME forms the store page link used by the about
     * item, the share text and the vote dialog; MY_DEVELOPER_PAGE is opened by the other-apps
     * drawer item.
     */
    private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
    private static final String APP_PACKAGE_NAME = "com.example.ringtones";
    private static final String MY_DEVELOPER_PAGE = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";

    /**
     * Ad unit ids passed to Ads; the two interstitial ids are compared with the empty string in
     * onItemClick before use, so an empty id turns that interstitial off.
     */
    private static final String ADMOB_PUB_ID = "YOUR_ADMOB_BANNER_ID";
    private static final String FACEBOOK_PUB_ID = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    private static final String ADMOB_INTERSTITIEL_PUB_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
    private static final String FACEBOOK_INTERSTITIEL_PUB_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";

    /**
     * Name of the subfolder under the public Music directory that enqueueDownload writes into.
     */
    public static final String MAIN_FOLDER_NAME = "ghiwan";
    /**
     * Id of the single playback notification posted in onPause and cancelled in releasePlayer and
     * onCompletion; reusing the id makes a new post replace the previous one.
     */
    private static final int NOTIFICATION_CODE = 1019761201;
    /**
     * Passed to setTextSize, which reads it as sp; it enlarges the No button of the delete dialog
     * and the Yes button of the system-sound dialog.
     */
    private static final float DOUBLE_TEXT_SIZE = 36.0F;
    private static final int STORAGE_PERMISSION_CODE = 1;

    /**
     * Static and null until the first enqueueDownload in this process; the download receiver and
     * the cancel button check it for null, so neither touches DownloadManager before a download
     * has been started.
     */
    public static DownloadManager downloadManager;
    /**
     * Set by loadOtherApps to the URL of the first go_direct app that is not installed, and opened
     * by onItemClick when the click count matches the configured list.
     */
    public static String urlOtherApp;
    /**
     * Null until the other-apps request has parsed; being static, it outlives the activity, so a
     * later onCreate reuses it instead of fetching again.
     */
    public static ArrayList<App> listApps;
    /**
     * Counts row clicks for the whole process and is compared with the click counts configured in
     * MyConfig to time banners, interstitials and the promoted app page.
     */
    public static int IncClick = 0;
    /**
     * Static, but onCreate resets it to FILTER_ALL, so a new activity always starts on the full
     * list.
     */
    private static int currentFilter = FILTER_ALL;
    /**
     * Non-null while a track is chosen; releasePlayer does nothing while it is null, so every path
     * that stops playback must release before clearing it.
     */
    private static Ringtone currentRingtone;
    private Toolbar toolbar;
    private LinearLayout otherAppsContainer;
    private ScrollView otherAppsScroll;
    private RecyclerView ringtoneList;
    private RingtonesGridLayoutManager layoutManager;
    private RingtonesRecyclerViewAdapter ringtoneAdapter;
    private NotificationManager notificationManager;
    /**
     * Replaced for every track: releasePlayer sets it to null and preparePlayer only builds a new
     * player when it finds null.
     */
    private MediaPlayer mediaPlayer;
    private FloatingActionButton voteFab;
    /**
     * Null until onCreateOptionsMenu runs; the play, completion, back and filter paths set its
     * icon to show whether playlist mode is on.
     */
    private MenuItem playlistMenuItem;
    private RelativeLayout playerContainer;
    private TextView titleView, messageView;
    private SeekBar seekBar;
    /**
     * ringtonePrefs stores the list position of the last row started, which onCompletion reads to
     * find the next track in playlist mode; introPrefs stores whether the intro has been shown.
     */
    private SettingsPreferences ringtonePrefs, introPrefs;
    private ImageButton repeatButton;
    /**
     * Holds the latest progress runnable; each run schedules a fresh one and overwrites this
     * field, so releasePlayer removing it ends the loop.
     */
    private Runnable progressUpdater;
    private Handler handler;
    /**
     * playlistMode makes onCompletion continue with the next row, repeatOne mirrors whether the
     * player loops, and bannerIsAdmob records which banner kind rotateBannerAd loaded last.
     */
    private boolean playlistMode, repeatOne, bannerIsAdmob;

    private RelativeLayout adContainer;
    private Ads ads;
    /**
     * Set by a submitted search of at least two characters and matched case-insensitively in
     * filterRingtones.
     */
    public String searchKey = "";
    /**
     * Registered in onCreate and unregistered in onDestroy; it looks up the finished download by
     * id and, on success, finds the ringtone in the full list whose stored download id matches, so
     * a download id that no ringtone holds changes nothing.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is returned when the extra is missing; a query for that id finds no row, so
            // moveToFirst fails and the cursor is only closed.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadManager != null) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(id);
                Cursor cursor = downloadManager.query(query);
                // An empty cursor, such as after the download was removed by the cancel button,
                // skips straight to closing the cursor.
                if (cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_FAILED:
                            // COLUMN_REASON is read only for failures; the switch below turns the
                            // known DownloadManager error constants into their names for the
                            // toast.
                            int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                            // For HTTP failures COLUMN_REASON holds the HTTP status code, which
                            // matches none of these cases, so the toast shows that code.
                            String errorMsg = "" + reason;
                            switch (reason) {
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    errorMsg = "ERROR_CANNOT_RESUME";
                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    errorMsg = "ERROR_DEVICE_NOT_FOUND";
                                    break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    errorMsg = "ERROR_FILE_ALREADY_EXISTS";
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    errorMsg = "ERROR_FILE_ERROR";
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    errorMsg = "ERROR_HTTP_DATA_ERROR";
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    errorMsg = "ERROR_INSUFFICIENT_SPACE";
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    errorMsg = "ERROR_TOO_MANY_REDIRECTS";
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    errorMsg = "ERROR_UNHANDLED_HTTP_CODE";
                                    break;
                                case DownloadManager.ERROR_UNKNOWN:
                                    errorMsg = "ERROR_UNKNOWN";
                                    break;
                            }
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                            break;

                        // On success the matching ringtone gets download id 0 and the exist flag;
                        // onResume and the offline filter count a file as present only when its
                        // download id is 0, so this reset is what makes the new file show as
                        // downloaded.
                        case DownloadManager.STATUS_SUCCESSFUL:
                            for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                                if (SplashActivity.listAllRingtones.get(i).getDonwloadId() == id) {
                                    Toast.makeText(context, String.format(getString(R.string.loading_end), SplashActivity.listAllRingtones.get(i).getTitle()), Toast.LENGTH_LONG).show();
                                    SplashActivity.listAllRingtones.get(i).setDonwloadId(0);
                                    SplashActivity.listAllRingtones.get(i).setExist(true);
                                    // In the offline view the finished ringtone was not listed, so
                                    // it is appended to the shown list; in other views the row is
                                    // already present or absent and only needs redrawing.
                                    if (currentFilter == FILTER_OFFLINE) {
                                        displayedRingtones.add(SplashActivity.listAllRingtones.get(i));
                                        ringtoneAdapter.notifyDataSetChanged();
                                    } else {
                                        ringtoneAdapter.notifyDataSetChanged();
                                    }

                                    // Download ids are unique per download, so the search stops at
                                    // the first match.
                                    break;
                                }
                            }

                            break;
                    }
                }
                // The cursor is closed whether or not a row was found.
                cursor.close();
            }

        }
    };
    /**
     * The same list object is handed to the adapter and the layout manager, so filterRingtones
     * clears and refills it rather than replacing it. Its items are the same objects as in
     * SplashActivity.listAllRingtones, so flags set here, such as playing, exist or history, also
     * change the full list.
     */
    private ArrayList<Ringtone> displayedRingtones = new ArrayList<Ringtone>();

    /**
     * The deprecation suppression covers DrawerLayout.setDrawerListener used below.
     */
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up before filterRingtones runs because it writes titleView and
        // messageView, and mediaPlayer is created first because filterRingtones calls
        // releasePlayer.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        playlistMode = false;
        repeatOne = false;
        handler = new Handler();
        otherAppsContainer = (LinearLayout) this.findViewById(R.id.childContainerOtherApps);
        otherAppsScroll = (ScrollView) this.findViewById(R.id.containerOtherApps);
        introPrefs = new SettingsPreferences(this);
        voteFab = (FloatingActionButton) findViewById(R.id.fab);
        voteFab.setOnClickListener(this);

        ads = new Ads(MainActivity.this);
        ringtonePrefs = new SettingsPreferences(this);
        // This first player is never prepared; preparePlayer builds a fresh one once releasePlayer
        // has set this field to null.
        mediaPlayer = new MediaPlayer();

        repeatButton = (ImageButton) findViewById(R.id.ibRepeat);
        repeatButton.setOnClickListener(this);

        adContainer = (RelativeLayout) findViewById(R.id.containerAds);
        playerContainer = (RelativeLayout) findViewById(R.id.containerSB);
        seekBar = (SeekBar) findViewById(R.id.sbTime);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tvTitle);
        messageView = (TextView) findViewById(R.id.tvMessage);
        ringtoneList = (RecyclerView) this.findViewById(R.id.rvRingtones);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's home button to the drawer, and syncState draws the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        NavigationView navigationView = (NavigationView) this.findViewById(R.id.nav_view);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        currentFilter = FILTER_ALL;
        // The list is filled before the adapter exists; filterRingtones checks the adapter for
        // null for this first call.
        filterRingtones(currentFilter);
        ringtoneList.setHasFixedSize(false);
        ringtoneAdapter = new RingtonesRecyclerViewAdapter(displayedRingtones, this);
        ringtoneList.setAdapter(ringtoneAdapter);
        ringtoneAdapter.setItemClickCallback(this);
        // The layout manager gets the same shown list as the adapter and is built with one column.
        layoutManager = new RingtonesGridLayoutManager(this, 1, displayedRingtones);
        ringtoneList.setLayoutManager(layoutManager);
        // The listener runs before the SeekBar handles the event itself, so each touch seeks to
        // the progress left by the previous event; returning false passes the event on so the
        // thumb still moves. Touches while the player is stopped are ignored.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) view;
                    mediaPlayer.seekTo(sb.getProgress());
                }
                return false;
            }
        });

        // Download completions are watched for as long as the activity exists; the matching
        // unregister is in onDestroy.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadReceiver, filter);

        // The other-apps bar is hidden when no JSON URL is configured. Otherwise the list is
        // fetched once per process and shown from the static copy afterwards; an empty list leaves
        // the bar as the layout inflated it.
        if (!MyConfig.URL_OTHER_APPS_JSON.equals("")) {
            if (listApps == null) {
                loadOtherApps();

            } else {
                if (listApps.size() > 0) {
                    showOtherAppsButtons();
                }
            }
        } else {
            otherAppsScroll.setVisibility(View.GONE);
        }

        // On first launch the intro activity is opened on a background thread, the flag is saved
        // so later launches skip it, and this activity finishes.
        if (!introPrefs.getIntro()) {

            Thread thrd = new Thread(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, IntroActivity.class);
                    startActivity(intent);
                    introPrefs.updateIntro(true);
                    finish();

                }
            });

            thrd.start();

        }
        // Called with the current click count, so a configured count of 0 loads a banner as soon
        // as the activity opens.
        rotateBannerAd();
    }

    /**
     * The four filter items store the new filter and rebuild the list; about and other apps open a
     * link only when some activity can handle it, otherwise an error toast appears; help reopens
     * the intro and finishes; share offers the store link as text. The drawer is closed in every
     * case.
     */
    public boolean onNavigationItemSelected(MenuItem item) {

        final int id = item.getItemId();

        if (id == R.id.nav_all) {
            currentFilter = FILTER_ALL;
            filterRingtones(currentFilter);

        } else if (id == R.id.nav_offline) {
            currentFilter = FILTER_OFFLINE;
            filterRingtones(currentFilter);

        } else if (id == R.id.nav_history) {
            currentFilter = FILTER_HISTORY;
            filterRingtones(currentFilter);

        } else if (id == R.id.nav_favorite) {
            currentFilter = FILTER_FAVORITE;
            filterRingtones(currentFilter);

        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(GOOGLE_PLAY_URL + APP_PACKAGE_NAME));
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                this.startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_help) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            finish();

        } else if (id == R.id.nav_send) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.shar_this_app), getString(R.string.app_name)) + " " + GOOGLE_PLAY_URL + APP_PACKAGE_NAME);
            this.startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_chooser_title)));

        } else if (id == R.id.nav_other_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(MY_DEVELOPER_PAGE));
            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                this.startActivity(intent);
            } else {
                Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
            }

        }

        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        // Returning true lets the navigation view show the tapped item as selected.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the vote button and the repeat button register this activity as their listener; the
        // vote dialog's confirm button opens the store page when an activity can handle it.
        if (v == voteFab) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_vote);
            final TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            Button btnExit = (Button) dialog.findViewById(R.id.btnExit);
            Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
            tvDialogTitle.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(GOOGLE_PLAY_URL + APP_PACKAGE_NAME));
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        startActivity(intent);
                    } else {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }

            });

            dialog.setCancelable(true);
            // A transparent window background leaves only the dialog layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

        } else {
            if (v == repeatButton) {
                // Toggles looping on the current player. releasePlayer resets repeatOne to false,
                // which matches the fresh, non-looping player that preparePlayer builds for the
                // next track.
                if (repeatOne) {
                    repeatOne = false;
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    mediaPlayer.setLooping(false);
                    Toast.makeText(this, getResources().getString(R.string.not_repeat_ringtone), Toast.LENGTH_SHORT).show();
                } else {
                    repeatOne = true;
                    Toast.makeText(this, getResources().getString(R.string.repeat_ringtone), Toast.LENGTH_SHORT).show();
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                    mediaPlayer.setLooping(true);
                }


            }
        }
    }

    // alternates between an AdMob and a Facebook banner on the configured click counts
    private void rotateBannerAd() {

        // The container is emptied before each load so only one banner is shown. bannerIsAdmob
        // starts false, so the first matching count loads AdMob and the next matching count loads
        // Facebook; with configured counts 0 and 5, the activity opens with an AdMob banner and
        // the fifth click swaps in a Facebook one.
        if (Arrays.asList(MyConfig.CLICK_TO_CHANGE_BANNER).contains(IncClick)) {
            adContainer.removeAllViews();
            if (!bannerIsAdmob) {
                bannerIsAdmob = true;
                ads.loadBannerAdmob(adContainer, ADMOB_PUB_ID, "smart");
            } else {
                bannerIsAdmob = false;
                ads.loadBannerFacebook(adContainer, FACEBOOK_PUB_ID);
            }
        }
    }

    /**
     * p is the row's position in displayedRingtones and v is the tapped button inside the row,
     * told apart by id. The click counter and the ad and promotion checks run first, on every
     * button, and then the button's own action runs.
     */
    @Override
    public void onItemClick(int p, View v) {

        // Incremented before the checks, so the first click after launch is compared as 1.
        IncClick++;
        rotateBannerAd();
        if (Arrays.asList(MyConfig.CLICK_TO_SHOW_INTERSTITIEL_ADMOB).contains(IncClick)) {
            if (!ADMOB_INTERSTITIEL_PUB_ID.equals("")) {
                ads.loadInterstitialAdmob(ADMOB_INTERSTITIEL_PUB_ID);
            }
        }
        if (Arrays.asList(MyConfig.CLICK_TO_SHOW_INTERSTITIEL_FACEBOOK).contains(IncClick)) {
            if (!FACEBOOK_INTERSTITIEL_PUB_ID.equals("")) {
                ads.loadInterstitialFacebook(FACEBOOK_INTERSTITIEL_PUB_ID);
            }
        }

        // When the count matches, the promoted app's page opens; the row's own action below still
        // runs.
        if (urlOtherApp != null && !urlOtherApp.equals("")) {
            if (Arrays.asList(MyConfig.CLICK_TO_SHOW_INTERSTITIEL_OTHER_APPS).contains(IncClick)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urlOtherApp));
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    this.startActivity(intent);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }

            }
        }

        // The id returned by DownloadManager is stored on the ringtone. A non-zero id marks it as
        // downloading for the completion receiver, for onResume and for the offline filter.
        if (v.getId() == R.id.ibDownload) {
            Toast.makeText(this, String.format(getString(R.string.loading_file), displayedRingtones.get(p).getTitle()), Toast.LENGTH_SHORT).show();
            displayedRingtones.get(p).setDonwloadId(enqueueDownload(displayedRingtones.get(p)));
            ringtoneAdapter.notifyItemChanged(p);

        } else if (v.getId() == R.id.ibCancel) {
            // Removing the download by its stored id cancels it and the id is reset to 0; with no
            // download started in this process, downloadManager is null and the tap does nothing.
            if (downloadManager != null) {
                downloadManager.remove(displayedRingtones.get(p).getDonwloadId());
                displayedRingtones.get(p).setDonwloadId(0);
                ringtoneAdapter.notifyItemChanged(p);
                Toast.makeText(this, String.format(getString(R.string.cancel_download_file), displayedRingtones.get(p).getTitle()), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.ibDelete) {
            // The confirm button deletes the file through deleteDownloadedFile with the same row
            // position; the No button only closes the dialog.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm);
            final TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.tvDialogMessage);
            Button btnExit = (Button) dialog.findViewById(R.id.btnNo);
            Button btnConfirm = (Button) dialog.findViewById(R.id.btnYes);
            btnExit.setTextSize(DOUBLE_TEXT_SIZE);
            tvDialogMessage.setText(String.format(getString(R.string.confirm_delet_file), displayedRingtones.get(p).getTitle()));
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDownloadedFile(p);
                    dialog.dismiss();
                }

            });

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

        } else if (v.getId() == R.id.ibPlay) {

            // Set only for play, so the other buttons leave the playing track's title in place.
            // Set before releasePlayer, which acts only when currentRingtone is non-null.
            // preparePlayer later reads this ringtone's file name or stream URL as the data source.
            currentRingtone = displayedRingtones.get(p);
            // The old player is stopped first. If the tapped row was the one playing, the tap just
            // stops it; otherwise the new row is started. For example, with row 2 playing, tapping
            // row 2 stops it, while tapping row 3 stops row 2 and starts row 3.
            releasePlayer();
            if (displayedRingtones.get(p).isPlaying()) {
                displayedRingtones.get(p).setPlaying(false);
                titleView.setText(R.string.app_name);
                repeatButton.setVisibility(View.GONE);

            } else {
                repeatButton.setVisibility(View.VISIBLE);
                displayedRingtones.get(p).setPlaying(true);
                // Marking the row as history is what later puts it in the history filter.
                displayedRingtones.get(p).setHistory(true);
                titleView.setText(displayedRingtones.get(p).getTitle());
                preparePlayer();
                if (repeatOne) {
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                } else {
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                }
                // In playlist mode the repeat button stays hidden, since a looping track would
                // never complete and so would never move on to the next row.
                if (playlistMode) {
                    repeatButton.setVisibility(View.GONE);
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_red_24dp);
                } else {
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
                }


            }
            // Every other row loses its playing flag, so at most one row shows as playing.
            for (int i = 0; i < displayedRingtones.size(); i++) {
                if (i != p) {
                    displayedRingtones.get(i).setPlaying(false);
                }
            }


            ringtoneAdapter.notifyDataSetChanged();

            // The position is saved so that onCompletion knows which row comes next in playlist
            // mode.
            ringtonePrefs.updateLastRingtone(p);

        } else if (v.getId() == R.id.ibSettings) {
            // Only one row shows its options at a time: all other rows are closed, and tapping the
            // same row again closes its options.
            for (int i = 0; i < displayedRingtones.size(); i++) {
                if (i != p) {
                    displayedRingtones.get(i).setShowOption(false);
                }
            }
            if (displayedRingtones.get(p).isShowOption()) {
                displayedRingtones.get(p).setShowOption(false);
            } else {
                displayedRingtones.get(p).setShowOption(true);
            }
            ringtoneAdapter.notifyDataSetChanged();

        } else if (v.getId() == R.id.ibRingtone) {
            // The three system-sound buttons differ only in their messages and in the
            // RingtoneManager type passed on.
            confirmSetSystemSound(displayedRingtones.get(p), String.format(getString(R.string.confirm_use_ringtone), displayedRingtones.get(p).getTitle()), getResources().getString(R.string.default_ringtone_set_successfully), RingtoneManager.TYPE_RINGTONE);

        } else if (v.getId() == R.id.ibNotification) {
            confirmSetSystemSound(displayedRingtones.get(p), String.format(getString(R.string.confirm_use_notification), displayedRingtones.get(p).getTitle()), getResources().getString(R.string.default_notification_set_successfully), RingtoneManager.TYPE_NOTIFICATION);

        } else if (v.getId() == R.id.ibAlarm) {
            confirmSetSystemSound(displayedRingtones.get(p), String.format(getString(R.string.confirm_use_alarm), displayedRingtones.get(p).getTitle()), getResources().getString(R.string.default_alarm_set_successfully), RingtoneManager.TYPE_ALARM);

        } else if (v.getId() == R.id.ibShare) {
            // Sharing needs both the exist flag and the file on disk; the file is sent as a stream
            // with a generic audio type.
            if (displayedRingtones.get(p).isExist()) {
                File file = new File(displayedRingtones.get(p).getFileName());
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));

                } else {
                    Toast.makeText(this, getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(this, getString(R.string.download_file_first), Toast.LENGTH_SHORT).show();
            }

        } else if (v.getId() == R.id.ibDescription) {
            // The description is copied into a final local so that the share button's listener can
            // send it as plain text.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_ringtone);
            final ImageButton ibDialogShare = (ImageButton) dialog.findViewById(R.id.ibDialogShare);
            TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.tvDialogTitle);
            TextView tvDialogDescription = (TextView) dialog.findViewById(R.id.tvDialogDescription);

            final ImageView ivRingtone = (ImageView) dialog.findViewById(R.id.ivDialogRingtone);
            tvDialogTitle.setText(String.format(getString(R.string.vote_message), getString(R.string.app_name)));
            final String description = displayedRingtones.get(p).getDescription();

            ibDialogShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, description);
                    Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share_chooser_title));
                    MainActivity.this.startActivity(shareIntent);
                }

            });

            tvDialogTitle.setText(displayedRingtones.get(p).getTitle());
            tvDialogDescription.setText(displayedRingtones.get(p).getDescription());
            // A ringtone with no image URL falls back to the bundled default image; in both cases
            // Glide loads a bitmap and setResource wraps it in a circular drawable before showing
            // it.
            if (displayedRingtones.get(p).getImage() != null && !displayedRingtones.get(p).getImage().equals("")) {
                Glide.with(this)
                        .load(displayedRingtones.get(p).getImage())
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(ivRingtone) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivRingtone.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                Glide.with(this)
                        .load(R.drawable.default_ringtone_img)
                        .asBitmap()
                        .centerCrop()
                        .into(new BitmapImageViewTarget(ivRingtone) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                ivRingtone.setImageDrawable(circularBitmapDrawable);
                            }
                        });

            }
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }
    }

    /**
     * Nothing happens beyond a toast unless the ringtone is downloaded. When the write-settings
     * permission is missing, checkWriteSettingsPermission shows its own dialog and this method
     * stops, so the user taps again after granting it.
     */
    private void confirmSetSystemSound(final Ringtone ringtone, String dialogmsg, final String successmessage, final int sound_type) {

        if (ringtone.isExist()) {
            if (checkWriteSettingsPermission()) {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_confirm);
                final TextView tvDialogMessage = (TextView) dialog.findViewById(R.id.tvDialogMessage);
                Button btnExit = (Button) dialog.findViewById(R.id.btnNo);
                Button btnConfirm = (Button) dialog.findViewById(R.id.btnYes);
                btnConfirm.setTextSize(DOUBLE_TEXT_SIZE);
                tvDialogMessage.setText(dialogmsg);
                btnExit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The file is checked again on confirm because it may have been deleted
                        // while the dialog was open.
                        File file = new File(ringtone.getFileName());
                        Uri uri = Uri.fromFile(file);
                        if (file.exists()) {
                            // Setting the default sound needs the write-settings permission
                            // checked above; sound_type selects ringtone, notification or alarm.
                            RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, sound_type, uri);

                            // All three types show the success message passed in; the method is
                            // only called with these three types.
                            switch (sound_type) {
                                case RingtoneManager.TYPE_NOTIFICATION:
                                    Toast.makeText(MainActivity.this, successmessage, Toast.LENGTH_SHORT).show();
                                    break;
                                case RingtoneManager.TYPE_ALARM:
                                    Toast.makeText(MainActivity.this, successmessage, Toast.LENGTH_SHORT).show();
                                    break;
                                case RingtoneManager.TYPE_RINGTONE:
                                    Toast.makeText(MainActivity.this, successmessage, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } else {
                            Toast.makeText(MainActivity.this, getString(R.string.download_file_first), Toast.LENGTH_LONG).show();
                        }

                        dialog.dismiss();
                    }

                });
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }

        } else {
            Toast.makeText(MainActivity.this, getString(R.string.download_file_first), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * The service is fetched on every call and kept in the static field so that the receiver and
     * the cancel button can reach it.
     */
    private long enqueueDownload(Ringtone r) {
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(r.getStreamUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(r.getTitle());
        request.setDescription(String.format(getString(R.string.loading_file), r.getTitle()));
        // Files go to Music/ghiwan/<audioName>_<id>.<extension>; for example, audio name "song",
        // id 7 and extension "mp3" give Music/ghiwan/song_7.mp3. onResume, sharing and deletion
        // open the file through getFileName, so that path has to match for a finished download to
        // count as present. The base is the standard Music directory, since Android 10 refuses
        // any other there.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, MAIN_FOLDER_NAME + File.separator + r.getAudioName() + "_" + r.getId() + "." + r.getAudioExtention());
        // The returned id is what the caller stores on the ringtone and what the completion
        // broadcast carries.
        return downloadManager.enqueue(request);
    }



    /**
     * Returns whether the file was removed. On success the row is marked as not downloaded with no
     * pending download; on failure, such as a missing file, only an error toast appears and the
     * flags stay as they were.
     */
    private boolean deleteDownloadedFile(int p) {
        File file = new File(displayedRingtones.get(p).getFileName());
        boolean deleted = file.delete();
        if (deleted) {
            Toast.makeText(this, String.format(getString(R.string.file_removed_with_success), displayedRingtones.get(p).getTitle()), Toast.LENGTH_SHORT).show();
            displayedRingtones.get(p).setExist(false);
            displayedRingtones.get(p).setDonwloadId(0);
            ringtoneAdapter.notifyItemChanged(p);
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

        return deleted;
    }

    // refreshes the seek bar and the remaining time every 100 ms while playing
    private void updateProgress() {
        // Each runnable first calls updateProgress again, which moves the bar and posts the next
        // run, so the loop continues until the player stops playing or releasePlayer removes the
        // pending runnable.
        if (mediaPlayer.isPlaying()) {
            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                    // The title shows the total and remaining whole seconds: a 30500 ms track at
                    // position 12000 ms reads "(30s / 18s) " followed by the title. In the last
                    // second the text is left as it was.
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration()) {
                        if (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition() > 999) {
                            titleView.setText("(" + mediaPlayer.getDuration() / 1000 + "s" + " / " + ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000) + "s" + ") " + currentRingtone.getTitle());
                        }
                    }

                }
            };
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(progressUpdater, 100);
        }

    }

    /**
     * The toast is chosen from the extra code. Returning true marks the error as handled, so the
     * completion listener is not called afterwards.
     */
    public boolean onError(MediaPlayer mp, int what, int extra) {


        if (extra == MediaPlayer.MEDIA_ERROR_IO) {
            Toast.makeText(this, getString(R.string.error_media_player_io), Toast.LENGTH_SHORT).show();
        } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
            Toast.makeText(this, getString(R.string.error_media_player_unsupported), Toast.LENGTH_SHORT).show();
        } else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
            Toast.makeText(this, getString(R.string.error_media_player_timedout), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.error_media_player), Toast.LENGTH_SHORT).show();
        }
        // The player is released before currentRingtone is cleared, since releasePlayer only acts
        // while it is non-null.
        releasePlayer();
        currentRingtone = null;
        titleView.setText(R.string.app_name);
        for (int i = 0; i < displayedRingtones.size(); i++) {
            displayedRingtones.get(i).setPlaying(false);

        }
        ringtoneAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * For a 30000 ms track at 40 percent buffered, the secondary progress is 40 * 30000 / 100 =
     * 12000.
     */
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent is 0-100 while the bar's max is the duration in ms.
        seekBar.setSecondaryProgress(percent * seekBar.getMax() / 100);
    }

    // in playlist mode, continues with the next ringtone of the list
    public void onCompletion(MediaPlayer mp) {
        // A looping player does not report completion, so this runs only for a finished,
        // non-repeating track. The saved position tells which row to clear.
        seekBar.setProgress(0);
        playerContainer.setVisibility(View.GONE);
        displayedRingtones.get(ringtonePrefs.getLastRingtone()).setPlaying(false);
        titleView.setText(R.string.app_name);
        // In playlist mode the notification is kept, so it stays while the next track starts.
        if (notificationManager != null && !playlistMode) {
            notificationManager.cancel(NOTIFICATION_CODE);
        }
        repeatButton.setVisibility(View.GONE);
        currentRingtone = null;
        // Continues only when a next row exists: with the saved position 4 in a list of 6, row 5
        // plays next; after row 5, 5 + 1 is not below 6, so playback ends and the notification is
        // cancelled.
        if (playlistMode && ringtonePrefs.getLastRingtone() + 1 < displayedRingtones.size()) {
            currentRingtone = displayedRingtones.get(ringtonePrefs.getLastRingtone() + 1);
            if (currentRingtone != null) {
                displayedRingtones.get(ringtonePrefs.getLastRingtone() + 1).setHistory(true);
                ringtonePrefs.updateLastRingtone(ringtonePrefs.getLastRingtone() + 1);
                // currentRingtone already points at the next row here, so releasePlayer does act
                // and releases the finished player before preparePlayer builds a new one.
                this.releasePlayer();
                repeatButton.setVisibility(View.VISIBLE);
                currentRingtone.setPlaying(true);
                titleView.setText(currentRingtone.getTitle());
                preparePlayer();
                if (repeatOne) {
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                } else {
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                }
                if (playlistMode) {
                    repeatButton.setVisibility(View.GONE);
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_red_24dp);
                } else {
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
                }
                for (int i = 0; i < displayedRingtones.size(); i++) {
                    if (i != ringtonePrefs.getLastRingtone()) {
                        displayedRingtones.get(i).setPlaying(false);
                    }
                }

            }
        } else {
            if (notificationManager != null) {
                notificationManager.cancel(NOTIFICATION_CODE);
            }

        }
        ringtoneAdapter.notifyDataSetChanged();
        // Scrolls to the saved position so the row now playing, or the last one played, is in
        // view.
        layoutManager.scrollToPosition(ringtonePrefs.getLastRingtone());


    }

    /**
     * Called when prepareAsync finishes. The bar's maximum is set to the duration in milliseconds,
     * so seeking, progress and buffering all share that unit, and then the progress loop starts.
     */
    public void onPrepared(MediaPlayer player) {
        mediaPlayer.start();
        playerContainer.setVisibility(View.VISIBLE);
        seekBar.setMax(mediaPlayer.getDuration());
        mediaPlayer.start();
        updateProgress();
    }

    // plays the local file when downloaded, else streams it
    private void preparePlayer() {
        // Builds a player only after the previous one was released. A downloaded ringtone plays
        // from its local file; otherwise it is streamed from its URL.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (currentRingtone.isExist()) {
                    mediaPlayer.setDataSource(currentRingtone.getFileName());
                } else {
                    mediaPlayer.setDataSource(currentRingtone.getStreamUrl());
                }
                mediaPlayer.prepareAsync();
                // The listeners are attached after prepareAsync; player callbacks arrive on this
                // thread's looper, so none can run before this method returns.
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Acts only while a track is chosen. It drops repeat, cancels the notification unless playlist
     * mode is on, hides the player bar, and stops, releases and clears the player so that
     * preparePlayer can build a new one.
     */
    private void releasePlayer() {
        if (currentRingtone != null) {
            repeatOne = false;
            if (notificationManager != null && !playlistMode) {
                notificationManager.cancel(NOTIFICATION_CODE);
            }
            if (mediaPlayer != null) {
                seekBar.setProgress(0);
                playerContainer.setVisibility(View.GONE);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Removing the pending runnable ends the progress loop, since no other run remains to
            // post the next one.
            handler.removeCallbacks(progressUpdater);

        }

    }

    @Override
    public void onBackPressed() {
        // Back undoes one state at a time: it closes an open drawer, then leaves playlist mode,
        // then stops playback and returns to the full list, and only then finishes. For example,
        // in the favorites view with a track playing, the first back shows the full list and the
        // second closes the activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (playlistMode) {
                // Leaving playlist mode also puts a new one-column layout manager on the same
                // list.
                layoutManager = new RingtonesGridLayoutManager(this, 1, displayedRingtones);
                ringtoneList.setLayoutManager(layoutManager);
                playlistMode = false;
                repeatButton.setVisibility(View.VISIBLE);
                playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
                Toast.makeText(this, getResources().getString(R.string.not_playlist_ringtone), Toast.LENGTH_SHORT).show();
            } else {
                releasePlayer();
                if (currentFilter != FILTER_ALL) {
                    currentFilter = FILTER_ALL;
                    filterRingtones(currentFilter);
                } else {
                    finish();
                }

            }

        }
    }

    /**
     * Each other-apps button gets its own listener bound to its URL, which opens only when some
     * activity can handle it.
     */
    private View.OnClickListener createUrlOpenListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                    MainActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        };

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false; a null name is also false.
     */
    private boolean isPackageInstalled(String packagename) {
        if (packagename != null) {
            PackageManager pm = this.getPackageManager();
            try {
                pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * The request goes through the application-wide Volley queue, and its response and error
     * callbacks run on the main thread, so they can change views directly.
     */
    private void loadOtherApps() {

        JsonArrayRequest req = new JsonArrayRequest(MyConfig.URL_OTHER_APPS_JSON, new Response.Listener<JSONArray>() {

            @Override

            public void onResponse(JSONArray response) {
                parseOtherApps(response);

            }

            // Every field is required: a missing key throws JSONException, which ends the loop and
            // hides the bar, while the apps parsed before it stay in listApps.
            public void parseOtherApps(JSONArray response) {
                listApps = new ArrayList<App>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jObj = (JSONObject) response.get(i);
                        App app = new App();
                        app.setTitle(jObj.getString("title"));
                        app.setUrlIcon(jObj.getString("url_icon"));
                        app.setUrl(jObj.getString("url"));
                        app.setPackageApp(jObj.getString("package_app"));
                        app.setUseInBanner(jObj.getBoolean("use_in_banner"));
                        app.setGoDirect(jObj.getBoolean("go_direct"));
                        listApps.add(app);
                        // Only the first go_direct app that is not installed is chosen, and a URL
                        // already chosen earlier in the process is kept.
                        if (urlOtherApp == null || urlOtherApp.equals("")) {
                            if (app.isGoDirect()) {
                                if (!isPackageInstalled(app.getPackageApp())) {
                                    urlOtherApp = app.getUrl();
                                }
                            }

                        }
                    }
                    if (listApps.size() > 0) {

                        showOtherAppsButtons();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    otherAppsScroll.setVisibility(View.GONE);
                }

            }


        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error listApps stays null, so the next onCreate sends the request
                // again.
                otherAppsScroll.setVisibility(View.GONE);
            }
        });
        StarterApplication.getInstance().addToRequestQueue(req);
    }

    private void showOtherAppsButtons() {

        // The button height is 38 dp converted to pixels, for example 76 px at density 2.0; the
        // width follows the loaded icon.
        LinearLayout.LayoutParams lpz = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics())
        );
        lpz.gravity = Gravity.CENTER;
        // getDimension already converts the dp value to pixels.
        lpz.bottomMargin = (int) getResources().getDimension(R.dimen.doubl_half_dimen);
        ImageButton[] buttons = new ImageButton[listApps.size()];
        for (int i = 0; i < listApps.size(); i++) {
            // Only apps flagged for the banner get a button; other array slots stay null and
            // nothing is added for them.
            if (listApps.get(i).isUseInBanner()) {
                buttons[i] = new ImageButton(this);
                Glide.with(this).load(listApps.get(i).getUrlIcon())
                        .placeholder(R.drawable.no_image_available_thumbnail)
                        .thumbnail(0.2f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(buttons[i]);
                buttons[i].setAdjustViewBounds(true);
                buttons[i].setBackgroundColor(Color.TRANSPARENT);
                buttons[i].setPadding(0, 0, 0, 0);
                buttons[i].setOnClickListener(createUrlOpenListener(listApps.get(i).getUrl()));
                otherAppsContainer.addView(buttons[i], lpz);
            }
        }
        // The bar is shown only when at least one button was added.
        if (otherAppsContainer.getChildCount() > 0) {
            otherAppsScroll.setVisibility(View.VISIBLE);
        } else {
            otherAppsScroll.setVisibility(View.GONE);
        }


    }

    // shows a notification leading back to the app while a ringtone keeps playing
    protected void onPause() {
        // A notification is posted only while a track is actually playing. Its intent carries
        // CLEAR_TOP and SINGLE_TOP, so tapping it brings back the running activity instead of
        // stacking a new one, and CANCEL_CURRENT replaces any earlier pending intent.
        super.onPause();
        if (currentRingtone != null) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                PendingIntent pendingIntent = PendingIntent.getActivity(MainActivity.this, 0,
                        getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_CANCEL_CURRENT);
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                NotificationCompat.Builder builder =
                        new android.support.v7.app.NotificationCompat.Builder(this)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setTicker(getString(R.string.app_name))
                                .setWhen(0)
                                .setAutoCancel(true)
                                .setContentTitle(getString(R.string.app_name))
                                .setStyle(inboxStyle)
                                .setContentIntent(pendingIntent)
                                .setContentText(playlistMode ? getString(R.string.notification_back_to_playlist) : String.format(getString(R.string.notification_back_to_piste), currentRingtone.getTitle()));

                Notification notification = builder.build();
                // The manager is kept in a field only from here on; before the first pause it is
                // null, and the cancel calls elsewhere skip it.
                notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_CODE, notification);
            }
        }
    }

    /**
     * Stops playback, then hands control back to the splash activity and closes this one.
     */
    private void returnToSplash() {
        releasePlayer();
        Intent intent = new Intent(MainActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    public void onResume() {
        // Without storage permission the app goes back to the splash screen. Otherwise each shown
        // row is checked again: it counts as downloaded only when its file exists and no download
        // is pending, so a file that is present while its download id is 5 still reads as not
        // downloaded.
        if (!hasStoragePermission()) {
            returnToSplash();
        } else {
            File file;
            for (int i = 0; i < displayedRingtones.size(); i++) {
                file = new File(displayedRingtones.get(i).getFileName());
                if (file != null && file.exists() && displayedRingtones.get(i).getDonwloadId() == 0) {
                    displayedRingtones.get(i).setExist(true);
                } else {
                    displayedRingtones.get(i).setExist(false);
                }
            }
            ringtoneAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    public void onDestroy() {
        releasePlayer();
        // releasePlayer skips a player while currentRingtone is null, such as the one made in
        // onCreate or one whose track has completed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Matches the registration in onCreate.
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The playlist item is kept so that the play and completion paths can change its icon.
        getMenuInflater().inflate(R.menu.menu_ringtones, menu);
        playlistMenuItem = menu.findItem(R.id.action_playlist);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(this.getComponentName()));
        searchView.setQueryHint(getString(R.string.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Queries shorter than two characters are refused: "a" shows a toast, while "ab"
                // switches to the search view.
                if (query.length() < 2) {
                    Toast.makeText(MainActivity.this, getString(R.string.search_need_2_chars), Toast.LENGTH_SHORT).show();
                } else {
                    searchKey = query;
                    currentFilter = FILTER_SEARCH;
                    filterRingtones(currentFilter);
                }


                // Returning true tells the search view the query was handled, so it does not
                // launch its default search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; the list changes only on submit.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Turning playlist mode on drops repeat and stops looping on the current player, because a
        // looping track never completes and so never hands over to the next row. Turning it off
        // only restores the repeat button.
        switch (item.getItemId()) {
            case R.id.action_playlist:
                if (playlistMode) {
                    playlistMode = false;
                    repeatButton.setVisibility(View.VISIBLE);
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.not_playlist_ringtone), Toast.LENGTH_SHORT).show();
                } else {
                    playlistMode = true;
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    repeatButton.setVisibility(View.GONE);
                    if (mediaPlayer != null && currentRingtone != null) {
                        repeatOne = false;
                        mediaPlayer.setLooping(false);

                    }
                    playlistMenuItem.setIcon(R.drawable.ic_subscriptions_red_24dp);
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.playlist_ringtone), Toast.LENGTH_SHORT).show();
                }
                break;


        }
        // The superclass call still runs for every item, including the drawer toggle's home
        // button.
        return super.onOptionsItemSelected(item);
    }

    /**
     * From API 23 onward the write-settings permission must be granted by the user in system
     * settings; on older versions it is granted at install, so true is returned there. When it is
     * missing, a dialog is shown and false is returned at once.
     */
    private boolean checkWriteSettingsPermission() {
        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if the permission is already available.
            if (!Settings.System.canWrite(getApplicationContext())) {
                new AlertDialog.Builder(this)
                        .setMessage(String.format(getString(R.string.last_permission), getString(R.string.app_name)))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Navigate user to the app's 'Change system settings' screen
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                startActivity(intent);
                                // The second intent names this package, so the settings screen for
                                // this app opens on top of the general list started just before
                                // it.
                                Intent intent1 = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent1.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent1);


                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show();

            } else {
                permission = true;
            }
        } else {
            permission = true;
        }
        return permission;
    }

    private boolean hasStoragePermission() {
        // Every list rebuild and every resume depends on this check; a denied permission sends the
        // user back to the splash screen.
        int res = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (res != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case STORAGE_PERMISSION_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }

    /**
     * Without storage permission the list is left unchanged and the splash screen is shown.
     * Otherwise the shown list is cleared and refilled from the full list according to the filter,
     * and the view title is set to match.
     */
    private void filterRingtones(int filter) {
        if (hasStoragePermission()) {
            displayedRingtones.clear();
            switch (filter) {
                case FILTER_ALL:
                    titleView.setText(R.string.app_name);
                    for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                        displayedRingtones.add(SplashActivity.listAllRingtones.get(i));
                    }
                    break;
                case FILTER_FAVORITE:
                    titleView.setText(getString(R.string.action_favorite));
                    for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                        if (SplashActivity.listAllRingtones.get(i).isFavorite()) {
                            displayedRingtones.add(SplashActivity.listAllRingtones.get(i));
                        }
                    }
                    break;
                case FILTER_OFFLINE:
                    titleView.setText(getString(R.string.action_offline));
                    File file;
                    for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                        // A row shows offline only when it is flagged as downloaded, its file
                        // exists and no download is pending; a flagged row whose file is gone
                        // loses the flag.
                        if (SplashActivity.listAllRingtones.get(i).isExist()) {
                            file = new File(SplashActivity.listAllRingtones.get(i).getFileName());
                            if (file != null && file.exists() && SplashActivity.listAllRingtones.get(i).getDonwloadId() == 0) {
                                displayedRingtones.add(SplashActivity.listAllRingtones.get(i));
                            } else {
                                SplashActivity.listAllRingtones.get(i).setExist(false);
                            }
                        }
                    }
                    break;
                case FILTER_HISTORY:
                    titleView.setText(getString(R.string.action_history));
                    for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                        if (SplashActivity.listAllRingtones.get(i).isHistory()) {
                            displayedRingtones.add(SplashActivity.listAllRingtones.get(i));
                        }
                    }
                    break;
                case FILTER_SEARCH:
                    // An empty search key leaves the list empty, which shows the empty message.
                    if (searchKey != null && !searchKey.equals("")) {
                        titleView.setText(searchKey);
                        String key = "";
                        // Keyword, tag, title and description are joined with leading spaces and
                        // matched as a lowercase substring: the key "Rain" matches a title "Summer
                        // rain song". Because the fields are joined, a match can also span the end
                        // of one field and the start of the next.
                        for (int i = 0; i < SplashActivity.listAllRingtones.size(); i++) {
                            key = "";
                            if (SplashActivity.listAllRingtones.get(i).getKeyword() != null && !SplashActivity.listAllRingtones.get(i).getKeyword().equals("")) {
                                key += " " + SplashActivity.listAllRingtones.get(i).getKeyword();
                            }
                            if (SplashActivity.listAllRingtones.get(i).getTag() != null && !SplashActivity.listAllRingtones.get(i).getTag().equals("")) {
                                key += " " + SplashActivity.listAllRingtones.get(i).getTag();
                            }
                            if (SplashActivity.listAllRingtones.get(i).getTitle() != null && !SplashActivity.listAllRingtones.get(i).getTitle().equals("")) {
                                key += " " + SplashActivity.listAllRingtones.get(i).getTitle();
                            }
                            if (SplashActivity.listAllRingtones.get(i).getDescription() != null && !SplashActivity.listAllRingtones.get(i).getDescription().equals("")) {
                                key += " " + SplashActivity.listAllRingtones.get(i).getDescription();
                            }
                            if (key.toLowerCase().contains(searchKey.toLowerCase())) {
                                displayedRingtones.add(SplashActivity.listAllRingtones.get(i));
                            }


                        }
                    }
                    break;

            }
            // Positions are renumbered to match the new list, and playing and options flags are
            // cleared, since playback is stopped below.
            for (int i = 0; i < displayedRingtones.size(); i++) {
                displayedRingtones.get(i).setPosition(i);
                displayedRingtones.get(i).setPlaying(false);
                displayedRingtones.get(i).setShowOption(false);
            }
            // The message view appears only when the filter left the list empty.
            if (displayedRingtones.size() > 0) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
            }
            // The adapter is still null during the first call from onCreate.
            if (ringtoneAdapter != null) {
                ringtoneAdapter.notifyDataSetChanged();
            }

            // Playlist mode is switched off after every rebuild because the saved row position no
            // longer refers to the same list.
            if (playlistMode) {
                playlistMode = false;
                repeatButton.setVisibility(View.VISIBLE);
                playlistMenuItem.setIcon(R.drawable.ic_subscriptions_black_24dp);
            }
            // Playback is stopped before the current ringtone is cleared, since releasePlayer does
            // nothing once it is null.
            releasePlayer();
            currentRingtone = null;

        } else {
            Toast.makeText(MainActivity.this, getString(R.string.you_need_permission_stockage), Toast.LENGTH_SHORT).show();
            returnToSplash();
        }

    }

}
