/*
 * ObsEstudiante is a flat holder of string values for one observation record, filled through a
 * fifteen-argument constructor and read or changed through matching getters and setters. Every
 * value, including the identifiers id_alu, id_obe, id_peri and id_per, is kept as a String, so any
 * numeric meaning is left to the code that reads it. The constructor sets fifteen of the nineteen
 * declared fields. The last four, fec_obs_acu, fec_obs_alu, obs_acu and obs_alu, have no
 * constructor parameter and no accessor here, so within this class they stay null.
 */
package com.example.asus.profesores.model;

public class ObsEstudiante {
    String id_alu;
    String noti_obe;
    String id_obe;
    String des_cor_obe;
    String des_obe;
    String id_peri;
    String fec_ini_obe;
    String id_per;
    String des_toe;
    String des_per;
    String fec_ing_obe;
    String cod_mat;
    String des_mat_cor;
    String ape_per;
    String nom_per;
    /**
     * Neither the constructor nor any setter in this class assigns this field or the three after
     * it.
     */
    String fec_obs_acu;
    String fec_obs_alu;
    String obs_acu;
    String obs_alu;

    /**
     * All fifteen arguments are Strings and are assigned in the order the fields are declared.
     * Because the types are identical, the compiler cannot catch two swapped arguments, so callers
     * have to match this order by position.
     */
    public ObsEstudiante(String id_alu, String noti_obe, String id_obe, String des_cor_obe, String des_obe, String id_peri,
                         String fec_ini_obe, String id_per, String des_toe, String des_per, String fec_ing_obe,
                         String cod_mat, String des_mat_cor, String ape_per, String nom_per) {
        this.id_alu = id_alu;
        this.noti_obe = noti_obe;
        this.id_obe = id_obe;
        this.des_cor_obe = des_cor_obe;
        this.des_obe = des_obe;
        this.id_peri = id_peri;
        this.fec_ini_obe = fec_ini_obe;
        this.id_per = id_per;
        this.des_toe = des_toe;
        this.des_per = des_per;
        this.fec_ing_obe = fec_ing_obe;
        this.cod_mat = cod_mat;
        this.des_mat_cor = des_mat_cor;
        this.ape_per = ape_per;
        this.nom_per = nom_per;
    }

    public String getId_alu() {
        return id_alu;
    }

    public void setId_alu(String id_alu) {
        this.id_alu = id_alu;
    }

    public String getNoti_obe() {
        return noti_obe;
    }

    public void setNoti_obe(String noti_obe) {
        this.noti_obe = noti_obe;
    }

    public String getId_obe() {
        return id_obe;
    }

    public void setId_obe(String id_obe) {
        this.id_obe = id_obe;
    }

    public String getDes_cor_obe() {
        return des_cor_obe;
    }

    public void setDes_cor_obe(String des_cor_obe) {
        this.des_cor_obe = des_cor_obe;
    }

    public String getDes_obe() {
        return des_obe;
    }

    public void setDes_obe(String des_obe) {
        this.des_obe = des_obe;
    }

    /**
     * id_peri is a String here, while Periodo keeps its id_peri as an int, so matching the two
     * needs a conversion in one direction.
     */
    public String getId_peri() {
        return id_peri;
    }

    public void setId_peri(String id_peri) {
        this.id_peri = id_peri;
    }

    public String getFec_ini_obe() {
        return fec_ini_obe;
    }

    public void setFec_ini_obe(String fec_ini_obe) {
        this.fec_ini_obe = fec_ini_obe;
    }

    public String getId_per() {
        return id_per;
    }

    public void setId_per(String id_per) {
        this.id_per = id_per;
    }

    public String getDes_toe() {
        return des_toe;
    }

    public void setDes_toe(String des_toe) {
        this.des_toe = des_toe;
    }

    public String getDes_per() {
        return des_per;
    }

    public void setDes_per(String des_per) {
        this.des_per = des_per;
    }

    public String getFec_ing_obe() {
        return fec_ing_obe;
    }

    public void setFec_ing_obe(String fec_ing_obe) {
        this.fec_ing_obe = fec_ing_obe;
    }

    public String getCod_mat() {
        return cod_mat;
    }

    public void setCod_mat(String cod_mat) {
        this.cod_mat = cod_mat;
    }

    public String getDes_mat_cor() {
        return des_mat_cor;
    }

    public void setDes_mat_cor(String des_mat_cor) {
        this.des_mat_cor = des_mat_cor;
    }

    public String getApe_per() {
        return ape_per;
    }

    public void setApe_per(String ape_per) {
        this.ape_per = ape_per;
    }

    public String getNom_per() {
        return nom_per;
    }

    public void setNom_per(String nom_per) {
        this.nom_per = nom_per;
    }

}
