/*
 * Lists the speakers of a session: each row shows name, skill and photo, with background colours
 * that alternate by position. An info icon opens an email app addressed to that speaker. All
 * per-row work happens in onBindViewHolder, and the email address reaches the click handler as a
 * view tag set at bind time.
 */
package com.quavito.conference.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.PicassoImageHandler;

import java.util.List;

public class AdapterSessionSpeaker extends RecyclerView.Adapter<AdapterSessionSpeaker.ViewHolder>
{
    Context mContext;
    /**
     * Held by reference, so the owner's changes to the list show here once the adapter is
     * notified.
     */
    List<ListItemSessionSpeaker> mItems;
    public AdapterSessionSpeaker(Context ctx,List<ListItemSessionSpeaker> itList){
        mContext = ctx;
        mItems = itList;
    }
    @Override
    public AdapterSessionSpeaker.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.itemcard_session_speaker, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AdapterSessionSpeaker.ViewHolder viewHolder, int position) {
        ListItemSessionSpeaker item = mItems.get(position);

        viewHolder.txt_name.setText(item.getName());
        viewHolder.txt_skill.setText(item.getSkill());

        // Network availability is checked at every bind. Online, the speaker's picture is fetched
        // with the large placeholder shown meanwhile. Offline, the small placeholder drawable
        // itself is loaded, so no fetch is attempted. Rows bound after the connection returns get
        // real photos.
        if(CMethods.isNetworkAvailable(mContext)){
            PicassoImageHandler.getSharedInstance(mContext).load(item.getPic())
                    .placeholder(R.drawable.img_placeholder)
                    .into(viewHolder.img_speaker);
        }else{
            PicassoImageHandler.getSharedInstance(mContext).load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }

        // Colour follows the adapter position, not the item: positions 0, 2, 4 get "#084973" with
        // even_bg, and 1, 3, 5 get "#064167" with odd_bg. Both views are set in both branches
        // because recycled rows keep their old styling.
        if(position%2==0) {
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#084973"));
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.even_bg);
        }
        else {
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#064167"));
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.odd_bg);
        }

        // Rewritten on each bind, so a recycled info icon mails the speaker of the row it now
        // shows.
        viewHolder.img_info.setTag(R.id.id1, item.getEmail());
        viewHolder.img_info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String email = view.getTag(R.id.id1).toString();

                // The URI is "mailto:" followed by the stored email. ACTION_SENDTO with a mailto
                // URI restricts the chooser to apps that handle that scheme.
                Uri uri = Uri.parse("mailto:"+email)
                        .buildUpon()
                        .build();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                mContext.startActivity(Intent.createChooser(emailIntent, "Choose email"));
            }

        });
    }
    @Override
    public int getItemCount() {
        return mItems.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker;
        public TextView txt_name;
        public TextView txt_skill;
        public ImageView img_info;
        public RelativeLayout rl_main;
        public TextView txt_rounded_ring;
        public ViewHolder(View itemView) {
            super(itemView);
            img_speaker = (ImageView)itemView.findViewById(R.id.img_speaker);
            txt_name = (TextView)itemView.findViewById(R.id.txt_name);
            txt_skill = (TextView)itemView.findViewById(R.id.txt_skill);
            img_info = (ImageView)itemView.findViewById(R.id.img_info);
            rl_main = (RelativeLayout)itemView.findViewById(R.id.rl_main);
            txt_rounded_ring = (TextView)itemView.findViewById(R.id.txt_rounded_ring);
        }
    }
}
