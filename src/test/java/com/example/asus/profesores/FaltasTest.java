/*
 * Robolectric tests for the attendance screens. Most tests drive the app from login through the
 * menu and the subject spinner, save through the service, then open the screen again to check what
 * came back. Shared helpers open FaltasActivity with a subject picked, reach the by-hour list, the
 * totals screen or the hours screen, and click radio buttons in RecyclerView rows after forcing a
 * layout; when saving, they wait for the screen to finish. Two tests build roll-call screens
 * straight from an Intent with hand-made students and absences, to reach the empty and justified
 * cases without the service. Dates are written year-month-day without zero padding, as fecha does.
 */
package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.example.asus.profesores.activity.FaltasActivity;
import com.example.asus.profesores.activity.FaltasTotalActivity;
import com.example.asus.profesores.activity.LlamarLista2Activity;
import com.example.asus.profesores.activity.LlamarListaActivity;
import com.example.asus.profesores.activity.OpcionesActivity;
import com.example.asus.profesores.activity.SoloFaltasActivity;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Falta;
import com.example.asus.profesores.model.FaltaBien;
import com.example.asus.profesores.model.JornadaMat;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

// Asistencia: llamar lista por hora, solo faltas, faltas totales y llamar lista con horas.
public class FaltasTest extends PruebaApp {

    @Test
    public void llamarListaPorHoraSeGuardaYVuelve() throws Exception {
        OpcionesActivity menu = ingresar("docente1", "clave1");
        LlamarLista2Activity l = porHora(menu);
        assertEquals("Fecha: " + hoy(), texto(l, R.id.tv_fecha));
        clic(l, R.id.btn_ant);
        // Previous on the first student only shows a toast, and the marks that follow still land
        // on 2001.
        assertEquals("Es el primer estudiante", ShadowToast.getTextOfLatestToast());
        // 2001: falta 1a hora, retraso 2a; 2002: falta 2a; 2003: retraso 1a (lo registra Terminar)
        marcar(l, 0, R.id.rb_faltaa);
        marcar(l, 1, R.id.rb_retrasoo);
        clic(l, R.id.btn_sig);
        // The hour argument is the row position in rv_listajor: 0 is the first hour, 1 the second.
        marcar(l, 0, R.id.rb_nadaa);
        marcar(l, 1, R.id.rb_faltaa);
        clic(l, R.id.btn_ant); // vuelve a 2001 con lo marcado
        assertTrue(marcado(l, 0, R.id.rb_faltaa) && marcado(l, 1, R.id.rb_retrasoo));
        clic(l, R.id.btn_sig);
        assertTrue(marcado(l, 0, R.id.rb_nadaa) && marcado(l, 1, R.id.rb_faltaa));
        clic(l, R.id.btn_sig);
        marcar(l, 0, R.id.rb_retrasoo);
        marcar(l, 1, R.id.rb_nadaa);
        clic(l, R.id.btn_sig);
        // The warning comes from a next press on the last student, so 2003's marks are still on
        // screen when Terminar saves them.
        assertEquals("Es el último estudiante", ShadowToast.getTextOfLatestToast());
        guardar(l, R.id.btn_terminar);

        l = porHora(menu);
        // Each entry reads id_alu_id_jhor_tipo_f, so 2001_1_f is student 2001 with an f mark in
        // hour 1; the set is sorted, so the order of saving does not matter.
        assertEquals(Set.of("2001_1_f", "2001_2_r", "2002_2_f", "2003_1_r"), marcas(l));
        assertTrue(marcado(l, 0, R.id.rb_faltaa) && marcado(l, 1, R.id.rb_retrasoo));
        // Corregir: 2001 presente en la 1a hora; 2002 suma un retraso a su falta guardada
        marcar(l, 0, R.id.rb_nadaa);
        clic(l, R.id.btn_sig);
        assertTrue(marcado(l, 0, R.id.rb_nadaa) && marcado(l, 1, R.id.rb_faltaa));
        marcar(l, 0, R.id.rb_retrasoo);
        guardar(l, R.id.btn_terminar);
        // After the correction 2001_1_f is gone and 2002_1_r is added, while the untouched
        // 2001_2_r, 2002_2_f and 2003_1_r remain, so saving replaces the day's marks rather than
        // only adding to them.
        assertEquals(Set.of("2001_2_r", "2002_1_r", "2002_2_f", "2003_1_r"), marcas(porHora(menu)));
    }

