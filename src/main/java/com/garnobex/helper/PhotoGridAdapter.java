/*
 * Fills a three-column RecyclerView with string entries. grid() puts together the layout manager,
 * the spacing and this adapter. Each cell's height is a third of AdManager's designWidth. An entry
 * that starts with the file separator is loaded as an image through Glide, and any other entry is
 * shown as text. A tap passes the entry string to the listener, which may be null.
 */
package com.garnobex.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garnobex.cool.AdManager;
import com.garnobex.cool.R;

import java.io.File;
import java.util.List;

/**
 * Square cells of photo files, three a row; an entry that is no path ("camera", "gallery") shows
 * as its name. A tap hands the entry to the listener, when there is one.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.Holder> {

    public interface Listener {
        void onEntrySelected(String entry);
    }

    private final List<String> entries;
    private final Listener listener;

    public PhotoGridAdapter(List<String> entries, Listener listener) {
        this.entries = entries;
        this.listener = listener;
    }

    /** The grid of these entries, three a row and spaced, for a screen's content. */
    public static RecyclerView grid(Context context, List<String> entries, Listener listener) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(2, 2, 2, 2));
        recyclerView.setAdapter(new PhotoGridAdapter(entries, listener));
        return recyclerView;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        // The height comes from designWidth, not from the measured cell width; for example, a
        // designWidth of 720 gives cells 240 pixels tall.
        view.getLayoutParams().height = AdManager.getInstance().designWidth / 3;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final String entry = entries.get(position);
        // Only absolute paths are treated as files; a relative path is shown as text.
        if (entry.startsWith(File.separator)) {
            // Each branch clears what the other branch sets, because a recycled holder could still
            // show the previous entry's image or text.
            holder.name.setText("");
            Glide.with(holder.image.getContext()).load(new File(entry)).into(holder.image);
        } else {
            holder.image.setImageDrawable(null);
            holder.name.setText(entry);
        }
        // The click listener is set again on each bind, so a tap reports the entry now at this
        // position and not the one the holder was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onEntrySelected(entry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.image);
            name = (TextView) view.findViewById(R.id.name);
        }
    }
}
