/*
 * Holds one per-hour absence row as twelve strings and implements Parcelable so lists of them can
 * be passed in Intent extras. The Parcel constructor and writeToParcel walk the same twelve fields
 * in the same order, and CREATOR calls the constructor when Android unpacks a Parcel. tipo_f is
 * the only field with a setter, so the kind of mark can change while the rest stays as created.
 * Several fields, such as txtj_fal, id_usu_cre, fec_cre and id_falta_tipo, are carried but have no
 * getter.
 */
package com.example.asus.profesores.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An absence or lateness of a student in one class hour (id_jhor), kept as strings and carried as
 * a Parcelable.
 */
public class FaltaBien implements Parcelable {
    String id_alu;
    String cod_cur;
    String id_jhor;
    String fec_fal;
    String tipo_f;
    String just_fal;
    String txtj_fal;
    String id_usu_cre;
    String fec_cre;
    String cod_mat;
    String id_falta_tipo;
    String dia;

    public FaltaBien(String id_alu, String cod_cur, String id_jhor, String fec_fal, String tipo_f, String just_fal,
                     String txtj_fal, String id_usu_cre, String fec_cre, String cod_mat, String id_falta_tipo, String dia) {
        this.id_alu = id_alu;
        this.cod_cur = cod_cur;
        this.id_jhor = id_jhor;
        this.fec_fal = fec_fal;
        this.tipo_f = tipo_f;
        this.just_fal = just_fal;
        this.txtj_fal = txtj_fal;
        this.id_usu_cre = id_usu_cre;
        this.fec_cre = fec_cre;
        this.cod_mat = cod_mat;
        this.id_falta_tipo = id_falta_tipo;
        this.dia = dia;
    }

    /**
     * Twelve reads in writeToParcel's order; since all are strings, a reorder would not fail but
     * would put values in the wrong fields.
     */
    protected FaltaBien(Parcel in) {
        id_alu = in.readString();
        cod_cur = in.readString();
        id_jhor = in.readString();
        fec_fal = in.readString();
        tipo_f = in.readString();
        just_fal = in.readString();
        txtj_fal = in.readString();
        id_usu_cre = in.readString();
        fec_cre = in.readString();
        cod_mat = in.readString();
        id_falta_tipo = in.readString();
        dia = in.readString();
    }

    public static final Creator<FaltaBien> CREATOR = new Creator<FaltaBien>() {
        @Override
        public FaltaBien createFromParcel(Parcel in) {
            return new FaltaBien(in);
        }

        @Override
        public FaltaBien[] newArray(int size) {
            return new FaltaBien[size];
        }
    };

    public String getId_alu() {
        return id_alu;
    }

    public String getCod_cur() {
        return cod_cur;
    }

    public String getId_jhor() {
        return id_jhor;
    }

    public String getTipo_f() {
        return tipo_f;
    }

    /**
     * Changing tipo_f affects only this object, not copies already written to a Parcel.
     */
    public void setTipo_f(String tipo_f) {
        this.tipo_f = tipo_f;
    }

    public String getJust_fal() {
        return just_fal;
    }

    public String getCod_mat() {
        return cod_mat;
    }

    public String getDia() {
        return dia;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used; every field is written as a plain string in declaration
     * order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id_alu);
        parcel.writeString(cod_cur);
        parcel.writeString(id_jhor);
        parcel.writeString(fec_fal);
        parcel.writeString(tipo_f);
        parcel.writeString(just_fal);
        parcel.writeString(txtj_fal);
        parcel.writeString(id_usu_cre);
        parcel.writeString(fec_cre);
        parcel.writeString(cod_mat);
        parcel.writeString(id_falta_tipo);
        parcel.writeString(dia);
    }
}
