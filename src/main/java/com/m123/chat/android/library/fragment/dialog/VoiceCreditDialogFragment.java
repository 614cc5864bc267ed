/*
 * Shows a dialog about the user's voice-chat credit: either a notice that it has run out, or the
 * minutes left with the user's nickname. Report type and a flag for a bad VIP account arrive
 * through the arguments, and the shared manager supplies the user, subscriptions and remaining
 * time. onCreateView first sets visibility in initComponents, then wires clicks, then fills the
 * texts in initData, which depends on that visibility. Besides closing, the user can jump to the
 * advantages screen of the host MenuActivity or store a preference to stop seeing the dialog.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.AppPreferences;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;

public class VoiceCreditDialogFragment extends DialogFragment {

    private TextView textViewPseudo;
    private TextView textViewVoiceCreditRemaining;
    private TextView textViewSettings;
    private CheckBox checkBoxNotShow;
    private Button buttonClose;

    /**
     * 1 means the credit has ended; any other value shows the remaining minutes.
     */
    private int voiceCreditReportType;
    /**
     * Only read when the report type is 1, to choose between the bad-account text and the
     * credit-ended text.
     */
    private boolean badVipAccount;

    private Manager manager;

    /**
     * badVipAccount is unboxed by putBoolean, so it must not be null.
     */
    public static VoiceCreditDialogFragment newInstance(int voiceCreditReportType, Boolean badVipAccount) {
        VoiceCreditDialogFragment fragment = new VoiceCreditDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_DATA_VOICE_CREDIT", voiceCreditReportType);
        bundle.putBoolean("SUBSCRIPTION_BAD_VIP_ACCOUNT", badVipAccount);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            voiceCreditReportType = getArguments().getInt("BUNDLE_DATA_VOICE_CREDIT");
            badVipAccount = getArguments().getBoolean("SUBSCRIPTION_BAD_VIP_ACCOUNT");
        }
        // The manager is fetched here, and the lifecycle runs onCreate before onCreateView, so
        // every later method can use it.
        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            if ((getDialog() != null) && (getDialog().getWindow() != null)) {
                getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }
        } catch (NullPointerException e) {
        }

        View view = inflater.inflate(R.layout.dialog_fragment_voice_credit, container);

        initComponents(view);

        onClickListener();

        // Must follow initComponents, because initData reads the pseudo text view's visibility
        // that initComponents sets.
        initData();

        return view;
    }

    private void initComponents(View view) {

        textViewPseudo = (TextView) view.findViewById(R.id.textViewPseudo);
        textViewVoiceCreditRemaining = (TextView) view.findViewById(R.id.textViewVoiceCreditRemaining);
        textViewSettings = (TextView) view.findViewById(R.id.textViewSettings);
        TextView textViewNotShow = (TextView) view.findViewById(R.id.textViewNotShow);
        ImageView imageViewVoiceCredit = (ImageView) view.findViewById(R.id.imageViewVoiceCredit);
        buttonClose = (Button) view.findViewById(R.id.buttonClose);
        checkBoxNotShow = (CheckBox) view.findViewById(R.id.checkBoxNotShow);
        LinearLayout linearLayoutCheckBox = (LinearLayout) view.findViewById(R.id.linearLayoutCheckBox);

        // Premium takes precedence over the all-options check; a user with neither gets no image,
        // and the image stays INVISIBLE so it still holds its space.
        if (manager.isOptionPremiumSubscribed()) {
            imageViewVoiceCredit.setImageResource(R.drawable.pack_premium_promo);
        } else if (manager.isAllOptionsSubscriber()) {
            imageViewVoiceCredit.setImageResource(R.drawable.pack_voice_promo);
        } else {
            imageViewVoiceCredit.setVisibility(View.INVISIBLE);
        }

        // Report type 1: voice credit ended (or bad VIP account)
        if (voiceCreditReportType == 1) {
            // The pseudo view is made INVISIBLE rather than GONE, which keeps the layout spacing
            // while telling initData to skip the nickname.
            textViewPseudo.setVisibility(View.INVISIBLE);
            textViewSettings.setVisibility(View.GONE);
            linearLayoutCheckBox.setVisibility(View.GONE);
        } else {
            // For the remaining-time report the settings link text comes from an HTML string, and
            // its click handler is set in onClickListener.
            textViewSettings.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.voiceCreditSettings)));
        }

        ArrayList<TextView> list = new ArrayList<>();
        list.add(textViewPseudo);
        list.add(textViewVoiceCreditRemaining);
        list.add(textViewSettings);
        list.add(textViewNotShow);
        ViewUtils.updateTypeFace(list);
        list.clear();
    }

    private void initData() {

        int sexColor;
        // Sex value 0 uses the man colour; any other value uses the woman colour.
        if (manager.getUser().getSex() == 0) {
            sexColor = getResources().getColor(R.color.man_sex);
        } else {
            sexColor = getResources().getColor(R.color.woman_sex);
        }

        if (textViewPseudo.getVisibility() == View.VISIBLE) {
            // The colour is passed as decimal text, together with the nickname, into the format
            // string, and the result is parsed as HTML.
            String pseudo = String.format(ChatApplication.getInstance().getString(R.string.voiceCreditPseudo), Integer.toString(sexColor), manager.getUser().getNickname());
            textViewPseudo.setText(Html.fromHtml(pseudo));
        }

        String voiceCreditRemaining;
        // For type 1 the text is fixed and no remaining time is read from the manager.
        if (voiceCreditReportType == 1) {
            if (badVipAccount) {
                voiceCreditRemaining = getString(R.string.voiceCreditBadVipAccount);
            } else {
                voiceCreditRemaining = getString(R.string.voiceCreditEnded);
            }
        } else {
            int voiceTimeRemainingMinute = manager.getVoiceTimeRemainingInMinute();
            String voiceTimeRemainingString = String.valueOf(voiceTimeRemainingMinute);
            // The minutes become text with " min" appended, for example 12 gives "12 min", and are
            // formatted with the colour as an int.
            voiceCreditRemaining = String.format(ChatApplication.getInstance().getString(R.string.voiceCreditRemaining), sexColor, voiceTimeRemainingString + " min");
        }
        textViewVoiceCreditRemaining.setText(Html.fromHtml(voiceCreditRemaining));

    }

    private void onClickListener() {

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dismiss();
                } catch (Exception e) {
                }
            }
        });

        textViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The host is cast to MenuActivity, so this works only in that activity; any
                    // exception, including a failed cast, is caught before dismiss, and the dialog
                    // then stays open.
                    if (getActivity() != null) {
                        ((MenuActivity) getActivity()).goToMyAdvantages();
                    }
                    dismiss();
                } catch (Exception e) {
                }
            }
        });

        checkBoxNotShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click writes the box's current checked state under the not-show key, so
                // unchecking it again restores the flag to false.
                AppPreferences appPreferences = new AppPreferences(ChatApplication.getContext());
                appPreferences.setBooleanPrefs("PREFERENCES_SHOW_VOICE_CREDIT_NOT_SHOW", checkBoxNotShow.isChecked());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper of the MenuActivity for handling
        if (getActivity() != null && ((MenuActivity) getActivity()).getmHelper() != null) {
            // The result goes to the host's helper first, and super handles it only when the
            // helper returns false; with no activity or no helper, nothing handles it.
            if (!((MenuActivity) getActivity()).getmHelper().handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

}
