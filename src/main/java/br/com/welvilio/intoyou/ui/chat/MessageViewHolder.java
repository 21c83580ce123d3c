/*
 * Holds the views of one chat row for a RecyclerView, with a current-user message block and an
 * other-user message block in the same item view. Each block has its own container, text view and
 * date view, so whatever binds the row can show one container and fill in its two text fields.
 */
package br.com.welvilio.intoyou.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.welvilio.intoyou.R;

@SuppressWarnings("ALL")
public class MessageViewHolder extends RecyclerView.ViewHolder {

    public ViewGroup vgMessageCurrentUser;
    public ViewGroup vgMessageUser;

    public TextView tvMessageCurrentUser;
    public TextView tvDateCurrentUser;

    public TextView tvMessageUser;
    public TextView tvDateUser;

    /**
     * The lookups run once here so that each later bind reuses the cached views. itemView must
     * come from a layout that has all six ids, because findViewById returns null for any id it
     * cannot find.
     */
    public MessageViewHolder(View itemView) {
        super(itemView);

        vgMessageCurrentUser = (ViewGroup) itemView.findViewById(R.id.vgMessageCurrentUser);
        vgMessageUser = (ViewGroup) itemView.findViewById(R.id.vgMessageUser);

        tvMessageCurrentUser = (TextView) itemView.findViewById(R.id.tvMessageCurrentUser);
        tvDateCurrentUser = (TextView) itemView.findViewById(R.id.tvDateCurrentUser);

        tvMessageUser = (TextView) itemView.findViewById(R.id.tvMessageUser);
        tvDateUser = (TextView) itemView.findViewById(R.id.tvDateUser);
    }

}
