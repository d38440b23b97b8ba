/*
 * TipoObservacion holds one observation type as five strings: cod_toe, des_toe, boletin, faltas
 * and categoria.
 */
package com.example.asus.profesores.model;

public class TipoObservacion {
    String cod_toe;
    String des_toe;
    String boletin;
    String faltas;
    String categoria;

    /**
     * The arguments are assigned by position and all are Strings, so swapped arguments compile
     * without error; keep calls in this order.
     */
    public TipoObservacion(String cod_toe, String des_toe, String boletin, String faltas, String categoria) {
        this.cod_toe = cod_toe;
        this.des_toe = des_toe;
        this.boletin = boletin;
        this.faltas = faltas;
        this.categoria = categoria;
    }

    /**
     * Returns des_toe only, so any display or list that prints a TipoObservacion shows its text
     * rather than cod_toe.
     */
    @Override
    public String toString() {
        return this.des_toe;
    }

    public String getCod_toe() {
        return cod_toe;
    }

    public void setCod_toe(String cod_toe) {
        this.cod_toe = cod_toe;
    }

    public String getDes_toe() {
        return des_toe;
    }

    public void setDes_toe(String des_toe) {
        this.des_toe = des_toe;
    }

    public String getBoletin() {
        return boletin;
    }

    public void setBoletin(String boletin) {
        this.boletin = boletin;
    }

    public String getFaltas() {
        return faltas;
    }

    public void setFaltas(String faltas) {
        this.faltas = faltas;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }
}
