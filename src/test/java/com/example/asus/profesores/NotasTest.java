/*
 * Tests grade entry by teachers: per student in NotasActivity and per instancia in
 * EvalEstudianteActivity, both opened from MainActivity once a subject is chosen. materia logs in
 * and picks the subject; notas and evaluar tap a row and wait until the opened screen is ready;
 * teclear types into a field the way a keyboard does so the field's filters act on each character;
 * toastTras clears old toasts before a click so the text it returns belongs to that click.
 * NotasActivity's grade fields are looked up by the plain integer ids 11, 12, 13, 21 and 22, and
 * saved grades are checked by opening the screen again.
 */
package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.asus.profesores.activity.EvalEstudianteActivity;
import com.example.asus.profesores.activity.MainActivity;
import com.example.asus.profesores.activity.NotasActivity;
import com.example.asus.profesores.helper.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Notas: por estudiante (NotasActivity) y por instancia (EvalEstudianteActivity).
public class NotasTest extends PruebaApp {

    /** The grades screen of the teacher, with the subject chosen and its lists loaded. */
    private static MainActivity materia(String usuario, String clave, String materia) throws Exception {
        // Logs in, taps the grades button, takes the MainActivity it starts and picks the subject
        // in sp_materias.
        MainActivity main = siguiente(clic(ingresar(usuario, clave), R.id.btn_notas), MainActivity.class);
        elegir((Spinner) main.findViewById(R.id.sp_materias), materia);
        return main;
    }

    /** Taps the student and returns the NotasActivity that opens, with its grade fields built. */
    private static NotasActivity notas(MainActivity main, String estudiante) throws Exception {
        tocar((RecyclerView) main.findViewById(R.id.rv_estudiantes), estudiante);
        NotasActivity notas = siguiente(main, NotasActivity.class);
        // The grade fields are inside contenedor; looking up ids before it has children would find
        // nothing.
        esperar(() -> ((ViewGroup) notas.findViewById(R.id.contenedor)).getChildCount() > 0);
        return notas;
    }

    /** Taps the instancia card and returns the EvalEstudianteActivity that opens, on its first student. */
    private static EvalEstudianteActivity evaluar(MainActivity main, String instancia) throws Exception {
        tocar((RecyclerView) main.findViewById(R.id.rv_instancias), instancia);
        EvalEstudianteActivity eval = siguiente(main, EvalEstudianteActivity.class);
        // The label starts with "Alumno:" only once the first student is shown.
        esperar(() -> texto(eval, R.id.tv_estudiante).startsWith("Alumno:"));
        return eval;
    }

    /** Types as a keyboard does: one character at a time at the end of what the field holds. */
    private static void teclear(Activity pantalla, int id, String texto) {
        EditText campo = (EditText) pantalla.findViewById(id);
        // Editable.append goes through the field's input filters, so each character can be refused
        // on its own, as in the cases of notaNumericaEntreMinimaYMaxima.
        campo.getText().clear();
        for (char c : texto.toCharArray()) {
            campo.getText().append(c);
        }
    }

    private static String toastTras(Activity pantalla, int id) throws Exception {
        // Without the reset, esperarToast could return a toast from an earlier action.
        ShadowToast.reset();
        clic(pantalla, id);
        return esperarToast();
    }

    @Test
    public void notasPorEstudiante() throws Exception {
        MainActivity main = materia("docente1", "clave1", "Matemáticas - Sexto A");
        NotasActivity notas = notas(main, "Castro Camila");
        assertEquals("Estudiante: Castro Camila", texto(notas, R.id.tv_est));
        assertEquals("4.5", texto(notas, 11));
        assertEquals("", texto(notas, 12));
        // Field 12 starts empty; after saving, a reopened screen shows 4.5 kept, 3.8 stored in 12
        // and 13 still empty.
        teclear(notas, 12, "3.8");
        assertEquals("Notas actualizadas", toastTras(notas, R.id.btn_guardar));
        assertTrue(notas.isFinishing());

        NotasActivity otra = notas(main, "Castro Camila");
        assertEquals("4.5", texto(otra, 11));
        assertEquals("3.8", texto(otra, 12));
        assertEquals("", texto(otra, 13));
    }

