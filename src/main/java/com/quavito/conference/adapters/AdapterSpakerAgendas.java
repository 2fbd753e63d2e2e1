/*
 * Shows a speaker's agenda entries as rows of title, location and date. Row shading alternates by
 * position, using the same two shades as the session speaker list. All work happens in
 * onBindViewHolder; rows have no click handling.
 */
package com.quavito.conference.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;

import java.util.List;

public class AdapterSpakerAgendas extends RecyclerView.Adapter<AdapterSpakerAgendas.ViewHolder>
{
    Context mContext;
    List<ListItemSpeakerAgenda> mItems;
    public AdapterSpakerAgendas(Context ctx,List<ListItemSpeakerAgenda> itList){
        mContext = ctx;
        mItems = itList;
    }
    @Override
    public AdapterSpakerAgendas.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Not attached here; RecyclerView adds the row itself, and the parent only supplies layout
        // params.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_speaker_agenda, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterSpakerAgendas.ViewHolder viewHolder, int position) {
        ListItemSpeakerAgenda item = mItems.get(position);

        viewHolder.txt_title.setText(item.getTitle());
        viewHolder.txt_location.setText(item.getLocation());
        viewHolder.txt_date.setText(item.getDate());

        // Even positions (0, 2, 4) get "#084973" and odd ones get "#064167". The colour is set on
        // every bind because a recycled row would otherwise keep its earlier shade.
        if(position%2==0)
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#084973"));
        else
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#064167"));
    }
    @Override
    public int getItemCount() {
        return mItems.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_title;
        public TextView txt_location;
        public TextView txt_date;
        public RelativeLayout rl_main;
        public ViewHolder(View itemView) {
            super(itemView);
            txt_title = (TextView)itemView.findViewById(R.id.txt_title);
            txt_location = (TextView)itemView.findViewById(R.id.txt_location);
            txt_date = (TextView)itemView.findViewById(R.id.txt_date);
            rl_main = (RelativeLayout)itemView.findViewById(R.id.rl_main);
        }
    }
}
