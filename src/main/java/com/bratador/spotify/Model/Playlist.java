package com.bratador.spotify.Model;

import com.bratador.spotify.MainActivity;

/**
 * Clase Playlist que representa las playlist del usuario
 */
public class Playlist {

    /**id de la playlist */
    private String playlistId;
    /**Nombre de la playlist */
    private String playlistName;
    /**imagen de la playlist */
    private String playlistImage;
    /**cantidad de canciones */
    private int numberOfTracks;
    /**dueño de la playlist */
    private String playlistOwner;

    /**
     * The argument order puts the owner before the track count, unlike the field order, so swapped
     * positional arguments will not compile.
     */
    public Playlist(String playlistId, String playlistName, String playlistImage, String playlistOwner, int numberOfTracks){
        this.playlistId = playlistId;
        this.playlistName = playlistName;
        this.playlistImage = playlistImage;
        this.playlistOwner = playlistOwner;
        this.numberOfTracks = numberOfTracks;
    }


    /**cantidad de canciones en la playlist */
    public int getNumberOfTracks() { return numberOfTracks; }

    public void setNumberOfTracks(int numberOfTracks) { this.numberOfTracks = numberOfTracks; }

    public String getId(){
        return playlistId;
    }

    public String getPlaylistName(){
        return playlistName;
    }

    public String getPlaylistImage() { return playlistImage; }

    public String getPlaylistOwner() {
        // When the owner id equals MainActivity.userId, MainActivity.saveduser is returned instead
        // of the id; a null owner throws NullPointerException here.
        if (playlistOwner.equals(MainActivity.userId)){
        return MainActivity.saveduser;
    }else{
        return playlistOwner;
    }
    }
}
