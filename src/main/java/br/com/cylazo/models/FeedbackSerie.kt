/*
 * Holds one series' distance, unit, time, rest interval and heart rate.
 */
package br.com.cylazo.models

class FeedbackSerie {

    var medidaDistancia: String = ""
    var distancia: String = ""
    var tempo: String = ""
    var intervalo: String = ""
    var freqCard: String = ""

}
