/*
 * Shows a list of MediaMarkModel rows in a RecyclerView: setData swaps in a new list and redraws
 * every row, onCreateViewHolder inflates one row layout wrapped in a MediaMarkViewHolder, and
 * onBindViewHolder hands the model at each position to that holder.
 */
package com.zalvidor.psx.capture.ui.view.mediamarkadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvidor.psx.capture.R;

import java.util.ArrayList;
import java.util.List;

public class MediaMarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Starts empty so getItemCount returns 0 before setData is called; setData stores the caller's
     * list reference itself, so that list must not be null.
     */
    private List<MediaMarkModel> mediaMarks = new ArrayList<>();

    public void setData(List<MediaMarkModel> mediaMarksList)
    {
        this.mediaMarks = mediaMarksList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_mediamarks_listview, parent, false);
        return new MediaMarkViewHolder(view);
    }

    /**
     * The cast holds because onCreateViewHolder builds a MediaMarkViewHolder for every viewType.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        ((MediaMarkViewHolder) holder).setModel(mediaMarks.get(position));
    }

    @Override
    public int getItemCount()
    {
        return mediaMarks.size();
    }
}
