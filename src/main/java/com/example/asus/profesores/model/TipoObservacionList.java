package com.example.asus.profesores.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The AsignaturaItems accessors read and replace tipoObservacionList. The list is kept by
 * reference.
 */
public class TipoObservacionList {
    List<TipoObservacion> tipoObservacionList;

    public TipoObservacionList(List<TipoObservacion> asignaturaItems) {
        this.tipoObservacionList = asignaturaItems;
    }

    public List<TipoObservacion> getAsignaturaItems() {
        return tipoObservacionList;
    }

    public void setAsignaturaItems(ArrayList<TipoObservacion> asignaturaItems) {
        tipoObservacionList = asignaturaItems;
    }
}
