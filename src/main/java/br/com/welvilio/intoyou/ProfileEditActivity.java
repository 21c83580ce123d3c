/*
 * Lets the signed-in user edit a working copy of their own profile and what they look for in
 * others, then saves it when the done button is pressed. onCreate deep-clones the shared user into
 * editedProfile and fills the value rows. A new profile takes its gender defaults from Prefs and
 * its username from the Firebase account. Each row's click opens a dialog whose positive button
 * writes into editedProfile and refreshes that row, so nothing reaches user until the save. Saving
 * first requires the terms and privacy prompts to be accepted. It then walks the user through any
 * missing gender or age dialogs, chaining back to the done handler each time, before copying the
 * edits into user, sending SaveProfileRequest and leaving the screen.
 */
package br.com.welvilio.intoyou;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.welvilio.intoyou.base.DrawerActivity;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.model.user.UserProfile;
import br.com.welvilio.intoyou.network.task.SaveProfileRequest;
import br.com.welvilio.intoyou.util.AnalyticsHelper;
import br.com.welvilio.intoyou.util.DisplayUtils;
import br.com.welvilio.intoyou.util.PassionSelections;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.util.ProfileAttributes;
import br.com.welvilio.intoyou.view.EasyEditText;
import br.com.welvilio.intoyou.view.EasyPassionDisplay;
import br.com.welvilio.intoyou.view.FancyButton;
import br.com.welvilio.intoyou.view.adapter.PictureAdapter;
import br.com.welvilio.intoyou.view.dialog.DialogBuilder;
import br.com.welvilio.intoyou.view.picker.NumberPicker;

import java.util.List;

/**
 * Every clickable row shares this activity as its OnClickListener, and onClick tells the rows
 * apart by comparing the clicked view with the stored button fields. Dialogs are rebuilt on each
 * click, so their views and anonymous handlers live only as long as that dialog.
 */
public class ProfileEditActivity extends DrawerActivity implements View.OnClickListener {

  // VARS
  private ProfileEditActivity self;
  /**
   * The one dialog currently shown. Each branch of onClick overwrites it, its button handlers
   * dismiss through it, and onPause dismisses it so no dialog is left attached to a paused window.
   */
  private DialogBuilder activeDialog;
  /**
   * Set when done is pressed. It stays true while the gender or age dialog is open for a missing
   * field, so that confirming that dialog calls the done handler again instead of just updating
   * the row.
   */
  private boolean pendingSave = false;
  /**
   * Set by a gender or age positive button just before it chains back to done. The dismiss
   * listener checks it so that pendingSave survives a confirmed dialog but is cleared when the
   * dialog is cancelled or answered no.
   */
  private boolean saveAfterDialog = false;

  /**
   * Working copy of user that all dialogs edit. It is only merged back into user in the save path
   * of onClick, so leaving the screen any other way discards the edits.
   */
  private UserProfile editedProfile;
  /**
   * Holds the three passion views in slot order 1, 2, 3, which is the order handed to
   * PassionSelections.setDisplayPassions.
   */
  private List<EasyPassionDisplay> passionDisplays = new SafeList<>();

  /**
   * Picker index of the last confirmed own height, or -1 until one is confirmed on this screen. It
   * is not derived from editedProfile.height, so the height dialog opens at the middle of the list
   * until the user has confirmed a value once.
   */
  private int heightIndex = -1;
  /**
   * Picker indexes of the last confirmed height range, or -1 before any confirmation here. With -1
   * the range dialog opens at index 0 for the start and at five below the list length for the end.
   */
  private int heightRangeMinIndex = -1;
  private int heightRangeMaxIndex = -1;

  // VIEWS
  private AppCompatImageButton doneButton;

  private RecyclerView pictureRecycler;
  private LinearLayoutManager layoutManager;
  private PictureAdapter pictureAdapter;

  private FancyButton greetingsButton, shortDescriptionButton, passionsButton, usernameButton, genderButton,
      birthdayButton, heightButton, bodyTypeButton, skinButton, hairButton, eyeButton, genderHerHimButton,
      ageRangeHerHimButton, heightRangeHerHimButton, bodyTypeHerHimButton, skinHerHimButton, hairHerHimButton,
      eyeHerHimButton, whatsappButton;
  private EditText greetingsEdit, shortDescriptionEdit, usernameEdit;
  private EasyPassionDisplay passionDisplay1, passionDisplay2, passionDisplay3;
  private TextView greetingsValue, shortDescriptionValue, usernameValue, genderValue, birthdayValue, heightValue,
      bodyTypeValue, skinValue, hairValue, eyeValue, herHimTitle, genderHerHimValue, ageRangeHerHimValue,
      heightRangeHerHimValue, bodyTypeHerHimValue, skinHerHimValue, hairHerHimValue, eyeHerHimValue,
      whatsappValue, usernameCount, greetingsCount, shortDescriptionCount;
  private TextInputLayout usernameLayout;

