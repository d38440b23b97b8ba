/*
 * Lists Destinatario rows, each with a name, an optional detail line and a checkbox that mirrors
 * the row object's selected flag. The adapter and every ViewHolder hold the same list passed in,
 * so toggling a row changes the objects the owner of that list reads later. A row can be toggled
 * two ways: tapping the checkbox flips the flag for the position stored in its tag, and tapping
 * the rest of the row flips the flag for the holder's adapter position and then updates the
 * checkbox.
 */
package com.example.asus.profesores.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.asus.profesores.R;
import com.example.asus.profesores.model.Destinatario;

import java.util.ArrayList;
import java.util.List;

public class DestinatarioAdapter extends RecyclerView.Adapter<DestinatarioAdapter.ViewHolder>{

    private List<Destinatario> destinatarios;
    private Context ctx;
    private Boolean opts;

    public DestinatarioAdapter(Context ctx, List<Destinatario> destinatarios){
        this.ctx = ctx;
        this.destinatarios = destinatarios;
    }

    @Override
    public int getItemCount() {
        return this.destinatarios.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.destinatario_list_row, parent, false);
        return new ViewHolder(v, ctx,destinatarios);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.nombre.setText(destinatarios.get(position).getApe_per() + " " + destinatarios.get(position).getNom_per());
        // A cargo holding the literal text "null" is shown as an empty detail line.
        if(destinatarios.get(position).getCargo().equals("null")){
            holder.detalle.setText("");
        }else {
            holder.detalle.setText(destinatarios.get(position).getCargo());
        }
        // The checkbox is set from the model on every bind, so a recycled row does not carry over
        // the previous row's check.
        holder.cb.setChecked(destinatarios.get(position).getSelected());
        // The tag is reset on every bind, so the listener below finds the position this holder
        // shows now, not the one it showed when created.
        holder.cb.setTag   (position);

        holder.cb.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer pos = (Integer) holder.cb.getTag();
                if (destinatarios.get(pos).getSelected()) {
                    destinatarios.get(pos).setSelected(false);
                }else {
                    destinatarios.get(pos).setSelected(true);
                }
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        List<Destinatario> destinatarios = new ArrayList<>();
        Context ctx;
        Boolean opts;

        CardView cv;
        TextView nombre;
        TextView detalle;
        CheckBox cb;


        public ViewHolder(View itemView, Context ctx, List<Destinatario> destinatarios) {
            super(itemView);

            itemView.setOnClickListener(this);

            this.destinatarios = destinatarios;
            this.ctx = ctx;
            cv = (CardView)itemView.findViewById(R.id.cv);
            nombre = (TextView)itemView.findViewById(R.id.nombre);
            detalle = (TextView)itemView.findViewById(R.id.detalle);
            cb = (CheckBox)itemView.findViewById(R.id.leido);
        }

        @Override
        public void onClick(View v) {
            // The flag is flipped for the row's current position and the checkbox is then set from
            // it, keeping the view and the model in step.
            int i = getAdapterPosition();
            Destinatario destinatario = destinatarios.get(i);

            if(destinatarios.get(i).getSelected()){
                destinatarios.get(i).setSelected(false);
            }else {
                destinatarios.get(i).setSelected(true);
            }
            cb.setChecked(destinatarios.get(i).getSelected());
        }
    }
}