    @Test
    public void notaNumericaEntreMinimaYMaxima() throws Exception {
        MainActivity main = materia("docente1", "clave1", "Matemáticas - Sexto A");
        NotasActivity notas = notas(main, "Vargas Elena");
        // Pairs of typed text and the field after typing: "0" and "6" are refused whole, "5.5"
        // keeps "5." because the second 5 is refused, "10" keeps "1", "a3" drops the letter; the
        // typed text labels a failure.
        String[][] casos = {{"4.5", "4.5"}, {"0", ""}, {"6", ""}, {"5.5", "5."}, {"10", "1"}, {"a3", "3"}};
        for (String[] caso : casos) {
            teclear(notas, 11, caso[0]);
            assertEquals(caso[0], caso[1], texto(notas, 11));
        }

        // A subject with no instancias: the service sends the "-100" one, and no grade can be entered.
        RecyclerView estudiantes = (RecyclerView) main.findViewById(R.id.rv_estudiantes);
        // The old adapter lets the wait tell when the new subject's students have replaced it.
        RecyclerView.Adapter antes = estudiantes.getAdapter();
        elegir((Spinner) main.findViewById(R.id.sp_materias), "Ciencias Naturales - Sexto A");
        esperar(() -> estudiantes.getAdapter() != antes);
        ShadowToast.reset();
        tocar(estudiantes, "Vargas Elena");
        assertEquals("No puede ingresar notas hasta configurar las instancias", esperarToast());
        // peek leaves the queue as it is; nothing was started.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void notaConLetraDeLaEscala() throws Exception {
        MainActivity main = materia("docente2", "clave2", "Lengua Castellana - Octavo A");
        NotasActivity notas = notas(main, "Navarro Tomás");
        teclear(notas, 21, "x");
        // On this subject's letter scale the typed letter shows upper-cased.
        assertEquals("X", texto(notas, 21));
        assertEquals("Uno de los valores es incorrecto", toastTras(notas, R.id.btn_guardar));
        assertFalse(notas.isFinishing());
        // A save refused for a letter outside the scale keeps the screen open and stores nothing,
        // so a new screen shows 21 empty.
        assertEquals("", texto(notas(main, "Navarro Tomás"), 21));

        // Typing continues on the first screen, still open after the refused save.
        teclear(notas, 21, "a");
        assertEquals("Notas actualizadas", toastTras(notas, R.id.btn_guardar));
        assertEquals("A", texto(notas(main, "Navarro Tomás"), 21));
    }

    @Test
    public void notasPorInstancia() throws Exception {
        MainActivity main = materia("docente1", "clave1", "Matemáticas - Sexto B");
        EvalEstudianteActivity eval = evaluar(main, "Taller en clase");
        assertEquals("Instancia: Taller en clase", texto(eval, R.id.tv_eval));
        assertEquals("Alumno: Mora Felipe\nCodigo: 2004", texto(eval, R.id.tv_estudiante));
        // Two students: previous on the first and next on the last only show a toast.
        assertEquals("Es el primer estudiante", toastTras(eval, R.id.btn_ant));
        teclear(eval, R.id.et_nota, "4.2");
        clic(eval, R.id.btn_sig);
        assertEquals("Alumno: Ruiz Gabriela\nCodigo: 2005", texto(eval, R.id.tv_estudiante));
        // Moving to the next student shows an empty field; typed grades are kept when moving back
        // and forth.
        assertEquals("", texto(eval, R.id.et_nota));
        assertEquals("Es el ultimo estudiante", toastTras(eval, R.id.btn_sig));
        teclear(eval, R.id.et_nota, "3.9");
        clic(eval, R.id.btn_ant);
        assertEquals("4.2", texto(eval, R.id.et_nota));
        clic(eval, R.id.btn_sig);
        assertEquals("3.9", texto(eval, R.id.et_nota));
        assertEquals("Notas actualizadas", toastTras(eval, R.id.btn_fin));
        assertTrue(eval.isFinishing());

        EvalEstudianteActivity otra = evaluar(main, "Taller en clase");
        assertEquals("4.2", texto(otra, R.id.et_nota));
        clic(otra, R.id.btn_sig);
        assertEquals("3.9", texto(otra, R.id.et_nota));
        // The grade entered for this instancia appears in field 12 of the per-student screen.
        assertEquals("3.9", texto(notas(main, "Ruiz Gabriela"), 12));
    }

