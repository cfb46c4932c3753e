/*
 * Computes body mass index from a weight and a height field and shows it as a number, an animated
 * circle and a status label. Input masks are attached once when the view is created, and the
 * calculate button is wired on each resume. A click runs validate first, and only when both fields
 * pass does calcular parse them, divide weight by height squared and hand the result to
 * setDescricaoIMC.
 */
package br.com.cylazo.controllers.Calculadoras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import br.com.cylazo.R
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.CircleProgressBar
import br.com.cylazo.utils.KeyboardManager
import br.com.cylazo.utils.MaskEditUtil
import java.util.Locale

class IMCFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_imc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Masks go on once per view; added on each resume they would pile up on the same field.
        requireView().findViewById<EditText>(R.id.imcPeso).run {
            addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.imcPeso), MaskEditUtil.FORMAT_WEIGHT))
        }

        requireView().findViewById<EditText>(R.id.imcAltura).run {
            addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.imcAltura), MaskEditUtil.FORMAT_HEIGHT))
        }
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<AppCompatButton>(R.id.imcCalcularButton).run {
            setOnClickListener(calcular)
        }
    }

    /**
     * Kept as a field so each resume can give the button the same listener; setOnClickListener
     * replaces the previous listener, so repeated resumes do not stack clicks.
     */
    private val calcular = View.OnClickListener { view ->
        if (validate()) {

            KeyboardManager.hide(requireContext(), view)
            requireView().findViewById<ScrollView>(R.id.imcScroll).smoothScrollTo(0, 0)

            val peso = requireView().findViewById<EditText>(R.id.imcPeso).run {
                text.toString().replace(",", ".").toDouble()
            }

            val altura = requireView().findViewById<EditText>(R.id.imcAltura).run {
                text.toString().replace(",", ".").toDouble()
            }

            // The bands in setDescricaoIMC are on a kg per metre squared scale, so 70 and 1.75
            // give 70 / 3.0625, about 22.9.
            val imc = peso/(altura*altura)
            requireView().findViewById<TextView>(R.id.imcValue).text = String.format(Locale.getDefault(), "%.1f", imc)

            requireView().findViewById<CircleProgressBar>(R.id.imcCircularProgress).run {
                // An index of 40 fills the circle; 22.9 gives about 57.
                setProgressWithAnimation((imc*100/40).toFloat(), 1100)
            }

            setDescricaoIMC(imc)
        }
    }

    /**
     * Bands are tested from the top down, and the 30..40 range includes both ends, so exactly 40
     * and exactly 30 both read as moderate. A value that fits no band leaves the status text as it
     * was.
     */
    private fun setDescricaoIMC(imc: Double) {
        when {
            imc > 40-> {
                requireView().findViewById<TextView>(R.id.imcStatus).run {
                    text = "Obesidade Alta"
                }
            }
            imc in 30.0..40.0 -> {
                requireView().findViewById<TextView>(R.id.imcStatus).run {
                    text = "Obesidade Moderada"
                }
            }
            imc >= 25.0 && imc < 30.0 -> {
                requireView().findViewById<TextView>(R.id.imcStatus).run {
                    text = "Acima do Peso"
                }
            }
            imc >= 20.0 && imc < 25.0 -> {
                requireView().findViewById<TextView>(R.id.imcStatus).run {
                    text = "Peso Normal"
                }
            }
            imc >= 0.0 && imc < 20.0 -> {
                requireView().findViewById<TextView>(R.id.imcStatus).run {
                    text = "Peso Baixo"
                }
            }
        }
    }

    /**
     * Only text lengths are checked, weight first. At the first field that is too short, a message
     * is shown, the keyboard reopens on that field and the method returns false.
     */
    private fun validate(): Boolean {

        requireView().findViewById<EditText>(R.id.imcPeso).run {
            if (text.toString().length < 6) {
                Notify.showLong(requireContext(), "Peso: preencha corretamente")
                KeyboardManager.show(requireContext(), this)
                return false
            }
        }

        requireView().findViewById<EditText>(R.id.imcAltura).run {
            if (text.toString().length < 4) {
                Notify.showLong(requireContext(), "Altura: preencha corretamente")
                KeyboardManager.show(requireContext(), this)
                return false
            }
        }

        return true
    }

}
