/*
 * Square, toggleable tile for one passion: it inflates a layout holding a button, icon, scrim, and
 * plain and pressed borders and titles, fills icon and title from XML attributes, and derives
 * passionIndex by comparing the title with the passion strings. toggleSelected swaps the plain and
 * pressed border/title pairs. onMeasure forces a square and sizes every child from the width, and
 * click listeners go to the inner button.
 */
package br.com.welvilio.intoyou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.welvilio.intoyou.R;

public class EasyPassionButton extends RelativeLayout {
	private Drawable passionIcon;
	private String passionTitle;

	private ImageView imageBorder;
	private ImageView imageBorderPressed;
	private ImageView imageScrim;
	private ImageView imagePassion;
	private TextView textTitle;
	private TextView textTitlePressed;

	public FancyButton btnPassion;

	/**
	 * Position of this passion in the fixed order beach, mountains, parks, cinema, dance, art,
	 * music, books, home, eat out, sports, coffee (0 to 11), the same order
	 * EasyPassionDisplay.setPassion maps back to images.
	 */
	public int passionIndex;
	/**
	 * Tracks which border/title pair is visible; change it through toggleSelected so the flag and
	 * the views stay in step.
	 */
	public boolean selected;

	public EasyPassionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// inflate view to clickable layout
		inflate(getContext(), R.layout.easy_passion_button, this);

		// extract views
		btnPassion = (FancyButton) this.findViewById(R.id.btnPassion);
		imagePassion = (ImageView) this.findViewById(R.id.ivPassion);
		imageBorder = (ImageView) this.findViewById(R.id.ivBorder);
		imageBorderPressed = (ImageView) this.findViewById(R.id.ivBorderPressed);
		imageScrim = (ImageView) this.findViewById(R.id.ivScrim);
		textTitle = (TextView) this.findViewById(R.id.tvTitle);
		textTitlePressed = (TextView) this.findViewById(R.id.tvTitlePressed);

		// set initial views
		imageBorder.setVisibility(VISIBLE);
		textTitle.setVisibility(VISIBLE);
		imageBorderPressed.setVisibility(GONE);
		textTitlePressed.setVisibility(GONE);

		// extract attributes
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EasyPassionButton, 0, 0);
		try {
			// get attributes
			passionIcon = typedArray.getDrawable(0);
			passionTitle = typedArray.getString(1);

			// set information
			imagePassion.setImageDrawable(passionIcon);
			textTitle.setText(passionTitle);
			textTitlePressed.setText(passionTitle);
		} finally {
			typedArray.recycle();
		}

		// set index
		if (passionTitle.equals(context.getString(R.string.passions_beach))) {
			passionIndex = 0;
		} else if (passionTitle.equals(context.getString(R.string.passions_mountains))) {
			passionIndex = 1;
		} else if (passionTitle.equals(context.getString(R.string.passions_parks))) {
			passionIndex = 2;
		} else if (passionTitle.equals(context.getString(R.string.passions_cinema))) {
			passionIndex = 3;
		} else if (passionTitle.equals(context.getString(R.string.passions_dance))) {
			passionIndex = 4;
		} else if (passionTitle.equals(context.getString(R.string.passions_art))) {
			passionIndex = 5;
		} else if (passionTitle.equals(context.getString(R.string.passions_music))) {
			passionIndex = 6;
		} else if (passionTitle.equals(context.getString(R.string.passions_books))) {
			passionIndex = 7;
		} else if (passionTitle.equals(context.getString(R.string.passions_home))) {
			passionIndex = 8;
		} else if (passionTitle.equals(context.getString(R.string.passions_eat_out))) {
			passionIndex = 9;
		} else if (passionTitle.equals(context.getString(R.string.passions_sports))) {
			passionIndex = 10;
		} else if (passionTitle.equals(context.getString(R.string.passions_coffee))) {
			passionIndex = 11;
		}
	}

	public void toggleSelected() {
		if (selected) {
			selected = false;

			imageBorder.setVisibility(VISIBLE);
			textTitle.setVisibility(VISIBLE);
			imageBorderPressed.setVisibility(GONE);
			textTitlePressed.setVisibility(GONE);
		} else {
			selected = true;

			imageBorder.setVisibility(GONE);
			textTitle.setVisibility(GONE);
			imageBorderPressed.setVisibility(VISIBLE);
			textTitlePressed.setVisibility(VISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int measuredWidth = this.getMeasuredWidth();

		// square always
		int measuredHeight = measuredWidth;

		// Height is discarded and set to the width, so a 280 px wide tile becomes 280 x 280.
		setMeasuredDimension(measuredWidth, measuredHeight);

		LayoutParams layoutParams;
		layoutParams = (LayoutParams) btnPassion.getLayoutParams();
		layoutParams.width = measuredWidth;
		layoutParams.height = measuredWidth;

		layoutParams = (LayoutParams) imagePassion.getLayoutParams();
		// The icon is six sevenths of the tile: 280 - 280 / 7 = 240 px.
		layoutParams.width = measuredWidth - (measuredWidth / 7);
		layoutParams.height = measuredWidth - (measuredWidth / 7);

		layoutParams = (LayoutParams) imageBorder.getLayoutParams();
		layoutParams.width = measuredWidth;
		layoutParams.height = measuredWidth;

		layoutParams = (LayoutParams) imageBorderPressed.getLayoutParams();
		layoutParams.width = measuredWidth;
		layoutParams.height = measuredWidth;

		layoutParams = (LayoutParams) imageScrim.getLayoutParams();
		layoutParams.width = measuredWidth;
		// The scrim is about a third of the tile's height: 280 - 280 * 2 / 3 = 280 - 186 = 94 px
		// with integer division.
		layoutParams.height = measuredWidth - (measuredWidth * 2 / 3);
		// Measure again so the children take the new sizes in this pass.
		super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
	}

	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// Clicks land on the inner button, which is sized to cover the whole tile, so listeners
		// are attached there instead of to this layout.
		btnPassion.setOnClickListener(onClickListener);
	}
}
