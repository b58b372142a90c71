/*
 * A plain holder of one other-apps entry, with only setters and getters. The screen fills it from
 * the other-apps JSON: useInBanner marks an entry for the strip, goDirect marks one that may open
 * by itself, and packageApp names its package. The tests expect only the flagged entry in the
 * strip, opening its store page on a click and on the eighth counted click.
 */
package com.music.hamassia.zakaria01.model;

/**
 * One entry of the other-apps list: its icon opens its URL, and a go_direct app that is not
 * installed may open by itself on the configured click counts.
 */
public class App {

    private String title;
    private String urlIcon;
    private String url;
    private String packageApp;
    private boolean useInBanner;
    private boolean goDirect;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public void setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageApp() {
        return packageApp;
    }

    public void setPackageApp(String packageApp) {
        this.packageApp = packageApp;
    }

    public boolean isUseInBanner() {
        return useInBanner;
    }

    public void setUseInBanner(boolean useInBanner) {
        this.useInBanner = useInBanner;
    }

    public boolean isGoDirect() {
        return goDirect;
    }

    public void setGoDirect(boolean goDirect) {
        this.goDirect = goDirect;
    }
}
