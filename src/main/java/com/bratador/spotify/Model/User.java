package com.bratador.spotify.Model;

/**
 * Clase User que almacena información sobre el usuario registrado en Spotify
 */
public class User {

    /**
     * Fields are public with no constructor, so any may remain null.
     */
    public String birthdate;
    public String country;
    public String display_name;
    public String email;
    public String id;
}
