package com.example.asus.profesores.activity;

import com.example.asus.profesores.adapter.EstudianteNAdapter;
import com.example.asus.profesores.model.Instancia;

import java.util.ArrayList;

/**
 * Observador: la misma elección de materia y periodo que MainActivity (cod_cur, cod_mat, id_peri y
 * fec_ini_peri quedan en la sesión); cada estudiante abre sus observaciones.
 */
public class ObservadorActivity extends MainActivity {

    @Override
    protected void loadInstancias() {
        // Sin instancias, EstudianteNAdapter abre ObservadorDetalleActivity.
        rv_estudiantes.setAdapter(new EstudianteNAdapter(this, estudiantesList, new ArrayList<Instancia>()));
    }
}
