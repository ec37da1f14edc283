/*
 * Runs the app's main screen: it lists the signed-in user's playlists, shows one playlist's tracks
 * with a player, and offers switches and sliders that tune how tracks are sorted. PlaylistService
 * and TrackService handle each request and take a callback (onPrintList, onPrintTrackList or
 * onTrackEnergy). That callback reads the service's stored result and rebuilds the RecyclerView.
 * STAGE and positionList record the current tab and playlist, so refresh, tab changes and the
 * next/previous buttons can return to them. Tuning values live in static fields on Track; onPause
 * writes them to SharedPreferences and onResume reads them back.
 */
package com.bratador.spotify;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.bratador.spotify.Connectors.PlaylistService;
import com.bratador.spotify.Connectors.TrackService;
import com.bratador.spotify.Model.Playlist;
import com.bratador.spotify.Model.Track;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Gets row taps from MyListAdapter through onListItemClick. Navigation, refresh and the
 * next/previous buttons also call that method directly to open a playlist by its index.
 */
public class MainActivity extends AppCompatActivity implements MyListAdapter.ListItemClickListener {

    /**
     * Static, so it is shared through the class rather than one instance. Despite its name, it is
     * a SeekBar for the playing track's position, separate from the loading spinner.
     */
    public static SeekBar progressBar;
    public static String userId;                            // the id of the user
    /**
     * puttingOrder compares each playlist's owner text with this name. "No User" marks that no
     * name was stored.
     */
    public static String saveduser;                         // the name of the user
    /**
     * Views
     */
    private RecyclerView recyclerView;
    private ConstraintLayout onTracksConstraint;
    private ConstraintLayout layoutHeaderOnList;
    private LinearLayout seekBarLayout;
    private CardView cardView;
    /**
     * The state of each switch is copied into Track.BPMIndex or Track.LoudnessIndex as 1 for on
     * and 0 for off.
     */
    private SwitchMaterial BPM;
    private SwitchMaterial Loudness;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BottomNavigationView bottomNavigationView;
    private ProgressBar loading;
    private SeekBar energySeekbar;
    private SeekBar valenceSeekbar;
    private SeekBar danceabilitySeekbar;
    private Button defaultButton;
    private FloatingActionButton energyButton;
    private ImageButton nextPlaylist;
    private ImageButton previousPlaylist;
    private TextView emptyList;

    /**
     * Store data for user preferences
     */
    private SharedPreferences sharedPreferences;
    /**
     * Writes to the same "SPOTIFY" file that sharedPreferences reads, so onResume and getUserInfo
     * see the values saved here.
     */
    private SharedPreferences.Editor editor;

    /**
     * Spotify objects
     */
    private PlaylistService playlistService;
    private TracksAdapter tracksAdapter;
    private TrackService trackService;

    /**
     * Collection that stores the data retrieved from API
     */
    private ArrayList<Playlist> listOfItems = new ArrayList<>();
    /**
     * Tracks of the open playlist, replaced on every load. puttingOrder sorts it in place and
     * onTrackEnergy fills in its audio values.
     */
    private ArrayList<Track> listOfTracks;
    /**
     * Id of the loaded playlist, used both to fetch its tracks and to send the new order.
     */
    private String selectedPlaylistId;
    /**
     * Comma-separated track ids built by onPlaylistTracks for the energy request.
     */
    private String strIdList;
    /**
     * Index into listOfItems of the playlist opened last. It is kept across tabs, so the tracks
     * tab and refresh reopen the same playlist.
     */
    private Integer positionList = 0;
    /**
     * Holds "playlists", "tracks" or "config". The refresh listener fetches playlists again only
     * when this is "playlists".
     */
    private String STAGE = "playlists";
    /**
     * One Toast serves every message here; each use changes only its text.
     */
    private Toast myToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        recyclerView = findViewById(R.id.recyclerview);
        onTracksConstraint = findViewById(R.id.relativeLayoutOnTracks);
        layoutHeaderOnList = findViewById(R.id.relativeLayoutOnList);
        seekBarLayout = findViewById(R.id.seekBarLayout);
        cardView = findViewById(R.id.cardView);
        BPM = findViewById(R.id.switchBPM);
        Loudness = findViewById(R.id.SwitchLoudness);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        progressBar = findViewById(R.id.progressBarMedia);
        bottomNavigationView = findViewById(R.id.bottom_bar);
        loading = findViewById(R.id.loading);
        sharedPreferences = getSharedPreferences("SPOTIFY", MODE_PRIVATE);
        energySeekbar = findViewById(R.id.energySeekbar);
        valenceSeekbar = findViewById(R.id.valenceSeekbar);
        danceabilitySeekbar = findViewById(R.id.danceabilitySeekbar);
        defaultButton = findViewById(R.id.default_values);
        energyButton = findViewById(R.id.energy_button);
        nextPlaylist = findViewById(R.id.next_playlist);
        previousPlaylist = findViewById(R.id.previous_playlist);
        emptyList = findViewById(R.id.empty_list);
        editor = getSharedPreferences("SPOTIFY", MODE_PRIVATE).edit();
        // Created with no text; each caller sets the text before show().
        myToast = Toast.makeText(this.getApplicationContext(), null, Toast.LENGTH_SHORT);

