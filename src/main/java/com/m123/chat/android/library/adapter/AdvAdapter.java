/*
 * Binds each store product in the list to one advantage row and sends a tap on the row's button to
 * the menu screen's purchase method, together with the handler given at construction. The list is
 * kept by reference rather than copied, and the row count always follows its current size. Callers
 * that change the list must therefore notify the adapter.
 */
package com.m123.chat.android.library.adapter;

import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Rows of the advantages list: title, description, price (or free period) and a button that
 * buys the advantage through the store, or says it is subscribed. The end of a purchase reaches
 * the screen's handler (arg1 100).
 */
public class AdvAdapter extends RecyclerView.Adapter<AdvAdapter.ViewHolder> {

	/**
	 * Shared with the caller. getItemCount and onBindViewHolder read it live, so every position
	 * passed in must still be a valid index.
	 */
	private final ArrayList<BillingSkuDetails> billingSkuDetails;
	private final MenuActivity activity;
	private final Manager manager;
	private final Handler handler;

	public AdvAdapter(ArrayList<BillingSkuDetails> billingSkuDetails, MenuActivity activity, Manager manager, Handler handler) {
		this.billingSkuDetails = billingSkuDetails;
		this.activity = activity;
		this.manager = manager;
		this.handler = handler;
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView textViewAdvTitle;
		final TextView textViewAdvDescription;
		final TextView textViewAdvPrice;
		final Button buttonAdvSubscribe;

		ViewHolder(View view) {
			super(view);
			textViewAdvTitle = (TextView) view.findViewById(R.id.textViewAdvTitle);
			textViewAdvDescription = (TextView) view.findViewById(R.id.textViewAdvDescription);
			textViewAdvPrice = (TextView) view.findViewById(R.id.textViewAdvPrice);
			buttonAdvSubscribe = (Button) view.findViewById(R.id.buttonAdvSubscribe);
			// The typeface is set once per holder, not on each bind. Recycled rows keep it.
			ViewUtils.updateTypeFace(new ArrayList<TextView>(Arrays.asList(textViewAdvTitle, textViewAdvDescription, textViewAdvPrice, buttonAdvSubscribe)));
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The parent is passed so the row gets its layout params. attachToRoot is false because
		// RecyclerView attaches the row itself.
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_advantage, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		final BillingSkuDetails details = billingSkuDetails.get(position);
		// Built once and used by both price branches. For example, price "4,99" gives "4,99" plus
		// a space plus the per-month text.
		String perMonth = details.getPrice() + " " + activity.getString(R.string.myAdvantagesPerMonth);

		holder.textViewAdvTitle.setText(details.getTitle());
		holder.textViewAdvDescription.setText(Html.fromHtml(details.getDescription()));
		// Every product in the list must carry a BillingProductConf. It is dereferenced here
		// without a null check.
		if (details.getBillingProductConf().isCurrentFreePeriod()) {
			// The format string receives the day count (an int) first and the per-month text
			// second. For example, 7 free days fills in 7 and then the price line.
			holder.textViewAdvPrice.setText(String.format(activity.getString(R.string.myAdvantagesFreePeriodPrice), details.getBillingProductConf().getNbDayFreePeriod(), perMonth));
		} else {
			holder.textViewAdvPrice.setText(perMonth);
		}

		// Both the label and the enabled state are set on every bind. A recycled row that showed a
		// subscribed product must not stay disabled for an unsubscribed one.
		boolean subscribed = manager.isSubscribed(details.getSku());
		holder.buttonAdvSubscribe.setText(subscribed ? R.string.myAdvantagesSubscribed : R.string.advSubscribe);
		holder.buttonAdvSubscribe.setEnabled(!subscribed);
		// The listener captures this position's details. A rebind replaces it, so a tap always
		// buys the product the row shows now.
		holder.buttonAdvSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.purchaseAdvantage(details, handler);
			}
		});
	}

	@Override
	public int getItemCount() {
		return billingSkuDetails.size();
	}
}
