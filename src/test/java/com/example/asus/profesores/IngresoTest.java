package com.example.asus.profesores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.example.asus.profesores.activity.OpcionesActivity;

import org.junit.Test;

public class IngresoTest extends PruebaApp {

    @Test
    public void elDocenteIngresaYVeSuColegio() throws Exception {
        OpcionesActivity menu = ingresar("docente1", "clave1");
        esperar(() -> true);
        assertEquals("Colegio San Martín", ((TextView) menu.findViewById(R.id.tv_nomcol)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_notas).getVisibility());
    }
}
