/*
 * Loads training places from the API once and turns them into display rows, one per distinct place
 * with its weekly times. getLocais parses the raw list into locais and then calls formatData,
 * which regroups locais into locaisTreinoRows; callers read the rows once their callback fires. A
 * non-empty locaisJSON acts as the cache that skips the request.
 */
package br.com.cylazo.services

import android.content.Context
import br.com.cylazo.models.LocalTreino
import org.json.JSONArray
import org.json.JSONObject

class LocaisTreinoService {

    private object Holder {
        val INSTANCE = LocaisTreinoService()
    }
    companion object {
        var FILTER_BROADCAST = "LOCAIS_TREINO"
        val instance: LocaisTreinoService by lazy { Holder.INSTANCE }
    }

    var locaisJSON : JSONArray = JSONArray()
    var locais : ArrayList<LocalTreino> = ArrayList()
    var locaisTreinoRows = ArrayList<LocalTreino>()

    fun getLocais(context: Context, callback: LocaisTreinoCallBack){

        // Answers from the cache without a request; the callback fires on every path, errors
        // included, so callers can rely on it to stop waiting.
        if(locaisJSON.length() > 0){

            callback.onCompleted()

        }else{

            val url : String = ConstantesService.instance.urlLocaisTreino

            ApiService.instance.requestJson(context, url, object : ApiService.jsonCallBack {
                override fun success(response: JSONObject) {

                    // locaisJSON is replaced before the length check, so an empty reply leaves the
                    // cache empty and the next call requests again.
                    locaisJSON = response.getJSONArray("locais")

                    if(locaisJSON.length() > 0){

                        locais.clear()

                        for (i in 0..(locaisJSON.length()-1)) {

                            var jo_local : JSONObject = locaisJSON.getJSONObject(i).getJSONObject("local")
                            var loc = LocalTreino()
                            loc.titulo = jo_local.getString("ds_local_treino")
                            loc.diaSemana = jo_local.getString("nr_diasemana")
                            loc.hrInicio = jo_local.getString("hr_inicio")
                            loc.hrFim = jo_local.getString("hr_fim")
                            loc.lat = jo_local.getString("ds_latitude")
                            loc.lng = jo_local.getString("ds_longitude")
                            locais.add(loc)

                        }

                        formatData()
                    }

                    callback.onCompleted()
                }

                override fun error(error: String) {

                    Notify.showLong(context, error)
                    callback.onCompleted()
                }

            })

        }
    }

    /**
     * Groups locais by title plus latitude plus longitude in first-seen order, and writes one row
     * per group whose descricao puts each entry on its own line. For example, entries for days "2"
     * 08:00–09:00 and "4" 18:00–19:00 at the same place give "Segunda-Feira 08:00  às
     * 09:00\nQuarta-Feira 18:00  às 19:00".
     */
    private fun formatData(){

        //pegar apenas as raices
        var titulos = ArrayList<String>()
        locaisTreinoRows.clear()
        for (l in locais){

            var str = l.titulo+l.lat+l.lng



            if(!titulos.contains(str))
                titulos.add(str)

        }

        for (t in titulos){

            var loc = LocalTreino()
            var diaSemana = ""
            var first: Boolean = false

            for (l in locais){

                var str = l.titulo+l.lat+l.lng

                if(str == t){

                    loc.titulo = l.titulo
                    loc.lat = l.lat
                    loc.lng = l.lng

                    var descDs = getNomeDiaSemana(l.diaSemana) + " "+l.hrInicio+"  às "+l.hrFim

                    // first becomes true once a line is written, so a newline goes only between
                    // lines.
                    diaSemana = diaSemana + if (first) "\n"+descDs else descDs
                    first = true

                }

            }

            loc.descricao = diaSemana

            locaisTreinoRows.add(loc)

        }

    }

    private fun getNomeDiaSemana(diaSemana : String) : String {

        // Maps "1" (Sunday) through "7" (Saturday); any other value gives an empty name, so the
        // line starts with a space.
        when(diaSemana) {
            "1" -> return "Domingo"
            "2" -> return "Segunda-Feira"
            "3" -> return "Terça-Feira"
            "4" -> return "Quarta-Feira"
            "5" -> return "Quinta-Feira"
            "6" -> return "Sexta-Feira"
            "7" -> return "Sábado"
            else -> return ""
        }

    }

    interface LocaisTreinoCallBack {
        fun onCompleted()
    }
}