        playlistService = new PlaylistService(this.getApplicationContext());
        trackService = new TrackService(getApplicationContext());

        /*
        Sets the listener on the floating action button
         */
        energyButton.setOnClickListener(view -> puttingOrder());

        nextPlaylist.setOnClickListener(view -> displayNextPlaylist());

        previousPlaylist.setOnClickListener(view -> displayPreviousPlaylist());

        // Views are hidden and listeners attached before getUserPlaylists starts the request whose
        // callback fills the list.
        initialViewsState();
        initListeners();
        getUserInfo();
        getUserPlaylists();
    }

    /**
     * Called when the Activity is no longer in the foreground
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (tracksAdapter != null) {
            // Stops playback so audio does not keep running while the activity is hidden.
            tracksAdapter.stopPlayer();
        }
        saveLoginStatus();
        // Both saves run on every pause, so the stored slider values are the last ones on screen.
        saveUserPreferences();
    }

    /**
     * setting the string for login status
     */
    private void saveLoginStatus() {
        // Stores the string "yes" under this key on every pause.
        editor.putString("firstSuccesfullLogin", "yes");
        editor.apply();
    }

    /**
     * saving the energy, valence and danceability percentage settings
     */
    private void saveUserPreferences() {
        // Saves the static values, which the slider listeners keep equal to the slider positions.
        editor.putInt("TrackEnergyPercentage", Track.trackEnergyPercentage);
        editor.putInt("TrackValencePercentage", Track.valencePercentage);
        editor.putInt("TrackDanceabilityPercentage", Track.danceabilityPercentage);
        editor.apply();
    }


    /**
     * Called when the system detects that this Activity is now visible.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Each read falls back to the current static value, so a missing entry leaves the value in
        // memory unchanged.
        Track.trackEnergyPercentage = sharedPreferences.getInt(
                "TrackEnergyPercentage", Track.trackEnergyPercentage);
        Track.valencePercentage = sharedPreferences.getInt(
                "TrackValencePercentage", Track.valencePercentage);
        Track.danceabilityPercentage = sharedPreferences.getInt(
                "TrackDanceabilityPercentage", Track.danceabilityPercentage);
        // Puts the restored values into the three sliders and attaches their listeners again.
        configurationSetter();

        // Times are milliseconds since boot, and 1800000 ms is 30 minutes. If no grant time was
        // stored, the fallback is now, so the age is 0 and there is no redirect. Example: a grant
        // at 1,000,000 and a current time of 2,900,000 give 1,900,000, which reaches the limit and
        // opens login.
        long tokenTime = SystemClock.elapsedRealtime();
        long timeTokenGranted = sharedPreferences.getLong("timeWhenTokenGranted", tokenTime);
        if ((tokenTime - timeTokenGranted) >= 1800000) {
            startLoginActivity();
        }
    }


    /**
     * Login Activity started after access token expiration
     */
    public void startLoginActivity() {
        Intent myIntent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(myIntent);
        // finish() removes this activity, so Back does not return to it.
        finish();
    }

    /**
     * Initializes views values of visibility
     *  - settings layout with the seekbars
     *  - header of the selected playlist
     *  - media player progress bar
     *  - loading indicator
     */
    private void initialViewsState() {
        seekBarLayout.setVisibility(View.GONE);
        onTracksConstraint.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    private void initListeners() {
        defaultButton.setOnClickListener(view -> setDefaultValues());
        // The reset button starts hidden and appears once a switch or slider changes.
        defaultButton.setVisibility(View.GONE);

        // Fills the sliders from the static Track values before the user can touch them.
        configurationSetter();


        bottomNavigationView.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item));

        /*
          listener for the seekbar
         */
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // if the user manually set the progress, pass it to the player, if one is left
                if (fromUser && tracksAdapter.mediaPlayer != null) {
                    tracksAdapter.mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /*
          listener for the BPM Switch
         */
        BPM.setOnCheckedChangeListener((button, isActivated) -> {
            // Any toggle shows the reset button, and the new state is stored as 1 or 0 on Track.
            defaultButton.setVisibility(View.VISIBLE);
            if (isActivated) {
                Track.BPMIndex = 1;

            } else {
                Track.BPMIndex = 0;

            }
        });

        /*
          listener for the Loudness Switch
         */
        Loudness.setOnCheckedChangeListener((button, isActivated) -> {
            defaultButton.setVisibility(View.VISIBLE);
            if (isActivated) {
                Track.LoudnessIndex = 1;
            } else {
                Track.LoudnessIndex = 0;
            }
        });

        /*
          swipe view listener
         */
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    // On the playlists tab the list is fetched again. On any other tab (tracks or
                    // config), the player stops and the playlist at positionList reloads, which
                    // also switches the view to its tracks.
                    if (STAGE.equals("playlists")) {
                        getUserPlaylists();
                    } else {
                        if (tracksAdapter != null) {
                            tracksAdapter.stopPlayer();
                        }
                        onListItemClick(positionList);
                    }
                }
        );
    }

    private void getUserInfo() {
        // These fallback strings mean nothing was saved by a login. "No User" opens LoginActivity;
        // any other value fills the name header.
        saveduser = sharedPreferences.getString("display_name", "No User");
        userId = sharedPreferences.getString("userid", "no user id");
        /*
            Get saved user full name and change username textview with it
         */
        if(saveduser.equals("No User")){
            Intent myIntent = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(myIntent);
        }else {
            TextView setTextName = findViewById(R.id.username);
            setTextName.setText(saveduser);
        }
    }
    /**
     * Listener for the BottomNavigationBar
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        // Every tab change first stops playback and hides the progress bar and the list. Each case
        // then shows what its tab needs. Returning true lets the bottom bar mark the tapped item
        // as selected.
        if (tracksAdapter != null) {
            tracksAdapter.stopPlayer();
        }
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        switch (item.getItemId()) {


            case R.id.playlists:

                // Rebuilds the list from the playlists the service already holds, without a new
                // request.
                onPrintList();
                onTracksConstraint.setVisibility(View.GONE);
                layoutHeaderOnList.setVisibility(View.VISIBLE);
                seekBarLayout.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
                STAGE = "playlists";
                break;

            case R.id.tracks:
                // With no playlists there is nothing to open. Tracks and settings both show the
                // empty message and leave STAGE as it was.
                if (listOfItems.size() == 0) {
                    showEmptyList();
                } else {
                    // Reopens the playlist at the stored index, which loads its tracks again.
                    onListItemClick(positionList);
                    layoutHeaderOnList.setVisibility(View.GONE);
                    onTracksConstraint.setVisibility(View.VISIBLE);
                    seekBarLayout.setVisibility(View.GONE);
                    cardView.setVisibility(View.VISIBLE);
                    STAGE = "tracks";
                }
                break;

            case R.id.settings:
                if (listOfItems.size() == 0) {
                    showEmptyList();
                } else {
                    layoutHeaderOnList.setVisibility(View.GONE);
                    onTracksConstraint.setVisibility(View.GONE);
                    seekBarLayout.setVisibility(View.VISIBLE);
                    cardView.setVisibility(View.GONE);
                    STAGE = "config";
                }
                break;
        }
        return true;
    }

    private void getUserPlaylists() {
        /*
          Get the user playlist from API
         */
        playlistService.getUsersPlaylist(() -> onPrintList());
    }

    /**
     * Shows the result of (getUserPlaylists)
     */
    private void onPrintList() {
        // Replaces the local list with the service's list; positionList is not reset here.
        listOfItems = playlistService.getPlaylists();
        if (listOfItems.isEmpty()) {
            showEmptyList();
        } else {
            emptyList.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            MyListAdapter adapter = new MyListAdapter(listOfItems, this);
            recyclerView.setAdapter(adapter);
        }
        // Stops the refresh spinner in both branches, including the empty one.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void showEmptyList() {
        emptyList.setVisibility(View.VISIBLE);
        emptyList.setText(R.string.empty_list);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Called whenever the user clicks on a list item
     *
     * @param position index of the item we clicked
     */
    @Override
    public void onListItemClick(int position) {
        // Serves both row taps and internal calls. It stores position in positionList before
        // anything reads it, then starts the track request. It fills the header at once, while the
        // list stays hidden behind the loading spinner.
        if (listOfItems.size() == 0) {
            showEmptyList();
        } else {
            loading.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // The header's buttons wait for the new tracks; onPrintTrackList re-enables them.
            disableButtons();
            // Checks the bottom bar's second item to match the tracks view shown below.
            bottomNavigationView.getMenu().getItem(1).setChecked(true);

            if (tracksAdapter != null) {
                tracksAdapter.stopPlayer();
            }
            positionList = position;
            // position must be a valid index into listOfItems; get() throws otherwise.
            selectedPlaylistId = listOfItems.get(position).getId();
            /*
                get the songs from the playlist previously clicked
             */
            trackService.getPlaylistTracks(selectedPlaylistId, () -> onPrintTrackList());

            /*
              displays the selected playlist details
             */
            ImageView playlistCover = findViewById(R.id.coverList);
            // fit() scales the cover to the measured size of the ImageView.
            Picasso.get().load(listOfItems.get(position).getPlaylistImage()).fit().into(playlistCover);

            TextView playlistTitle = findViewById(R.id.title);
            playlistTitle.setText(listOfItems.get(positionList).getPlaylistName());

            TextView playlistOwnerName = findViewById(R.id.playlistOwner);
            playlistOwnerName.setText("By: " + listOfItems.get(positionList).getPlaylistOwner());

            layoutHeaderOnList.setVisibility(View.GONE);
            onTracksConstraint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the result of (getPlaylistTracks)
     */
    private void onPrintTrackList() {
        // This check looks at playlists, not tracks; an empty track list still gets an empty
        // adapter.
        if (listOfItems.size() == 0) {
            showEmptyList();
        } else {
            listOfTracks = trackService.getTracks();
            recyclerView.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            // Each load gets a new adapter; the previous adapter's player was stopped before the
            // request started.
            tracksAdapter = new TracksAdapter(listOfTracks);
            recyclerView.setAdapter(tracksAdapter);

            // Only starts the second request for audio values. Those values arrive later in
            // onTrackEnergy, after the list is shown and the buttons are enabled again.
            onPlaylistTracks();
            swipeRefreshLayout.setRefreshing(false);
            STAGE = "tracks";
            loading.setVisibility(View.GONE);
            enableButtons();
        }
    }

    /**
     * extracts tracks id from getPlaylistTracks
     * and from it extract the energy of the tracks
     */
    private void onPlaylistTracks() {
        ArrayList<String> trackIdList = new ArrayList<>();
        // Example: ids a1 and b2 give toString "[a1, b2]", and removing brackets and spaces leaves
        // "a1,b2". The string is rebuilt on every pass, so only the value from the last pass is
        // sent.
        for (int i = 0; i < listOfTracks.size(); i++) {
            trackIdList.add(i, listOfTracks.get(i).getId());
            strIdList = trackIdList.toString();
            strIdList = strIdList.replace("[", "").replace("]", "").replace(" ", "");
        }
        trackService.getEnergy(strIdList, () -> onTrackEnergy());
    }

    /**
     * Shows the result of (getEnergy)
     */
    private void onTrackEnergy() {
        // Copies by index, so it relies on trackService.getTracks() holding the same tracks in the
        // same order as listOfTracks. Each track's ordering index is then set from its three
        // values.
        for (int i = 0; i < listOfTracks.size(); i++) {
            listOfTracks.get(i).setEnergy(trackService.getTracks().get(i).getTrackEnergy());
            listOfTracks.get(i).setValence(trackService.getTracks().get(i).getValence());
            listOfTracks.get(i).setDanceability(trackService.getTracks().get(i).getDanceability());
            listOfTracks.get(i).setOrderingIndex(trackService.getTracks().get(i).getTrackEnergy(), trackService.getTracks().get(i).getValence(), trackService.getTracks().get(i).getDanceability());
        }
    }

    /**
     * Reordering a Playlist
     * We compare the Playlist Owner with the name of the current user
     * IF they are the same, the orderTrack function is called, else Show appropriate Toast
     */
    private void puttingOrder() {
        if (tracksAdapter != null) {
            tracksAdapter.stopPlayer();
        }
        // Reordering needs at most 99 tracks and an owner string equal to saveduser. When both
        // checks fail, the owner message is shown, because the else branch tests the owner first.
        if (listOfTracks.size() <= 99 && listOfItems.get(positionList).getPlaylistOwner().equals(saveduser)) {
            // Sorts in place by Track's natural ordering, which Collections.sort requires Track to
            // define through Comparable.
            Collections.sort(listOfTracks);
            ArrayList<String> trackIdList = new ArrayList<>();
            for (int i = 0; i < listOfTracks.size(); i++) {
                // Each id is sent as a URI in the new sorted order; for example, id x becomes
                // "spotify:track:x".
                trackIdList.add("spotify:track:" + listOfTracks.get(i).getId());
            }
            trackService.orderTrack(selectedPlaylistId, trackIdList);
            // Rebuilds the list from trackService's current tracks straight after the reorder
            // request is issued.
            onPrintTrackList();
            myToast.setText(R.string.succes_ordered);
            myToast.show();
        } else {
            if (!listOfItems.get(positionList).getPlaylistOwner().equals(saveduser)) {
                myToast.setText(R.string.wrong_owner);
                myToast.show();
            } else {
                myToast.setText(R.string.many_tracks);
                myToast.show();
            }
        }
    }


    /**
     * Displays the previous Playlist, wrapping around to the last one
     */
    private void displayPreviousPlaylist() {
        if (tracksAdapter != null) {
            tracksAdapter.stopPlayer();
        }
        // The buttons stay unclickable until onPrintTrackList enables them again.
        disableButtons();
        progressBar.setVisibility(View.GONE);
        // Example with 5 playlists: from index 2 this opens 1, and from 0 it wraps to 4.
        if (positionList != 0) {
            positionList = positionList - 1;
            onListItemClick(positionList);
        } else {
            onListItemClick(listOfItems.size() - 1);
        }
    }

    /**
     * Displays the next Playlist, wrapping around to the first one
     */
    private void displayNextPlaylist() {
        if (tracksAdapter != null) {
            tracksAdapter.stopPlayer();
        }
        disableButtons();
        progressBar.setVisibility(View.GONE);
        // From the last index (size - 1) this wraps to 0; otherwise it moves one ahead.
        // onListItemClick stores whichever index it opens in positionList.
        if (positionList != listOfItems.size() - 1) {
            positionList = positionList + 1;
            onListItemClick(positionList);
        } else {
            onListItemClick(0);
        }
    }

    /**
     * setClickable(false) makes the three header buttons ignore taps while a playlist loads.
     */
    private void disableButtons() {
        nextPlaylist.setClickable(false);
        previousPlaylist.setClickable(false);
        energyButton.setClickable(false);
    }

    private void enableButtons() {
        // The shown code always switches the three buttons together, so the next button's state
        // stands for all three.
        if (!nextPlaylist.isClickable()) {
            nextPlaylist.setClickable(true);
            previousPlaylist.setClickable(true);
            energyButton.setClickable(true);
        }
    }

    /**
     * adding listeners for the sliders / seekbar
     */
    private void configurationSetter() {
        // The sliders take the static values first. Each listener then copies its slider's
        // progress back into Track on every change, including changes made in code such as
        // setDefaultValues, and shows the reset button.
        energySeekbar.setProgress(Track.trackEnergyPercentage);
        valenceSeekbar.setProgress(Track.valencePercentage);
        danceabilitySeekbar.setProgress(Track.danceabilityPercentage);
        energySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Track.trackEnergyPercentage = energySeekbar.getProgress();
                defaultButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        valenceSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Track.valencePercentage = valenceSeekbar.getProgress();
                defaultButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        danceabilitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Track.danceabilityPercentage = danceabilitySeekbar.getProgress();
                defaultButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * reset values to default
     */
    private void setDefaultValues() {

        // Each setter here can fire a listener that shows the reset button, so hiding it has to
        // come last. The defaults are both switches on and all three sliders at 50, and the slider
        // listeners write those values into Track.
        BPM.setChecked(true);
        Track.BPMIndex = 1;
        Loudness.setChecked(true);
        Track.LoudnessIndex = 1;
        energySeekbar.setProgress(50);
        valenceSeekbar.setProgress(50);
        danceabilitySeekbar.setProgress(50);
        defaultButton.setVisibility(View.GONE);
    }
}
