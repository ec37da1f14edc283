package com.bratador.spotify.Model;

public class Track implements Comparable<Track> {


    private String trackId;
    private String trackName;
    private String artist = "unknown";
    private String previewURL;
    private String album;
    private float trackEnergy;
    private float danceability;
    private float valence;
    /**
     * These weights are static and shared by every track, and changing them does not recompute
     * indexes already stored.
     */
    static public int trackEnergyPercentage = 50;
    static public int valencePercentage = 50;
    static public int danceabilityPercentage = 50;
    private float orderingIndex;
    private float tempo;
    private float loudness;
    static public int BPMIndex = 1;
    static public int LoudnessIndex = 1;


    /**
     * Constructor que solo asigna el id y el nombre del track
     * @param id id del track
     * @param name nombre del track
     */
    public Track(String id, String name) {
        this.trackId = id;
        this.trackName = name;
    }



    /**
     * Unlike the two-argument constructor, this one replaces the "unknown" artist default even
     * when the given artist is null.
     */
    public Track(String id, String name, String artist, String album, String previewURL) {
        this.trackName = name;
        this.trackId = id;
        this.artist = artist;
        this.album = album;
        this.previewURL = previewURL;
    }

    public String getId() {
        return trackId;
    }

    public void setId(String id) {
        this.trackId = id;
    }

    public String getTrackName(){
        return trackName;
    }

    public void setName(String name) {
        this.trackName = name;
    }

    public String getArtist(){
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public String getAlbum() {
        return album;
    }

    public float getTrackEnergy() {
        return this.trackEnergy;
    }

    public void setEnergy(float energy) {
        this.trackEnergy = energy;
    }

    public void setDanceability(float danceability) {
        this.danceability = danceability;
    }

    public float getDanceability () {
        return danceability;
    }

    public void setValence(float valence){
        this.valence = valence;
    }

    public float getValence(){
        return this.valence;
    }

    /**
     * Calcula el índice de ordenamiento ponderando energía, valencia y bailabilidad con los porcentajes
     * estáticos, y sumando el tempo y la sonoridad actuales del track
     */
    public void setOrderingIndex(float trackEnergy, float valence, float danceability) {
        // Tempo and loudness are read from the fields, so setTempo and setLoudness must run first
        // or they count as 0. Example: energy, valence and danceability of 0.5 at 50% each give 5
        // apiece, tempo 120 adds 6 and loudness -6 adds -12, so the index is 9.
        this.orderingIndex = 2 * trackEnergy * trackEnergyPercentage/10 + 2 * valence * valencePercentage/10 + 2 * danceability * danceabilityPercentage /10 + (tempo/20) * BPMIndex + (loudness * 5/10) *4* LoudnessIndex;
    }


    public float getOrderingIndex()  {
        return orderingIndex;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;

    }

    public void setLoudness(float loudness) {
        this.loudness = loudness;
    }

    public float getTempo() {
        return tempo;
    }




    public float getLoudness() {
        return loudness;
    }



    /**
     * Funcion que compara una cancion con otra de acuerdo a su índice de ordenamiento
     * @param track cancion con la que se compara
     * @return int
     */
    @Override
    public int compareTo(Track track) {
        // Sorts ascending by the index, which stays 0 until setOrderingIndex runs; a NaN index
        // compares equal to every other track.
        if(this.orderingIndex < track.orderingIndex) {
            return -1;
        } else if (this.orderingIndex > track.orderingIndex) {
            return 1;
        } else {
            return 0;
        }
    }
}
