/*
 * Read-only tile showing one passion in a plain or a match style, with a default or small title.
 * The small attribute, read once at inflation, picks which title view is visible. setPassion then
 * loads the image and name for an index and copies the name into all four title views, so a later
 * showMatch only needs to switch visibility. Until setPassion is called, the tile shows a default
 * image with no scrim.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.welvilio.intoyou.R;

public class EasyPassionDisplay extends RelativeLayout {
	private Drawable passionDrawable;
	private String passionName;

	private ImageView imageBorder;
	private ImageView imageBorderMatch;
	private ImageView imageScrim;
	private ImageView imagePassion;
	private TextView textTitle;
	private TextView textTitleMatch;
	private TextView textTitleSmall;
	private TextView textTitleSmallMatch;

	public int passionIndex;
	public boolean matched;

	/**
	 * Fixed from the XML attribute at construction; chooses between the normal and small title
	 * views in init and showMatch.
	 */
	private boolean small;

	public EasyPassionDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// inflate view to clickable layout
		inflate(getContext(), R.layout.easy_passion_display, this);

		// extract views
		imagePassion = (ImageView) this.findViewById(R.id.ivPassion);
		imageBorder = (ImageView) this.findViewById(R.id.ivBorder);
		imageBorderMatch = (ImageView) this.findViewById(R.id.ivBorderMatch);
		imageScrim = (ImageView) this.findViewById(R.id.ivScrim);
		textTitle = (TextView) this.findViewById(R.id.tvTitle);
		textTitleMatch = (TextView) this.findViewById(R.id.tvTitleMatch);
		textTitleSmall = (TextView) this.findViewById(R.id.tvTitleSmall);
		textTitleSmallMatch = (TextView) this.findViewById(R.id.tvTitleSmallMatch);

		// set initial views
		imageBorder.setVisibility(VISIBLE);
		textTitle.setVisibility(VISIBLE);
		imageBorderMatch.setVisibility(GONE);
		textTitleMatch.setVisibility(GONE);
		textTitleSmall.setVisibility(GONE);
		textTitleSmallMatch.setVisibility(GONE);
		imageScrim.setVisibility(GONE);

		// set default image
		imagePassion.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.img_passion_default, null));

		// extract attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EasyPassionDisplay, 0, 0);
		try {
			// check if this should be displayed as the small or default version
			small = typedArray.getBoolean(0, false);

			// set initial sub-view if appropriate
			if (small) {
				textTitle.setVisibility(GONE);
				textTitleSmall.setVisibility(VISIBLE);
			}
		} finally {
			typedArray.recycle();
		}
	}

	/**
	 * Switches to the match style; no method in this class turns it back to the plain border.
	 */
	public void showMatch() {
		matched = true;

		imageBorder.setVisibility(GONE);
		imageBorderMatch.setVisibility(VISIBLE);
		textTitle.setVisibility(GONE);
		// Both plain titles are hidden whatever the size, then exactly one match title is shown,
		// chosen by small.
		textTitleSmall.setVisibility(GONE);

		if (small) {
			textTitleMatch.setVisibility(GONE);
			textTitleSmallMatch.setVisibility(VISIBLE);
		} else {
			textTitleMatch.setVisibility(VISIBLE);
			textTitleSmallMatch.setVisibility(GONE);
		}
	}

	/**
	 * The index follows the order of EasyPassionButton.passionIndex, 0 beach to 11 coffee; for
	 * example, 9 loads img_passion_eatout and the eat out string.
	 */
	public void setPassion(int index) {
		// set passion
		passionIndex = index;

		// An index outside 0..11 matches no branch and keeps whatever drawable and name a previous
		// call left, or null on the first call.
		if (passionIndex == 0) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_beach, null);
			passionName = getContext().getString(R.string.passions_beach);
		} else if (passionIndex == 1) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_mountains, null);
			passionName = getContext().getString(R.string.passions_mountains);
		} else if (passionIndex == 2) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_parks, null);
			passionName = getContext().getString(R.string.passions_parks);
		} else if (passionIndex == 3) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_cinema, null);
			passionName = getContext().getString(R.string.passions_cinema);
		} else if (passionIndex == 4) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_dance, null);
			passionName = getContext().getString(R.string.passions_dance);
		} else if (passionIndex == 5) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_art, null);
			passionName = getContext().getString(R.string.passions_art);
		} else if (passionIndex == 6) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_music, null);
			passionName = getContext().getString(R.string.passions_music);
		} else if (passionIndex == 7) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_books, null);
			passionName = getContext().getString(R.string.passions_books);
		} else if (passionIndex == 8) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_home, null);
			passionName = getContext().getString(R.string.passions_home);
		} else if (passionIndex == 9) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_eatout, null);
			passionName = getContext().getString(R.string.passions_eat_out);
		} else if (passionIndex == 10) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_sports, null);
			passionName = getContext().getString(R.string.passions_sports);
		} else if (passionIndex == 11) {
			passionDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_passion_coffee, null);
			passionName = getContext().getString(R.string.passions_coffee);
		}

		// update views with passion data
		imageScrim.setVisibility(VISIBLE);
		imagePassion.setImageDrawable(passionDrawable);
		textTitle.setText(passionName);
		textTitleMatch.setText(passionName);
		textTitleSmall.setText(passionName);
		textTitleSmallMatch.setText(passionName);
	}
}
