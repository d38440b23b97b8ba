/*
 * Seccion pairs a string id, id_sec, with its text, des_sec.
 */
package com.example.asus.profesores.model;

public class Seccion {
    String id_sec;
    String des_sec;

    public Seccion(String id_sec, String des_sec) {
        this.id_sec = id_sec;
        this.des_sec = des_sec;
    }

    /**
     * Returns des_sec alone, so a Seccion prints and lists as its text, not its id.
     */
    @Override
    public String toString() {
        return this.des_sec;
    }

    public String getId_sec() {
        return id_sec;
    }

    public void setId_sec(String id_sec) {
        this.id_sec = id_sec;
    }

    public String getDes_sec() {
        return des_sec;
    }

    public void setDes_sec(String des_sec) {
        this.des_sec = des_sec;
    }
}
