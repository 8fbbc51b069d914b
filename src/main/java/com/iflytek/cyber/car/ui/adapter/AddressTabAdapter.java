/*
 * Binds Address entries to item_address_tab rows for a RecyclerView, filling the title and
 * description from alias and addr. Each row has two tap targets that feed one listener: the row
 * body calls onItemClick and the more icon calls onShowMore. Both callbacks get the tapped view
 * and the row's Address. Rows are inflated with the context given to the constructor, not the
 * parent's.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.util.List;

/**
 * 地址列表适配器 地址的item适配加载
 */
public class AddressTabAdapter extends RecyclerView.Adapter<AddressTabAdapter.Holder> {

    class Holder extends RecyclerView.ViewHolder {


        RelativeLayout itemContent;
        TextView addressTitle;
        TextView addressDesc;
        ImageView more;

        public Holder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_address_content);
            addressTitle = itemView.findViewById(R.id.address_title);
            addressDesc = itemView.findViewById(R.id.address_desc);
            more = itemView.findViewById(R.id.more);

        }
    }


    /**
     * Both callbacks receive the view that was tapped, either the row body or the more icon,
     * together with the bound Address.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, Address address);

        void onShowMore(View view, Address address);
    }

    private List<Address> addresses;
    private Context context;
    /**
     * May stay null; both click handlers check it when tapped, so taps are dropped until it is
     * set.
     */
    private OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        L.e("有没有调用");
        this.onItemClickListener = listener;
    }
    public AddressTabAdapter(Context context, List<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public AddressTabAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_address_tab, parent, false);
        return new AddressTabAdapter.Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        L.e(" FavoriteAddressAdapter ");
        // Position maps straight to the list index, since there is no header row.
        final Address address = addresses.get(position);
        //视图绑定
        holder.addressTitle.setText(address.alias);
        holder.addressDesc.setText(address.addr);
        // Each handler captures this bind's Address, so a recycled row reports the address it was
        // last bound to.
        holder.more.setOnClickListener(v -> {

            if (onItemClickListener != null) {
                L.e("showMore");
                onItemClickListener.onShowMore(v, address);
            }
        });
        holder.itemContent.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, address);
            }
        });

    }

    @Override
    public int getItemCount() {
        // addresses must not be null; its size is read without a check.
        return addresses.size();
    }
}
