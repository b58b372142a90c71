/*
 * Pairs the catalogue fields parsed from JSON with per-session state that the list screen sets and
 * the adapter reads to choose each row's buttons. None of that state is saved; every parse builds
 * new objects, so exist starts false and donwloadId starts 0. getFileName builds the local path
 * from audioName, id and audioExtention, so two entries with the same audio name still get
 * separate files.
 */
package com.music.hamassia.zakaria01.model;

import android.os.Environment;

import com.music.hamassia.zakaria01.MainActivity;

import java.io.File;

/**
 * One ringtone of the catalogue, with the state that the main screen keeps for it: its pending
 * download (0 when none), whether its file is present, and whether it plays, was played or shows
 * its option panel.
 */
public class Ringtone {

    private int id;
    private String title;
    private String description;
    private String keyword;
    private String tag;
    private String image;
    private String streamUrl;
    private String audioName;
    private String audioExtention;
    private boolean favorite;

    /**
     * Non-zero while a download is pending; the adapter then shows cancel instead of download or
     * delete. Setting it back to 0 ends that state.
     */
    private long donwloadId;
    /**
     * Holds whatever the caller last set after checking getFileName; this class never checks the
     * file itself.
     */
    private boolean exist;
    private boolean playing;
    private boolean history;
    private boolean showOption;
    private int position;

    /**
     * The path that MainActivity's download writes to: Music/ghiwan/<audioName>_<id>.<extension>
     * in the public external storage.
     */
    public String getFileName() {
        // Gives the folder named by MainActivity.MAIN_FOLDER_NAME under the public Music directory
        // without creating it, so whatever writes there must create the folder first, as the
        // tests' downloaded helper does with mkdirs.
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC + File.separator + MainActivity.MAIN_FOLDER_NAME);
        // For example, audioName rain, id 7 and extension mp3 give rain_7.mp3 in that folder; a
        // null field appears as the text null in the name.
        return new File(folder, audioName + "_" + id + "." + audioExtention).getPath();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getAudioExtention() {
        return audioExtention;
    }

    public void setAudioExtention(String audioExtention) {
        this.audioExtention = audioExtention;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public long getDonwloadId() {
        return donwloadId;
    }

    public void setDonwloadId(long donwloadId) {
        this.donwloadId = donwloadId;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }

    public boolean isShowOption() {
        return showOption;
    }

    public void setShowOption(boolean showOption) {
        this.showOption = showOption;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
