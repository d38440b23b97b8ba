/*
 * Tests the observation screens end to end through the PruebaApp helpers, with the screens
 * answered by the web service started before the class. detalle logs in as docente1 and opens the
 * observer menu. It then picks a subject, waits for the active period label, taps a student, and
 * returns the detail screen once its header is filled. tarjeta reads one card of that screen's
 * list. One test checks an existing observation. The other saves a new one after two refused
 * attempts, then reads the detail screen the save opens, and finally opens the form with no
 * Intent.
 */
package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.asus.profesores.activity.ObsNuevaActivity;
import com.example.asus.profesores.activity.ObservadorActivity;
import com.example.asus.profesores.activity.ObservadorDetalleActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Observador: las observaciones de un estudiante y una nueva.
public class ObservadorTest extends PruebaApp {

    /** From the menu to the observations of the student in the subject, loaded. */
    private static ObservadorDetalleActivity detalle(String materia, String estudiante) throws Exception {
        // siguiente asserts that the started screen is ObservadorActivity and builds it with the
        // same Intent, so a wrong button fails here.
        ObservadorActivity obs = siguiente(clic(ingresar("docente1", "clave1"), R.id.btn_observador), ObservadorActivity.class);
        elegir((Spinner) obs.findViewById(R.id.sp_materias), materia);
        // Choosing the subject sends a request, so the test polls, for up to 300 rounds of
        // esperar, until the period label shows the reply before it looks for the student row.
        esperar(() -> texto(obs, R.id.tv_periodo).equals("Periodo activo: Segundo periodo"));
        // tocar scrolls from the top by half the list's height at a time until a drawn row
        // contains the name.
        tocar((RecyclerView) obs.findViewById(R.id.rv_estudiantes), estudiante);
        return cargado(siguiente(obs, ObservadorDetalleActivity.class));
    }

    private static ObservadorDetalleActivity cargado(ObservadorDetalleActivity detalle) throws Exception {
        // The header labels start as bare prefixes, so the screen counts as loaded once the
        // section label holds more than "Seccion:".
        esperar(() -> !texto(detalle, R.id.tv_sec).equals("Seccion:"));
        return detalle;
    }

    /** The texts of the observation card at this position: type, description, period and date. */
    private static String tarjeta(ObservadorDetalleActivity detalle, int i) throws Exception {
        RecyclerView lista = (RecyclerView) detalle.findViewById(R.id.rv_obs);
        // getChildAt counts laid-out rows on screen, so i is a position among visible rows, and
        // the wait lasts until at least i + 1 of them exist.
        esperar(() -> lista.getChildCount() > i);
        View fila = lista.getChildAt(i);
        // The date has no view of its own here; the expected strings show it inside the period
        // view's text, after "Fecha: ".
        return ((TextView) fila.findViewById(R.id.tipo)).getText() + " | " + ((TextView) fila.findViewById(R.id.detalle)).getText()
                + " | " + ((TextView) fila.findViewById(R.id.periodo)).getText();
    }

    @Test
    public void observacionesDelEstudiante() throws Exception {
        ObservadorDetalleActivity detalle = detalle("Matemáticas - Sexto A", "Castro Camila");
        assertEquals("Estudiante: Castro Camila", texto(detalle, R.id.tv_est));
        assertEquals("Seccion: Sexto A", texto(detalle, R.id.tv_sec));
        assertEquals("Asignatura: Matemáticas", texto(detalle, R.id.tv_asig));
        // minusDays(3) gives the day three days before the test runs, and concatenation prints it
        // as yyyy-MM-dd.
        assertEquals("Tipo: Participación destacada | Explicó a sus compañeros el tema de fracciones. | Segundo periodo Fecha: "
                + LocalDate.now().minusDays(3), tarjeta(detalle, 0));
        // This student has exactly one observation in the subject, so card 0 is the whole list.
        assertEquals(1, ((RecyclerView) detalle.findViewById(R.id.rv_obs)).getAdapter().getItemCount());
    }

    @Test
    public void nuevaObservacionPorMejorar() throws Exception {
        ObservadorDetalleActivity detalle = detalle("Matemáticas - Sexto A", "Vargas Elena");
        // With no observations the list gets no adapter at all, so this checks for null, not a
        // count of zero.
        assertNull(((RecyclerView) detalle.findViewById(R.id.rv_obs)).getAdapter());
        ObsNuevaActivity nueva = siguiente(clic(detalle, R.id.btn_obs), ObsNuevaActivity.class);
        // Opening the form finishes the detail screen; the detail checked later is a new one,
        // started by the save.
        assertTrue(detalle.isFinishing());

        Spinner tipo = (Spinner) nueva.findViewById(R.id.sp_tipobs);
        // The type list fills from a reply; more than one item means real types follow the first
        // item.
        esperar(() -> tipo.getCount() > 1);
        clic(nueva, R.id.rb_mejorar);
        elegir(tipo, "Indisciplina en clase");
        LocalDate ayer = LocalDate.now().minusDays(1);
        clic(nueva, R.id.btn_fec);
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, while getMonthValue counts from 1, hence the minus
        // one.
        dialogo.updateDate(ayer.getYear(), ayer.getMonthValue() - 1, ayer.getDayOfMonth());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> !dialogo.isShowing());
        // The field holds unpadded numbers: month 3 and day 7 end the text in "-3-7".
        assertEquals(ayer.getYear() + "-" + ayer.getMonthValue() + "-" + ayer.getDayOfMonth(), texto(nueva, R.id.et_fecha));

        // With no text the observation is refused and nothing is sent.
        ShadowToast.reset();
        clic(nueva, R.id.btn_guardar_obs);
        assertEquals("La observacion no puede estar vacia", esperarToast());
        // No started activity proves the refused save left the form open.
        assertNull(shadowOf(nueva).peekNextStartedActivity());

        escribir(nueva, R.id.et_obs, "Interrumpe a sus compañeros durante la clase.");
        // Vuelto al primer ítem, que no es un tipo, no se guarda con el tipo elegido antes
        elegir(tipo, "Vacio");
        clic(nueva, R.id.btn_guardar_obs);
        // showedToast is polled because this refusal can arrive after a reply, not at once.
        esperar(() -> ShadowToast.showedToast("Error: Seleccione el tipo de observación"));
        assertNull(shadowOf(nueva).peekNextStartedActivity());
        elegir(tipo, "Indisciplina en clase");
        clic(nueva, R.id.btn_guardar_obs);
        // A successful save opens a new detail screen, and cargado waits for its header.
        ObservadorDetalleActivity otra = cargado(siguiente(nueva, ObservadorDetalleActivity.class));
        assertTrue(ShadowToast.showedToast("Observación registrada"));
        assertEquals("Estudiante: Vargas Elena", texto(otra, R.id.tv_est));
        // The card shows the chosen day (yesterday), not the day of saving.
        assertEquals("Tipo: Indisciplina en clase | Interrumpe a sus compañeros durante la clase. | Segundo periodo Fecha: " + ayer,
                tarjeta(otra, 0));
        assertEquals(1, ((RecyclerView) otra.findViewById(R.id.rv_obs)).getAdapter().getItemCount());

        // Abierta sin datos del estudiante, avisa y no se cae
        Robolectric.buildActivity(ObsNuevaActivity.class).setup();
        // The form is built with no Intent extras, so it has no student data.
        assertTrue(ShadowToast.showedToast("No se enviaron datos de estudiante"));
    }
}
