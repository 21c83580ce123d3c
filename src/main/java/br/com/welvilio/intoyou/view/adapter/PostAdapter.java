/*
 * Binds a list of Post objects into view_post rows. Each PostViewHolder fills the owner header by
 * looking the owner up in chatCache and the cached user, then fills the post picture and
 * description. It sets the like state from the shared static likeCache, builds a nested
 * CommentAdapter, and chooses the comment box and popup menu from the login state. Clicks send
 * likes, comments and Activity2 records through request classes, open ProfileActivity or
 * PostActivity, or show a popup menu to report or delete the post. The adapter keeps each holder
 * it creates so that clear() can detach the nested comment adapters.
 */
package br.com.welvilio.intoyou.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welvilio.intoyou.MainActivity;
import br.com.welvilio.intoyou.PostActivity;
import br.com.welvilio.intoyou.ProfileActivity;
import br.com.welvilio.intoyou.R;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Activity2;
import br.com.welvilio.intoyou.model.user.Comment;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.Task;
import br.com.welvilio.intoyou.network.task.ContextKeyRequest;
import br.com.welvilio.intoyou.network.task.SettingsRequest;
import br.com.welvilio.intoyou.network.task.SimpleRequest;
import br.com.welvilio.intoyou.network.task.UserRequest;
import br.com.welvilio.intoyou.util.AbuseReportHelper;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.BitmapUtils;
import br.com.welvilio.intoyou.util.FadeAnimations;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.LocaleUtils;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.util.OnlineCheck;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;
import br.com.welvilio.intoyou.view.EasyEditText;
import br.com.welvilio.intoyou.view.EasyImageViewResizable;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import com.squareup.picasso.MemoryPolicy;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter
{
    /**
     * Static, so it holds no reference to the adapter. The activity and limitComments are passed
     * in, and the Post arrives through bindPost.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private EasyImageViewResizable picture;
        private TextView description;
        private ViewGroup postContainer;
        private FancyButton headerButton;
        private ImageView ownerPortrait;
        private TextView ownerName;
        private TextView date;
        private FancyButton postButton;
        private ImageButton menuButton;
        private FancyButton likeButton;
        private FancyButton likedButton;
        private ViewGroup likeBox;
        private TextView likeCountText;
        private ViewGroup commentSendBox;
        private ImageButton sendCommentButton;
        private FancyButton moreCommentsButton;
        private ImageButton sendBlockedButton;
        private ImageView commentPortrait;
        private ViewGroup commentDoneBox;
        private EasyEditText commentEdit;
        private RecyclerView commentsList;

        /**
         * Set on every bindPost that gets past its null check. It stays null when the owner is
         * found in neither chatCache nor the cached user, and the header, post and report actions
         * then do nothing.
         */
        private UserProfile owner;
        private Post post;
        /**
         * Decides when the more-comments button shows and is handed to each CommentAdapter.
         */
        private boolean limitComments;
        public LinearLayoutManager commentsLayoutManager;
        public CommentAdapter commentAdapter;
        private FirebaseBaseActivity activity;
        /**
         * Starts as the plain menu so the menu button works even before a full bind. bindPost
         * rewrites it on each path that passes its null check.
         */
        private Integer menuId = R.menu.menu_post;

        public PostViewHolder(FirebaseBaseActivity activity, View view, boolean limitComments)
        {
            super(view);

            this.activity = activity;
            this.limitComments = limitComments;

            this.picture = (EasyImageViewResizable) view.findViewById(R.id.ivImagePost);
            this.description = (TextView) view.findViewById(R.id.tvDescPost);
            this.postContainer = (ViewGroup) view.findViewById(R.id.vgPost);

            this.headerButton = (FancyButton) view.findViewById(R.id.btnPostHeader);
            this.headerButton.setOnClickListener(this);
            this.ownerPortrait = (ImageView) view.findViewById(R.id.ivPortraitPostOwner);
            this.ownerName = (TextView) view.findViewById(R.id.tvUsernamePostOwner);
            this.date = (TextView) view.findViewById(R.id.tvDatePostOwner);

            this.postButton = (FancyButton) view.findViewById(R.id.btnPost);
            this.postButton.setOnClickListener(this);

            this.menuButton = (ImageButton) view.findViewById(R.id.btnPostMenu);
            this.menuButton.setOnClickListener(this);

            this.likeButton = (FancyButton) view.findViewById(R.id.btnLikePost);
            this.likeButton.setOnClickListener(this);
            this.likedButton = (FancyButton) view.findViewById(R.id.btnLikePostPressed);
            this.likeBox = (ViewGroup) view.findViewById(R.id.layoutBoxTextIconPost);
            this.likeCountText = (TextView) view.findViewById(R.id.tvBoxTextIconPost);

            this.commentSendBox = (ViewGroup) view.findViewById(R.id.vgCommentSend);

            this.sendCommentButton = (ImageButton) view.findViewById(R.id.btnSendComment);
            this.sendCommentButton.setOnClickListener(this);
            this.moreCommentsButton = (FancyButton) view.findViewById(R.id.btnCommentsMore);
            this.moreCommentsButton.setOnClickListener(this);

            this.sendBlockedButton = (ImageButton) view.findViewById(R.id.btnSendCommentBlocked);

            this.commentPortrait = (ImageView) view.findViewById(R.id.ivPortraitCommentCurrentUserPost);
            this.commentDoneBox = (ViewGroup) view.findViewById(R.id.vgCommentDone);
            this.commentEdit = (EasyEditText) view.findViewById(R.id.etCommentPost);

            // The focus hooks are attached only when the host is a ProfileActivity, which is what
            // makes the casts inside the listeners valid. Gaining focus hides that activity's
            // actions and losing focus refreshes them.
            if (this.activity instanceof ProfileActivity)
            {
                this.commentEdit.focusListener = new EasyEditText.FocusListener()
                {
                    @Override
                    public void onFocus()
                    {
                        ((ProfileActivity) PostViewHolder.this.activity).hideActions();
                    }
                };
                this.commentEdit.unfocusListener = new EasyEditText.FocusListener()
                {
                    @Override
                    public void onFocus()
                    {
                        ((ProfileActivity) PostViewHolder.this.activity).refreshActions();
                    }
                };
            }

            // Gets its adapter in updateComments on each bind. PostAdapter.clear sets it back to
            // null.
            this.commentsList = (RecyclerView) view.findViewById(R.id.recyclerViewComments);
        }

        /**
         * The like count box is hidden when currentLikes is zero or less. Which like button shows
         * depends only on whether likeCache holds a like of type 2 for this post id. Type 2
         * must stay the same as the type the like click creates.
         */
        private void updateLikes()
        {
            if (this.post.currentLikes > 0)
            {
                this.likeBox.setVisibility(View.VISIBLE);
                this.likeCountText.setText(String.valueOf(this.post.currentLikes));
            }
            else
                this.likeBox.setVisibility(View.GONE);
            if (ListFinder.findLikeByLikedId(FirebaseBaseActivity.likeCache, this.post.id, 2) == null)
            {
                this.likeButton.setVisibility(View.VISIBLE);
                this.likedButton.setVisibility(View.GONE);
            }
            else
            {
                this.likeButton.setVisibility(View.GONE);
                this.likedButton.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The more-comments button shows only when comments are limited and there are at least
         * two: 2 comments with limitComments shows it, 1 comment hides it. Each bind with comments
         * creates a new LinearLayoutManager and CommentAdapter. With no comments the list is only
         * hidden.
         */
        private void updateComments()
        {
            if (this.limitComments && this.post.listComments.size() >= 2)
                this.moreCommentsButton.setVisibility(View.VISIBLE);
            else
                this.moreCommentsButton.setVisibility(View.GONE);

            if (!this.post.listComments.isEmpty())
            {
                this.commentsLayoutManager = new LinearLayoutManager(this.activity);
                this.commentsList.setLayoutManager(this.commentsLayoutManager);
                this.commentAdapter = new CommentAdapter(this.activity, this.post, this.post.listComments, this.limitComments);
                this.commentsList.setAdapter(this.commentAdapter);
                this.commentsList.setVisibility(View.VISIBLE);
            }
            else
                this.commentsList.setVisibility(View.GONE);
        }

        public void bindPost(Post post)
        {
            this.post = post;

            // post is stored before this check. A null post or a null userId leaves every view
            // with whatever the previous bind put there.
            if (post == null || post.userId == null)
                return;

            // gender keeps the value 1 when no owner is found. It is then used only for the post
            // picture's placeholder.
            this.owner = ListFinder.findProfileById(FirebaseBaseActivity.chatCache, FirebaseBaseActivity.user, post.userId);
            int gender = 1;

            if (this.owner != null)
            {
                // The background is set on both branches because holders are recycled. Otherwise a
                // reused row would keep the previous post's highlight.
                if (OnlineCheck.isRecentlyOnline(this.owner.rewardFeatureBg))
                    this.postContainer.setBackgroundColor(Color.parseColor("#FFEB3B"));
                else
                    this.postContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));

                Photo profilePhoto;
                gender = this.owner.gender;
                profilePhoto = ListFinder.findPrimaryPhoto(this.owner.listPictures);
                int defaultResId = MatchUtils.defaultPortraitForGender(this.owner.gender);
                // Loading BitmapUtils.emptyUri first shows the gender placeholder at once and
                // replaces any request still aimed at this recycled view. The real photo is loaded
                // only when the owner has a primary photo.
                ImageLoader.getPicasso(this.activity).load(BitmapUtils.emptyUri()).fit().centerCrop().noFade()
                        .placeholder(defaultResId).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(this.ownerPortrait);
                if (profilePhoto != null)
                    ImageLoader.getPicasso(this.activity).load(Uri.parse(profilePhoto.url)).memoryPolicy(MemoryPolicy.NO_CACHE).fit().centerCrop().noFade()
                            .placeholder(defaultResId).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(this.ownerPortrait);

                this.ownerName.setText(this.owner.username);

                Calendar calendar = Calendar.getInstance();
                // post.date is converted with ServerClock.toLocalTime. The pattern comes from the
                // "prefDateFormatMessage" preference, falls back to R.string.sdf_comment, and is
                // formatted in the locale LocaleUtils returns.
                calendar.setTimeInMillis(ServerClock.toLocalTime(post.date));
                String dateString = Prefs.getString(this.activity, "prefDateFormatMessage", this.activity.getString(R.string.sdf_comment));
                SimpleDateFormat sdfDate = new SimpleDateFormat(dateString, LocaleUtils.getLocale(this.activity));
                this.date.setText(sdfDate.format(calendar.getTime()));
            }
            else
            {
                // No cached owner: the header shows no one rather than the last post's owner
                this.postContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
                // Cancelling stops a load still pending from an earlier bind from filling the
                // portrait that is cleared here.
                ImageLoader.getPicasso(this.activity).cancelRequest(this.ownerPortrait);
                this.ownerPortrait.setImageDrawable(null);
                this.ownerName.setText("");
                this.date.setText("");
            }

            // Uses the owner's gender when an owner was found, or 1 otherwise.
            int defaultResId = MatchUtils.defaultPortraitForGender(gender);

            ImageLoader.getPicasso(this.activity).load(Uri.parse(post.pictureUrl)).fit().centerCrop().noFade()
                    .placeholder(defaultResId).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(this.picture);

            this.description.setText(post.desc);
            // Both helpers read this.post, so they must run after it is assigned above.
            updateLikes();
            updateComments();

            // The comment box stays only when FirebaseBaseActivity.loggedIn is true and a user is
            // cached. In every other case it is hidden and the plain post menu is chosen. menuId
            // is set on both paths below, and the menu button reads it.
            if (!(FirebaseBaseActivity.loggedIn && FirebaseBaseActivity.user != null))
            {
                this.commentSendBox.setVisibility(View.GONE);
                this.menuId = R.menu.menu_post;
                return;
            }

            // The current user's own portrait beside the comment box, loaded in the same two steps
            // as the owner portrait: placeholder first, then the primary photo if there is one.
            Photo rawProfilePhoto = ListFinder.findPrimaryPhoto(FirebaseBaseActivity.user.listPictures);
            int defaultPhotoResId = MatchUtils.defaultPortraitForGender(FirebaseBaseActivity.user.gender);
            ImageLoader.getPicasso(this.activity).load(BitmapUtils.emptyUri()).fit().centerCrop().noFade()
                    .placeholder(defaultPhotoResId).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(this.commentPortrait);
            if (rawProfilePhoto != null)
                ImageLoader.getPicasso(this.activity).load(Uri.parse(rawProfilePhoto.url)).fit().centerCrop().noFade()
                        .placeholder(defaultPhotoResId).transform(AppConstants.roundedSmall).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(this.commentPortrait);

            // Blocked
            if (AbuseReportHelper.isInactiveStatus(this.activity, this.owner))
            {
                // The blocked button has no click listener, so while isInactiveStatus is true no
                // comment can be sent from this row.
                this.sendCommentButton.setVisibility(View.GONE);
                this.sendBlockedButton.setVisibility(View.VISIBLE);
            }
            else
            {
                this.sendCommentButton.setVisibility(View.VISIBLE);
                this.sendBlockedButton.setVisibility(View.GONE);
            }

            // Reset before the owner check so that a holder last bound to one of the user's own
            // posts does not keep the owner menu. The owner menu is chosen only when post.userId
            // equals ProtectedActivity.user.id.
            this.menuId = R.menu.menu_post;
            if (post.userId.equals(ProtectedActivity.user.id))
                this.menuId = R.menu.menu_post_owner;
        }

        @Override
        public void onClick(View view)
        {
            // When the hosting activity was started with the "skipSearches" extra set to true,
            // every click in the row is ignored.
            if (this.activity.getIntent().getBooleanExtra("skipSearches", false))
                return;

            if (view.equals(this.likeButton))
            {
                if (this.activity.ensureLoggedIn() && FirebaseBaseActivity.user != null && this.post != null)
                {
                    // Type 2 is the same type updateLikes looks up, so adding this like to
                    // likeCache flips the row to the pressed button. The key is generated from
                    // rootRef.
                    Like like = new Like(this.activity.generatePushKey(this.activity.rootRef), 2, FirebaseBaseActivity.user.id, this.post.id);
                    // The cache lookup stops a second like of the same post. The request is sent
                    // and the like is added to likeCache right away, so updateLikes swaps to
                    // the pressed button without waiting for the server. The count text is not
                    // changed here.
                    if (ListFinder.findLikeByLikedId(ProtectedActivity.likeCache, like.likedId, like.type) == null)
                    {
                        new UserRequest(this.activity, like).run(null);
                        ProtectedActivity.likeCache.add(like);
                        AnalyticsHelper.logEvent(this.activity, "like_crush");
                        updateLikes();
                        // No activity record is sent when users like their own post.
                        if (!this.post.userId.equals(FirebaseBaseActivity.user.id))
                        {
                            Activity2 likeActivity = new Activity2(this.activity.generatePushKey(this.activity.rootRef), this.post.userId, this.post.id, FirebaseBaseActivity.user.id, Activity2.TYPE_POST_LIKE);
                            new SettingsRequest(this.activity, likeActivity).run(null);
                        }
                    }
                }
            }
            else if (view.equals(this.sendCommentButton))
            {
                // Only an exact empty string is rejected. The text is sent as typed, with no
                // trimming.
                String commentText = this.commentEdit.getText().toString();
                if (FirebaseBaseActivity.user != null && this.post != null && !commentText.isEmpty() && !this.post.id.isEmpty())
                {
                    Comment comment = new Comment(this.post.id, FirebaseBaseActivity.user.id, commentText);
                    new SimpleRequest(this.activity, comment).run(null);
                    this.commentEdit.setText("");
                    // Rebuilds the comment list from post.listComments as it stands. This code
                    // does not add the new comment to that list.
                    updateComments();
                    AnalyticsHelper.logEvent(this.activity, "comment_new");

                    // A comment activity record is sent for every comment, including comments on
                    // the user's own post, unlike likes.
                    Activity2 commentActivity = new Activity2(this.activity.generatePushKey(this.activity.rootRef), this.post.userId, this.post.id, FirebaseBaseActivity.user.id, Activity2.TYPE_POST_COMMENT);
                    new SettingsRequest(this.activity, commentActivity).run(null);

                    // While the done box fades in, the edit field and send button are hidden. When
                    // the fade-in ends, a fade-out starts, and its end brings the field and button
                    // back and hides the done box again, so the confirmation shows only briefly.
                    FadeAnimations.fadeIn(this.commentDoneBox, new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                            PostViewHolder.this.commentEdit.setVisibility(View.GONE);
                            PostViewHolder.this.sendCommentButton.setVisibility(View.GONE);
                            PostViewHolder.this.commentDoneBox.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            FadeAnimations.fadeOut(PostViewHolder.this.commentDoneBox, new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                {
                                    PostViewHolder.this.commentEdit.setVisibility(View.VISIBLE);
                                    PostViewHolder.this.sendCommentButton.setVisibility(View.VISIBLE);
                                    PostViewHolder.this.commentDoneBox.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                {
                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    });
                }
            }

                // Profile
            else if (view.equals(this.headerButton))
            {
                // The new screen gets the owner id and a clearTempStack marker. If this activity
                // was itself opened with that marker, it finishes after launching, so screens
                // opened from rows replace one another instead of piling up.
                if (this.owner == null) return;
                Bundle bundle = new Bundle();
                bundle.putString("userId", this.owner.id);
                bundle.putString("clearTempStack", "clearTempStack");
                Intent intent = this.activity.createIntent(ProfileActivity.class, bundle);
                this.activity.startActivityForResult(intent, 4001);
                if (this.activity.getIntent().getStringExtra("clearTempStack") != null)
                    this.activity.finish();
            }

            // Post display
            else if (view.equals(this.postButton) || view.equals(this.moreCommentsButton))
            {
                // The post button and the more-comments button both open PostActivity for this
                // post. That screen is given the same clearTempStack marker and request code 4001
                // as the header button.
                if (this.owner == null || this.post == null) return;
                Bundle bundle = new Bundle();
                bundle.putString("userId", this.owner.id);
                bundle.putString("postId", this.post.id);
                bundle.putString("clearTempStack", "clearTempStack");
                Intent intent = this.activity.createIntent(PostActivity.class, bundle);
                this.activity.startActivityForResult(intent, 4001);
                if (this.activity.getIntent().getStringExtra("clearTempStack") != null)
                    this.activity.finish();
            }

            else if (view.equals(this.menuButton))
            {
                PopupMenu popupMenu = new PopupMenu(this.activity, view);
                // Inflates whichever menu bindPost last chose: the owner menu only for the user's
                // own posts.
                popupMenu.getMenuInflater().inflate(this.menuId, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            case R.id.menu_report:
                            {
                                if (PostViewHolder.this.owner == null || PostViewHolder.this.post == null) return true;
                                // Reports this post's owner and post id with report type 1.
                                AbuseReport report = new AbuseReport(PostViewHolder.this.owner.id, PostViewHolder.this.post.id, 1);
                                AbuseReportHelper.showReportDialog(PostViewHolder.this.activity, report);
                                return true;
                            }
                            case R.id.menu_remove:
                            {
                                // A confirmation dialog comes first. Only the positive button
                                // sends the ContextKeyRequest for the post id, and its callback
                                // removes the post locally and refreshes the host screen.
                                final DialogBuilder dialog = new DialogBuilder(PostViewHolder.this.activity);
                                dialog.setMessage(PostViewHolder.this.activity.getString(R.string.post_dlg_delete))
                                        .setPositiveButton(PostViewHolder.this.activity.getString(R.string.dlg_delete_yes), new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                dialog.dismiss();
                                                if (PostViewHolder.this.post != null)
                                                {
                                                    // The id is captured now because the holder may be
                                                    // rebound to another post before the request
                                                    // completes. The callback removes by this captured
                                                    // id.
                                                    final String postId = PostViewHolder.this.post.id;
                                                    ContextKeyRequest contextKeyRequest = new ContextKeyRequest(PostViewHolder.this.activity, PostViewHolder.this.post.id);
                                                    contextKeyRequest.run(new Task.Callback()
                                                    {
                                                        @Override
                                                        public void onComplete()
                                                        {
                                                            // The removed post leaves the user's own list
                                                            if (ProtectedActivity.user != null)
                                                                ProtectedActivity.user.listPosts.remove(ListFinder.findPostById(ProtectedActivity.user.listPosts, postId));
                                                            // After the removal, a ProfileActivity host is
                                                            // restarted and a MainActivity host refreshes its
                                                            // pages. Any other host gets no refresh.
                                                            if (PostViewHolder.this.activity instanceof ProfileActivity)
                                                                ((ProfileActivity) PostViewHolder.this.activity).restartActivity(null);
                                                            if (PostViewHolder.this.activity instanceof MainActivity)
                                                                ((MainActivity) PostViewHolder.this.activity).refreshPages();
                                                        }
                                                    });
                                                }
                                            }
                                        })
                                        .setNegativeButton(PostViewHolder.this.activity.getString(R.string.dlg_delete_no), new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setCancelable(true)
                                        .show();
                                return true;
                            }
                        }
                        // Menu items other than report and remove are left unhandled by returning
                        // false.
                        return false;
                    }
                });
                popupMenu.show();
            }
        }
    }

    /**
     * Held by reference. getItemCount and bindPostHolder read it directly.
     */
    private List<Post> posts;
    /**
     * Every holder created is added here, and only clear() empties it. This lets clear() reach
     * holders the RecyclerView is no longer showing.
     */
    private List<PostViewHolder> holders = new SafeList<>();

    private boolean limitComments;
    public FirebaseBaseActivity activity;

    public PostAdapter(FirebaseBaseActivity activity, List<Post> posts, boolean limitComments)
    {
        this.activity = activity;
        this.posts = posts;
        this.limitComments = limitComments;
    }

    public PostViewHolder createPostHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the layout_* attributes on the root of view_post are not resolved
        // against the RecyclerView.
        View view = mInflater.inflate(R.layout.view_post, null);
        PostViewHolder postViewHolder = new PostViewHolder(activity, view, this.limitComments);
        holders.add(postViewHolder);
        return postViewHolder;
    }

    @Override
    public int getItemCount()
    {
        return this.posts.size();
    }

    /**
     * Detaches the nested comment adapter from each tracked holder, then forgets those holders.
     * Holders created later are tracked again, and a detached holder gets a new adapter the next
     * time updateComments runs on a post with comments.
     */
    public void clear()
    {
        if (this.holders != null)
            for (PostViewHolder holder : this.holders)
                holder.commentsList.setAdapter(null);
        this.holders.clear();
    }

    public void bindPostHolder(PostViewHolder holder, int position)
    {
        // The element may be null. bindPost returns early in that case and leaves the row
        // unchanged.
        holder.bindPost(this.posts.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever creates PostViewHolder.
        bindPostHolder((PostViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createPostHolder(parent, viewType);
    }
}
