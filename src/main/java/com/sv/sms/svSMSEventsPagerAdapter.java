/*
 * Shows received events on a single pager page. instantiateItem inflates the alarms layout, binds
 * a list adapter to a local list and fills that list through updateList. updateList copies events
 * from the application's ring buffer, newest first. notifyDataSetChanged is overridden to refill
 * the list as well, but it leaves the rows untouched until instantiateItem has stored the
 * application.
 */
package com.sv.sms;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

class svSMSEventsPagerAdapter extends PagerAdapter {

		/**
		 * The context of the most recently created page.
		 */
		public Context ctx=null;
		SMSAndroidClientApplication m_u_application = null;

		public  ListView m_u_alarmsView = null;
		public  TextView m_u_noEventsView = null;
		EventDetailsAdapter     m_u_alarmsAdapter   = null;
		private ArrayList<EventDetail> m_displayEvents   = null;
	    public boolean m_b_eventsUpdate     = false;      

		@Override
		public int getCount() {
			return 1;
		}

	    @Override
	    public Parcelable saveState() {
	         return null;
	    }

		
		@Override
		public Object instantiateItem(View collection, int position) {
			ctx = collection.getContext();
			m_u_application = (SMSAndroidClientApplication)collection.getContext().getApplicationContext();
			LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.alarms_layout, null);

			m_displayEvents     = new ArrayList<EventDetail>(m_u_application.MAX_EVENTS);
			m_u_alarmsView      = (ListView) view.findViewById(R.id.eventsList);
			m_u_noEventsView    = (TextView) view.findViewById(R.id.noeventstext);
			m_u_alarmsAdapter   = new EventDetailsAdapter(ctx, R.layout.row,m_displayEvents);
			m_u_alarmsAdapter.notifyDataSetChanged();
            

			m_u_alarmsView.setAdapter(m_u_alarmsAdapter);
			// Fills the list at once, so a page created after events have arrived shows them.
			updateList();
	        ((ViewPager) collection).addView(view, 0);

			System.gc();
			return view;
		}


		public void updateList()
		{
			// Null until instantiateItem runs, so earlier calls change no views.
			if(m_u_application != null)
			{
				if(m_u_application.m_recvdEvents.size() > 0)
				{
					m_u_noEventsView.setVisibility(View.INVISIBLE);

					int eventIndex = m_u_application.m_i_latestIndex;
					int stopIndex = m_u_application.m_i_oldestIndex;

					for( int i = 0; i < m_displayEvents.size(); i++ )
						m_displayEvents.remove(i);
					m_displayEvents.clear();

					// Walk the ring buffer from the newest event back to the oldest
					int position = 0;
					// Stops before the oldest index, or when the index passes the buffer's current
					// size. With MAX_EVENTS 5, latest 1 and oldest 3, it adds events 1, 0 and 4.
					while(eventIndex != stopIndex)
					{
						if( eventIndex >=  m_u_application.m_recvdEvents.size() )
							break;

						m_displayEvents.add(position,m_u_application.m_recvdEvents.get(eventIndex));
						position++;
						eventIndex--;
						if(eventIndex < 0 )
							eventIndex = m_u_application.MAX_EVENTS - 1;
					}
					m_u_alarmsAdapter.notifyDataSetChanged();
					// Marks the display as matching the buffer. Only the non-empty branch clears
					// this flag.
					m_b_eventsUpdate = false;
				
				}
				else
					m_u_noEventsView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
		}


		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the inflated view itself, so identity
			// decides the match.
			return view == object;
		}
		
	    @Override
	    public void notifyDataSetChanged() {
	        super.notifyDataSetChanged();
	        updateList();
	    }
	}
