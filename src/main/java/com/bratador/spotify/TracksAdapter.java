package com.bratador.spotify;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bratador.spotify.Model.Track;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Adapter for the track list. It holds at most one MediaPlayer, tied to the row at
 * onPlayingItemPosition, and drives the shared progress bar in MainActivity while that row plays.
 */
class TracksAdapter extends RecyclerView.Adapter<TracksAdapter.MyViewHolder> implements Handler.Callback {

    private ArrayList<Track> listOfTracks;

    public MediaPlayer mediaPlayer;

    // position of the currently playing item
    private int onPlayingItemPosition = -1;

    // view holder for currently playing item
    private MyViewHolder onPlayingItemViewHolder;

    /**
     * The 'what' code of the self-repeating progress tick; handleMessage ignores every other code.
     */
    private static final int MSG_UPDATE_SEEK_BAR = 1845;

    private Handler uiUpdateHandler;

    // view holder class for each row in the list
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView textToShow, artist;
        LinearLayout trackLayout;
        ImageView playPreview;
        MyViewHolder(View view){
            super(view);
            textToShow = view.findViewById(R.id.list_item_text);
            artist = view.findViewById(R.id.list_item_artist_text);
            trackLayout = view.findViewById(R.id.trackLayout);
            playPreview = view.findViewById(R.id.play_preview);
            trackLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // While a layout change is pending the row has no position, and no track is tapped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            MainActivity.progressBar.setVisibility(View.VISIBLE);
            // This position matches only while a player exists, because releaseMediaPlayer resets
            // the id to -1 when it nulls the player.
            if(getAdapterPosition() == onPlayingItemPosition){
                // on the track that is already playing, toggle between start and pause
                // depending on the player state
                if (mediaPlayer.isPlaying()){
                    mediaPlayer.pause();
                } else{
                    mediaPlayer.start();
                }
            }
            else {
                // new item to play
                onPlayingItemPosition = getAdapterPosition();
                // a player that is not null belongs to another track, so release it and reset
                // the view related to it
                if (mediaPlayer != null) {
                    if (onPlayingItemViewHolder != null) {
                        updateNonPlayingView(onPlayingItemViewHolder);
                    }
                    // The old player is released and dropped here; startMediaPlayer sets the new one.
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                // Set before updatePlayingView, which writes the pause icon onto this holder.
                onPlayingItemViewHolder = this;

                try {
                    startMediaPlayer(listOfTracks.get(onPlayingItemPosition).getPreviewURL());
                } catch (IOException e) {
                    // no preview, or one that can't be opened: nothing plays
                    e.printStackTrace();
                    stopPlayer();
                    onPlayingItemPosition = -1;
                    showToast();
                }
                // the view is updated once the player is prepared
                return;
            }

            // update view based on current action
            updatePlayingView();
        }
    }

    // reset the view of a holder that is not playing
    private void updateNonPlayingView(MyViewHolder myViewHolder) {
        MainActivity.progressBar.setProgress(0);
        myViewHolder.playPreview.setImageResource(0);
    }

    /**
     * Needs a non-null mediaPlayer and onPlayingItemViewHolder. While playing, each call queues
     * one more tick 100 ms ahead; when not playing, it removes every pending tick.
     */
    private void updatePlayingView() {
        MainActivity.progressBar.setMax(mediaPlayer.getDuration());
        MainActivity.progressBar.setProgress(mediaPlayer.getCurrentPosition());
        MainActivity.progressBar.setEnabled(true);
        if (mediaPlayer.isPlaying()) {
            uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
            onPlayingItemViewHolder.playPreview.setImageResource(R.drawable.ic_pause_black_24dp);
        } else {
            uiUpdateHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
            onPlayingItemViewHolder.playPreview.setImageResource(0);
        }
    }

    TracksAdapter(ArrayList<Track> listOfTracks) {

        this.listOfTracks = listOfTracks;

        onPlayingItemPosition = -1; // none is playing
        uiUpdateHandler = new Handler(this);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.track_layout, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TracksAdapter.MyViewHolder myViewHolder, int i) {
        // RecyclerView reuses holders, so every bind has to set or clear the play icon.
        if(i == onPlayingItemPosition){
            // playing item scrolls (recreated) into view. The new 'myViewHolder' item
            // is the view holder for the playing item, set it
            onPlayingItemViewHolder = myViewHolder;
            updatePlayingView();
        }
        else{
            updateNonPlayingView(myViewHolder);
        }

        myViewHolder.textToShow.setText(listOfTracks.get(i).getTrackName());
        myViewHolder.artist.setText(listOfTracks.get(i).getArtist() + "  ·  "
                + listOfTracks.get(i).getAlbum());
    }

    @Override
    public int getItemCount() {
        return listOfTracks.size();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_UPDATE_SEEK_BAR)
            return false;

        if (mediaPlayer != null) {
            MainActivity.progressBar.setProgress(mediaPlayer.getCurrentPosition());
        }
        // Reschedules itself every 100 ms, even when the player is null. The loop stops only when
        // updatePlayingView removes the pending ticks.
        uiUpdateHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 100);
        return true;
    }

    private void showToast()
    {
        // first adjust the progress bar and create a toast
        MainActivity.progressBar.setVisibility(View.GONE);
        Toast.makeText(onPlayingItemViewHolder.playPreview.getContext(), "Preview not available.", Toast.LENGTH_SHORT).show();
    }

    private void startMediaPlayer(String previewURL) throws IOException {
        // JSONObject.getString returns the text "null" for a JSON null, which is how a track
        // without a preview arrives. No player is made for it.
        if ("null".equals(previewURL))
        {
            throw new IOException("Preview not available.");
        }

        // step-1: create new media player
        mediaPlayer = new MediaPlayer();

        // step-2: set audio streaming type for the player
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // step-3: set audio file
        mediaPlayer.setDataSource(previewURL);

        // step-4: prepare player, off the UI thread as the preview streams; one that fails to
        // prepare ends in the completion listener
        mediaPlayer.prepareAsync();

        // set listener on completion of audio track
        mediaPlayer.setOnCompletionListener(player -> {
            // This also resets onPlayingItemPosition, so the next tap on the same row creates a new
            // player.
            releaseMediaPlayer();
            MainActivity.progressBar.setVisibility(View.GONE);
        });

        // step-5: start player once prepared
        mediaPlayer.setOnPreparedListener(player -> {
            mediaPlayer.start();
            updatePlayingView();
        });
    }

    void stopPlayer() {
        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }
    }

    /**
     * Callers must ensure mediaPlayer is not null.
     */
    private void releaseMediaPlayer() {
        // update view of the release item
        if (onPlayingItemViewHolder != null) {
            updateNonPlayingView(onPlayingItemViewHolder);
        }

        mediaPlayer.release();
        mediaPlayer = null;
        // -1 means no row is playing.
        onPlayingItemPosition = -1;
    }
}
