/*
 * A GridLayoutManager that passes only the context and span count to its parent; for example,
 * spanCount 2 places the rows two to a line.
 */
package com.music.hamassia.zakaria01.layout_manager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import com.music.hamassia.zakaria01.model.Ringtone;

import java.util.ArrayList;

/**
 * Lays the ringtone rows out in a grid of the given number of columns.
 */
public class RingtonesGridLayoutManager extends GridLayoutManager {

    public RingtonesGridLayoutManager(Context context, int spanCount, ArrayList<Ringtone> ringtones) {
        super(context, spanCount);
    }
}
