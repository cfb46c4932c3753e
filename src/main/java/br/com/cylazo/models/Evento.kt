/*
 * Holds an event's code, name, description and date as mutable strings.
 */
package br.com.cylazo.models

class Evento(

    var codigo: String = "",
    var nome: String = "",
    var descricao: String = "",
    var data: String = ""

)
