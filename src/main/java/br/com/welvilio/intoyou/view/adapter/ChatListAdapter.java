/*
 * Shows conversations as RecyclerView rows with the other participant's portrait, name, formatted
 * message date and text, a new-message icon and a background that depends on the participant's
 * reward state. The constructor keeps only messages whose other participant is found in
 * ProtectedActivity.chatCache. bindMessage marks a row as new by matching its date against
 * newMessages before handing it to the holder. The holder remembers the bound message and resolves
 * the participant again on each click, either to open a chat screen or to delete, block or report
 * through a popup menu, and it reports any error raised while handling the click.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.welvilio.intoyou.ChatActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Message;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.AbuseReportHelper;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.LocaleUtils;
import br.com.welvilio.intoyou.util.MatchPartnerHelper;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.util.OnlineCheck;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;
import br.com.welvilio.intoyou.view.FancyButton;

import com.google.firebase.crash.FirebaseCrash;
import com.squareup.picasso.MemoryPolicy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to every holder, which uses it for images, preferences, strings and the conversation
     * actions.
     */
    public FirebaseBaseActivity activity;

    /**
     * Stored by reference rather than copied, so changes the caller makes to it take effect on the
     * next bind.
     */
    public List<Message> newMessages;

    /**
     * Filtered copy of allMessages; adapter positions index into this list.
     */
    public List<Message> visibleMessages;


    public ChatListAdapter(FirebaseBaseActivity activity, List<Message> allMessages, List<Message> newMessages) {
        this.activity = activity;
        this.newMessages = newMessages;

        // Only messages whose other participant is in the cache are shown
        this.visibleMessages = new ArrayList<>();
        // For each message, the other participant is derived from the current user and the
        // message; e.g. five messages whose partners include two uncached profiles give three
        // rows.
        for (Message message : allMessages) {
            if ( ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user,
                    MatchPartnerHelper.getOtherParticipantId(ProtectedActivity.user, message)) != null) {
                visibleMessages.add(message);
            }
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because every row uses one layout and one holder type.
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((ChatMessageViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return visibleMessages.size();
    }

    public ChatMessageViewHolder inflateHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout parameters on the XML root are not applied.
        View itemView = layoutInflater.inflate(R.layout.view_chat_list_message, null);
        return new ChatMessageViewHolder(activity, itemView);
    }

    /**
     * A message counts as new when any entry in newMessages has the same date. Sender and text are
     * not compared, so different messages sharing a date are all marked. The scan is linear in the
     * number of new messages on every bind.
     */
    public void bindMessage(ChatMessageViewHolder holder, int position) {
        Message msg = visibleMessages.get(position);

        // New messages are highlighted
        boolean highlighted = false;
        // Worked example: with newMessages dated 100 and 200, a message dated 200 matches the
        // second entry and the loop stops with highlighted true; a message dated 150 is compared
        // with both entries and stays false.
        for (Message newMsg : newMessages) {
            if (newMsg.date == msg.date) {
                highlighted = true;
                break;
            }
        }

        holder.bind(msg, highlighted);
    }


    static public class ChatMessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FirebaseBaseActivity activity;

        private Message message;

        /**
         * Receives the reward or plain background colour on each bind that finds a profile.
         */
        private ViewGroup messageContainer; // highlight goes here

        private ImageView portrait;
        private TextView username;
        private TextView date;
        private TextView messageText;
        private ImageView newMessageIcon;
        private ImageButton menuButton;
        /**
         * Both user buttons share one branch in onClick and open the chat with the other
         * participant.
         */
        private FancyButton userButton;
        private FancyButton userButton2;

        /**
         * Null until a bind finds the participant's profile; the menu inflate in onClick reads it.
         */
        private Integer menuResId;

        public ChatMessageViewHolder(FirebaseBaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;

            messageContainer = (ViewGroup) itemView.findViewById(R.id.vgMessage);
            portrait = (ImageView) itemView.findViewById(R.id.ivPortrait);
            username = (TextView) itemView.findViewById(R.id.tvUsername);
            date = (TextView) itemView.findViewById(R.id.tvDate);
            messageText = (TextView) itemView.findViewById(R.id.tvMessage);
            newMessageIcon = (ImageView) itemView.findViewById(R.id.ivNewMessage);

            menuButton = (ImageButton) itemView.findViewById(R.id.btnMenu);
            menuButton.setOnClickListener(this);
            userButton = (FancyButton) itemView.findViewById(R.id.btnVgUser);
            userButton.setOnClickListener(this);
            userButton2 = (FancyButton) itemView.findViewById(R.id.btnVgUser2);
            userButton2.setOnClickListener(this);
        }

        public void bind(Message message, boolean highlighted) {
            // Used again in onClick() to find the other user
            this.message = message;

            UserProfile profile = ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user,
                    MatchPartnerHelper.getOtherParticipantId(ProtectedActivity.user, message));

            if (profile != null) {
                // The yellow background is used only when OnlineCheck.isRecentlyOnline returns
                // true for profile.rewardFeatureBg; otherwise white is set explicitly, so a
                // recycled row does not keep the previous colour.
                if (OnlineCheck.isRecentlyOnline(profile.rewardFeatureBg)) {
                    messageContainer.setBackgroundColor(Color.parseColor("#FFEB3B")); // reward background
                } else {
                    messageContainer.setBackgroundColor(Color.parseColor("#FFFFFF")); // normal
                }

                Photo primary = ListFinder.findPrimaryPhoto(profile.listPictures);
                int defaultImage = MatchUtils.defaultPortraitForGender(profile.gender);
                // First load the placeholder, then the primary picture if there is one
                ImageLoader.getPicasso(activity).load(BitmapUtils.emptyUri())
                        .fit().centerCrop().noFade().placeholder(defaultImage).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portrait);
                // Both requests target the same ImageView, so the picture request replaces the
                // placeholder-only one; both bypass Picasso's memory cache for reading and for
                // storing.
                if (primary != null) {
                    ImageLoader.getPicasso(activity).load(Uri.parse(primary.url))
                            .fit().centerCrop().noFade().placeholder(defaultImage).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portrait);
                }

                username.setText(profile.username);

                Calendar calendar = Calendar.getInstance();
                // The stored message date goes through ServerClock.toLocalTime before it is
                // formatted.
                calendar.setTimeInMillis(ServerClock.toLocalTime(message.date));
                // Pattern comes from the prefDateFormatMessage preference, falling back to the
                // sdf_comment string; a new formatter with the locale from LocaleUtils is built on
                // every bind.
                String dateFormat = Prefs.getString(activity, "prefDateFormatMessage", activity.getString(R.string.sdf_comment));
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, LocaleUtils.getLocale(activity));
                date.setText(sdf.format(calendar.getTime()));
                messageText.setText(message.message);

                // Both branches set visibility because holders are recycled and would otherwise
                // keep the icon state of a previous row.
                if (highlighted) {
                    newMessageIcon.setVisibility(View.VISIBLE);
                } else {
                    newMessageIcon.setVisibility(View.GONE);
                }

                menuResId = R.menu.menu_chat_list_item;
            }
        }

        @Override
        public void onClick(final View view) {
            try {

                if (view.equals(userButton) || view.equals(userButton2)) {
                    // The profile is resolved again at click time instead of being kept from bind,
                    // so a partner who has left the cache since then opens nothing.
                    UserProfile otherUser = ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user,
                            MatchPartnerHelper.getOtherParticipantId(ProtectedActivity.user, message));
                    if (activity != null && otherUser != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userId", otherUser.id);
                        // The result comes back to the activity's onActivityResult under request
                        // code 4005.
                        activity.startActivityForResult(activity.createIntent(ChatActivity.class, bundle), 4005);
                    }

                } else if (view.equals(menuButton)) {

                    if (activity != null) {

                        PopupMenu popup = new PopupMenu(activity, view);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(menuResId, popup.getMenu());

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                // Resolved when the item is picked, so the action targets the
                                // participant of the message this holder holds at that moment.
                                UserProfile user = ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user,
                                        MatchPartnerHelper.getOtherParticipantId(ProtectedActivity.user, message));
                                if (user != null) {
                                    switch (item.getItemId()) {
                                        case R.id.menu_delete:
                                            activity.removeConversation(user.id);
                                            return true;
                                        case R.id.menu_block:
                                            activity.blockUser(user.id);
                                            return true;
                                        case R.id.menu_report:
                                            AbuseReport report = new AbuseReport(user.id, user.id, 0);
                                            AbuseReportHelper.showReportDialog(activity, report);
                                            return true;
                                        default:
                                            // pass through
                                    }
                                }
                                // Also reached when the partner is not found, which leaves the
                                // menu click unhandled.
                                return false;
                            }
                        });

                        popup.show(); //showing popup menu
                    }

                }

            } catch (Exception e) {
                // Any exception in click handling is reported and swallowed, so a failing click
                // does not crash the app.
                FirebaseCrash.report(e);
            }
        } // -- onClick()

    } // class ChatMessageViewHolder

}
