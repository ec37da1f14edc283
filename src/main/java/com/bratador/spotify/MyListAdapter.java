package com.bratador.spotify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bratador.spotify.Model.Playlist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * RecyclerView adapter class
 */
public class MyListAdapter extends RecyclerView.Adapter<MyListAdapter.MyViewHolder>  {
    /**
     * Keeps the list passed in, not a copy.
     */
    private ArrayList<Playlist> listOfItems;
    private ListItemClickListener itemClickListener;

    public MyListAdapter(ArrayList<Playlist> listOfItems, ListItemClickListener itemClickListener){
        this.listOfItems = listOfItems;
        this.itemClickListener = itemClickListener;
    }
   /*
    onCreateViewHolder method takes two arguments, the ViewGroup and the viewType.
    The view type is useful if you need to display more than one type of view in the list.
    Here, as there’s only a single view type, we can ignore that.
    This method instantiates the list’s item layout, and wraps it in a ViewHolder.
    The ViewHolder is then returned.
   */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.item_layout, viewGroup, false);
        return new MyViewHolder(view);
    }

    //Binds the data from a ViewHolder to the view
    @Override
    public void onBindViewHolder(MyViewHolder listItem, final int position) {
        listItem.textToShow.setText(listOfItems.get(position).getPlaylistName());
        listItem.playlistOwner.setText(listOfItems.get(position).getPlaylistOwner());
        // For example, 12 shows as "12 tracks".
        listItem.tracksCount.setText(String.valueOf(listOfItems.get(position).getNumberOfTracks()) + " tracks");
        Picasso.get().load(listOfItems.get(position).getPlaylistImage()).fit().into(listItem.playlistThumbnail);
    }

    @Override
    public int getItemCount() {
        return listOfItems.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textToShow;
        ImageView playlistThumbnail;
        CardView cardPlaylist;
        TextView playlistOwner;
        TextView tracksCount;

        public MyViewHolder(View itemView) {
            super(itemView);
            textToShow = itemView.findViewById(R.id.list_item_text);
            playlistThumbnail = itemView.findViewById(R.id.playlist_thumbnail);
            cardPlaylist = itemView.findViewById(R.id.card_playlist);
            playlistOwner = itemView.findViewById(R.id.playlist_owner);
            tracksCount = itemView.findViewById(R.id.tracks_count);
            // Only the card reacts to clicks, not the whole item view.
            cardPlaylist.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout change is
            // pending; it is passed on unchanged.
            itemClickListener.onListItemClick(getAdapterPosition());
        }
    }
    /**
     * Implemented by MainActivity; the index refers to the list given to this adapter.
     */
    public interface ListItemClickListener {
        void onListItemClick(int clickedItemIndex);
    }
}
