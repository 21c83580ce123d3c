/*
 * Shows a single post: it loads the post by the postId extra, fills in the author header, picture,
 * description, like state and comments, and lets the user like, comment on, report or delete it.
 * onCreate first resolves the author from chatCache using the userId extra. It then keeps the post
 * layout invisible behind a blocking progress dialog until the loadPost callback sets the post
 * field and calls bindPost. Likes and comments are sent through request objects with null
 * callbacks and copied at once into likeCache or post.listComments, and updateLikeState and
 * updateComments then redraw from that local state. Owner status, computed once in onCreate,
 * decides which menu item is hidden and whether a like notifies the author.
 */
package br.com.welvilio.intoyou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.welvilio.intoyou.api.ResultCallback;
import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.base.FirebaseBaseActivity;
import br.com.welvilio.intoyou.base.ProtectedActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.user.AbuseReport;
import br.com.welvilio.intoyou.model.user.Comment;
import br.com.welvilio.intoyou.model.user.Like;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.Post;
import br.com.welvilio.intoyou.model.user.Activity2;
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
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ServerClock;
import br.com.welvilio.intoyou.view.EasyEditText;
import br.com.welvilio.intoyou.view.EasyImageViewResizable;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.adapter.CommentAdapter;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import com.squareup.picasso.NetworkPolicy;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * One listener serves every button that onCreate wires up, and onClick tells them apart by
 * comparing the clicked view. A wired view with no matching branch, such as the menu button or the
 * blocked send button, does nothing when clicked.
 */
public class PostActivity extends DrawerActivity implements View.OnClickListener {
    /**
     * True only when a signed-in user is the post's author. It is set once in onCreate and used to
     * hide report or remove in the options menu and to skip the owner notification after a like.
     */
    private boolean isOwner;

    private ImageButton menuButton;
    /**
     * Chosen in bindPost for signed-in users: the owner menu when the post's userId matches the
     * current user id, otherwise the regular post menu.
     */
    private Integer menuResId;

    private FancyButton ownerHeaderButton;
    private ImageView ownerPortrait;
    private TextView ownerUsername;
    private TextView ownerDate;

    private EasyImageViewResizable postImage;
    private TextView postDesc;

    private FancyButton likeButton;
    private FancyButton likedButton;
    private ViewGroup likesBox;
    private TextView likesCount;

    private ViewGroup commentSendLayout;
    private ImageButton sendCommentButton;
    private ImageButton sendCommentBlockedButton;
    private FancyButton moreCommentsButton;

    private RecyclerView commentsRecyclerView;
    /**
     * Replaced by a new instance each time updateComments runs with a non-empty list, so a
     * reference held elsewhere can point to an old adapter after a comment is sent.
     */
    public CommentAdapter commentsAdapter;
    public LinearLayoutManager layoutManager;

    private ImageView currentUserPortrait;
    private EasyEditText commentInput;
    private ViewGroup commentDoneLayout;

    /**
     * Null until the loadPost callback delivers a result. bindPost, the like and comment handlers
     * and the menu actions all read it.
     */
    private Post post;
    /**
     * Looked up in onCreate by the userId extra. A null result sends the user to the main activity
     * before any view is wired.
     */
    private UserProfile author;

    /**
     * Dialog that is shown while the post loads and dismissed by the loadPost callback, whether
     * the load succeeds or fails.
     */
    private ProgressDialog loadingDialog;
    /**
     * Set to invisible rather than gone until bindPost, so it still takes up its layout space but
     * shows no empty fields while loading.
     */
    private ViewGroup postLayout;

