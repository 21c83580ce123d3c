/*
 * Shows a post's comments in a RecyclerView, one row per comment. The adapter keeps the post and
 * the comment list; onCreateViewHolder inflates a row and gives it the hosting activity, and
 * onBindViewHolder passes the post and the comment at that position to the holder's bind. bind
 * finds the comment's author in the cached profiles, fills in the portrait, name, local date and
 * text, and picks which popup menu the row offers. The holder keeps the comment, post and author
 * from its last bind, so its click handler can open the author's profile, confirm a delete or
 * start an abuse report.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welvilio.intoyou.ProfileActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Comment;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.TokenRequest;
import br.com.welvilio.intoyou.util.AbuseReportHelper;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.LocaleUtils;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.util.OnlineCheck;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;
import br.com.welvilio.intoyou.view.EasyViewGroupButton;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import com.squareup.picasso.MemoryPolicy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * One comment row. It listens to its own author area and menu button, and onClick reads the
     * fields written by the latest bind.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView descriptionView;
        private TextView usernameView;
        private TextView dateView;
        private ImageView portraitView;
        private EasyViewGroupButton userButton;
        private ImageButton menuButton;
        private ViewGroup commentContainer;

        private Comment comment;
        private Post post;
        private UserProfile user;

        /**
         * Menu resource chosen at the end of bind and inflated when the menu button is tapped.
         */
        private Integer menuResId;

        private FirebaseBaseActivity activity;

        public CommentViewHolder(FirebaseBaseActivity activity, View commentView) {
            super(commentView);
            this.activity = activity;

            commentContainer = (ViewGroup) commentView.findViewById(R.id.vgComment);
            portraitView = (ImageView) commentView.findViewById(R.id.ivPortraitComment);
            descriptionView = (TextView) commentView.findViewById(R.id.tvDesc);
            usernameView = (TextView) commentView.findViewById(R.id.tvUsername);
            dateView = (TextView) commentView.findViewById(R.id.tvDateCurrentUser);
            menuButton = (ImageButton) commentView.findViewById(R.id.btnCommentMenu);
            menuButton.setOnClickListener(this);
            userButton = (EasyViewGroupButton) commentView.findViewById(R.id.btnVgUserComment);
            userButton.setOnClickListener(this);
        }

        public void bind(Post post, Comment comment) {
            this.post = post;
            this.comment = comment;
            // Searches the chat cache and the signed-in user for the author. If none is found,
            // bind stops here with user left null, and onClick then ignores every tap on this row.
            user = ListFinder.findProfileById(FirebaseBaseActivity.chatCache, FirebaseBaseActivity.user, comment.userId);
            if (user == null) {
                return;
            }

            // Rows are recycled, so both branches set a color. Otherwise a highlighted background
            // from an earlier comment would stay on this row.
            if (OnlineCheck.isRecentlyOnline(user.rewardFeatureBg)) {
                commentContainer.setBackgroundColor(Color.parseColor("#FFEB3B"));
            } else {
                commentContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            Photo profilePhoto = ListFinder.findPrimaryPhoto(user.listPictures);
            int defaultPortrait = MatchUtils.defaultPortraitForGender(user.gender);
            // The empty-URI load runs every time, so a recycled row drops the earlier author's
            // portrait and shows the gender placeholder. The real photo load follows only when a
            // primary photo exists. Both loads skip Picasso's memory cache for reading and
            // writing.
            ImageLoader.getPicasso(activity).load(BitmapUtils.emptyUri()).fit().centerCrop().noFade().placeholder(defaultPortrait).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portraitView);
            if (profilePhoto != null) {
                ImageLoader.getPicasso(activity).load(Uri.parse(profilePhoto.url)).fit().centerCrop().noFade().placeholder(defaultPortrait).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(portraitView);
            }
            usernameView.setText(user.username);
            Calendar calendarComment = Calendar.getInstance();

            // The stored date goes through ServerClock.toLocalTime before formatting, so the shown
            // time is the device's local time.
            calendarComment.setTimeInMillis(ServerClock.toLocalTime(comment.date));

            // A saved "prefDateFormatMessage" pattern overrides the pattern from the sdf_comment
            // resource. The text is formatted in the app's chosen locale.
            String datePattern = Prefs.getString(activity, "prefDateFormatMessage", activity.getString(R.string.sdf_comment));
            SimpleDateFormat sdfComment = new SimpleDateFormat(datePattern, LocaleUtils.getLocale(activity));
            dateView.setText(sdfComment.format(calendarComment.getTime()));

            descriptionView.setText(comment.text);

            // Signed-out viewers get the plain comment menu, and this branch leaves the button's
            // visibility as it is. For signed-in viewers the checks run in order: if the viewer
            // wrote both the comment and the post, the first test matches and they get the
            // comment-owner menu, not the post-owner menu.
            if (!FirebaseBaseActivity.loggedIn || ProtectedActivity.user == null) {
                menuResId = R.menu.menu_comment;
            } else {
                menuButton.setVisibility(View.VISIBLE);
                if (comment.userId.equals(ProtectedActivity.user.id)) {
                    menuResId = R.menu.menu_comment_owner;
                } else if (post.userId.equals(ProtectedActivity.user.id)) {
                    menuResId = R.menu.menu_comment_post_owner;
                } else {
                    menuResId = R.menu.menu_comment;
                }
            }
        }

        @Override
        public void onClick(View view) {
            // When the hosting activity was started with the "skipSearches" extra set to true,
            // taps on every row are ignored.
            if (activity.getIntent().getBooleanExtra("skipSearches", false)) {
                return;
            }
            if (user == null) {
                return;
            }

            if (view.equals(userButton)) {
                // Tapping your own name opens nothing.
                if (activity.user != null && user.id.equals(activity.user.id)) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("userId", user.id);

                // Passes "clearTempStack" on, so the profile screen finishes itself in turn if it
                // opens another profile.
                bundle.putString("clearTempStack", "clearTempStack");

                Intent profile = activity.createIntent(ProfileActivity.class, bundle);

                activity.startActivityForResult(profile, 4001);
                // An activity that was itself opened with "clearTempStack" closes after starting
                // the new profile. It does not stay below it.
                if (activity.getIntent().getStringExtra("clearTempStack") != null) {
                    activity.finish();
                }
            } else if (view.equals(menuButton)) {
                PopupMenu popup = new PopupMenu(activity, view);
                popup.getMenuInflater().inflate(menuResId, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Deleting asks for confirmation first. "Yes" runs a TokenRequest with
                            // the comment id and then restarts the activity with no extras, so the
                            // list is built again.
                            case R.id.menu_remove:
                                final DialogBuilder dialog = new DialogBuilder(activity);
                                dialog.setMessage(activity.getString(R.string.comment_dlg_delete))
                                        .setPositiveButton(activity.getString(R.string.dlg_delete_yes), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                new TokenRequest(activity, comment.id).run(null);
                                                activity.restartActivity((Bundle) null);
                                            }
                                        })
                                        .setNegativeButton(activity.getString(R.string.dlg_delete_no), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setCancelable(true)
                                        .show();
                                return true;
                            case R.id.menu_report:
                                // The report uses the author's id, the comment's id and kind 2,
                                // and AbuseReportHelper shows the dialog.
                                final AbuseReport report = new AbuseReport(user.id, comment.id, 2);
                                AbuseReportHelper.showReportDialog(activity, report);
                                return true;
                            default:
                                // Returning false marks any other item as not handled here.
                                return false;
                        }
                    }
                });
                popup.show();
            }
        }
    }

    public FirebaseBaseActivity activity;
    /**
     * When collapsed and longer than two, this holds a copy. Otherwise it is the caller's own
     * list, so later changes to that list appear here.
     */
    private List<Comment> comments;
    private boolean collapsed;
    private Post post;

    public CommentAdapter(FirebaseBaseActivity activity, Post post, List<Comment> comments, boolean collapsed) {
        this.activity = activity;
        this.post = post;
        this.comments = comments;
        this.collapsed = collapsed;
        // A collapsed list shows only the first two comments.
        if (this.collapsed) {
            // Trims only when there are more than two comments. With five, rows 0 and 1 are copied
            // into a new SafeList and the adapter reports 2 items. With one or two, the original
            // list is kept as it is.
            if (comments.size() > 2) {
                this.comments = new SafeList<>();
                for (int i = 0; i < 2; i++) {
                    this.comments.add(comments.get(i));
                }
            }
        }
    }

    public CommentViewHolder createCommentViewHolder(ViewGroup vg, int viewType) {
        LayoutInflater li = (LayoutInflater) vg.getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View commentView = li.inflate(R.layout.view_comment, null);
        return new CommentViewHolder(activity, commentView);
    }

    /**
     * The position indexes the adapter's list, which may be the trimmed copy, not the list the
     * caller passed in.
     */
    public void bindViewHolder(CommentViewHolder h, int position) {
        Comment comment = comments.get(position);
        h.bind(post, comment);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast works because onCreateViewHolder only creates CommentViewHolder instances.
        bindViewHolder((CommentViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }
}
