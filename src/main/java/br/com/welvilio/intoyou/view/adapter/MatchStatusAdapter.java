/*
 * Lists the user's contact statuses with name, portrait and a single WhatsApp-sharing button
 * chosen by statusWhatsapp, plus buttons for profile and chat and a menu for removal or reporting.
 * The constructor stores the adapter in a static field, so the static holder class can call
 * notifyDataSetChanged after removing an entry from ProtectedActivity.pendingCache; only the most
 * recently built adapter receives that refresh. Each holder keeps its bound ContactStatus and
 * changes statusWhatsapp in place as the user answers dialogs: not granted or refused move to
 * pending sent, and pending received moves to granted or back to not granted. After each change
 * the holder redraws the one visible button. Whenever the user has no WhatsApp number yet, a
 * dialog first collects it, writes it to the shared user and saves the profile.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welvilio.intoyou.ChatActivity;
import br.com.welvilio.intoyou.ProfileActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.util.AbuseReportHelper;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.view.EasyEditText;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import com.squareup.picasso.MemoryPolicy;

import java.util.List;

public class MatchStatusAdapter extends FirebaseListAdapter<MatchStatusAdapter.MatchStatusHolder> {

    /**
     * Stored as given, not copied, and read by index in bindHolder, so positions must match the
     * list's current contents.
     */
    public List<ContactStatus> statuses;
    public FirebaseBaseActivity activity;

    /**
     * Overwritten by each new adapter; the holders refresh through it rather than through an
     * adapter of their own.
     */
    public static MatchStatusAdapter adapter;

    public MatchStatusAdapter(FirebaseBaseActivity activity, List<ContactStatus> statuses) {
        this.activity = activity;
        this.statuses = statuses;
        adapter = this;
    }

    @Override
    public MatchStatusHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MatchStatusHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // An empty statuses list shows no rows.
        return statuses.size();
    }

    public MatchStatusHolder createHolder(final ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied against the RecyclerView.
        View viewMatch = inflater.inflate(R.layout.view_match, null);
        return new MatchStatusHolder(activity, viewMatch);
    }

    public void bindHolder(MatchStatusHolder holder, int position) {
        final ContactStatus status = statuses.get(position);
        holder.bind(status);
    }

    /**
     * One reused row; onClick and every nested dialog handler act on whatever status the latest
     * bind stored.
     */
    public static class MatchStatusHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private FirebaseBaseActivity activity;

        private ContactStatus status;

        private ImageView portrait;
        private TextView username;
        private FancyButton btnProfile;
        private FancyButton btnMore;
        private FancyButton btnRemoved;

        private FancyButton btnChat;

        private FancyButton btnWhatsappNotGranted;
        private FancyButton btnWhatsappPendingSent;
        private FancyButton btnWhatsappPendingReceived;
        private FancyButton btnWhatsappGranted;
        private FancyButton btnWhatsappRefused;

        private ViewGroup layoutActive;
        private ViewGroup layoutRemoved;

        /**
         * Kept in a field only; nothing in this class dismisses it.
         */
        private ProgressDialog progressDialog;

        /**
         * A single field shared by every dialog this row opens, so opening a new dialog replaces
         * the reference the older dialog's handlers would use.
         */
        private DialogBuilder dialog;

        /**
         * Set once in the constructor and inflated into the popup on each press of the More
         * button.
         */
        private Integer menuResId;

        public MatchStatusHolder(FirebaseBaseActivity activity, View itemView) {
            super(itemView);
            this.activity = activity;

            portrait = (ImageView) itemView.findViewById(R.id.ivPortraitUser);
            username = (TextView) itemView.findViewById(R.id.tvUsername);
            layoutActive = (ViewGroup) itemView.findViewById(R.id.layoutActive);
            layoutRemoved = (ViewGroup) itemView.findViewById(R.id.layoutRemoved);

            btnProfile = (FancyButton) itemView.findViewById(R.id.btnProfile);
            btnProfile.setOnClickListener(this);

            btnMore = (FancyButton) itemView.findViewById(R.id.btnMore);
            btnMore.setOnClickListener(this);

            btnRemoved = (FancyButton) itemView.findViewById(R.id.btnRemoved);
            btnRemoved.setOnClickListener(this);

            btnChat = (FancyButton) itemView.findViewById(R.id.btnChat);
            btnChat.setOnClickListener(this);

            btnWhatsappNotGranted = (FancyButton) itemView.findViewById(R.id.btnWhatsappNotGranted);
            btnWhatsappNotGranted.setOnClickListener(this);

            btnWhatsappPendingSent = (FancyButton) itemView.findViewById(R.id.btnWhatsappPendingSent);
            btnWhatsappPendingSent.setOnClickListener(this);

            btnWhatsappPendingReceived = (FancyButton) itemView.findViewById(R.id.btnWhatsappPendingReceived);
            btnWhatsappPendingReceived.setOnClickListener(this);

            btnWhatsappGranted = (FancyButton) itemView.findViewById(R.id.btnWhatsappGranted);
            btnWhatsappGranted.setOnClickListener(this);

            btnWhatsappRefused = (FancyButton) itemView.findViewById(R.id.btnWhatsappRefused);
            btnWhatsappRefused.setOnClickListener(this);

            menuResId = R.menu.menu_match;
        }

        /**
         * Hides all five WhatsApp buttons first, so a reused row never shows two at once. A value
         * outside 0 to 4 leaves all five hidden; for example, statusWhatsapp 2 makes only
         * btnWhatsappPendingReceived visible.
         */
        private void updateWhatsappButtons() {
            btnWhatsappNotGranted.setVisibility(View.GONE);
            btnWhatsappPendingSent.setVisibility(View.GONE);
            btnWhatsappPendingReceived.setVisibility(View.GONE);
            btnWhatsappGranted.setVisibility(View.GONE);
            btnWhatsappRefused.setVisibility(View.GONE);

            // 0 not granted, 1 pending sent, 2 pending received, 3 granted, 4 refused
            FancyButton button = null;
            if (status.statusWhatsapp == 0) {
                button = btnWhatsappNotGranted;
            } else if (status.statusWhatsapp == 1) {
                button = btnWhatsappPendingSent;
            } else if (status.statusWhatsapp == 2) {
                button = btnWhatsappPendingReceived;
            } else if (status.statusWhatsapp == 3) {
                button = btnWhatsappGranted;
            } else if (status.statusWhatsapp == 4) {
                button = btnWhatsappRefused;
            }

            if (button != null) {
                button.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Runs this holder's own onClick with the given button, so the matching branch runs
         * without a real tap; used to move from a new grant into the granted branch.
         */
        private void performClick(View view) {
            onClick(view);
        }

        /**
         * Hides the keyboard of the focused view in the given dialog window, clears its focus,
         * then resets the activity window's soft input mode even when nothing had focus.
         */
        private void hideKeyboard(Window window) {
            View view = window.getCurrentFocus();
            if(view != null) {
                InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                view.clearFocus();
            }
            activity.getWindow().setSoftInputMode(1043);
        }

        public void bind(ContactStatus status) {
            // Stored first, because updateWhatsappButtons and every click handler read it.
            this.status = status;
            UserProfile profile = ListFinder.findProfileById(ProtectedActivity.chatCache, ProtectedActivity.user, status.id);
            // A reused row shows no one, not the last user, when the profile is not cached
            username.setText(profile != null ? profile.username : "");
            Photo primary = profile != null ? ListFinder.findPrimaryPhoto(profile.listPictures) : null;
            // Gender 1 is the fallback for choosing the placeholder portrait when the profile is
            // not cached.
            int defaultImage = MatchUtils.defaultPortraitForGender(profile != null ? profile.gender : 1);
            // With no primary photo, the load falls back to BitmapUtils' empty Uri so the
            // placeholder stands in. NO_CACHE and NO_STORE keep Picasso's memory cache out of both
            // reading and writing.
            ImageLoader.getPicasso(activity).load(primary != null ? Uri.parse(primary.url) : BitmapUtils.emptyUri())
                    .fit().centerCrop().noFade().placeholder(defaultImage).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portrait);
            // Needed on every bind, because a reused holder would otherwise still show the
            // previous status's button.
            updateWhatsappButtons();
        }

        @Override
        public void onClick(View view) {
            // Dispatches on which button was tapped.
            if (view.equals(btnProfile)) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", status.id);
                Intent profileIntent = activity.createIntent(ProfileActivity.class, bundle);
                // The profile result comes back to the activity under request code 4001.
                activity.startActivityForResult(profileIntent, 4001);
            } else if (view.equals(btnRemoved)) {
                // List.remove(Object) drops the first pendingCache element equal to this status,
                // and then the whole list refreshes through the static adapter.
                ProtectedActivity.pendingCache.remove(status);
                adapter.notifyDataSetChanged();
            } else if(view.equals(btnChat)) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", status.id);
                Intent chatIntent = activity.createIntent(ChatActivity.class, bundle);
                // The chat screen reports back to the activity under request code 4005.
                activity.startActivityForResult(chatIntent, 4005);
            } else if(view.equals(btnWhatsappNotGranted) || view.equals(btnWhatsappRefused)) {

                // Asking for a number needs the user's own number on file; with one present, for
                // example, status goes from 0 or 4 straight to 1 with no dialog.
                // ProtectedActivity.user.whatsapp must not be null here.
                if(!ProtectedActivity.user.whatsapp.isEmpty()) {
                    status.statusWhatsapp = 1;
                    updateWhatsappButtons();
                } else {

                    dialog = new DialogBuilder(activity);
                    View viewWhatsapp = LayoutInflater.from(activity).inflate(R.layout.dlg_frag_match_whatsapp, null);

                    final EditText etWhatsapp =  (EasyEditText) viewWhatsapp.findViewById(R.id.etWhatsapp);
                    // Every dialog starts with an empty field. An empty entry keeps the dialog
                    // open, so nothing is saved and the status stays.
                    etWhatsapp.setText("");
                    dialog.setView(viewWhatsapp).enableKeyboard().setPositiveButton(activity.getString(R.string.match_request_send_btn_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (etWhatsapp.getText().toString().isEmpty()) return;
                            // The keyboard is hidden before dismiss, while the dialog's window
                            // still holds the focused field.
                            hideKeyboard(dialog.getWindow());
                            dialog.dismiss();

                            // Written to the shared user object before the profile save starts;
                            // the status change below does not wait for the save.
                            ProtectedActivity.user.whatsapp = etWhatsapp.getText().toString();
                            new SaveProfileRequest(activity).run(null);

                            // Entering a number and asking both end in status 1, the same as the
                            // branch where a number is already on file.
                            status.statusWhatsapp = 1;
                            updateWhatsappButtons();
                        }
                    }).setNegativeButton(activity.getString(R.string.match_request_btn_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining closes the dialog and leaves the status unchanged.
                            hideKeyboard(dialog.getWindow());
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
                }

            } else if(view.equals(btnWhatsappPendingSent)) {
                dialog = new DialogBuilder(activity);
                dialog.setMessage(activity.getString(R.string.match_request_whatsapp_send_again)).setPositiveButton(activity.getString(R.string.match_request_send_btn_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(activity.getString(R.string.match_request_btn_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
            } else if(view.equals(btnWhatsappPendingReceived)) {

                // Answering yes grants the exchange (status 3), collecting the user's number first
                // if there is none; answering no sets the status back to 0.
                dialog = new DialogBuilder(activity);
                dialog.setMessage(activity.getString(R.string.match_request_whatsapp_receive)).setPositiveButton(activity.getString(R.string.match_request_trade_btn_yes), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The first dialog is dismissed before the dialog field is reused for the
                        // number dialog, so the later hideKeyboard and dismiss calls reach the new
                        // one.
                        dialog.dismiss();

                        final String whatsapp = ProtectedActivity.user.whatsapp;
                        if (whatsapp.isEmpty()) {

                            dialog = new DialogBuilder(activity);
                            View viewWhatsapp = LayoutInflater.from(activity).inflate(R.layout.dlg_frag_match_whatsapp, null);

                            final EditText etWhatsapp =  (EasyEditText) viewWhatsapp.findViewById(R.id.etWhatsapp);
                            etWhatsapp.setText("");
                            dialog.setView(viewWhatsapp).enableKeyboard().setPositiveButton(activity.getString(R.string.match_request_send_btn_yes), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // An empty entry returns and keeps the number dialog open, so
                                    // the status stays 2.
                                    if (etWhatsapp.getText().toString().isEmpty()) return;
                                    hideKeyboard(dialog.getWindow());
                                    dialog.dismiss();

                                    ProtectedActivity.user.whatsapp = etWhatsapp.getText().toString();
                                    new SaveProfileRequest(activity).run(null);

                                    // The status is set and the buttons redrawn before the chained
                                    // click, so the row already shows the granted button.
                                    status.statusWhatsapp = 3;
                                    updateWhatsappButtons();
                                    // Chains into the btnWhatsappGranted branch of onClick, which
                                    // opens the wait dialog.
                                    performClick(btnWhatsappGranted);
                                }
                            }).setNegativeButton(activity.getString(R.string.match_request_btn_no), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    hideKeyboard(dialog.getWindow());
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).show();

                        } else {
                            // With a number already on file, the request is granted at once, with
                            // the same redraw and chained click as after entering a number.
                            status.statusWhatsapp = 3;
                            updateWhatsappButtons();
                            performClick(btnWhatsappGranted);
                        }
                    }
                }).setNegativeButton(activity.getString(R.string.match_request_trade_btn_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Declining the exchange drops the status from 2 to 0, so the not-granted
                        // button takes its place.
                        status.statusWhatsapp = 0;
                        updateWhatsappButtons();
                    }
                }).setCancelable(true).show();

            } else if(view.equals(btnWhatsappGranted)) {
                // Nothing here dismisses this wait, so Back must be able to close it
                progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.task_please_wait), false, true);
            } else if(view.equals(btnMore)) {

                // The popup is anchored to the tapped More button.
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Returns true for the two handled items; any other id returns false, so
                        // the event goes on to the default handling.
                        switch (item.getItemId()) {
                            case R.id.menu_remove:
                                dialog = new DialogBuilder(activity);
                                dialog.setMessage(activity.getString(R.string.match_dlg_delete)).setPositiveButton(activity.getString(R.string.dlg_delete_yes), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // The entry leaves pendingCache only after confirmation,
                                        // then the whole list refreshes through the static
                                        // adapter.
                                        ProtectedActivity.pendingCache.remove(status);
                                        adapter.notifyDataSetChanged();
                                    }
                                }).setNegativeButton(activity.getString(R.string.dlg_delete_no), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(true).show();
                                break;
                            case R.id.menu_report:

                                // The report is built from this contact's id and passed to
                                // AbuseReportHelper, which shows the report dialog.
                                AbuseReport abuse = new AbuseReport(status.id, status.id, 0);
                                AbuseReportHelper.showReportDialog(activity, abuse);

                                break;

                            default:
                                return false;
                        }
                        return true;
                    }

                });

                popupMenu.show();
            }
        }
    }

}
