package com.example.asus.profesores.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds Seccion items despite the field name. The list passed in is kept, not copied.
 */
public class SeccionList {
    List<Seccion> asignaturaItems;

    public SeccionList(List<Seccion> asignaturaItems) {
        this.asignaturaItems = asignaturaItems;
    }

    public List<Seccion> getAsignaturaItems() {
        return asignaturaItems;
    }

    /**
     * Takes an ArrayList, unlike the constructor, which takes any List.
     */
    public void setAsignaturaItems(ArrayList<Seccion> asignaturaItems) {
        this.asignaturaItems = asignaturaItems;
    }
}