    /**
     * Fills every post view from post and author. It dereferences post without a check, so it must
     * run only after the load callback has set a non-null post.
     */
    public void bindPost() {
        postLayout.setVisibility(View.VISIBLE);

        if (author == null) {
            goToMainActivity();
        } else {
            Photo primaryPhoto = ListFinder.findPrimaryPhoto(author.listPictures);
            // The gender default portrait is the placeholder for the owner portrait here and,
            // through a second lookup below, for the post image.
            int defaultImgRes = MatchUtils.defaultPortraitForGender(author.gender);

            // reset pic
            ImageLoader.getPicasso(activity).load(BitmapUtils.emptyUri())
                    .fit()
                    .centerCrop()
                    .noFade()
                    .placeholder(defaultImgRes)
                    .transform(AppConstants.roundedSmall)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(ownerPortrait);

            // photo url
            if (primaryPhoto != null) {
                // The empty-Uri load just before this leaves the placeholder in ownerPortrait, so
                // an author without a primary photo shows the gender default instead of an older
                // image; this load replaces it when a photo exists. Both loads skip reading and
                // writing Picasso's network disk cache.
                ImageLoader.getPicasso(activity).load(Uri.parse(primaryPhoto.url))
                        .fit()
                        .centerCrop()
                        .noFade()
                        .placeholder(defaultImgRes)
                        .transform(AppConstants.roundedSmall)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(ownerPortrait);
            }

            ownerUsername.setText(author.username);

            // setup date
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ServerClock.toLocalTime(post.date));
            // The date pattern comes from a stored preference, falling back to the sdf_comment
            // string, and is rendered with the app's chosen locale after ServerClock turns the
            // server timestamp into local time.
            String dateFormat = Prefs.getString(activity, "prefDateFormatMessage", activity.getString(R.string.sdf_comment));
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, LocaleUtils.getLocale(activity));
            ownerDate.setText(sdf.format(c.getTime()));

            // The in-layout menu button is always hidden once a post is bound, so post actions are
            // reached only through the toolbar menu.
            menuButton.setVisibility(View.GONE);

            // load image
            int defaultImgResImg = MatchUtils.defaultPortraitForGender(author.gender);
            // The post image gets the same gender default resource as the owner portrait, but
            // without the rounded corners.
            ImageLoader.getPicasso(this).load(Uri.parse(post.pictureUrl))
                    .fit()
                    .centerCrop()
                    .noFade()
                    .placeholder(defaultImgResImg)
                    .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                    .into(postImage);

            postDesc.setText(post.desc);

            // These draw the count, the like buttons and the comments list from the loaded post.
            // The like and comment branches of onClick call the same methods after changing local
            // state.
            updateLikeState();
            updateComments();

