/*
 * Hosts three calculator screens in a swipeable ViewPager linked to a TabLayout. onCreateView only
 * inflates the layout; onViewCreated builds the pager adapter and joins pager and tabs. The
 * adapter then creates each calculator page when the pager asks for its position.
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
import br.com.cylazo.controllers.Calculadoras.GastoCaloricoFragment
import br.com.cylazo.controllers.Calculadoras.IMCFragment
import br.com.cylazo.controllers.Calculadoras.RitmoFragment

import com.google.android.material.tabs.TabLayout

class CalculadorasFragment : Fragment() {

    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.content_calculadoras, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Pages live in this fragment's child manager, so they go with it.
        mSectionsPagerAdapter = SectionsPagerAdapter(childFragmentManager)

        val mViewPager: ViewPager = requireView().findViewById(R.id.calculadorasContainer)
        mViewPager.adapter = mSectionsPagerAdapter
        // Swiping moves the tab selection, and the listener added to the tab layout below moves
        // the pager when a tab is tapped, so page i and tab i stay in step.
        mViewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(requireView().findViewById(R.id.tabsCalculadoras)))

        requireView().findViewById<TabLayout>(R.id.tabsCalculadoras).addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(mViewPager))

    }

    /**
     * FragmentStatePagerAdapter may destroy pages that leave the screen and keep only their saved
     * state, so getItem builds a new fragment each time it is called.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            when (position) {
                0 -> {
                    return GastoCaloricoFragment()
                }

                1 -> {
                    return RitmoFragment()
                }

                2 -> {
                    return IMCFragment()
                }
            }

            // Any position outside 0 to 2 falls back to the first calculator; getCount reports 3
            // pages, so the pager asks only for 0, 1 and 2.
            return GastoCaloricoFragment()
        }

        override fun getCount(): Int {
            return 3
        }
    }
}