    @Test
    public void sinLaEscalaDelColegioGuardarYFinalizarNoCierranLaApp() throws Exception {
        MainActivity main = materia("docente1", "clave1", "Matemáticas - Sexto B");
        // La llave de la sesión ya no vale: la escala no llega a las pantallas de notas
        new SessionManager(RuntimeEnvironment.getApplication()).getVariables().edit().putString("apiKey", "vencida").apply();
        tocar((RecyclerView) main.findViewById(R.id.rv_estudiantes), "Mora Felipe");
        NotasActivity notas = siguiente(main, NotasActivity.class);
        assertEquals("Acceso denegado, API KEY invalido", esperarToast());
        // Without the scale, saving neither finishes the screen nor throws; an uncaught exception
        // would fail the test here.
        clic(notas, R.id.btn_guardar);
        assertFalse(notas.isFinishing());
        tocar((RecyclerView) main.findViewById(R.id.rv_instancias), "Taller en clase");
        EvalEstudianteActivity eval = siguiente(main, EvalEstudianteActivity.class);
        assertEquals("Acceso denegado, API KEY invalido", esperarToast());
        clic(eval, R.id.btn_sig);
        // Next and finish with no scale loaded; finish still closes the screen.
        clic(eval, R.id.btn_fin);
        assertTrue(eval.isFinishing());
    }

    @Test
    public void letraFueraDeLaEscalaPorInstancia() throws Exception {
        MainActivity main = materia("docente2", "clave2", "Lengua Castellana - Octavo A");
        EvalEstudianteActivity eval = evaluar(main, "Producción escrita");
        String sara = "Alumno: Herrera Sara\nCodigo: 3001";
        assertEquals(sara, texto(eval, R.id.tv_estudiante));
        teclear(eval, R.id.et_nota, "z");
        // A letter outside the scale stops next, and the same student stays shown.
        assertEquals("El valor que desea ingresar es incorrecto", toastTras(eval, R.id.btn_sig));
        assertEquals(sara, texto(eval, R.id.tv_estudiante));
        teclear(eval, R.id.et_nota, "bs");
        clic(eval, R.id.btn_sig);
        clic(eval, R.id.btn_ant);
        assertEquals("BS", texto(eval, R.id.et_nota));
        // An erased grade shows as an empty field when its student comes back.
        teclear(eval, R.id.et_nota, "");
        clic(eval, R.id.btn_sig);
        clic(eval, R.id.btn_ant);
        assertEquals("", texto(eval, R.id.et_nota));
        // "bs" is typed back for Herrera Sara, then two nexts move past the second student without
        // typing.
        teclear(eval, R.id.et_nota, "bs");
        clic(eval, R.id.btn_sig);
        clic(eval, R.id.btn_sig);
        teclear(eval, R.id.et_nota, "z");
        // The letter outside the scale also stops finish; erasing it lets the save go through.
        assertEquals("El valor que desea ingresar es incorrecto", toastTras(eval, R.id.btn_fin));
        assertFalse(eval.isFinishing());
        teclear(eval, R.id.et_nota, "");
        assertEquals("Notas actualizadas", toastTras(eval, R.id.btn_fin));

        NotasActivity notas = notas(main, "Herrera Sara");
        // The per-student screen shows this instancia's grades in field 22: "BS" for Herrera Sara
        // and empty for Ortiz Valeria.
        assertEquals("S", texto(notas, 21));
        assertEquals("BS", texto(notas, 22));
        assertEquals("", texto(notas(main, "Ortiz Valeria"), 22));
    }
}
