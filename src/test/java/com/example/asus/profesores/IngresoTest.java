/*
 * Drives the login screen and options menu through Robolectric and checks when the session
 * survives and when it ends. Every test except ingresoRechazadoYApiKeyInvalido starts in entrar,
 * which fills the login fields, optionally ticks "remember", taps login and builds the menu from
 * the intent the login screen started. The session lives in SessionManager on the application
 * context, so values written there, such as the service url or apiKey, reach the next screen built
 * in the same test. volvioAlInicio holds the after-logout checks shared by two tests.
 */
package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.example.asus.profesores.activity.LoginActivity;
import com.example.asus.profesores.activity.OpcionesActivity;
import com.example.asus.profesores.helper.SessionManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class IngresoTest extends PruebaApp {

    @Test
    public void recordarMantieneLaSesionHastaSalir() throws Exception {
        OpcionesActivity menu = entrar("docente1", "clave1", true).get();
        // The school name and buttons are read only after the latest dialog has closed.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Colegio San Martín", ((TextView) menu.findViewById(R.id.tv_nomcol)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_notas).getVisibility());
        // Con la sesión recordada, la pantalla de inicio pasa directo al menú y atrás no sale de él
        LoginActivity otra = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen built while a remembered session exists starts the menu itself and
        // finishes, so it does not stay behind the menu.
        siguiente(otra, OpcionesActivity.class);
        assertTrue(otra.isFinishing());
        // While remembered, back on the menu must not finish it.
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        // Salir cierra la sesión y vuelve al inicio, que ya no salta al menú
        menu.findViewById(R.id.btn_logaut).performClick();
        assertEquals("Sesión Cerrada!", esperarToast());
        volvioAlInicio();
    }

    @Test
    public void sinAsignacionAcademicaSeOcultanOpcionesYSeSalePorElMenu() throws Exception {
        // The coordinator account has no academic assignment; btn_notas turning GONE marks that
        // the menu has applied that state.
        OpcionesActivity menu = entrar("coordinador", "clave3", true).get();
        esperar(() -> menu.findViewById(R.id.btn_notas).getVisibility() == View.GONE);
        // The hidden labels and buttons other than btn_notas, which the wait above already saw
        // gone.
        for (int id : new int[]{R.id.tv_asi, R.id.btn_faltas, R.id.tv_notas, R.id.btn_observador, R.id.tv_obs}) {
            assertEquals(View.GONE, menu.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_buzon).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_actividades).getVisibility());
        // Logout through the options menu item; clickMenuItem returns whether the activity handled
        // it, so a missing item fails here.
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_logout));
        assertEquals("Sesión Cerrada!", esperarToast());
        volvioAlInicio();
    }

    @Test
    public void atrasSinRecordarCierraLaSesion() throws Exception {
        // Without "remember", the session should last only as long as this menu.
        ActivityController<OpcionesActivity> menu = entrar("docente1", "clave1", false);
        // Girar la pantalla no es salir: la sesión sigue, y el aviso de una consulta que el servicio aún
        // no responde se cierra con la pantalla
        try (ServerSocket mudo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The url preference becomes "localhost:<port>" of the silent socket, so the recreated
            // menu's query goes there.
            new SessionManager(RuntimeEnvironment.getApplication()).getVariables().edit().putString("url", "localhost:" + mudo.getLocalPort()).apply();
            // Recreating is how a rotation is simulated; the new instance's query never gets an
            // answer, so its dialog is still showing.
            menu.recreate();
            Dialog aviso = ShadowDialog.getLatestDialog();
            assertTrue(aviso.isShowing());
            // A second recreation must dismiss the dialog together with the activity that owns it.
            menu.recreate();
            assertFalse(aviso.isShowing());
        }
        assertTrue(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        // No activity was started by the rotations, in particular no login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        menu.get().onBackPressed();
        assertTrue(menu.get().isFinishing());
        // The session is still open right after back; it ends only when the finishing activity is
        // destroyed, which also starts the login screen.
        menu.pause().stop().destroy();
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ingresoRechazadoYApiKeyInvalido() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.et_usuario, "docente1");
        // With only the user typed, the tap shows the empty-field toast; the wrong password then
        // gets the rejection toast, no activity is started and no session exists.
        login.findViewById(R.id.btn_ingresar).performClick();
        assertEquals("Ingrese usuario y contraseña", esperarToast());
        escribir(login, R.id.et_clave, "clave2");
        login.findViewById(R.id.btn_ingresar).performClick();
        assertEquals("Usuario o contraseña incorrectos", esperarToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());

        // Una sesión recordada cuya llave el servicio ya no acepta
        entrar("docente1", "clave1", true);
        // Replaces the remembered key with one the service rejects; the next login screen still
        // forwards to the menu, where the rejection shows as a toast.
        new SessionManager(RuntimeEnvironment.getApplication()).getVariables().edit().putString("apiKey", "vencida").apply();
        siguiente(Robolectric.buildActivity(LoginActivity.class).setup().get(), OpcionesActivity.class);
        assertEquals("Acceso denegado, API KEY invalido", esperarToast());
    }

    // Ingresa por la pantalla de inicio, marcando "recordar" si se pide, y abre el menú que ella inicia
    private static ActivityController<OpcionesActivity> entrar(String usuario, String clave, boolean recordar) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.et_usuario, usuario);
        escribir(login, R.id.et_clave, clave);
        if (recordar) login.findViewById(R.id.cb_recordar).performClick();
        login.findViewById(R.id.btn_ingresar).performClick();
        // The login answer arrives later, so wait until an intent is recorded, then build the menu
        // from that same intent so its extras reach OpcionesActivity.
        esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(OpcionesActivity.class, shadowOf(login).getNextStartedActivity()).setup();
    }

    // La sesión se cerró: se abrió el inicio, y este ya no pasa directo al menú
    private static void volvioAlInicio() {
        // getNextStartedActivity removes the intent from the application's queue; logging out must
        // have started LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A remembered session makes the login screen finish at once, so one that stays open shows
        // the session is gone.
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }
}
