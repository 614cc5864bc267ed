/*
 * Edits my height and weight. onCreateView prefills the two fields from the manager's user and
 * hands the view to the base class, which wires the save button. send, which the base runs on its
 * worker thread, reads both fields and passes them to the manager.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.bean.User;

/**
 * My height (cm) and weight (kg); an empty field clears the value. Saved on the server, then
 * ChangeUserPersonalInfosEvent.
 */
public class PersonalDataDialogFragment extends ProfileEditDialogFragment {

	private EditText editTextHeight;
	private EditText editTextWeight;

	public PersonalDataDialogFragment() {
	}

	public static PersonalDataDialogFragment newInstance() {
		return new PersonalDataDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_fragment_personal_data, container, false);
		editTextHeight = (EditText) v.findViewById(R.id.editTextHeight);
		editTextWeight = (EditText) v.findViewById(R.id.editTextWeight);
		User user = manager.getUser();
		// A null height or weight leaves the field empty, which send turns back into 0.
		if (user.getHeight() != null) {
			editTextHeight.setText(Integer.toString(user.getHeight()));
		}
		if (user.getWeight() != null) {
			editTextWeight.setText(Integer.toString(user.getWeight()));
		}
		initSave(v, "com.m123.chat.android.library.ChangeUserPersonalInfosEvent");
		return v;
	}

	@Override
	protected int send() {
		return manager.updatePersonalInformations(number(editTextHeight), number(editTextWeight));
	}

	/** The field's number, 0 when empty (the layout accepts digits only). */
	private static int number(EditText editText) {
		String text = editText.getText().toString().trim();
		// For example, " 180 " trims to "180" and gives 180, and a blank field gives 0.
		return TextUtils.isEmpty(text) ? 0 : Integer.parseInt(text);
	}
}
