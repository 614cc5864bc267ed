/*
 * Lists the purchasable advantages: on each resume it copies every BillingSkuDetails value from
 * the manager's SKU map into a new AdvAdapter shown in a one-column RecyclerView. The adapter gets
 * a main-looper handler through which it reports back; a message with arg1 100 makes the fragment
 * forward the attached Purchase to the host activity and redraw the list. Static text comes from
 * HTML string resources, and two links open a browser. onCreateView must run before onResume,
 * since it assigns the RecyclerView and creates the handler that onResume passes on.
 */
package com.m123.chat.android.library.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.AdvAdapter;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.billing.BillingSkuDetails;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class AdvantagesFragment extends Fragment {

    /**
     * Survives view recreation: initHandler builds it once and afterwards only retargets it at
     * this fragment.
     */
    private WeakRefHandler weakRefHandler;

    private RecyclerView recyclerViewAdv;

    TextView textCGU;
    TextView textUnsubscribeLink;
    private Manager manager;
    private AdvAdapter advAdapter;

    public AdvantagesFragment() {
    }

    public static AdvantagesFragment newInstance() {
        return new AdvantagesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public void onResume() {
        super.onResume();

        manager = ChatApplication.getInstance().getManager();

        if (getActivity() != null) {
            AnalyticsUtils.trackScreenView(((MenuActivity) getActivity()).getFirebaseAnalytics(), "Advantages", getClass().getSimpleName());
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(ChatApplication.getInstance().getString(R.string.myAdvantagesMenu)));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }

        // A vertical grid with a span count of 1 lays items out as a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recyclerViewAdv.setLayoutManager(gridLayoutManager);

        if (recyclerViewAdv.getLayoutManager() != null) {
            // Every resume starts the list back at its first item.
            recyclerViewAdv.getLayoutManager().scrollToPosition(0);
        }

        ArrayList<BillingSkuDetails> billingSkuDetails = new ArrayList<>();

        // A null map leaves the list empty; otherwise items follow the map's iteration order, and
        // the keys are dropped.
        if (manager.getBillingSkusDetails() != null) {
            for (Map.Entry<String, BillingSkuDetails> entry : manager.getBillingSkusDetails().entrySet()) {
                billingSkuDetails.add(entry.getValue());
            }
        }

        // A new adapter is built on every resume, so SKU details that changed while paused are
        // picked up.
        advAdapter = new AdvAdapter(billingSkuDetails, (MenuActivity) getActivity(), manager, getHandler());

        recyclerViewAdv.setAdapter(advAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frag_advantages, container, false);

        setHasOptionsMenu(true);

        initComponents(rootView);
        // Must run before onResume, whose getHandler() call returns this handler; without it the
        // adapter would get null.
        initHandler();
        onClickListener();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (getActivity() != null) {
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    private void initComponents(ViewGroup rootView) {
        TextView textIntro = (TextView) rootView.findViewById(R.id.textIntro);
        TextView textTerms = (TextView) rootView.findViewById(R.id.textTerms);
        textUnsubscribeLink = (TextView) rootView.findViewById(R.id.textUnsubscribeLink);
        textCGU = (TextView) rootView.findViewById(R.id.textCGU);
        recyclerViewAdv = (RecyclerView) rootView.findViewById(R.id.recyclerViewAdv);

        textIntro.setText(String.format(ChatApplication.getInstance().getString(R.string.adv_intro), ChatApplication.getInstance().getString(R.string.app_name)));
        textTerms.setText(Html.fromHtml(getString(R.string.adv_terms)));
        textUnsubscribeLink.setText(Html.fromHtml(getString(R.string.adv_unsubscribeLink)));
        textCGU.setText(Html.fromHtml(getString(R.string.adv_CGU)));

        ArrayList<TextView> textViewArrayList = new ArrayList<>(Arrays.asList(textIntro, textTerms, textUnsubscribeLink, textCGU));
        ViewUtils.updateTypeFace(textViewArrayList);
        textViewArrayList.clear();
    }

    private void initHandler() {
        if (weakRefHandler == null) {
            weakRefHandler = new WeakRefHandler(this);
        } else {
            weakRefHandler.setTarget(this);
        }
    }

    private void updateView(Message msg) {

        // Only arg1 100 is acted on; other messages are ignored. A null obj reaches the activity
        // as a null purchase.
        if (msg != null && msg.arg1 == 100) {

            if (getActivity() != null) {
                ((MenuActivity) getActivity()).updateAdvantagePurchased(msg.obj != null ? (Purchase) msg.obj : null);
            }

            // advAdapter is set by onResume, which created the adapter that sends these messages.
            advAdapter.notifyDataSetChanged();
        }
    }

    private void onClickListener() {
        textUnsubscribeLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The device language is appended as the hl query value, e.g. fr gives hl=fr, so
                // the help page opens in that language.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/7018481?hl=" + MobileUtils.getLanguage()));

                startActivity(browserIntent);

            }
        });

        textCGU.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String cgu = getString(R.string.cgu_link);

                // Replaces the {app_name} placeholder in the link with the app name; an empty
                // resource is parsed as it is.
                if (!TextUtils.isEmpty(cgu)) {
                    cgu = cgu.replace("{app_name}", getString(R.string.app_name));
                }

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(cgu));

                startActivity(browserIntent);

            }
        });

    }

    /**
     * Returns null until initHandler has run.
     */
    private Handler getHandler() {
        return weakRefHandler;
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment
     * reachable; built on the main looper, so handleMessage runs on the UI thread where views can
     * be touched.
     */
    private static class WeakRefHandler extends Handler {

        private WeakReference<AdvantagesFragment> weakReference;

        private WeakRefHandler(AdvantagesFragment advFragment) {
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(advFragment);
        }

        private void setTarget(AdvantagesFragment advFragment) {
            // Drops the old reference before pointing at the new fragment instance.
            weakReference.clear();
            weakReference = new WeakReference<>(advFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AdvantagesFragment fragment = weakReference.get();
            // If the fragment has been collected, the message is dropped.
            if (fragment != null) {
                fragment.updateView(msg);
            }
        }

    }

}
