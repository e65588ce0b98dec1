/*
 * Keeps one checkbox and the boolean preference pref_spellcheck_use_contacts in step both ways.
 * Checking the box writes the preference, and the registered change listener moves the box when
 * the preference changes. Each side acts only when the values differ, which stops the two from
 * triggering each other in a loop.
 */
package net.selvarel;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import emoji.input.freekeyboard.R;

public class SpellCheckFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
	private View rootView;
	private CheckBox useContactsBox;
	private SharedPreferences prefs;
	private DeviceProfile settings;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		settings = DeviceProfile.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		// The fragment listens to the default preferences from creation onward; the box itself is
		// bound later in onViewCreated.
		prefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(prefs, "pref_spellcheck_use_contacts");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = View.inflate(appContext, R.layout.cz, null);
		return rootView;
	}

	/**
	 * The box starts from the stored value, defaulting to true when none is saved.
	 */
	private void bindCheckBox() {
		if(rootView != null) {
			useContactsBox = (CheckBox)rootView.findViewById(R.id.tb);
			boolean useContacts = prefs.getBoolean("pref_spellcheck_use_contacts", true);
			useContactsBox.setChecked(useContacts);
			
			useContactsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					boolean useContacts = prefs.getBoolean("pref_spellcheck_use_contacts", true);
					// Writes only a real change, so a setChecked call from the preference listener
					// does not write the same value back.
					if(isChecked != useContacts) {
						try {
							// apply saves asynchronously; any exception it throws is ignored and
							// the box keeps its new state.
							prefs.edit().putBoolean("pref_spellcheck_use_contacts", isChecked).apply();
						} catch(Exception ignored) {}
					}
				}
			});
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		bindCheckBox();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Ignores other keys and does nothing until bindCheckBox has found the box. A missing
		// value reads as false here.
		if("pref_spellcheck_use_contacts".equals(key)
				&& useContactsBox != null) {
			boolean useContacts = sharedPreferences.getBoolean(
					"pref_spellcheck_use_contacts", false);
			if(useContactsBox.isChecked() != useContacts) {
				useContactsBox.setChecked(useContacts);
			}
		}
	}
}
