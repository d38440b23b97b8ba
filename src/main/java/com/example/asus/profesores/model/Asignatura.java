package com.example.asus.profesores.model;

/**
 * Pairs id_asi with des_asi. toString returns des_asi, the text the spinner shows.
 */
public class Asignatura {
    String id_asi;
    String des_asi;

    public Asignatura(String id_asi, String des_asi) {
        this.id_asi = id_asi;
        this.des_asi = des_asi;
    }

    @Override
    public String toString() {
        return this.des_asi;
    }

    public String getId_asi() {
        return id_asi;
    }

    public String getDes_asi() {
        return des_asi;
    }
}
