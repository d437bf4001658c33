/*
 * Supplies video fragments to a pager whose page count comes from the application. getItem reuses
 * a fragment registered under the position's id and rebuilds its grid, or else creates a new one
 * tagged with that page index. Setting m_b_pageChanged makes every page report POSITION_NONE, so
 * the pager recreates them all. finishUpdate clears the flag once that pass ends.
 */
package com.sv.sms;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class svSMSPagerAdapter extends FragmentStatePagerAdapter {

	ArrayList<Fragment> m_u_videoFragList = new ArrayList<Fragment>();
	 FragmentManager m_u_fm = null;
	 SMSAndroidClientApplication m_u_application = null;
	 boolean m_b_pageChanged = false;
	 Context _context=null;
	 VideoView m_u_constantView=null;
	
	public svSMSPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		 m_u_fm	= fm;
		_context=context;
		m_u_application = (SMSAndroidClientApplication)_context.getApplicationContext();
	}

	@Override
	public Fragment getItem(int position) {

		// The position itself serves as the fragment id for the lookup.
		VideoView newFrag = (VideoView)m_u_fm.findFragmentById(position);
		// Create the fragment on first use, otherwise rebuild its video grid
		if(newFrag==null){
			newFrag=(VideoView) VideoView.newInstance(_context);
			newFrag.m_i_pageIndex = position;
		}
		else{
			
			newFrag.createVideoGrid();
		}
		return newFrag;
	}

	@Override
	public int getCount() {
		return m_u_application.m_i_numVideoPages;
	}
	
    @Override
    public int getItemPosition(Object object) {
    	if(m_b_pageChanged)
    		return POSITION_NONE;
    	else
    		return POSITION_UNCHANGED;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
		// Titles are one-based: position 0 shows " - Page 1 - ".
		return " - Page "+ (position + 1) + " - ";
	}

	
	/**
	 * Empties the back stack, and does nothing when there is no manager.
	 */
	public void clearFragmentManager(){
		if(m_u_fm==null)
			return;
		// Each pop runs at once, so the count drops.
		while(m_u_fm.getBackStackEntryCount()>0){
			m_u_fm.popBackStackImmediate();
			}
		}
    @Override
    public void finishUpdate(ViewGroup container) {
    	super.finishUpdate(container);
    	m_b_pageChanged = false;
    }
	
}
