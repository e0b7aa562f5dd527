/*
 * Binds a list of events to rows built from the layout resource given at construction, reusing
 * recycled rows and writing each event's title, date, time, library and location into five labels.
 */
package com.pritetor.sclsnj.ctadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritetor.cteventsmanager.CTEvent;
import com.pritetor.sclsnj.R;

import java.util.List;

public class CTEventsAdapter extends ArrayAdapter<CTEvent> {

    Context context;
    int resource;
    String response;

    public CTEventsAdapter(Context context, int resource, List<CTEvent> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout eventItemView;

        CTEvent currentEvent = getItem(position);

        if(convertView == null) {
            eventItemView = new LinearLayout(getContext());

            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, eventItemView, true);
        } else {
            // Recycled rows are cast to LinearLayout, matching the wrapper created in the other
            // branch. Every label is rewritten, so no text from the previous event remains.
            eventItemView = (LinearLayout)convertView;
        }

        TextView lblEventName = eventItemView.findViewById(R.id.eventTitle);
        TextView lblEventDate = eventItemView.findViewById(R.id.eventDate);
        TextView lblEventTime = eventItemView.findViewById(R.id.eventTime);
        TextView lblEventLocationType = eventItemView.findViewById(R.id.eventLocationType);
        TextView lblEventRoom = eventItemView.findViewById(R.id.eventRoom);

        lblEventName.setText(currentEvent.title);
        lblEventDate.setText(currentEvent.date);
        lblEventTime.setText(currentEvent.time);
        // The library name goes into the eventLocationType label and the location into eventRoom.
        lblEventLocationType.setText(currentEvent.library);
        lblEventRoom.setText(currentEvent.location);

        return eventItemView;
    }
}
