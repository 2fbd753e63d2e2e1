/*
 * Shows committee entries in a RecyclerView, one inflated card per item. onCreateViewHolder
 * inflates a card and its ViewHolder looks up the child views once. onBindViewHolder then fills
 * those views from the item at the given position each time a holder is bound or reused. Row
 * styling alternates by position parity, and tapping the info icon opens a mail chooser for the
 * item's address.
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

public class AdapterCommittee extends RecyclerView.Adapter<AdapterCommittee.ViewHolder> {

    /**
     * Stored as passed, not copied, so later changes by the caller show up on later binds and in
     * getItemCount.
     */
    List<ListItemCommittee> mItems;
    Context mContext;

    public AdapterCommittee(Context ctx, List<ListItemCommittee> items) {
        this.mContext= ctx;
        this.mItems = items;
    }



    /**
     * Inflating with the parent but attachToRoot false gives the card the parent's layout params
     * while RecyclerView attaches it itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.itemcard_committee, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {


        final ListItemCommittee item = mItems.get(position);
        viewHolder.txt_name.setText(item.getName());
        viewHolder.txt_skill.setText(item.getSkill());

        // When offline, the placeholder drawable is loaded instead of the picture URL, so a reused
        // holder still gets its image replaced.
        if (CMethods.isNetworkAvailable(mContext)) {

            PicassoImageHandler.getSharedInstance(mContext)
                    .load(item.getPic())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);

        } else {
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }

        // Positions 0, 2, 4 get the first color and even_bg; 1, 3 get the second and odd_bg. Both
        // branches set both views, so a reused holder never keeps the other parity's look.
        if(position%2==0)
        {
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#084973"));
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.even_bg);
        }
        else
        {
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#064167"));
            viewHolder.txt_rounded_ring.setBackgroundResource(R.drawable.odd_bg);
        }
        viewHolder.img_info.setImageAlpha(255);
        // The click handler reads the address back from the tag, so it always uses the last bound
        // item. It must be non-null, since toString is called on it.
        viewHolder.img_info.setTag(R.id.id2,item.getEmail());
        viewHolder.img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email=v.getTag(R.id.id2).toString();
                // An address x becomes mailto:x, which ACTION_SENDTO hands to mail apps.
                Uri uri = Uri.parse("mailto:"+email).buildUpon().build();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,uri);
                mContext.startActivity(Intent.createChooser(emailIntent, "Choose email"));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker,img_info;
        public TextView txt_name,txt_rounded_ring,txt_skill;
        public RelativeLayout rl_main;
        public ViewHolder(View itemView) {
            super(itemView);
            img_speaker = (ImageView)itemView.findViewById(R.id.img_speaker);
            img_info = (ImageView)itemView.findViewById(R.id.img_info);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            txt_rounded_ring = (TextView) itemView.findViewById(R.id.txt_rounded_ring);
            txt_skill= (TextView) itemView.findViewById(R.id.txt_skill);
            rl_main= (RelativeLayout) itemView.findViewById(R.id.rl_main);
        }
    }
}
