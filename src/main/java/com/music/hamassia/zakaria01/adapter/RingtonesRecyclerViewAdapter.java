/*
 * Binds each Ringtone of the caller's list to an item_ringtone row and works out which buttons
 * show from the ringtone's state fields on every bind, so no view state is stored. Each holder
 * registers itself once, on creation, as the click listener of all ten buttons. It forwards a
 * click with its current adapter position and the clicked view, so the callback tells the buttons
 * apart by view id. After changing a ringtone's state, the caller must notify the adapter for that
 * row to redraw.
 */
package com.music.hamassia.zakaria01.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.music.hamassia.zakaria01.R;
import com.music.hamassia.zakaria01.model.Ringtone;

import java.util.ArrayList;

/**
 * One row a ringtone: its title, play (stop while it plays), download, cancel or delete by the
 * state of its file, and a button that shows its option panel. Every button reports its row's
 * position to the ItemClickCallback.
 */
public class RingtonesRecyclerViewAdapter extends RecyclerView.Adapter<RingtonesRecyclerViewAdapter.RingtoneHolder> {

    /**
     * p is the row's adapter position at the time of the click; v is the button itself, to be
     * matched on its id.
     */
    public interface ItemClickCallback {
        void onItemClick(int p, View v);
    }

    /**
     * Every id here must exist in item_ringtone, or findViewById returns null and the holder's
     * constructor throws.
     */
    private static final int[] BUTTON_IDS = {R.id.ibPlay, R.id.ibDownload, R.id.ibCancel, R.id.ibDelete,
            R.id.ibSettings, R.id.ibRingtone, R.id.ibNotification, R.id.ibAlarm, R.id.ibShare, R.id.ibDescription};

    /**
     * Kept by reference, so size and order always follow the caller's list.
     */
    private final ArrayList<Ringtone> ringtones;
    private final LayoutInflater inflater;
    private ItemClickCallback itemClickCallback;

    public RingtonesRecyclerViewAdapter(ArrayList<Ringtone> ringtones, Context context) {
        this.ringtones = ringtones;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public RingtoneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RingtoneHolder(inflater.inflate(R.layout.item_ringtone, parent, false));
    }

    @Override
    public void onBindViewHolder(RingtoneHolder holder, int position) {
        Ringtone ringtone = ringtones.get(position);
        // A non-zero download id means a download is pending.
        boolean downloading = ringtone.getDonwloadId() != 0;
        holder.title.setText(ringtone.getTitle());
        holder.play.setText(ringtone.isPlaying() ? R.string.stop : R.string.play);
        // Exactly one of download, cancel and delete shows. A pending download gives cancel;
        // otherwise a present file gives delete and an absent one gives download. For example,
        // download id 0 with exist true shows only delete.
        holder.download.setVisibility(!downloading && !ringtone.isExist() ? View.VISIBLE : View.GONE);
        holder.cancel.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(!downloading && ringtone.isExist() ? View.VISIBLE : View.GONE);
        holder.options.setVisibility(ringtone.isShowOption() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    class RingtoneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView title;
        final Button play, download, cancel, delete;
        final View options;

        RingtoneHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tvRingtoneTitle);
            play = (Button) itemView.findViewById(R.id.ibPlay);
            download = (Button) itemView.findViewById(R.id.ibDownload);
            cancel = (Button) itemView.findViewById(R.id.ibCancel);
            delete = (Button) itemView.findViewById(R.id.ibDelete);
            options = itemView.findViewById(R.id.containerOptions);
            for (int id : BUTTON_IDS) {
                itemView.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives where the row is now, so a row that moved since its last
            // bind still reports the right ringtone.
            itemClickCallback.onItemClick(getAdapterPosition(), v);
        }
    }
}
