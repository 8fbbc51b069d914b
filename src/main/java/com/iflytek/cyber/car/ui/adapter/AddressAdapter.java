/*
 * Shows a list of Address entries in a RecyclerView, one item_address row each, with the alias as
 * the title and addr as the description. The adapter keeps the caller's list by reference and
 * reads it on every bind. A tap on a row's content area goes to the optional click listener with
 * that row's Address.
 */
package com.iflytek.cyber.car.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.cyber.headset.R;

import java.util.List;

/**
 * 地址列表适配器 地址的item适配加载
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

    /**
     * Backing list held by reference; null is allowed and gives zero rows.
     */
    private List<Address> addresses;

    class AddressHolder extends RecyclerView.ViewHolder{

        LinearLayout itemContent;
        TextView addressTitle;
        TextView addressDesc;


        public AddressHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_address_content);
            addressTitle = itemView.findViewById(R.id.address_title);
            addressDesc = itemView.findViewById(R.id.address_desc);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Address address);
    }
    /**
     * Optional and read at tap time, so a listener set after the rows were bound still receives
     * clicks.
     */
    private AddressAdapter.OnItemClickListener onItemClickListener;
    public void setOnItemClickListener(AddressAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }


    public AddressAdapter(List<Address> addresses) {
        this.addresses = addresses;
    }

    @NonNull
    @Override
    public AddressAdapter.AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new AddressAdapter.AddressHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
        final Address address = addresses.get(position);
        L.e(" 地址适配");
        //视图绑定
        holder.addressTitle.setText(address.alias);
        holder.addressDesc.setText(address.addr);
        // The lambda captures this bind's Address, so a recycled row reports the address it was
        // last bound to.
        holder.itemContent.setOnClickListener(v -> {
            if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(address);
                }
            });
        }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.size();
    }
}
