/*
 * Drives a screen where a subject is picked from a spinner, its active period is fetched, a date
 * is chosen, and then student and absence data are fetched and handed to one of three follow-up
 * activities. On creation it reads connection values from the session preferences and requests
 * both the absence settings (modelo and two totals) and the subject list. Choosing a subject
 * requests its period: the period's start date sets the date picker's lower bound, and its arrival
 * reveals the buttons that match modelo. Both buttons call cargarEstudiantes with parts of the
 * selected subject id, the period id and the date text, and differ only in tipo. Every request is
 * a Volley GET that sends apiKey in an Authorization header and shows a non-cancelable progress
 * dialog until its response or error arrives. Callbacks pass state to each other through fields,
 * so the buttons depend on a subject having been chosen and its period having loaded.
 */
package com.example.asus.profesores.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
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
import com.example.asus.profesores.R;
import com.example.asus.profesores.adapter.CustomSpinnerAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.Asignatura;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Falta;
import com.example.asus.profesores.model.FaltaBien;
import com.example.asus.profesores.model.JornadaMat;
import com.example.asus.profesores.network.MySingleton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaltasActivity extends AppCompatActivity {

    /**
     * The date shown in et_fecha and preset in the picker. mes is zero-based, as in Calendar, so
     * mostrarFecha adds one before showing it.
     */
    private int anio, mes, dia;

    private EditText et_fecha;
    private Spinner sp_materias;
    private TextView tv_periodo;
    private Button btn_est, btn_solo_f;
    /**
     * The row holding the date field and picker button. loadFecha makes it visible only for the
     * "integral" model.
     */
    private TableRow tr_fec;

    /**
     * The dialog id passed to showDialog and matched in onCreateDialog.
     */
    private static final int TIPO_DIALOGO = 0;
    private DatePickerDialog.OnDateSetListener selectorFec;

    /**
     * Spinner entries. Index 0 is always the placeholder with id "-1", and server subjects are
     * appended after it.
     */
    private List<Asignatura> asignaturaList;
    /**
     * The selected subject id split on commas. Index 0 goes to cargarEstudiantes as cod_niv, index
     * 1 as cod_gra, index 2 is cod_cur and index 3 is cod_mat. It is set only when a
     * non-placeholder entry is selected.
     */
    private String[] partesIdAsi;
    private String id_asi, cod_cur, cod_mat, des_asi;
    /**
     * id_per comes from the session. id_peri, des_per and the two period bounds are filled by
     * loadPeriodos for the selected subject.
     */
    private String id_per, id_peri, des_per, fec_ini_peri, fec_fin_peri;
    private String apiKey, db_name, url;
    private LayoutInflater linflater;
    private CustomSpinnerAdapter customAdapter;
    /**
     * These four lists are rebuilt on each cargarEstudiantes call, filled from its response and
     * passed on as parcelable extras.
     */
    private ArrayList<EstudianteN> estudiantesList;
    private ArrayList<Falta> faltasMatList;
    private ArrayList<FaltaBien> faltasBienList;
    private ArrayList<JornadaMat> jornadasList;
    /**
     * Filled by the loadDatosSapred response. modelo chooses which controls loadFecha reveals, and
     * the other two are forwarded to FaltasTotalActivity.
     */
    private String FALTAS_JUSTIFICADAS, FALTAS_TOTALIZADAS, modelo;

    SharedPreferences sp;
    /**
     * Epoch milliseconds of the period start, set in loadFecha and used as the picker's minimum
     * date. It stays 0 until a period start parses.
     */
    long milisegundos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faltas);

        sp_materias = (Spinner) findViewById(R.id.sp_materias);
        tv_periodo = (TextView) findViewById(R.id.tv_periodo);
        btn_est = (Button) findViewById(R.id.btn_est);
        btn_solo_f = (Button) findViewById(R.id.btn_solo_faltas);

        et_fecha = (EditText) findViewById(R.id.et_fecha);
        ImageButton btn_fec = (ImageButton) findViewById(R.id.btn_fec);
        tr_fec = (TableRow) findViewById(R.id.tr_fec);

        // The placeholder is added before any request, so spinner position 0 never maps to a real
        // subject.
        asignaturaList = new ArrayList<>();
        asignaturaList.add(new Asignatura("-1", "Materia"));
        linflater = LayoutInflater.from(getApplicationContext());

        // Each default is placeholder text, so a missing key still yields a string, and that
        // string is put into URLs unchanged.
        SessionManager session = new SessionManager(getApplicationContext());
        sp = session.getVariables();
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        id_per = sp.getString("id_per", "Falta id_per");
        db_name = sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "Falta url");

        // Both requests start here and finish independently. loadDatosSapred sets modelo, which
        // loadFecha reads later once a period arrives.
        loadDatosSapred();
        loadAsignaturas(id_per);

        sp_materias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spn, View v, int posicion, long id) {
                // Position 0 is the placeholder. Skipping it also ignores the selection callback a
                // Spinner delivers when its adapter is first set.
                if (sp_materias.getSelectedItemPosition() != 0) {
                    id_asi = String.valueOf(((Asignatura) sp_materias.getSelectedItem()).getId_asi());
                    des_asi = String.valueOf(((Asignatura) sp_materias.getSelectedItem()).getDes_asi());

                    // The id must have at least four comma-separated parts, or the indexing below
                    // throws ArrayIndexOutOfBoundsException. Example: "a,b,c,d" gives cod_cur "c"
                    // and cod_mat "d".
                    partesIdAsi = id_asi.split(",");

                    cod_cur = partesIdAsi[2];
                    cod_mat = partesIdAsi[3];

                    // Each new selection requests the period again, overwriting id_peri and the
                    // period bounds.
                    loadPeriodos(id_per, cod_cur, cod_mat);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> spn) {

            }
        });

        //obtener la fecha actual
        final Calendar calendario = Calendar.getInstance();
        // The initial date is today, shown at once so et_fecha is never empty when a button is
        // pressed.
        anio = calendario.get(Calendar.YEAR);
        mes = calendario.get(Calendar.MONTH);
        dia = calendario.get(Calendar.DAY_OF_MONTH);
        mostrarFecha();

        //proporcionar valores a la interfaz
        selectorFec = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                anio = year;
                mes = month;
                dia = dayOfMonth;
                mostrarFecha();
            }
        };

        btn_fec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.showDialog calls onCreateDialog with this id to obtain the picker.
                showDialog(TIPO_DIALOGO);
            }
        });

        // Both buttons send the same arguments except tipo, "lista" or "faltas", which decides in
        // the response which activity opens. They read partesIdAsi and id_peri, so a subject must
        // be selected and its period loaded first.
        btn_est.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarEstudiantes(id_per, partesIdAsi[0], cod_cur, cod_mat, id_peri, partesIdAsi[1], et_fecha.getText().toString(), "lista");
            }
        });
        btn_solo_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cargarEstudiantes(id_per, partesIdAsi[0], cod_cur, cod_mat, id_peri, partesIdAsi[1], et_fecha.getText().toString(), "faltas");
            }
        });

    }

    /**
     * Requests the period for id_per, course and subject. On success it stores the period id,
     * description and start/end text, shows the description in tv_periodo and calls loadFecha. An
     * "error" value of "true" only shows the server's message.
     */
    private void loadPeriodos(String id_per, String cod_cur, String cod_mat) {
        String url2 = "https://" + url + "/SapredAPI/v1/index.php/periodos/notas/profesor/" + id_per + "/" + cod_cur + "/" + cod_mat + "/" + db_name;
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Cargando Periodos...");
        pDialog.setCancelable(false);
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.GET, url2, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            // "error" is compared as text. Android's org.json getString coerces a
                            // boolean true to "true", so a boolean or a string both match.
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getString("error").equals("true")) {
                                Toast.makeText(getApplicationContext(), "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                id_peri = jsonObject.getString("id_peri");
                                des_per = jsonObject.getString("des_per");

                                fec_ini_peri = jsonObject.getString("fec_ini");
                                fec_fin_peri = jsonObject.getString("fec_fin");

                                tv_periodo.setText("Periodo activo: " + des_per);

                                // Must run after fec_ini_peri is assigned, because loadFecha
                                // parses that string.
                                loadFecha();
                            }
                            pDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the first matching Volley error type shows a toast. A type matching
                        // none of these just closes the dialog.
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Error de servidor periodos", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "NoConnectionError", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(),
                                    "El tiempo de conexion termino! revisa tu conexion.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        pDialog.dismiss();
                    }
                }) {
            // Sends apiKey unchanged as the Authorization header on every attempt, including
            // retries.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        // Sets a 50000 ms initial timeout with up to 3 retries. DEFAULT_BACKOFF_MULT is 1, and
        // Volley adds timeout times multiplier before each retry, so the four attempts wait up to
        // 50 s, 100 s, 200 s and 400 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Hands the request to the queue from MySingleton. The listeners above run when the
        // request completes or finally fails.
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);
    }

    /**
     * Reveals controls according to modelo. "integral" shows btn_est and the date row, and
     * "totalizada" shows btn_est relabelled for total absences. Any other value, including a null
     * modelo when the settings have not yet arrived, changes nothing. It then turns the period
     * start into milliseconds for the picker's minimum.
     */
    private void loadFecha() {
        if ("integral".equals(modelo)) {
            btn_est.setVisibility(View.VISIBLE);
            tr_fec.setVisibility(View.VISIBLE);
        } else if ("totalizada".equals(modelo)) {
            btn_est.setVisibility(View.VISIBLE);
            btn_est.setText("Ingresar faltas totales");
        }
        // Parsing uses the device's default time zone, so milisegundos is local midnight of the
        // start day. If parsing fails, milisegundos keeps its earlier value.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date d = f.parse(fec_ini_peri);
            milisegundos = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Requests the subjects for id_per, appends each id/label pair after the placeholder, and
     * installs a new CustomSpinnerAdapter over the whole list.
     */
    private void loadAsignaturas(String id_per) {
        String urlasig = "https://" + url + "/SapredAPI/v1/index.php/responsabilidad/academica/" + id_per + "/" + db_name;
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Cargando Materias...");
        pDialog.setCancelable(false);
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.GET, urlasig, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            if (jsonObject.getString("error").equals("true")) {
                                Toast.makeText(getApplicationContext(), "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                JSONArray asignaturas = response.getJSONArray("asignaturas");

                                // An empty array still installs the adapter, leaving only the
                                // placeholder to choose.
                                if (asignaturas.length() > 0) {
                                    for (int i = 0; i < asignaturas.length(); i++) {
                                        JSONObject asignatura = asignaturas.getJSONObject(i);
                                        Asignatura a = new Asignatura(asignatura.getString("id"), asignatura.getString("label"));
                                        asignaturaList.add(a);
                                    }
                                }
                                // The adapter is set after the list is filled. Setting it causes a
                                // selection of position 0, which the listener ignores.
                                customAdapter = new CustomSpinnerAdapter<Asignatura>(getApplicationContext(), R.layout.custom_spinner_items, linflater, asignaturaList, "Asignatura:", "Id", "Nombre");
                                sp_materias.setAdapter(customAdapter);
                            }
                            pDialog.dismiss();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
                            Toast.makeText(getApplicationContext(),
                                    "El tiempo de conexion termino! revisa tu conexion.",
                                    Toast.LENGTH_SHORT).show();
                        }

                        pDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);
    }

    /**
     * Builds the date picker starting at the stored date and bounded from the period start to now.
     * Activity.showDialog creates the dialog through this method only on the first request for an
     * id and reuses it afterwards, so the bounds are those current at that first opening.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIPO_DIALOGO:
                DatePickerDialog dialogoFecha = new DatePickerDialog(this, selectorFec, anio, mes, dia);
                // The maximum is the current time, so future days cannot be chosen. The minimum is
                // milisegundos, which is 0 (the epoch) if no period start has parsed.
                dialogoFecha.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialogoFecha.getDatePicker().setMinDate(milisegundos);
                return dialogoFecha;
        }
        // Any other id gets no dialog.
        return null;
    }

    /**
     * Writes year-month-day without zero padding, converting mes from zero-based. Example: mes 2
     * and dia 5 show as anio followed by "-3-5". This text becomes the fec_fal URL segment and the
     * fec_fal extra.
     */
    public void mostrarFecha() {
        et_fecha.setText(anio + "-" + (mes + 1) + "-" + dia);
    }

    /**
     * Requests students and absences for the selection and date, parses four arrays into fresh
     * lists, then opens an activity chosen by tipo and the response's modelo. doInBackground only
     * builds and enqueues the Volley request and returns "". Parsing and navigation happen in the
     * listeners, which Volley delivers on the main thread.
     */
    private void cargarEstudiantes(String id_per, String cod_niv, String cod_cur, String cod_mat, String id_peri, String cod_gra, String fec_fal, final String tipo) {
        // New lists on each call, so a repeated press does not append to the previous results.
        estudiantesList = new ArrayList<>();
        faltasMatList = new ArrayList<>();
        faltasBienList = new ArrayList<>();
        jornadasList = new ArrayList<>();

        // Dismissed in both listeners. The response listener dismisses it before parsing.
        final ProgressDialog pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Consultando estudiantes...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String, String, String> estutask = new AsyncTask<String, String, String>() {
            // Built when the task object is created, from the arguments and fields at that moment.
            // The segment order is level, course, subject, period, grade, date, then database.
            String url2 = "https://" + url + "/SapredAPI/v1/index.php/estudiantes/faltas/materia/profesor/" + id_per + "/" + cod_niv + "/" + cod_cur + "/" + cod_mat + "/" + id_peri + "/" + cod_gra + "/" + fec_fal + "/" + db_name;

            @Override
            protected String doInBackground(String... strings) {
                JsonObjectRequest jsonRequest = new JsonObjectRequest
                        (Request.Method.GET, url2, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    // Dismissed first, so the dialog closes even if later parsing
                                    // throws.
                                    pDialog2.dismiss();
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("error").equals("true")) {
                                        Toast.makeText(FaltasActivity.this, "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONArray estudiantes = response.getJSONArray("estudiantes");

                                        // With no students, the other three arrays are never read
                                        // and only a toast is shown.
                                        if (estudiantes.length() > 0) {
                                            for (int i = 0; i < estudiantes.length(); i++) {
                                                JSONObject estudiante = estudiantes.getJSONObject(i);
                                                EstudianteN e = new EstudianteN(estudiante.getString("nom"), estudiante.getString("nom_per"),
                                                        estudiante.getString("ape_per"), estudiante.getString("ufo_alu"), estudiante.getString("est_alu"),
                                                        estudiante.getString("id_alu"), "", "");
                                                estudiantesList.add(e);
                                            }

                                            // Once students exist, faltasMat, faltasBien, jors_dia
                                            // and modelo must all be present. getJSONArray or
                                            // getString throws JSONException on a missing key,
                                            // which ends parsing with only a stack trace and no
                                            // navigation.
                                            JSONArray faltasMat = response.getJSONArray("faltasMat");

                                            if (faltasMat.length() > 0) {
                                                for (int i = 0; i < faltasMat.length(); i++) {
                                                    JSONObject falta = faltasMat.getJSONObject(i);
                                                    Falta f = new Falta(falta.getString("id_alu"), falta.getString("cod_cur"), falta.getString("cod_mat"),
                                                            falta.getString("fec_fal"), falta.getString("num_hor"), falta.getString("jus_fal"),
                                                            falta.getString("tip_fal"));
                                                    faltasMatList.add(f);
                                                }
                                            }

                                            JSONArray faltasBien = response.getJSONArray("faltasBien");

                                            if (faltasBien.length() > 0) {
                                                for (int i = 0; i < faltasBien.length(); i++) {
                                                    JSONObject falta = faltasBien.getJSONObject(i);
                                                    FaltaBien f = new FaltaBien(falta.getString("id_alu"), falta.getString("cod_cur"), falta.getString("id_jhor"),
                                                            falta.getString("fec_fal"), falta.getString("tipo_f"), falta.getString("just_fal"),
                                                            falta.getString("txtj_fal"), falta.getString("id_usu_cre"), falta.getString("fec_cre"),
                                                            falta.getString("cod_mat"), falta.getString("id_falta_tipo"), falta.getString("dia"));
                                                    faltasBienList.add(f);
                                                }
                                            }

                                            // Class hours for the chosen day. Their count gates
                                            // both "integral" branches below.
                                            JSONArray jornadas_dia = response.getJSONArray("jors_dia");

                                            if (jornadas_dia.length() > 0) {
                                                for (int i = 0; i < jornadas_dia.length(); i++) {
                                                    JSONObject jornada = jornadas_dia.getJSONObject(i);
                                                    JornadaMat j = new JornadaMat(jornada.getString("id_mgh"), jornada.getString("id_jhor"), jornada.getString("id_jor"), jornada.getString("des_jhor"), jornada.getString("hor_ini"), jornada.getString("hor_fin"), jornada.getString("dia"));
                                                    jornadasList.add(j);
                                                }
                                            }

                                            // A local taken from this response that shadows the
                                            // field. This value, not the one from loadDatosSapred,
                                            // decides navigation.
                                            String modelo = response.getString("modelo");

                                            // "lista" with "integral" opens LlamarLista2Activity
                                            // if there are class hours. "lista" with "totalizada"
                                            // opens FaltasTotalActivity. Any other tipo with
                                            // "integral" opens SoloFaltasActivity if there are
                                            // class hours. Every other combination opens nothing
                                            // and shows nothing.
                                            if (tipo.equals("lista")) {
                                                if (modelo.equals("integral")) {
                                                    // An empty jors_dia array means no hours for that
                                                    // weekday, so a toast replaces navigation.
                                                    if (jornadasList.size() > 0) {
                                                        Intent lista = new Intent(FaltasActivity.this, LlamarLista2Activity.class);
                                                        lista.putExtra("cod_cur", cod_cur);
                                                        lista.putExtra("cod_mat", cod_mat);
                                                        // Reads et_fecha again when the response arrives, so
                                                        // a date changed while the request ran is forwarded
                                                        // here even though the URL used the earlier one.
                                                        lista.putExtra("fec_fal", et_fecha.getText().toString());
                                                        lista.putExtra("materia", des_asi);
                                                        lista.putExtra("modelo", modelo);

                                                        lista.putParcelableArrayListExtra("estudiantes", estudiantesList);
                                                        lista.putParcelableArrayListExtra("faltasBien", faltasBienList);
                                                        lista.putParcelableArrayListExtra("jornadas", jornadasList);

                                                        startActivity(lista);
                                                    } else {
                                                        Toast.makeText(FaltasActivity.this, "No tiene asignadas horas para este dia de la semana", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else if (modelo.equals("totalizada")) {
                                                    Intent lista = new Intent(FaltasActivity.this, FaltasTotalActivity.class);
                                                    lista.putExtra("cod_cur", cod_cur);
                                                    lista.putExtra("cod_mat", cod_mat);
                                                    lista.putExtra("materia", des_asi);
                                                    lista.putExtra("modelo", modelo);
                                                    // The totals come from loadDatosSapred and the
                                                    // period bounds from loadPeriodos. Any of them is
                                                    // null if its response has not arrived.
                                                    lista.putExtra("totalizada", FALTAS_TOTALIZADAS);
                                                    lista.putExtra("justificada", FALTAS_JUSTIFICADAS);
                                                    lista.putExtra("fec_ini", fec_ini_peri);
                                                    lista.putExtra("fec_fin", fec_fin_peri);

                                                    lista.putParcelableArrayListExtra("estudiantes", estudiantesList);
                                                    lista.putParcelableArrayListExtra("faltasMat", faltasMatList);
                                                    startActivity(lista);
                                                }
                                            } else if (modelo.equals("integral")) {
                                                if (jornadasList.size() > 0) {
                                                    // Only students and identifying values are forwarded
                                                    // here, without the absence or hour lists.
                                                    Intent ifaltas = new Intent(FaltasActivity.this, SoloFaltasActivity.class);
                                                    ifaltas.putExtra("cod_cur", cod_cur);
                                                    ifaltas.putExtra("cod_mat", cod_mat);
                                                    ifaltas.putExtra("fec_fal", et_fecha.getText().toString());
                                                    ifaltas.putExtra("materia", des_asi);

                                                    ifaltas.putParcelableArrayListExtra("estudiantes", estudiantesList);

                                                    startActivity(ifaltas);
                                                } else {
                                                    Toast.makeText(FaltasActivity.this, "No tiene asignadas horas para este dia de la semana", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            Toast.makeText(FaltasActivity.this, "No hay estudiantes registrados en este curso", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error instanceof NetworkError) {
                                    Toast.makeText(FaltasActivity.this, "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof ServerError) {
                                    // Unlike the other handlers, this server error toast appends
                                    // the error's text.
                                    Toast.makeText(FaltasActivity.this, "Error de servidor " + error.toString(), Toast.LENGTH_SHORT).show();
                                } else if (error instanceof AuthFailureError) {
                                    Toast.makeText(FaltasActivity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof ParseError) {
                                    Toast.makeText(FaltasActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof NoConnectionError) {
                                    Toast.makeText(FaltasActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof TimeoutError) {
                                    Toast.makeText(FaltasActivity.this,
                                            "El tiempo de conexion termino! revisa tu conexion.",
                                            Toast.LENGTH_SHORT).show();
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
                };
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The request is queued with the activity as context. Returning "" only ends the
                // task, and the result is unused.
                MySingleton.getInstance(FaltasActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        // execute runs doInBackground off the main thread, which returns right after enqueueing.
        estutask.execute();

    }

    /**
     * Requests the absence settings for db_name and stores modelo and the two totals in fields. An
     * error flag only shows the server's message and leaves them null. The progress dialog shows
     * the same message text as cargarEstudiantes.
     */
    private void loadDatosSapred() {
        final ProgressDialog pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Consultando estudiantes...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String, String, String> estutask = new AsyncTask<String, String, String>() {
            // Depends only on url and db_name, which onCreate reads before calling this method.
            String url2 = "https://" + url + "/SapredAPI/v1/index.php/variables/faltas/" + db_name;

            @Override
            protected String doInBackground(String... strings) {
                JsonObjectRequest jsonRequest = new JsonObjectRequest
                        (Request.Method.GET, url2, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(final JSONObject response) {
                                try {
                                    // Dismissed before parsing, so the dialog closes even if a key
                                    // is missing.
                                    pDialog2.dismiss();
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    if (jsonObject.getString("error").equals("true")) {
                                        Toast.makeText(FaltasActivity.this, "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                                    } else {

                                        // Read later by loadFecha and by the totalizada branch of
                                        // cargarEstudiantes, and null until this response arrives.
                                        // A missing key throws and leaves the remaining fields
                                        // unset.
                                        modelo = response.getString("modelo");
                                        FALTAS_JUSTIFICADAS = response.getString("justificadas");
                                        FALTAS_TOTALIZADAS = response.getString("totalizadas");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error instanceof NetworkError) {
                                    Toast.makeText(FaltasActivity.this, "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof ServerError) {
                                    Toast.makeText(FaltasActivity.this, "Error de servidor", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof AuthFailureError) {
                                    Toast.makeText(FaltasActivity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof ParseError) {
                                    Toast.makeText(FaltasActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof NoConnectionError) {
                                    Toast.makeText(FaltasActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof TimeoutError) {
                                    Toast.makeText(FaltasActivity.this,
                                            "El tiempo de conexion termino! revisa tu conexion.",
                                            Toast.LENGTH_SHORT).show();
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
                };
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        50000,
                        3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Enqueued like the other requests. Nothing waits for it, so the subject request
                // started next in onCreate may finish first.
                MySingleton.getInstance(FaltasActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        estutask.execute();

    }
}
