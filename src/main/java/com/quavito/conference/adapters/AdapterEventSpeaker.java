/*
 * Shows event speakers in a RecyclerView, one inflated card per item, with a ViewHolder caching
 * the child views. onBindViewHolder fills the name, skill and picture, and alternates colors by
 * position parity. The info icon opens a mail chooser for the speaker's address. Tapping the row
 * starts SpeakersDetailsActivity with the item's id and data passed as string extras. Both click
 * handlers read their values from view tags set during the same bind.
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
import com.quavito.conference.activities.SpeakersDetailsActivity;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.PicassoImageHandler;

import java.util.List;

public class AdapterEventSpeaker extends RecyclerView.Adapter<AdapterEventSpeaker.ViewHolder> {

    /**
     * Stored as passed, not copied; each bind and getItemCount read it directly.
     */
    List<ListItemEventSpeaker> mItems;
    /**
     * Needed for the network check and image loading, and for starting both the chooser and the
     * details screen.
     */
    Context mContext;

    public AdapterEventSpeaker(Context ctx, List<ListItemEventSpeaker> items) {
        this.mContext= ctx;
        this.mItems = items;
    }



    /**
     * attachToRoot is false because RecyclerView adds the card to the parent itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.itemcard_event_speaker, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {


        final ListItemEventSpeaker item = mItems.get(position);
        viewHolder.txt_name.setText(item.getName());
        viewHolder.txt_skill.setText(item.getSkill());

        // Offline, the placeholder drawable replaces the URL load, so a recycled card never shows
        // the previous item's picture.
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

        // Even positions such as 0 and 2 get the first color and even_bg; odd ones get the second
        // color and odd_bg.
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

        // 255 is full opacity on Android's 0–255 alpha scale.
        viewHolder.img_info.setImageAlpha(255);
        viewHolder.img_info.setTag(R.id.id1,item.getMobile_no());
        // Only the R.id.id2 tag is read by the handler below. It must hold a non-null address
        // because toString is called on it.
        viewHolder.img_info.setTag(R.id.id2,item.getEmail());
        viewHolder.img_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email=v.getTag(R.id.id2).toString();
                Uri uri = Uri.parse("mailto:"+email).buildUpon().build();
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,uri);
                mContext.startActivity(Intent.createChooser(emailIntent, "Choose email"));
            }
                                      });

        // Values are tagged on the row rather than captured, so a reused row opens the item bound
        // last. Both tags must be non-null because the handler calls toString on them.
        viewHolder.rl_main.setTag(R.id.id1,item.getId());
        viewHolder.rl_main.setTag(R.id.id2,item.getSpeaker_data());
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id=v.getTag(R.id.id1).toString();
                String data=v.getTag(R.id.id2).toString();

                // The extras arrive as strings keyed "id" and "data", and the details screen reads
                // them under those keys.
                Intent intent=new Intent(mContext,SpeakersDetailsActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("data",data);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Looks up each child once per inflated card, so binding avoids repeated findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker,img_info;
        public TextView txt_name,txt_skill,txt_rounded_ring;
        public RelativeLayout rl_main;
        public ViewHolder(View itemView) {
            super(itemView);
            img_speaker = (ImageView)itemView.findViewById(R.id.img_speaker);
            img_info = (ImageView)itemView.findViewById(R.id.img_info);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            txt_skill= (TextView) itemView.findViewById(R.id.txt_skill);
            rl_main= (RelativeLayout) itemView.findViewById(R.id.rl_main);
            txt_rounded_ring= (TextView) itemView.findViewById(R.id.txt_rounded_ring);
        }
    }
}