            // sign in setup
            if (!FirebaseBaseActivity.loggedIn || FirebaseBaseActivity.user == null) {
                // With no signed-in user the whole comment area is hidden. The send-comment branch
                // in onClick relies on this, since it reads user.id without a null check.
                commentSendLayout.setVisibility(View.GONE);
            } else {
                // The current user's portrait next to the comment box uses the same pattern as the
                // owner portrait: first reset to the gender placeholder, then load the primary
                // photo if there is one.
                Photo userPrimaryPhoto = ListFinder.findPrimaryPhoto(FirebaseBaseActivity.user.listPictures);
                int defaultSenderRes = MatchUtils.defaultPortraitForGender(FirebaseBaseActivity.user.gender);

                // reset pic
                ImageLoader.getPicasso(this).load(BitmapUtils.emptyUri())
                        .fit()
                        .centerCrop()
                        .noFade()
                        .placeholder(defaultSenderRes)
                        .transform(AppConstants.roundedSmall)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                        .into(currentUserPortrait);

                // photo url
                if (userPrimaryPhoto != null) {
                    ImageLoader.getPicasso(this).load(Uri.parse(userPrimaryPhoto.url))
                            .fit()
                            .centerCrop()
                            .noFade()
                            .placeholder(defaultSenderRes)
                            .transform(AppConstants.roundedSmall)
                            .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                            .into(currentUserPortrait);
                }

                // If AbuseReportHelper reports the author as inactive, the send button is swapped
                // for the blocked one. Only visibility changes here; the comment input stays
                // visible.
                boolean likeInactive = AbuseReportHelper.isInactiveStatus(this, author);

                if (likeInactive) {
                    sendCommentButton.setVisibility(View.GONE);
                    sendCommentBlockedButton.setVisibility(View.VISIBLE);
                }

                // menu setup
                menuResId = post.userId.equals(ProtectedActivity.user.id) ? R.menu.menu_post_owner : R.menu.menu_post;
            }
        }
    }

    /**
     * The count box appears only when currentLikes is above zero. The liked button shows when
     * likeCache holds a type-2 like for this post id, the same type used when liking in onClick.
     */
    private void updateLikeState() {
        //=================================================
        // current likes
        //=================================================
        if (post.currentLikes > 0) {
            likesBox.setVisibility(View.VISIBLE);
            likesCount.setText(String.valueOf(post.currentLikes));
        } else {
            likesBox.setVisibility(View.GONE);
        }

        //=================================================
        // logged user like status
        //=================================================
        if (ListFinder.findLikeByLikedId(FirebaseBaseActivity.likeCache, post.id, 2) == null) {
            // Not yet liked, so the tappable like button is shown. Clicking it adds a type-2 like
            // to likeCache and calls this method again, which then shows the liked button instead.
            likeButton.setVisibility(View.VISIBLE);
            likedButton.setVisibility(View.GONE);
        } else {
            likeButton.setVisibility(View.GONE);
            likedButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the layout manager and the adapter on every call instead of notifying an existing
     * adapter, so a comment appended to post.listComments shows up once this runs. For example, a
     * post loaded with zero comments hides the list; after one comment is sent, the list holds one
     * entry and becomes visible. The more-comments button is always hidden.
     */
    private void updateComments() {
        moreCommentsButton.setVisibility(View.GONE);

        if (!post.listComments.isEmpty()) {
            layoutManager = new LinearLayoutManager(this);
            commentsRecyclerView.setLayoutManager(layoutManager);

            // The adapter receives post.listComments itself, the same list that the send-comment
            // branch appends to before calling this method.
            commentsAdapter = new CommentAdapter(this, post, post.listComments, false);
            commentsRecyclerView.setAdapter(commentsAdapter);

            commentsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            commentsRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        //=================================================
        // post header button - open user profile
        //=================================================
        if (v.equals(ownerHeaderButton)) {
            //=================================================
            // verifies if you are clicking on yourself
            //=================================================
            if (FirebaseBaseActivity.user == null || !author.id.equals(FirebaseBaseActivity.user.id)) {
                // The profile screen receives the author id and the clearTempStack marker and is
                // started with request code 4001. A signed-out viewer can always open it, while a
                // signed-in author clicking their own header gets nothing.
                Bundle extras = new Bundle();
                extras.putString("userId", author.id);
                extras.putString("clearTempStack", "clearTempStack");
                Intent intent = activity.createIntent(ProfileActivity.class, extras);

                activity.startActivityForResult(intent, 4001);

                // clear stack and remove current temp activity
                if (activity.getIntent().getStringExtra("clearTempStack") != null) {
                    // When this post was itself opened with clearTempStack, it closes after
                    // starting the profile, so moving back and forth between profile and post
                    // screens does not stack them up.
                    activity.finish();
                }
            }
        }
        //=================================================
        // post like/crush
        //=================================================
        else if (v.equals(likeButton)) {
            // The like is created only when ensureLoggedIn passes, and the lines below read
            // user.id, so they rely on a signed-in user.
            if (ensureLoggedIn()) {
                // Type 2 must match the type that updateLikeState looks up in likeCache; any other
                // value would leave the plain like button showing after a tap.
                Like loggedUserLike = new Like(generatePushKey(rootRef), 2, FirebaseBaseActivity.user.id, post.id);
                new UserRequest(activity, loggedUserLike).run(null);
                // Added to the local cache right after the request starts, without waiting for a
                // result, so updateLikeState switches to the liked button at once. The count box
                // is not updated and still shows post.currentLikes as it was loaded.
                likeCache.add(loggedUserLike);
                AnalyticsHelper.logEvent(activity, "like_crush");
                updateLikeState();

                // notify owner
                if (!isOwner) {
                    // A type-3 activity addressed to the author under a fresh push key. It is
                    // skipped when owners like their own post.
                    Activity2 newLikeActivity = new Activity2(generatePushKey(rootRef), author.id, post.id, FirebaseBaseActivity.user.id, 3);
                    new SettingsRequest(activity, newLikeActivity).run(null);
                }
            }
        }
        //=================================================
        // post comment
        //=================================================
        else if (v.equals(sendCommentButton)) {
            String commentText = commentInput.getText().toString();
            // Empty input, or a post with an empty id, ends the branch without sending or changing
            // anything.
            if (!commentText.isEmpty()) {
                if (post != null && !post.id.isEmpty()) {

                    // The comment is appended to the in-memory list before it is sent, so
                    // updateComments shows it without reloading the post.
                    Comment comment = new Comment(post.id, FirebaseBaseActivity.user.id, commentText);
                    post.listComments.add(comment);
                    new SimpleRequest(activity, comment).run(null);
                    commentInput.setText("");
                    updateComments();

                    // report analytics
                    AnalyticsHelper.logEvent(activity, "comment_new");

                    // A type-4 activity for the author. Unlike the like branch, it is sent without
                    // checking isOwner.
                    Activity2 newCommentActivity = new Activity2(generatePushKey(rootRef), author.id, post.id, FirebaseBaseActivity.user.id, 4);
                    new SettingsRequest(activity, newCommentActivity).run(null);

                    // Brief confirmation: while commentDoneLayout fades in, the input and the send
                    // button are hidden, and after it fades out both come back. The send button
                    // stays hidden for the whole sequence, so no second comment can start during
                    // it.
                    FadeAnimations.fadeIn(commentDoneLayout, new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            commentInput.setVisibility(View.GONE);
                            sendCommentButton.setVisibility(View.GONE);
                            commentDoneLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            FadeAnimations.fadeOut(commentDoneLayout, new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    commentInput.setVisibility(View.VISIBLE);
                                    sendCommentButton.setVisibility(View.VISIBLE);
                                    commentDoneLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);

        // exit if activity is finishing
        if (isFinishing()) return;

        // load profile for current id
        author = ListFinder.findProfileById(chatCache, user, getIntent().getStringExtra("userId"));
        // Without a matching author the views are never wired and no load starts; the user is sent
        // to the main activity.
        if (author == null) {
            goToMainActivity();
        } else {
            // owner
            if (user != null && author.id.equals(user.id)) {
                // Computed once. With no signed-in user it stays false, which affects the options
                // menu and like notifications.
                isOwner = true;
            }

            // setup colors (api 21)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // The getColor overload that takes a theme exists only from API 23, so older
                // devices fall back to the single-argument form.
                int color = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ? getResources().getColor(R.color.colorPrimaryDark, getTheme()) : getResources().getColor(R.color.colorPrimaryDark);
                getWindow().setStatusBarColor(color);
            }

            // The toolbar menu resource depends only on whether a user is signed in when the
            // screen is created.
            setupToolbar(FirebaseBaseActivity.loggedIn ? R.menu.menu_post_solo : R.menu.menu_post_solo_notlogged, (ViewGroup) findViewById(R.id.vgCollapsedViewToolbar));
            enableHomeUp();

            setTitle(getString(R.string.title_post));

            postLayout = (ViewGroup) findViewById(R.id.vgPost);
            postLayout.setVisibility(View.INVISIBLE);

            likeButton = (FancyButton) findViewById(R.id.btnLikePost);
            likeButton.setOnClickListener(this);
            sendCommentBlockedButton = (ImageButton) findViewById(R.id.btnSendCommentBlocked);
            sendCommentBlockedButton.setOnClickListener(this);

            menuButton = (ImageButton) findViewById(R.id.btnPostMenu);
            menuButton.setOnClickListener(this);

            //=================================================
            // post header
            //=================================================
            ownerHeaderButton = (FancyButton) findViewById(R.id.btnPostHeader);
            ownerHeaderButton.setOnClickListener(this);
            ownerPortrait = (ImageView) findViewById(R.id.ivPortraitPostOwner);
            ownerUsername = (TextView) findViewById(R.id.tvUsernamePostOwner);
            ownerDate = (TextView) findViewById(R.id.tvDatePostOwner);

            //=================================================
            // imagem/descrição do post
            //=================================================
            postImage = (EasyImageViewResizable) findViewById(R.id.ivImagePost);
            postDesc = (TextView) findViewById(R.id.tvDescPost);
            likedButton = (FancyButton) findViewById(R.id.btnLikePostPressed);
            likesBox = (ViewGroup) findViewById(R.id.layoutBoxTextIconPost);
            likesCount = (TextView) findViewById(R.id.tvBoxTextIconPost);

            //=================================================
            // mensagens
            //=================================================
            commentSendLayout = (ViewGroup) findViewById(R.id.vgCommentSend);
            sendCommentButton = (ImageButton) findViewById(R.id.btnSendComment);
            sendCommentButton.setOnClickListener(this);
            sendCommentBlockedButton = (ImageButton) findViewById(R.id.btnSendCommentBlocked);
            moreCommentsButton = (FancyButton) findViewById(R.id.btnCommentsMore);
            currentUserPortrait = (ImageView) findViewById(R.id.ivPortraitCommentCurrentUserPost);
            commentDoneLayout = (ViewGroup) findViewById(R.id.vgCommentDone);
            commentInput = (EasyEditText) findViewById(R.id.etCommentPost);
            commentsRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewComments);

            // Not cancelable, so the user waits until the loadPost callback dismisses it.
            loadingDialog = ProgressDialog.show(currentActivity, "", currentActivity.getString(R.string.task_loading), false, false);

            //=================================================
            // load post data
            //=================================================
            serverClient.loadPost(this, getIntent().getStringExtra("postId"), new br.com.welvilio.intoyou.api.ResultCallback() {
                @Override
                public void onResult(Object result) {
                    // A null result means the post could not be loaded. The dialog is then
                    // dismissed and the user is sent away without binding.
                    post = (Post) result;
                    if (post == null) {
                        loadingDialog.dismiss();
                        goToMainActivity();
                    } else {
                        bindPost();

                        // Any exception from dismiss is swallowed, so a failure there cannot
                        // escape the callback after the post is already bound.
                        try {
                            if (loadingDialog != null)
                                loadingDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(menuRes, menu);
        // customize rules
        for (int i = 0; i < menu.size(); i++) {
            // Owners lose the report item and everyone else loses the remove item, so only one of
            // the two can show at a time.
            MenuItem mi = menu.getItem(i);

            if (isOwner) {
                if (mi.getItemId() == R.id.menu_report) mi.setVisible(false);
            } else {
                if (mi.getItemId() == R.id.menu_remove) mi.setVisible(false);
            }

            switch (mi.getItemId()) {
            }
        }
        // Returning true keeps the inflated menu on screen.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter releases the comment adapter, which was built with this activity,
        // when the screen is destroyed.
        if (commentsRecyclerView != null) commentsRecyclerView.setAdapter(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Report type 1 carries the author and post ids; the dialog and submission are handled by
        // AbuseReportHelper.
        if (item.getItemId() == R.id.menu_report) {
            AbuseReportHelper.showReportDialog(this, new AbuseReport(author.id, post.id, 1));
        } else if (item.getItemId() == R.id.menu_remove) {
            // Deletion asks for confirmation first. Only the yes button sends the
            // ContextKeyRequest for the post id, and the activity closes once that task completes.
            final DialogBuilder dialog = new DialogBuilder(this);
            dialog.setMessage(getString(R.string.post_dlg_delete))
                    .setPositiveButton(getString(R.string.dlg_delete_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            new ContextKeyRequest(activity, post.id).run(new Task.Callback() {
                                @Override
                                public void onComplete() {
                                    PostActivity.this.finish();
                                }
                            });
                        }
                    })
                    .setNegativeButton(getString(R.string.dlg_delete_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setCancelable(true).show();
        } else {
            // Any other item, such as home-up, goes to the base class, and the method returns true
            // whatever super returns.
            super.onOptionsItemSelected(item);
        }

        return true;
    }
}
