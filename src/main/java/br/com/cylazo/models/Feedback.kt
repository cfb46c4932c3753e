/*
 * Holds one training session's feedback as plain strings plus an ordered list of series, and
 * flattens that list into comma-joined strings, one per series field. The date getters cut fixed
 * positions 0–2, 3–5 and 6–10, so data must be a two-digit day, two-digit month and four-digit
 * year, each separated by one character.
 */
package br.com.cylazo.models

import java.net.URLEncoder

class Feedback {

    var tipoTreino: String = ""
    var data: String = ""
    var hora: String = ""
    var modalidade: String = ""
    var descricao: String = ""
    var distancia: String = ""
    var medidaDistancia: String = ""
    var duracaoHora: String = ""
    var duracaoMinuto: String = ""
    var duracaoSegundo: String = ""
    var esforco: String = ""
    var gastoCalorico: String = ""
    var freqCardMin: String = ""
    var freqCardMed: String = ""
    var freqCardMax: String = ""
    var local: String = ""
    var percurso: String = ""
    var terreno: String = ""
    var temperatura: String = ""
    var estadoFisicoAntes: String = ""
    var motivacaoAntes: String = ""
    var sonoAnterior: String = ""
    var freqCardBasal: String = ""
    var estadoFisicoDepois: String = ""

    var series: ArrayList<FeedbackSerie> = ArrayList()

    /**
     * Each date getter throws StringIndexOutOfBoundsException when data is too short for its
     * slice, and the empty default fails all three.
     */
    fun getDiaTreino(): String {
        return data.substring(0, 2)
    }

    fun getMesTreino(): String {
        return data.substring(3, 5)
    }

    fun getAnoTreino(): String {
        return data.substring(6, 10)
    }

    /**
     * Joins distances in series order and turns decimal commas into dots, so they don't clash with
     * the joining comma: "1,5" and "2" give "1.5,2". An empty list gives "".
     */
    fun getDistanciaSeries(): String{
        var distancias = ""
        var pos = 0
        for (serie in series){
            distancias += if (pos == 0) serie.distancia.replace(",",".") else "," + serie.distancia.replace(",",".")
            pos++
        }

        return distancias
    }

    fun getMedidaDistanciaSeries(): String{
        var distancias = ""
        var pos = 0
        for (serie in series){
            distancias += if (pos == 0) serie.medidaDistancia else "," + serie.medidaDistancia
            pos++
        }

        return distancias
    }

    fun getDuracaoSeries(): String{
        var duracoes = ""
        var pos = 0
        for (serie in series){
            // Wraps each tempo in URL-encoded quotes, %22, and puts an encoded comma, %2C, before
            // every item after the first. Tempos 10 and 20 give %2210%22%2C%2220%22. The tempo
            // text itself is not encoded.
            duracoes += if (pos == 0) URLEncoder.encode("\"", "utf-8") + serie.tempo + URLEncoder.encode("\"", "utf-8") else URLEncoder.encode(",\"", "utf-8") + serie.tempo + URLEncoder.encode("\"", "utf-8")
            pos++
        }

        return duracoes
    }

    fun getIntervaloSeries(): String{
        var intervalos = ""
        var pos = 0
        for (serie in series){
            // Same quoting and encoding as getDuracaoSeries, applied to intervalo.
            intervalos += if (pos == 0) URLEncoder.encode("\"", "utf-8") + serie.intervalo + URLEncoder.encode("\"", "utf-8") else URLEncoder.encode(",\"", "utf-8") + serie.intervalo + URLEncoder.encode("\"", "utf-8")
            pos++
        }

        return intervalos
    }

    fun getFreqCardiacasSerie(): String{
        var freqCardiacas = ""
        var pos = 0
        for (serie in series){
            // Heart rates are joined with plain commas, neither quoted nor encoded.
            freqCardiacas += if (pos == 0) serie.freqCard else "," + serie.freqCard
            pos++
        }

        return freqCardiacas
    }

}
