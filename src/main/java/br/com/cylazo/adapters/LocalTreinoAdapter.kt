/*
 * Shows a list of LocalTreino entries as rows with a title and a description, and passes the entry
 * of a tapped row to the supplied listener. onCreateViewHolder inflates a row and looks up its two
 * text views once; onBindViewHolder fills them by position and rebinds the click.
 */
package br.com.cylazo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.models.LocalTreino

/**
 * The list is kept by reference and read on every call, so changes to it appear only after the
 * owner notifies the adapter.
 */
class LocalTreinoAdapter (private val itens: MutableList<LocalTreino>, private val listener: OnItemClickListener) : RecyclerView.Adapter<LocalTreinoAdapter.LocalTreinoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalTreinoViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_local_treino_list, parent, false)
        return LocalTreinoViewHolder(view)
    }

    override fun onBindViewHolder(holder: LocalTreinoViewHolder, position: Int) {
        val treino = itens[position]

        holder.titulo.text = treino.titulo
        holder.descricao.text = treino.descricao

        holder.bindListener(listener, treino)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    interface OnItemClickListener {
        fun onItemClick(local: LocalTreino)
    }

    inner class LocalTreinoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var titulo: TextView = itemView.findViewById(R.id.item_local_treino_titulo)
        internal var descricao: TextView = itemView.findViewById(R.id.item_local_treino_descricao)

        /**
         * Each bind replaces the row's click listener, so a recycled row reports the entry it
         * shows now, not the one it showed before.
         */
        fun bindListener(listener: OnItemClickListener, local: LocalTreino) {
            itemView.setOnClickListener { listener.onItemClick(local) }
        }
    }

}
