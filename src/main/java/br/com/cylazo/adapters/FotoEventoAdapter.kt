/*
 * Shows Evento items in a RecyclerView, with the name as plain text and the description parsed as
 * HTML. A tap on a row forwards that row's Evento to the listener. Holders cache their two
 * TextViews, and each bind sets both texts and replaces the click handler.
 */
package br.com.cylazo.adapters

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.models.Evento

class FotoEventoAdapter (private val itens: List<Evento>, private val listener: FotoEventoAdapter.OnItemClickListener) : RecyclerView.Adapter<FotoEventoAdapter.FotoEventoViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(evento: Evento)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FotoEventoAdapter.FotoEventoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_foto_evento_list, parent, false)
        return FotoEventoViewHolder(view)
    }

    override fun onBindViewHolder(holder: FotoEventoAdapter.FotoEventoViewHolder, position: Int) {
        val evento = itens[position]

        holder.nome.text = evento.nome
        // From API 24 the two-argument fromHtml is called with flag 0, the legacy mode. Older
        // releases only offer the one-argument form, so the branch gives the same parsing on both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descricao.text = Html.fromHtml(evento.descricao, 0)
        } else {
            holder.descricao.text = Html.fromHtml(evento.descricao)
        }

        holder.bindListener(listener, evento)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class FotoEventoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var nome: TextView = itemView.findViewById<TextView>(R.id.item_foto_evento_nome)
        internal var descricao: TextView = itemView.findViewById<TextView>(R.id.item_foto_evento_descricao)

        /**
         * A fresh handler on each bind means a reused holder reports the Evento it now shows
         * rather than an earlier one.
         */
        fun bindListener(listener: FotoEventoAdapter.OnItemClickListener, evento: Evento) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onItemClick(evento)
                }
            })
        }
    }
}
