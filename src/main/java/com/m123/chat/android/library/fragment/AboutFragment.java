/*
 * Shows the About screen: it fills static text from HTML string resources, styles it, requests a
 * native ad through the host activity, and wires click handlers that open link resources in a
 * browser or show a hotline contact dialog. onCreate fetches the manager before onCreateView uses
 * it for the ad request, and onResume refreshes it and drives the host's analytics, title, rating
 * and ad calls. The fragment assumes its host is a MenuActivity, since each activity access is
 * cast to that type.
 */
package com.m123.chat.android.library.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.ContactHotlineDialogFragment;
import com.m123.chat.android.library.utils.AdvertisingUtils;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class AboutFragment extends Fragment {

    /**
     * Kept as fields, unlike the other text views, because onClickListener() attaches handlers to
     * them after initComponents() has assigned them.
     */
    TextView textCustomerCareContact;
    TextView textPrivacyStatement;
    TextView textLegalNotice;
    TextView textCGU;
    TextView textCommunityCharter;
    ImageView imageViewFacebook;
    ImageView imageViewTwitter;
    ImageView imageViewInstagram;

    private Manager manager;

    /**
     * Factory with no arguments; the fragment reads all its state from the application at runtime
     * rather than from a bundle.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    public AboutFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here because onCreate runs before onCreateView, where loadAds() passes the
        // manager on.
        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_about, container, false);

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // initComponents must run before onClickListener, which dereferences the fields it
        // assigns; in the other order the listener setup throws a NullPointerException.
        initComponents(rootView);
        loadAds();
        onClickListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume so the fragment uses whatever manager the application holds at
        // that time.
        manager = ChatApplication.getInstance().getManager();

        // Skipped while detached, when getActivity() returns null; every call inside casts the
        // host to MenuActivity.
        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "About", getClass().getSimpleName());
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(ChatApplication.getInstance().getString(R.string.aboutMenu)));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // Disables the overflow menu item for as long as this screen's menu is prepared.
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    private void initComponents(ViewGroup rootView) {
        TextView textService = rootView.findViewById(R.id.textService);
        TextView textCustomerCare = rootView.findViewById(R.id.textCustomerCare);
        TextView textCustomerCareAddress = rootView.findViewById(R.id.textCustomerCareAddress);
        textCustomerCareContact = rootView.findViewById(R.id.textCustomerCareContact);
        textPrivacyStatement = rootView.findViewById(R.id.textPrivacyStatement);
        textLegalNotice = rootView.findViewById(R.id.textLegalNotice);
        textCGU = (TextView) rootView.findViewById(R.id.textCGU);
        textCommunityCharter = (TextView) rootView.findViewById(R.id.textCommunityCharter);
        imageViewFacebook = rootView.findViewById(R.id.buttonFacebook);
        imageViewTwitter = rootView.findViewById(R.id.buttonTwitter);
        imageViewInstagram = rootView.findViewById(R.id.buttonInstagram);

        // Html.fromHtml renders the markup in each string resource as styled text instead of
        // showing the tags.
        textService.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.aboutService)));
        textCustomerCare.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.aboutCustomerCare)));
        textCustomerCareContact.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.aboutCustomerCareContact)));
        textPrivacyStatement.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.aboutPrivacyStatement)));
        textLegalNotice.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.aboutLegalNotice)));
        textCGU.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.aboutCGU)));
        textCommunityCharter.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.aboutCommunityCharter)));

        // The list exists only to hand every text view to updateTypeFace in one call; clearing it
        // afterwards leaves the views themselves untouched.
        ArrayList<TextView> views = new ArrayList<>(Arrays.asList(textService, textCustomerCare, textCustomerCareAddress, textCustomerCareContact, textPrivacyStatement, textLegalNotice, textCGU, textCommunityCharter));
        ViewUtils.updateTypeFace(views);
        views.clear();
    }

    private void loadAds() {
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).manageBannerAdVisibility();

            // Passes the manager fetched in onCreate; skipped entirely when the fragment has no
            // activity.
            AdvertisingUtils.requestNativeAd((MenuActivity) getActivity(), manager, 14, -1);
        }
    }

    private void onClickListener() {
        textPrivacyStatement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each link handler builds an ACTION_VIEW intent from a string resource, so the
                // system picks the app that opens the address.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacyStatement_link)));

                startActivity(browserIntent);

            }
        });
        textLegalNotice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.legalNotice_link)));

                startActivity(browserIntent);

            }
        });

        textCGU.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cgu_link)));

                startActivity(browserIntent);

            }
        });

        textCommunityCharter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.communityCharter_link)));

                startActivity(browserIntent);
            }
        });

        // Only this text opens an in-app dialog instead of a browser, and only while the fragment
        // has an activity to supply the fragment manager.
        textCustomerCareContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    // Any exception from creating or showing the dialog is caught and ignored, so
                    // a failed show leaves the screen as it is.
                    try {
                        ContactHotlineDialogFragment dialog = ContactHotlineDialogFragment.newInstance();
                        // The dialog is added under the tag fragment_about in the activity's
                        // fragment manager.
                        dialog.show(fm, "fragment_about");
                    } catch (Exception e) {
                    }
                }
            }
        });

        imageViewFacebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The three image buttons read their link through the application context rather
                // than the fragment, so the lookup does not depend on the fragment being attached.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ChatApplication.getInstance().getString(R.string.facebookLink)));

                startActivity(browserIntent);
            }
        });

        imageViewTwitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ChatApplication.getInstance().getString(R.string.twitterLink)));

                startActivity(browserIntent);
            }
        });

        imageViewInstagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ChatApplication.getInstance().getString(R.string.instagramLink)));

                startActivity(browserIntent);
            }
        });

    }

}
