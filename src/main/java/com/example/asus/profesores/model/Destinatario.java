/*
 * Holds one recipient row as ten strings fixed at construction, plus a selected flag that can
 * change, so a list of these can track which recipients are ticked. Only id, tipo_usuario,
 * nom_per, ape_per, cargo and id_alu have getters; label, id_usuario, mats and grad are kept but
 * cannot be read back.
 */
package com.example.asus.profesores.model;

/**
 * A recipient kept as strings, plus a selected flag that starts false.
 */
public class Destinatario {
    String id;
    String label;
    String id_usuario;
    String tipo_usuario;
    String nom_per;
    String ape_per;
    String cargo;
    String mats;
    String grad;
    String id_alu;
    boolean selected;

    public Destinatario(String id, String label, String id_usuario, String tipo_usuario, String nom_per, String ape_per,
                        String cargo, String mats, String grad, String id_alu) {
        this.id = id;
        this.label = label;
        this.id_usuario = id_usuario;
        this.tipo_usuario = tipo_usuario;
        this.nom_per = nom_per;
        this.ape_per = ape_per;
        this.cargo = cargo;
        this.mats = mats;
        this.grad = grad;
        this.id_alu = id_alu;
    }

    public String getId() {
        return id;
    }

    public String getTipo_usuario() {
        return tipo_usuario;
    }

    public String getNom_per() {
        return nom_per;
    }

    public String getApe_per() {
        return ape_per;
    }

    public String getCargo() {
        return cargo;
    }

    public String getId_alu() {
        return id_alu;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * selected is the only state that changes after construction, so toggling it is seen through
     * every reference to this same object.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
