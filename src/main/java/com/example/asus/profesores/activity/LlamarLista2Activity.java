/*
 * Runs roll call for one subject, course and date, showing one student at a time together with the
 * day's periods, each of which is marked "f", "r" or "*". Students, periods, existing records,
 * course, subject and date arrive as Intent extras. The API key, database name, user id and server
 * base come from the session's SharedPreferences. faltasBienList is the shared working set:
 * loadEstudiante copies a student's records into the JornadaMat selection flags, and
 * registrarEstudiante writes the flags back before the view moves on. Finishing serializes every
 * record into underscore-joined strings and posts them in one request, closing the screen on
 * success.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.adapter.JornadaAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Falta;
import com.example.asus.profesores.model.FaltaBien;
import com.example.asus.profesores.model.JornadaMat;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LlamarLista2Activity extends AppCompatActivity{

    private TextView tv_est;
    /**
     * Student order defines navigation; actual indexes into this list and must stay within
     * 0..size-1.
     */
    private ArrayList<EstudianteN> estsList;
    /**
     * Working set of records for all students, mutated in place by actualizarArrayFaltas and sent
     * as a whole when the roll call ends.
     */
    private ArrayList<FaltaBien> faltasBienList;
    private ArrayList<Falta> faltasMatList;
    /**
     * Handed to JornadaAdapter as the same list, so flag changes made here appear after
     * notifyDataSetChanged and are read back by registrarEstudiante.
     */
    private ArrayList<JornadaMat> jornadasList;
    private RecyclerView rv_listajor;
    private JornadaAdapter jAdapter;
    /**
     * actual is the student on screen; on navigation ind holds the student being saved and nuevo
     * the one to load next.
     */
    private int ind = 0, actual = 0, nuevo = 0;
    /**
     * Reused by whichever request started last, so onPause and onDestroy dismiss only the most
     * recent dialog.
     */
    private ProgressDialog pDialog2;
    private String url, apiKey, db_name, id_usu, id_per;
    SharedPreferences sp;
    private String materia, fec_fal, cod_cur, cod_mat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_llamar_lista2);

        TextView tv_materia = (TextView) findViewById(R.id.tv_materia);
        TextView tv_fecha = (TextView) findViewById(R.id.tv_fecha);

        ImageButton btn_ant = (ImageButton) findViewById(R.id.btn_ant);
        ImageButton btn_sig = (ImageButton) findViewById(R.id.btn_sig);
        Button btn_terminar = (Button) findViewById(R.id.btn_terminar);
        rv_listajor = (RecyclerView) findViewById(R.id.rv_listajor);
        tv_est = (TextView) findViewById(R.id.tv_est);

        // Without extras the lists stay null, so the size checks further down would throw instead
        // of showing an empty screen.
        if (getIntent().getExtras() != null) {
            estsList = getIntent().getExtras().getParcelableArrayList("estudiantes");
            faltasBienList = getIntent().getExtras().getParcelableArrayList("faltasBien");
            jornadasList = getIntent().getExtras().getParcelableArrayList("jornadas");
            cod_cur = getIntent().getExtras().getString("cod_cur");
            cod_mat = getIntent().getExtras().getString("cod_mat");
            fec_fal = getIntent().getExtras().getString("fec_fal");
            materia = getIntent().getExtras().getString("materia");
        } else
            Toast.makeText(this, "No se enviaron datos para llamar lista", Toast.LENGTH_SHORT).show();

        tv_materia.setText(materia);
        tv_fecha.setText("Fecha: " + fec_fal);

        // An empty list is swapped for a fresh ArrayList, giving actualizarArrayFaltas a list it
        // can add to.
        if (faltasBienList.size() == 0)
            faltasBienList = new ArrayList<>();

        SessionManager session = new SessionManager(getApplicationContext());
        sp = session.getVariables();
        // Missing keys yield these placeholder messages, which are then used unchanged in headers,
        // form fields and the URL.
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        db_name = sp.getString("db_name", "Falta base datos");
        id_per = sp.getString("id_per", "Falta id_per");
        url = sp.getString("url", "Falta url");
        id_usu = sp.getString("usuario_id", "Falta usuario");


        // A one-column grid, so periods are listed one per row.
        GridLayoutManager glm_cli = new GridLayoutManager(getApplicationContext(), 1);
        rv_listajor.setLayoutManager(glm_cli);

        // The first student is loaded only after the adapter exists, so the flags set for student
        // 0 are shown immediately.
        if (estsList.size() > 0) {
            loadDatos();
            btn_terminar.setVisibility(View.VISIBLE);
            loadEstudiante(actual);
        } else {
            Toast.makeText(getApplicationContext(), "No hay estudiantes registrados", Toast.LENGTH_SHORT).show();
        }

        btn_ant.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // Saving must come before loading, because loadEstudiante overwrites every
                // period's flags with the next student's records. With 5 students and actual 2,
                // student 2 is saved and student 1 is shown.
                if (actual>0){

                    //Guardar faltas
                    ind = actual;
                    nuevo = actual - 1;
                    actual--;
                    registrarEstudiante(ind);

                    loadEstudiante(nuevo);
                }
                else if(actual==0)
                    Toast.makeText(LlamarLista2Activity.this, "Es el primer estudiante", Toast.LENGTH_SHORT).show();
            }
        });

        btn_sig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With an empty list size()-1 is -1 and 0<0 is false, so neither branch runs.
                // Otherwise actual never exceeds size()-1, so the second branch is the normal
                // advance.
                if(actual==estsList.size()-1){
                    Toast.makeText(LlamarLista2Activity.this, "Es el último estudiante", Toast.LENGTH_SHORT).show();
                }
                else if (actual<estsList.size()) {
                    //Guardar faltas
                    ind = actual;
                    nuevo = actual + 1;
                    actual++;

                    registrarEstudiante(ind);

                    loadEstudiante(nuevo);
                }
            }
        });

        btn_terminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the marks of the student still on screen, who was never saved by a
                // navigation click.
                registrarEstudiante(actual);

                if (faltasBienList.size()>0) {

                    String[] faltas = new String[faltasBienList.size()];
                    int i = 0;

                    // Each record becomes "id_alu_id_jhor_tipo_f_just_fal_dia". For example,
                    // student "15", period "3", type "f", justification "n" and day "2" give
                    // "15_3_f_n_2".
                    for (FaltaBien f : faltasBienList) {

                        faltas[i] = f.getId_alu() + "_" + f.getId_jhor() + "_" + f.getTipo_f()
                                + "_" + f.getJust_fal() + "_" + f.getDia();
                        i++;
                    }

                    guardarFalta(fec_fal, faltas, faltasBienList.size());
                }
                else{
                    // With no records at all there is nothing to send, so the screen simply
                    // closes.
                    finish();
                }
            }
        });

    }

    /**
     * Clears the adapter first, so with no periods the list is left blank and jAdapter stays null.
     */
    private void loadDatos() {
        rv_listajor.setAdapter(null);
        if (jornadasList.size() > 0) {
            jAdapter = new JornadaAdapter(this, jornadasList);
            rv_listajor.setAdapter(jAdapter);
            jAdapter.notifyDataSetChanged();
        }
    }

    private void loadJornadasDia(final String fec_fal) {

        pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Consultando jornadas ...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        final AsyncTask<String, String, String> jornadasTask = new AsyncTask<String, String, String>() {
            private String url3 = "https://192.168.10.2/sapred_web/SapredAPI/v1/index.php/jornadas/dia/materia/curso/"
                    + id_per + "/" + cod_cur + "/" + cod_mat+ "/" + fec_fal + "/" + db_name;

            @Override
            protected String doInBackground(String... strings) {

                JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url3, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getString("error").equals("true")){
                                Toast.makeText(LlamarLista2Activity.this, "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                            }
                            else{
                                JSONArray estudiantes = response.getJSONArray("estudiantes");
                                if (estudiantes.length() > 0) {
                                    for (int i = 0; i < estudiantes.length(); i++) {
                                        JSONObject estudiante = estudiantes.getJSONObject(i);
                                        EstudianteN est = new EstudianteN(estudiante.getString("nom"), estudiante.getString("nom_per"),
                                                estudiante.getString("ape_per"), estudiante.getString("ufo_alu"), estudiante.getString("est_alu"),
                                                estudiante.getString("id_alu"), "", "");
                                    }
                                } else {
                                    Toast.makeText(LlamarLista2Activity.this, "No hay estudiantes registrados en este curso", Toast.LENGTH_SHORT).show();
                                }
                            }
                            pDialog2.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                            Toast.makeText(LlamarLista2Activity.this, "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(LlamarLista2Activity.this, "Error de servidor", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(LlamarLista2Activity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(LlamarLista2Activity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(LlamarLista2Activity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(LlamarLista2Activity.this, "El tiempo de conexion termino! revisa tu conexion.", Toast.LENGTH_SHORT).show();
                        }
                        pDialog2.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The API key goes in the Authorization header, the same way as in
                        // guardarFalta.
                        headers.put("Authorization", apiKey);
                        return headers;
                    }
                };

                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(LlamarLista2Activity.this).addRequestQueue(jsonRequest);

                return "";
            }

        };

        jornadasTask.execute();

    }

    /**
     * For each period, the first record matching this student and that period sets exactly one of
     * the three flags: "f", "r" or "*". Later duplicates are ignored through ban. A period with no
     * record defaults to "*". A record with any other type leaves the flags as they were but still
     * counts as found.
     */
    private void loadEstudiante(int i) {

        EstudianteN est = estsList.get(i);
        tv_est.setText("Alumno: " + est.getNombre() + "\nCodigo: " + est.getId_alu());

        for (JornadaMat j: jornadasList){
            boolean ban = false;
            for (FaltaBien f: faltasBienList){
                if (est.getId_alu().equals(f.getId_alu()) && f.getId_jhor().equals(j.getId_jhor())){
                    if (!ban){
                        if (f.getTipo_f().equals("f")) {
                            j.fsetSelected(true);
                            j.rsetSelected(false);
                            j.oksetSelected(false);
                        } else if (f.getTipo_f().equals("r")) {
                            j.rsetSelected(true);
                            j.fsetSelected(false);
                            j.oksetSelected(false);
                        } else if (f.getTipo_f().equals("*")) {
                            j.oksetSelected(true);
                            j.fsetSelected(false);
                            j.rsetSelected(false);
                        }
                        ban = true;
                    }
                }

            }

            if (!ban) {
                j.fsetSelected(false);
                j.rsetSelected(false);
                j.oksetSelected(true);
            }
        }

        // jAdapter is null when there are no periods, and then there is nothing to redraw.
        if (jAdapter != null)
            jAdapter.notifyDataSetChanged();

    }

    // Pasa a faltasBienList lo marcado para el estudiante ind
    private void registrarEstudiante(int ind) {
        // For each period, the snapshot loop compares the current mark with every record of this
        // student, not only the record for that period. Each mismatch rewrites this period's
        // record through actualizarArrayFaltas and sets ban.
        for (JornadaMat j: jornadasList){
            boolean ban = false;

            // With an empty list the scan is skipped and only the fallback below can create
            // records.
            if (faltasBienList.size() > 0){
                // Iterates a copy because actualizarArrayFaltas may add to faltasBienList, and
                // adding while iterating the original would throw ConcurrentModificationException.
                for (FaltaBien f: new ArrayList<>(faltasBienList)){
                    if (j.fgetSelected()) {
                        if (f.getId_alu().equals(estsList.get(ind).getId_alu())) {
                            if (!f.getTipo_f().equals("f")) {
                                Toast.makeText(LlamarLista2Activity.this, "pas por f", Toast.LENGTH_SHORT).show();
                                Log.d("por", "falta");
                                ban = true;
                                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, fec_fal, j.getId_jhor(), "n", "f", j.getDia());
                            }
                        }
                    } else if (j.rgetSelected()) {
                        if (f.getId_alu().equals(estsList.get(ind).getId_alu())) {
                            if (!f.getTipo_f().equals("r")) {
                                Log.d("por", "retraso");
                                ban = true;
                                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, fec_fal, j.getId_jhor(), "n", "r", j.getDia());
                            }
                        }
                    } else if (j.okgetSelected()){
                        // A "*" mark only matters if this student has an "f" or "r" record
                        // somewhere. The update then turns any record for this period into "*"
                        // rather than removing it.
                        if (f.getId_alu().equals(estsList.get(ind).getId_alu()) &&
                                (f.getTipo_f().equals("r") || f.getTipo_f().equals("f"))){
                            Log.d("por", "ok");
                            ban = true;
                            actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, fec_fal, j.getId_jhor(), "n", "*", j.getDia());
                        }
                    }

                } //end for faltas
            }

            // When no record triggered an update, a period marked "f" or "r" still gets a record.
            // A period marked "*" with no record adds nothing, because actualizarArrayFaltas skips
            // "*" for new entries. For example, a student with no records and period 4 marked "r"
            // gets one new "r" record for period 4.
            if (!ban){
                if (j.fgetSelected()){
                    actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, fec_fal, j.getId_jhor(), "n", "f", j.getDia());
                }
                else if (j.rgetSelected())
                    actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, fec_fal, j.getId_jhor(), "n", "r", j.getDia());
            }
        }
    }

    /**
     * Matches on student, period, subject and course, but not on date. Every matching record has
     * its type overwritten, so duplicates are all kept in step.
     */
    private void actualizarArrayFaltas(String id_alu, String cod_cur, String cod_mat, String fec_fal, String id_jhor, String just_fal, String tipo_f, String dia) {

        boolean existe = false;

        for (FaltaBien f: faltasBienList){

            if (f.getId_alu().equals(id_alu) && f.getId_jhor().equals(id_jhor) &&
                    (f.getCod_mat().equals(cod_mat) && f.getCod_cur().equals(cod_cur))){
                f.setTipo_f(tipo_f);
                existe = true;
            }
        }

        // New records are created only for "f" or "r"; a "*" with nothing to update stores
        // nothing. A new record starts with the justification passed in (always "n" here) and
        // id_usu as its creator.
        if (!existe && !tipo_f.equals("*")) {
            FaltaBien fnueva = new FaltaBien(id_alu, cod_cur, id_jhor, fec_fal, tipo_f, just_fal, "", id_usu, "", cod_mat, "", dia);
            faltasBienList.add(fnueva);
        }
    }

    /**
     * tam must equal faltasBien.length, because getParams sends exactly tam entries named faltab0
     * to faltab(tam-1).
     */
    private void guardarFalta(final String fec_fal, final String[] faltasBien, final int tam) {

        pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Actualizando faltas...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String, String, String> guardatask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                // doInBackground only builds and enqueues the request; the result arrives later
                // through the listeners.
                String urlf = "https://" + url + "/SapredAPI/v1/index.php/registro/faltaBien/estudiante";

                StringRequest jsonRequest = new StringRequest(Request.Method.POST, urlf, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The dialog is dismissed before parsing, so a JSONException leaves it
                            // closed and only the stack trace is printed.
                            pDialog2.dismiss();

                            JSONObject jsonObject = new JSONObject(response);
                            // The server signals failure with the string "true" in "error". In
                            // that case the screen stays open, and the records remain in memory
                            // for another try.
                            if(jsonObject.getString("error").equals("true")){
                                Toast.makeText(LlamarLista2Activity.this, "Error: " + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(LlamarLista2Activity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each Volley error subclass maps to its own message, and the first
                        // matching branch wins. An unlisted error type shows nothing but still
                        // closes the dialog.
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Error de servidor", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "NoConnectionError", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Termino el tiempo de ejecucion, revisa tu conexion", Toast.LENGTH_SHORT).show();
                        }
                        pDialog2.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        headers.put("Authorization", apiKey);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        // Sends course, subject, date, creating user, count and database as form
                        // fields, then one serialized record per faltab key.
                        Map<String, String> parameters = new HashMap<String, String>();

                        parameters.put("cod_mat", cod_mat);
                        parameters.put("cod_cur", cod_cur);
                        parameters.put("fec_fal", fec_fal);
                        parameters.put("id_usu_cre", id_usu);
                        parameters.put("tam", String.valueOf(tam));
                        parameters.put("db_name", db_name);

                        for (int i = 0; i < tam; i++){
                            parameters.put("faltab" + i, faltasBien[i]);
                        }

                        return checkParams(parameters);
                    }

                    // Replaces null values with empty strings, so every form field is sent as a
                    // string. Overwriting the value of a key that already exists does not change
                    // the map's structure, so doing it during the entrySet loop is allowed.
                    private Map<String, String> checkParams(Map<String, String> map) {
                        for (Map.Entry<String, String> pairs : map.entrySet()) {
                            if (pairs.getValue() == null) {
                                map.put(pairs.getKey(), "");
                            }
                        }
                        return map;
                    }
                };

                // The timeout is 3,000,000 ms, which is 50 minutes. Retries and backoff use
                // Volley's default values.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(LlamarLista2Activity.this).addRequestQueue(jsonRequest);

                return "";
            }

        };

        guardatask.execute();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog window from outliving the activity when it leaves the
        // foreground. A response that arrives later calls dismiss again on the same dialog.
        if (pDialog2 != null && pDialog2.isShowing())
            pDialog2.dismiss();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Repeats the check for the case where the activity is destroyed without the dialog having
        // been dismissed.
        if (pDialog2 != null && pDialog2.isShowing())
            pDialog2.dismiss();
    }

}
