/*
 * Hosts one of several screens, chosen by the "nome_tela" string extra of the launching intent.
 * onCreate enables the up button and adds a logo when emp is "102". If the extra is present, it
 * passes it to setTela and uses it as the title. setTela compares it with the
 * ConstantesService.Telas names and swaps in the matching fragment. The up button finishes the
 * activity.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import br.com.cylazo.R
import br.com.cylazo.controllers.MeusTreinos.FeedbackFragment
import br.com.cylazo.controllers.MeusTreinos.MensagensFragment
import br.com.cylazo.controllers.MeusTreinos.TreinosFragment
import br.com.cylazo.services.ConstantesService

class MainFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fragment)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        val emp = ConstantesService.getInstance().emp
        // Only emp "102" gets the logo shown in the action bar.
        if (emp.contentEquals("102")) {
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setLogo(R.drawable.ic_logo)
                actionBar.setDisplayUseLogoEnabled(true)
            }
        }
        // Without the extra, this code places no fragment and sets no title.
        if (intent.hasExtra("nome_tela")) {
            this.setTela(intent.extras?.getString("nome_tela").toString())
            if (actionBar != null) {
                actionBar.title = intent.extras?.getString("nome_tela")
            }
        }
    }

    private fun setTela(tela: String){
        // Names are compared exactly, and a name matching no branch leaves the container as it is.
        if (tela == ConstantesService.Telas.MeusTreino.nome)
            this.changeFragment(MeusTreinoFragment())
        else if (tela == ConstantesService.Telas.Avisos.nome)
            this.changeFragment(MensagensFragment())
        else if (tela == ConstantesService.Telas.Calculadoras.nome)
            this.changeFragment(CalculadorasFragment())
        else if (tela == ConstantesService.Telas.LocaisTreino.nome)
            this.changeFragment(LocaisTreinoFragment())
        else if (tela == ConstantesService.Telas.Cronometro.nome)
            this.changeFragment(CronometroFragment())
        else if (tela == ConstantesService.Telas.Fotos.nome)
            this.changeFragment(FotosFragment())
        else if (tela == ConstantesService.Telas.Feedback.nome) {
            // The shared urlWebviewFragment is set to the feedback URL before WebViewFragment is
            // created; the MeusTreinoFragment pager writes the same field.
            ConstantesService.getInstance().urlWebviewFragment = ConstantesService.getInstance().feedback
            this.changeFragment(WebViewFragment())
        }
        else if (tela == ConstantesService.Telas.Treinos.nome)
            this.changeFragment(TreinosFragment())
        else if (tela == ConstantesService.Telas.FeedbackTreino.nome)
            this.changeFragment(FeedbackFragment())
    }

    private fun changeFragment(view: Fragment) {
        // replace drops any fragment already in the container, and commitAllowingStateLoss lets
        // the commit run even after the state is saved, though then it may be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.mainFragmentContainer, view).commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes this activity and returns to whatever launched it, rather than
        // opening a parent screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