    @Test
    public void soloFaltasGuardaLosMarcados() throws Exception {
        OpcionesActivity menu = ingresar("docente1", "clave1");
        LocalDate ayer = LocalDate.now().minusDays(1);
        FaltasActivity f = faltas(menu, 2); // Matemáticas - Sexto B: 2004 y 2005
        elegirFecha(f, ayer);
        clic(f, R.id.btn_solo_faltas);
        SoloFaltasActivity s = siguiente(f, SoloFaltasActivity.class);
        assertEquals("Fecha: " + fecha(ayer), texto(s, R.id.tv_fecha));
        assertEquals("Numero de estudiantes(2)", texto(s, R.id.tv_destinatarios));
        // 2004: su casilla; 2005: un toque en la fila la marca y otro la desmarca
        fila(s, R.id.rv_listaper, 0).findViewById(R.id.leido).performClick();
        View fila = fila(s, R.id.rv_listaper, 1);
        CompoundButton cb = fila.findViewById(R.id.leido);
        fila.performClick();
        assertTrue(cb.isChecked());
        fila.performClick();
        assertFalse(cb.isChecked());
        guardar(s, R.id.btn_gsf);

        // Lo guardado vuelve en faltasMat del día elegido
        f = faltas(menu, 2);
        elegirFecha(f, ayer);
        clic(f, R.id.btn_solo_faltas);
        siguiente(f, SoloFaltasActivity.class);
        // faltasMatList is read through reflection from what FaltasActivity loaded for the day;
        // exactly one record shows that the unticked 2005 was not saved.
        List<Falta> dia = ReflectionHelpers.getField(f, "faltasMatList");
        assertEquals(1, dia.size());
        Falta x = dia.get(0);
        // The saved absence is one hour of type p for 2004 on the chosen day.
        assertEquals("2004 " + ayer + " 1 p", x.getId_alu() + " " + x.getFec_fal() + " " + x.getNum_hor() + " " + x.getTip_fal());
    }

    @Test
    public void faltasTotalesJustificadasSeGuardanYVuelven() throws Exception {
        OpcionesActivity menu = ingresar("docente2", "clave2");
        FaltasTotalActivity t = totales(menu, 1); // Lengua Castellana - Octavo A
        // For this subject the justified and unjustified rows are shown and the single total row
        // is hidden.
        assertEquals(View.VISIBLE, t.findViewById(R.id.tr_fjus).getVisibility());
        assertEquals(View.VISIBLE, t.findViewById(R.id.tr_finjus).getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.tr_ftotal).getVisibility());
        assertEquals("2/3", totales(t)); // 3001, de los datos
        // An empty field is saved and comes back empty, as the 4/ read after reopening shows.
        escribir(t, R.id.et_fjus, "4");
        escribir(t, R.id.et_finjus, "");
        clic(t, R.id.btn_sig);
        escribir(t, R.id.et_fjus, "1");
        escribir(t, R.id.et_finjus, "5");
        clic(t, R.id.btn_sig);
        // The third student gets only an unjustified value; its justified field stays empty and
        // reads back as /7.
        escribir(t, R.id.et_finjus, "7");
        guardar(t, R.id.btn_terminar);

