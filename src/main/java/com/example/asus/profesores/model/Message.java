/*
 * Message is a value object for one message record, made either from fifteen separate values or
 * rebuilt from an Android Parcel, and then read and changed through plain getters and setters.
 * writeToParcel and the Parcel constructor must handle the same fifteen values, one int then
 * fourteen strings, in the same order, because a Parcel is read back in the order it was written.
 * The CREATOR gives Android the hook to rebuild instances, and arrays of them, when a Message is
 * passed through an Intent or Bundle.
 */
package com.example.asus.profesores.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {
    int id;
    String asu_msg;
    String fec_msg;
    String rem;
    String nom_est;
    String txt_msg;
    String hor_msg;
    String est_msg;
    /**
     * Only setPicture assigns this field: the constructors and writeToParcel skip it, so a
     * parcelled copy has picture null.
     */
    String picture;
    /**
     * Starts at -1 and, like picture, is never written to the parcel, so a Message rebuilt by
     * CREATOR always reports -1 until setColor is called.
     */
    private int color = -1;
    String tip_usu;
    String tip_des;
    String arc;
    String arc2;
    String arc3;
    String arc4;
    String arc5;

    /**
     * The parameters come in a different order from the field declarations (txt_msg comes before
     * fec_msg), so callers must follow this signature and not the field list.
     */
    public Message(int id, String asu_msg, String txt_msg, String fec_msg, String hor_msg,String rem, String nom_est, String est_msg, String tip_usu,String tip_des, String arc,String arc2,String arc3,String arc4,String arc5) {
        this.id = id;
        this.asu_msg = asu_msg;
        this.txt_msg = txt_msg;
        this.fec_msg = fec_msg;
        this.hor_msg = hor_msg;
        this.rem = rem;
        this.nom_est = nom_est;
        this.est_msg = est_msg;
        this.tip_usu = tip_usu;
        this.tip_des = tip_des;
        this.arc =arc;
        this.arc2 =arc2;
        this.arc3 =arc3;
        this.arc4 =arc4;
        this.arc5 =arc5;
    }

    /**
     * Reads in exactly the sequence writeToParcel writes: id first, then asu_msg, txt_msg,
     * fec_msg, hor_msg, rem, nom_est, est_msg, tip_usu, tip_des and arc through arc5; any change
     * on one side needs the same change on the other.
     */
    protected Message(Parcel in) {
        id = in.readInt();
        asu_msg = in.readString();
        txt_msg = in.readString();
        fec_msg = in.readString();
        hor_msg = in.readString();
        rem = in.readString();
        nom_est = in.readString();
        est_msg = in.readString();
        tip_usu = in.readString();
        tip_des = in.readString();
        arc = in.readString();
        arc2 = in.readString();
        arc3 = in.readString();
        arc4 = in.readString();
        arc5 = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Message from a Parcel, so it
     * must stay public, static and named CREATOR.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAsu_msg() {
        return asu_msg;
    }

    public void setAsu_msg(String asu_msg) {
        this.asu_msg = asu_msg;
    }

    public String getTxt_msg() {
        return txt_msg;
    }

    public void setTxt_msg(String txt_msg) {
        this.txt_msg = txt_msg;
    }

    public String getFec_msg() {
        return fec_msg;
    }

    public void setFec_msg(String fec_msg) {
        this.fec_msg = fec_msg;
    }

    public String getHor_msg() {
        return hor_msg;
    }

    public void setHor_msg(String hor_msg) {
        this.hor_msg = hor_msg;
    }

    public String getRem() {
        return rem;
    }

    public void setRem(String rem) {
        this.rem = rem;
    }

    public String getNom_est() {
        return nom_est;
    }

    public void setNom_est(String nom_est) {
        this.nom_est = nom_est;
    }

    public String getEst_msg() {
        return est_msg;
    }

    public void setEst_msg(String est_msg) {
        this.est_msg = est_msg;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTip_usu() {
        return tip_usu;
    }

    public void setTip_usu(String tip_usu) {
        this.tip_usu = tip_usu;
    }

    public String getTip_des() {
        return tip_des;
    }

    public void setTip_des(String tip_des) {
        this.tip_des = tip_des;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getArc() {
        return arc;
    }

    public void setArc(String arc) {
        this.arc = arc;
    }

    public String getArc2() {
        return arc2;
    }

    public void setArc2(String arc2) {
        this.arc2 = arc2;
    }

    public String getArc3() {
        return arc3;
    }

    public void setArc3(String arc3) {
        this.arc3 = arc3;
    }

    public String getArc4() {
        return arc4;
    }

    public void setArc4(String arc4) {
        this.arc4 = arc4;
    }

    public String getArc5() {
        return arc5;
    }

    public void setArc5(String arc5) {
        this.arc5 = arc5;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors, which holds because only
     * an int and strings are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(asu_msg);
        parcel.writeString(txt_msg);
        parcel.writeString(fec_msg);
        parcel.writeString(hor_msg);
        parcel.writeString(rem);
        parcel.writeString(nom_est);
        parcel.writeString(est_msg);
        parcel.writeString(tip_usu);
        parcel.writeString(tip_des);
        parcel.writeString(arc);
        parcel.writeString(arc2);
        parcel.writeString(arc3);
        parcel.writeString(arc4);
        parcel.writeString(arc5);
    }
}
