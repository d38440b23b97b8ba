/*
 * Picks a subject and its active period for the logged-in teacher, then loads that course's
 * students and the subject's instances and shows them in two lists. Four GET calls run as a chain:
 * subjects on create, the period when a subject is chosen, then students, then instances, each
 * started only from the previous call's success callback. The chain relies on the fields cod_cur,
 * cod_mat and id_peri being set by the earlier steps before later URLs are built. The choices and
 * period are also written back to the session preferences. All calls go through consultar, which
 * adds the API key header and stops the chain on any service or network error.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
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
import com.example.asus.profesores.adapter.EstudianteNAdapter;
import com.example.asus.profesores.adapter.InstanciaAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.Asignatura;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Instancia;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notas: materia y periodo activo, luego los estudiantes del curso y las instancias de la materia.
 * ObservadorActivity hace la misma elección y muestra solo los estudiantes.
 */
public class MainActivity extends AppCompatActivity {

    private Spinner sp_materias;
    private TextView tv_periodo;
    /**
     * Protected so a subclass can install its own adapter on the student list.
     */
    protected RecyclerView rv_estudiantes, rv_instancias;

    /**
     * Position 0 always holds a placeholder entry; real subjects follow it.
     */
    private List<Asignatura> asignaturaList;
    /**
     * Rebuilt on every loadEstudiantes call and read by loadInstancias, which must therefore run
     * after it.
     */
    protected ArrayList<EstudianteN> estudiantesList;
    private ArrayList<Instancia> instanciaList;
    /**
     * cod_cur and cod_mat come from the chosen subject and id_peri from the period response; later
     * URLs read them, so a step run early would send null in the path.
     */
    private String cod_cur, cod_mat, id_peri;
    /**
     * Read once in onCreate; a missing key leaves its fallback text, which then ends up inside
     * request URLs.
     */
    private String apiKey, id_per, db_name, url;

