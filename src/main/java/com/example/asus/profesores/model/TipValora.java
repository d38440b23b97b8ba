/*
 * TipValora holds five strings, max, min, id_val, des_val and let_val, set together by the
 * constructor and changed one at a time by setters.
 */
package com.example.asus.profesores.model;

public class TipValora {

    String max;
    String min;
    String id_val;
    String des_val;
    String let_val;

    /**
     * max and min are stored as Strings, and nothing here parses or compares them. Any range
     * check, for example testing whether a value lies between min and max, has to convert them to
     * numbers first, and it gets no guarantee that min is at most max.
     */
    public TipValora(String max, String min, String id_val, String des_val, String let_val) {
        this.max = max;
        this.min = min;
        this.id_val = id_val;
        this.des_val = des_val;
        this.let_val = let_val;
    }

    public String getMax() {
        return max;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public String getId_val() {
        return id_val;
    }

    public void setId_val(String id_val) {
        this.id_val = id_val;
    }

    public String getDes_val() {
        return des_val;
    }

    public void setDes_val(String des_val) {
        this.des_val = des_val;
    }

    public String getLet_val() {
        return let_val;
    }

    public void setLet_val(String let_val) {
        this.let_val = let_val;
    }
}
