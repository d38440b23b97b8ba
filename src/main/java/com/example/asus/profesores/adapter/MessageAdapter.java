package com.example.asus.profesores.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.asus.profesores.R;
import com.example.asus.profesores.activity.MessageDetalleActivity;
import com.example.asus.profesores.model.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 *  Creación de un adaptador para recyclerView llamado MessageAdapter
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder>{


    private Context ctx;
    private Boolean opts;
    private List<Message> messages;

    // clase ViewHolder asociada al adaptador
    // hereda de RecyclerView.ViewHolder
    // para OnClickListener
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        // Declaración de las variables globales para el ViewHolder
        CardView cv;
        TextView from,txt_primary, txt_secondary, timestamp;
        ImageView icon,icon2;
        Context ctx;    // Variable para almacenar el context del Adaptador
        List<Message> messages = new ArrayList<>(); // Definición de una lista de objetos Message
        Boolean opts;   // Variable utilizada para pasar un valor booleano que determina si se mostrara las opciones en el CardView

        // Contructor de la clase View.Holder
        // Se le envia la vista del elemento, el contexto déla instancia del adaptador, una lista de
        // mensajes y un valor booleano para poder mostrar los botones según el caso
        public ViewHolder(View itemView, Context ctx, List<Message> messages, Boolean opts) {
            super(itemView);
            itemView.setOnClickListener(this);  // Establecemos el listener onClick para cada elemento en la vista del CardView

            // Establecemos los valores que recibimos para las variables globales
            this.messages = messages;
            // messages is the adapter's own list, not a copy, so the position from
            // getAdapterPosition indexes the same data that onBindViewHolder shows.
            this.ctx = ctx;
            this.opts = opts;


            cv = (CardView)itemView.findViewById(R.id.cv1); // CardView
            from = (TextView)itemView.findViewById(R.id.from);  // TextView que será utilizado para colocar el nombre de quien envía el mensaje
            txt_primary = (TextView)itemView.findViewById(R.id.txt_primary);  // TextView que será utilizado para colocar el asunto del mensaje
            txt_secondary = (TextView)itemView.findViewById(R.id.txt_secondary);  // TextView que será utilizado para colocar el texto del texto del mensaje
            timestamp= (TextView)itemView.findViewById(R.id.timestamp); // TextView que será utilizado para mostrar la hora o fecha de envio del mensaje
            icon = (ImageView)itemView.findViewById(R.id.icon_msg); // ImageView que sera utilizado para mostrar una imagen que representa el fondo de icono en forma de círculo
            icon2 = (ImageView)itemView.findViewById(R.id.icon2_msg);   // Variable que será utilizada caundo el mensaje este el estado de eliminado
        }

        // Método que gestiona lo que se hace cuando se hace click en algún elemento del CadView
        // Se tiene la posición del elemento en la lista de mensajes, acceso al contexto
        // desde el cual se llamo y la lista de mensajes (par acceder a los elementos)
        // como se crea un objeto de la clase Message
        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects inserts or removals made since
            // the row was bound.
            int i = getAdapterPosition();
            Message message = this.messages.get(i); // Obtenemos el objeto Message del dataset usando valo i

            Intent messagei = new Intent(ctx, MessageDetalleActivity.class); // Creamos un Intent
            messagei.putExtra("message",message);   // Agregamos el objeto Mensaje al intent para poderlo enviar a la otra activity
            // opts is fixed when the adapter is built, so every row sends the same value.
            messagei.putExtra("opciones",opts);     // Agregamos la variable para mostrar o no uno opciones en la otra Activity
            ctx.startActivity(messagei);    // iniciar la activity donde conocemos los detalles de cada objeto Message
        }

    }

    // Constructor de la clase
    // Se le envia como parametros un contexto, lista de mensajes y su valor booleano
    public MessageAdapter(Context ctx, List<Message> messages, Boolean opts){
        this.ctx=ctx;
        this.messages=messages;
        this.opts=opts;
    }

    // Método que devuelve cuantos elementos en total hay para mostrar su información en cada uno de sus elementos de la vista
    @Override
    public int getItemCount() {
        // Devuelve el tamaño de la lista de mensajes
        return messages.size();
    }


    // Método para crear una vista que se le envía como parámetro
     @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // variable view para establecer como variable local la vista de solo un elemento dentro del CardView

        View v =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_row, parent, false);
        MessageAdapter.ViewHolder viewHolder = new MessageAdapter.ViewHolder(v, ctx, messages, opts);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder holder, int position) {   //  Método para colocar o llenar la información en un elemento de la vista
            //(Recordar que $messages es una variable que recibimos en el contructo del Adapter)
            holder.from.setText(messages.get(position).getRem());
            holder.txt_primary.setText(messages.get(position).getAsu_msg());
            holder.txt_secondary.setText(messages.get(position).getTxt_msg());

            // Cambiar de icono en caso de que este leido el mensaje
            if (messages.get(position).getEst_msg().equals("l")){
                // Only the exact texts "l" and "i" show an icon; any other state clears both, since
                // the holder may have shown another message.
                holder.icon.setImageResource(R.drawable.bf_circle_leido);
            }
            else
                holder.icon.setImageDrawable(null);
            // Cambiar de icono en caso de que el mensaje esté eliminado
            if (messages.get(position).getEst_msg().equals("i"))
                holder.icon2.setImageResource(R.drawable.ic_email_white_24dp);
            else
                holder.icon2.setImageDrawable(null);

        // This builds today's date in the same yyyy-MM-dd form as getFec_msg, using the device's
        // default time zone. A message from today shows its time and any other message shows its
        // date.
        long dat = System.currentTimeMillis();
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        // format receives a long, which DateFormat accepts as a Number of milliseconds since the
        // epoch.
        String fec1 = sd.format(dat);
        // A missing date arrives as the text "null", and a Java null here would throw instead. For
        // other days, substring(5) drops the leading "yyyy-" and leaves "MM-dd".
        if (!messages.get(position).getFec_msg().equals("null")) {
            // mostrar solo la hora
            if (messages.get(position).getFec_msg().equals(fec1)) {
                // This keeps the first five characters, so "14:35:20" shows as "14:35". A text
                // shorter than five characters throws StringIndexOutOfBoundsException.
                holder.timestamp.setText(messages.get(position).getHor_msg().substring(0,5));
            }else {
                // mostrar la fecha sin el año
                holder.timestamp.setText(messages.get(position).getFec_msg().substring(5));
            }
        }else {
            // The timestamp is cleared explicitly because the holder may still show the text of a
            // row it displayed before.
            holder.timestamp.setText("");
        }


    }

}
