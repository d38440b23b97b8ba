/*
 * Lets a teacher view and edit one student's grades for the course, subject and period stored in
 * the session. onCreate reads the student and the assessment instances from the launching Intent
 * and the session values from SharedPreferences, then calls loadVariables, which fetches the
 * grading mode: a numeric range or a letter scale. Only when that succeeds does it chain to
 * loadNotas, which fetches the grades already stored and then calls cargarInterfaz to add one
 * label and one field per instance. The save button reads allEds in order, encodes each field, and
 * guardarNotas posts the batch. tipo_evaluacion, tipValoraList, rng_min/rng_max and notaList are
 * shared state that must be filled in that order before the fields are built and before a save can
 * work.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.example.asus.profesores.helper.InputFilterMinMax;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Instancia;
import com.example.asus.profesores.model.Nota;
import com.example.asus.profesores.model.TipValora;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotasActivity extends AppCompatActivity {

    /**
     * One progress dialog per network phase (settings load, grades load, save); they are fields so
     * onPause and onDestroy can dismiss any that is still showing.
     */
    private ProgressDialog pDialog2, pDialog3, pDialog4;

    private Button btn_guardar;
    /**
     * Letter scale, built only when the mode is "cualitativa"; getLetVal uses it to turn a stored
     * number into a letter, and the save handler uses it to turn a letter back into that entry's
     * min value.
     */
    private List<TipValora> tipValoraList;

    /**
     * Grades already registered for this student, recreated at the start of each loadNotas call
     * and matched to instances by cod_ins.
     */
    private ArrayList<Nota> notaList;
    /**
     * Instances from the "instancias" extra; cargarInterfaz turns each one into a label/field
     * pair, in list order.
     */
    private ArrayList<Instancia> instanciaList;

    private TextView tv_est, tv_idalu, tvrr;
    private LinearLayout contenedor;

    private String apiKey, db_name, usuario_id, id_per, id_peri, bd, url, tipo_evaluacion;
    private String cod_cur, cod_mat, nom_est, id_alu;

    /**
     * Fields in the same order as instanciaList; each field's view id is its cod_ins parsed as an
     * int, which the save handler reads back to tag each value.
     */
    List<EditText> allEds = new ArrayList<EditText>();
    private SessionManager session;
    SharedPreferences sp;

    private EstudianteN estu;

    /**
     * Numeric grade range read from the NOTA_MINIMA and NOTA_MAXIMA variables and passed to
     * InputFilterMinMax for numeric fields; stays null in letter mode.
     */
    public Double rng_max, rng_min;

    /**
     * Reads the inputs, starts the settings → grades → form chain, and wires the save button; the
     * form itself appears only later, when the network callbacks arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notas);

        tv_est = (TextView) findViewById(R.id.tv_est);
        tv_idalu = (TextView) findViewById(R.id.tv_idalu);
        tvrr = (TextView) findViewById(R.id.tvrr);
        contenedor = (LinearLayout) findViewById(R.id.contenedor);
        btn_guardar = (Button) findViewById(R.id.btn_guardar);

        // Without extras only a toast is shown; estu, instanciaList, nom_est and id_alu stay null
        // and the method goes on.
        if (getIntent().getExtras() != null) {
            estu = getIntent().getExtras().getParcelable("estudiante");
            instanciaList = getIntent().getExtras().getParcelableArrayList("instancias");

            nom_est = estu.getNombre();
            id_alu = estu.getId_alu();

            tv_est.setText("Estudiante: " + nom_est);
            tv_idalu.setText("Codigo: " + id_alu);
        } else {
            Toast.makeText(NotasActivity.this, "No se enviaron datos de estudiante",
                    Toast.LENGTH_LONG).show();
        }

        session = new SessionManager(getApplicationContext());
        sp = session.getVariables();

        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        bd = sp.getString("bd", "Falta bd");
        id_per = sp.getString("id_per", "Falta id_per");
        usuario_id = sp.getString("usuario_id", "Falta usuario_id");
        db_name = sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "url");
        cod_cur = sp.getString("cod_cur", "No cod_cur");
        cod_mat = sp.getString("cod_mat", "No cod_mat");
        id_peri = sp.getString("id_peri", "No id_peri");

        // Runs before the click listener is set, but that order does not matter because its
        // results arrive asynchronously.
        loadVariables();

        btn_guardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry is sent as "<value>_<cod_ins>"
                String[] strings = new String[allEds.size()];
                // If tipo_evaluacion is still null or has another value, neither branch runs and
                // the click does nothing; equals is called on the constant, so a null mode throws
                // nothing.
                if ("cuantitativa".equals(tipo_evaluacion)) {
                    for (int i = 0; i < allEds.size(); i++) {
                        // An empty field still sends its slot: field id 17 holding "4.5" gives
                        // "4.5_17", and an empty field 17 gives "_17".
                        if (allEds.get(i).length() > 0) {
                            strings[i] = allEds.get(i).getText().toString() + "_" + allEds.get(i).getId();
                        } else {
                            strings[i] = "_" + allEds.get(i).getId();
                        }
                        Log.d("valorET", allEds.get(i).getText().toString() + "--" + allEds.get(i).getId());
                    }
                    guardarNotas(id_alu, cod_mat, cod_cur, id_peri, usuario_id, strings, allEds.size());
                } else if ("cualitativa".equals(tipo_evaluacion)) {
                    // A single non-empty field whose text matches no let_val blocks the whole
                    // save, not just that field.
                    boolean error = false;
                    for (int i = 0; i < allEds.size(); i++) {
                        if (allEds.get(i).length() > 0) {
                            boolean ban = false;
                            // Exact text match against let_val, which the uppercase watcher makes
                            // possible. The loop has no break, so if two entries share a letter,
                            // the later one in the list sets the sent min value.
                            for (TipValora tv : tipValoraList) {
                                if (tv.getLet_val().equals(allEds.get(i).getText().toString())) {
                                    strings[i] = tv.getMin() + "_" + allEds.get(i).getId();
                                    ban = true;
                                }
                            }
                            if (!ban) {
                                error = true;
                            }
                        } else {
                            strings[i] = "_" + allEds.get(i).getId();
                        }
                        // An unmatched entry leaves strings[i] null, so it logs "null"; such
                        // arrays are never sent because error is then true.
                        Log.d("valorET", strings[i] + "");
                    }

                    if (!error) {
                        guardarNotas(id_alu, cod_mat, cod_cur, id_peri, usuario_id, strings, allEds.size());
                    } else {
                        Toast.makeText(NotasActivity.this, "Uno de los valores es incorrecto", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Must run only after tipo_evaluacion, notaList and, in numeric mode, rng_min/rng_max are set,
     * which is why only loadNotas's success path calls it. Each call appends a TextView and then
     * an EditText to contenedor and adds the field to allEds, without clearing earlier views.
     */
    private void cargarInterfaz() {
        for (final Instancia inst : instanciaList) {
            final EditText etv = new EditText(getApplicationContext());
            final TextView tve = new TextView(getApplicationContext());
            // Records whether a stored grade prefilled this instance; if not, the blank hinted
            // field below is built instead.
            boolean nota = false;
            if (notaList.size() > 0) {
                for (Nota nt : notaList) {
                    // The first stored grade with the same cod_ins fills the field, and the break
                    // stops the search.
                    if (inst.getCod_ins().equals(nt.getCod_ins())) {
                        if (tipo_evaluacion.equals("cuantitativa")) {
                            // cod_ins must parse as an int, since it becomes the view id that the
                            // save handler sends back.
                            etv.setId(Integer.parseInt(inst.getCod_ins()));
                            etv.setSingleLine(true);
                            etv.setText(nt.getNota());
                            etv.setTextColor(Color.WHITE);
                            etv.setBackgroundColor(Color.GRAY);
                            etv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            // The range filter uses the values from loadVariables; LengthFilter(3)
                            // caps input at three characters, such as "4.5".
                            etv.setFilters(new InputFilter[]{new InputFilterMinMax(rng_min, rng_max), new InputFilter.LengthFilter(3)});
                            tve.setText(inst.getDes_ins());
                            tve.setTextColor(Color.BLACK);
                            allEds.add(etv);
                            contenedor.addView(tve);
                            contenedor.addView(etv);
                            nota = true;
                            break;
                        } else if (tipo_evaluacion.equals("cualitativa")) {
                            etv.setId(Integer.parseInt(inst.getCod_ins()));
                            etv.setSingleLine(true);
                            // Shows the letter whose range holds the stored number, or an empty
                            // field if no range does.
                            etv.setText(getLetVal(nt.getNota()));
                            etv.setTextColor(Color.WHITE);
                            etv.setBackgroundColor(Color.GRAY);
                            etv.setInputType(InputType.TYPE_CLASS_TEXT);
                            // Letters are limited to two characters, matching the let_val codes
                            // entered by hand.
                            etv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                            tve.setText(inst.getDes_ins());
                            tve.setTextColor(Color.BLACK);
                            // Forces uppercase so typed text can match let_val on save. setText
                            // inside afterTextChanged triggers the watcher again, and the equality
                            // check stops that second pass, preventing endless recursion.
                            etv.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Moves the cursor to the end, including after the
                                    // programmatic setText, so typing continues after the last
                                    // character.
                                    etv.setSelection(etv.getText().toString().length());
                                }

                                @Override
                                public void afterTextChanged(Editable et) {
                                    String s = et.toString();
                                    if (!s.equals(s.toUpperCase())) {
                                        s = s.toUpperCase();
                                        etv.setText(s);
                                    }
                                }
                            });

                            allEds.add(etv);
                            contenedor.addView(tve);
                            contenedor.addView(etv);
                            nota = true;
                            break;
                        }
                    }
                }
            }
            // No stored grade for this instance: same setup as above, but with an "Ingrese nota"
            // hint instead of text.
            if (!nota) {
                if (tipo_evaluacion.equals("cuantitativa")) {
                    etv.setId(Integer.parseInt(inst.getCod_ins()));
                    etv.setSingleLine(true);
                    etv.setHint("Ingrese nota");
                    etv.setHintTextColor(Color.WHITE);
                    etv.setBackgroundColor(Color.GRAY);
                    etv.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    etv.setFilters(new InputFilter[]{new InputFilterMinMax(rng_min, rng_max), new InputFilter.LengthFilter(3)});
                    tve.setText(inst.getDes_ins());
                    tve.setTextColor(Color.BLACK);
                    etv.setTextColor(Color.WHITE);
                    allEds.add(etv);
                    contenedor.addView(tve);
                    contenedor.addView(etv);
                } else if (tipo_evaluacion.equals("cualitativa")) {
                    etv.setId(Integer.parseInt(inst.getCod_ins()));
                    etv.setSingleLine(true);
                    etv.setHint("Ingrese nota");
                    etv.setHintTextColor(Color.WHITE);
                    etv.setBackgroundColor(Color.GRAY);
                    etv.setInputType(InputType.TYPE_CLASS_TEXT);
                    etv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                    tve.setText(inst.getDes_ins());
                    tve.setTextColor(Color.BLACK);
                    etv.setTextColor(Color.WHITE);
                    // Same uppercase-and-cursor watcher as for prefilled letter fields, for the
                    // same reasons.
                    etv.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            etv.setSelection(etv.getText().toString().length());
                        }

                        @Override
                        public void afterTextChanged(Editable et) {
                            String s = et.toString();
                            if (!s.equals(s.toUpperCase())) {
                                s = s.toUpperCase();
                                etv.setText(s);
                            }
                        }
                    });
                    allEds.add(etv);
                    contenedor.addView(tve);
                    contenedor.addView(etv);
                }
            }
        }
    }

    /**
     * Maps a stored numeric grade to a letter. It takes the first three characters of each entry's
     * min and max ("3.50" → "3.5"), parses them, and returns the let_val of the first entry whose
     * closed range holds the grade, or "" if none does. Example: grade "4.2" with A =
     * "4.00".."5.00" gives 4.0 ≤ 4.2 ≤ 5.0, so "A". min and max need at least three characters.
     */
    private String getLetVal(String nota) {
        String valoracion = "";
        for (TipValora tv : tipValoraList) {
            String min = tv.getMin().substring(0, 3);
            String max = tv.getMax().substring(0, 3);

            double numMin = Double.parseDouble(min);
            double numMax = Double.parseDouble(max);
            double notaAlu = Double.parseDouble(nota);
            // Both bounds are inclusive, so a grade equal to one entry's max and another's min
            // goes to whichever comes first in the list.
            if (notaAlu >= numMin && notaAlu <= numMax) {
                valoracion = tv.getLet_val();
                break;
            }
        }
        return valoracion;
    }

    /**
     * GETs the grading settings for db_name with the apiKey header. In letter mode it fills
     * tipValoraList from "tipvalora"; in numeric mode it fills rng_max/rng_min from "varnotas". It
     * then calls loadNotas.
     */
    private void loadVariables() {

        String url6 = "https://" + url + "/SapredAPI/v1/index.php/nota/maxmin/" + db_name;
        pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Consultando variables...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url6, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    // Dismissed first, so the dialog closes on the error branch and on a JSON
                    // failure alike.
                    pDialog2.dismiss();

                    JSONObject jsonObject = new JSONObject(response.toString());
                    if ("true".equals(jsonObject.getString("error"))) {
                        Toast.makeText(NotasActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other mode leaves tipo_evaluacion null, but loadNotas still runs,
                        // and then cargarInterfaz builds no fields.
                        if (jsonObject.getString("tipo_evaluacion").equals("cualitativa")) {
                            tipo_evaluacion = jsonObject.getString("tipo_evaluacion");
                            JSONArray tipos = response.getJSONArray("tipvalora");
                            // An empty "tipvalora" array gives an empty list, so every non-empty
                            // letter entry later fails validation.
                            tipValoraList = new ArrayList<>();
                            if (tipos.length() > 0) {
                                for (int i = 0; i < tipos.length(); i++) {
                                    JSONObject tipo = tipos.getJSONObject(i);

                                    // Arguments follow TipValora's constructor order: max, min,
                                    // id_val, des_val, let_val.
                                    TipValora t = new TipValora(tipo.getString("max"), tipo.getString("min"),
                                            tipo.getString("id_val"), tipo.getString("des_val"), tipo.getString("let_val"));
                                    tipValoraList.add(t);
                                }
                            }
                        } else if (jsonObject.getString("tipo_evaluacion").equals("cuantitativa")) {
                            tipo_evaluacion = jsonObject.getString("tipo_evaluacion");
                            JSONArray vars = response.getJSONArray("varnotas");
                            if (vars.length() > 0) {
                                for (int i = 0; i < vars.length(); i++) {
                                    JSONObject var = vars.getJSONObject(i);
                                    // Only these two variable names are read; others are ignored,
                                    // and a missing one leaves its bound null.
                                    if (var.getString("nom_var").equals("NOTA_MAXIMA")) {
                                        rng_max = Double.parseDouble(var.getString("val_var"));

                                    } else if (var.getString("nom_var").equals("NOTA_MINIMA")) {
                                        rng_min = Double.parseDouble(var.getString("val_var"));
                                    }
                                }
                            }
                        }
                        // Chained here so the mode and the scale or range exist before
                        // cargarInterfaz uses them.
                        loadNotas(cod_cur, cod_mat, id_peri, id_alu);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Maps the Volley error class to a toast; other classes show nothing, and the
                // dialog is dismissed in every case.
                if (error instanceof NetworkError) {
                    Toast.makeText(NotasActivity.this, "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(NotasActivity.this, "Error de servidor", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(NotasActivity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(NotasActivity.this, "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NotasActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(NotasActivity.this, "El tiempo de conexion termino! revisa tu conexion.", Toast.LENGTH_SHORT).show();
                }

                pDialog2.dismiss();
            }
        }) {
            // The apiKey from the session is sent unchanged as the Authorization header value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        // 50,000 ms initial timeout with 3 retries, so up to four attempts, each timeout growing
        // by Volley's default backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addRequestQueue(jsonRequest);
    }

    /**
     * notaList is replaced before the request, so cargarInterfaz sees only grades from this
     * response.
     */
    private void loadNotas(String cod_cur, String cod_mat, String id_peri, final String id_alu) {
        notaList = new ArrayList<>();

        pDialog3 = new ProgressDialog(this);
        pDialog3.setMessage("Consultando notas...");
        pDialog3.setCancelable(false);
        pDialog3.show();

        // Path segments in order: course, subject, period, student, database.
        String url5 = "https://" + url + "/SapredAPI/v1/index.php/notas/materia/registradas/" + cod_cur + "/" +
                cod_mat + "/" + id_peri + "/" + id_alu + "/" + db_name;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url5, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if ("true".equals(jsonObject.getString("error"))) {
                        Toast.makeText(NotasActivity.this, "" + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONArray notas = response.getJSONArray("notas");
                        if (notas.length() > 0) {
                            for (int i = 0; i < notas.length(); i++) {
                                JSONObject nota = notas.getJSONObject(i);
                                // The student id comes from the parameter, not the JSON, so every
                                // Nota carries the id this screen loaded.
                                Nota nas = new Nota(nota.getString("cod_ins"), nota.getString("nota"), id_alu);
                                notaList.add(nas);
                            }
                        }
                        // Called only on success; on "error":"true" no fields are built and allEds
                        // stays empty, so a save would send tam "0".
                        cargarInterfaz();
                    }
                    // Dismissed on both the error and success branches.
                    pDialog3.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog3.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Toast.makeText(NotasActivity.this, "No hay acceso a internet, revisa tu conexión!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(NotasActivity.this, "Error de servidor notas", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(NotasActivity.this, "Acceso denegado, API KEY invalido",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(NotasActivity.this, "Parsing error! Please try again after some time!!",
                            Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(NotasActivity.this, "NoConnectionError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(NotasActivity.this, "El tiempo de conexion termino! revisa tu conexion.",
                            Toast.LENGTH_SHORT).show();
                }

                pDialog3.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", apiKey);
                return headers;
            }
        };

        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(this).addRequestQueue(jsonRequest);
    }

    /**
     * Posts the encoded grades as form parameters with the apiKey header. The AsyncTask's
     * doInBackground only builds and queues the Volley request and returns at once; Volley
     * performs the network call and invokes the listeners, which show toasts and, on success,
     * close the screen.
     */
    private void guardarNotas(final String id_alu, final String cod_mat, final String cod_cur,
                              final String id_peri, final String id_usu,
                              final String[] array, final int tam) {

        pDialog4 = new ProgressDialog(this);
        pDialog4.setMessage("Guardando notas...");
        pDialog4.setCancelable(false);
        pDialog4.show();

        AsyncTask<String, String, String> guardatask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                String urlRegCli = "https://" + url + "/SapredAPI/v1/index.php/actualizar/notas/profesor";

                StringRequest jsonRequest = new StringRequest(Request.Method.POST, urlRegCli, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so a malformed reply still closes the
                            // dialog.
                            pDialog4.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            if ("true".equals(jsonObject.getString("error"))) {
                                Toast.makeText(NotasActivity.this,
                                        "Error: " + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(NotasActivity.this,
                                        jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                // On success the activity closes, returning to the previous
                                // screen.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                            Toast.makeText(NotasActivity.this.getApplicationContext(),
                                    "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(NotasActivity.this.getApplicationContext(),
                                    "Error de servidor", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(NotasActivity.this.getApplicationContext(),
                                    "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(NotasActivity.this.getApplicationContext(),
                                    "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(NotasActivity.this.getApplicationContext(),
                                    "NoConnectionError", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(NotasActivity.this.getApplicationContext(),
                                    "Termino el tiempo de ejecucion, revisa tu conexion", Toast.LENGTH_SHORT).show();
                        }

                        pDialog4.dismiss();
                    }
                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization", apiKey);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("id_alu", id_alu);
                        parameters.put("cod_mat", cod_mat);
                        parameters.put("cod_cur", cod_cur);
                        parameters.put("id_peri", id_peri);
                        parameters.put("id_usu", id_usu);
                        parameters.put("tam", String.valueOf(tam));
                        parameters.put("db_name", db_name);
                        // Values are sent as notap0..notap(tam-1); with two fields, tam is "2",
                        // notap0 is "4.5_17" and notap1 is "_18".
                        for (int i = 0; i < tam; i++) {
                            parameters.put("notap" + i, array[i]);

                        }

                        // Applied after all puts, so a null session or Intent value reaches the
                        // server as an empty string.
                        return checkParams(parameters);
                    }

                    // Replaces null values with empty strings
                    private Map<String, String> checkParams(Map<String, String> map) {
                        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> pairs = it.next();
                            if (pairs.getValue() == null) {
                                map.put(pairs.getKey(), "");
                            }
                        }
                        return map;
                    }
                };
                // 3,000,000 ms (50 minutes) timeout with one retry, much longer than the read
                // requests allow.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(NotasActivity.this).addRequestQueue(jsonRequest);

                // The return value is not used; results arrive through the Volley listeners above.
                return "";
            }
        };
        guardatask.execute();
    }

    /**
     * Dismisses any dialog still showing when the activity leaves the foreground; the requests
     * keep running, and their callbacks call dismiss again on the closed dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (pDialog2 != null && pDialog2.isShowing()) {
            pDialog2.dismiss();
        }
        if (pDialog3 != null && pDialog3.isShowing()) {
            pDialog3.dismiss();
        }
        if (pDialog4 != null && pDialog4.isShowing()) {
            pDialog4.dismiss();
        }
    }

    /**
     * Same dismissal on destruction, so no dialog stays attached to a destroyed window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog2 != null && pDialog2.isShowing()) {
            pDialog2.dismiss();
        }
        if (pDialog3 != null && pDialog3.isShowing()) {
            pDialog3.dismiss();
        }
        if (pDialog4 != null && pDialog4.isShowing()) {
            pDialog4.dismiss();
        }
    }
}
