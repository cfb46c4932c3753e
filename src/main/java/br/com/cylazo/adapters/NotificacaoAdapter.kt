/*
 * Lists notifications as rows with a shortened title and message, a read marker and a date, and
 * passes a tapped notification to the listener. Rows are inflated at the width of the
 * RecyclerView's layout manager. Binding shortens long text, blanks a message that is a bare web
 * address, and shows unread rows in bold.
 */
package br.com.cylazo.adapters

import android.graphics.Typeface
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.cylazo.R
import br.com.cylazo.models.Notificacao

class NotificacaoAdapter (private val itens: MutableList<Notificacao>, private val listener: OnItemClickListener) : RecyclerView.Adapter<NotificacaoAdapter.DefaultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.adapter_notificacao, parent, false)
        // The parent must be a RecyclerView whose layout manager is already set; otherwise the
        // cast or the !! throws before any row is created.
        view.layoutParams = RecyclerView.LayoutParams((parent as RecyclerView).layoutManager!!.width, RecyclerView.LayoutParams.WRAP_CONTENT)
        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        val notificacao = itens[position]

        holder.title.text = notificacao.titulo

        // Titles of 20 or more characters show their first 20 followed by "..."; a 25-character
        // title, for example, keeps characters 0 to 19 plus the ellipsis.
        if(notificacao.titulo.length > 19) {
            holder.title.text = notificacao.titulo.substring(0, 20) + "..."
        } else {
            holder.title.text = notificacao.titulo
        }

        // A message whose whole text matches the web-address pattern is shown empty; other
        // messages are shortened the same way as the title.
        if(notificacao.mensagem.isValidUrl()) {
            holder.message.text = ""
        } else if(notificacao.mensagem.length > 19) {
            holder.message.text = notificacao.mensagem.substring(0, 20) + "..."
        } else {
            holder.message.text = notificacao.mensagem
        }

        // Both branches set the label and both typefaces because holders are recycled, and a row
        // left unset would keep the styling of the notification it showed before.
        if (notificacao.lido) {
            holder.lido.text = "Lido"
            holder.title.setTypeface(null, Typeface.NORMAL)
            holder.message.setTypeface(null, Typeface.NORMAL)
        } else {
            holder.lido.text = ""
            holder.title.setTypeface(null, Typeface.BOLD)
            holder.message.setTypeface(null, Typeface.BOLD)
        }

        holder.data.text = notificacao.data

        holder.bindListener(listener, notificacao)
    }

    /**
     * matches() needs the entire string to fit Patterns.WEB_URL, so a sentence that merely
     * contains an address does not count.
     */
    fun String.isValidUrl(): Boolean {
        val p = Patterns.WEB_URL
        val m = p.matcher(this)
        return m.matches()
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    interface OnItemClickListener {
        fun onItemClick(item: Notificacao)
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.push_title)
        internal var message: TextView = itemView.findViewById(R.id.push_message)
        internal var lido: TextView = itemView.findViewById(R.id.push_lido)
        internal var data: TextView = itemView.findViewById(R.id.push_data)

        fun bindListener(listener: OnItemClickListener, item: Notificacao) {
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }
}
