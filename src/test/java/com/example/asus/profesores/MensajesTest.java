/*
 * Exercises the mailbox, message detail and compose screens end to end through Robolectric, logged
 * in as test accounts. abrirBuzon logs in and taps the mailbox button, abrirRedactar continues
 * from it by tapping compose, and bandejaNueva opens a fresh mailbox so a test sees what the
 * service saved after an earlier action. Rows are found by their text, then texto, icono and
 * marcado read a row's text, the resource id of its image and its check box.
 */
package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.asus.profesores.activity.MensajesActivity;
import com.example.asus.profesores.activity.MessageDetalleActivity;
import com.example.asus.profesores.activity.OpcionesActivity;
import com.example.asus.profesores.activity.RedactarMessageActivity;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers set width 411dp and height 891dp for every test here; RecyclerView lays out views
 * only for rows that fit on screen.
 */
@Config(qualifiers = "w411dp-h891dp") // un teléfono común: la lista de destinatarios queda a la vista
public class MensajesTest extends PruebaApp {

    @Test
    public void mensajeAbiertoQuedaLeidoYSeElimina() throws Exception {
        MensajesActivity bandeja = abrirBuzon("docente1", "clave1");
        View fila = fila(bandeja.findViewById(R.id.rv_mensajes), "Reunión de docentes");
        assertEquals("Luis Gómez", texto(fila, R.id.from));
        assertEquals("07:30", texto(fila, R.id.timestamp));
        // The unread message has no image on icon_msg, which icono reports as 0.
        assertEquals(0, icono(fila, R.id.icon_msg));
        // Una fila reutilizada por el mensaje sin leer no guarda los íconos del leído y del eliminado
        RecyclerView rv = bandeja.findViewById(R.id.rv_mensajes);
        RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, 0);
        // One holder bound to positions 2, then 1, then 0, as recycling would; position 0 is
        // "Reunión de docentes", and since icono gives 0 only for an empty image and resource ids
        // are nonzero, a sum of 0 means neither icon kept the earlier rows' drawable.
        for (int i = 2; i >= 0; i--) rv.getAdapter().bindViewHolder(h, i);
        assertEquals("Reunión de docentes", texto(h.itemView, R.id.txt_primary));
        assertEquals(0, icono(h.itemView, R.id.icon_msg) + icono(h.itemView, R.id.icon2_msg));
        fila.performClick();
        MessageDetalleActivity detalle = siguiente(bandeja, MessageDetalleActivity.class);
        View pantalla = detalle.getWindow().getDecorView();
        assertEquals("De: Luis Gómez", texto(pantalla, R.id.tv_rem));
        assertEquals("La reunión de área es el jueves a las 2 p. m. en la sala de profesores.", texto(pantalla, R.id.tv_texto));
        // Opening the message marks it read on the service; the fresh mailbox is built after the
        // dialog closes so the read circle is there.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.bf_circle_leido, icono(fila(bandejaNueva(), "Reunión de docentes"), R.id.icon_msg));

