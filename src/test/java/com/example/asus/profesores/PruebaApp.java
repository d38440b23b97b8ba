package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.asus.profesores.activity.LoginActivity;
import com.example.asus.profesores.activity.OpcionesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webservice.ServicioEscolar;

/**
 * Base of the tests: starts the web service stand-in and drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

    @BeforeClass
    public static void iniciarServicio() {
        ServicioEscolar.iniciar();
    }

    /** Runs the main looper until the condition holds; the service's replies arrive on it. */
    protected static void esperar(Callable<Boolean> condicion) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the screen got no answer");
    }

    /** Waits for a Toast and returns its text. */
    protected static String esperarToast() throws Exception {
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        String texto = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return texto;
    }

    /** Opens the screen that the last click started, with the Intent it was started with. */
    protected static <T extends Activity> T siguiente(Activity desde, Class<T> clase) throws Exception {
        esperar(() -> shadowOf(desde).peekNextStartedActivity() != null);
        Intent intent = shadowOf(desde).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    protected static void escribir(Activity pantalla, int id, String texto) {
        ((EditText) pantalla.findViewById(id)).setText(texto);
    }

    /** Logs in through the launcher screen and returns the menu it opens. */
    protected static OpcionesActivity ingresar(String usuario, String clave) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        escribir(login, R.id.et_usuario, usuario);
        escribir(login, R.id.et_clave, clave);
        login.findViewById(R.id.btn_ingresar).performClick();
        return siguiente(login, OpcionesActivity.class);
    }

    protected static void elegir(Spinner spinner, String texto) throws Exception {
        esperar(() -> spinner.getCount() > 1);
        int i = 0;
        while (!texto.equals(spinner.getItemAtPosition(i).toString())) i++;
        // setSelection(i) en Robolectric avisa una vez más por su cuenta; la vista avisa al dibujarse
        spinner.setSelection(i, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    // La fila de la lista que muestra ese texto, una vez dibujada, desplazando la lista como el dedo
    protected static View fila(RecyclerView lista, String texto) throws Exception {
        ArrayList<View> hallada = new ArrayList<>();
        lista.scrollToPosition(0);
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (int i = 0; i < lista.getChildCount() && hallada.isEmpty(); i++) {
                lista.getChildAt(i).findViewsWithText(hallada, texto, View.FIND_VIEWS_WITH_TEXT);
                if (!hallada.isEmpty()) hallada.set(0, lista.getChildAt(i));
            }
            if (hallada.isEmpty()) lista.scrollBy(0, lista.getHeight() / 2);
            return !hallada.isEmpty();
        });
        return hallada.get(0);
    }

    /** Taps the list row that shows this text. */
    protected static void tocar(RecyclerView lista, String texto) throws Exception {
        fila(lista, texto).performClick();
    }

    /** Clicks the view; only the Toasts that the click shows are left to read. */
    protected static <T extends Activity> T clic(T pantalla, int id) {
        ShadowToast.reset();
        pantalla.findViewById(id).performClick();
        return pantalla;
    }

    protected static String texto(Activity pantalla, int id) {
        return ((TextView) pantalla.findViewById(id)).getText().toString();
    }
}
