package br.com.cylazo.services

import android.content.Context
import br.com.cylazo.models.Feedback
import br.com.cylazo.models.GastoCalorico
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Classe auxiliar para tela de feedback de treino
 */

class FeedbackService {

    /** Metodo observacional que informa quando as requisições para a API terminam */
    interface FeedbackCallBack {
        /**
         * This is called only after a successful load, or at once when the data is already cached.
         * Failures never reach it.
         */
        fun onCompleted()
    }

    /** Array de String com os tipos de treinos */
    val tipos = arrayListOf("Básico", "Normal", "Avançado")

    /** Array de String com os tipos de distancia */
    val medidasDistancia = arrayListOf("Metros", "Quilômetros")

    /** JSONarray com as modalidades requisitadas a API */
    private var modalidadesJSON: JSONArray? = null
    /** Array de strings com os id das modalidades */
    var modalidadesId: ArrayList<String> = arrayListOf()
    /** Array de string com as modalidades */
    var modalidades: ArrayList<String> = arrayListOf()

    /** Array de String com a valor da escala de esforço */
    val intensidades = arrayListOf("Muito Leve", "Leve", "Moderado", "Forte", "Muito Forte")
    /** Array de String com o id da escala de esforço */
    val intensidadesId = arrayListOf("1", "2", "3", "4", "5")
    /** Array de String com o indicador da intensidade Muito Leve para cada modalidade */
    private var intensidadeMuitoLeve: ArrayList<String> = arrayListOf()
    /** Array de String com o indicador da intensidade Leve para cada modalidade */
    private var intensidadeLeve: ArrayList<String> = arrayListOf()
    /** Array de String com o indicador da intensidade Moderada para cada modalidade */
    private var intensidadeModerado: ArrayList<String> = arrayListOf()
    /** Array de String com o indicador da intensidade Forte para cada modalidade */
    private var intensidadeForte: ArrayList<String> = arrayListOf()
    /** Array de String com o indicador da intensidade Muito Forte para cada modalidade */
    private var intensidadeMuitoForte: ArrayList<String> = arrayListOf()

    /** JSonArray dos percursos requisitados da API */
    private var percursosJSON: JSONArray? = null
    /** Array de string com os percursos */
    var percursos = arrayListOf<String>()
    /** Array de string com os id dos percursos */
    var percursosId = arrayListOf<String>()

    /** JSonArray dos terrenos requisitados da API */
    private var terrenosJSON: JSONArray? = null
    /** Array de string com os terrenos */
    var terrenos = arrayListOf<String>()
    /** Array de string com os id dos terrenos */
    var terrenosId = arrayListOf<String>()

    /** Array de String com os valores do estado Fisico */
    val estadoFisico = arrayListOf("Muito Cansado","Cansado","Pouco Cansado","Descansado")
    /** Array de String com o id dos valores do estado fisico */
    val estadoFisicoID = arrayListOf("4","5","6","7")

    /** Array de String com os valores do sono anterior */
    val sonoAnterior = arrayListOf("Entre 6 e 8 Horas", "Entre 8 e 9 Horas", "Mais de 9 Horas", "Menos de 6 Horas")
    /** Array de String com o id do sono do anterior */
    val sonoAnteriorID = arrayListOf("2","3","4","1")

    /** Array de String com os valores da motivacao antes do treino */
    val motivacaoAntes = arrayListOf("Muita", "Normal", "Pouca", "Nenhuma")
    /** Array de String com o id da motivacao antes do treino */
    val motivacaoAntesID = arrayListOf("5","6","7","8")

    /** Objeto singleton da classe */
    companion object {
        // The instance is created lazily on first access. Screens share this object, so the lists
        // it holds are common to all of them.
        val instance: FeedbackService by lazy { Holder.INSTANCE }
    }

    // Objeto Holder sem parametro
    private object Holder {
        /**
         * The single instance keeps the cached API lists shared across every screen for the life
         * of the process.
         */
        val INSTANCE: FeedbackService = FeedbackService()
    }

