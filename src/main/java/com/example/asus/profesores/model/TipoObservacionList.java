/*
 * TipoObservacionList wraps a list of TipoObservacion objects through a constructor, a getter and
 * a setter.
 */
package com.example.asus.profesores.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is kept by reference.
 */
public class TipoObservacionList {
    /**
     * The field name differs from the accessor names, which use Items; both refer to this one
     * list.
     */
    List<TipoObservacion> tipoObservacionList;

    public TipoObservacionList(List<TipoObservacion> tipoObservacionItems) {
        this.tipoObservacionList = tipoObservacionItems;
    }

    public List<TipoObservacion> getTipoObservacionItems() {
        return tipoObservacionList;
    }

    /**
     * The setter accepts only an ArrayList, although the constructor and getter use List.
     */
    public void setTipoObservacionItems(ArrayList<TipoObservacion> tipoObservacionItems) {
        tipoObservacionList = tipoObservacionItems;
    }
}
