/*
 * Binds a switch and two spinners to stored preferences and writes each change straight back
 * through Prefs. onCreateView finds the views, registers this fragment as their listener and fills
 * them; refreshContent fills them again. Push notifications are stored as the strings true or
 * false, date format as the chosen pattern together with a matching message pattern, and distance
 * as 0 or 1.
 */
package br.com.welvilio.intoyou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import br.com.welvilio.intoyou.base.fragment.ResumableFragment;
import br.com.welvilio.intoyou.model.SafeList;
import br.com.welvilio.intoyou.util.LocaleUtils;
import br.com.welvilio.intoyou.util.Prefs;
import br.com.welvilio.intoyou.view.EasySwitch;
import br.com.welvilio.intoyou.view.FancyButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class SettingsFragment extends ResumableFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

  public EasySwitch pushNotificationsSwitch;
  public Spinner dateFormatSpinner;
  public Spinner distanceSpinner;
  public FancyButton accountButton;

  public static SettingsFragment newInstance(Bundle extras) {
    SettingsFragment fragment = new SettingsFragment();
    if (extras == null) extras = new Bundle();
    fragment.setArguments(extras);
    return fragment;
  }

  private void populateSettings() {
    // Stored as text, with true used when nothing has been saved.
    String prefPushNotifications = Prefs.getString(getContext(), "prefPushNotifications", "true");
    pushNotificationsSwitch.setDisplayValue(prefPushNotifications);

    Calendar calendar = Calendar.getInstance();
    List<String> list = new SafeList<>();
    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.sdf_settings), LocaleUtils.getLocale(getContext()));
    SimpleDateFormat sdf2 = new SimpleDateFormat(getString(R.string.sdf_settings_2), LocaleUtils.getLocale(getContext()));
    // Each spinner entry is the current date formatted in one pattern, so the user picks by
    // example.
    list.add(sdf.format(calendar.getTime()));
    list.add(sdf2.format(calendar.getTime()));
    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    dateFormatSpinner.setAdapter(adapter);
    String prefDateFormat = Prefs.getString(getContext(), "prefDateFormat", getString(R.string.sdf_settings));
    // Any stored pattern other than sdf_settings selects the second entry.
    if (prefDateFormat.equals(getString(R.string.sdf_settings))) dateFormatSpinner.setSelection(0);
    else dateFormatSpinner.setSelection(1);

    List<String> distanceList = new SafeList<>();
    distanceList.add(getString(R.string.profile_distance_kilometers));
    distanceList.add(getString(R.string.profile_distance_miles));
    ArrayAdapter<String> distanceAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, distanceList);
    distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    distanceSpinner.setAdapter(distanceAdapter);
    // Default comes from the configDistance resource, parsed as an integer.
    int prefDistance = Prefs.getInt(getContext(), "prefDistance", Integer.parseInt(getString(R.string.configDistance)));
    // 0 selects the first entry, kilometers; every other value selects miles.
    if (prefDistance == 0) distanceSpinner.setSelection(0);
    else distanceSpinner.setSelection(1);
  }

  @Override
  public void refreshContent() {
    populateSettings();
  }

  @Override
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    if (button.equals(pushNotificationsSwitch)) {
      final String prefKey = "prefPushNotifications";
      // Written as text to match how populateSettings reads it back.
      final String value = isChecked ? "true" : "false";
      Prefs.putString(getContext(), prefKey, value);
    }
  }

  @Override
  public void onClick(View view) {
    if (view.equals(accountButton)) {
      // Only a MainActivity host can show the account screen; other hosts ignore the click.
      if (activity instanceof MainActivity)
        ((MainActivity) activity).showAccount();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);

    pushNotificationsSwitch = (EasySwitch) layout.findViewById(R.id.swtchPushNotifications);
    pushNotificationsSwitch.setOnCheckedChangeListener(this);
    dateFormatSpinner = (Spinner) layout.findViewById(R.id.spnDateFormat);
    dateFormatSpinner.setOnItemSelectedListener(this);
    distanceSpinner = (Spinner) layout.findViewById(R.id.spnDistance);
    distanceSpinner.setOnItemSelectedListener(this);

    accountButton = (FancyButton) layout.findViewById(R.id.btnAccount);
    accountButton.setOnClickListener(this);

    // Fills the views right after their listeners are registered.
    populateSettings();

    return layout;
  }

  @Override
  public void onItemSelected(AdapterView<?> element, View view, int position, long id) {
    if (element.equals(dateFormatSpinner)) {
      if (position == 0) {
        // The message pattern is saved together with the display pattern so the two stay in step.
        Prefs.putString(getContext(), "prefDateFormat", getString(R.string.sdf_settings));
        Prefs.putString(getContext(), "prefDateFormatMessage", getString(R.string.sdf_message));
      } else {
        Prefs.putString(getContext(), "prefDateFormat", getString(R.string.sdf_settings_2));
        Prefs.putString(getContext(), "prefDateFormatMessage", getString(R.string.sdf_message_2));
      }
    } else if (element.equals(distanceSpinner)) {
      if (position == 0) {
        // Position maps directly to the stored value: 0 for kilometers, 1 for miles.
        Prefs.putInt(getContext(), "prefDistance", 0);
      } else {
        Prefs.putInt(getContext(), "prefDistance", 1);
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {
  }
}
