/*
 * Shows three tabbed pages: the training list, a feedback web page and the messages page.
 * onViewCreated links a ViewPager and a TabLayout both ways, as in LocaisTreinoFragment. The
 * adapter creates each page's fragment when the pager asks for it. Page 1 sets the shared web view
 * URL in ConstantesService at that moment.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import br.com.cylazo.R
import br.com.cylazo.controllers.MeusTreinos.MensagensFragment
import br.com.cylazo.controllers.MeusTreinos.TreinosFragment
import br.com.cylazo.services.ConstantesService
import com.google.android.material.tabs.TabLayout

class MeusTreinoFragment : Fragment() {

    /**
     * Replaced each time the view is created, so it never outlives the pager it feeds.
     */
    private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.content_meus_treino, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pages live in this fragment's child manager, so they go with it.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)
        val mViewPager = requireView().findViewById<ViewPager>(R.id.meusTreinosContainer)
        mViewPager.setAdapter(mSectionsPagerAdapter)
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabs)

        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))
    }

    /**
     * A [FragmentStatePagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            when(position){
                0 -> fragment = TreinosFragment()
                1 -> {
                    // ViewPager builds neighbours of the visible page ahead of time, so this runs
                    // when page 1 is created, not when it is shown, and again whenever the state
                    // adapter recreates it.
                    ConstantesService.getInstance().urlWebviewFragment = ConstantesService.getInstance().feedback
                    fragment = WebViewFragment()
                }
                2 -> fragment = MensagensFragment()
                else -> fragment = TreinosFragment()
            }
            return fragment
        }

        override fun getCount(): Int {
            // Positions 0 to 2 each have their own case in getItem; a fourth page needs one too.
            return 3
        }
    }
}
