/*
 * Shows a checklist of the students passed in the launching Intent and, when the save button is
 * tapped, posts the checked ones as absences for one course, subject and date. onCreate reads the
 * extras and the session settings, loadDatos turns each EstudianteN into a Destinatario row for
 * DestinatarioAdapter, and the click handler walks those rows through actualizarArrayFaltas to
 * build faltasList. guardarFaltas then encodes faltasList as strings and sends them in one Volley
 * POST. The activity closes when the server reports success, or straight away when nothing is
 * recorded. The row objects are shared with the adapter, so checkbox taps change the same
 * selection flags the save handler reads.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.example.asus.profesores.adapter.DestinatarioAdapter;
import com.example.asus.profesores.helper.SessionManager;
import com.example.asus.profesores.model.Destinatario;
import com.example.asus.profesores.model.EstudianteN;
import com.example.asus.profesores.model.Falta;
import com.example.asus.profesores.model.JornadaMat;
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SoloFaltasActivity extends AppCompatActivity {

    private ArrayList<JornadaMat> jornadasList;
    private ArrayList<EstudianteN> estsList;
    private String tipof_reg ="";
    /**
     * Absence entries built on each save tap; the list lives as long as the activity, so entries
     * made by one tap are still there on the next tap.
     */
    private ArrayList<Falta> faltasList = new ArrayList<>();

    /**
     * Rows shown in the list; the same list object is handed to DestinatarioAdapter, so selections
     * made on screen are read back from here.
     */
    private List<Destinatario> estudiantes;

    private DestinatarioAdapter dAdapter;

    private RecyclerView rv_listadest;
    private LayoutInflater inflater;

    private TextView tv_estudiantes;
    private String materia,fec_fal,cod_cur,cod_mat;
    private String apiKey, db_name,url;
    SharedPreferences sp;

    private int j;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solo_faltas);

        final TextView tv_materia = (TextView) findViewById(R.id.tv_materia);
        final TextView tv_fecha = (TextView) findViewById(R.id.tv_fecha);
        rv_listadest = (RecyclerView) findViewById(R.id.rv_listaper);
        tv_estudiantes = (TextView) findViewById(R.id.tv_destinatarios);
        Button btn_gsf = (Button) findViewById(R.id.btn_gsf);

        // Every value below comes from the Intent extras; without extras only a toast is shown and
        // these fields stay null.
        if(getIntent().getExtras()!=null){
            estsList = getIntent().getExtras().getParcelableArrayList("estudiantes");
            cod_cur = getIntent().getExtras().getString("cod_cur");
            cod_mat = getIntent().getExtras().getString("cod_mat");
            fec_fal = getIntent().getExtras().getString("fec_fal");
            materia = getIntent().getExtras().getString("materia");
        }else{
            Toast.makeText(SoloFaltasActivity.this,"No se enviaron datos para llamar lista",Toast.LENGTH_SHORT).show();
        }

        tv_materia.setText(materia);
        tv_fecha.setText("Fecha: "+fec_fal);
        inflater = LayoutInflater.from(getApplicationContext());
        // A grid with one column, which lays the rows out as a plain vertical list.
        GridLayoutManager glm_cli = new GridLayoutManager(SoloFaltasActivity.this,1);
        rv_listadest.setLayoutManager(glm_cli);

        estudiantes = new ArrayList<>();

        SessionManager session = new SessionManager(getApplicationContext());
        // Server host, database name and API key come from the session preferences; each falls
        // back to a placeholder text rather than null, so a missing setting reaches the request as
        // that text.
        sp = session.getVariables();
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        db_name = sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "Falta url");

        // The save button is made visible only when there is at least one student to list.
        if (estsList.size() > 0) {
            loadDatos(estsList);
            btn_gsf.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getApplicationContext(),
                    "No hay estudiantes registrados",
                    Toast.LENGTH_SHORT).show();
        }

        btn_gsf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_fecha.setText("");
                // Every row is passed on: checked rows with type "p", unchecked rows with an empty
                // type, which adds nothing for a student not yet in faltasList but blanks the type
                // of one already there.
                for (Destinatario model : estudiantes) {
                    if (model.getSelected()) {
                        actualizarArrayFaltas(model.getId_alu(),cod_cur,cod_mat,fec_fal,"p");
                    }else{
                        actualizarArrayFaltas(model.getId_alu(),cod_cur,cod_mat,fec_fal,"");
                    }
                }
                if(faltasList.size()>0) {
                    // Each entry is encoded as id_hours_type; a checked student with id 25 gives
                    // "25_1_p", and an entry blanked on a later tap gives "25_1_".
                    String[] faltas = new String[faltasList.size()];
                    int i = 0;
                    for (Falta f : faltasList) {
                        faltas[i] = f.getId_alu() + "_"+f.getNum_hor()+"_"+f.getTip_fal();
                        i++;
                    }
                    // The array length is passed as the count that drives the tam parameter and
                    // the faltae0 to faltae(n-1) keys.
                    guardarFaltas(fec_fal,faltas,faltasList.size());
                }else{
                    // Nothing checked and nothing recorded earlier, so the activity closes without
                    // sending a request.
                    finish();
                }

            }
        });
    }

    /**
     * Finds the first entry for id_alu and overwrites its type, setting the hour count to "1"
     * whatever the type. Only when no entry exists and the type is non-empty is a new Falta
     * appended, with one hour and "injust", so an unchecked student never gets a new entry.
     */
    private void actualizarArrayFaltas(String id_alu, String cod_cur, String cod_mat, String fec_fal, String tip_fal){
        boolean existe = false;
        for(Falta f: faltasList){
            if(f.getId_alu().equals(id_alu)){
                if(tip_fal.equals("")){
                    f.setTip_fal(tip_fal);
                    f.setNum_hor("1");
                    existe = true;
                }else{
                    f.setNum_hor("1");
                    f.setTip_fal(tip_fal);
                    existe = true;
                }
                break;
            }
        }

        if(!existe){
            if(!tip_fal.equals("")){
                Falta fnueva = new Falta(id_alu,cod_cur,cod_mat,fec_fal,"1","injust",tip_fal);
                faltasList.add(fnueva);
            }
        }
    }

    /**
     * Shows a modal progress dialog, then runs an AsyncTask whose background step only builds the
     * request and adds it to the queue from MySingleton. The response and error callbacks, which
     * Volley delivers on the main thread, close the dialog. The j parameter shadows the field j,
     * so the count sent is the one passed in.
     */
    private void guardarFaltas(final String fec_fal, final String[] faltas,final int j){
        final ProgressDialog pDialog2 = new ProgressDialog(SoloFaltasActivity.this);
        pDialog2.setMessage("Guardando faltas...");
        pDialog2.setCancelable(false);
        pDialog2.show();

        AsyncTask<String, String, String> salidatask = new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {

                // The endpoint is built from the stored host, always over https.
                String urlf = "https://" + url + "/SapredAPI/v1" +
                        "/index.php/registro/falta/estudiante";

                StringRequest jsonRequest = new StringRequest(
                        Request.Method.POST, urlf,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    // The dialog is dismissed before parsing, so a malformed body
                                    // only logs the JSONException and leaves the activity open
                                    // with no message.
                                    pDialog2.dismiss();
                                    JSONObject jsonObject = new JSONObject(response);
                                    // The "error" field is compared as text; only the exact string
                                    // "true" counts as a failure, which shows the server message
                                    // and keeps the activity open for another try.
                                    if (jsonObject.getString("error").equals("true")) {
                                        Toast.makeText(getApplicationContext(),
                                                "Error: " + jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "" + jsonObject.getString("message"),
                                                Toast.LENGTH_LONG).show();
                                        // On success the server message is shown and the activity
                                        // closes.
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Maps the Volley error class to a toast; other error classes show
                                // nothing, but the dialog is dismissed below in every case.
                                if (error instanceof NetworkError) {
                                    Toast.makeText(getApplicationContext(),
                                            "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof ServerError) {
                                    Toast.makeText(getApplicationContext(),
                                            "Error de servidor", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof AuthFailureError) {
                                    Toast.makeText(getApplicationContext(),
                                            "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof ParseError) {
                                    Toast.makeText(getApplicationContext(),
                                            "Parsing error! Please try again after some time!!",
                                            Toast.LENGTH_SHORT).show();
                                } else if (error instanceof NoConnectionError) {
                                    Toast.makeText(getApplicationContext(),
                                            "NoConnectionError", Toast.LENGTH_SHORT).show();
                                } else if (error instanceof TimeoutError) {
                                    Toast.makeText(getApplicationContext(),
                                            "Termino el tiempo de ejecucion, revisa tu conexion",
                                            Toast.LENGTH_SHORT).show();
                                }
                                pDialog2.dismiss();
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The stored API key is sent as the whole Authorization header value.
                        headers.put("Authorization", apiKey);
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> parameters = new HashMap<String, String>();
                        parameters.put("cod_mat", cod_mat);
                        parameters.put("cod_cur",cod_cur);
                        parameters.put("fec_fal", fec_fal);
                        // tam tells the server how many faltaeN fields follow; the loop writes
                        // keys faltae0 up to faltae(j-1), one per encoded absence.
                        parameters.put("tam", String.valueOf(j));
                        parameters.put("db_name", db_name);
                        for(int i=0; i<j;i++){
                            parameters.put("faltae"+i, faltas[i]);
                        }
                        return checkParams(parameters);
                    }

                    // Replaces each null value, such as a code missing from the Intent extras,
                    // with an empty string before the form body is built. Only values of keys
                    // already present are set, so the map gains no entries during the loop.
                    private Map<String, String> checkParams(Map<String, String> map){
                        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                        while(it.hasNext()){
                            Map.Entry<String, String> pairs = it.next();
                            if(pairs.getValue() == null){
                                map.put(pairs.getKey(), "");
                            }
                        }
                        return map;
                    }
                };

                // An initial timeout of 3,000,000 ms (50 minutes) with one retry, so a slow server
                // keeps the progress dialog up a long time before the timeout toast.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000000,
                        1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(SoloFaltasActivity.this).addRequestQueue(jsonRequest);
                // The returned value is not used; the outcome arrives through the Volley
                // callbacks.
                return "";

            }
        };
        salidatask.execute();
    }

    /**
     * Builds one Destinatario per student, with the display name "surname name" and the student id
     * in several fields, then hands the list to a new DestinatarioAdapter and updates the count
     * label.
     */
    private void loadDatos(ArrayList<EstudianteN> estsList) {
        if (estsList.size() > 0) {
            for(EstudianteN e : estsList){
                Destinatario des = new Destinatario(
                        e.getId_alu(), e.getApe_per() + " " + e.getNom_per(),
                        "", "", e.getNom_per(), e.getApe_per(), e.getId_alu(), "","",
                        e.getId_alu());
                estudiantes.add(des);
            }

            tv_estudiantes.setText("Numero de estudiantes("+estudiantes.size() + ")");
            dAdapter = new DestinatarioAdapter(SoloFaltasActivity.this, estudiantes);
            rv_listadest.setAdapter(dAdapter);
            dAdapter.notifyDataSetChanged();
            // Pre-checks each row whose student already has an entry in faltasList; setSelected
            // acts on the shared objects, which the adapter reads when it binds each row.
            for (Destinatario d : estudiantes) {
                for(Falta falta: faltasList){
                    if(falta.getId_alu().equals(d.getId_alu())) {
                        d.setSelected(true);
                    }
                }
            }
        }
    }
}
