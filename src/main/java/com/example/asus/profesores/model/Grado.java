package com.example.asus.profesores.model;

/**
 * A grade with its order. toString returns label, the text the spinner shows.
 */
public class Grado {
    String id;
    String label;
    String ord_gra;

    public Grado(String id, String label, String ord_gra) {
        this.id = id;
        this.label = label;
        this.ord_gra = ord_gra;
    }

    @Override
    public String toString() {
        return this.label;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
