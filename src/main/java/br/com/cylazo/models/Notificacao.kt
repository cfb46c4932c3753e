/*
 * Holds a notification, which by default has id 0, a zeroed date string and is unread.
 */
package br.com.cylazo.models

class Notificacao(

    var id: Int = 0,
    var titulo: String = "",
    var mensagem: String = "",
    var data: String = "00/00/0000",
    var lido: Boolean = false

)
