/*
 * Lists lap times in a RecyclerView, with each row showing a lap number and the time string at
 * that index. Rows are stretched to the layout manager's width when created and have no click
 * handling.
 */
package br.com.cylazo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R

class LapCronometroAdapter (private val itens: List<String>)  : RecyclerView.Adapter<LapCronometroAdapter.LapCronometroViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LapCronometroAdapter.LapCronometroViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_lap_cronometro_list, parent, false)
        // As in the other full-width rows, the parent is cast and its layout manager asserted, so
        // this throws if the adapter is attached without one.
        val layoutParams = RecyclerView.LayoutParams(
                (parent as RecyclerView).getLayoutManager()!!.width,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        return LapCronometroViewHolder(view)
    }

    override fun onBindViewHolder(holder: LapCronometroAdapter.LapCronometroViewHolder, position: Int) {
        // Numbers start at one, so the item at index 0 is shown as lap 1 and index 4 as lap 5.
        holder.numero.text = (position + 1).toString()
        holder.tempo.text = itens[position]
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class LapCronometroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var numero: TextView = itemView.findViewById<TextView>(R.id.item_lap_numero)
        internal var tempo: TextView = itemView.findViewById<TextView>(R.id.item_lap_tempo)
    }
}
