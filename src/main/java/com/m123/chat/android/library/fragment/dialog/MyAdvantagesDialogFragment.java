/*
 * Shows a promotion dialog for a premium pack and three subscription options (voice, messages,
 * pub), each with its monthly price or a free-period price. Offers the user already holds are
 * hidden, and a tap on an offer is passed to the host activity's purchase flow. newInstance packs
 * three arguments, and onCreate reads them back along with the shared Manager. onCreateView then
 * calls initComponents (which also fills prices through setPriceText), updateTextAndVisibility and
 * onClickListener in that order, because the later calls use view fields the first one assigns.
 * The codes 1 to 4 mean the same offers in the visibility switch and in the click handlers.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.BillingProductConf;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MyAdvantagesDialogFragment extends DialogFragment {

	/**
	 * The keys written here are the ones onCreate reads. A pack_purchase of 1 to 4 focuses the
	 * dialog on one offer and any other value shows all offers; packOptionSubOption changes the
	 * title only when pack_purchase is 3 and the sub option is 31, 32 or 33.
	 */
	public static MyAdvantagesDialogFragment newInstance(int pack_purchase, boolean packPremiumPromoDisplay, int packOptionSubOption) {
		final MyAdvantagesDialogFragment f = new MyAdvantagesDialogFragment();
		final Bundle b = new Bundle();
		b.putInt("PACK_PURCHASE", pack_purchase);
		b.putBoolean("PACKPREMIUM_PROMO_CHECKBOX_DISPLAY", packPremiumPromoDisplay);
		b.putInt("BUNDLE_PACK_OPTION_SUB_OPTION", packOptionSubOption);
		f.setArguments(b);
		return f;
	}

	/**
	 * packPurchase picks the branch in updateTextAndVisibility; subPackPurchase is read only
	 * inside case 3 of that switch.
	 */
	private int packPurchase, subPackPurchase;
	private boolean showCheckBox;
	/**
	 * Supplies the billing configuration, stored prices and subscription flags used while building
	 * the view.
	 */
	private Manager manager;
	/**
	 * Views kept as fields because updateTextAndVisibility, setPriceText or the click listeners
	 * touch them after initComponents returns; views used only during setup stay local there.
	 */
	private TextView textViewPacksPromoTitle, textViewPacksPromoTitle2, textViewOptionPubPrice, textViewOptionPubFreePeriodPrice, textViewOptionMessagePrice,
			textViewOptionMessageFreePeriodPrice, textViewPackPremiumPrice, textViewPackPremiumFreePeriodPrice, textViewOptionVoicePrice, textViewOptionVoiceFreePeriodPrice,
			textViewPacksPromoOr,  textViewOptionCGU;
	private LinearLayout linearLayoutPackPremium, linearLayoutOptionVoice, linearLayoutOptionMessage,
			linearLayoutOptionPub;
	private View viewOptionVoice, viewOptionMessage, viewOptionPub;
	private CheckBox checkBoxPacksPromoNotShow;
	private Button buttonPacksPromoClose;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the fields keep their defaults (0 and false), so the default branch
		// shows every offer and the checkbox row is hidden.
		if (getArguments() != null) {
			packPurchase = getArguments().getInt("PACK_PURCHASE");
			showCheckBox = getArguments().getBoolean("PACKPREMIUM_PROMO_CHECKBOX_DISPLAY");
			subPackPurchase = getArguments().getInt("BUNDLE_PACK_OPTION_SUB_OPTION");
		}

		// Fetched in onCreate so it is ready before onCreateView runs setPriceText and
		// updateTextAndVisibility.
		manager = ChatApplication.getInstance().getManager();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// The no-title feature has to be requested before the dialog's content is set, which is
		// why this happens before inflating; a NullPointerException here is swallowed so the
		// dialog still opens, only with a title bar.
		try {
			if (getDialog() != null && getDialog().getWindow() != null) {
				getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			}
		} catch (final NullPointerException e) {
		}

		final View v = inflater.inflate(R.layout.dialog_fragment_my_advantages, container);

		// get layout components
		initComponents(v);

		// update visibility
		updateTextAndVisibility();

		// set click listener
		onClickListener();

		// By this point initComponents has assigned every view field; updateTextAndVisibility and
		// onClickListener would throw on null fields if they ran first.
		return v;
	}

	/**
	 * Looks up all views in the inflated layout, sets the HTML description texts and the prices,
	 * applies fonts, and shows or hides the checkbox row according to showCheckBox.
	 */
	private void initComponents(View v) {

		final TextView textViewOptionTerms = (TextView) v.findViewById(R.id.textViewOptionTerms);
		textViewOptionCGU = (TextView) v.findViewById(R.id.textViewOptionCGU);
		final TextView textViewPacksPromoNew = (TextView) v.findViewById(R.id.textViewPacksPromoNew);
		textViewPacksPromoTitle = (TextView) v.findViewById(R.id.textViewPacksPromoTitle);
		textViewPacksPromoTitle2 = (TextView) v.findViewById(R.id.textViewPacksPromoTitle2);
		textViewPacksPromoOr = (TextView) v.findViewById(R.id.textViewPacksPromoOr);

		final TextView textViewPackPremiumTitle = (TextView) v.findViewById(R.id.textViewPackPremiumTitle);
		final TextView textViewPackPremiumDescription = (TextView) v.findViewById(R.id.textViewPackPremiumDescription);
		textViewPackPremiumPrice = (TextView) v.findViewById(R.id.textViewPackPremiumPrice);
		textViewPackPremiumFreePeriodPrice = (TextView) v.findViewById(R.id.textViewPackPremiumFreePeriodPrice);

		final TextView textViewOptionVoiceTitle = (TextView) v.findViewById(R.id.textViewOptionVoiceTitle);
		final TextView textViewOptionVoiceDescription = (TextView) v.findViewById(R.id.textViewOptionVoiceDescription);
		textViewOptionVoicePrice = (TextView) v.findViewById(R.id.textViewOptionVoicePrice);
		textViewOptionVoiceFreePeriodPrice = (TextView) v.findViewById(R.id.textViewOptionVoiceFreePeriodPrice);

		final TextView textViewOptionMessageTitle = (TextView) v.findViewById(R.id.textViewOptionMessageTitle);
		final TextView textViewOptionMessageDescription = (TextView) v.findViewById(R.id.textViewOptionMessageDescription);
		textViewOptionMessagePrice = (TextView) v.findViewById(R.id.textViewOptionMessagePrice);
		textViewOptionMessageFreePeriodPrice = (TextView) v.findViewById(R.id.textViewOptionMessageFreePeriodPrice);

		final TextView textViewOptionPubTitle = (TextView) v.findViewById(R.id.textViewOptionPubTitle);
		final TextView textViewOptionPubDescription = (TextView) v.findViewById(R.id.textViewOptionPubDescription);
		textViewOptionPubPrice = (TextView) v.findViewById(R.id.textViewOptionPubPrice);
		textViewOptionPubFreePeriodPrice = (TextView) v.findViewById(R.id.textViewOptionPubFreePeriodPrice);

		final TextView textViewPacksPromoNotShow = (TextView) v.findViewById(R.id.textViewPacksPromoNotShow);
		buttonPacksPromoClose = (Button) v.findViewById(R.id.buttonPacksPromoClose);
		linearLayoutPackPremium = (LinearLayout) v.findViewById(R.id.linearLayoutPackPremium);
		linearLayoutOptionVoice = (LinearLayout) v.findViewById(R.id.linearLayoutOptionVoice);
		linearLayoutOptionMessage = (LinearLayout) v.findViewById(R.id.linearLayoutOptionMessage);
		linearLayoutOptionPub = (LinearLayout) v.findViewById(R.id.linearLayoutOptionPub);
		final LinearLayout linearLayoutCheckBoxPacksPromo = (LinearLayout) v.findViewById(R.id.linearLayoutCheckBoxPacksPromo);
		checkBoxPacksPromoNotShow = (CheckBox) v.findViewById(R.id.checkBoxPacksPromoNotShow);
		viewOptionVoice = v.findViewById(R.id.viewOptionVoice);
		viewOptionMessage = v.findViewById(R.id.viewOptionMessage);
		viewOptionPub = v.findViewById(R.id.viewOptionPub);

		// HTML texts
		textViewPackPremiumDescription.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.packPremiumDescription)));
		// Html.fromHtml turns markup in the string resources into styled text, so tags in these
		// strings render as formatting instead of showing literally.
		textViewOptionVoiceDescription.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.optionVoiceDescription)));
		textViewOptionMessageDescription.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.optionMessageDescription)));
		textViewOptionPubDescription.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.optionPubDescription)));
		// The terms and CGU strings are read through the fragment's getString, which needs the
		// fragment attached; the descriptions above are read through the application instance.
		textViewOptionTerms.setText(Html.fromHtml(getString(R.string.optionTerms)));
		textViewOptionCGU.setText(Html.fromHtml(getString(R.string.optionCGU)));

		// set prices
		setPriceText();

		// update font
		final ArrayList<TextView> list = new ArrayList<>(Arrays.asList(textViewPacksPromoNew, textViewPacksPromoTitle, textViewPacksPromoTitle2,
				textViewPacksPromoOr, textViewPackPremiumTitle, textViewPackPremiumDescription,
				textViewPackPremiumPrice, textViewPackPremiumFreePeriodPrice,
				textViewOptionVoiceTitle, textViewOptionVoiceDescription,
				textViewOptionVoicePrice, textViewOptionVoiceFreePeriodPrice,
				textViewOptionMessageTitle, textViewOptionMessageDescription,
				textViewOptionMessagePrice, textViewOptionMessageFreePeriodPrice,
				textViewOptionPubTitle, textViewOptionPubDescription,
				textViewOptionPubPrice, textViewOptionPubFreePeriodPrice, textViewPacksPromoNotShow));
		// Applies the shared typeface to every text view in the list; the list is needed only for
		// this call and is emptied right after.
		ViewUtils.updateTypeFace(list);
		list.clear();

		// define bold fonts
		final Typeface newFont = textViewPacksPromoNew.getTypeface();
		// The bold titles reuse the typeface that updateTypeFace has just put on
		// textViewPacksPromoNew, so these calls must stay after that step or they would take the
		// layout's original font.
		textViewPacksPromoTitle.setTypeface(newFont, Typeface.BOLD);
		textViewPacksPromoTitle2.setTypeface(newFont, Typeface.BOLD);
		textViewPacksPromoOr.setTypeface(newFont, Typeface.BOLD);
		textViewPackPremiumTitle.setTypeface(newFont, Typeface.BOLD);
		textViewPackPremiumTitle.setTypeface(newFont, Typeface.BOLD);
		textViewOptionVoiceTitle.setTypeface(newFont, Typeface.BOLD);
		textViewOptionMessageTitle.setTypeface(newFont, Typeface.BOLD);
		textViewOptionPubTitle.setTypeface(newFont, Typeface.BOLD);

		// The "don't show again" row appears only when the caller passed true for the checkbox
		// argument.
		if (showCheckBox) {
			linearLayoutCheckBoxPacksPromo.setVisibility(View.VISIBLE);
		} else {
			linearLayoutCheckBoxPacksPromo.setVisibility(View.GONE);
		}

	}

	/**
	 * Set prices text
	 */
	private void setPriceText() {

		// get prices
		final Configuration configuration = manager.getConfiguration();
		// Handles each product the same way: it looks up its BillingProductConf by the
		// subscription id resource, takes the Manager's stored price if it has one, otherwise
		// falls back to a default price string, and passes both to setAdvantagePriceText with that
		// product's two price views.
		BillingProductConf premiumConfiguration,
				voiceConfiguration,
				msgConfiguration,
				adConfiguration;

		String premiumPrice,
				voicePrice,
				msgPrice,
				adPrice;

		// PACK PREMIUM cas
		premiumConfiguration = configuration.getBillingProductConf(getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID));
		// TextUtils.isEmpty is true for both null and "", so a missing stored price and an empty
		// one both fall back to the default resource.
		if (!TextUtils.isEmpty(manager.getPremiumPrice())) {
			premiumPrice = manager.getPremiumPrice();
		} else {
			premiumPrice = getString(R.string.advantagePremiumDefaultPrice);
		}
		setAdvantagePriceText(premiumConfiguration, premiumPrice, textViewPackPremiumPrice, textViewPackPremiumFreePeriodPrice);

		// OPTION VOICE cas
		voiceConfiguration = configuration.getBillingProductConf(getString(R.string.OPTIONVOICE_SUBSCRIPTION_ID));
		if (!TextUtils.isEmpty(manager.getVoicePrice())) {
			voicePrice = manager.getVoicePrice();
		} else {
			voicePrice = getString(R.string.advantageVoiceDefaultPrice);
		}
		setAdvantagePriceText(voiceConfiguration, voicePrice, textViewOptionVoicePrice, textViewOptionVoiceFreePeriodPrice);

		// OPTION MESSAGE cas
		msgConfiguration = configuration.getBillingProductConf(getString(R.string.OPTIONMSG_SUBSCRIPTION_ID));
		if (!TextUtils.isEmpty(manager.getMsgPrice())) {
			msgPrice = manager.getMsgPrice();
		} else {
			msgPrice = getString(R.string.advantageMsgDefaultPrice);
		}
		setAdvantagePriceText(msgConfiguration, msgPrice, textViewOptionMessagePrice, textViewOptionMessageFreePeriodPrice);

		// OPTION PUB cas
		adConfiguration = configuration.getBillingProductConf(getString(R.string.OPTIONPUB_SUBSCRIPTION_ID));
		if (!TextUtils.isEmpty(manager.getAdPrice())) {
			adPrice = manager.getAdPrice();
		} else {
			adPrice = getString(R.string.advantagePubDefaultPrice);
		}
		setAdvantagePriceText(adConfiguration, adPrice, textViewOptionPubPrice, textViewOptionPubFreePeriodPrice);

	}

	/**
	 * Generic method to display price taking into account free period
	 */
	private void setAdvantagePriceText(BillingProductConf conf, String price, TextView textViewPrice, TextView textViewFreePeriodPrice) {
		// A null conf counts as "no free period". Exactly one of the two price views is visible
		// when this returns. For example, with a price of "4.99" the plain view reads "4.99 "
		// followed by the per-month text; during a free period the format string gets the number
		// of free days and that same price-per-month text.
		if (conf != null && conf.isCurrentFreePeriod()) {
			textViewPrice.setVisibility(View.GONE);
			textViewFreePeriodPrice.setVisibility(View.VISIBLE);
			final String priceString = String.format(ChatApplication.getInstance().getString(R.string.myAdvantagesFreePeriodPrice),
					conf.getNbDayFreePeriod(), price + " " + getString(R.string.myAdvantagesPerMonth));
			textViewFreePeriodPrice.setText(priceString);
		} else {
			textViewFreePeriodPrice.setVisibility(View.GONE);
			textViewPrice.setVisibility(View.VISIBLE);
			textViewPrice.setText(price + " " + getString(R.string.myAdvantagesPerMonth));
		}

	}

	/**
	 * The switch on packPurchase sets the title and picks which offers are shown. The subscription
	 * checks after it then override that choice, so an offer the user already holds is hidden
	 * whatever the switch did.
	 */
	private void updateTextAndVisibility() {

		// Only the default branch shows the separator views (viewOption*). Each single-offer
		// branch pairs the chosen option with the premium pack and the "or" text, except case 1,
		// which shows the premium pack alone.
		switch (packPurchase) {
			case 1:
				// pack_premium
				textViewPacksPromoTitle.setText(ChatApplication.getInstance().getString(R.string.packsPromoTitle));
				textViewPacksPromoTitle2.setVisibility(View.GONE);
				linearLayoutPackPremium.setVisibility(View.VISIBLE);
				textViewPacksPromoOr.setVisibility(View.GONE);
				linearLayoutOptionVoice.setVisibility(View.GONE);
				viewOptionVoice.setVisibility(View.GONE);
				linearLayoutOptionMessage.setVisibility(View.GONE);
				viewOptionMessage.setVisibility(View.GONE);
				linearLayoutOptionPub.setVisibility(View.GONE);
				viewOptionPub.setVisibility(View.GONE);
				break;

			case 2:
				// option_voice
				textViewPacksPromoTitle.setText(ChatApplication.getInstance().getString(R.string.packsPromoOptionVoiceTitle));
				textViewPacksPromoTitle2.setVisibility(View.GONE);
				linearLayoutPackPremium.setVisibility(View.VISIBLE);
				textViewPacksPromoOr.setVisibility(View.VISIBLE);
				linearLayoutOptionVoice.setVisibility(View.VISIBLE);
				viewOptionVoice.setVisibility(View.GONE);
				linearLayoutOptionMessage.setVisibility(View.GONE);
				viewOptionMessage.setVisibility(View.GONE);
				linearLayoutOptionPub.setVisibility(View.GONE);
				viewOptionPub.setVisibility(View.GONE);
				break;

			case 3:
				// option_messages
				textViewPacksPromoTitle2.setVisibility(View.GONE);
				linearLayoutPackPremium.setVisibility(View.VISIBLE);
				textViewPacksPromoOr.setVisibility(View.VISIBLE);
				linearLayoutOptionVoice.setVisibility(View.GONE);
				viewOptionVoice.setVisibility(View.GONE);
				linearLayoutOptionMessage.setVisibility(View.VISIBLE);
				viewOptionMessage.setVisibility(View.GONE);
				linearLayoutOptionPub.setVisibility(View.GONE);
				viewOptionPub.setVisibility(View.GONE);

				// we change title depending on the sub option
				if (subPackPurchase > 0) {

					// No default case here, so a positive sub option other than 31, 32 or 33 also
					// leaves the title unchanged.
					switch (subPackPurchase){
						case 31:
							textViewPacksPromoTitle.setText(ChatApplication.getInstance().getString(R.string.packsPromoOptionMsg1Title));
							break;
						case 32:
							textViewPacksPromoTitle.setText(ChatApplication.getInstance().getString(R.string.packsPromoOptionMsg2Title));
							break;
						case 33:
							textViewPacksPromoTitle.setText(ChatApplication.getInstance().getString(R.string.packsPromoOptionMsg3Title));
							break;
					}

				}

				break;

			case 4:
				// option_pub
				textViewPacksPromoTitle.setText(ChatApplication.getInstance().getString(R.string.packsPromoOptionPubTitle));
				textViewPacksPromoTitle2.setVisibility(View.GONE);
				linearLayoutPackPremium.setVisibility(View.VISIBLE);
				textViewPacksPromoOr.setVisibility(View.VISIBLE);
				linearLayoutOptionVoice.setVisibility(View.GONE);
				viewOptionVoice.setVisibility(View.GONE);
				linearLayoutOptionMessage.setVisibility(View.GONE);
				viewOptionMessage.setVisibility(View.GONE);
				linearLayoutOptionPub.setVisibility(View.VISIBLE);
				viewOptionPub.setVisibility(View.GONE);
				break;

			// Unlike the other branches, this one leaves textViewPacksPromoOr as the layout
			// defines it.
			default:
				// default case
				textViewPacksPromoTitle.setText(ChatApplication.getInstance().getString(R.string.packsPromoTitle));
				textViewPacksPromoTitle2.setVisibility(View.GONE);
				linearLayoutPackPremium.setVisibility(View.VISIBLE);
				linearLayoutOptionVoice.setVisibility(View.VISIBLE);
				viewOptionVoice.setVisibility(View.VISIBLE);
				linearLayoutOptionMessage.setVisibility(View.VISIBLE);
				viewOptionMessage.setVisibility(View.VISIBLE);
				linearLayoutOptionPub.setVisibility(View.VISIBLE);
				viewOptionPub.setVisibility(View.VISIBLE);
				break;
		}

		// visibility if option already purchased
		if (manager.isOptionPremiumSubscribed()) {
			linearLayoutPackPremium.setVisibility(View.GONE);
			textViewPacksPromoOr.setVisibility(View.GONE);
		}
		if (manager.isOptionVoiceSubscribed()) {
			linearLayoutOptionVoice.setVisibility(View.GONE);
			viewOptionVoice.setVisibility(View.GONE);
			linearLayoutPackPremium.setVisibility(View.GONE);
			textViewPacksPromoOr.setVisibility(View.GONE);
		}
		if (manager.isOptionMsgSubscribed()) {
			linearLayoutOptionMessage.setVisibility(View.GONE);
			viewOptionMessage.setVisibility(View.GONE);
			linearLayoutPackPremium.setVisibility(View.GONE);
			textViewPacksPromoOr.setVisibility(View.GONE);
		}
		if (manager.isOptionAdSubscribed()) {
			linearLayoutOptionPub.setVisibility(View.GONE);
			viewOptionPub.setVisibility(View.GONE);
			linearLayoutPackPremium.setVisibility(View.GONE);
			textViewPacksPromoOr.setVisibility(View.GONE);
		}

	}

	/**
	 * Each offer row starts a purchase with the same code that names it in updateTextAndVisibility
	 * (1 premium, 2 voice, 3 messages, 4 pub); the other listeners save the checkbox state, close
	 * the dialog or open the terms page.
	 */
	private void onClickListener() {

		linearLayoutPackPremium.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start the subscription purchase
				purchase(1);
			}
		});

		linearLayoutOptionVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start the subscription purchase
				purchase(2);
			}
		});

		linearLayoutOptionMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start the subscription purchase
				purchase(3);
			}
		});

		linearLayoutOptionPub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// start the subscription purchase
				purchase(4);
			}
		});

		// Saves the box's current state on every click, so unchecking it stores false again rather
		// than leaving the earlier true.
		checkBoxPacksPromoNotShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// save preferences
				(new AppPreferences(ChatApplication.getContext()))
						.setBooleanPrefs("PREFERENCES_OPTIONS_PROMO_NOT_SHOW", checkBoxPacksPromoNotShow.isChecked());

			}
		});

		buttonPacksPromoClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any exception thrown by dismiss is ignored, so a failed close leaves the dialog
				// open without an error.
				try {
					dismiss();
				} catch (final Exception ignored) {
				}
			}
		});

		textViewOptionCGU.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// open terms link
				String cguUrl = getString(R.string.cguLink);

				// The {app_name} placeholder in the terms link is replaced with the app's name
				// before the link is opened in a viewer activity.
				if (!TextUtils.isEmpty(cguUrl)) {
					cguUrl = cguUrl.replace("{app_name}", getString(R.string.app_name));
				}

				final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cguUrl));
				startActivity(browserIntent);

			}
		});

	}

	/**
	 * Passes the offer code to the host's subscribePackPremium, with null as its first argument,
	 * after casting the host to MenuActivity. The dialog is dismissed whether or not an activity
	 * is attached.
	 */
	private void purchase(int productStoreConst){
		if (getActivity() != null) {
			((MenuActivity) getActivity()).subscribePackPremium(null, productStoreConst);
		}
		dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Lets the host's billing helper handle the result first; the result goes to the
		// superclass only when the helper exists and reports it did not handle it, and nothing is
		// forwarded when the helper is null.
		if (getActivity() != null) {

			if (((MenuActivity) getActivity()).getmHelper() != null &&
					!((MenuActivity) getActivity()).getmHelper().handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}

		}

	}

}
