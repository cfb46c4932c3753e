/*
 * Lists FeedbackSerie entries in a RecyclerView, one row per series, with lines for distance,
 * time, interval and heart rate. Each row is given the layout manager's width when it is created.
 * Each bind builds labelled strings from the series fields and attaches a click handler that
 * passes both the series and its position to the caller's listener.
 */
package br.com.cylazo.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.models.FeedbackSerie

class FeedbackSerieAdapter (private val itens: List<FeedbackSerie>, private val listener: FeedbackSerieAdapter.OnItemClickListener) : RecyclerView.Adapter<FeedbackSerieAdapter.FeedbackSerieViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: FeedbackSerie, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackSerieViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_feedback_serie_list, parent, false)
        // The parent is cast to RecyclerView and its layout manager is asserted non-null, so the
        // adapter must be attached to a RecyclerView that already has a layout manager, or the
        // cast or the !! throws. The width is read once, at creation, and stays fixed in the row's
        // params.
        val layoutParams = RecyclerView.LayoutParams(
                (parent as RecyclerView).getLayoutManager()!!.width,
                RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams

        return FeedbackSerieViewHolder(view)
    }

    override fun onBindViewHolder(holder: FeedbackSerieViewHolder, position: Int) {
        val serie = itens[position]

        // String concatenation turns each field into text, so a distance of 5 with unit km shows
        // "Distância: 5 km".
        val distancia = "Distância: " + serie.distancia + " " + serie.medidaDistancia
        holder.distancia.text = distancia

        val tempo = "Tempo: " + serie.tempo
        holder.tempo.text = tempo

        val intervalo = "Intervalo: " + serie.intervalo
        holder.intervalo.text = intervalo

        // The unit is appended to the value, so a rate of 150 appears as "Freq Card: 150 bpm".
        val freqCardiaca = "Freq Card: " + serie.freqCard + " bpm"
        holder.freqCardiaca.text = freqCardiaca

        // The position is captured as it was at bind time and reaches the listener unchanged.
        holder.bindListener(listener, serie, position)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class FeedbackSerieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var distancia: TextView = itemView.findViewById<TextView>(R.id.item_serie_distancia)
        internal var tempo: TextView = itemView.findViewById<TextView>(R.id.item_serie_tempo)
        internal var intervalo: TextView = itemView.findViewById<TextView>(R.id.item_serie_intervalo)
        internal var freqCardiaca: TextView = itemView.findViewById<TextView>(R.id.item_serie_freq_cardiaca)

        fun bindListener(listener: FeedbackSerieAdapter.OnItemClickListener, serie: FeedbackSerie, position: Int) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    listener.onItemClick(serie, position)
                }
            })
        }
    }
}
