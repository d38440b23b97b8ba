/*
 * Lets a teacher enter one grade per student for a single assessment instance, stepping through
 * the students received in the intent and posting every grade to the REST API at the end. Start-up
 * is a chain of Volley calls: onCreate calls loadVariables, whose success handler reads the
 * grading mode and scale and then calls loadNotasCurso, whose success handler configures the input
 * field through cargar and shows the current student. notaList is the shared in-memory store:
 * loaded from the server, updated by actualizarArrayNotas whenever the teacher leaves a student,
 * and serialized by the finish button into guardarNota.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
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

public class EvalEstudianteActivity extends AppCompatActivity {
    private SessionManager session;
    private String apiKey;
    private String id_per;
    private String usuario_id;
    private String url;
    /**
     * Filled only in "cualitativa" mode by loadVariables; each entry pairs a letter (let_val) with
     * min and max bounds, used to turn a typed letter into the stored min value and a stored value
     * back into a letter.
     */
    private List<TipValora> tipValoraList;
    /**
     * One Nota per student that has a loaded or typed grade, matched by id_alu; it starts empty so
     * actualizarArrayNotas works before the server grades arrive, and loadNotasCurso replaces it
     * when its request succeeds.
     */
    private List<Nota> notaList = new ArrayList<>();
    /**
     * pDialog2 belongs to loadVariables, pDialog3 to loadNotasCurso and pDialog4 to guardarNota;
     * they are fields so onPause and onDestroy can dismiss any that are still showing.
     */
    private ProgressDialog pDialog2,pDialog3,pDialog4;
    SharedPreferences sp;
    private Instancia instancia;
    private String des_inst,cod_inst,cod_cur,cod_mat,id_peri;
    private String db_name;
    /**
     * Either "cualitativa" or "cuantitativa", set by loadVariables; it stays null until that
     * response arrives, and the click handlers put the constant first in equals so a null value
     * just skips their branches.
     */
    private String tipo_evaluacion;
    /**
     * Set only in "cuantitativa" mode from the NOTA_MAXIMA and NOTA_MINIMA server variables and
     * handed to InputFilterMinMax in cargar; they stay null if the server omits either variable.
     */
    public Double rng_max,rng_min;
    private TextView tv_eval,tv_est;
    private ImageButton btn_ant,btn_sig;
    private EditText et_nota;
    private Button btn_finalizar;
    private ArrayList<EstudianteN> estsList;
    /**
     * actual is the index in estsList of the student on screen; on navigation ind receives the
     * index being saved and nuevo the index to show next.
     */
    private int ind=0,actual=0,nuevo=0;
    private String bd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_estudiante);
        tv_eval = (TextView) findViewById(R.id.tv_eval);
        tv_est = (TextView) findViewById(R.id.tv_estudiante);
        btn_ant = (ImageButton) findViewById(R.id.btn_ant);
        btn_sig = (ImageButton) findViewById(R.id.btn_sig);
        et_nota = (EditText) findViewById(R.id.et_nota);
        btn_finalizar = (Button) findViewById(R.id.btn_fin);

        // Both the instance and the student list arrive as Parcelables; the instance code copied
        // into cod_inst tags every grade created on this screen.
        if (getIntent().getExtras() != null) {
            //Extraer datos del intent recibido
            this.instancia = getIntent().getExtras().getParcelable("instancia");
            estsList=getIntent().getExtras().getParcelableArrayList("estudiantes");
            this.des_inst=instancia.getDes_ins();
            this.cod_inst=instancia.getCod_ins();
            tv_eval.setText("Instancia: "+des_inst);

        }else {
            Toast.makeText(this, "No se enviaron datos de estudiante", Toast.LENGTH_LONG).show();
        }
        //session manager para obtener variables apiKey y url
        session = new SessionManager(getApplicationContext());
        sp = session.getVariables();
        //cargar variables del shared preferences
        apiKey = sp.getString("apiKey", "Falta el APIKEY");
        bd =  sp.getString("bd", "Falta bd");
        id_per = sp.getString("id_per", "Falta id_per");
        usuario_id = sp.getString("usuario_id", "Falta usuario_id");
        db_name =sp.getString("db_name", "Falta base datos");
        url = sp.getString("url", "url");

        // Course, subject and period codes select which grades loadNotasCurso fetches and are sent
        // again by guardarNota.
        this.cod_cur =sp.getString("cod_cur", "No cod_cur");
        this.cod_mat =sp.getString("cod_mat", "No cod_mat");
        this.id_peri =sp.getString("id_peri", "No id_peri");

        // Starts the load chain; grades and field setup only happen once this request succeeds.
        loadVariables();

        // Saves whatever is in the field for the current student, then moves one student back; the
        // grade is committed only here, on the next button or on finish, never while typing.
        btn_ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actual>0){
                    // Numeric mode stores the typed text unchanged; actual is decremented before
                    // the save, but the save uses ind, which still holds the old index.
                    if ("cuantitativa".equals(tipo_evaluacion)){
                        ind=actual;
                        nuevo=actual-1;
                        actual--;
                        actualizarArrayNotas(ind,cod_inst,et_nota.getText().toString());

                    }else if (("cualitativa".equals(tipo_evaluacion))){
                        // Letter mode looks the typed letter up in tipValoraList and stores that
                        // entry's min bound rather than the letter; for example if letter "A" has
                        // min "9.00", the student's Nota holds "9.00".
                        String nota="";
                        boolean ban=false;
                        if (et_nota.getText().length()>0){
                            for (TipValora tv:tipValoraList){
                                if (tv.getLet_val().equals(et_nota.getText().toString())){
                                    nota=tv.getMin();
                                    ban=true;
                                    break;
                                }
                            }
                            // For a letter that matches no entry, only the toast is shown: ind,
                            // nuevo and actual are not updated and nothing is saved.
                            if (!ban){
                                Toast.makeText(EvalEstudianteActivity.this, "El valor que desea ingresar es incorrecto", Toast.LENGTH_SHORT).show();

                            }else {
                                ind=actual;
                                nuevo=actual-1;
                                actual--;
                                Log.d("nota",nota+"--"+cod_inst+" est"+estsList.get(ind).getId_alu());
                                actualizarArrayNotas(ind,cod_inst,nota);
                            }

                        }else{
                            ind=actual;
                            nuevo=actual-1;
                            actual--;
                            actualizarArrayNotas(ind,cod_inst,et_nota.getText().toString());
                        }
                    }
                    // The field is cleared before loadEstudiante because loadEstudiante writes the
                    // field only when it finds a grade for the new student; without this the
                    // previous student's text would remain.
                    et_nota.setText("");
                    loadEstudiante(nuevo);
                }else if (actual==0){
                    Toast.makeText(EvalEstudianteActivity.this, "Es el primer estudiante", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Mirror of the back button moving forward; the first branch stops at the last index, e.g.
        // with 5 students and actual 4 only the toast appears.
        btn_sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actual==estsList.size()-1){
                    Toast.makeText(EvalEstudianteActivity.this, "Es el ultimo estudiante", Toast.LENGTH_SHORT).show();

                }else if (actual<estsList.size()){

                    if ("cuantitativa".equals(tipo_evaluacion)){
                        ind=actual;
                        nuevo=actual+1;
                        actual++;
                        actualizarArrayNotas(ind,cod_inst,et_nota.getText().toString());

                    }else if (("cualitativa".equals(tipo_evaluacion))){
                        String nota="";
                        boolean ban=false;
                        if (et_nota.getText().length()>0){
                            for (TipValora tv:tipValoraList){
                                if (tv.getLet_val().equals(et_nota.getText().toString())){
                                    nota=tv.getMin();
                                    ban=true;
                                    break;
                                }
                            }
                            if (!ban){
                                Toast.makeText(EvalEstudianteActivity.this, "El valor que desea ingresar es incorrecto", Toast.LENGTH_SHORT).show();

                            }else {
                                ind=actual;
                                nuevo=actual+1;
                                actual++;
                                actualizarArrayNotas(ind,cod_inst,nota);
                            }

                        }else{
                            ind=actual;
                            nuevo=actual+1;
                            actual++;
                            actualizarArrayNotas(ind,cod_inst,et_nota.getText().toString());
                        }
                    }
                    et_nota.setText("");
                    loadEstudiante(nuevo);
                }

            }
        });

        // Commits the on-screen value for the current student, then sends every grade held in
        // notaList in one request.
        btn_finalizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The value still in the field has not been saved yet, since saving normally
                // happens only when leaving a student, so it is processed here before sending.
                String nota=et_nota.getText().toString();
                // A letter is converted to its min bound; an invalid letter returns before
                // anything is saved or sent so the teacher can correct it, while an empty field
                // skips the lookup and clears the grade.
                if ("cualitativa".equals(tipo_evaluacion) && nota.length()>0){
                    boolean ban=false;
                    for (TipValora tv:tipValoraList){
                        if (tv.getLet_val().equals(nota)){
                            nota=tv.getMin();
                            ban=true;
                            break;
                        }
                    }
                    if (!ban){
                        Toast.makeText(EvalEstudianteActivity.this, "El valor que desea ingresar es incorrecto", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                actualizarArrayNotas(actual,cod_inst,nota);
                // notaList is empty when the server had no grades for this instance and nothing
                // was typed, in which case there is nothing to send.
                if (notaList.size()>0){
                    //si existe registro de notas
                    String[] notas=new String[notaList.size()];
                    int i=0;
                    //asignar todas las notas de los estudiantes al arreglo
                    for (Nota n:notaList){
                        // Each grade becomes "id_alu_cod_ins_nota"; for example id_alu "15",
                        // cod_ins "3" and nota "8.5" give "15_3_8.5". An empty grade gives a
                        // trailing underscore, as in "15_3_".
                        notas[i]=n.getId_alu()+"_"+n.getCod_ins()+"_"+n.getNota();
                        i++;
                    }
                    //mandar al metodo para actualizar
                    guardarNota(cod_cur,cod_mat,id_peri,usuario_id,notas,notaList.size());
                }else {
                    //si no hay registro de notas que simplemente se finalize el activity
                    finish();
                }
            }
        });

    }

    /*
     METODOS
     */
    private void actualizarArrayNotas(int ind,String cod_inst,String nota ) {
        //primero verifica si ya existe una nota de este estudiante en la lista
        boolean existe=false;
        // Overwrites the grade of an existing entry for the student at index ind (both branches
        // below store the given value, including ""); only when no entry exists is a new Nota
        // appended, and then only for a non-empty value. So an empty grade reaches the server only
        // for a student who already had an entry.
        for (Nota f:notaList){
            if (f.getId_alu().equals(estsList.get(ind).getId_alu())){
                if (nota.equals("")){
                   //quiere decir que queria borrar la nota que antes no estaba vacia
                    f.setNota("");
                    existe=true;
                }else{
                    //quiere decir que le cambio el valor de la nota ya diferente a vacio
                    f.setNota(nota);
                    existe=true;
                }

                break;
            }
        }
        // A student with no entry and an empty field gets no entry at all, keeping notaList
        // limited to students that have or had a grade.
        if (!existe){
            //si no existe la agrega como un objeto del tipo Nota a la lista de notas
            if (!nota.equals("")){
                Nota nnueva = new Nota(cod_inst,nota,estsList.get(ind).getId_alu());
                notaList.add(nnueva);
            }
        }

    }

    //cargar las notas correspondientes al curso y materia
    private void loadNotasCurso(String cod_cur,String cod_mat,String id_per,String cod_ins){
        // Path segments go course, subject, period, instance code and finally db_name;
        // loadVariables passes the instance code taken from the intent.
        String url2 ="https://"+url+"/SapredAPI/v1/index.php/notas/curso/profesor/"+
                cod_cur+
                "/"+cod_mat+"/"+id_per+"/"+cod_ins+"/"+db_name;
        // The dialog is not cancelable, so the screen is blocked until the success or error
        // listener dismisses it.
        pDialog3 = new ProgressDialog(this);
        pDialog3.setMessage("Cargando notas...");
        pDialog3.setCancelable(false);
        pDialog3.show();
        JsonObjectRequest jsonRequest= new JsonObjectRequest(Request.Method.GET, url2, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // The body carries its own "error" flag; when it is not taken as true, the
                    // "notas" array is read.
                    if(jsonObject.getString("error")=="true"){
                        Toast.makeText(EvalEstudianteActivity.this, ""+jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                    }else {
                        //extrae las notas de la base de datos para ponerlas en la lista de notas
                        JSONArray notas=response.getJSONArray("notas");
                        // The list is replaced rather than merged, so entries created before this
                        // response are discarded.
                        notaList =new ArrayList<>();
                        if (notas.length()>0){
                            notaList =new ArrayList<>();
                            for (int i=0;i<notas.length();i++){
                                JSONObject tipo=notas.getJSONObject(i);

                                // Nota takes cod_ins, nota and id_alu in that order, the same
                                // order actualizarArrayNotas uses.
                                Nota n=new Nota(tipo.getString("cod_ins"),tipo.getString("nota"),
                                        tipo.getString("id_alu"));
                                notaList.add(n);
                            }
                        }
                    }
                    //configura el edittext y muestra el estudiante actual
                    cargar();
                    // cargar and loadEstudiante both read tipo_evaluacion, and in letter mode
                    // tipValoraList, which loadVariables filled before it issued this request.
                    loadEstudiante(actual);
                    pDialog3.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each Volley error type gets its own message; the dialog is dismissed after the
                // checks whatever the type.
                if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Error de servidor cargando nota", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "NoConnectionError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getApplicationContext(),
                            "El tiempo de conexion termino! revisa tu conexion.", Toast.LENGTH_SHORT).show();
                }

                pDialog3.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The API key read from the shared preferences is sent as the Authorization header
                // on this request.
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        // Volley's DefaultRetryPolicy takes the initial timeout in milliseconds (50000 here), the
        // retry count (3) and the backoff multiplier.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getApplicationContext()).addRequestQueue(jsonRequest);
    }

    //metodo para guardar las notas
    private void guardarNota(final String cod_cur, final String cod_mat, final String id_per,
                             final String id_usuario,final String[] notas,final int tam){
        // Shows a blocking dialog, then sends all grades as one form POST; the activity closes
        // only when the response reports success.
        pDialog4 = new ProgressDialog(this);
        pDialog4.setMessage("Actualizando notas...");
        pDialog4.setCancelable(false);
        pDialog4.show();

        // doInBackground only builds and enqueues the Volley request; the result is handled by the
        // Volley listeners below, not by this task.
        final AsyncTask<String, String, String> guardatask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(final String... params) {
                String urlRegCli = "https://"+url+"/SapredAPI/v1/index.php/actualizar/nota/individual/estudiante";
                StringRequest jsonRequest = new StringRequest(Request.Method.POST, urlRegCli, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Dismissed before parsing so the dialog goes away even if the body is
                            // not valid JSON.
                            pDialog4.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("error") == "true") {
                                Toast.makeText(EvalEstudianteActivity.this, "Error: "+jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(EvalEstudianteActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                // On success the screen closes; on a reported error it stays open
                                // with notaList intact so the same grades can be sent again.
                                finish();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Error de servidor", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "NoConnectionError", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(),
                                    "Termino el tiempo de ejecucion, revisa tu conexion", Toast.LENGTH_SHORT).show();
                        }

                        pDialog4.dismiss();
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Authorization", apiKey);
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams(){
                        // Fixed keys identify course, subject, period, user and database, plus tam
                        // and one key per grade, notae0 up to notae(tam-1); with tam 3 the keys
                        // are notae0, notae1 and notae2.
                        Map<String,String> parameters = new HashMap<String, String>();
                        parameters.put("cod_mat", cod_mat);
                        parameters.put("cod_cur", cod_cur);
                        parameters.put("id_peri", id_per);
                        parameters.put("id_usu", id_usuario);
                        parameters.put("tam", String.valueOf(tam));
                        parameters.put("db_name", db_name);
                        for (int i=0;i<tam;i++) {
                            parameters.put("notae" + i, notas[i]);
                        }
                        // checkParams replaces null values, such as a string never set, with ""
                        // before Volley encodes the form.
                        return checkParams(parameters);
                    }
                    private Map<String, String> checkParams(Map<String, String> map){
                        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();

                        while(it.hasNext()){

                            Map.Entry<String, String> pairs = it.next();

                            // Putting a new value under a key that already exists does not change
                            // the map's structure, so the entry-set iterator stays valid during
                            // the loop.
                            if(pairs.getValue()==null){
                                map.put(pairs.getKey(), "");

                            }
                        }
                        return map;
                    }
                };

                // 3000000 ms is the initial timeout, with Volley's default retry count and backoff
                // multiplier.
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                        3000000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(EvalEstudianteActivity.this).addRequestQueue(jsonRequest);

                return "";
            }

        };
        // Runs the task, which immediately enqueues the request and returns "".
        guardatask.execute();
    }

    //cargar la vista con el estudiante
    private void loadEstudiante(int ind){
        // Shows the name and code of the student at index ind and, when notaList has a grade for
        // that id_alu, writes it into the field: raw in numeric mode, or in letter mode converted
        // by getLetVal from its first three characters.
        EstudianteN est=estsList.get(ind);
        tv_est.setText("Alumno: "+est.getNombre()+"\nCodigo: "+est.getId_alu());
        for (Nota n:notaList){
            if (est.getId_alu().equals(n.getId_alu())){
                if (tipo_evaluacion.equals("cuantitativa")){
                    et_nota.setText(n.getNota());
                    break;
                }else if (tipo_evaluacion.equals("cualitativa")) {
                    // Stored letter-mode values are expected to have at least three characters;
                    // for example "9.00" is cut to "9.0" and shown as the letter whose range
                    // contains 9.0, while an empty stored grade shows as empty.
                    et_nota.setText(n.getNota().isEmpty() ? "" : getLetVal(n.getNota().substring(0,3)));
                    break;
                }
            }
        }
    }

    //cargar a las variables (valoraciones de la nota)
    private void loadVariables(){
        // Reads the grading mode of database db_name: the letter scale in "cualitativa" mode, or
        // the numeric range in "cuantitativa" mode.
        String url2 ="https://"+url+"/SapredAPI/v1/index.php/nota/maxmin/"+db_name;
        pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Consultando variables...");
        pDialog2.setCancelable(false);
        pDialog2.show();
        JsonObjectRequest jsonRequest= new JsonObjectRequest(Request.Method.GET, url2, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Dismissed before parsing, so the dialog closes even when the response cannot
                    // be read.
                    pDialog2.dismiss();
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if(jsonObject.getString("error")=="true"){
                        Toast.makeText(EvalEstudianteActivity.this, ""+jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                    }else {
                        //extrae el tipo de evaluacion y sus valoraciones o rangos
                        if (jsonObject.getString("tipo_evaluacion").equals("cualitativa")){

                            tipo_evaluacion=jsonObject.getString("tipo_evaluacion");
                            JSONArray tipos=response.getJSONArray("tipvalora");
                            tipValoraList =new ArrayList<>();
                            if (tipos.length()>0){
                                for (int i=0;i<tipos.length();i++){
                                    JSONObject tipo=tipos.getJSONObject(i);

                                    // TipValora takes max, min, id_val, des_val and let_val in
                                    // that order; getLetVal later reads min, max and let_val.
                                    TipValora t=new TipValora(tipo.getString("max"),tipo.getString("min"),
                                        tipo.getString("id_val"),tipo.getString("des_val"),
                                        tipo.getString("let_val"));
                                    tipValoraList.add(t);
                                }
                            }
                        }else if (jsonObject.getString("tipo_evaluacion").equals("cuantitativa")){
                            //extrae la nota maxima y minima
                            tipo_evaluacion=jsonObject.getString("tipo_evaluacion");
                            // Only the variables named NOTA_MAXIMA and NOTA_MINIMA are read; any
                            // other entry in "varnotas" is ignored.
                            JSONArray vars=response.getJSONArray("varnotas");

                            if (vars.length()>0){
                                for (int i=0;i<vars.length();i++){
                                    JSONObject var=vars.getJSONObject(i);

                                    if (var.getString("nom_var").equals("NOTA_MAXIMA")){
                                        rng_max = Double.parseDouble(var.getString("val_var"));
                                    }else if (var.getString("nom_var").equals("NOTA_MINIMA")){
                                        rng_min = Double.parseDouble(var.getString("val_var"));
                                    }
                                }
                            }
                        }
                        // Runs only when the response's error flag is not taken as true, so the
                        // grades are fetched after the mode and scale are known.
                        loadNotasCurso(cod_cur,cod_mat,id_peri,instancia.getCod_ins());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof NetworkError) {
                    Toast.makeText(EvalEstudianteActivity.this,
                            "No hay acceso a internet, revisa tu conexión!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(EvalEstudianteActivity.this, "Error de servidor", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(EvalEstudianteActivity.this, "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(EvalEstudianteActivity.this,
                            "Parsing error! Please try again after some time!!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NoConnectionError) {
                    Toast.makeText(EvalEstudianteActivity.this,
                            "NoConnectionError", Toast.LENGTH_SHORT).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(EvalEstudianteActivity.this,
                            "El tiempo de conexion termino! revisa tu conexion.", Toast.LENGTH_SHORT).show();
                }

                pDialog2.dismiss();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", apiKey);
                return headers;
            }
        };
        // Same timeout and retry settings as loadNotasCurso.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                50000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MySingleton.getInstance(this).addRequestQueue(jsonRequest);
    }
    //cargara las configuraciones para el edittext
    private void cargar(){
        // Sets up the field for the mode loaded by loadVariables; it is called once per successful
        // grade load, after tipo_evaluacion is set.
        if (tipo_evaluacion.equals("cualitativa")){
            et_nota.setInputType(InputType.TYPE_CLASS_TEXT);
            // setFilters replaces any earlier filters; letter mode allows at most two characters.
            et_nota.setFilters(new InputFilter[] { new InputFilter.LengthFilter(2) });
            et_nota.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                // setText in afterTextChanged puts the cursor back at the start, so this moves it
                // to the end after each change.
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    //mantiene el cursor al final del texto
                    et_nota.setSelection(et_nota.getText().toString().length());
                }

                @Override
                public void afterTextChanged(Editable et) {
                    String s = et.toString();
                    //El metodo se ejecuta cuando se completo el cambio en el texto introducido
                    //con este codigo garantizamos que lo introducido siempre sea en mayusculas
                    if (!s.equals(s.toUpperCase())) {
                        s = s.toUpperCase();
                        // setText fires the watcher again, but the text is then already upper
                        // case, so the if fails and the recursion stops after one pass.
                        et_nota.setText(s);
                    }
                }
            });
        }else if (tipo_evaluacion.equals("cuantitativa")){
            // Digits with an optional decimal point, for numeric grades.
            et_nota.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The range loaded from NOTA_MINIMA and NOTA_MAXIMA goes to InputFilterMinMax, and the
            // field is limited to three characters, e.g. "9.5" or "10".
            et_nota.setFilters(new InputFilter[]{ new InputFilterMinMax(rng_min, rng_max),new InputFilter.LengthFilter(3)});
        }
    }

    /**
     * Returns the letter of the first tipValoraList entry whose range contains nota, with both
     * bounds inclusive; for example bounds "7.00" and "8.99" become 7.0 and 8.9, so nota "8.5"
     * matches. Returns "" when no range matches.
     */
    private  String getLetVal(String nota){
        //este metodo me retornara la valoracion de la nota en letras el valor obtenido

        String valoracion="";
        for (TipValora tv:tipValoraList){
            // Both bounds are cut to three characters, the same length loadEstudiante cuts stored
            // grades to, so value and bounds compare at the same precision.
            String min=tv.getMin().substring(0,3);
            String max=tv.getMax().substring(0,3);
            double numMin=Double.parseDouble(min);
            double numMax=Double.parseDouble(max);
            double notaAlu=Double.parseDouble(nota);
            if (notaAlu>=numMin){
                if (notaAlu<=numMax){
                    valoracion=tv.getLet_val();
                    break;
                }

            }
        }
        return valoracion;
    }
    /**
     * Dismisses any progress dialog still showing so it does not stay attached to a window that is
     * going away.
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
     * Repeats the onPause cleanup for any dialog still showing when the activity is destroyed.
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