        t = totales(menu, 1);
        assertEquals("4/", totales(t));
        clic(t, R.id.btn_sig);
        assertEquals("1/5", totales(t));
        clic(t, R.id.btn_sig);
        assertEquals("/7", totales(t));
    }

    @Test
    public void llamarListaConHorasSeGuardaYVuelve() throws Exception {
        OpcionesActivity menu = ingresar("docente2", "clave2");
        LlamarListaActivity l = conHoras(menu);
        // One minus press leaves 1 and twelve plus presses stop at 10, so the count is held
        // between 1 and 10; one more minus gives the 9 that is saved.
        clic(l, R.id.rb_falta);
        clic(l, R.id.btn_menos);
        assertEquals("1 Falta(s)", texto(l, R.id.tv_horas));
        for (int i = 0; i < 12; i++) clic(l, R.id.btn_mas);
        assertEquals("10 Falta(s)", texto(l, R.id.tv_horas));
        clic(l, R.id.btn_menos);
        clic(l, R.id.btn_sig);
        clic(l, R.id.rb_retraso);
        // Seven minus presses reach 2 only if the count carried over from the previous student's
        // 9; starting from 1 they would stop at 1.
        for (int i = 0; i < 7; i++) clic(l, R.id.btn_menos);
        assertEquals("2 Falta(s)", texto(l, R.id.tv_horas));
        guardar(l, R.id.btn_terminar);

        l = conHoras(menu);
        // Reopening with saved marks shows this toast and restores each student's radio button and
        // count.
        assertEquals("Tiene retraso ó falta registrada", ShadowToast.getTextOfLatestToast());
        assertTrue(((CompoundButton) l.findViewById(R.id.rb_falta)).isChecked());
        assertEquals("9 Falta(s)", texto(l, R.id.tv_horas));
        clic(l, R.id.btn_sig);
        assertTrue(((CompoundButton) l.findViewById(R.id.rb_retraso)).isChecked());
        assertEquals("2 Falta(s)", texto(l, R.id.tv_horas));

        // Una falta justificada bloquea al estudiante que la tiene, no al siguiente
        l = lista(LlamarListaActivity.class, estudiantes("3101", "3102"), "faltasMat",
                new Falta("3102", "901", "42", hoy(), "1", "injust", "p"), new Falta("3101", "901", "42", hoy(), "2", "just", "t"));
        assertFalse(l.findViewById(R.id.rb_falta).isEnabled());
        clic(l, R.id.btn_sig);
        assertTrue(l.findViewById(R.id.rb_falta).isEnabled() && l.findViewById(R.id.btn_mas).isEnabled());
    }

    @Test
    public void llamarListaSinEstudiantesOSinHoras() throws Exception {
        // With no students the screen warns, and even after next Terminar stays hidden; with one
        // student and no hours Terminar closes the screen.
        LlamarLista2Activity l = lista(LlamarLista2Activity.class, estudiantes(), "faltasBien");
        assertEquals("No hay estudiantes registrados", ShadowToast.getTextOfLatestToast());
        clic(l, R.id.btn_sig);
        assertEquals(View.GONE, l.findViewById(R.id.btn_terminar).getVisibility());
        ArrayList<EstudianteN> uno = estudiantes("2001");
        l = lista(LlamarLista2Activity.class, uno, "faltasBien");
        clic(l, R.id.btn_terminar);
        assertTrue(l.isFinishing());
        // The hours screen finishes at once when it is given no students.
        LlamarListaActivity h = lista(LlamarListaActivity.class, estudiantes(), "faltasMat");
        assertEquals("No hay estudiantes registrados", ShadowToast.getTextOfLatestToast());
        assertTrue(h.isFinishing());
    }

    /** A roll-call screen started with these students, these absences under that key, and no class hours. */
    private static <T extends Activity> T lista(Class<T> clase, ArrayList<EstudianteN> ests, String clave, Parcelable... faltas) {
        // Supplies the students, the absences under the given key, an empty jornadas list and
        // today's date as fec_fal.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), clase).putParcelableArrayListExtra("estudiantes", ests)
                .putParcelableArrayListExtra(clave, new ArrayList<>(Arrays.asList(faltas)))
                .putParcelableArrayListExtra("jornadas", new ArrayList<JornadaMat>()).putExtra("fec_fal", hoy());
        return Robolectric.buildActivity(clase, i).setup().get();
    }

    private static ArrayList<EstudianteN> estudiantes(String... ids) {
        ArrayList<EstudianteN> l = new ArrayList<>();
        // Only the display name and id_alu are set; the other six strings are empty.
        for (String id : ids) l.add(new EstudianteN("Estudiante " + id, "", "", "", "", id, "", ""));
        return l;
    }

    @Test
    public void materiaSinHorasEseDia() throws Exception {
        FaltasActivity f = faltas(ingresar("docente1", "clave1"), 4); // Ciencias Naturales - Séptimo A: sin horario
        clic(f, R.id.btn_est);
        // Both buttons check for class hours on the chosen weekday and show the toast instead of
        // starting a screen.
        assertEquals("No tiene asignadas horas para este dia de la semana", esperarToast());
        clic(f, R.id.btn_solo_faltas);
        assertEquals("No tiene asignadas horas para este dia de la semana", esperarToast());
        assertNull(shadowOf(f).getNextStartedActivity());
    }

    /** Menu -> FaltasActivity with the subject at that position of the spinner picked. */
    private static FaltasActivity faltas(OpcionesActivity menu, int materia) throws Exception {
        menu.findViewById(R.id.btn_faltas).performClick();
        FaltasActivity f = siguiente(menu, FaltasActivity.class);
        Spinner sp = f.findViewById(R.id.sp_materias);
        // Waits for the spinner to fill before selecting, then until btn_est is visible before any
        // button is used; the date field starts at today.
        esperar(() -> sp.getCount() > materia);
        sp.setSelection(materia);
        esperar(() -> f.findViewById(R.id.btn_est).getVisibility() == View.VISIBLE);
        assertEquals(hoy(), texto(f, R.id.et_fecha));
        return f;
    }

    private static LlamarLista2Activity porHora(OpcionesActivity menu) throws Exception {
        FaltasActivity f = faltas(menu, 1); // Matemáticas - Sexto A: 1a y 2a hora todos los días
        clic(f, R.id.btn_est);
        return siguiente(f, LlamarLista2Activity.class);
    }

    private static FaltasTotalActivity totales(OpcionesActivity menu, int materia) throws Exception {
        FaltasActivity f = faltas(menu, materia);
        // The same button reads Ingresar faltas totales for subjects that lead to the totals
        // screen.
        assertEquals("Ingresar faltas totales", texto(f, R.id.btn_est));
        clic(f, R.id.btn_est);
        return siguiente(f, FaltasTotalActivity.class);
    }

    /** Nothing starts LlamarListaActivity: its extras are those FaltasActivity gives FaltasTotalActivity, and the day. */
    private static LlamarListaActivity conHoras(OpcionesActivity menu) throws Exception {
        // Copies the totals screen's own extras, so the hours screen gets the students and
        // absences FaltasActivity prepared, plus the day.
        Intent i = new Intent().putExtras(totales(menu, 2).getIntent()).putExtra("fec_fal", hoy()); // Lengua Castellana - Noveno A
        return Robolectric.buildActivity(LlamarListaActivity.class, i.setClassName(menu, LlamarListaActivity.class.getName())).setup().get();
    }

    private static String hoy() {
        return fecha(LocalDate.now());
    }

    private static String fecha(LocalDate d) {
        // No zero padding: month 3 and day 5 give year-3-5, matching the screen text.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }

    /** Picks the day in the screen's date picker. */
    private static void elegirFecha(FaltasActivity f, LocalDate d) throws Exception {
        clic(f, R.id.btn_fec);
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, hence the minus one.
        dialogo.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> fecha(d).equals(texto(f, R.id.et_fecha)));
    }

    private static String totales(Activity t) {
        // Joins the justified and unjustified fields with a slash; an empty field leaves that side
        // blank, as in 4/.
        return texto(t, R.id.et_fjus) + "/" + texto(t, R.id.et_finjus);
    }

    /** Clicks the save button and waits until the screen closes on the service's answer. */
    private static void guardar(Activity a, int id) throws Exception {
        clic(a, id);
        // The screen finishes on the save answer, so waiting on isFinishing also waits for the
        // request.
        esperar(a::isFinishing);
        assertEquals("Faltas registradas", ShadowToast.getTextOfLatestToast());
    }

    /** The row at that position of the screen's RecyclerView, laid out. */
    private static View fila(Activity a, int rv, int pos) {
        RecyclerView r = a.findViewById(rv);
        // A measure and layout at a fixed 480 by 1600 makes sure the rows are bound;
        // findViewHolderForAdapterPosition gives null for a position with no bound row.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 1600);
        return r.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void marcar(Activity l, int hora, int radio) {
        fila(l, R.id.rv_listajor, hora).findViewById(radio).performClick();
    }

    private static boolean marcado(Activity l, int hora, int radio) {
        return ((CompoundButton) fila(l, R.id.rv_listajor, hora).findViewById(radio)).isChecked();
    }

    /** The absences by class hour that the service answered for the day: id_alu_id_jhor_tipo_f. */
    private static Set<String> marcas(Activity l) {
        Set<String> s = new TreeSet<>();
        // Reads the faltasBien extra from the Intent that started the screen, not what the screen
        // now shows.
        for (FaltaBien f : l.getIntent().<FaltaBien>getParcelableArrayListExtra("faltasBien")) {
            s.add(f.getId_alu() + "_" + f.getId_jhor() + "_" + f.getTipo_f());
        }
        return s;
    }
}
