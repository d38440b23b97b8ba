/*
 * PeriodoList wraps a list of Periodo objects, kept by reference and not copied.
 */
package com.example.asus.profesores.model;

import java.util.ArrayList;
import java.util.List;

public class PeriodoList {
    List<Periodo> periodoItems;

    public PeriodoList(List<Periodo> periodoItems) {
        this.periodoItems = periodoItems;
    }

    public List<Periodo> getPeriodoItems() {
        return periodoItems;
    }

    /**
     * Unlike the constructor, the setter only accepts an ArrayList, so callers holding some other
     * List must copy it first.
     */
    public void setPeriodoItems(ArrayList<Periodo> periodoItems) {
        this.periodoItems = periodoItems;
    }
}
