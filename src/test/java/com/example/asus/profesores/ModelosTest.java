/*
 * Checks that the app's Parcelable models survive a write to and read from an Android Parcel.
 * viaje writes a model, rewinds, rebuilds it through the model's CREATOR and frees the parcel; the
 * test then compares the getters the screens use with the constructor values. Only the getters
 * listed are compared: for example getEst_msg must return "l", the eighth Message argument, not
 * the seventh "est", and JornadaMat's first argument "9" is not checked.
 */
package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Falta;
import com.example.asus.profesores.model.FaltaBien;
import com.example.asus.profesores.model.Instancia;
import com.example.asus.profesores.model.JornadaMat;
import com.example.asus.profesores.model.Message;

import java.util.Arrays;

import org.junit.Test;

public class ModelosTest extends PruebaApp {

    // Los modelos que viajan en los Intents salen de un Parcel real con los campos que leen las pantallas
    @Test
    public void losModelosCruzanUnParcel() {
        Message m = viaje(new Message(7, "asu", "txt", "2024-05-06", "07:30:00", "rem", "est", "l", "d", "d",
                "a1", "a2", "a3", "a4", "a5"), Message.CREATOR);
        assertEquals(Arrays.asList("7", "asu", "txt", "2024-05-06", "07:30:00", "rem", "l"), Arrays.asList(String.valueOf(m.getId()),
                m.getAsu_msg(), m.getTxt_msg(), m.getFec_msg(), m.getHor_msg(), m.getRem(), m.getEst_msg()));
        EstudianteN e = viaje(new EstudianteN("Castro Camila", "Camila", "Castro", "u", "a", "2001", "x", "y"), EstudianteN.CREATOR);
        assertEquals(Arrays.asList("Castro Camila", "Camila", "Castro", "2001"),
                Arrays.asList(e.getNombre(), e.getNom_per(), e.getApe_per(), e.getId_alu()));
        Instancia i = viaje(new Instancia("11", "Taller"), Instancia.CREATOR);
        assertEquals(Arrays.asList("11", "Taller"), Arrays.asList(i.getCod_ins(), i.getDes_ins()));
        Falta f = viaje(new Falta("2001", "601", "31", "2024-05-06", "2", "just", "t"), Falta.CREATOR);
        assertEquals(Arrays.asList("2001", "601", "31", "2024-05-06", "2", "just", "t"), Arrays.asList(f.getId_alu(),
                f.getCod_cur(), f.getCod_mat(), f.getFec_fal(), f.getNum_hor(), f.getJus_fal(), f.getTip_fal()));
        FaltaBien b = viaje(new FaltaBien("2001", "601", "3", "2024-05-06", "r", "n", "", "110", "2024-05-06", "31", "", "1"),
                FaltaBien.CREATOR);
        // FaltaBien getters map to arguments 1, 2, 3, 5, 6, 10 and 12; both dates and the "110"
        // argument are not compared.
        assertEquals(Arrays.asList("2001", "601", "3", "r", "n", "31", "1"), Arrays.asList(b.getId_alu(), b.getCod_cur(),
                b.getId_jhor(), b.getTipo_f(), b.getJust_fal(), b.getCod_mat(), b.getDia()));
        JornadaMat j = viaje(new JornadaMat("9", "3", "1", "Tercera hora", "09:00", "09:55", "4"), JornadaMat.CREATOR);
        assertEquals(Arrays.asList("3", "Tercera hora", "09:00", "09:55", "4"),
                Arrays.asList(j.getId_jhor(), j.getDes_jhor(), j.getHor_ini(), j.getHor_fin(), j.getDia()));
    }

    private static <T extends Parcelable> T viaje(T modelo, Parcelable.Creator<T> creador) {
        Parcel p = Parcel.obtain();
        // Flags 0: a plain write, not a return value.
        modelo.writeToParcel(p, 0);
        // Writing leaves the position at the end; without rewinding, createFromParcel would read
        // past the data.
        p.setDataPosition(0);
        T r = creador.createFromParcel(p);
        // The parcel goes back to the pool once the copy is built; r is returned after it.
        p.recycle();
        return r;
    }
}
