/*
 * Nota holds three string values, cod_ins, nota and id_alu, set together in the constructor and
 * changed one at a time by setters.
 */
package com.example.asus.profesores.model;

public class Nota {

    String cod_ins;
    String nota;
    String id_alu;

    public Nota(String cod_ins, String nota, String id_alu) {
        this.cod_ins = cod_ins;
        this.nota = nota;
        this.id_alu = id_alu;
    }

    /**
     * Only cod_ins is returned, so anything that prints a Nota or shows it in a list displays that
     * value alone.
     */
    @Override
    public String toString() {
        return this.cod_ins;
    }

    public String getCod_ins() {
        return cod_ins;
    }

    public void setCod_ins(String cod_ins) {
        this.cod_ins = cod_ins;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getId_alu() {
        return id_alu;
    }

    public void setId_alu(String id_alu) {
        this.id_alu = id_alu;
    }
}
