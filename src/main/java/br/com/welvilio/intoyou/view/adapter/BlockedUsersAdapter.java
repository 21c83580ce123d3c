/*
 * Lists blocked users as RecyclerView rows, each with a portrait, a name, a fixed blocked-user
 * message and a popup menu whose unblock entry calls back into the hosting activity. The
 * constructor keeps only the ids whose profile is found in the static
 * FirebaseBaseActivity.chatCache. bindUser looks each profile up again at bind time and hands it
 * to the view holder. The holder keeps that profile so its menu click can unblock by the profile's
 * id.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.common.IdWrapper;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;

import com.squareup.picasso.MemoryPolicy;

import java.util.ArrayList;
import java.util.List;

public class BlockedUsersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to every view holder, which uses it for image loading, string lookup and the unblock
     * callback.
     */
    public FirebaseBaseActivity activity;

    /**
     * A new list built in the constructor; the caller's list is not stored, so later changes to it
     * do not reach this adapter, and adapter positions index into this copy.
     */
    public List<IdWrapper> blockedUsers;


    public BlockedUsersAdapter(FirebaseBaseActivity activity, List<IdWrapper> blockedUsers) {
        this.activity = activity;

        // Keep users that are in the cache only
        this.blockedUsers = new ArrayList<>();
        // Worked example: given three ids where one has no cached profile, the copy holds two
        // entries and getItemCount() returns 2.
        for (IdWrapper blocked : blockedUsers) {
            UserProfile profile = ListFinder.findProfileById(FirebaseBaseActivity.chatCache, FirebaseBaseActivity.user, blocked.id);
            if (profile != null) {
                this.blockedUsers.add(blocked);
            }
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses the same layout and holder type.
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((BlockedUserViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Size of the filtered copy, so it matches the positions bindUser reads.
        return blockedUsers.size();
    }

    public BlockedUserViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout parameters declared on the XML root are not
        // applied to the row.
        View itemView = layoutInflater.inflate(R.layout.view_blocked_user, null);
        return new BlockedUserViewHolder(activity, itemView);
    }

    /**
     * The profile is looked up again here. If it has left the cache since construction, bind()
     * receives null and the row shows no user.
     */
    public void bindUser(BlockedUserViewHolder holder, int position) {
        // position indexes the filtered copy built in the constructor, not the list the caller
        // passed in.
        IdWrapper blocked = blockedUsers.get(position);
        UserProfile otherUser = ListFinder.findProfileById(FirebaseBaseActivity.chatCache, FirebaseBaseActivity.user, blocked.id);
        holder.bind(otherUser);
    }


    static public class BlockedUserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FirebaseBaseActivity activity;

        /**
         * Last profile passed to bind(); onClick reads it to decide whether the menu opens and
         * which id to unblock.
         */
        private UserProfile user;

        private ImageView portrait;
        private TextView username;
        private TextView message;
        private ImageButton menuButton;

        /**
         * Boxed resource id that stays null until a bind with a non-null user sets it; the user
         * check in onClick ensures it is set before inflate() reads it.
         */
        private Integer menuResId;

        public BlockedUserViewHolder(FirebaseBaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;

            portrait = (ImageView) itemView.findViewById(R.id.ivPortrait);
            username = (TextView) itemView.findViewById(R.id.tvUsername);
            message = (TextView) itemView.findViewById(R.id.tvMessage);
            menuButton = (ImageButton) itemView.findViewById(R.id.btnMenu);
            // This holder is the listener for its own button; onClick tells click sources apart by
            // comparing the clicked view.
            menuButton.setOnClickListener(this);
        }

        /**
         * With a null user the row is cleared; menuResId is not touched, and the menu stays shut.
         */
        public void bind(UserProfile user) {
            this.user = user;

            if (user != null) {
                Photo primary = ListFinder.findPrimaryPhoto(user.listPictures);
                int defaultImage = MatchUtils.defaultPortraitForGender(user.gender);
                // First load the placeholder, then the primary picture if there is one
                ImageLoader.getPicasso(activity).load(BitmapUtils.emptyUri())
                        .fit().centerCrop().noFade().transform(AppConstants.roundedSmall).placeholder(defaultImage).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portrait);
                // Both requests target the same ImageView, so the picture request replaces the
                // placeholder-only one; both bypass Picasso's memory cache for reading and for
                // storing.
                if (primary != null) {
                    ImageLoader.getPicasso(activity).load(Uri.parse(primary.url))
                            .fit().centerCrop().noFade().placeholder(defaultImage).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portrait);
                }

                username.setText(user.username);

                message.setText(activity.getString(R.string.chat_blocked_user_msg));

                menuResId = R.menu.menu_chat_blocked_user_item;
            } else {
                // Cancelling stops a pending load from an earlier bind from landing in this
                // recycled row after it has been cleared.
                ImageLoader.getPicasso(activity).cancelRequest(portrait);
                portrait.setImageDrawable(null);
                username.setText("");
                message.setText("");
            }
        }

        @Override
        public void onClick(final View view) {

            // A row whose profile was not found has no user to unblock, so its menu stays shut
            if (view.equals(menuButton) && user != null) {

                PopupMenu popup = new PopupMenu(activity, view);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(menuResId, popup.getMenu());

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_unblock:
                                // Reads the field at click time, so the id unblocked is that of
                                // the profile most recently bound to this holder.
                                activity.unblockUser(user.id);
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                popup.show(); //showing popup menu
            }

        } // -- onClick()

    } // class BlockedUserViewHolder

}
