/*
 * Holds one class hour as seven strings plus three boolean marks, and implements Parcelable so
 * lists of hours can travel in Intent extras. writeToParcel and the Parcel constructor handle only
 * the seven strings, in the same order, so the marks live in memory only. Each mark has its own
 * getter and setter pair, and nothing here keeps them exclusive: setting f does not clear r or ok.
 */
package com.example.asus.profesores.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class hour of the day, carried as a Parcelable. The flags f (absent), r (late) and ok (present)
 * do not cross a Parcel: a copy rebuilt from a Parcel has all three false, and LlamarLista2Activity
 * sets them again for each student it shows.
 */
public class JornadaMat implements Parcelable {
    String id_mgh;
    String id_jhor;
    String id_jor;
    String des_jhor;
    String hor_ini;
    String hor_fin;
    String dia;
    /**
     * Start false on both construction paths, since neither constructor assigns them.
     */
    boolean f;
    boolean r;
    boolean ok;

    public JornadaMat(String id_mgh, String id_jhor, String id_jor, String des_jhor, String hor_ini, String hor_fin, String dia) {
        this.id_mgh = id_mgh;
        this.id_jhor = id_jhor;
        this.id_jor = id_jor;
        this.des_jhor = des_jhor;
        this.hor_ini = hor_ini;
        this.hor_fin = hor_fin;
        this.dia = dia;
    }

    /**
     * The seven reads match writeToParcel; adding the flags to one side without the other would
     * misalign every later read.
     */
    protected JornadaMat(Parcel in) {
        id_mgh = in.readString();
        id_jhor = in.readString();
        id_jor = in.readString();
        des_jhor = in.readString();
        hor_ini = in.readString();
        hor_fin = in.readString();
        dia = in.readString();
    }

    public static final Creator<JornadaMat> CREATOR = new Creator<JornadaMat>() {
        @Override
        public JornadaMat createFromParcel(Parcel in) {
            return new JornadaMat(in);
        }

        @Override
        public JornadaMat[] newArray(int size) {
            return new JornadaMat[size];
        }
    };

    public String getId_jhor() {
        return id_jhor;
    }

    public String getDes_jhor() {
        return des_jhor;
    }

    public String getHor_ini() {
        return hor_ini;
    }

    public String getHor_fin() {
        return hor_fin;
    }

    public String getDia() {
        return dia;
    }

    public boolean fgetSelected() {
        return f;
    }

    public void fsetSelected(boolean f) {
        this.f = f;
    }

    public boolean rgetSelected() {
        return r;
    }

    public void rsetSelected(boolean r) {
        this.r = r;
    }

    public boolean okgetSelected() {
        return ok;
    }

    public void oksetSelected(boolean ok) {
        this.ok = ok;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes the strings in field order; the three marks are not written.
        parcel.writeString(id_mgh);
        parcel.writeString(id_jhor);
        parcel.writeString(id_jor);
        parcel.writeString(des_jhor);
        parcel.writeString(hor_ini);
        parcel.writeString(hor_fin);
        parcel.writeString(dia);
    }
}
