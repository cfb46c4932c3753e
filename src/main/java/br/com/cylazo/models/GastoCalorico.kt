/*
 * Estimates calories burned from an activity indicator, body weight and a fixed-position duration
 * string.
 */
package br.com.cylazo.models

object GastoCalorico {

    fun calc(indicadorGastoCalorico: Double, duracao: String, peso: Double): Int {
        // Shorter durations give 0, and non-numeric fields throw NumberFormatException.
        if(duracao.length < 8) return 0

        val horas = getHour(duracao)
        val minutos = getMinutes(duracao)
        val segundos = getSeconds(duracao)

        // With indicator 8, weight 60 and "00:30:00": 8*60/60*30 = 240. Any fraction is truncated.
        return (((indicadorGastoCalorico * peso) / 60) * ((horas * 60) + minutos + (segundos / 60.0))).toInt()
    }

    private fun getHour(duracao: String): Int {
        return duracao.substring(0, 2).toInt()
    }

    private fun getMinutes(duracao: String): Int {
        return duracao.substring(3, 5).toInt()
    }

    private fun getSeconds(duracao: String): Int {
        return duracao.substring(6, 8).toInt()
    }

}
