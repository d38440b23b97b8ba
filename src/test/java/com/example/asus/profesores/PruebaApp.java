package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.example.asus.profesores.activity.LoginActivity;
import com.example.asus.profesores.activity.OpcionesActivity;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import webservice.ServicioEscolar;

/**
 * Base of the tests: starts the web service stand-in and drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // with Conscrypt first among the providers, the stand-in's JDK https server fails every handshake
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
}
