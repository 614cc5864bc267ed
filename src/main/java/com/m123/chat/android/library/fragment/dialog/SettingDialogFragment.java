/*
 * Edits my dating preferences as three radio groups, each mapped to the values 1 to 3 through an
 * id array in button order. onCreateView checks the buttons from the manager's user, and hides the
 * sex group when the app is for men only. send, run by the base class on its worker thread, turns
 * each group back into its number and passes the three to the manager.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.User;

/**
 * My dating preferences: service type (friendship, dating, both), the sex looked for (hidden when
 * the app is for men only) and the kind of dating; saved on the server, then
 * ChangeUserDatingInfosEvent.
 */
public class SettingDialogFragment extends ProfileEditDialogFragment {

	/** Radio buttons of the values 1, 2 and 3 of each group. */
	private static final int[] SERVICE_TYPES = {R.id.radioButtonServiceFriend, R.id.radioButtonServiceDating, R.id.radioButtonServiceBoth};
	private static final int[] DATING_SEXES = {R.id.radioButtonSexMan, R.id.radioButtonSexWoman, R.id.radioButtonSexBoth};
	private static final int[] DATING_TYPES = {R.id.radioButtonTypeFun, R.id.radioButtonTypeSerious, R.id.radioButtonTypeBoth};

	private RadioGroup radioGroupServiceType;
	private RadioGroup radioGroupDatingSex;
	private RadioGroup radioGroupDatingType;

	public SettingDialogFragment() {
	}

	public static SettingDialogFragment newInstance() {
		return new SettingDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment_setting, container, false);
		radioGroupServiceType = (RadioGroup) v.findViewById(R.id.radioGroupServiceType);
		radioGroupDatingSex = (RadioGroup) v.findViewById(R.id.radioGroupDatingSex);
		radioGroupDatingType = (RadioGroup) v.findViewById(R.id.radioGroupDatingType);

		User user = manager.getUser();
		// The service type is restored even when the dating informations are null; then the other
		// two groups stay unchecked and send reports 0 for them.
		check(radioGroupServiceType, SERVICE_TYPES, user.getServiceType());
		if (user.getDatingInformations() != null) {
			check(radioGroupDatingSex, DATING_SEXES, user.getDatingInformations().getSex());
			check(radioGroupDatingType, DATING_TYPES, user.getDatingInformations().getType());
		}
		// A hidden group is still read by send, so it sends whatever sex button is checked, or 0.
		if (manager.isAppOnlyForMan()) {
			v.findViewById(R.id.textViewDatingSexTitle).setVisibility(View.GONE);
			radioGroupDatingSex.setVisibility(View.GONE);
		}
		initSave(v, "com.m123.chat.android.library.ChangeUserDatingInfosEvent");
		return v;
	}

	@Override
	protected int send() {
		return manager.updateDatingInformations(value(radioGroupServiceType, SERVICE_TYPES), value(radioGroupDatingSex, DATING_SEXES), value(radioGroupDatingType, DATING_TYPES));
	}

	private static void check(RadioGroup group, int[] ids, Integer value) {
		// A null value, or one outside 1 to ids.length, leaves the group unchecked; value 2 checks
		// ids[1], the middle button.
		if (value != null && value >= 1 && value <= ids.length) {
			group.check(ids[value - 1]);
		}
	}

	/** 1, 2 or 3 for the checked button, 0 when none is. */
	private static int value(RadioGroup group, int[] ids) {
		for (int i = 0; i < ids.length; i++) {
			// With the "serious" dating-type button checked, the match is at i = 1 and 2 is
			// returned.
			if (ids[i] == group.getCheckedRadioButtonId()) {
				return i + 1;
			}
		}
		return 0;
	}
}