  /**
   * Builds the screen from user. It returns early, before any view is bound, when the activity is
   * already finishing or no user is loaded.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_edit);
    overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

    // Init vars
    self = this;

    // The base class may already have called finish() in super.onCreate. Stopping here avoids
    // touching a user or views that will not be used.
    if (isFinishing()) {
      return;
    }

    // Without a loaded user there is nothing to edit, so control goes back to the main screen.
    if (user == null) {
      goToMainActivity();
      return;
    } else {
      // The deep clone lets the dialogs change fields freely without touching user until save. The
      // id is then copied over explicitly from user onto the clone.
      editedProfile = (UserProfile) user.deepClone();
      editedProfile.id = user.id;
    }


    // Setup Title Bar
    setupToolbar(R.menu.menu_empty);
    setTitle(getResources().getString(R.string.title_profile));
    setupNavButton(R.id.btnDone);
    // Home-up navigation is only offered when the status is not 0. This matches onBackPressed,
    // which ignores back while the status is 0.
    if (editedProfile.status != 0) {
      enableHomeUp();
    }

    AnalyticsHelper.logEvent(this, "profile_edit");


    // Grid Images
    pictureRecycler = (RecyclerView) findViewById(R.id.recyclerViewPosts);
    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    pictureRecycler.setLayoutManager(layoutManager);
    // The adapter starts on the clone's picture list. onResume swaps it for a fresh copy of user's
    // pictures each time the screen comes to the front.
    pictureAdapter = new PictureAdapter(this, editedProfile.listPictures);
    pictureRecycler.setAdapter(pictureAdapter);


    // Setup UI
    doneButton = (AppCompatImageButton) findViewById(R.id.btnDone);

    greetingsButton = (FancyButton) findViewById(R.id.btnGreetings);
    greetingsButton.setOnClickListener(this);
    shortDescriptionButton = (FancyButton) findViewById(R.id.btnShortDescription);
    shortDescriptionButton.setOnClickListener(this);
    passionsButton = (FancyButton) findViewById(R.id.btnPassions);
    passionsButton.setOnClickListener(this);
    usernameButton = (FancyButton) findViewById(R.id.btnUsername);
    usernameButton.setOnClickListener(this);
    genderButton = (FancyButton) findViewById(R.id.btnGender);
    genderButton.setOnClickListener(this);
    birthdayButton = (FancyButton) findViewById(R.id.btnBirthday);
    birthdayButton.setOnClickListener(this);
    heightButton = (FancyButton) findViewById(R.id.btnHeight);
    heightButton.setOnClickListener(this);
    bodyTypeButton = (FancyButton) findViewById(R.id.btnBodyType);
    bodyTypeButton.setOnClickListener(this);
    skinButton = (FancyButton) findViewById(R.id.btnSkin);
    skinButton.setOnClickListener(this);
    hairButton = (FancyButton) findViewById(R.id.btnHair);
    hairButton.setOnClickListener(this);
    eyeButton = (FancyButton) findViewById(R.id.btnEye);
    eyeButton.setOnClickListener(this);
    whatsappButton = (FancyButton) findViewById(R.id.btnWhatsapp);
    whatsappButton.setOnClickListener(this);

    // The three passion views are added in slot order. updatePassionDisplays relies on that order
    // to fill them.
    passionDisplay1 = (EasyPassionDisplay) findViewById(R.id.btnPassion1);
    passionDisplays.add(passionDisplay1);
    passionDisplay2 = (EasyPassionDisplay) findViewById(R.id.btnPassion2);
    passionDisplays.add(passionDisplay2);
    passionDisplay3 = (EasyPassionDisplay) findViewById(R.id.btnPassion3);
    passionDisplays.add(passionDisplay3);

    genderHerHimButton = (FancyButton) findViewById(R.id.btnAboutHerHimGender);
    genderHerHimButton.setOnClickListener(this);
    ageRangeHerHimButton = (FancyButton) findViewById(R.id.btnAboutHerHimAgeRange);
    ageRangeHerHimButton.setOnClickListener(this);
    heightRangeHerHimButton = (FancyButton) findViewById(R.id.btnAboutHerHimHeightRange);
    heightRangeHerHimButton.setOnClickListener(this);
    bodyTypeHerHimButton = (FancyButton) findViewById(R.id.btnBodyTypeHerHim);
    bodyTypeHerHimButton.setOnClickListener(this);
    skinHerHimButton = (FancyButton) findViewById(R.id.btnSkinHerHim);
    skinHerHimButton.setOnClickListener(this);
    hairHerHimButton = (FancyButton) findViewById(R.id.btnHairHerHim);
    hairHerHimButton.setOnClickListener(this);
    eyeHerHimButton = (FancyButton) findViewById(R.id.btnEyeHerHim);
    eyeHerHimButton.setOnClickListener(this);

    greetingsValue = (TextView) findViewById(R.id.tvGreetingsValue);
    shortDescriptionValue = (TextView) findViewById(R.id.tvShortDescriptionValue);
    usernameValue = (TextView) findViewById(R.id.tvUsernameValue);
    genderValue = (TextView) findViewById(R.id.tvGenderValue);
    birthdayValue = (TextView) findViewById(R.id.tvBirthdayValue);
    heightValue = (TextView) findViewById(R.id.tvHeightValue);
    bodyTypeValue = (TextView) findViewById(R.id.tvBodyTypeValue);
    skinValue = (TextView) findViewById(R.id.tvSkinValue);
    hairValue = (TextView) findViewById(R.id.tvHairValue);
    eyeValue = (TextView) findViewById(R.id.tvEyeValue);
    whatsappValue = (TextView) findViewById(R.id.tvWhatsappValue);

    herHimTitle = (TextView) findViewById(R.id.tvAboutHerHimTitle);
    genderHerHimValue = (TextView) findViewById(R.id.tvAboutHerHimGenderValue);
    ageRangeHerHimValue = (TextView) findViewById(R.id.tvAboutHerHimAgeRangeValue);
    heightRangeHerHimValue = (TextView) findViewById(R.id.tvAboutHerHimHeightRangeValue);
    bodyTypeHerHimValue = (TextView) findViewById(R.id.tvBodyTypeHerHimValue);
    skinHerHimValue = (TextView) findViewById(R.id.tvSkinHerHimValue);
    hairHerHimValue = (TextView) findViewById(R.id.tvHairHerHimValue);
    eyeHerHimValue = (TextView) findViewById(R.id.tvEyeHerHimValue);


    // Update UI
    if (editedProfile.status != 1) {

      // -1 marks an unset gender. The looked-for gender falls back to the stored preference, and
      // stays -1 if that preference is missing too. The own gender falls back to its preference
      // or, failing that, to 1, which the gender dialog shows as male.
      if (editedProfile.genderHerHim == -1) {
        editedProfile.genderHerHim = Prefs.getInt(this, "prefGenderInterested", -1);
      }
      if (editedProfile.gender == -1) {
        editedProfile.gender = Prefs.getInt(this, "prefGenderInterestedMy", 1);
      }
      // The default username is the Firebase display name. Without one, it is the part of the
      // account email before the first "@". When "@" is at index 0 or absent, the whole email is
      // used, because the substring is only taken for index > 0.
      if (firebaseUser.getDisplayName() != null) {
        editedProfile.username = firebaseUser.getDisplayName();
      } else {
        String username = firebaseUser.getEmail();
        int index = username.indexOf("@");
        if (index > 0) {
          username = username.substring(0, index);
        }
        editedProfile.username = username;
      }

      genderValue.setText(ProfileAttributes.genderLabel(activity, editedProfile.gender));
      genderHerHimValue.setText(ProfileAttributes.genderLabel(activity, editedProfile.genderHerHim));
      usernameValue.setText(editedProfile.username);
      herHimTitle.setText(ProfileAttributes.createSubtitle(this, editedProfile.genderHerHim));
    } else {
      greetingsValue.setText(editedProfile.greetings);
      shortDescriptionValue.setText(editedProfile.shortDescription);
      genderValue.setText(ProfileAttributes.genderLabel(activity, editedProfile.gender));
      usernameValue.setText(editedProfile.username);

      // The birthday row shows the stored age as a plain number, for example "25", not a date.
      birthdayValue.setText(String.valueOf(editedProfile.age));
      heightValue.setText(ProfileAttributes.heightLabel(editedProfile.height,
          getString(R.string.config_height_identifier)));
      bodyTypeValue.setText(ProfileAttributes.bodyTypeLabel(activity, editedProfile.bodyType));
      skinValue.setText(ProfileAttributes.skinLabel(activity, editedProfile.skin));
      hairValue.setText(ProfileAttributes.hairLabel(activity, editedProfile.hair));
      eyeValue.setText(ProfileAttributes.eyeLabel(activity, editedProfile.eye));

      herHimTitle.setText(ProfileAttributes.createSubtitle(this, editedProfile.genderHerHim));
      genderHerHimValue.setText(ProfileAttributes.genderLabel(activity, editedProfile.genderHerHim));
      // The age range reads as min, separator, max with single spaces between, for example "18 -
      // 40" if the separator string is "-". The height range below builds the same pattern with
      // three spaces and height labels.
      ageRangeHerHimValue.setText(editedProfile.ageRangeMinHerHim +
          " " + getString(R.string.profile_age_range_separator) +
          " " + editedProfile.ageRangeMaxHerHim);
      heightRangeHerHimValue.setText(ProfileAttributes.heightLabel(editedProfile.heightRangeMinHerHim,
          getString(R.string.config_height_identifier)) +
          "   " + getString(R.string.profile_height_range_separator) +
          "   " + ProfileAttributes.heightLabel(editedProfile.heightRangeMaxHerHim,
          getString(R.string.config_height_identifier)));
      bodyTypeHerHimValue.setText(ProfileAttributes.bodyTypeNames(activity, editedProfile.bodyTypeHerHim));
      skinHerHimValue.setText(ProfileAttributes.skinNames(activity, editedProfile.skinHerHim));
      hairHerHimValue.setText(ProfileAttributes.hairNames(activity, editedProfile.hairHerHim));
      eyeHerHimValue.setText(ProfileAttributes.eyeNames(activity, editedProfile.eyeHerHim));

      whatsappValue.setText(editedProfile.whatsapp);

      // Fills the passion slots from user.passions, which the passions editor changes directly.
      updatePassionDisplays();
    }
  }

  /**
   * Reloads the picture list every time the screen comes to the front, so pictures changed on
   * other screens show up here.
   */
  @Override
  protected void onResume() {
    super.onResume();

    if (isFinishing()) {
      return;
    }

    // The user may have been cleared while this screen was in the background. In that case control
    // returns to the main screen, as in onCreate.
    if (user == null) {
      goToMainActivity();
      return;
    }

    // pictureAdapter is null when onCreate stopped early. Otherwise the adapter gets a fresh deep
    // copy of user's pictures rather than the list editedProfile was built with.
    if (pictureAdapter != null) {
      pictureAdapter.pictures = ((UserProfile) user.deepClone()).listPictures;
      refreshPictures();
    }
  }

