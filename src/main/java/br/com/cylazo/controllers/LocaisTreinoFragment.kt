/*
 * Shows two tabbed pages of training places, a list page and a nearby page, and starts loading the
 * places on each resume. onViewCreated links a ViewPager and a TabLayout both ways so swiping and
 * tab taps stay in step. onResume shows the loading indicator and asks LocaisTreinoService to
 * load. When the service reports completion, a local broadcast with the service's filter action is
 * sent for the pages to pick up.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import br.com.cylazo.R
import br.com.cylazo.controllers.LocaisTreino.ListaLocaisFragment
import br.com.cylazo.controllers.LocaisTreino.LocaisProximosFragment
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.LocaisTreinoService
import com.google.android.material.tabs.TabLayout

class LocaisTreinoFragment : Fragment() {
    /**
     * Built anew in onViewCreated, so each view of this fragment gets its own adapter.
     */
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_locais_treino, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages live in this fragment's child manager, so they go with it.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        val mViewPager = requireView().findViewById<ViewPager>(R.id.locaisTreinoContainer)
        mViewPager.setAdapter(mSectionsPagerAdapter)
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabsLocaisTreino)

        // Swiping the pager selects the matching tab.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        // Tapping a tab moves the pager to the matching page.
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))
    }

    override fun onResume() {
        super.onResume()
        // Shown before the service call and dismissed only in onCompleted.
        LoadingService.instance.show(context!!)
        val callback = object: LocaisTreinoService.LocaisTreinoCallBack {
            override fun onCompleted() {
                LoadingService.instance.dismiss()
                // The intent carries only the action, with no extras, so receivers learn just that
                // loading has finished.
                val intent = Intent(LocaisTreinoService.FILTER_BROADCAST)
                // Context is read at callback time and is null if the fragment detached while
                // loading; the pages then load the rows when they resume.
                val contexto = context ?: return
                LocalBroadcastManager.getInstance(contexto).sendBroadcast(intent)
            }
        }
        // Called on every resume, so the places are reloaded each time the fragment comes back.
        LocaisTreinoService.instance.getLocais(context!!, callback)
    }

    /**
     * A [FragmentStatePagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Position 0 is the list and 1 the nearby page; the else branch returns the list too,
            // though getCount of 2 keeps requests to 0 and 1.
            when (position) {
                0 -> {
                    return ListaLocaisFragment()
                }
                1 -> {
                    return LocaisProximosFragment()
                }
                else -> {
                    return ListaLocaisFragment()
                }
            }
        }

        /**
         * Adding a page here also needs a matching case in getItem and a tab in the layout's
         * TabLayout.
         */
        override fun getCount(): Int = 2
    }
}
