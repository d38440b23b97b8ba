/*
 * Periodo pairs a numeric id, id_peri, with its text, des_per.
 */
package com.example.asus.profesores.model;

public class Periodo {

    int id_peri;
    String des_per;

    public Periodo(int id_peri, String des_per) {
        this.id_peri = id_peri;
        this.des_per = des_per;
    }

    /**
     * Returns des_per alone, so a Periodo prints, and shows in lists, as that text and not its id.
     */
    @Override
    public String toString() {
        return this.des_per;
    }

    public int getId_peri() {
        return id_peri;
    }

    public void setId_peri(int id_peri) {
        this.id_peri = id_peri;
    }

    public String getDes_per() {
        return des_per;
    }

    public void setDes_per(String des_per) {
        this.des_per = des_per;
    }
}
