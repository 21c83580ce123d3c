package br.com.welvilio.intoyou.view.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the adapters that FirebaseRecyclerFragment shows.
 */
public abstract class FirebaseListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
