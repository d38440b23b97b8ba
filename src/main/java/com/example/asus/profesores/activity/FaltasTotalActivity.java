/*
 * Lets a teacher step through the students passed in the intent, type each one's absence hours for
 * one subject, and then post every absence record to the server. onCreate reads the intent extras
 * and session values, uses the "justificada" flag to choose which input rows are shown, and shows
 * the first student. Each previous/next step first writes the on-screen fields into faltasMatList
 * through registrarEstudiante and actualizarArrayFaltas, then loadEstudiante refills the fields
 * for the new position from that same list. Finishing saves the current student again, packs every
 * record into an underscore-joined string, and hands the array to guardarFalta, which sends one
 * Volley POST and closes the activity on success.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.android.volley.toolbox.StringRequest;
import com.example.asus.profesores.R;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Falta;
import com.example.asus.profesores.model.FaltaBien;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FaltasTotalActivity extends AppCompatActivity {

    private ArrayList<EstudianteN> estsList;
    private ArrayList<FaltaBien> faltasBienList;
    /**
     * Absence records received in the intent, edited in place and extended as the teacher types;
     * the same list refills the fields on navigation and is what gets uploaded.
     */
    private ArrayList<Falta> faltasMatList;
    private TextView tv_est;
    private EditText et_fjus,et_finjus,et_ftotal;
    private TableRow tr_fjus,tr_finjus,tr_ftotal;
    SharedPreferences sp;
    /**
     * actual is the index on screen; ind and nuevo hold the index being saved and the index being
     * loaded during one navigation step.
     */
    private int ind=0,actual=0,nuevo=0;
    private String materia,justificada,cod_cur,cod_mat,fec_ini,fec_fin;
    private String url,apiKey,id_usu,id_per,db_name,totalizada;
    private ProgressDialog pDialog2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faltas_total);
        TextView tv_materia=(TextView)findViewById(R.id.tv_materia);
        Button btn_terminar=(Button)findViewById(R.id.btn_terminar);
        ImageButton btn_ant=(ImageButton)findViewById(R.id.btn_ant);
        ImageButton btn_sig=(ImageButton)findViewById(R.id.btn_sig);
        tv_est=(TextView)findViewById(R.id.tv_est);
        et_fjus=(EditText)findViewById(R.id.et_fjus);
        et_finjus=(EditText)findViewById(R.id.et_finjus);
        et_ftotal=(EditText)findViewById(R.id.et_ftotal);
        tr_fjus=(TableRow)findViewById(R.id.tr_fjus);
        tr_finjus=(TableRow)findViewById(R.id.tr_finjus);
        tr_ftotal=(TableRow)findViewById(R.id.tr_ftotal);

        // Without extras every field read here stays null, so estsList and faltasMatList are only
        // usable when the caller sent them.
        if(getIntent().getExtras()!=null) {
            estsList = getIntent().getExtras().getParcelableArrayList("estudiantes");
            faltasMatList = getIntent().getExtras().getParcelableArrayList("faltasMat");
            cod_cur = getIntent().getExtras().getString("cod_cur");
            cod_mat = getIntent().getExtras().getString("cod_mat");
            materia = getIntent().getExtras().getString("materia");
            totalizada = getIntent().getExtras().getString("totalizada");
            justificada = getIntent().getExtras().getString("justificada");
            fec_ini = getIntent().getExtras().getString("fec_ini");
            fec_fin = getIntent().getExtras().getString("fec_fin");
        }else{
            Toast.makeText(FaltasTotalActivity.this,"No se enviaron datos para llamar lista",Toast.LENGTH_SHORT).show();
        }
        // "s" splits absences into justified and unjustified inputs, and "" or "n" shows a single
        // total. Any other value, including null, hides all three rows, and registrarEstudiante
        // then stores nothing for any student.
        if(justificada!=null && justificada.equals("s")) {
            tr_fjus.setVisibility(View.VISIBLE);
            tr_finjus.setVisibility(View.VISIBLE);
            tr_ftotal.setVisibility(View.GONE);
        }else if(justificada!=null && (justificada.equals("") || justificada.equals("n"))){
            tr_fjus.setVisibility(View.GONE);
            tr_finjus.setVisibility(View.GONE);
            tr_ftotal.setVisibility(View.VISIBLE);
        }else{
            Toast.makeText(getApplicationContext(),"No tiene definido la variable de Faltas",Toast.LENGTH_SHORT).show();
            tr_fjus.setVisibility(View.GONE);
            tr_finjus.setVisibility(View.GONE);
            tr_ftotal.setVisibility(View.GONE);
        }
        tv_materia.setText(materia);

        SessionManager session= new SessionManager(getApplicationContext());
        sp = session.getVariables();
        // A missing key returns the placeholder text given here rather than null, and that text
        // would be sent as the header, URL host or form value.
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        db_name = sp.getString("db_name", "Falta base datos");
        id_per=sp.getString("id_per","Falta id_per");
        url=sp.getString("url","Falta url");
        id_usu=sp.getString("usuario_id","Falta usuario");

        // The finish button is only revealed when there is at least one student, and display
        // always starts at index 0.
        if(estsList.size()>0){
            btn_terminar.setVisibility(View.VISIBLE);
            loadEstudiante(actual);
        }else{
            Toast.makeText(getApplicationContext(),"No hay estudiantes registrados",Toast.LENGTH_SHORT).show();
        }

        btn_ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The student being left is saved before the earlier one is loaded; for example,
                // with actual=2 it saves index 2, loads index 1 and leaves actual at 1.
                if(actual>0){
                    ind=actual;
                    nuevo=actual-1;
                    actual=actual-1;
                    registrarEstudiante(ind);
                    loadEstudiante(nuevo);
                }else if(actual==0){
                    Toast.makeText(FaltasTotalActivity.this,"Es el primer estudiante",Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three students and actual=2 this only shows a toast; otherwise it saves
                // index actual and loads actual+1.
                if(actual==estsList.size()-1){
                    Toast.makeText(FaltasTotalActivity.this,"Es el último estudiante",Toast.LENGTH_SHORT).show();
                }else if(actual<estsList.size()){
                    ind=actual;
                    nuevo=actual+1;
                    actual=actual+1;
                    registrarEstudiante(ind);
                    loadEstudiante(nuevo);
                }
            }
        });
        btn_terminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are only written to the list on navigation, so the student still on
                // screen is saved here before the payload is built.
                registrarEstudiante(actual);
                if(faltasMatList.size()>0) {
                    int tam = 0;
                    String[] faltas = new String[faltasMatList.size()];
                    for (Falta f : faltasMatList) {
                        // Seven fields are joined with "_" in this order: student, course,
                        // subject, date, hours, jus_fal, tip_fal. For example, 4 unjustified hours
                        // for student "15" in course "3" and subject "8" gives
                        // "15_3_8_<fec_fal>_4_injust_t".
                        faltas[tam] = f.getId_alu() + "_" + f.getCod_cur() + "_" + f.getCod_mat() + "_" + f.getFec_fal() + "_" + f.getNum_hor() + "_" + f.getJus_fal() + "_" + f.getTip_fal();
                        tam = tam + 1;
                    }
                    // With an empty list there is nothing to send, so the activity just closes.
                    guardarFalta(faltas, faltasMatList.size());
                }else{
                    finish();
                }
            }
        });

    }
    // Pasa a faltasMatList las faltas escritas para el estudiante ind
    private void registrarEstudiante(int ind) {
        // An empty field is passed as tip "*" with hours "0". That clears a matching record but
        // never creates one, so blank inputs leave the list unchanged for students without
        // records.
        if(justificada!=null && justificada.equals("s")) {
            if (!et_fjus.getText().toString().equals("")) {
                Log.d("regsig","just");
                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, "just", "t", et_fjus.getText().toString());
            } else {
                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, "just", "*", "0");
            }
            if (!et_finjus.getText().toString().equals("")) {
                Log.d("regsig","injust");
                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, "injust", "t", et_finjus.getText().toString());
            } else {
                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, "injust", "*", "0");
            }
        }else if(justificada!=null && (justificada.equals("") || justificada.equals("n"))) {
            if (!et_ftotal.getText().toString().equals("")) {
                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, "injust", "t", et_ftotal.getText().toString());
            } else {
                actualizarArrayFaltas(estsList.get(ind).getId_alu(), cod_cur, cod_mat, "injust", "*", "0");
            }
        }
    }

    /**
     * Matches on student, course, subject and jus_fal only, ignoring the date, and updates the
     * first match before breaking. With tip "*" the hours become "0" whatever num_hor holds. For
     * example, typing 3 justified hours for a student with no "just" record finds no match and
     * appends a new "t" record with hours "3".
     */
    private void actualizarArrayFaltas(String id_alu,String cod_cur,String cod_mat,String jus_fal,String tip_fal,String num_hor){
        boolean existe = false;
        if(faltasMatList.size()>0) {
            for (Falta f : faltasMatList) {
                if (f.getId_alu().equals(id_alu) && f.getCod_cur().equals(cod_cur) && f.getCod_mat().equals(cod_mat) && f.getJus_fal().equals(jus_fal)) {
                    if(tip_fal.equals("*")){
                        f.setJus_fal(jus_fal);
                        f.setTip_fal(tip_fal);
                        f.setNum_hor("0");
                        existe=true;
                    }else {
                        f.setJus_fal(jus_fal);
                        f.setNum_hor(num_hor);
                        f.setTip_fal(tip_fal);
                        existe=true;
                    }
                    break;
                }
            }
        }
        // New records take fec_ini as their date, because the screen only collects hour counts.
        if (!existe && !tip_fal.equals("*")) {
            Log.d("regsig","nueva");
            Falta fnueva = new Falta(id_alu, cod_cur, cod_mat, fec_ini, num_hor, jus_fal, tip_fal);
            faltasMatList.add(fnueva);
        }
    }
    /**
     * All three fields are cleared first, so values from the previous student do not remain when
     * the new one has no record.
     */
    private void loadEstudiante(int i){
        EstudianteN est=estsList.get(i);
        tv_est.setText("Alumno: "+est.getNombre()+"\nCodigo: "+est.getId_alu());
        et_ftotal.setText("");
        et_fjus.setText("");
        et_finjus.setText("");
        if(justificada!=null && justificada.equals("s")) {
            // Every matching "t" record is applied, so a later record of the same kind overwrites
            // an earlier one. Records marked "*" leave their field blank.
            for (Falta f : faltasMatList) {
                if (est.getId_alu().equals(f.getId_alu()) && f.getCod_cur().equals(cod_cur) && f.getCod_mat().equals(cod_mat) && f.getTip_fal().equals("t")) {
                    if (f.getJus_fal().equals("just")) {
                        et_fjus.setText(f.getNum_hor());
                    } else {
                        et_finjus.setText(f.getNum_hor());
                        et_ftotal.setText(f.getNum_hor());
                    }
                }
            }
        }else if(justificada!=null && (justificada.equals("") || justificada.equals("n"))){
            // Only the first record of the student for this course and subject is considered
            for(Falta f: faltasMatList){
                if(est.getId_alu().equals(f.getId_alu()) && f.getCod_cur().equals(cod_cur) && f.getCod_mat().equals(cod_mat)){
                    // A first record that was cleared with "*" or is justified leaves the total
                    // blank, and the loop still stops there.
                    if(f.getTip_fal().equals("t") && f.getJus_fal().equals("injust")) {
                        et_ftotal.setText(f.getNum_hor());
                    }
                    break;
                }
            }
        }
    }
    /**
     * Shows a non-cancelable dialog, which both Volley listeners dismiss. The AsyncTask only
     * builds and enqueues the request, and doInBackground returns "" at once without waiting for
     * the reply.
     */
    private void guardarFalta(final String[] faltas,final int tam){
        pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Actualizando faltas...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String, String, String> guardatask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String urlf ="https://" + url + "/SapredAPI/v1/index.php/registro/falta/estudiante";
                StringRequest jsonRequest = new StringRequest(Request.Method.POST, urlf, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pDialog2.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // The server's "error" field is compared as text. On error the
                            // activity stays open with faltasMatList intact, so pressing finish
                            // again resends the same batch; on success it closes.
                            if (jsonObject.getString("error").equals("true")) {
                                Toast.makeText(FaltasTotalActivity.this,"Error: "+jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(FaltasTotalActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only logged; the dialog was
                            // already dismissed above, so the screen stays usable.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors of types not listed here show no message, but the dialog is still
                        // dismissed below.
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "No hay acceso a internet, revisa tu conexión!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Error de servidor faltas totales",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Acceso denegado, API KEY invalido",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Parsing error! Please try again after some time!!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "NoConnectionError",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(), "Termino el tiempo de ejecucion, revisa tu conexion",
                                    Toast.LENGTH_SHORT).show();
                        }
                        pDialog2.dismiss();
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        // The session API key is sent as the whole Authorization value, with no
                        // scheme prefix.
                        headers.put("Authorization", apiKey);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // The server needs tam to know how many numbered keys to read, faltat0 up
                        // to faltat(tam-1), each one holding a single packed record.
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("cod_mat", cod_mat);
                        parameters.put("cod_cur", cod_cur);
                        parameters.put("fec_fal", "");
                        parameters.put("tam", String.valueOf(tam));
                        parameters.put("db_name", db_name);
                        for (int i = 0; i < tam; i++) {
                            parameters.put("faltat" + i, faltas[i]);
                        }
                        return checkParams(parameters);
                    }

                    // Replaces null values with "" so every key is still sent, for example when
                    // cod_cur was missing from the intent. Changing the value of an existing key
                    // is not a structural change, so calling put while iterating is allowed.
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
                // A 3,000,000 ms (50-minute) timeout with one retry; a retry resends the whole
                // batch of records.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The request goes onto the queue held by MySingleton, which runs it and calls the
                // listeners above.
                MySingleton.getInstance(FaltasTotalActivity .this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        // Started with no arguments; doInBackground ignores its strings parameter.
        guardatask.execute();
    }
}
