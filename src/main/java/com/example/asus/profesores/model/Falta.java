/*
 * Holds one absence record as seven strings and carries it between screens inside Intent extras as
 * a Parcelable. The Parcel constructor and writeToParcel list the fields in the same order, and
 * CREATOR ties them together. num_hor, jus_fal and tip_fal have setters, so a record can be edited
 * after it is built or unpacked, while id_alu, cod_cur, cod_mat and fec_fal stay as they were set.
 */
package com.example.asus.profesores.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An absence record of a student in a subject, kept as strings and carried as a Parcelable.
 */
public class Falta implements Parcelable {
    String id_alu;
    String cod_cur;
    String cod_mat;
    String fec_fal;
    String num_hor;
    String jus_fal;
    String tip_fal;

    public Falta(String id_alu, String cod_cur, String cod_mat, String fec_fal, String num_hor, String jus_fal, String tip_fal) {
        this.id_alu = id_alu;
        this.cod_cur = cod_cur;
        this.cod_mat = cod_mat;
        this.fec_fal = fec_fal;
        this.num_hor = num_hor;
        this.jus_fal = jus_fal;
        this.tip_fal = tip_fal;
    }

    /**
     * Field order here mirrors writeToParcel; because every field is a String, a mismatch would
     * not fail but would silently swap values.
     */
    protected Falta(Parcel in) {
        id_alu = in.readString();
        cod_cur = in.readString();
        cod_mat = in.readString();
        fec_fal = in.readString();
        num_hor = in.readString();
        jus_fal = in.readString();
        tip_fal = in.readString();
    }

    public static final Creator<Falta> CREATOR = new Creator<Falta>() {
        @Override
        public Falta createFromParcel(Parcel in) {
            return new Falta(in);
        }

        @Override
        public Falta[] newArray(int size) {
            return new Falta[size];
        }
    };

    public String getId_alu() {
        return id_alu;
    }

    public String getCod_cur() {
        return cod_cur;
    }

    public String getCod_mat() {
        return cod_mat;
    }

    public String getFec_fal() {
        return fec_fal;
    }

    public String getNum_hor() {
        return num_hor;
    }

    /**
     * The three setters change only this object; a copy already written to a Parcel keeps the old
     * values.
     */
    public void setNum_hor(String num_hor) {
        this.num_hor = num_hor;
    }

    public String getJus_fal() {
        return jus_fal;
    }

    public void setJus_fal(String jus_fal) {
        this.jus_fal = jus_fal;
    }

    public String getTip_fal() {
        return tip_fal;
    }

    public void setTip_fal(String tip_fal) {
        this.tip_fal = tip_fal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeString accepts null and readString gives null back, so unset fields survive the
        // round trip.
        parcel.writeString(id_alu);
        parcel.writeString(cod_cur);
        parcel.writeString(cod_mat);
        parcel.writeString(fec_fal);
        parcel.writeString(num_hor);
        parcel.writeString(jus_fal);
        parcel.writeString(tip_fal);
    }
}
