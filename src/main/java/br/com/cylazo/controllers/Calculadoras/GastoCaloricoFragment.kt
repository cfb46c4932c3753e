/*
 * Computes the energy spent in an exercise session from its duration (hh:mm:ss), the body weight,
 * and a modality and intensity chosen in two spinners. The spinner lists come from
 * FeedbackService.modalidades and intensidades, which are fetched again on every resume. The
 * selected positions are passed as indexes into those lists. A tap on calculate runs validate,
 * hides the keyboard and calls calcGastoCalorico. It then shows the number and fills a circular
 * progress against 4000. The input masks are set once in onViewCreated, and the click listener is
 * set in onResume.
 */
package br.com.cylazo.controllers.Calculadoras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import br.com.cylazo.R
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.KeyboardManager
import br.com.cylazo.utils.MaskEditUtil
import kotlinx.android.synthetic.main.fragment_gasto_calorico.*

class GastoCaloricoFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gasto_calorico, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Masks go on once per view; added on each resume they would pile up on the same field.
        gastoCaloricoDuracaoTotal.addTextChangedListener(MaskEditUtil.mask(gastoCaloricoDuracaoTotal, MaskEditUtil.FORMAT_TIME_SECONDS))
        gastoCaloricoPeso.addTextChangedListener(MaskEditUtil.mask(gastoCaloricoPeso, MaskEditUtil.FORMAT_WEIGHT))
    }

    override fun onResume() {
        super.onResume()

        // Each resume builds new adapters, so any earlier spinner selection is reset to the first
        // item.
        getModalidadesIntensidades()

        gastoCaloricoCalcularButton.setOnClickListener(calcular)
    }

    private val calcular = View.OnClickListener { view ->
        if(validate() && context != null) {
            KeyboardManager.hide(context!!, view)

            val duracao = gastoCaloricoDuracaoTotal.text.toString()
            val peso = gastoCaloricoPeso.text.toString().replace(",", ".")

            // Positions, not labels, are passed, so they only make sense while the adapters hold
            // the service's current lists.
            val esforco = gastoCaloricoEsforco.selectedItemPosition
            val modalidade = gastoCaloricoModalidade.selectedItemPosition

            val gastoCalorico = FeedbackService.instance.calcGastoCalorico(esforco, duracao, modalidade, peso.toDouble())

            // Progress is relative to 4000 kcal, capped at 100%
            var percent = gastoCalorico / 4000.0
            // For example, 2000 gives 0.5, which becomes 50; 5000 gives 1.25, which is capped to
            // 1.0 and becomes 100.
            if(percent > 1)
                percent = 1.0
            percent *= 100

            // Scrolling to the top brings the progress circle and result into view.
            gastoCaloricoScroll.smoothScrollTo(0, 0)
            gastoCaloricoCircularProgress.setProgressWithAnimation(percent.toFloat(), 1100)
            gastoCaloricoValue.text = gastoCalorico.toString()
        }
    }

    private fun getModalidadesIntensidades(){
        // Without an attached context nothing is fetched, and the spinners keep whatever adapters
        // they had.
        if (context != null)
            FeedbackService.instance.getModalidades(context!!, object : FeedbackService.FeedbackCallBack {
                override fun onCompleted() {
                    // The screen may be gone by the time the lists arrive.
                    if (view == null) return
                    // The callback receives no data; it reads the lists that the service keeps on
                    // its shared instance.
                    val modalidadeAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.modalidades)
                    modalidadeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    gastoCaloricoModalidade.adapter = modalidadeAdapter

                    val esforcoAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, FeedbackService.instance.intensidades)
                    esforcoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    gastoCaloricoEsforco.adapter = esforcoAdapter
                }
            })
    }

    private fun validate(): Boolean{
        if (context != null) {
            // The checks run in a fixed order: weight, modalities, duration length, minutes,
            // seconds, intensities. The first failure shows its message and stops.
            if (gastoCaloricoPeso.text.toString().length < 6) {
                Notify.showLong(context!!, "Peso: preencha corretamente")
                KeyboardManager.show(context!!, gastoCaloricoPeso)
                return false
            }

            if (FeedbackService.instance.modalidades.size == 0) {
                Notify.showLong(context!!, "Nenhuma modalidade, reinicie o App")
                return false
            }

            // Eight characters match hh:mm:ss, which lets the substrings below read minutes at 3
            // to 5 and seconds at 6 to 8. For example, "01:75:00" fails on minutes 75.
            if (gastoCaloricoDuracaoTotal.text.toString().length < 8) {
                Notify.showLong(context!!, "Duração: preencha corretamente, hh:mm:ss")
                KeyboardManager.show(context!!, gastoCaloricoDuracaoTotal)

                return false
            }

            if ((gastoCaloricoDuracaoTotal.text.toString().substring(3, 5)).toInt() > 59) {
                Notify.showLong(context!!, "Duração: minutos não pode ser maior que 59")
                KeyboardManager.show(context!!, gastoCaloricoDuracaoTotal)

                return false
            }

            if ((gastoCaloricoDuracaoTotal.text.toString().substring(6, 8)).toInt() > 59){
                Notify.showLong(context!!, "Duração: segundos não pode ser maior que 59")
                KeyboardManager.show(context!!, gastoCaloricoDuracaoTotal)

                return false
            }

            if (FeedbackService.instance.intensidades.size == 0) {
                Notify.showLong(context!!, "Nenhuma intensidade, reinicie o App")
                return false
            }
        }

        // With no context every check is skipped and true is returned; calcular also requires the
        // context before it proceeds.
        return  true
    }
}
