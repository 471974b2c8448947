/*
 * Backs a RecyclerView with a caller-owned list of NavItem rows and reads the list on every call,
 * so later changes show up once the adapter is notified. Each row inflates simple_list_item_1 and
 * binds the item's title. The imageNew icon is shown only when visibility is 1. A click on a row
 * goes to listener together with the row's current adapter position.
 */
package com.dalvevio.msegatey.PagerAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevio.msegatey.R;

import java.util.ArrayList;

public final class NavListAdapter extends RecyclerView.Adapter {

    public final ArrayList<NavItem> items;

    public OnItemClickListener listener;

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.titleView.setText(this.items.get(position).title);

        // Any value other than 1 hides the icon with INVISIBLE, which keeps its space so titles
        // stay aligned.
        if (this.items.get(position).visibility != 1) {
            holder.newIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.newIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_list_item_1, parent, false));
    }
    
	public NavListAdapter(final ArrayList<NavItem> items) {
		this.items = items;
	}
	
	@Override
	public final long getItemId(final int position) {
		// Reports the item's stored id rather than its position.
		return this.items.get(position).id;
	}

	@Override
	public final int getItemCount() {
		return this.items.size();
	}

	public final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView titleView;

        final ImageView newIcon;

        public ItemViewHolder(final View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.text1);
            this.newIcon = (ImageView) itemView.findViewById(R.id.imageNew);
            // The holder registers itself on the whole row, so a tap anywhere in the row counts.
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(final View view) {
        	// listener must be set before any row is clicked; getAdapterPosition returns
        	// NO_POSITION (-1) while a row is being removed.
        	NavListAdapter.this.listener.onItemClick(view, getAdapterPosition());
        }
    }
	
	public interface OnItemClickListener {
		
		void onItemClick(final View view, final int position);
	}
}
