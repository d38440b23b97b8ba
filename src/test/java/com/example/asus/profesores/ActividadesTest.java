/*
 * Robolectric test that logs in, opens the activities screen from the menu and checks the day
 * navigation: today's list, stepping back and forward one day at a time, the seven-day limit in
 * both directions, and a date picked on the CalendarView. ingresar, siguiente, esperar and
 * esperarToast come from PruebaApp. The calendar is a framework widget with no ids for its days,
 * so the helpers find the month view showing the wanted date by class name and accessibility text,
 * then dispatch a touch at the center of that day's cell.
 */
package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.example.asus.profesores.activity.ActividadesActivity;
import com.example.asus.profesores.activity.OpcionesActivity;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w411dp-h891dp") // un teléfono común: la lista cabe bajo el calendario
public class ActividadesTest extends PruebaApp {

    @Test
    public void actividadesDeHoyDeLosDiasVecinosYDelCalendario() throws Exception {
        OpcionesActivity menu = ingresar("docente1", "clave1");
        menu.findViewById(R.id.btn_actividades).performClick();
        ActividadesActivity act = siguiente(menu, ActividadesActivity.class);
        TextView fecha = act.findViewById(R.id.tv_fec_actual);
        TextView cuantas = act.findViewById(R.id.tv_actividades);
        RecyclerView lista = act.findViewById(R.id.rv_actividades);
        // The test waits until the count label reads two before it reads any row.
        esperar(() -> cuantas.getText().toString().equals("Actividades (2)"));
        assertEquals(List.of("Quiz de fracciones", "Laboratorio"), textos(lista));

        View ayer = act.findViewById(R.id.btn_ayer), manana = act.findViewById(R.id.btn_manana);
        // After five steps back the label shows the date in LocalDate.toString form rather than
        // HOY.
        for (int i = 0; i < 5; i++) ayer.performClick();
        assertEquals(LocalDate.now().minusDays(5).toString(), fecha.getText().toString());
        assertEquals(List.of("Entrega de taller"), textos(lista));
        // Siete días hacia atrás y no más
        ayer.performClick();
        ayer.performClick();
        ayer.performClick();
        // From day -5, the first of these three clicks reaches -6 and the second -7; the third is
        // refused with the toast and the date stays at -7.
        assertEquals("Solo hay información disponible de 7 dias", esperarToast());
        assertEquals(LocalDate.now().minusDays(7).toString(), fecha.getText().toString());
        // Seven clicks forward from -7 return to today, which the screen labels HOY.
        for (int i = 0; i < 7; i++) manana.performClick();
        assertEquals("HOY", fecha.getText().toString());
        assertEquals("Actividades (2)", cuantas.getText().toString());
        // Six days ahead shows one activity and seven days ahead shows none; the eighth forward
        // step is refused, so the window is seven days on each side of today.
        for (int i = 0; i < 6; i++) manana.performClick();
        assertEquals(List.of("Entrega de proyecto"), textos(lista));
        manana.performClick();
        assertEquals("Actividades (0)", cuantas.getText().toString());
        manana.performClick();
        assertEquals("Solo hay información disponible de 7 dias", esperarToast());

        // Un día tocado en el calendario: la flecha de mes siguiente hasta verlo, y el toque
        LocalDate dia = LocalDate.now().plusDays(2);
        View calendario = act.findViewById(R.id.calendarView), mes;
        // Loops until some visible month view shows the target day, pressing the next-month arrow
        // each time; six tries bound the search. After each press the looper idles for a second
        // and the calendar is drawn before the search runs again.
        for (int i = 0; (mes = mesVisible(calendario, dia)) == null; i++) {
            assertTrue("el mes del día no aparece", i < 6);
            ArrayList<View> flecha = new ArrayList<>();
            // The arrow is found by its content description, so this depends on the English
            // framework string.
            calendario.findViewsWithText(flecha, "Next month", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            flecha.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            calendario.draw(new Canvas(Bitmap.createBitmap(calendario.getWidth(), calendario.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        tocarDia(mes, dia.getDayOfMonth());
        assertEquals("Fecha: " + dia, esperarToast());
        assertEquals(List.of("Salida pedagógica"), textos(lista));
    }

    private static List<String> textos(RecyclerView lista) throws Exception {
        // Lets pending main-looper work run for 100 ms before reading; only the children attached
        // to the RecyclerView are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> r = new ArrayList<>();
        for (int i = 0; i < lista.getChildCount(); i++) {
            r.add(((TextView) lista.getChildAt(i).findViewById(R.id.tipo_act)).getText().toString());
        }
        return r;
    }

    // El mes del CalendarView que está en pantalla y muestra ese día
    private static View mesVisible(View v, LocalDate dia) {
        // A view matches when it is a SimpleMonthView, is on screen, and the accessibility
        // description of the cell for that day number equals the day formatted as dd MMMM yyyy,
        // which tells the day apart from the same day number in other months.
        if (v.getClass().getSimpleName().equals("SimpleMonthView") && v.getGlobalVisibleRect(new Rect())
                && DateFormat.format("dd MMMM yyyy", dia.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()).toString()
                .equals(String.valueOf(v.getAccessibilityNodeProvider().createAccessibilityNodeInfo(dia.getDayOfMonth()).getContentDescription()))) {
            return v;
        }
        // Depth-first over the view tree; the first match wins, and null means no visible month
        // holds the day.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View m = mesVisible(((ViewGroup) v).getChildAt(i), dia);
            if (m != null) return m;
        }
        return null;
    }

    // Toca el día como un dedo, en el centro de su celda
    private static void tocarDia(View mes, int dia) {
        AccessibilityNodeInfo celda = mes.getAccessibilityNodeProvider().createAccessibilityNodeInfo(dia);
        Rect r = new Rect();
        // The bounds are relative to the month view, which is the view that receives the events.
        celda.getBoundsInParent(r);
        long t = SystemClock.uptimeMillis();
        // A down, then an up 50 ms later at the same point, together form one tap.
        mes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        mes.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
    }
}