    /**
     * Session preferences, read in onCreate and written back when a subject or period is chosen.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp_materias = (Spinner) findViewById(R.id.sp_materias);
        tv_periodo = (TextView) findViewById(R.id.tv_periodo);
        rv_estudiantes = (RecyclerView) findViewById(R.id.rv_estudiantes);
        rv_instancias = (RecyclerView) findViewById(R.id.rv_instancias);
        // A one-column grid, so each row holds a single item.
        rv_estudiantes.setLayoutManager(new GridLayoutManager(this, 1));
        rv_instancias.setLayoutManager(new GridLayoutManager(this, 1));

        asignaturaList = new ArrayList<>();
        // Placeholder that the selection listener ignores, so no load starts before the user picks
        // a real subject.
        asignaturaList.add(new Asignatura("-1", "Materia"));

        SessionManager session = new SessionManager(getApplicationContext());
        sp = session.getVariables();
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        id_per = sp.getString("id_per", "Falta id_per");
        db_name = sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "Falta url");

        // Must come after the session values above, because its URL uses id_per and db_name.
        loadAsignaturas();

        sp_materias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> spn, View v, int posicion, long id) {
                // A spinner also reports its initial selection; skipping position 0 keeps the
                // placeholder from triggering a load.
                if (sp_materias.getSelectedItemPosition() != 0) {
                    // The id is a comma-separated list whose third and fourth parts are the course
                    // and subject codes; for example "a,b,12,34" gives cod_cur "12" and cod_mat
                    // "34". An id with fewer than four parts throws here.
                    String[] partesIdAsi = ((Asignatura) sp_materias.getSelectedItem()).getId_asi().split(",");
                    cod_cur = partesIdAsi[2];
                    cod_mat = partesIdAsi[3];
                    // Saved before the period is requested, so the session already holds the new
                    // course and subject even if that request fails.
                    sp.edit().putString("cod_cur", cod_cur).putString("cod_mat", cod_mat).apply();
                    // Starts the chain that ends with both lists filled.
                    loadPeriodo();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> spn) {
            }
        });
    }

    /**
     * Appends the returned subjects after the placeholder and only then sets the spinner adapter,
     * so the spinner has no entries until the response arrives.
     */
    private void loadAsignaturas() {
        consultar("responsabilidad/academica/" + id_per + "/" + db_name, "Cargando Materias...", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "asignaturas" key throws, leaving the spinner without an adapter;
                    // the error is only logged.
                    JSONArray asignaturas = response.getJSONArray("asignaturas");
                    for (int i = 0; i < asignaturas.length(); i++) {
                        JSONObject asignatura = asignaturas.getJSONObject(i);
                        asignaturaList.add(new Asignatura(asignatura.getString("id"), asignatura.getString("label")));
                    }
                    sp_materias.setAdapter(new CustomSpinnerAdapter<Asignatura>(getApplicationContext(), R.layout.custom_spinner_items,
                            LayoutInflater.from(getApplicationContext()), asignaturaList, "Asignatura:", "Id", "Nombre"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for the single active period of this teacher, course and subject.
     */
    private void loadPeriodo() {
        consultar("periodos/notas/profesor/" + id_per + "/" + cod_cur + "/" + cod_mat + "/" + db_name, "Cargando Periodos...", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Stored in the field before loadEstudiantes runs, because the instances URL
                    // built later needs it.
                    id_peri = response.getString("id_peri");
                    sp.edit().putString("id_peri", id_peri).putString("fec_ini_peri", response.getString("fec_ini")).apply();
                    tv_periodo.setText("Periodo activo: " + response.getString("des_per"));
                    // Students are requested only after a period is known.
                    loadEstudiantes();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the students of the chosen course; the subject and period are not part of this URL.
     */
    private void loadEstudiantes() {
        consultar("cargar/estudiantes/profesor/" + cod_cur + "/" + db_name, "Consultando estudiantes...", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray estudiantes = response.getJSONArray("estudiantes");
                    // A fresh list each time, so choosing another subject replaces the earlier
                    // students rather than adding to them.
                    estudiantesList = new ArrayList<>();
                    for (int i = 0; i < estudiantes.length(); i++) {
                        JSONObject estudiante = estudiantes.getJSONObject(i);
                        // The last two constructor arguments are passed as empty strings.
                        estudiantesList.add(new EstudianteN(estudiante.getString("nom"), estudiante.getString("nom_per"),
                                estudiante.getString("ape_per"), estudiante.getString("ufo_alu"), estudiante.getString("est_alu"),
                                estudiante.getString("id_alu"), "", ""));
                    }
                    // Instances are requested only after the student list is complete, because
                    // both adapters need both lists.
                    loadInstancias();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Protected so a subclass can replace this last step; it is called only from the students
     * callback.
     */
    protected void loadInstancias() {
        consultar("instancias/materia/" + cod_cur + "/" + cod_mat + "/" + id_peri + "/" + db_name, "Consultando instancias...", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray instancias = response.getJSONArray("instancias");
                    // Like the student list, rebuilt on each call so a new selection does not mix
                    // instances.
                    instanciaList = new ArrayList<>();
                    for (int i = 0; i < instancias.length(); i++) {
                        JSONObject instancia = instancias.getJSONObject(i);
                        instanciaList.add(new Instancia(instancia.getString("cod_ins"), instancia.getString("des_ins")));
                    }
                    // Both adapters receive the same two list objects, so they work on shared
                    // data.
                    rv_estudiantes.setAdapter(new EstudianteNAdapter(MainActivity.this, estudiantesList, instanciaList));
                    rv_instancias.setAdapter(new InstanciaAdapter(MainActivity.this, instanciaList, estudiantesList));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    GET al servicio con la apiKey; una respuesta sin error pasa al listener.
     */
    private void consultar(String endpoint, String mensaje, final Response.Listener<JSONObject> listener) {
        // Joins host, fixed API prefix and endpoint; for example endpoint
        // "cargar/estudiantes/profesor/12/db" is appended after "/SapredAPI/v1/index.php/".
        String url2 = "https://" + url + "/SapredAPI/v1/index.php/" + endpoint;
        // Each call gets its own dialog; since each step starts only after the previous dialog is
        // dismissed, only one shows at a time.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage(mensaje);
        pDialog.setCancelable(false);
        pDialog.show();
        JsonObjectRequest jsonRequest = new JsonObjectRequest
                (Request.Method.GET, url2, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first so it clears whether the body reports success, an error
                        // or cannot be read.
                        pDialog.dismiss();
                        try {
                            // A service-level error shows its message and does not call the
                            // listener, so the chain stops at this step.
                            if (response.getString("error").equals("true")) {
                                Toast.makeText(getApplicationContext(), "" + response.get("message"), Toast.LENGTH_SHORT).show();
                            } else {
                                // The only path on which the next step of the chain can start.
                                listener.onResponse(response);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unmatched Volley error types show nothing, but the dialog is still
                        // dismissed.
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
                            Toast.makeText(getApplicationContext(), "El tiempo de conexion termino! revisa tu conexion.", Toast.LENGTH_SHORT).show();
                        }
                        pDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored API key is sent as the whole header value, with no scheme prefix.
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        // Same policy as the other requests: 50-second first timeout, up to 3 retries, with the
        // timeout doubling each retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue; the callbacks above run when it completes.
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);
    }
}