    /**
     * Metodo que faz requisição as modalidades a API
     *
     * @param context Contexto da activity que chamou o metodo
     * @param callback Atualiza a tela quando termina a requisição
     */
    fun getModalidades(context: Context, callback: FeedbackCallBack){

        // The modalities are fetched only once per process. If a previous load filled the array,
        // the request is skipped and the callback fires at once with the cached lists. A response
        // with an empty array is requested again on the next call.
        if(modalidadesJSON != null && modalidadesJSON?.length()!! > 0) {
            callback.onCompleted()
            return
        }

        val url = ConstantesService.instance.urlListModalidades

        // On success the response is parsed under the modalidades key. Every failure path ends in
        // the same toast, so a transport error and bad data look alike to the user.
        val callbackAPI = object: ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                try{
                    // The field is assigned before the loop; if this parse then throws, the catch
                    // clears it so that later calls do not take a partial list from the cache.
                    modalidadesJSON = response.getJSONArray("modalidades")
                    println("IronDebug - Modalidades: ${modalidadesJSON.toString()}")

                    // The lists are cleared before refilling so a repeated load cannot append
                    // duplicates. If parsing fails partway, the lists keep only the entries added
                    // before the failure until the next call loads them again.
                    modalidades.clear()
                    modalidadesId.clear()

                    intensidadeMuitoLeve.clear()
                    intensidadeLeve.clear()
                    intensidadeModerado.clear()
                    intensidadeForte.clear()
                    intensidadeMuitoForte.clear()

                    // Passando por todas as modalidades retornadas pela API
                    for(index in (0..(modalidadesJSON!!.length() - 1))){
                        // Each array element wraps its data in a "modalidade" object. A missing
                        // key throws, and that exception is caught below.
                        val json = modalidadesJSON!!.getJSONObject(index).getJSONObject("modalidade")
                        modalidades.add(json.getString("ds_modalidade"))

                        modalidadesId.add(json.getString("id_modalidade"))

                        // Pegando os gastos caloricos de cada intensidade e convertendo para array de string
                        val indicadores = json.getString("vl_gasto_cal")

                        // The server string is split on commas and trailing empty pieces are
                        // dropped, so "2.5,4,6,8,10," gives five values. Fewer than five values
                        // throws on the indexing below, and the catch then shows the error message
                        // without calling onCompleted.
                        val listIndicadores = indicadores.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                        val arrayIndicadores = listIndicadores.toTypedArray()

                        // Position 0..4 of the split maps to Muito Leve..Muito Forte, matching the
                        // order of intensidades. All five lists gain one entry per modality, so
                        // they stay index-aligned with modalidades and modalidadesId.
                        intensidadeMuitoLeve.add(arrayIndicadores[0])
                        intensidadeLeve.add(arrayIndicadores[1])
                        intensidadeModerado.add(arrayIndicadores[2])
                        intensidadeForte.add(arrayIndicadores[3])
                        intensidadeMuitoForte.add(arrayIndicadores[4])
                    }

                    // onCompleted runs only after every modality parsed without error. On an API
                    // error or a parse exception the caller gets only a toast, never a completion.
                    callback.onCompleted()

                }catch (e:Exception){
                    e.printStackTrace()
                    // A list left half parsed is asked for again on the next call.
                    modalidadesJSON = null
                    Notify.showLong(context, "Erro ao requisitar as modalidades")
                }
            }

