package br.com.welvilio.intoyou;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.AppConstants;
import br.com.welvilio.intoyou.model.ImageLoader;
import br.com.welvilio.intoyou.model.LocalCache;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.ContactStatus;
import br.com.welvilio.intoyou.model.user.Photo;
import br.com.welvilio.intoyou.model.user.ProfileLite;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.util.FadeAnimations;
import br.com.welvilio.intoyou.util.ListFinder;
import br.com.welvilio.intoyou.util.MatchUtils;
import br.com.welvilio.intoyou.util.NoOpHelper;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Card screen: the top card is dismissed by a like, a pass or a swipe, one at a time while
 * animating is false.
 */
public class MeetActivity extends DrawerActivity
	implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener {

	private ViewGroup rootLayout;
	private FloatingActionButton passButton;
	private FloatingActionButton likeButton;
	private ViewGroup passPanel;
	private ViewGroup likePanel;
	private Button closeButton;
	private int touchOffsetX, touchOffsetY;
	private SafeList<View> viewStack = new SafeList<View>();
	private Queue<ProfileLite> candidateQueue;
	private Animation.AnimationListener panelExitListener, buttonExitListener;
	private GestureDetector gestureDetector;
	/**
	 * animating stops a second like or pass from starting while one is running; swipeReleased is
	 * false only between a swipe's release and the onClick it triggers.
	 */
	private boolean animating = false, swipeReleased = true;

	/**
	 * Width fraction for each edge zone. With a 1080 px root, a release at x < 270 is a pass and x
	 * > 810 is a like.
	 */
	private final float swipeThreshold = 0.25f;
	private final int shortDuration = 300, longDuration = 3000;

	@Override
	public void onBackPressed() {
		// Back does exactly what the close button does.
		onClick(closeButton);
	}

	@Override
	public void onClick(View view) {
		ProfileLite candidate = null;
		if ( view.equals(likeButton) && ! animating) {
			animating = true;

			//A swipe calls dismissCard itself; a button press detaches the top card here
			if ( swipeReleased )
				dismissCard(viewStack.get(0), true);
			swipeReleased = true;
			FadeAnimations.fadeOutAndIn(passButton, buttonExitListener);

			FadeAnimations.fadeInAndOut(likePanel, panelExitListener);
			// The fades start before the queue is checked, so they run even when no candidate is
			// left. An empty queue returns here, before onMatchRemoved.
			if ( (candidate = candidateQueue.poll()) == null ) return;
			LocalCache.updateStatus(activity, candidate, 1);

			// saveMatch runs once for each equal entry in instantMatchUserIds, so a repeated entry saves more
			// than once.
			for (String matchUserId : AppConstants.instantMatchUserIds)
				if (candidate.id.equals(matchUserId)) {
					LocalCache.saveMatch(activity, candidate, 1, 2);
					// The match joins the matches list and is presented as new
					ContactStatus match = new ContactStatus(candidate.id);
					pendingCache.add(match);
					archiveCache.add(match);
					startActivity(createIntent(MatchNewActivity.class, null));
				}

			NoOpHelper.noOp(activity, candidate);

		} else if ( view.equals(passButton) && ! animating) {
			animating = true;

			//A swipe calls dismissCard itself; a button press detaches the top card here
			if ( swipeReleased )
				dismissCard(viewStack.get(0), false);
			swipeReleased = true;
			FadeAnimations.fadeOutAndIn(likeButton, buttonExitListener);

			FadeAnimations.fadeInAndOut(passPanel, panelExitListener);
			if ( (candidate = candidateQueue.poll()) == null ) return;
			LocalCache.updateStatus(activity, candidate, 0);

		} else if ( view.equals(closeButton) ) {
			if ( getIntent().getStringExtra("entreActivity") != null )
				restoreOriginalIntent(null);
			else
				goToMainActivity();
			return;

		} else {
			//Any other view opens the profile of the card on top
			Bundle args = null;
			// peek, not poll, so opening the profile leaves the candidate queued; the return below
			// skips onMatchRemoved.
			candidate = candidateQueue.peek();
			if ( candidate != null ) {
				args = new Bundle();
				args.putString("userId", candidate.id);
				args.putBoolean("skipSearches", true);
				Intent match = activity.createIntent(ProfileActivity.class, args);
				activity.startActivityForResult(match, 4001);
			}
			return;
		}
		onMatchRemoved(candidate.id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match);

		rootLayout = (ViewGroup) findViewById(R.id.layoutMeetRoot);
		passButton = (FloatingActionButton) findViewById(R.id.fabPass);
		passButton.setOnClickListener(this);
		likeButton = (FloatingActionButton) findViewById(R.id.fabLike);
		likeButton.setOnClickListener(this);
		passPanel = (ViewGroup) findViewById(R.id.layoutPass);
		likePanel = (ViewGroup) findViewById(R.id.layoutLike);
		closeButton = (Button) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(this);
		gestureDetector = new GestureDetector(this, this);

		// The panels stay transparent until a like or a pass fades them in and out
		Animation hidden = new AlphaAnimation(0.0f, 0.0f);
		hidden.setFillAfter(true);
		likePanel.startAnimation(hidden);
		passPanel.startAnimation(hidden);
		panelExitListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animating = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};

		// One card for each nearby user; each card goes below the earlier ones, buttons and panels
		candidateQueue = new LinkedList<>();
		for (UserProfile profile : nearbyCache) {
			ImageView card = new ImageView(this);
			card.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int portrait = MatchUtils.defaultPortraitForGender(profile.gender);
			card.setImageResource(portrait);
			Photo photo = ListFinder.findPrimaryPhoto(profile.listPictures);
			if (photo != null)
				ImageLoader.getPicasso(this).load(Uri.parse(photo.url)).placeholder(portrait).fit().centerCrop().into(card);
			card.setOnTouchListener(this);
			rootLayout.addView(card, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels));
			viewStack.add(card);
			ProfileLite candidate = new ProfileLite(profile);
			// Type 3 keeps a status already stored; a new row starts at -1 until a like or a pass
			LocalCache.saveMatch(this, candidate, -1, 3);
			candidateQueue.add(candidate);
		}
	}

	@Override
	public boolean onDown(MotionEvent motionEvent) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent motionEvent) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent motionEvent) {
		return true;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int x, y;

		// A tap opens the profile of the card on top
		if (gestureDetector.onTouchEvent(event)) {
			onClick(view);
			return true;
		}

		//Get the x and y positions on screen
		x = (int) event.getRawX();
		y = (int) event.getRawY();

		//Act based on the action just received (first 8 bits of int)
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				//Register the starting position
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
				// Distance from the finger to the card's margins, so dragging keeps the grab point
				// under the finger. A touch at x=500 on a card with leftMargin 200 gives an offset
				// of 300.
				touchOffsetX = x - lp.leftMargin;
				touchOffsetY = y - lp.topMargin;
				break;
			case MotionEvent.ACTION_UP:
				// Only the horizontal release position counts. A release in the middle band leaves
				// the card where it was dropped.
				if ( ! animating &&
						(x < rootLayout.getWidth() * swipeThreshold ||
						x > rootLayout.getWidth() - rootLayout.getWidth() * swipeThreshold)) {
					//Set the flag so onClick can do its thing
					swipeReleased = false;
					//Released near the right edge counts as a like, near the left as a pass
					dismissCard(view, ! (x < rootLayout.getWidth() * swipeThreshold));
				}
				break;
			case MotionEvent.ACTION_MOVE:
				//Register the ending position
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
				//Keep the same offset from the match's anchor point
				layoutParams.leftMargin = x - touchOffsetX;
				layoutParams.topMargin = y - touchOffsetY;
				// Left and right margins always sum to zero.
				layoutParams.rightMargin = -layoutParams.leftMargin;
				// Clamp the top margin to 0..rootHeight-height; a 1600 px root and a 1000 px card
				// allow 0..600. Horizontal movement is not clamped, so the card can reach the edge
				// zones.
				if ( layoutParams.topMargin < 0 )
					layoutParams.topMargin = 0;
				if ( layoutParams.topMargin + layoutParams.height > rootLayout.getHeight() )
					layoutParams.topMargin = rootLayout.getHeight() - layoutParams.height;

				//Reset the views positioning
				view.setLayoutParams(layoutParams);
				break;
		}
		//redraw the layout and return true to say I handled it
		rootLayout.invalidate();
		// Consuming every event keeps MOVE and UP coming to this card.
		return true;
	}

	/**
	 * A null view is ignored. onClick sees swipeReleased false and does not call back here, so
	 * there is no loop.
	 */
	private void dismissCard(View view, boolean like) {
		if ( view != null ) {
			//A swipe has not gone through onClick yet, so trigger the matching button
			if ( ! swipeReleased ) {
				onClick(like ? likeButton : passButton);
			}
			//The card no longer reacts to dragging
			view.setOnTouchListener(null);
		}
	}

	private void onMatchRemoved(String userId) {
		// The rated candidate's card leaves the screen
		rootLayout.removeView(viewStack.remove(0));
	}
}
