/*
 * Edits the interest filter and saves it to prefs and, when signed in, to the profile. onCreate
 * reads the stored values, resets an invalid range to 18–60 and links the two age pickers so each
 * one bounds the other. Done turns the two checkboxes into a gender code, saves it, resets session
 * state, and then either restores the intent that led here (when the entreActivity extra is set)
 * or goes home.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.picker.NumberPicker;

/**
 * Interest filter read by the user queries: gender (0 both, 1 male, 2 female) and age range.
 * A signed-in user's profile holds the same filter, so it is saved there too.
 */
public class ProfileFilterActivity extends DrawerActivity implements View.OnClickListener {

    private CheckBox femaleCheck;
    private CheckBox maleCheck;
    private NumberPicker startPicker;
    private NumberPicker endPicker;

    @Override
    public void onBackPressed() {
        // During startup the filter has to be saved, so Back does nothing there.
        if (getIntent().getStringExtra("entreActivity") == null)
            finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnDone) {
            // Exactly one box gives 2 (female) or 1 (male). Both boxes, or neither, give 0.
            int gender = 0;
            if (femaleCheck.isChecked() && !maleCheck.isChecked()) {
                gender = 2;
            } else if (!femaleCheck.isChecked() && maleCheck.isChecked()) {
                gender = 1;
            }

            // Prefs are written whether or not the user is signed in, so the filter applies even
            // without an account.
            Prefs.putInt(this, "prefGenderInterested", gender);
            Prefs.putInt(this, "preAgeMinInterested", startPicker.getValue());
            Prefs.putInt(this, "preAgeMaxInterested", endPicker.getValue());

            // When signed in, the same three values go onto the shared user and a
            // SaveProfileRequest is run; without an account, only prefs hold them.
            if (loggedIn && user != null) {
                user.genderHerHim = gender;
                user.ageRangeMinHerHim = startPicker.getValue();
                user.ageRangeMaxHerHim = endPicker.getValue();
                new SaveProfileRequest(activity).run(null);
            }
            // The lists load again with the new filter.
            resetSessionState();

            // When opened as a startup step the extra is set, and the navigation that was
            // interrupted is restored; when opened from the drawer, Done goes home instead.
            if (getIntent().getStringExtra("entreActivity") != null) {
                restoreOriginalIntent(null);
            } else {
                goToMainActivity();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_filter);

        if (isFinishing())
            return;

        setupToolbar(R.menu.menu_empty);
        setTitle(getString(R.string.drawer_nav_preferences));
        if (getIntent().getStringExtra("entreActivity") == null)
            enableHomeUp();
        setupNavButton(R.id.btnDone);

        // Gender defaults to -1, which matches no code, so both boxes start unchecked; the ages
        // default to 18 and 60.
        int gender = Prefs.getInt(this, "prefGenderInterested", -1);
        int ageMin = Prefs.getInt(this, "preAgeMinInterested", 18);
        int ageMax = Prefs.getInt(this, "preAgeMaxInterested", 60);
        // A signed-in profile's values take precedence over the ones in prefs.
        if (loggedIn && user != null) {
            gender = user.genderHerHim;
            ageMin = user.ageRangeMinHerHim;
            ageMax = user.ageRangeMaxHerHim;
        }
        // A minimum under 18, or a maximum below the minimum, resets both values. For example,
        // 16–40 becomes 18–60, and so does 30–25.
        if (ageMin < 18 || ageMax < ageMin) {
            ageMin = 18;
            ageMax = 60;
        }

        femaleCheck = (CheckBox) findViewById(R.id.chkHerHimFemale);
        maleCheck = (CheckBox) findViewById(R.id.chkHerHimMale);
        // Code 0 checks both boxes, 2 checks female only and 1 checks male only.
        femaleCheck.setChecked(gender == 2 || gender == 0);
        maleCheck.setChecked(gender == 1 || gender == 0);

        startPicker = (NumberPicker) findViewById(R.id.pickerAgeStart);
        endPicker = (NumberPicker) findViewById(R.id.pickerAgeEnd);

        // Each picker bounds the other, so start stays at or below end.
        startPicker.setMinValue(18);
        // Start's maximum is the current end and end's minimum is the current start. For 25–40,
        // start offers 18–40 and end offers 25–90.
        startPicker.setMaxValue(ageMax);
        startPicker.setValue(ageMin);
        startPicker.setWrapSelectorWheel(false);
        startPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Raising start to 30 lifts end's minimum to 30. Wrapping is turned off again
                // because changing a bound resets wrapping in the platform picker.
                endPicker.setMinValue(picker.getValue());
                endPicker.setWrapSelectorWheel(false);
            }
        });

        endPicker.setMinValue(ageMin);
        endPicker.setMaxValue(90);
        endPicker.setValue(ageMax);
        endPicker.setWrapSelectorWheel(false);
        endPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Lowering end to 35 caps start at 35, so the range can never be inverted.
                startPicker.setMaxValue(picker.getValue());
                startPicker.setWrapSelectorWheel(false);
            }
        });
    }
}
