/*
 * Supplies a view pager with intro fragments and tab titles. The page count and titles come from
 * the caller, and each position maps to a fixed fragment class.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ir.midanix.app.netcsetra.Tab_intro_1;
import ir.midanix.app.netcsetra.Tab_intro_3;
import ir.midanix.app.netcsetra.Tab_intro_4;
import ir.midanix.app.netcsetra.Tab_intro_5;

/**
 * Adapter created to supply view pager with corresponding fragments
 */
public class IntroPagerAdapter extends FragmentStatePagerAdapter {


    CharSequence[] titles; // Titles of the tabs
    int count; //Store the number of tabs



    /**
     * getPageTitle indexes mTitles directly, so tabCount must not exceed its length.
     */
    public IntroPagerAdapter (FragmentManager mgr, CharSequence[] mTitles,int tabCount){

        super(mgr);

        this.titles=mTitles;

        this.count=tabCount;

    }

    @Override
    public int getCount() {

        return count;

    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call rather than reused.
        Fragment fragment;
        // Position 0 shows Tab_intro_5, 1 shows Tab_intro_1 and 2 shows Tab_intro_3. Every
        // position from 3 up, and any negative one, gets Tab_intro_4.
        if (position==0){
            fragment = new Tab_intro_5();
        }else if (position==1) {
            fragment =new Tab_intro_1();
        }else if (position==2) {
            fragment =new Tab_intro_3();
        }else {
            fragment =new Tab_intro_4();
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
