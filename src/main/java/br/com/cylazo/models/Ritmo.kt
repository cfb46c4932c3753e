/*
 * A single shared object that turns a run's duration and distance into pace and speed. calcular
 * parses an "HH:mm:ss" string into the hour, minute and second fields and stores the distance and
 * its unit. It then derives metres per second, minutes per kilometre and kilometres per hour into
 * public fields. The helper methods read those shared fields, so results are only valid after
 * calcular runs. Each call overwrites the previous results for every caller.
 */
package br.com.cylazo.models

object Ritmo {

    enum class MedidaDistancia {
        METRO,
        QUILOMETRO
    }

    var horas: Int = 0
    var minutos: Int = 0
    var segundos: Int = 0
    var distancia: Double = 0.0
    var medidaDistancia: MedidaDistancia =
        MedidaDistancia.METRO
    val ratio: Double = 1.609344

    var paceStr: String = "00:00"
    var pace: Double = 0.0
    var metroSegundo: Double = 0.0
    var quilometroHora: Double = 0.0

    /**
     * The duration string needs two-digit fields at positions 0-1, 3-4 and 6-7. Otherwise
     * substring or toInt throws. A zero duration or distance divides by zero and gives Infinity or
     * NaN rather than an exception.
     */
    fun calcular(
        duracao: String,
        distancia: Double,
        medidaDistancia: MedidaDistancia
    ){
        horas = getHour(duracao)
        minutos = getMinutes(duracao)
        segundos = getSeconds(duracao)

        this.distancia = distancia
        this.medidaDistancia = medidaDistancia

        calcMetroSegundo()
        calcPace()
        calcQuilometroHora()

    }


    /**
     * The fractional part is truncated, not rounded. For example, 00:27:30 over 5 km gives 27.5 /
     * 5 = 5.5, so p_min is 5 and p_segundo is 30, giving "05:30".
     */
    private fun calcPace() {
        pace = getTempoMinuto() / getDistanciaQuilometro()
        val p_min = pace.toInt()
        val p_segundo = (60 * (pace - p_min.toDouble())).toInt()

        // Values under 10 are padded to two digits; values of 100 or more keep all their digits.
        val p_min_str = if (p_min < 10) "0${p_min}" else "${p_min}"
        val p_seg_str = if (p_segundo < 10) "0${p_segundo}" else "${p_segundo}"
        paceStr = "$p_min_str:$p_seg_str"
    }

    private fun calcQuilometroHora() {
        // For example, 10 km in 01:00:00 gives 10.0.
        quilometroHora = getDistanciaQuilometro() / getTempoHora()
    }

    private fun calcMetroSegundo() {
        metroSegundo = getDistanciaMetros() / getTempoSegundo()
    }

    /**
     * For example, 01:30:00 gives 1 + 30/60 = 1.5 hours.
     */
    private fun getTempoHora() : Double {
        var horarios = 0.0

        horarios += horas
        if( minutos > 0 ) horarios += (minutos / 60.00)
        if (segundos > 0 ) horarios += (segundos / 3600.00)

        return horarios
    }

    private fun getTempoMinuto() : Double {
        var minuto = 0.0

        if(horas > 0) minuto += 60.00 * horas
        minuto+= minutos

        if (segundos > 0) minuto += (segundos / 60.00)

        return minuto
    }

    private fun getTempoSegundo() : Double {
        var tempo = 0.0

        if (horas > 0) tempo += 3600.00 * horas
        if (minutos > 0) tempo += 60.00 * minutos
        tempo += segundos

        return tempo
    }

    // duracao no formato HH:mm:ss
    private fun getHour (duracao: String) : Int {
        return duracao.substring(0,2).toInt()
    }

    private fun getMinutes (duracao: String) : Int {
        return duracao.substring(3,5).toInt()
    }

    private fun getSeconds (duracao: String) : Int {
        return duracao.substring(6,8).toInt()
    }

    private fun getDistanciaMetros() : Double {
        return when (medidaDistancia) {
            MedidaDistancia.METRO -> distancia
            MedidaDistancia.QUILOMETRO -> distancia * 1000.00
        }
    }

    /**
     * For example, a distance of 5000 in METRO becomes 5.0 km.
     */
    private fun getDistanciaQuilometro() : Double {
        return when(medidaDistancia) {
            MedidaDistancia.METRO -> distancia / 1000.00
            MedidaDistancia.QUILOMETRO -> distancia
        }
    }
}
