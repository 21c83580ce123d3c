/*
 * Shows incoming contact requests in a RecyclerView, one row per ContactRequest, with the
 * requester's name and portrait taken from the shared profile caches in ProtectedActivity. At bind
 * time each row's holder also finds the request's ContactStatus in ProtectedActivity.pendingCache.
 * The cancel and done buttons rewrite that entry's statusWhatsapp and then ask the hosting
 * activity to drop the request. For a "statusWhatsapp" request, done needs the user's own WhatsApp
 * number first: when it is empty, a dialog collects it and saves the profile before the status is
 * granted. The activity passed in must be a MatchRequestActivity, because removal casts to it.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welvilio.intoyou.MatchRequestActivity;
import br.com.welvilio.intoyou.ProfileActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.ContactRequest;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.view.EasyEditText;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import com.squareup.picasso.MemoryPolicy;

import java.util.List;

public class MatchAdapter extends RecyclerView.Adapter<MatchAdapter.MatchHolder> {

    /**
     * Stored as given, not copied: getItemCount and bindHolder read it directly, so whoever
     * changes the list must notify the adapter.
     */
    public List<ContactRequest> requests;
    public FirebaseBaseActivity activity;

    public MatchAdapter(FirebaseBaseActivity activity, List<ContactRequest> requests) {
        this.requests = requests;
        this.activity = activity;
    }

    @Override
    public MatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MatchHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * The row is inflated without a parent, so the layout_ attributes on the layout's root are not
     * applied against the RecyclerView.
     */
    public MatchHolder createHolder(final ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewMatch = inflater.inflate(R.layout.view_match_request, null);
        return new MatchHolder(activity, viewMatch);
    }

    /**
     * The holder for a position gets the request at that same index, so positions must match the
     * current contents of requests.
     */
    public void bindHolder(MatchHolder holder, int position) {
        final ContactRequest contactRequest = requests.get(position);
        holder.bind(contactRequest);
    }

    /**
     * Holds one row's views and the request bound to it; the same holder is rebound to other
     * requests as rows scroll, so the click handlers read the fields set by the latest bind.
     */
    public static class MatchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FirebaseBaseActivity activity;

        /**
         * Set by bind from pendingCache and changed in place by the click handlers, so the change
         * is visible to every other holder of the same cache entry.
         */
        private ContactStatus status;

        private ContactRequest contactRequest;

        private ImageView portrait;
        private TextView username;
        private FancyButton btnProfile;
        private FancyButton btnMore;
        private FancyButton btnCancel;
        private FancyButton btnDone;

        private DialogBuilder dialog;

        /**
         * Every button uses this holder as its listener, and onClick tells them apart by identity.
         */
        public MatchHolder(FirebaseBaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;

            portrait = (ImageView) itemView.findViewById(R.id.ivPortraitUser);
            username = (TextView) itemView.findViewById(R.id.tvUsername);

            btnProfile = (FancyButton) itemView.findViewById(R.id.btnProfile);
            btnProfile.setOnClickListener(this);

            btnMore = (FancyButton) itemView.findViewById(R.id.btnMore);
            btnMore.setOnClickListener(this);

            btnCancel = (FancyButton) itemView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);

            btnDone = (FancyButton) itemView.findViewById(R.id.btnDone);
            btnDone.setOnClickListener(this);

        }

        /**
         * Casts the activity, so a holder built with any FirebaseBaseActivity other than
         * MatchRequestActivity throws ClassCastException here.
         */
        private void removeRequest() {
            ((MatchRequestActivity)activity).removeRequest(contactRequest);
        }

        /**
         * Hides the keyboard of whichever view holds focus in the given window, here the dialog's,
         * and clears that focus.
         */
        private void hideKeyboard(Window window) {
            View view = window.getCurrentFocus();
            if(view != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
            // The activity window's soft input mode is reset even when nothing in the dialog had
            // focus.
            activity.getWindow().setSoftInputMode(1043);
        }

        public void bind(ContactRequest contactRequest) {
            // Stored first because onClick and removeRequest read it later. In the loop below
            // there is no break, so if several pendingCache entries share the id, the last one is
            // kept.
            this.contactRequest = contactRequest;
            // The request's own entry in pendingCache, whose WhatsApp status the buttons change
            for (ContactStatus contactStatus : ProtectedActivity.pendingCache)
                if (contactStatus.id.equals(contactRequest.id))
                    status = contactStatus;
            // The requester's name and portrait; a reused row shows no one when it is not cached
            UserProfile profile = ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user, contactRequest.id);
            username.setText(profile != null ? profile.username : "");
            Photo primary = profile != null ? ListFinder.findPrimaryPhoto(profile.listPictures) : null;
            // Gender 1 is the fallback for choosing the placeholder portrait when the profile is
            // not cached.
            int defaultImage = MatchUtils.defaultPortraitForGender(profile != null ? profile.gender : 1);
            // With no primary photo, the load falls back to BitmapUtils' empty Uri so the gender
            // placeholder stands in. NO_CACHE and NO_STORE keep Picasso's memory cache out of both
            // reading and writing, so a photo changed at the same URL is fetched again.
            ImageLoader.getPicasso(activity).load(primary != null ? Uri.parse(primary.url) : BitmapUtils.emptyUri())
                    .fit().centerCrop().noFade().placeholder(defaultImage).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portrait);
        }

        @Override
        public void onClick(View view) {
            if (view.equals(btnProfile)) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", contactRequest.id);
                Intent profileIntent = activity.createIntent(ProfileActivity.class, bundle);
                // The profile screen reports back to the activity's onActivityResult under request
                // code 4001.
                activity.startActivityForResult(profileIntent, 4001);
            } else if (view.equals(btnCancel)) {
                // Only a "statusWhatsapp" request resets its status to 0 on cancel; a request of
                // any other type is removed with its status left alone.
                if (contactRequest.request.equals("statusWhatsapp")) {
                    status.statusWhatsapp = 0;
                }
                removeRequest();
            } else if(view.equals(btnDone)) {
                if (contactRequest.request.equals("statusWhatsapp")) {

                    final String whatsapp = ProtectedActivity.user.whatsapp;
                    // If the user already has a number, the else branch grants at once with no
                    // dialog.
                    if (whatsapp.isEmpty()) {

                        dialog = new DialogBuilder(activity);
                        View viewWhatsapp = LayoutInflater.from(activity).inflate(R.layout.dlg_frag_match_whatsapp, null);

                        final EditText etWhatsapp =  (EasyEditText) viewWhatsapp.findViewById(R.id.etWhatsapp);
                        etWhatsapp.setText("");
                        dialog.setView(viewWhatsapp).enableKeyboard().setPositiveButton(activity.getString(R.string.match_request_send_btn_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // An empty entry returns without dismissing, so the dialog stays
                                // open and nothing changes.
                                if (etWhatsapp.getText().toString().isEmpty()) return;
                                // The keyboard is hidden before dismiss, while the dialog's window
                                // still has the focused field.
                                hideKeyboard(dialog.getWindow());
                                dialog.dismiss();

                                // The number is written to the shared user object before the
                                // profile save starts.
                                ProtectedActivity.user.whatsapp = etWhatsapp.getText().toString();
                                // The save is not awaited. The status becomes 3 and the row is
                                // removed right away.
                                new SaveProfileRequest(activity).run(null);

                                status.statusWhatsapp = 3;
                                removeRequest();
                            }
                        }).setNegativeButton(activity.getString(R.string.match_request_btn_no), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Declining only closes the dialog; the status and the row both
                                // stay.
                                hideKeyboard(dialog.getWindow());
                                dialog.dismiss();
                            }
                        }).setCancelable(true).show();

                    } else {
                        status.statusWhatsapp = 3;
                        removeRequest();
                    }
                }
            }
        }

    }

}
