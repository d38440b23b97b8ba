/*
 * Holds a student as eight strings and implements Parcelable so lists of students can travel in
 * Intent extras. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR calls that constructor when a Parcel is unpacked. Only four fields have
 * getters.
 */
package com.example.asus.profesores.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A student carried between screens as a Parcelable. All eight strings cross a Parcel.
 */
public class EstudianteN implements Parcelable {
    String nombre;
    String nom_per;
    String ape_per;
    String ufo_alu;
    String est_alu;
    String id_alu;
    String aux1;
    String aux2;

    /**
     * nombre is the full name shown on screen. The last two strings are stored and carried only.
     */
    public EstudianteN(String nombre, String nom_per, String ape_per, String ufo_alu, String est_alu, String id_alu, String aux1, String aux2) {
        this.nombre = nombre;
        this.nom_per = nom_per;
        this.ape_per = ape_per;
        this.ufo_alu = ufo_alu;
        this.est_alu = est_alu;
        this.id_alu = id_alu;
        this.aux1 = aux1;
        this.aux2 = aux2;
    }

    /**
     * Reads must follow writeToParcel field for field; adding or reordering a field on one side
     * only would shift every later value into the wrong field.
     */
    protected EstudianteN(Parcel in) {
        nombre = in.readString();
        nom_per = in.readString();
        ape_per = in.readString();
        ufo_alu = in.readString();
        est_alu = in.readString();
        id_alu = in.readString();
        aux1 = in.readString();
        aux2 = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances; newArray only
     * allocates an array of nulls of the asked size.
     */
    public static final Creator<EstudianteN> CREATOR = new Creator<EstudianteN>() {
        @Override
        public EstudianteN createFromParcel(Parcel in) {
            return new EstudianteN(in);
        }

        @Override
        public EstudianteN[] newArray(int size) {
            return new EstudianteN[size];
        }
    };

    public String getNombre() {
        return nombre;
    }

    public String getNom_per() {
        return nom_per;
    }

    public String getApe_per() {
        return ape_per;
    }

    public String getId_alu() {
        return id_alu;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nombre);
        parcel.writeString(nom_per);
        parcel.writeString(ape_per);
        parcel.writeString(ufo_alu);
        parcel.writeString(est_alu);
        parcel.writeString(id_alu);
        parcel.writeString(aux1);
        parcel.writeString(aux2);
    }
}
