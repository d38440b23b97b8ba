/*
 * Shows one attendance row per JornadaMat, with its hour label, optional start and end times, and
 * three radio buttons for absent, late and present. The choice lives in the model as three flags,
 * and each handler that sets a choice sets exactly one of them. onBindViewHolder rewrites the
 * radio states from those flags, so a recycled row never keeps another row's checks. It also
 * stores the row position as a tag on the radio group, which the radio click handlers read to find
 * the item to update. Callers read the flags from the shared list after the user is done.
 */
package com.example.asus.profesores.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.asus.profesores.R;
import com.example.asus.profesores.model.JornadaMat;

import java.util.ArrayList;
import java.util.List;

// Definición del adaptador para RecyclerView llamado JornadaAdapter
public class JornadaAdapter extends RecyclerView.Adapter<JornadaAdapter.ViewHolder>{

    /**
     * Mas información sobre esta implementación en la clase MessageAdapter
     * Revisar esa clase
     */

    private List<JornadaMat> jornadas;
    private Context ctx;
    private Boolean opts;
    private RadioButton lastCheckedRB = null;
    /**
     * The row click and the three radio listeners all write to the same list the adapter binds
     * from.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        Boolean opts;
        CardView cv;
        TextView hora, detalle;
        RadioButton absentRadio,lateRadio, okRadio;
        RadioGroup rg_asistenciaa;
        Context ctx;
        List<JornadaMat> jornadas = new ArrayList<>();

        public ViewHolder(View itemView, Context ctx, List<JornadaMat> jornadas) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.jornadas = jornadas;
            this.ctx = ctx;

            cv = (CardView)itemView.findViewById(R.id.cv);
            hora = (TextView)itemView.findViewById(R.id.hora_jor);
            detalle = (TextView)itemView.findViewById(R.id.detalle_jor);
            absentRadio = (RadioButton)itemView.findViewById(R.id.rb_faltaa);
            lateRadio = (RadioButton)itemView.findViewById(R.id.rb_retrasoo);
            okRadio = (RadioButton)itemView.findViewById(R.id.rb_nadaa);
            rg_asistenciaa = (RadioGroup)itemView.findViewById(R.id.rg_asistenciaa);
        }

        /**
         * A tap on the row outside the radios copies whichever radio is checked into the flags; if
         * none is checked, the flags stay as they were.
         */
        @Override
        public void onClick(View v) {
            int i = getAdapterPosition();
            if(absentRadio.isChecked()){
                jornadas.get(i).fsetSelected(true);
                jornadas.get(i).rsetSelected(false);
                jornadas.get(i).oksetSelected(false);
            }else if(lateRadio.isChecked()){
                jornadas.get(i).fsetSelected(false);
                jornadas.get(i).rsetSelected(true);
                jornadas.get(i).oksetSelected(false);
            }else if(okRadio.isChecked()){
                jornadas.get(i).fsetSelected(false);
                jornadas.get(i).rsetSelected(false);
                jornadas.get(i).oksetSelected(true);
            }

        }
    }

    /**
     * The context given here is used for the toasts that confirm each radio choice.
     */
    public JornadaAdapter(Context ctx, List<JornadaMat> jornadas){
        this.ctx = ctx;
        this.jornadas = jornadas;
    }

    @Override
    public int getItemCount() {
        return jornadas.size();
    }

    @Override
    public JornadaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.jornadas_list_row, parent, false);
        JornadaAdapter.ViewHolder viewHolder = new JornadaAdapter.ViewHolder(v, ctx, jornadas);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final JornadaAdapter.ViewHolder holder, final int position) {
        holder.hora.setText("Hora: "+jornadas.get(position).getDes_jhor());
        // A missing start time arrives as the text "null", and the detail line is then left blank
        // instead of printing it. For example, start "08:00" and end "08:45" give "Inicio: 08:00 -
        // Fin: 08:45".
        if (jornadas.get(position).getHor_ini().equals("null")){
            holder.detalle.setText("");
        }else{
            holder.detalle.setText("Inicio: "+jornadas.get(position).getHor_ini() + " - Fin: "+ jornadas.get(position).getHor_fin());
        }

        // The tag is reset on every bind because the holder is reused for other positions, and the
        // listeners below read it at click time.
        holder.rg_asistenciaa.setTag(position);
        // Checks absent first, then late, then present, so if several flags were set the earliest
        // wins; with none set, all three are cleared so a reused row shows no stale choice.
        if(jornadas.get(position).fgetSelected()){
            holder.absentRadio.setChecked(true);
            holder.lateRadio.setChecked(false);
            holder.okRadio.setChecked(false);
        }else if(jornadas.get(position).rgetSelected()){
            holder.absentRadio.setChecked(false);
            holder.lateRadio.setChecked(true);
            holder.okRadio.setChecked(false);
        }else if(jornadas.get(position).okgetSelected()){
            holder.absentRadio.setChecked(false);
            holder.lateRadio.setChecked(false);
            holder.okRadio.setChecked(true);
        }else{
            holder.absentRadio.setChecked(false);
            holder.lateRadio.setChecked(false);
            holder.okRadio.setChecked(false);
        }
        // Listeners are replaced on each bind; a click sets its own flag, clears the other two and
        // shows a short toast.
        holder.absentRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the tag instead of the captured position, so the update follows the item
                // this holder currently shows.
                Integer pos = (Integer)  holder.rg_asistenciaa.getTag();
                jornadas.get(pos).fsetSelected(true);
                jornadas.get(pos).rsetSelected(false);
                jornadas.get(pos).oksetSelected(false);
                Toast.makeText(ctx, "Mensaje: fal", Toast.LENGTH_SHORT).show();
            }
        });
        holder.lateRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer)  holder.rg_asistenciaa.getTag();
                jornadas.get(pos).fsetSelected(false);
                jornadas.get(pos).rsetSelected(true);
                jornadas.get(pos).oksetSelected(false);
                Toast.makeText(ctx, "Mensaje: re", Toast.LENGTH_SHORT).show();
            }
        });
        holder.okRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer)  holder.rg_asistenciaa.getTag();
                jornadas.get(pos).fsetSelected(false);
                jornadas.get(pos).rsetSelected(false);
                jornadas.get(pos).oksetSelected(true);
                Toast.makeText(ctx, "Mensaje: ok", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
