/*
 * Fills a dialog for one subscription sku passed through the arguments. onCreate reads the sku
 * back, and onCreateView looks up its store details in the manager's map to set the title, HTML
 * description and monthly price. The manager's subscription check then chooses the button. For a
 * subscribed sku, the price line becomes an already-subscribed text and the button is hidden.
 * Otherwise the button shows only when details were found, and a click hands them to the hosting
 * MenuActivity before closing.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.business.Manager;

import java.util.Map;

/**
 * Offers one advantage (a subscription sku), e.g. from a promotional card of a chat: its title,
 * description and price, and a button that buys it through MenuActivity; or says it is already
 * subscribed.
 */
public class AdvantagesDialogFragment extends DialogFragment {

	/**
	 * Restored from the "SKU" argument in onCreate, so it survives re-creation of the fragment; it
	 * keys both the details lookup and the subscription check.
	 */
	private String sku;

	public static AdvantagesDialogFragment newInstance(String sku) {
		Bundle args = new Bundle();
		args.putString("SKU", sku);
		AdvantagesDialogFragment fragment = new AdvantagesDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sku = getArguments().getString("SKU");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getDialog() != null) {
			// The title bar has to be requested before the dialog's content is set, which is why
			// this runs before the view is returned.
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.dialog_fragment_advantages, container, false);
		Manager manager = ChatApplication.getInstance().getManager();
		Map<String, BillingSkuDetails> skusDetails = manager.getBillingSkusDetails();
		// A null map and a sku missing from it both leave details null, which keeps the text views
		// at their layout text and hides the buy button below.
		final BillingSkuDetails details = skusDetails != null ? skusDetails.get(sku) : null;
		TextView textViewAdvantageTitle = (TextView) view.findViewById(R.id.textViewAdvantageTitle);
		TextView textViewAdvantageDescription = (TextView) view.findViewById(R.id.textViewAdvantageDescription);
		TextView textViewAdvantagePrice = (TextView) view.findViewById(R.id.textViewAdvantagePrice);
		Button buttonAdvantageSubscribe = (Button) view.findViewById(R.id.buttonAdvantageSubscribe);

		if (details != null) {
			textViewAdvantageTitle.setText(details.getTitle());
			textViewAdvantageDescription.setText(Html.fromHtml(details.getDescription()));
			// For example, price "4.99" gives "4.99 " followed by the per-month label.
			textViewAdvantagePrice.setText(details.getPrice() + " " + getString(R.string.myAdvantagesPerMonth));
		}
		// Checked after the details are applied so that, for a subscribed sku, the
		// already-subscribed text overwrites the price set above.
		if (manager.isSubscribed(sku)) {
			textViewAdvantagePrice.setText(R.string.adv_alreadysubscribed);
			buttonAdvantageSubscribe.setVisibility(View.GONE);
		}
		else {
			buttonAdvantageSubscribe.setVisibility(details != null ? View.VISIBLE : View.GONE);
			// The host must be a MenuActivity for the cast in the listener to succeed; details is
			// non-null whenever this button is visible.
			buttonAdvantageSubscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MenuActivity) getActivity()).purchaseAdvantage(details, null);
					dismiss();
				}
			});
		}
		view.findViewById(R.id.buttonAdvantageClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
