/*
 * Computes running pace and speeds from a distance, a unit picked in a spinner and a duration
 * typed as hh:mm:ss. Masks are attached once the view exists, while the spinner adapter and the
 * button listener are set on each resume. A click runs validate, then passes the inputs to
 * Ritmo.calcular. It then reads back paceStr, quilometroHora and metroSegundo from Ritmo, so that
 * call must come before any of the displays. Each value is shown as text and as an animated circle
 * scaled to its own full mark.
 */
package br.com.cylazo.controllers.Calculadoras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import br.com.cylazo.R
import br.com.cylazo.models.Ritmo
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.CircleProgressBar
import br.com.cylazo.utils.KeyboardManager
import br.com.cylazo.utils.MaskEditUtil
import java.util.Locale

class RitmoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ritmo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Masks go on once per view; added on each resume they would pile up on the same field.
        requireView().findViewById<EditText>(R.id.ritmoDistancia).run {
            addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.ritmoDistancia), MaskEditUtil.FORMAT_DISTANCE))
        }

        requireView().findViewById<EditText>(R.id.ritmoDuracao).run {
            addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.ritmoDuracao), MaskEditUtil.FORMAT_TIME_SECONDS))
        }
    }

    override fun onResume() {
        super.onResume()

        // The list is read from FeedbackService.instance.medidasDistancia on each resume, so the
        // spinner shows that list as it stands at that moment.
        val medidaDistanciaAdapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_spinner_item,
            FeedbackService.instance.medidasDistancia
        )
        medidaDistanciaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        requireView().findViewById<Spinner>(R.id.ritmoMedidaDistancia).run {
            adapter = medidaDistanciaAdapter
        }


        requireView().findViewById<AppCompatButton>(R.id.ritmoCalcularButton).run {
            setOnClickListener(calcular)
        }
    }

    /**
     * Scores the whole minutes of Ritmo.paceStr, read from its first two characters, out of 100,
     * so that a faster pace scores higher. Three minutes or less gives 100, and ten or more gives
     * 0. Ritmo.calcular must already have run. For 06:45, the minute 6 gives 30, and the seconds
     * then take 450 / 59 = 7, leaving 23.
     */
    private fun progressPace(): Double {
        var paceProgress =  when (Ritmo.paceStr.substring(0, 2).toInt()) {
            in Int.MIN_VALUE..3 -> 100.0
            4-> 75.0
            5-> 50.0
            6-> 30.0
            7-> 20.0
            8-> 15.0
            9-> 10.0
            else -> 0.0
        }

        //10% proporcional aos minutos
        if (paceProgress > 3 && paceProgress < 100) {
            // Takes off up to 10 points in proportion to the seconds part of the pace, using
            // integer division, so a slower pace within the minute scores lower. For example 59
            // takes 10, 30 takes 5 and 5 takes 0.
            val segundos = Ritmo.paceStr.substring(3, 5).toInt()
            paceProgress -= (segundos * 10 / 59).toDouble()
        }

        return paceProgress
    }

    private val calcular = View.OnClickListener { view ->
        if (validate()) {

            KeyboardManager.hide(requireContext(), view)

            val duracao = requireView().findViewById<EditText>(R.id.ritmoDuracao).run {
                text.toString()
            }

            val distancia = requireView().findViewById<EditText>(R.id.ritmoDistancia).run {
                text.toString().replace(",", ".").toDouble()
            }

            // Position 0 means metres and every other position means kilometres, so the chosen
            // unit depends on the order of medidasDistancia in the adapter.
            val medidaDistancia = requireView().findViewById<Spinner>(R.id.ritmoMedidaDistancia).run {
                when(selectedItemPosition) {
                    0-> Ritmo.MedidaDistancia.METRO
                    1-> Ritmo.MedidaDistancia.QUILOMETRO
                    else -> Ritmo.MedidaDistancia.QUILOMETRO
                }
            }

            // Fills the shared values on Ritmo that the displays below read. The duration goes in
            // as the raw masked text.
            Ritmo.calcular(duracao, distancia, medidaDistancia)

            requireView().findViewById<CircleProgressBar>(R.id.ritmoPorKmCircularProgress).run {
                setProgressWithAnimation(progressPace().toFloat(), 1100)
            }
            requireView().findViewById<TextView>(R.id.ritmoPorKm).run {
                text = Ritmo.paceStr
            }

            requireView().findViewById<CircleProgressBar>(R.id.ritmoKmhCircularProgress).run {
                // 50 km/h fills the circle and anything faster is held at 100; 12 km/h gives 24.
                val progress = (Ritmo.quilometroHora*100/50)
                setProgressWithAnimation((if (progress > 100) 100 else progress).toFloat(), 1100)
            }
            requireView().findViewById<TextView>(R.id.ritmoKmh).run {
                text = String.format(Locale.getDefault(), "%.2f", Ritmo.quilometroHora)
            }

            requireView().findViewById<ScrollView>(R.id.ritmoScroll).smoothScrollTo(0, 0)
            requireView().findViewById<CircleProgressBar>(R.id.ritmoMsCircularProgress).run {
                // 10 m/s is the full mark, held at 100 the same way; 3.5 m/s gives 35.
                val progress = (Ritmo.metroSegundo*100/10)
                setProgressWithAnimation((if (progress > 100) 100 else progress).toFloat(), 1100)
            }
            requireView().findViewById<TextView>(R.id.ritmoMs).run {
                text = String.format(Locale.getDefault(), "%.2f", Ritmo.metroSegundo)
            }

        }
    }

    /**
     * Stops at the first failed check, showing a message and reopening the keyboard on that field.
     * The duration length check must come before the minute and second checks. It makes sure
     * characters 3–4 (minutes) and 6–7 (seconds) exist before substring reads them, since
     * substring would otherwise throw.
     */
    private fun validate(): Boolean {
        requireView().findViewById<EditText>(R.id.ritmoDistancia).run {
            if (text.toString().length < 6) {
                Notify.showLong(requireContext(), "Distância: preencha corretamente")
                KeyboardManager.show(requireContext(), this)
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.ritmoDuracao).run {
            if (text.toString().length < 8) {
                Notify.showLong(requireContext(), "Duração: preencha corretamente, hh:mm:ss")
                KeyboardManager.show(requireContext(), this)
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.ritmoDuracao).run {
            if (text.toString().substring(3, 5).toInt() > 59) {
                Notify.showLong(requireContext(), "Duração: minutos não pode ser maior que 59")
                KeyboardManager.show(requireContext(), this)
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.ritmoDuracao).run {
            if (text.toString().substring(6, 8).toInt() > 59) {
                Notify.showLong(requireContext(), "Duração: segundos não pode ser maior que 59")
                KeyboardManager.show(requireContext(), this)
                return false
            }
        }

        return true
    }

}
