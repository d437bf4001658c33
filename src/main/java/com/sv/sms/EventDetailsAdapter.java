/*
 * Shows each EventDetail as a list row with an image, type, camera ID and timestamp. getView
 * reuses the recycled row when one is given and otherwise inflates R.layout.row, then fills only
 * those of the four views that the layout actually contains.
 */
package com.sv.sms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class EventDetailsAdapter extends ArrayAdapter<EventDetail> {

    private ArrayList<EventDetail> items;

    /**
     * The same list is handed to ArrayAdapter, so the positions it passes to getView index
     * straight into items.
     */
    public EventDetailsAdapter(Context context, int textViewResourceId, ArrayList<EventDetail> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater )getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row, null);
            }
            EventDetail eventDetail = items.get(position);
            // A null entry gets no image or text set.
            if (eventDetail != null) {
                    ImageView eventImageView = (ImageView) v.findViewById(R.id.eventImageView);
                    TextView top_tv = (TextView) v.findViewById(R.id.toptext);
                    TextView bottom_tv = (TextView) v.findViewById(R.id.bottomtext);
                    TextView middle_tv = (TextView) v.findViewById(R.id.middletext);
                    if(eventImageView != null && eventDetail.getBitmap() != null)
                    {
            			eventImageView.setImageBitmap(eventDetail.getBitmap());
                    }
                    if(top_tv != null)
                    {
                    	// Missing views are skipped, so a layout without one of these ids still
                    	// renders.
                    	top_tv.setText("Type: "+eventDetail.getEventType());
                    }
                    if(middle_tv != null)
                    {
                    	middle_tv.setText("CameraID: "+eventDetail.getCameraID());
                    }
                    if(bottom_tv != null)
                    {
                    	// Concatenating with "" turns a null timestamp into the text "null" and
                    	// does not throw.
                    	bottom_tv.setText(eventDetail.getEventTimestamp()+"");
                    }
            }
            return v;
    }

}
