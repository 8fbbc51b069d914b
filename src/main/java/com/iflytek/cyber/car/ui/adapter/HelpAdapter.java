/*
 * Fills a help screen. Row 0 is a banner image that opens OperateActivity, and each later row
 * shows one Help entry's type name, example text and image. Tapping a help row opens
 * ExampleActivity with that entry's id passed under the itemId extra. View types are the layout
 * ids, so row 0 must stay item_help_banner for the position-minus-one mapping to line up.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.cyber.car.model.version.Help;
import com.iflytek.cyber.car.ui.activity.ExampleActivity;
import com.iflytek.cyber.car.ui.activity.OperateActivity;
import com.iflytek.cyber.headset.R;

import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and must not be null, since getItemCount adds one to its size.
     */
    private List<Help> helps;
    /**
     * Used for the Glide load and the ExampleActivity intent of help rows; the banner uses its row
     * view's context instead.
     */
    private Context context;

    public HelpAdapter(Context context, List<Help> helps) {
        this.helps=helps;
        this.context=context;
    }


    class BannerHolder extends RecyclerView.ViewHolder {

        ImageView operateImage;

        BannerHolder(View itemView) {
            super(itemView);
            operateImage = itemView.findViewById(R.id.image_operate);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_help_banner) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_banner, parent, false);
            return new BannerHolder(itemView);
        } else if (viewType == R.layout.item_help_type){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help_type, parent, false);
            return new HelpHolder(itemView);
        } else {
            throw new NullPointerException("ItemViewType must be R.layout.item_music_group_type or R.layout.item_music_group_banner");
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == R.layout.item_help_banner) {
            BannerHolder bannerHolder = (BannerHolder) holder;
            Context context = bannerHolder.itemView.getContext();
            bannerHolder.operateImage.setOnClickListener((view) -> {
                context.startActivity(new Intent(context, OperateActivity.class));
            });
        } else if (getItemViewType(position) == R.layout.item_help_type){
            HelpHolder helpHolder = (HelpHolder) holder;

            // Row 0 is the banner, so row n shows helps entry n-1: row 1 binds the first entry, at
            // index 0.
            final Help help = helps.get(position - 1);
            helpHolder.nameText.setText(help.getTypeName());
            helpHolder.exampleText.setText(help.getExample());

            Glide.with(context).load(help.getImageUrl()).into(helpHolder.helpImage);


            // Captures this bind's Help, so the tap sends the id of the entry last bound to this
            // row.
            helpHolder.helpLayout.setOnClickListener((view) -> {
                Intent intent = new Intent(context, ExampleActivity.class);
                intent.putExtra("itemId",help.getId());
                context.startActivity(intent);
            });

        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the banner: 4 help entries give 5 rows, and an empty list still shows
        // the banner.
        return helps.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return R.layout.item_help_banner;
        }
        return R.layout.item_help_type;
    }

    /**
     * Row views for one help entry; helpLayout is the tap target for the whole entry.
     */
    class HelpHolder extends RecyclerView.ViewHolder {

        ImageView helpImage;
        TextView nameText,exampleText;
        LinearLayout helpLayout;

        HelpHolder(View itemView) {
            super(itemView);
            helpImage = itemView.findViewById(R.id.image_help);
            nameText = itemView.findViewById(R.id.text_name);
            exampleText = itemView.findViewById(R.id.text_example);
            helpLayout = itemView.findViewById(R.id.layout_help);
        }
    }


}
