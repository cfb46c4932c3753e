/*
 * Describes a training place: title, weekday, start and end hours, coordinates kept as strings,
 * and a description.
 */
package br.com.cylazo.models

class LocalTreino(

    var titulo: String = "",
    var diaSemana: String = "",
    var hrInicio: String = "",
    var hrFim: String = "",
    var lat: String = "",
    var lng: String = "",
    var descricao: String = ""

)