        assertEquals(View.VISIBLE, detalle.findViewById(R.id.btn_eliminar).getVisibility());
        // Deleting answers "Mensaje actualizado" and closes the detail; a reopened mailbox still
        // lists the row, now with the email icon on icon2_msg.
        detalle.findViewById(R.id.btn_eliminar).performClick();
        assertEquals("Mensaje actualizado", esperarToast());
        assertTrue(detalle.isFinishing());
        assertEquals(R.drawable.ic_email_white_24dp, icono(fila(bandejaNueva(), "Reunión de docentes"), R.id.icon2_msg));
    }

    @Test
    public void redactarPorGradoYSeccionOALaInstitucionYEnviar() throws Exception {
        RedactarMessageActivity redactar = abrirRedactar("docente1", "clave1");
        elegir(redactar.findViewById(R.id.sp_grado), "Sexto");
        elegir(redactar.findViewById(R.id.sp_seccion), "Sexto A");
        TextView cuantos = redactar.findViewById(R.id.tv_destinatarios);
        // Choosing "Sexto" fills the section spinner and "Sexto A" loads its students and
        // guardians, five rows, which the counter text reports without a space before the
        // parenthesis.
        esperar(() -> cuantos.getText().toString().equals("Destinatarios(5)"));
        RecyclerView lista = redactar.findViewById(R.id.rv_listaper);
        assertEquals("Alumno", texto(fila(lista, "Vargas Elena"), R.id.detalle));
        assertEquals("Acudiente", texto(fila(lista, "Torres Lucía"), R.id.detalle));
        // Select all and deselect are checked on two rows with the same surname, one of each kind.
        redactar.findViewById(R.id.btn_selectall).performClick();
        assertTrue(marcado(fila(lista, "Castro Camila")) && marcado(fila(lista, "Castro Jorge")));
        redactar.findViewById(R.id.btn_deselect).performClick();
        assertTrue(!marcado(fila(lista, "Castro Camila")) && !marcado(fila(lista, "Castro Jorge")));
        // Otra sección reemplaza la lista, y volver a la primera no la repite
        elegir(redactar.findViewById(R.id.sp_seccion), "Sexto B");
        esperar(() -> cuantos.getText().toString().equals("Destinatarios(3)"));
        elegir(redactar.findViewById(R.id.sp_seccion), "Sexto A");
        esperar(() -> cuantos.getText().toString().equals("Destinatarios(5)"));
        // Otro grado muestra solo sus secciones
        elegir(redactar.findViewById(R.id.sp_grado), "Séptimo");
        Spinner secciones = redactar.findViewById(R.id.sp_seccion);
        // Séptimo has two entries in the section spinner, with its first section at position 1.
        esperar(() -> secciones.getCount() == 2 && secciones.getItemAtPosition(1).toString().equals("Séptimo A"));

        // Toda la institución: solo el personal del colegio, una vez; se marca solo al coordinador
        redactar.findViewById(R.id.rb_insti).performClick();
        // A second click on the already checked radio button; the count stays 3.
        redactar.findViewById(R.id.rb_insti).performClick();
        // The institution count has a space before the parenthesis, unlike the section count, and
        // must match exactly.
        assertEquals("Destinatarios (3)", cuantos.getText().toString());
        View coordinador = fila(lista, "Gómez Luis");
        assertEquals("Coordinador", texto(coordinador, R.id.detalle));
        coordinador.performClick();
        assertTrue(marcado(coordinador));
        escribir(redactar, R.id.et_asunto, "Planillas de Sexto A");
        escribir(redactar, R.id.et_mensaje, "Las planillas quedan en coordinación.");
        assertTrue(shadowOf(redactar).clickMenuItem(R.id.action_enviar));
        // Sending first toasts "Enviando...", so wait until a later toast replaces it before
        // reading the result; the screen then opens the mailbox and finishes.
        esperar(() -> !"Enviando...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mensaje enviado", esperarToast());
        siguiente(redactar, MensajesActivity.class);
        assertTrue(redactar.isFinishing());

        // Llega al buzón del coordinador
        MensajesActivity bandeja = abrirBuzon("coordinador", "clave3");
        View fila = fila(bandeja.findViewById(R.id.rv_mensajes), "Planillas de Sexto A");
        // The sender shows as Ana Rojas, the name of the docente1 account that sent it.
        assertEquals("Ana Rojas", texto(fila, R.id.from));
        assertEquals("Las planillas quedan en coordinación.", texto(fila, R.id.txt_secondary));
    }

    @Test
    public void redactarRechazaSinDestinatariosSinAsuntoOSinTexto() throws Exception {
        RedactarMessageActivity redactar = abrirRedactar("coordinador", "clave3");
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Order of the checks seen here: with the recipient list still empty, the recipient error
        // comes first; once the institution list is loaded, an empty subject, then an empty text,
        // and last no checked row are each rejected.
        shadowOf(redactar).clickMenuItem(R.id.action_enviar);
        assertEquals("No hay ningun destinatario seleccionado", esperarToast());
        redactar.findViewById(R.id.rb_insti).performClick();
        escribir(redactar, R.id.et_mensaje, "Sin asunto");
        shadowOf(redactar).clickMenuItem(R.id.action_enviar);
        assertEquals("El asunto no puede estar vacio", esperarToast());
        escribir(redactar, R.id.et_asunto, "Sin texto");
        escribir(redactar, R.id.et_mensaje, "");
        shadowOf(redactar).clickMenuItem(R.id.action_enviar);
        assertEquals("El mensaje no puede estar vacio", esperarToast());
        escribir(redactar, R.id.et_mensaje, "Sin nadie marcado");
        shadowOf(redactar).clickMenuItem(R.id.action_enviar);
        assertEquals("No hay ningun destinatario seleccionado", esperarToast());
        // None of the rejected sends opened another screen.
        assertNull(shadowOf(redactar).getNextStartedActivity());
    }

    private static MensajesActivity abrirBuzon(String usuario, String clave) throws Exception {
        OpcionesActivity menu = ingresar(usuario, clave);
        menu.findViewById(R.id.btn_buzon).performClick();
        // Taps the mailbox button on the menu reached by logging in, and returns the
        // MensajesActivity it started.
        return siguiente(menu, MensajesActivity.class);
    }

    private static RedactarMessageActivity abrirRedactar(String usuario, String clave) throws Exception {
        MensajesActivity bandeja = abrirBuzon(usuario, clave);
        bandeja.findViewById(R.id.btn_redactar).performClick();
        // Taps compose in that mailbox and returns the RedactarMessageActivity it started.
        return siguiente(bandeja, RedactarMessageActivity.class);
    }

    // El buzón abierto de nuevo, que vuelve a pedir los mensajes
    private static RecyclerView bandejaNueva() {
        // Built without extras; only its list is returned.
        return Robolectric.buildActivity(MensajesActivity.class).setup().get().findViewById(R.id.rv_mensajes);
    }

    private static String texto(View v, int id) {
        // Throws ClassCastException if the id is not a TextView and NullPointerException if the
        // row lacks it.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int icono(View fila, int id) {
        Drawable d = ((ImageView) fila.findViewById(id)).getDrawable();
        // Robolectric's drawable shadow gives the resource id the image was loaded from; 0 stands
        // for no image.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    private static boolean marcado(View fila) {
        // The row's check box has the id leido.
        return ((CheckBox) fila.findViewById(R.id.leido)).isChecked();
    }
}

