/*
 * Holds an instancia code and description and implements Parcelable so it can be put in Intent
 * extras. The Parcel constructor reads cod_ins then des_ins, the order writeToParcel writes them,
 * and CREATOR builds instances from a Parcel. Nothing can change after construction.
 */
package com.example.asus.profesores.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An evaluation instancia carried between screens as a Parcelable. cod_ins "-100" marks a course
 * whose instancias are not configured.
 */
public class Instancia implements Parcelable {
    String cod_ins;
    String des_ins;

    public Instancia(String cod_ins, String des_ins) {
        this.cod_ins = cod_ins;
        this.des_ins = des_ins;
    }

    /**
     * Two reads, matching the two writes in writeToParcel.
     */
    protected Instancia(Parcel in) {
        cod_ins = in.readString();
        des_ins = in.readString();
    }

    public static final Creator<Instancia> CREATOR = new Creator<Instancia>() {
        @Override
        public Instancia createFromParcel(Parcel in) {
            return new Instancia(in);
        }

        @Override
        public Instancia[] newArray(int size) {
            return new Instancia[size];
        }
    };

    public String getCod_ins() {
        return cod_ins;
    }

    public String getDes_ins() {
        return des_ins;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(cod_ins);
        parcel.writeString(des_ins);
    }
}