            override fun error(error: String) {
                Notify.showLong(context, "Erro ao requisitar as modalidades")
            }
        }

        ApiService.instance.requestJson(context, url, callbackAPI)
    }

    /**
     * Metodo que pega o index da modalidade a partir do id
     *
     * @param idModalidade Id da modalidade
     * @return Retorna o indice da modalidade no Array de modalidades
     */
    fun getIndexModalidadeById(idModalidade: Int): Int {
        for(index in modalidadesId.indices){
            // The stored ids are strings and are parsed on each comparison, so a non-numeric id
            // throws NumberFormatException here.
            if(idModalidade == Integer.parseInt(modalidadesId[index]))
                return index
        }
        // An unknown id falls back to index 0, the first modality, rather than signalling absence.
        // Callers cannot tell "not found" from "first item".
        return 0
    }

    /**
     * Metodo que retorna o indicador da intensidade
     *
     * @param indexIntensidade Index da intensidade do treino
     * @param indexModalidade Index da modalidade do treino
     * @return Retorna o valor do indicador
     */
    fun getIndicadorIntensidade(indexIntensidade: Int, indexModalidade: Int): String
    {
        // indexIntensidade follows the order of intensidades, 0 = Muito Leve to 4 = Muito Forte.
        // Any other value yields "0". indexModalidade must be valid for the loaded lists,
        // otherwise the list access throws.
        return when(indexIntensidade){
            0 -> intensidadeMuitoLeve[indexModalidade]
            1 -> intensidadeLeve[indexModalidade]
            2 -> intensidadeModerado[indexModalidade]
            3 -> intensidadeForte[indexModalidade]
            4 -> intensidadeMuitoForte[indexModalidade]
            else -> "0"
        }
    }

    /**
     * Metodo que pega os percursos na API
     *
     * @param context Contexto da activity que chamou o metodo
     * @param callback Atualiza a tela quando termina a requisição
     */
    fun getPercursos(context: Context, callback: FeedbackCallBack) {
        // As with the modalities, the routes are cached after the first non-empty response. Only
        // the position in percursos pairs a description with its cd_percurso id.
        if(percursosJSON != null && percursosJSON?.length()!! > 0) {
            callback.onCompleted()
            return
        }

        val url = ConstantesService.instance.urlListPercursos

        val callbackAPI = object: ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                try{
                    percursosJSON = response.getJSONArray("percursos")
                    println("IronDebug - Percursos: ${percursosJSON.toString()}")

                    // The lists are cleared before refilling so reloading does not duplicate
                    // entries. Names and ids are added in the same loop, keeping the two lists
                    // aligned by index.
                    percursos.clear()
                    percursosId.clear()


                    // Passando por todos os percursos retornados pela API
                    for(index in (0..(percursosJSON!!.length() - 1))){
                        val json = percursosJSON!!.getJSONObject(index).getJSONObject("percurso")
                        percursos.add(json.getString("ds_percurso"))

                        percursosId.add(json.getString("cd_percurso"))
                    }

                    callback.onCompleted()

                }catch (e:Exception){
                    e.printStackTrace()
                    // A list left half parsed is asked for again on the next call.
                    percursosJSON = null
                    Notify.showLong(context, "Erro ao requisitar os percursos")
                }
            }

            override fun error(error: String) {
                Notify.showLong(context, "Erro ao requisitar os percursos")
            }
        }

        ApiService.instance.requestJson(context, url, callbackAPI)
    }

    /**
     * Metodo que pega os terrenos na API
     *
     * @param context Contexto da activity que chamou o metodo
     * @param callback Atualiza a tela quando termina a requisição
     */
    fun getTerrenos(context: Context, callback: FeedbackCallBack) {
        // The terrains are cached the same way as the routes. A failed or empty load leaves
        // terrenosJSON null or empty, so the next call requests them again.
        if(terrenosJSON != null && terrenosJSON?.length()!! > 0) {
            callback.onCompleted()
            return
        }

        val url = ConstantesService.instance.urlListTerrenos

        val callbackAPI = object: ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                try{
                    terrenosJSON = response.getJSONArray("terrenos")
                    println("IronDebug - Terrenos: ${terrenosJSON.toString()}")

                    // The lists are cleared before refilling so reloading does not duplicate
                    // entries. Names and ids are added together, keeping terrenos and terrenosId
                    // aligned by index.
                    terrenos.clear()
                    terrenosId.clear()


                    // Passando por todos os terrenos retornados pela API
                    for(index in (0..(terrenosJSON!!.length() - 1))){
                        val json = terrenosJSON!!.getJSONObject(index).getJSONObject("terreno")
                        terrenos.add(json.getString("ds_terreno"))

                        terrenosId.add(json.getString("cd_terreno"))
                    }

                    callback.onCompleted()

                }catch (e:Exception){
                    e.printStackTrace()
                    // A list left half parsed is asked for again on the next call.
                    terrenosJSON = null
                    Notify.showLong(context, "Erro ao requisitar os terrenos")
                }
            }

            override fun error(error: String) {
                Notify.showLong(context, "Erro ao requisitar os terrenos")
            }
        }

        ApiService.instance.requestJson(context, url, callbackAPI)
    }

    /**
     * Metodo que calcula o gasto calorico a partir da intensidade
     *
     * @param indexIntensidade Index do indicador da modalidade
     * @param duracao Duração do treino
     * @param indexModalidade Index da modalidade do treino
     * @param peso peso do usuario
     * @return o gasto calorico do usuario
     */
    fun calcGastoCalorico(indexIntensidade: Int, duracao: String, indexModalidade: Int, peso: Double): Int{
        val indicador = getIndicadorIntensidade(indexIntensidade, indexModalidade)
        return GastoCalorico.calc(indicador.toDouble(), duracao, peso)
    }

    /**
     * Metodo que gera a url de requisição de feedback de treino
     *
     * @param model Model que envia a requisição do feedback
     * @return retorna a url para envio de feedback
     */
    fun generateURL(model: Feedback): String {
        // Each training type adds its own fields: "normal" and "avancado" add distance, duration,
        // effort, calories, average heart rate, motivation and sleep, and only "avancado" also adds
        // the route, terrain, physical-state and series fields. Any other type sends only user,
        // date, time, modality and description. The match is exact and case-sensitive, so "Normal"
        // or "avançado" fall into the basic branch.
        return(ConstantesService.instance.urlFeedback +
                "?usuario=${ConstantesService.instance.usuario.id}&emp=${ConstantesService.instance.usuario.emp}" +
                "&key=${ConstantesService.instance.usuario.key}" +
                "&tipo-treino=${model.tipoTreino}" +
                "&data-treino=${model.getAnoTreino()}-${model.getMesTreino()}-${model.getDiaTreino()}" +
                "&hora-treino=${model.hora}" +
                "&modalidade=${model.modalidade}" +
                (if(!model.descricao.contentEquals(""))
                    "&descricao=${URLEncoder.encode(model.descricao, "utf-8")}" else "&descricao=") +
                (if(model.tipoTreino.contentEquals("normal") || model.tipoTreino.contentEquals("avancado"))
                    "&distancia-medida=${model.medidaDistancia}" +
                            "&distancia-total=${model.distancia.replace(",", ".")}" +
                            "&hora-duracao-total=${model.duracaoHora}" +
                            "&minuto-duracao-total=${model.duracaoMinuto}" +
                            "&segundo-duracao-total=${model.duracaoSegundo}" +
                            "&intensidade=${model.esforco}" +
                            "&gasto-calorico=${model.gastoCalorico.replace(",", ".")}" +
                            "&fc-media=${model.freqCardMed}" +
                            "&motivacao-antes=${model.motivacaoAntes}" +
                            "&sono-anterior=${model.sonoAnterior}"
                else "") +
                (if(model.tipoTreino.contentEquals("avancado"))
                    "&fc-inicial=${model.freqCardMin}" +
                            "&fc-maxima=${model.freqCardMax}" +
                            "&percurso=${model.percurso}" +
                            "&terreno=${model.terreno}" +
                            "&temperatura=${model.temperatura}" +
                            "&estado-fisico=${model.estadoFisicoAntes}" +
                            "&fc-basal=${model.freqCardBasal}" +
                            "&estado-fisico-depois=${model.estadoFisicoDepois}" +
                            (if(!model.local.contentEquals(""))
                                "&local=${URLEncoder.encode(model.local, "utf-8")}" else "&local=") +
                            (if(model.series.size > 0)
                                "&serie-distancia=${URLEncoder.encode("[", "utf-8")}" +
                                        "${model.getDistanciaSeries()}${URLEncoder.encode("]", "utf-8")}" +
                                        "&serie-med-distancia=" +
                                        "${URLEncoder.encode("[", "utf-8")}" +
                                        "${model.getMedidaDistanciaSeries()}${URLEncoder.encode("]", "utf-8")}" +
                                        "&serie-duracao=" +
                                        "${URLEncoder.encode("[", "utf-8")}" +
                                        "${model.getDuracaoSeries()}${URLEncoder.encode("]", "utf-8")}" +
                                        "&serie-intervalo=" +
                                        "${URLEncoder.encode("[", "utf-8")}" +
                                        "${model.getIntervaloSeries()}${URLEncoder.encode("]", "utf-8")}" +
                                        "&serie-fc=" +
                                        "${URLEncoder.encode("[", "utf-8")}" +
                                        "${model.getFreqCardiacasSerie()}${URLEncoder.encode("]", "utf-8")}"

                            else
                                "&serie-distancia=${URLEncoder.encode("[]", "utf-8")}" +
                                        "&serie-med-distancia=${URLEncoder.encode("[]", "utf-8")}" +
                                        "&serie-duracao=${URLEncoder.encode("[]", "utf-8")}" +
                                        "&serie-intervalo=${URLEncoder.encode("[]", "utf-8")}" +
                                        "&serie-fc=${URLEncoder.encode("[]", "utf-8")}"
                                )
                else ""))
    }
}