  /**
   * Redraws the picture strip from whatever list the adapter currently holds. It does nothing when
   * the adapter was never created.
   */
  public void refreshPictures() {
    if (pictureAdapter != null) {
      pictureAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Reads passions from user, not from editedProfile, because the passions editor started with
   * request code 3030 saves into user. The save path copies user.passions back into editedProfile
   * for the same reason.
   */
  public void updatePassionDisplays() {
    PassionSelections.setDisplayPassions(passionDisplays, user.passions);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Detaching the adapter lets the RecyclerView drop its item views and the adapter when the
    // activity is destroyed.
    if (pictureRecycler != null) {
      pictureRecycler.setAdapter(null);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (activeDialog != null) {
      activeDialog.dismiss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // 3030 is the request code passed when the passions editor is started from the passions row.
    // Its result code and data are ignored, and the slots are simply re-read from user.
    if (requestCode == 3030) {
      updatePassionDisplays();
    }
  }

  @Override
  public void onBackPressed() {
    // While user.status is 0 the back key is swallowed, so the screen can only be left through the
    // save path. Any other status behaves as normal back navigation.
    if (user.status != 0) {
      super.onBackPressed();
    } // Else Does nothing
  }

  /**
   * Dispatches on which field view was clicked. The done branch validates and saves. Every other
   * branch opens a dialog whose positive button writes one field of editedProfile and refreshes
   * its row, and whose negative button just dismisses.
   */
  @Override
  public void onClick(View v) {
    if (v.equals(doneButton)) {
      // Marks that a save is under way. The gender and age dialogs opened below for missing fields
      // use this to come back here once confirmed.
      pendingSave = true;

      // Check accepted terms
      boolean termsAccepted = Prefs.getBoolean(activity, "prefTermsOfUser", false);
      boolean pppAccepted = Prefs.getBoolean(activity, "prefPrivacyPolicy", false);

      if (!termsAccepted) {
        activeDialog = new DialogBuilder(this);
        activeDialog
            .setMessage(getString(R.string.security_termsofuse))
            .setPositiveButton(getString(R.string.security_yes), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Prefs.putBoolean(activity, "prefTermsOfUser", true);
                activeDialog.dismiss();
                // After storing the acceptance, the done handler runs again through self, since
                // inside this anonymous listener a bare onClick would call the listener itself.
                // The second run passes the terms check and moves on to the privacy policy or the
                // fields.
                self.onClick(doneButton);
              }
            })
            .setNegativeButton(getString(R.string.security_no), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                activeDialog.dismiss();
              }
            })
            .setCancelable(true)
            .show();
        return;
      }

      if (!pppAccepted) {
        activeDialog = new DialogBuilder(this);
        activeDialog
            .setMessage(getString(R.string.security_privacypolicy))
            .setPositiveButton(getString(R.string.security_yes), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                Prefs.putBoolean(activity, "prefPrivacyPolicy", true);
                activeDialog.dismiss();
                // Re-enters the done handler, as for the terms dialog. Both acceptances are now
                // stored, so it goes on to the field checks.
                self.onClick(doneButton);
              }
            })
            .setNegativeButton(getString(R.string.security_no), new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                activeDialog.dismiss();
              }
            })
            .setCancelable(true)
            .show();
        return;
      }


      // - Pending fields
      if (editedProfile.gender == -1) {
        onClick(genderButton);

      } else if (editedProfile.age == -1) {
        onClick(birthdayButton);

      } else { // All good
        // These preferences seed the next new profile: the looked-for gender is read back in
        // onCreate when the profile's own value is -1. The age keys are written here and not read
        // in this screen.
        Prefs.putInt(this, "prefGenderInterested", editedProfile.genderHerHim);
        Prefs.putInt(this, "preAgeMinInterested", editedProfile.ageRangeMinHerHim);
        Prefs.putInt(this, "preAgeMaxInterested", editedProfile.ageRangeMaxHerHim);

        UserProfile newUser = (UserProfile) user.deepClone();
        newUser.id = user.id;
        // Pictures and passions are edited on other screens straight into user. Copying user's
        // lists into editedProfile before the update keeps those edits from being overwritten by
        // the stale lists in the clone.
        editedProfile.listPictures = user.listPictures;
        editedProfile.passions = user.passions;
        user.update(editedProfile);
        // Status 1 makes later visits load every row and allows back navigation and home-up.
        user.status = 1;
        // The save request is started with a null argument. resetSessionState then runs right
        // away, without waiting for the request to finish.
        new SaveProfileRequest(activity).run(null);
        resetSessionState();

        // When the caller passed an "entreActivity" extra, the intent that led here is resumed.
        // Otherwise control goes to the main screen.
        if (getIntent().getStringExtra("entreActivity") != null) {
          restoreOriginalIntent(null);
        } else {
          goToMainActivity();
        }
      }

    } else if (v.equals(greetingsButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_greetings, null);

      greetingsEdit = (EasyEditText) layout.findViewById(R.id.etGreetings);
      TextInputLayout inputLayout = (TextInputLayout) layout.findViewById(R.id.txtInputLayout_greetings);
      greetingsCount = (TextView) layout.findViewById(R.id.tvGreetingsCount);
      // The watcher is attached before the text is set. Clearing the field and then appending the
      // stored text fires it, so the remaining-character count is right as soon as the dialog
      // opens.
      greetingsEdit.addTextChangedListener(new CharCountWatcher(greetingsEdit));
      greetingsEdit.setText("");
      greetingsEdit.append(editedProfile.greetings);

      activeDialog
          .setView(layout)
          .enableKeyboard()
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The keyboard is hidden through the dialog's window before dismissing. The stored
              // text is taken as typed, with no trimming or length check in this handler.
              hideKeyboard(activeDialog.getWindow());
              activeDialog.dismiss();
              editedProfile.greetings = greetingsEdit.getText().toString();
              greetingsValue.setText(editedProfile.greetings);
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(shortDescriptionButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_shortdescription, null);

      shortDescriptionEdit = (EasyEditText) layout.findViewById(R.id.etShortDescription);
      TextInputLayout inputLayout = (TextInputLayout) layout.findViewById(R.id.txtInputLayout_shortDescription);
      shortDescriptionCount = (TextView) layout.findViewById(R.id.tvShortDescriptionCount);
      shortDescriptionEdit.addTextChangedListener(new CharCountWatcher(shortDescriptionEdit));
      shortDescriptionEdit.setText("");
      shortDescriptionEdit.append(editedProfile.shortDescription);

      activeDialog
          .setView(layout)
          .enableKeyboard()
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              hideKeyboard(activeDialog.getWindow());
              activeDialog.dismiss();
              editedProfile.shortDescription = shortDescriptionEdit.getText().toString();
              shortDescriptionValue.setText(editedProfile.shortDescription);
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(passionsButton)) {
      // Opens the passions editor for a result. onActivityResult matches the same 3030 code and
      // redraws the passion slots.
      startActivityForResult(createIntent(PassionsEditActivity.class, new Bundle()), 3030);

    } else if (v.equals(genderButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_gender, null);

      final RadioButton femaleButton = (RadioButton) layout.findViewById(R.id.rdoFemale);
      final RadioButton maleButton = (RadioButton) layout.findViewById(R.id.rdoMale);

      // The radio group maps 2 to female and 1 to male. Any other value, such as -1 for a new
      // profile, opens with neither selected.
      if (editedProfile.gender == 2) {
        femaleButton.setChecked(true);
      } else if (editedProfile.gender == 1) {
        maleButton.setChecked(true);
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // If neither radio is checked when the user confirms, the gender becomes 1, the same
              // as choosing male.
              if (femaleButton.isChecked()) {
                editedProfile.gender = 2;
              } else {
                editedProfile.gender = 1;
              }

              genderValue.setText(ProfileAttributes.genderLabel(activity, editedProfile.gender));

              // When this dialog was opened by the done handler for a missing gender, confirming
              // marks saveAfterDialog and runs done again. That way the save continues, or the
              // next missing field is asked for.
              if (pendingSave) {
                saveAfterDialog = true;
                self.onClick(doneButton);
              }
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              // A cancel or negative answer leaves saveAfterDialog false, so pendingSave is
              // cleared. A later gender edit made from its own row then will not trigger a save.
              // The flag is always reset afterwards for the next dialog.
              if (!saveAfterDialog) {
                pendingSave = false;
              }

              saveAfterDialog = false;
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(usernameButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_username, null);

      usernameEdit = (EasyEditText) layout.findViewById(R.id.etUsername);
      usernameLayout = (TextInputLayout) layout.findViewById(R.id.txtInputLayout_etUsername);
      usernameCount = (TextView) layout.findViewById(R.id.tvUsernameCount);
      usernameEdit.addTextChangedListener(new CharCountWatcher(usernameEdit));
      usernameEdit.setText("");
      usernameEdit.append(editedProfile.username);

      activeDialog
          .setView(layout)
          .enableKeyboard()
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The dialog stays open while the name is invalid. isUsernameValid shows the error
              // and refocuses the field instead of closing.
              if (isUsernameValid()) {
                hideKeyboard(activeDialog.getWindow());
                activeDialog.dismiss();
                // The stored name is the raw text. Only the validity check uses the trimmed form.
                editedProfile.username = usernameEdit.getText().toString();
                usernameValue.setText(editedProfile.username);
              }
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              hideKeyboard(activeDialog.getWindow());
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(birthdayButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_age, null);

      // Ages run from 18 to 90 with no wrap-around. An unset age of -1 opens at 25.
      final NumberPicker pickerAge = (NumberPicker) layout.findViewById(R.id.pickerAge);
      pickerAge.setMinValue(18);
      pickerAge.setMaxValue(90);
      pickerAge.setValue(editedProfile.age == -1 ? 25 : editedProfile.age);
      pickerAge.setWrapSelectorWheel(false);

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
              editedProfile.age = pickerAge.getValue();
              birthdayValue.setText(String.valueOf(editedProfile.age));

              // Works like the gender dialog: a confirmed age during a pending save re-enters the
              // done handler, which now finds both fields set and saves.
              if (pendingSave) {
                saveAfterDialog = true;
                self.onClick(doneButton);
              }
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
              if (!saveAfterDialog) {
                pendingSave = false;
              }

              saveAfterDialog = false;
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(heightButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_height, null);

      // The picker holds indexes into the height labels, and the labels are shown instead of the
      // numbers. For example, with 41 labels the range is 0 to 40 and a first opening starts at 41
      // / 2 = 20.
      final NumberPicker pickerHeight = (NumberPicker) layout.findViewById(R.id.pickerHeight);
      final String[] selHeights = ProfileAttributes.heightLabels(this, getString(R.string.config_height_identifier));
      pickerHeight.setMinValue(0);
      pickerHeight.setMaxValue(selHeights.length - 1);
      if (heightIndex == -1) {
        pickerHeight.setValue(selHeights.length / 2);
      } else {
        pickerHeight.setValue(heightIndex);
      }
      pickerHeight.setDisplayedValues(selHeights);
      pickerHeight.setWrapSelectorWheel(false);

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
              // The chosen index is kept for the next opening. The stored height is converted from
              // the index by ProfileAttributes.heightValue, and the row shows the label at that
              // same index.
              heightIndex = pickerHeight.getValue();
              editedProfile.height = ProfileAttributes.heightValue(heightIndex, getString(R.string.config_height_identifier));
              heightValue.setText(selHeights[heightIndex]);
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(bodyTypeButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_bodytype, null);

      final RadioButton skinnyButton = (RadioButton) layout.findViewById(R.id.rdoSkinny);
      final RadioButton averageButton = (RadioButton) layout.findViewById(R.id.rdoAverage);
      final RadioButton athleticButton = (RadioButton) layout.findViewById(R.id.rdoAthletic);
      final RadioButton curvyButton = (RadioButton) layout.findViewById(R.id.rdoCurvy);
      final RadioButton slightlyOverweightButton = (RadioButton) layout.findViewById(R.id.rdoSlightlyOverweight);
      final RadioButton veryOverweightButton = (RadioButton) layout.findViewById(R.id.rdoVeryOverweight);
      final RadioButton otherButton = (RadioButton) layout.findViewById(R.id.rdoBodyTypeOther);

      // Body type codes 0 to 6 map one-to-one to the seven radios. Any other value, for example an
      // unset one, opens with nothing selected.
      switch (editedProfile.bodyType) {
        case 0:
          skinnyButton.setChecked(true);
          break;
        case 1:
          averageButton.setChecked(true);
          break;
        case 2:
          athleticButton.setChecked(true);
          break;
        case 3:
          curvyButton.setChecked(true);
          break;
        case 4:
          slightlyOverweightButton.setChecked(true);
          break;
        case 5:
          veryOverweightButton.setChecked(true);
          break;
        case 6:
          otherButton.setChecked(true);
          break;
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // The first checked radio decides the code. With none checked, the previous bodyType
              // is kept and only the row label is refreshed.
              if (skinnyButton.isChecked()) {
                editedProfile.bodyType = 0;
              } else if (averageButton.isChecked()) {
                editedProfile.bodyType = 1;
              } else if (athleticButton.isChecked()) {
                editedProfile.bodyType = 2;
              } else if (curvyButton.isChecked()) {
                editedProfile.bodyType = 3;
              } else if (slightlyOverweightButton.isChecked()) {
                editedProfile.bodyType = 4;
              } else if (veryOverweightButton.isChecked()) {
                editedProfile.bodyType = 5;
              } else if (otherButton.isChecked()) {
                editedProfile.bodyType = 6;
              } else {
                bodyTypeValue.setText(ProfileAttributes.bodyTypeLabel(activity, editedProfile.bodyType));
                return;
              }

              bodyTypeValue.setText(ProfileAttributes.bodyTypeLabel(activity, editedProfile.bodyType));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(skinButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_skin, null);

      final RadioButton whiteCaucasianButton = (RadioButton) layout.findViewById(R.id.rdoWhitecaucasian);
      final RadioButton blackAfricanButton = (RadioButton) layout.findViewById(R.id.rdoBlackafrican);
      final RadioButton latinHispanicButton = (RadioButton) layout.findViewById(R.id.rdoLatinhispanic);
      final RadioButton middleEastButton = (RadioButton) layout.findViewById(R.id.rdoMiddleeast);
      final RadioButton asianButton = (RadioButton) layout.findViewById(R.id.rdoAsian);
      final RadioButton indianButton = (RadioButton) layout.findViewById(R.id.rdoIndian);
      final RadioButton otherButton = (RadioButton) layout.findViewById(R.id.rdoSkinOther);

      // Skin codes 0 to 6 map to the seven radios in the same order the positive handler reads
      // them back.
      switch (editedProfile.skin) {
        case 0:
          whiteCaucasianButton.setChecked(true);
          break;
        case 1:
          blackAfricanButton.setChecked(true);
          break;
        case 2:
          latinHispanicButton.setChecked(true);
          break;
        case 3:
          middleEastButton.setChecked(true);
          break;
        case 4:
          asianButton.setChecked(true);
          break;
        case 5:
          indianButton.setChecked(true);
          break;
        case 6:
          otherButton.setChecked(true);
          break;
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // With no radio checked, the previous skin value is kept and the row label is
              // redrawn from it.
              if (whiteCaucasianButton.isChecked()) {
                editedProfile.skin = 0;
              } else if (blackAfricanButton.isChecked()) {
                editedProfile.skin = 1;
              } else if (latinHispanicButton.isChecked()) {
                editedProfile.skin = 2;
              } else if (middleEastButton.isChecked()) {
                editedProfile.skin = 3;
              } else if (asianButton.isChecked()) {
                editedProfile.skin = 4;
              } else if (indianButton.isChecked()) {
                editedProfile.skin = 5;
              } else if (otherButton.isChecked()) {
                editedProfile.skin = 6;
              } else {
                skinValue.setText(ProfileAttributes.skinLabel(activity, editedProfile.skin));
                return;
              }

              skinValue.setText(ProfileAttributes.skinLabel(activity, editedProfile.skin));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(hairButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_hair, null);

      final RadioButton hairBlackButton = (RadioButton) layout.findViewById(R.id.rdoHairBlack);
      final RadioButton hairBlondeButton = (RadioButton) layout.findViewById(R.id.rdoHairBlonde);
      final RadioButton hairLightBrownButton = (RadioButton) layout.findViewById(R.id.rdoHairLightBrown);
      final RadioButton hairDarkBrownButton = (RadioButton) layout.findViewById(R.id.rdoHairDarkBrown);
      final RadioButton hairRedButton = (RadioButton) layout.findViewById(R.id.rdoHairRed);
      final RadioButton hairWhiteButton = (RadioButton) layout.findViewById(R.id.rdoHairWhite);

      // Hair uses codes 0 to 5 for six radios. There is no "other" option here, unlike body type
      // and skin.
      switch (editedProfile.hair) {
        case 0:
          hairBlackButton.setChecked(true);
          break;
        case 1:
          hairBlondeButton.setChecked(true);
          break;
        case 2:
          hairLightBrownButton.setChecked(true);
          break;
        case 3:
          hairDarkBrownButton.setChecked(true);
          break;
        case 4:
          hairRedButton.setChecked(true);
          break;
        case 5:
          hairWhiteButton.setChecked(true);
          break;
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // If nothing is checked, the hair value is left as it was, and the row is relabelled
              // from it either way.
              if (hairBlackButton.isChecked()) {
                editedProfile.hair = 0;
              } else if (hairBlondeButton.isChecked()) {
                editedProfile.hair = 1;
              } else if (hairLightBrownButton.isChecked()) {
                editedProfile.hair = 2;
              } else if (hairDarkBrownButton.isChecked()) {
                editedProfile.hair = 3;
              } else if (hairRedButton.isChecked()) {
                editedProfile.hair = 4;
              } else if (hairWhiteButton.isChecked()) {
                editedProfile.hair = 5;
              }

              hairValue.setText(ProfileAttributes.hairLabel(activity, editedProfile.hair));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(eyeButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_eye, null);

      final RadioButton eyeBlackButton = (RadioButton) layout.findViewById(R.id.rdoEyeBlack);
      final RadioButton eyeBlueButton = (RadioButton) layout.findViewById(R.id.rdoEyeBlue);
      final RadioButton eyeLightBrownButton = (RadioButton) layout.findViewById(R.id.rdoEyeLightBrown);
      final RadioButton eyeDarkBrownButton = (RadioButton) layout.findViewById(R.id.rdoEyeDarkBrown);
      final RadioButton eyeGreenButton = (RadioButton) layout.findViewById(R.id.rdoEyeGreen);

      // Eye colour uses codes 0 to 4 for five radios, set and read back in the same order.
      switch (editedProfile.eye) {
        case 0:
          eyeBlackButton.setChecked(true);
          break;
        case 1:
          eyeBlueButton.setChecked(true);
          break;
        case 2:
          eyeLightBrownButton.setChecked(true);
          break;
        case 3:
          eyeDarkBrownButton.setChecked(true);
          break;
        case 4:
          eyeGreenButton.setChecked(true);
          break;
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // With no radio checked, the eye value is unchanged before the row is relabelled.
              if (eyeBlackButton.isChecked()) {
                editedProfile.eye = 0;
              } else if (eyeBlueButton.isChecked()) {
                editedProfile.eye = 1;
              } else if (eyeLightBrownButton.isChecked()) {
                editedProfile.eye = 2;
              } else if (eyeDarkBrownButton.isChecked()) {
                editedProfile.eye = 3;
              } else if (eyeGreenButton.isChecked()) {
                editedProfile.eye = 4;
              }

              eyeValue.setText(ProfileAttributes.eyeLabel(activity, editedProfile.eye));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(genderHerHimButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_herhim_gender, null);

      final CheckBox checkFemale = (CheckBox) layout.findViewById(R.id.chkHerHimFemale);
      final CheckBox checkMale = (CheckBox) layout.findViewById(R.id.chkHerHimMale);

      // The looked-for gender uses 2 for female only, 1 for male only and 0 for both. 0 ticks both
      // boxes, and -1 leaves both unticked.
      if (editedProfile.genderHerHim == 2) {
        checkFemale.setChecked(true);
      } else if (editedProfile.genderHerHim == 1) {
        checkMale.setChecked(true);
      } else if (editedProfile.genderHerHim == 0) {
        checkFemale.setChecked(true);
        checkMale.setChecked(true);
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // Exactly one ticked box gives 2 or 1. Both ticked, or neither ticked, gives 0. The
              // subtitle above the section is rebuilt from the new value.
              if (checkFemale.isChecked() && !checkMale.isChecked()) {
                editedProfile.genderHerHim = 2;
              } else if (!checkFemale.isChecked() && checkMale.isChecked()) {
                editedProfile.genderHerHim = 1;
              } else {
                editedProfile.genderHerHim = 0;
              }

              genderHerHimValue.setText(ProfileAttributes.genderLabel(activity, editedProfile.genderHerHim));
              herHimTitle.setText(ProfileAttributes.createSubtitle(activity, editedProfile.genderHerHim));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(ageRangeHerHimButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_age_range, null);

      final NumberPicker startPicker = (NumberPicker) layout.findViewById(R.id.pickerAgeStart);
      final NumberPicker endPicker = (NumberPicker) layout.findViewById(R.id.pickerAgeEnd);

      // The two pickers bound each other: the start's maximum is the current end and the end's
      // minimum is the current start. For example, with a range of 25 to 40, start can move within
      // 18 to 40 and end within 25 to 90.
      startPicker.setMinValue(18);
      startPicker.setMaxValue(editedProfile.ageRangeMaxHerHim);
      startPicker.setValue(editedProfile.ageRangeMinHerHim);
      startPicker.setWrapSelectorWheel(false);
      startPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
          // Moving the start raises or lowers the end picker's minimum to match, so the end can
          // never be set below the start. Wrapping is turned off again after the bound changes.
          endPicker.setMinValue(picker.getValue());
          endPicker.setWrapSelectorWheel(false);
        }
      });

      endPicker.setMinValue(editedProfile.ageRangeMinHerHim);
      endPicker.setMaxValue(90);
      endPicker.setValue(editedProfile.ageRangeMaxHerHim);
      endPicker.setWrapSelectorWheel(false);
      endPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
          // The mirror rule: the end's value caps the start picker, so the start can never pass
          // the end.
          startPicker.setMaxValue(picker.getValue());
          startPicker.setWrapSelectorWheel(false);
        }
      });

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
              editedProfile.ageRangeMinHerHim = startPicker.getValue();
              editedProfile.ageRangeMaxHerHim = endPicker.getValue();
              ageRangeHerHimValue.setText(editedProfile.ageRangeMinHerHim +
                  " " + getString(R.string.profile_age_range_separator) +
                  " " + editedProfile.ageRangeMaxHerHim);
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(heightRangeHerHimButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_height_range, null);

      // Both height pickers work on indexes into the same label list and show labels instead of
      // numbers.
      final String[] selHeights = ProfileAttributes.heightLabels(
          this, getString(R.string.config_height_identifier));
      final NumberPicker startPicker = (NumberPicker) layout.findViewById(R.id.pickerHeightStart);
      final NumberPicker endPicker = (NumberPicker) layout.findViewById(R.id.pickerHeightEnd);

      startPicker.setMinValue(0);
      startPicker.setMaxValue(selHeights.length - 1);
      if (heightRangeMinIndex == -1) {
        startPicker.setValue(0);
      } else {
        startPicker.setValue(heightRangeMinIndex);
      }
      startPicker.setDisplayedValues(selHeights);
      startPicker.setWrapSelectorWheel(false);
      startPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
          // The end picker's minimum follows the start index, and its shown labels are rebuilt to
          // start at that index so each label still matches its value. For example, with 41 labels
          // and a start of 10, the end shows 31 labels, from index 10 to 40.
          endPicker.setMinValue(picker.getValue());
          endPicker.setWrapSelectorWheel(false);

          String[] newEndValues = new String[selHeights.length - picker.getValue()];
          for (int i = 0; i < newEndValues.length; i++) {
            newEndValues[i] = selHeights[picker.getValue() + i];
          }

          endPicker.setDisplayedValues(newEndValues);
        }
      });

      endPicker.setMinValue(0);
      endPicker.setMaxValue(selHeights.length - 1);
      if (heightRangeMaxIndex == -1) {
        // With no earlier confirmation, the end opens five entries below the list length. For 41
        // labels that is index 36, while the start opens at 0.
        endPicker.setValue(selHeights.length - 5);
      } else {
        endPicker.setValue(heightRangeMaxIndex);
      }
      endPicker.setDisplayedValues(selHeights);
      endPicker.setWrapSelectorWheel(false);
      endPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
          // The end value caps the start picker, as in the age range. The start's labels stay the
          // full list because its minimum is always 0.
          startPicker.setMaxValue(picker.getValue());
          startPicker.setWrapSelectorWheel(false);
        }
      });

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
              // The confirmed indexes are kept for the next opening. Each end is converted to a
              // stored height by heightValue, and the row is rebuilt from those stored values.
              heightRangeMinIndex = startPicker.getValue();
              heightRangeMaxIndex = endPicker.getValue();
              editedProfile.heightRangeMinHerHim = ProfileAttributes.heightValue(
                  heightRangeMinIndex, getString(R.string.config_height_identifier));
              editedProfile.heightRangeMaxHerHim = ProfileAttributes.heightValue(
                  heightRangeMaxIndex, getString(R.string.config_height_identifier));

              heightRangeHerHimValue.setText(ProfileAttributes.heightLabel(
                  editedProfile.heightRangeMinHerHim, getString(R.string.config_height_identifier))
                  + "   " + getString(R.string.profile_height_range_separator) + "   "
                  + ProfileAttributes.heightLabel(
                  editedProfile.heightRangeMaxHerHim, getString(R.string.config_height_identifier)));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(bodyTypeHerHimButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_herhim_bodytype, null);

      final CheckBox checkSkinny = (CheckBox) layout.findViewById(R.id.chkSkinny);
      final CheckBox checkAverage = (CheckBox) layout.findViewById(R.id.chkAverage);
      final CheckBox checkAthletic = (CheckBox) layout.findViewById(R.id.chkAthletic);
      final CheckBox checkCurvy = (CheckBox) layout.findViewById(R.id.chkCurvy);
      final CheckBox checkSlightlyOverweight = (CheckBox) layout.findViewById(R.id.chkSlightlyOverweight);
      final CheckBox checkVeryOverweight = (CheckBox) layout.findViewById(R.id.chkVeryOverweight);
      final CheckBox checkOther = (CheckBox) layout.findViewById(R.id.chkBodyTypeOther);

      // The stored selection is a ";"-separated list of codes parsed into ints. Each code ticks
      // its box, and unknown codes are ignored.
      int[] selection = ProfileAttributes.parseIntArray(editedProfile.bodyTypeHerHim);
      for (int sel : selection) {
        if (sel == 0) {
          checkSkinny.setChecked(true);
        }
        if (sel == 1) {
          checkAverage.setChecked(true);
        }
        if (sel == 2) {
          checkAthletic.setChecked(true);
        }
        if (sel == 3) {
          checkCurvy.setChecked(true);
        }
        if (sel == 4) {
          checkSlightlyOverweight.setChecked(true);
        }
        if (sel == 5) {
          checkVeryOverweight.setChecked(true);
        }
        if (sel == 6) {
          checkOther.setChecked(true);
        }
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // The boxes are joined in code order with ";" between them, so the string never
              // starts or ends with a separator. For example, ticking skinny and curvy gives
              // "0;3", and ticking nothing stores an empty string.
              String selectionString = "";

              if (checkSkinny.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "0";
              }

              if (checkAverage.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "1";
              }

              if (checkAthletic.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "2";
              }

              if (checkCurvy.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "3";
              }

              if (checkSlightlyOverweight.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "4";
              }

              if (checkVeryOverweight.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "5";
              }

              if (checkOther.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "6";
              }

              editedProfile.bodyTypeHerHim = selectionString;
              bodyTypeHerHimValue.setText(ProfileAttributes.bodyTypeNames(activity, editedProfile.bodyTypeHerHim));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(skinHerHimButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_herhim_skin, null);

      final CheckBox checkWhiteCaucasian = (CheckBox) layout.findViewById(R.id.chkWhitecaucasian);
      final CheckBox checkBlackAfrican = (CheckBox) layout.findViewById(R.id.chkBlackafrican);
      final CheckBox checkLatinHispanic = (CheckBox) layout.findViewById(R.id.chkLatinhispanic);
      final CheckBox checkMiddleEast = (CheckBox) layout.findViewById(R.id.chkMiddleeast);
      final CheckBox checkAsian = (CheckBox) layout.findViewById(R.id.chkAsian);
      final CheckBox checkIndian = (CheckBox) layout.findViewById(R.id.chkIndian);
      final CheckBox checkOther = (CheckBox) layout.findViewById(R.id.chkSkinOther);

      // Same ";"-separated encoding as the body type preference. Codes 0 to 6 tick the seven skin
      // boxes.
      int[] selection = ProfileAttributes.parseIntArray(editedProfile.skinHerHim);
      for (int sel : selection) {
        if (sel == 0) {
          checkWhiteCaucasian.setChecked(true);
        }
        if (sel == 1) {
          checkBlackAfrican.setChecked(true);
        }
        if (sel == 2) {
          checkLatinHispanic.setChecked(true);
        }
        if (sel == 3) {
          checkMiddleEast.setChecked(true);
        }
        if (sel == 4) {
          checkAsian.setChecked(true);
        }
        if (sel == 5) {
          checkIndian.setChecked(true);
        }
        if (sel == 6) {
          checkOther.setChecked(true);
        }
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // Built in code order like the body type string. For example, the first and last
              // boxes give "0;6", and no boxes give an empty string.
              String selectionString = "";

              if (checkWhiteCaucasian.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "0";
              }

              if (checkBlackAfrican.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "1";
              }

              if (checkLatinHispanic.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "2";
              }

              if (checkMiddleEast.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "3";
              }

              if (checkAsian.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "4";
              }

              if (checkIndian.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "5";
              }

              if (checkOther.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "6";
              }

              editedProfile.skinHerHim = selectionString;
              skinHerHimValue.setText(ProfileAttributes.skinNames(activity, editedProfile.skinHerHim));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(hairHerHimButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_herhim_hair, null);

      final CheckBox checkBlack = (CheckBox) layout.findViewById(R.id.chkHairBlack);
      final CheckBox checkBlonde = (CheckBox) layout.findViewById(R.id.chkHairBlonde);
      final CheckBox checkLightBrown = (CheckBox) layout.findViewById(R.id.chkHairLightBrown);
      final CheckBox checkDarkBrown = (CheckBox) layout.findViewById(R.id.chkHairDarkBrown);
      final CheckBox checkRed = (CheckBox) layout.findViewById(R.id.chkHairRed);
      final CheckBox checkWhite = (CheckBox) layout.findViewById(R.id.chkHairWhite);

      // Hair preferences use codes 0 to 5 in the ";"-separated string. Any code outside that range
      // ticks nothing.
      int[] selection = ProfileAttributes.parseIntArray(editedProfile.hairHerHim);
      for (int sel : selection) {
        if (sel == 0) {
          checkBlack.setChecked(true);
        }
        if (sel == 1) {
          checkBlonde.setChecked(true);
        }
        if (sel == 2) {
          checkLightBrown.setChecked(true);
        }
        if (sel == 3) {
          checkDarkBrown.setChecked(true);
        }
        if (sel == 4) {
          checkRed.setChecked(true);
        }
        if (sel == 5) {
          checkWhite.setChecked(true);
        }
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // Joined in code order with ";", for example "1;4" for blonde and red. An empty
              // string when no box is ticked.
              String selectionString = "";

              if (checkBlack.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "0";
              }

              if (checkBlonde.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "1";
              }

              if (checkLightBrown.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "2";
              }

              if (checkDarkBrown.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "3";
              }

              if (checkRed.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "4";
              }

              if (checkWhite.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "5";
              }

              editedProfile.hairHerHim = selectionString;
              hairHerHimValue.setText(ProfileAttributes.hairNames(activity, editedProfile.hairHerHim));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(eyeHerHimButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_herhim_eye, null);

      final CheckBox checkBlack = (CheckBox) layout.findViewById(R.id.chkEyeBlack);
      final CheckBox checkBlue = (CheckBox) layout.findViewById(R.id.chkEyeBlue);
      final CheckBox checkLightBrown = (CheckBox) layout.findViewById(R.id.chkEyeLightBrown);
      final CheckBox checkDarkBrown = (CheckBox) layout.findViewById(R.id.chkEyeDarkBrown);
      final CheckBox checkGreen = (CheckBox) layout.findViewById(R.id.chkEyeGreen);

      // Eye preferences use codes 0 to 4 in the same ";"-separated form.
      int[] selection = ProfileAttributes.parseIntArray(editedProfile.eyeHerHim);
      for (int sel : selection) {
        if (sel == 0) {
          checkBlack.setChecked(true);
        }
        if (sel == 1) {
          checkBlue.setChecked(true);
        }
        if (sel == 2) {
          checkLightBrown.setChecked(true);
        }
        if (sel == 3) {
          checkDarkBrown.setChecked(true);
        }
        if (sel == 4) {
          checkGreen.setChecked(true);
        }
      }

      activeDialog
          .setView(layout)
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();

              // Joined in code order with ";", for example "0;2;4". Nothing ticked stores an empty
              // string.
              String selectionString = "";

              if (checkBlack.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "0";
              }

              if (checkBlue.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "1";
              }

              if (checkLightBrown.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "2";
              }

              if (checkDarkBrown.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "3";
              }

              if (checkGreen.isChecked()) {
                if (!selectionString.isEmpty()) {
                  selectionString += ";";
                }

                selectionString += "4";
              }

              editedProfile.eyeHerHim = selectionString;
              eyeHerHimValue.setText(ProfileAttributes.eyeNames(activity, editedProfile.eyeHerHim));
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();

    } else if (v.equals(whatsappButton)) {
      activeDialog = new DialogBuilder(this);
      View layout = LayoutInflater.from(this)
          .inflate(R.layout.dlg_frag_profile_whatsapp, null);

      // The watcher is attached here too, but its switch has no case for this field's id, so
      // typing here updates no counter.
      final EasyEditText whatsappEdit = (EasyEditText) layout.findViewById(R.id.etWhatsapp);
      whatsappEdit.addTextChangedListener(new CharCountWatcher(whatsappEdit));
      whatsappEdit.setText("");
      whatsappEdit.append(editedProfile.whatsapp);

      activeDialog
          .setView(layout)
          .enableKeyboard()
          .setPositiveButton(getString(R.string.profile_edit_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              hideKeyboard(activeDialog.getWindow());
              activeDialog.dismiss();
              // The number is stored exactly as typed, with no format check.
              editedProfile.whatsapp = whatsappEdit.getText().toString();
              whatsappValue.setText(editedProfile.whatsapp);
            }
          })
          .setNegativeButton(getString(R.string.profile_edit_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              activeDialog.dismiss();
            }
          })
          .setCancelable(true)
          .show();
    }
  }

  /**
   * Checks the trimmed text in the username dialog. Empty gives one error message and fewer than 5
   * characters another; both refocus the field and return false. For example, "  abcd " trims to 4
   * characters and fails. A valid name turns the error display off and returns true.
   */
  private boolean isUsernameValid() {
    String username = usernameEdit.getText().toString().trim();

    if (username.isEmpty()) {
      usernameLayout.setError(getString(R.string.err_msg_displayed_name_empty));
      focusAndShowKeyboard(usernameEdit);
      return false;
    } else if (username.length() < 5) {
      usernameLayout.setError(getString(R.string.err_msg_displayed_name_short));
      focusAndShowKeyboard(usernameEdit);
      return false;
    } else {
      usernameLayout.setErrorEnabled(false);
    }

    return true;
  }

  /**
   * Keeps the remaining-character label of whichever text dialog is open in step with its field.
   * It picks the field by the id of the view it was built for.
   */
  private class CharCountWatcher implements TextWatcher {

    private View target;

    private CharCountWatcher(View target) {
      this.target = target;
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Reads the activity's current Edit and count fields, which the dialog branch that created
      // this watcher has just reassigned. Each limit comes from an integer resource.
      switch (target.getId()) {
        case R.id.etShortDescription:
          shortDescriptionCount.setText(DisplayUtils.formatRemaining(shortDescriptionEdit.getText().length(),
              getResources().getInteger(R.integer.profile_length_shortdescription)));
          break;
        case R.id.etGreetings:
          greetingsCount.setText(DisplayUtils.formatRemaining(greetingsEdit.getText().length(),
              getResources().getInteger(R.integer.profile_length_greetings)));
          break;
        case R.id.etUsername:
          // The username is revalidated on every change, so the error appears or clears while
          // typing, not only on confirm.
          isUsernameValid();
          usernameCount.setText(DisplayUtils.formatRemaining(usernameEdit.getText().length(),
              getResources().getInteger(R.integer.profile_length_username)));
          break;
      }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
        int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start,
        int before, int count) {
    }
  }

}
