/*
 * Shows exhibitors in a RecyclerView, one inflated card per item, with a ViewHolder caching the
 * name, skill, image and row views. onBindViewHolder fills these from the item at the position. It
 * loads the item's icon only when a network check passes, and alternates the row color by parity.
 * Tapping a row starts ExhibitorsDetailsActivity with name, skill, picture and email as string
 * extras taken from view tags set during the same bind.
 */
package com.quavito.conference.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavito.conference.R;
import com.quavito.conference.activities.ExhibitorsDetailsActivity;
import com.quavito.conference.helperclasses.CMethods;
import com.quavito.conference.helperclasses.PicassoImageHandler;

import java.util.List;

public class AdapterExhibitors extends RecyclerView.Adapter<AdapterExhibitors.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount returns its current size.
     */
    List<ListItemExhibitors> mItems;
    Context mContext;

    /**
     * The context must be able to start activities, since row taps call startActivity on it.
     */
    public AdapterExhibitors(Context ctx, List<ListItemExhibitors> items) {
        this.mContext= ctx;
        this.mItems = items;
    }



    /**
     * Passing the parent with attachToRoot false supplies layout params while leaving attachment
     * to RecyclerView.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.itemcard_exhibitors, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {


        final ListItemExhibitors item = mItems.get(position);
        viewHolder.txt_name.setText(item.getName());
        viewHolder.txt_skill.setText(item.getSkill());

        // Without a network, the placeholder drawable is loaded in place of the icon URL, so the
        // image view is still overwritten on reuse.
        if (CMethods.isNetworkAvailable(mContext)) {

            PicassoImageHandler.getSharedInstance(mContext)
                    .load(item.getIcon())
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);

        } else {
            PicassoImageHandler.getSharedInstance(mContext)
                    .load(R.drawable.img_placeholder_small)
                    .placeholder(R.drawable.img_placeholder_small)
                    .into(viewHolder.img_speaker);
        }

        // Position 0 gets the first color and position 1 the second. Unlike the other adapters,
        // only the row background alternates here.
        if(position%2==0)
        {
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#084973"));
        }
        else
        {
            viewHolder.rl_main.setBackgroundColor(Color.parseColor("#064167"));
        }

        // Four tags carry the data the click handler needs. Each must be non-null because the
        // handler calls toString on it.
        viewHolder.rl_main.setTag(R.id.id1,item.getName());
        viewHolder.rl_main.setTag(R.id.id2,item.getSkill());
        viewHolder.rl_main.setTag(R.id.id3,item.getPic());
        viewHolder.rl_main.setTag(R.id.id4,item.getEmail());
        viewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name=v.getTag(R.id.id1).toString();
                // The skill value tagged under R.id.id2 is sent under the "desc" key.
                String desc=v.getTag(R.id.id2).toString();
                String pic=v.getTag(R.id.id3).toString();
                String email=v.getTag(R.id.id4).toString();

                // The details screen receives the extras under the keys "name", "desc", "pic" and
                // "email".
                Intent intent=new Intent(mContext,ExhibitorsDetailsActivity.class);
                intent.putExtra("name",name);
                intent.putExtra("desc",desc);
                intent.putExtra("pic",pic);
                intent.putExtra("email",email);
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds the three views bound per row plus the clickable row container, found once per card.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView img_speaker;
        public TextView txt_name,txt_skill;
        public RelativeLayout rl_main;
        public ViewHolder(View itemView) {
            super(itemView);
            img_speaker = (ImageView)itemView.findViewById(R.id.img_speaker);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            txt_skill= (TextView) itemView.findViewById(R.id.txt_skill);
            rl_main= (RelativeLayout) itemView.findViewById(R.id.rl_main);
        }
    }
}
