/*
 * Holds one activity row as seven strings fixed by the constructor. There are no setters, so an
 * instance never changes after it is built. Only fec_act, hor_act, des_tact, des_mat and des_cur
 * can be read back.
 */
package com.example.asus.profesores.model;

/**
 * One activity of the teacher, kept as strings. cod_mat and cod_cur are stored but not read.
 */
public class ActividadProfe {
    String fec_act;
    String hor_act;
    String des_tact;
    String cod_mat;
    String des_mat;
    String des_cur;
    String cod_cur;

    /**
     * Arguments are stored as given, with no null or format check, so dates and hours stay plain
     * text.
     */
    public ActividadProfe(String fec_act, String hor_act, String des_tact, String cod_mat, String des_mat, String des_cur, String cod_cur) {
        this.fec_act = fec_act;
        this.hor_act = hor_act;
        this.des_tact = des_tact;
        this.cod_mat = cod_mat;
        this.des_mat = des_mat;
        this.des_cur = des_cur;
        this.cod_cur = cod_cur;
    }

    public String getFec_act() {
        return fec_act;
    }

    public String getHor_act() {
        return hor_act;
    }

    public String getDes_tact() {
        return des_tact;
    }

    public String getDes_mat() {
        return des_mat;
    }

    public String getDes_cur() {
        return des_cur;
    }
}
