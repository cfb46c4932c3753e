/*
 * Feeds a RecyclerView with one row per Aviso, showing only its title and reporting taps back to
 * the caller. onCreateViewHolder inflates the row layout, and onBindViewHolder fills the title and
 * then attaches a click handler tied to that row's Aviso, so the listener receives the object
 * currently shown.
 */
package br.com.cylazo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.models.Aviso

class AvisoAdapter (private val itens: List<Aviso>, private val listener: AvisoAdapter.OnItemClickListener) : RecyclerView.Adapter<AvisoAdapter.AvisoViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(aviso: Aviso)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvisoAdapter.AvisoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_aviso_list, parent, false)
        return AvisoViewHolder(view)
    }

    /**
     * The click handler is replaced on every bind, because a recycled holder would otherwise keep
     * reporting the Aviso it showed before.
     */
    override fun onBindViewHolder(holder: AvisoAdapter.AvisoViewHolder, position: Int) {
        val aviso = itens[position]
        holder.titulo.text = aviso.titulo
        holder.bindListener(listener, aviso)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class AvisoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once per holder, so each bind only sets text instead of searching
         * the view tree.
         */
        internal var titulo: TextView = itemView.findViewById<TextView>(R.id.item_mensagem_titulo)

        fun bindListener(listener: AvisoAdapter.OnItemClickListener, aviso: Aviso) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onItemClick(aviso)
                }
            })
        }
    }
}
