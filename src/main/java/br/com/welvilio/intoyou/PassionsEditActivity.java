/*
 * Lets the user pick passions from twelve EasyPassionButtons and store them on the shared user.
 * onCreate wires every button to one toggle listener, adds each to passionButtons, and pre-selects
 * the passions already held in user.passions. Done, or home when
 * PassionSelections.hasThreePassions is true, writes the serialized selection into user, runs a
 * SaveProfileRequest and leaves. If the check fails, an error dialog is shown instead. When the
 * launching intent carries an "entreActivity" extra, leaving goes through restoreOriginalIntent,
 * there is no home-up arrow, and back does nothing.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.util.PassionSelections;
import br.com.welvilio.intoyou.view.EasyPassionButton;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;

import java.util.List;

/**
 * Passion picker. Done saves only when PassionSelections.hasThreePassions is true.
 */
public class PassionsEditActivity extends DrawerActivity
implements View.OnClickListener, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Kept as a field so the anonymous OK listener can dismiss the dialog it belongs to.
	 */
	private DialogBuilder errorDialog;
	private EasyPassionButton beachButton, mountainsButton, parksButton, cinemaButton, danceButton, artButton, musicButton, booksButton,
            homeButton, eatOutButton, sportsButton, coffeeButton;
    /**
     * Holds the buttons in the order onCreate adds them; every PassionSelections call in this
     * class reads this list.
     */
    private List<EasyPassionButton> passionButtons = new SafeList<EasyPassionButton>();
    private TextView subtitleView;

	@Override
	public void onBackPressed()
	{
	    // With the "entreActivity" extra set, the press is ignored and super is not called, so
	    // Done is the way out.
	    if (getIntent().getStringExtra("entreActivity") == null)
	        finish();
	}

	@Override
	public void onClick(View view)  {
	    if (view.getId() == R.id.btnDone)  {
	        // Without a user there is nothing to save, so Done goes straight to the main activity.
	        if (user != null)  {
	            if (PassionSelections.hasThreePassions(passionButtons) == true)  {
                    UserProfile allInfo = (UserProfile) user.deepClone();
                    allInfo.id = user.id;
                    // The selection is written into user before the save request is sent.
                    user.passions = PassionSelections.serializePassions(passionButtons);
                    new SaveProfileRequest(activity).run(null);
                    // Leaving follows the save call, with the same "entreActivity" choice used by
                    // back and home-up.
                    if (getIntent().getStringExtra("entreActivity") != null)
                        restoreOriginalIntent(null);
                    else
                        finish();
                }
                else {
                    errorDialog = new DialogBuilder(this);
                    // The 3 fills the count placeholder, the same number used for the subtitle in
                    // onCreate.
                    String errMsg = String.format(getResources().getString(
                            R.string.passions_err_msg_below_limit), 3);
                    errorDialog.setMessage(errMsg)
                            .setPositiveButton(getString(R.string.txt_ok), new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             errorDialog.dismiss();
                                         }
                                     }
                            ).setCancelable(true).show();
                }
            }
            else {
                activity.goToMainActivity();
            }
        }
		else  {
            // Other clicks are left to DrawerActivity.
            super.onClick(view);
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_passions_edit);
		
		// Skips all view setup when the activity is already finishing after super.onCreate.
		if ( isFinishing() == false ) {

            setupToolbar(R.menu.menu_empty);
            setTitle(getResources().getString(R.string.title_passions));
	        // The up arrow is shown only when back can finish the screen.
	        if (getIntent().getStringExtra("entreActivity") == null)
                enableHomeUp();
            setupNavButton(R.id.btnDone);

            //Selecting is allowed until the limit is reached, deselecting always
            View.OnClickListener onMainClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Assumes the clicked view sits two levels inside its EasyPassionButton, since
                    // the cast needs that grandparent.
                    EasyPassionButton parent = ((EasyPassionButton) (v
                            .getParent().getParent()));
                    // Example: if hasThreePassions is true and the user taps an unselected button,
                    // nothing changes; tapping a selected one unselects it, after which other
                    // buttons can be selected again.
                    if (parent.selected == true
                            || PassionSelections.hasThreePassions(passionButtons) == false)
                        parent.toggleSelected();
                }
            };

            beachButton = (EasyPassionButton) findViewById(R.id.btnPassionBeach);
            beachButton.setOnClickListener(onMainClick);
            // selectPassions and serializePassions work only on this list, so a new passion needs all
            // three lines.
            passionButtons.add(beachButton);
            mountainsButton = (EasyPassionButton) findViewById(R.id.btnPassionMountains);
            mountainsButton.setOnClickListener(onMainClick);
            passionButtons.add(mountainsButton);
            parksButton = (EasyPassionButton) findViewById(R.id.btnPassionParks);
            parksButton.setOnClickListener(onMainClick);
            passionButtons.add(parksButton);
            cinemaButton = (EasyPassionButton) findViewById(R.id.btnPassionCinema);
            cinemaButton.setOnClickListener(onMainClick);
            passionButtons.add(cinemaButton);
            danceButton = (EasyPassionButton) findViewById(R.id.btnPassionDance);
            danceButton.setOnClickListener(onMainClick);
            passionButtons.add(danceButton);
            artButton = (EasyPassionButton) findViewById(R.id.btnPassionArt);
            artButton.setOnClickListener(onMainClick);
            passionButtons.add(artButton);
            musicButton = (EasyPassionButton) findViewById(R.id.btnPassionMusic);
            musicButton.setOnClickListener(onMainClick);
            passionButtons.add(musicButton);
            booksButton = (EasyPassionButton) findViewById(R.id.btnPassionBooks);
            booksButton.setOnClickListener(onMainClick);
            passionButtons.add(booksButton);
            homeButton = (EasyPassionButton) findViewById(R.id.btnPassionHome);
            homeButton.setOnClickListener(onMainClick);
            passionButtons.add(homeButton);
            eatOutButton = (EasyPassionButton) findViewById(R.id.btnPassionEatOut);
            eatOutButton.setOnClickListener(onMainClick);
            passionButtons.add(eatOutButton);
            sportsButton = (EasyPassionButton) findViewById(R.id.btnPassionSports);
            sportsButton.setOnClickListener(onMainClick);
            passionButtons.add(sportsButton);
            coffeeButton = (EasyPassionButton) findViewById(R.id.btnPassionCoffee);
            coffeeButton.setOnClickListener(onMainClick);
            passionButtons.add(coffeeButton);

            String subtitle = String.format(getResources().getString(
                    R.string.passions_subtitle), 3);
            subtitleView = (TextView) findViewById(R.id.tvSubtitle);
            subtitleView.setText(subtitle);

            if (user != null)  {
                // Marks the stored passions as selected; with no user, every button starts
                // unselected.
                PassionSelections.selectPassions(passionButtons, user.passions);
            }
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)  {
        if (item.getItemId() == android.R.id.home) {
            // Home with a valid selection takes the Done path, so it saves and exits the same way.
            if (PassionSelections.hasThreePassions(passionButtons) == true)  {
                onClick(findViewById(R.id.btnDone));
            }
            else  {
                super.onOptionsItemSelected(item);
            }
        }
        // Returns true for every item, so items other than home are consumed without reaching
        // super.
        return true;
    }

}
