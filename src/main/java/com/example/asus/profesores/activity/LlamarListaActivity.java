/*
 * Runs a roll call for one subject and date: students arrive through intent extras and are shown
 * one at a time, and the teacher marks each one as absent, late or present, with an hour count
 * from 1 to 10. The absences already recorded for the subject also arrive through the extras, and
 * that list is the working state shared by the methods. Leaving a student writes that student's
 * mark into the list through registrarEstudiante and actualizarArrayFaltas, and loadEstudiante
 * reads the list back to preset the controls for the next student. The finish button records the
 * student on screen, encodes every entry of the list as a string, and posts them all in one Volley
 * request; the screen closes when the server reports success.
 */
package com.example.asus.profesores.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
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
import com.example.asus.profesores.network.MySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LlamarListaActivity extends AppCompatActivity {
    /**
     * Students in display order; actual is the index of the one on screen.
     */
    private ArrayList<EstudianteN> estsList;
    /**
     * Working copy of the subject's absences: matching entries are changed in place, new ones are
     * appended, and the whole list is sent on finish.
     */
    private ArrayList<Falta> faltasMatList;
    private TextView tv_est;
    private ImageButton btn_mas,btn_menos;
    private TextView  tv_horas;
    private RadioButton rb_falta, rb_retraso, rb_ok;
    /**
     * Type code stored for the shown student when it was loaded ("t" absent, "p" late, "*"
     * present), or "" when there is none; registrarEstudiante compares the radio choice against it
     * to detect a change.
     */
    private String tipof_reg="";
    /**
     * ind is the index being saved, nuevo is the index to load next, and actual is the index on
     * screen.
     */
    private int ind=0,actual=0,nuevo=0;
    /**
     * horas is the value in the hour counter; horas_reg is the baseline that, together with
     * tipof_reg, tells whether the teacher edited the mark.
     */
    private int horas=1,horas_reg=1;
    private String fec_fal,cod_cur,cod_mat,materia;
    private ProgressDialog pDialog2;
    private String id_per,apiKey,db_name,url;
    SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_llamar_lista);
        tv_est=(TextView) findViewById(R.id.tv_est);
        TextView tv_materia=(TextView) findViewById(R.id.tv_materia);
        TextView tv_fecha=(TextView) findViewById(R.id.tv_fecha);
        tv_horas=(TextView) findViewById(R.id.tv_horas);
        ImageButton btn_ant=(ImageButton) findViewById(R.id.btn_ant);
        btn_mas=(ImageButton) findViewById(R.id.btn_mas);
        btn_menos=(ImageButton) findViewById(R.id.btn_menos);
        ImageButton btn_sig=(ImageButton) findViewById(R.id.btn_sig);
        Button btn_terminar=(Button) findViewById(R.id.btn_terminar);
        rb_falta=(RadioButton) findViewById(R.id.rb_falta);
        rb_retraso=(RadioButton) findViewById(R.id.rb_retraso);
        rb_ok=(RadioButton) findViewById(R.id.rb_nada);


        // Without extras only a toast is shown; estsList then stays null, so the check below
        // closes the screen.
        if(getIntent().getExtras()!=null){
            estsList=getIntent().getExtras().getParcelableArrayList("estudiantes");
            faltasMatList = getIntent().getExtras().getParcelableArrayList("faltasMat");
            cod_cur =getIntent().getExtras().getString("cod_cur");
            cod_mat=getIntent().getExtras().getString("cod_mat");
            fec_fal=getIntent().getExtras().getString("fec_fal");
            materia=getIntent().getExtras().getString("materia");
        }else{
            Toast.makeText(this, "No se enviaron datos para llamar lista",Toast.LENGTH_SHORT).show();
        }
        tv_materia.setText(materia);
        tv_fecha.setText("Fecha: "+fec_fal);
        tv_horas.setText(horas+" Falta(s)");

        SessionManager session = new SessionManager(getApplicationContext());
        sp=session.getVariables();
        // If a key is missing from preferences, the fallback text becomes the value and is sent as
        // is.
        apiKey=sp.getString("apiKey","Falta el APIKEY");
        db_name=sp.getString("db_name","Falta base datos");
        id_per=sp.getString("id_per","Falta id_per");
        url=sp.getString("url","Falta url");

        // loadEstudiante(0) and the buttons index estsList, so an empty or missing list ends the
        // activity here, and return keeps the listeners from being attached.
        if(estsList==null||estsList.size()==0){
            Toast.makeText(this, "No hay estudiantes registrados",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadEstudiante(actual);

        //Pasar a estudiante anterior
        btn_ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actual>0){
                    ind=actual;
                    nuevo=actual-1;
                    actual--;

                    // The student being left is saved against the state it was loaded with, and
                    // only then are the radio and the baselines reset. loadEstudiante overwrites
                    // them only when a recorded entry exists, so a student with no entry starts as
                    // present, with tipof_reg "" and the hour count carried over.
                    registrarEstudiante(ind);

                    rb_ok.setChecked(true);
                    // The baseline takes the current counter value, so it matches for a student
                    // whose hours are carried over.
                    horas_reg=horas;
                    tipof_reg="";
                    loadEstudiante(nuevo);
                }else if(actual==0){
                    Toast.makeText(LlamarListaActivity.this, "Es el primer estudiante", Toast.LENGTH_SHORT).show();
                }

            }
        });

        //Pasar a estudiante siguiente
        btn_sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index size-1 has no next student; with 3 students, actual stops at 2.
                if(actual==estsList.size()-1){
                    Toast.makeText(LlamarListaActivity.this, "Es el último estudiante", Toast.LENGTH_SHORT).show();
                }else if(actual<estsList.size()){
                        ind=actual;
                        nuevo=actual+1;
                        actual++;

                        registrarEstudiante(ind);
                        rb_ok.setChecked(true);
                        horas_reg=horas;
                        tipof_reg="";
                        loadEstudiante(nuevo);
                }
            }
        });

        //horas--
        btn_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter never goes below 1 hour.
                if(horas>1){
                    horas--;
                    tv_horas.setText(horas+" Falta(s)");
                }
            }
        });

        //horas++
        btn_mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter never goes above 10 hours.
                if(horas<10){
                    horas++;
                    tv_horas.setText(horas+" Falta(s)");
                }
            }
        });

        btn_terminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The student on screen has not been saved by a navigation click, so it is
                // registered here before the list is encoded.
                registrarEstudiante(actual);
                if(faltasMatList.size()>0){
                    String[]faltas=new String[faltasMatList.size()];
                    int i=0;
                    for(Falta f:faltasMatList){
                        // Each entry becomes id_hours_type; for example, id 15 with 2 hours late
                        // gives "15_2_p".
                        faltas[i]=f.getId_alu()+"_"+f.getNum_hor()+"_"+f.getTip_fal();
                        i++;
                    }
                    // The count is sent so the server knows how many indexed faltae fields to
                    // read.
                    guardarFalta(fec_fal,faltas,faltasMatList.size());
                }else{
                    // With no entries at all, nothing is sent and the screen simply closes.
                    finish();
                }
            }
        });
    }

    // Pasa a faltasMatList la falta marcada para el estudiante ind
    private void registrarEstudiante(int ind) {
        // Absent or late is written only when the loaded type differs or the hours changed, and
        // present only when a "p" or "t" entry exists to clear. For example, with a loaded "p" of
        // 2 hours, choosing absent with 2 hours gives "p"≠"t", so the entry is rewritten; choosing
        // present with no entry writes nothing. Every mark made here is stored as "injust".
        if(rb_falta.isChecked()){
            if(!tipof_reg.equals("t")||horas_reg!=horas){
                actualizarArrayFaltas(estsList.get(ind).getId_alu(),cod_cur,cod_mat,fec_fal,horas,"injust","t");
            }
        }else if(rb_retraso.isChecked()){
            if(!tipof_reg.equals("p")||horas_reg!=horas){
                actualizarArrayFaltas(estsList.get(ind).getId_alu(),cod_cur,cod_mat,fec_fal,horas,"injust","p");
            }
        }else if(rb_ok.isChecked()){
            if(tipof_reg.equals("p")||tipof_reg.equals("t")){
                actualizarArrayFaltas(estsList.get(ind).getId_alu(),cod_cur,cod_mat,fec_fal,horas,"injust","*");
            }
        }
    }

    /**
     * Updates the first entry whose id matches the student. Present ("*") keeps the entry but
     * resets it to 1 hour, so the server still receives the change; any other type overwrites both
     * hours and type. An existing entry keeps its justification, because just_fal is used only for
     * new entries.
     */
    private void actualizarArrayFaltas(String id_alu,String cod_cur,String cod_mat,String fec_fal,int horas,String just_fal,String tip_fal){
        boolean existe=false;
        Iterator <Falta> it = faltasMatList.iterator();
        while (it.hasNext()){
            Falta f=it.next();
            if(f.getId_alu().equals(id_alu)){
                //Si hay asistencia completa -> marcarla con una hora
                if(tip_fal.equals("*")){
                    f.setTip_fal(tip_fal);
                    f.setNum_hor("1");
                    existe=true;
                    break;
                }else{
                    //Actualizar
                    f.setNum_hor(String.valueOf(horas));
                    f.setTip_fal(tip_fal);
                    existe=true;
                    break;
                }
            }
        }
        //Si se necesita ingreso de falta.
        if(!existe&&!tip_fal.equals("*")){
            Falta fnueva=new Falta(id_alu,cod_cur,cod_mat,fec_fal,String.valueOf(horas),just_fal,tip_fal);
            faltasMatList.add(fnueva);
        }
    }

    /**
     * Shows a non-cancellable dialog, then builds and enqueues the request inside an AsyncTask.
     * doInBackground only enqueues and returns "", so the outcome arrives later through the
     * listeners, which Volley by default delivers on the main thread.
     */
    private void guardarFalta(final String fec_fal,final String[] faltas,final int tam){

        pDialog2 = new ProgressDialog(this);
        pDialog2.setMessage("Actualizando faltas...");
        pDialog2.setCancelable(false);

        pDialog2.show();

        AsyncTask<String, String, String> guardatask=new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                String urlf="https://"+url+"/SapredAPI/v1/index.php/registro/falta/estudiante";

                StringRequest jsonRequest = new StringRequest(Request.Method.POST, urlf,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try{
                                    // The dialog is dismissed before parsing, so it closes even if
                                    // the body is not valid JSON; in that case only a stack trace
                                    // is printed and the screen stays open.
                                    pDialog2.dismiss();
                                    JSONObject jsonObject=new JSONObject(response);
                                    // getString turns a JSON boolean true into the text "true", so
                                    // both a boolean and a string value match. On an error the
                                    // screen stays open and the teacher can press finish again.
                                    if("true".equals(jsonObject.getString("error"))){
                                        Toast.makeText(LlamarListaActivity.this, "Error: "+jsonObject.getString("message"),Toast.LENGTH_LONG).show();
                                    }else{
                                        Toast.makeText(LlamarListaActivity.this, jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }catch(JSONException e){
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each Volley failure type gets its own message. The list is not cleared,
                        // so pressing finish again resends every entry.
                        if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "No hay acceso a internet, revisa tu conexión!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error de servidor", Toast.LENGTH_SHORT).show();
                        }

                        else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Acceso denegado, API KEY invalido", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Parsing error! Please try again after some time!!",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "NoConnectionError",
                                    Toast.LENGTH_SHORT).show();
                        } else if (error instanceof TimeoutError) {
                            Toast.makeText(getApplicationContext(),
                                    "Termino el tiempo de ejecucion, revisa tu conexion", Toast.LENGTH_SHORT)
                                    .show();
                        }
                        pDialog2.dismiss();

                    }

                }) {

                    //This is for Headers If You Needed

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The key is sent as the whole header value, with no scheme prefix.
                        headers.put("Authorization", apiKey);
                        return headers;
                    }
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> parameters = new HashMap<>();

                        parameters.put("cod_mat",cod_mat);
                        parameters.put("cod_cur",cod_cur);
                        parameters.put("fec_fal",fec_fal);
                        // tam and the faltaeN keys let the server rebuild the array; with 3
                        // entries the keys are faltae0 to faltae2 and tam is "3".
                        parameters.put("tam",String.valueOf(tam));
                        parameters.put("db_name", db_name);
                        for(int i=0;i<tam;i++){
                            parameters.put("faltae"+i,faltas[i]);
                        }

                        return checkParams(parameters);
                    }

                    // Replaces null values, for example a cod_mat missing from the extras, with
                    // "". Replacing the value of an existing key is not a structural change, so
                    // the iteration is not disturbed.
                    private Map<String, String> checkParams(Map<String, String> map){
                        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
                        while(it.hasNext()){
                            Map.Entry<String, String> pairs = it.next();
                            if(pairs.getValue()==null){
                                map.put(pairs.getKey(), "");
                            }
                        }
                        return map;
                    }
                };
                //This is for Retry Policy if You Needed
                jsonRequest.setRetryPolicy(new DefaultRetryPolicy(3000000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance(LlamarListaActivity.this).addRequestQueue(jsonRequest);
                return "";
            }
        };
        guardatask.execute();
    }
    private void loadEstudiante(int i){
        // Callers keep i within the list: 0 in onCreate, or the index from a bounds-checked
        // button.
        EstudianteN est=estsList.get(i);
        tv_est.setText("Alumno: "+est.getNombre()+"\nCodigo: "+est.getId_alu());
        // The scan stops at the first entry for the student. Each entry that does not match
        // re-enables the controls before that point, which clears a lock left by the previous
        // student.
        Iterator <Falta> it = faltasMatList.iterator();
        while (it.hasNext()){
            Falta f=it.next();
            if(est.getId_alu().equals(f.getId_alu())){
                Toast.makeText(this, "Tiene retraso ó falta registrada", Toast.LENGTH_SHORT).show();
                tipof_reg=f.getTip_fal();
                if(tipof_reg.equals("t")){
                    rb_falta.setChecked(true);
                }else if(tipof_reg.equals("p")){
                    rb_retraso.setChecked(true);
                }else if(tipof_reg.equals("*")){
                    rb_ok.setChecked(true);
                }
                // Both values take the stored hours, so an untouched mark is not written back.
                // num_hor must be numeric, or parseInt throws NumberFormatException.
                horas=horas_reg=Integer.parseInt(f.getNum_hor());
                tv_horas.setText(horas_reg+" Falta(s)");
                // A justified entry ("just") locks the controls. The type and hours then stay as
                // loaded, so registrarEstudiante writes nothing for that student.
                boolean libre=!f.getJus_fal().equals("just");
                rb_retraso.setEnabled(libre);
                rb_falta.setEnabled(libre);
                rb_ok.setEnabled(libre);
                btn_mas.setEnabled(libre);
                btn_menos.setEnabled(libre);
                break;
            }else{
                rb_retraso.setEnabled(true);
                rb_falta.setEnabled(true);
                rb_ok.setEnabled(true);
                btn_mas.setEnabled(true);
                btn_menos.setEnabled(true);
            }
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Closes the dialog when the activity leaves the foreground so no window stays attached to
        // it; the request may still be running.
        if (pDialog2 != null && pDialog2.isShowing()) {
            pDialog2.dismiss();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The same check as in onPause, for an activity destroyed while the dialog is still
        // showing.
        if (pDialog2 != null && pDialog2.isShowing()) {
            pDialog2.dismiss();
        }
    }
}
