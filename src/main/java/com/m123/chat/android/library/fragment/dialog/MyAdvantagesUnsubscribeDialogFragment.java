/*
 * Shows a dialog telling the user how to cancel one of four store subscriptions, with the title
 * and accent colour picked by a product number passed in through the fragment arguments.
 * newInstance stores the number, onCreate reads it back, and onCreateView inflates the layout,
 * fills and styles the views through initComponents, then wires the two buttons. One button opens
 * a help page in French or English, and the other closes the dialog.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;

public class MyAdvantagesUnsubscribeDialogFragment extends DialogFragment {

    /**
     * Selects the title and accent colour: 1 to 4 each map to one product, and any other value
     * leaves the layout's own title and colours.
     */
    private int subscriptionProductStoreConst;

    private TextView textViewPackUnsubscribeTitle;
    private TextView textViewPackUnsubscribeSubTitle;
    private View viewPackUnsubscribe;

    private Button buttonPackUnsubscribe;
    private Button buttonPackUnsubscribeClose;

    /**
     * The number goes into the argument bundle rather than a field, so the fragment system keeps
     * it when it recreates the dialog.
     */
    public static MyAdvantagesUnsubscribeDialogFragment newInstance(int subscriptionProductStoreConst) {
        MyAdvantagesUnsubscribeDialogFragment fragment = new MyAdvantagesUnsubscribeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SUBSCRIPTION_PRODUCT_STORE_CONST", subscriptionProductStoreConst);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the value stays 0, which matches no case, so the dialog keeps its
        // layout defaults.
        if (getArguments() != null) {
            subscriptionProductStoreConst = getArguments().getInt("SUBSCRIPTION_PRODUCT_STORE_CONST");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The title bar is turned off before the view is inflated and returned, because a window
        // feature can only be requested before its content is set.
        try {
            if ((getDialog() != null) && (getDialog().getWindow() != null)) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (NullPointerException e) {
        }

        View view = inflater.inflate(R.layout.dialog_fragment_my_advantages_unsubscribe, container);

        initComponents(view);
        onClickListener();

        return view;
    }

    private void initComponents(View view) {

        textViewPackUnsubscribeTitle = (TextView) view.findViewById(R.id.textViewPackUnsubscribeTitle);
        textViewPackUnsubscribeSubTitle = (TextView) view.findViewById(R.id.textViewPackUnsubscribeSubTitle);
        viewPackUnsubscribe = view.findViewById(R.id.viewPackUnsubscribe);

        TextView textViewPackUnsubscribeDetail = (TextView) view.findViewById(R.id.textViewPackUnsubscribeDetail);
        TextView textViewPackUnsubscribeDetail01 = (TextView) view.findViewById(R.id.textViewPackUnsubscribeDetail01);
        TextView textViewPackUnsubscribeDetail02 = (TextView) view.findViewById(R.id.textViewPackUnsubscribeDetail02);

        buttonPackUnsubscribe = (Button) view.findViewById(R.id.buttonPackUnsubscribe);

        buttonPackUnsubscribeClose = (Button) view.findViewById(R.id.buttonPackUnsubscribeClose);

        // Must run after the title, subtitle and colour strip fields are assigned above, since it
        // writes to all three.
        updateTitleBySubscriptionProductStore();

        // Swaps the literal placeholder {app_name} in the detail text for the application's name,
        // so one string resource works for every app built from this library.
        textViewPackUnsubscribeDetail02.setText(ChatApplication.getInstance().getString(R.string.packPremiumUnsubscribeDetail02).replace("{app_name}",ChatApplication.getInstance().getString(R.string.app_name)));

        ArrayList<TextView> list = new ArrayList<>();
        list.add(textViewPackUnsubscribeTitle);
        list.add(textViewPackUnsubscribeSubTitle);
        list.add(textViewPackUnsubscribeDetail);
        list.add(textViewPackUnsubscribeDetail01);
        list.add(textViewPackUnsubscribeDetail02);
        list.add(buttonPackUnsubscribe);
        // The Button is included because it extends TextView; the list is only a carrier for this
        // call and is cleared afterwards.
        ViewUtils.updateTypeFace(list);
        list.clear();
    }

    private void updateTitleBySubscriptionProductStore() {

        int colorBackground = 0;
        String title = null;

        // 1: premium pack, 2: voice pack, 3: message option, 4: pub option
        switch (subscriptionProductStoreConst) {
            case 1:
                title = getString(R.string.myAdvantagesPremiumTitle);
                colorBackground = getResources().getColor(R.color.pack_premium_price_background);
                break;
            case 2:
                title = getString(R.string.myAdvantagesVoiceTitle);
                colorBackground = getResources().getColor(R.color.option_voice_price_background);
                break;
            case 3:
                title = getString(R.string.myAdvantagesMessageTitle);
                colorBackground = getResources().getColor(R.color.option_msg_price_background);
                break;
            case 4:
                title = getString(R.string.myAdvantagesPubTitle);
                colorBackground = getResources().getColor(R.color.option_pub_price_background);
                break;
        }

        // An unknown product number leaves title null, so nothing here changes the layout's title,
        // text colours or strip colour.
        if (!TextUtils.isEmpty(title)) {
            textViewPackUnsubscribeTitle.setText(Html.fromHtml(title));

            // A resolved colour of 0 is treated as no colour, so only non-zero colours are applied
            // to both texts and the strip.
            if(colorBackground != 0){
                textViewPackUnsubscribeTitle.setTextColor(colorBackground);
                textViewPackUnsubscribeSubTitle.setTextColor(colorBackground);
                viewPackUnsubscribe.setBackgroundColor(colorBackground);
            }
        }
    }

    private void onClickListener() {

        buttonPackUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String lang;
                // The ISO 639-2 code is compared, so only a French locale ("fra") gets "fr"; every
                // other language falls back to "en".
                if (getResources().getConfiguration().locale.getISO3Language().equalsIgnoreCase("FRA")) {
                    lang = "fr";
                } else {
                    lang = "en";
                }
                // The language code is appended as the hl query parameter of the store's help page
                // on cancelling subscriptions, which an external viewer opens.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/2476088?hl=" +lang));
                startActivity(intent);
            }
        });

        buttonPackUnsubscribeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while dismissing is ignored, so the click then has no
                // effect.
                try {
                    dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

}
