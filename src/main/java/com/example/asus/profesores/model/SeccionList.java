/*
 * SeccionList wraps a list of Seccion objects and exposes it through one getter and one setter.
 */
package com.example.asus.profesores.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The list passed in is kept, not copied.
 */
public class SeccionList {
    List<Seccion> seccionItems;

    public SeccionList(List<Seccion> seccionItems) {
        this.seccionItems = seccionItems;
    }

    public List<Seccion> getSeccionItems() {
        return seccionItems;
    }

    /**
     * The setter takes only an ArrayList, narrower than the List the constructor accepts, so other
     * List types need copying first.
     */
    public void setSeccionItems(ArrayList<Seccion> seccionItems) {
        this.seccionItems = seccionItems;
    }
}
