/*
 * Shows the subscription offers (a premium pack and voice, message and ad options) with their
 * monthly or free-period prices, marks the ones already subscribed, and for voice subscribers
 * draws a colored bar of remaining voice credit. onCreate fetches the Manager, onCreateView finds
 * the views, writes the texts and prices and wires the taps, and onResume calls updateAdvantages
 * to lay the subscription state over the prices. Voice credit is fetched on a background thread,
 * which posts a Message to a main-looper handler that holds the fragment weakly; updateView then
 * switches on arg1 to redraw one credit bar or the whole advantages state. A tap on a price opens
 * an unsubscribe dialog, shows an alert or starts the activity's purchase flow, chosen from the
 * Manager's subscription flags.
 */
package com.m123.chat.android.library.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.BillingProductConf;
import com.m123.chat.android.library.bean.Configuration;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.MyAdvantagesUnsubscribeDialogFragment;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.NavigationUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class MyAdvantagesFragment extends Fragment {

    /**
     * Kept because updateCreditComponents looks up the two credit layouts from it long after
     * onCreateView has returned.
     */
    private ViewGroup rootView;
    private Manager manager;
    /**
     * Created once per fragment instance and retargeted when the view is recreated; the background
     * credit thread and the purchase flow both send their messages through it.
     */
    private WeakRefHandler weakRefHandler;

    private TextView textViewMyAdvantagesPremiumOptionCGU;
    /**
     * Each advantage has a pair of price views, a plain monthly price and a free-period price;
     * setAdvantagePriceText shows one and hides the other, and both react to taps.
     */
    private TextView textViewMyAdvantagesPremiumPackPrice;
    private TextView textViewMyAdvantagesPremiumPackFreePeriodPrice;
    private TextView textViewMyAdvantagesOptionVoicePrice;
    private TextView textViewMyAdvantagesOptionVoiceFreePeriodPrice;
    private TextView textViewMyAdvantagesOptionMessagePrice;
    private TextView textViewMyAdvantagesOptionMessageFreePeriodPrice;
    private TextView textViewMyAdvantagesOptionPubPrice;
    private TextView textViewMyAdvantagesOptionPubFreePeriodPrice;
    /**
     * For each of the two voice credit sections: remaining-credit text, credit bar and wait
     * spinner; getVoiceCredit swaps the bar for the spinner and setProgressBarCredit swaps it
     * back.
     */
    private TextView textViewMyAdvantagesPremiumPackCreditRemaining;
    private TextView textViewMyAdvantagesOptionVoiceRemaining;
    private ProgressBar progressBarMyAdvantagesPremiumPackCredit;
    private ProgressBar progressBarWaitMyAdvantagesPremiumPackCredit;
    private ProgressBar progressBarMyAdvantagesOptionVoiceCredit;
    private ProgressBar progressBarWaitMyAdvantagesOptionVoiceCredit;

    /**
     * arg1 values sent by getVoiceCredit and matched in updateView and setProgressBarCredit to
     * pick which credit section to fill; the value 100 used beside them asks for a full redraw
     * instead.
     */
    private static final int MSG_TYPE_VOICE_CREDIT_FROM_PREMIUMPACK = 1;
    private static final int MSG_TYPE_VOICE_CREDIT_FROM_OPTIONVOICE = 2;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends. It
     * reaches the fragment only through a WeakReference, so a queued message does not keep a
     * discarded fragment reachable, and messages that arrive after the fragment is collected are
     * dropped.
     */
    private static final class WeakRefHandler extends Handler {
        private WeakReference<MyAdvantagesFragment> weakReference;

        private WeakRefHandler(MyAdvantagesFragment myAdvantagesFragment){
            super(Looper.getMainLooper());
            this.weakReference = new WeakReference<>(myAdvantagesFragment);
        }

        /**
         * Used when onCreateView runs again on an instance that already owns a handler; the old
         * reference is cleared before the new one is stored.
         */
        private void setTarget(MyAdvantagesFragment myAdvantagesFragment){
            this.weakReference.clear();
            this.weakReference = new WeakReference<>(myAdvantagesFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the fragment has been garbage collected; the message is then ignored.
            MyAdvantagesFragment myAdvantagesFragment = weakReference.get();
            if (myAdvantagesFragment != null)
                myAdvantagesFragment.updateView(msg);
        }
    }

    public static MyAdvantagesFragment newInstance(){
        return new MyAdvantagesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here because onCreateView, which runs after onCreate, reads the
        // configuration and prices through it in setPriceText.
        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host is cast to MenuActivity here and throughout the class, for analytics, title,
        // rating, banner, interstitial, billing and the purchase flow.
        if (getActivity() !=null)
            AnalyticsUtils.trackScreenView(((MenuActivity)getActivity()).getFirebaseAnalytics(),
                    "Advantages", this.getClass().getSimpleName());
        // Fetched again on each resume, so updateAdvantages reads subscription flags from the
        // manager the application currently holds.
        manager = ChatApplication.getInstance().getManager();
        if (getActivity() !=null) {
            getActivity().setTitle(NavigationUtils.getBoldAndUpperCaseScreenTitle(ChatApplication.getInstance().getString(R.string.myAdvantagesMenu)));
            ((MenuActivity) getActivity()).isRatingDialogReady();
            //- display banner
            ((MenuActivity) getActivity()).manageBannerAdVisibility();
            ((MenuActivity) getActivity()).displayInterstitial();
        }
        // Runs on every resume, so the subscribed labels and credit sections are recomputed each
        // time the screen comes back to the foreground.
        updateAdvantages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_advantages, container, false);
        // Needed so onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        // Order matters: initComponents fills the view fields that onClickListener attaches to,
        // and the handler exists before any credit fetch or purchase sends through getHandler.
        initComponents(rootView);
        initHandler();
        onClickListener();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // The overflow menu item is disabled while this screen is shown.
        if (getActivity() !=null)
            ((MenuActivity) getActivity()).setEnabledMenu(R.id.menu_overflow, false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Looks up every view, fills the static texts from string resources (titles, descriptions,
     * terms and conditions parsed as HTML), writes the prices, then applies the app typeface.
     * Views used only here stay local; the ones later updated or clicked go into fields.
     */
    private void initComponents(ViewGroup rootView) {
        TextView textViewMyAdvantagesIntro = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesIntro);
        TextView textViewMyAdvantagesOptionTerms = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionTerms);
        textViewMyAdvantagesPremiumOptionCGU = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesPremiumOptionCGU);
        TextView textViewMyAdvantagesPremiumPackTitle = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesPremiumPackTitle);
        TextView textViewMyAdvantagesPremiumPackDescription = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesPremiumPackDescription);
        textViewMyAdvantagesPremiumPackPrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesPremiumPackPrice);
        textViewMyAdvantagesPremiumPackFreePeriodPrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesPremiumPackFreePeriodPrice);
        TextView textViewMyAdvantagesOptionVoiceTitle = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionVoiceTitle);
        TextView textViewMyAdvantagesOptionVoiceDescription = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionVoiceDescription);
        textViewMyAdvantagesOptionVoicePrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionVoicePrice);
        textViewMyAdvantagesOptionVoiceFreePeriodPrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionVoiceFreePeriodPrice);
        TextView textViewMyAdvantagesOptionMessageTitle = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionMessageTitle);
        TextView textViewMyAdvantagesOptionMessageDescription = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionMessageDescription);
        textViewMyAdvantagesOptionMessagePrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionMessagePrice);
        textViewMyAdvantagesOptionMessageFreePeriodPrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionMessageFreePeriodPrice);
        TextView textViewMyAdvantagesOptionPubTitle = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionPubTitle);
        TextView textViewMyAdvantagesOptionPubDescription = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionPubDescription);
        textViewMyAdvantagesOptionPubPrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionPubPrice);
        textViewMyAdvantagesOptionPubFreePeriodPrice = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionPubFreePeriodPrice);
        TextView textViewMyAdvantagesPremiumPackCreditLabel = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesPremiumPackCreditLabel);
        textViewMyAdvantagesPremiumPackCreditRemaining = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesPremiumPackCreditRemaining);
        progressBarMyAdvantagesPremiumPackCredit = (ProgressBar) rootView.findViewById(R.id.progressBarMyAdvantagesPremiumPackCredit);
        progressBarWaitMyAdvantagesPremiumPackCredit = (ProgressBar) rootView.findViewById(R.id.progressBarWaitMyAdvantagesPremiumPackCredit);
        TextView textViewMyAdvantagesOptionVoiceCreditLabel = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionVoiceCreditLabel);
        textViewMyAdvantagesOptionVoiceRemaining = (TextView) rootView.findViewById(R.id.textViewMyAdvantagesOptionVoiceRemaining);
        progressBarMyAdvantagesOptionVoiceCredit = (ProgressBar) rootView.findViewById(R.id.progressBarMyAdvantagesOptionVoiceCredit);
        progressBarWaitMyAdvantagesOptionVoiceCredit = (ProgressBar) rootView.findViewById(R.id.progressBarWaitMyAdvantagesOptionVoiceCredit);

        // The intro template is filled with the app name through String.format.
        textViewMyAdvantagesIntro.setText(String.format(ChatApplication.getInstance().getString(R.string.packsPromoIntro), ChatApplication.getInstance().getString(R.string.app_name)));
        textViewMyAdvantagesPremiumPackTitle.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.myAdvantagesPremiumTitle)));
        textViewMyAdvantagesPremiumPackDescription.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.myAdvantagesPremiumDescription)));
        textViewMyAdvantagesOptionVoiceTitle.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.myAdvantagesVoiceTitle)));
        textViewMyAdvantagesOptionVoiceDescription.setText(Html.fromHtml(getString(R.string.myAdvantagesVoiceDescription)));
        textViewMyAdvantagesOptionMessageTitle.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.myAdvantagesMessageTitle)));
        textViewMyAdvantagesOptionMessageDescription.setText(Html.fromHtml(getString(R.string.myAdvantagesMessageDescription)));
        textViewMyAdvantagesOptionPubTitle.setText(Html.fromHtml(ChatApplication.getInstance().getString(R.string.myAdvantagesPubTitle)));
        textViewMyAdvantagesOptionPubDescription.setText(Html.fromHtml(getString(R.string.myAdvantagesPubDescription)));
        textViewMyAdvantagesOptionTerms.setText(Html.fromHtml(getString(R.string.optionTerms)));
        textViewMyAdvantagesPremiumOptionCGU.setText(Html.fromHtml(getString(R.string.optionCGU)));

        // Called only after all the price views are found, since it writes into those fields.
        setPriceText();

        ArrayList<TextView> listOfComponents = new ArrayList<TextView>(Arrays.asList(textViewMyAdvantagesPremiumPackTitle, textViewMyAdvantagesPremiumPackDescription, textViewMyAdvantagesPremiumPackPrice, textViewMyAdvantagesPremiumPackFreePeriodPrice,
                textViewMyAdvantagesOptionVoiceTitle, textViewMyAdvantagesOptionVoiceDescription, textViewMyAdvantagesOptionVoicePrice, textViewMyAdvantagesOptionVoiceFreePeriodPrice,
                textViewMyAdvantagesOptionMessageTitle, textViewMyAdvantagesOptionMessageDescription, textViewMyAdvantagesOptionMessagePrice, textViewMyAdvantagesOptionMessageFreePeriodPrice,
                textViewMyAdvantagesOptionPubTitle, textViewMyAdvantagesOptionPubDescription, textViewMyAdvantagesOptionPubPrice, textViewMyAdvantagesOptionPubFreePeriodPrice,
                textViewMyAdvantagesPremiumPackCreditLabel, textViewMyAdvantagesPremiumPackCreditRemaining, textViewMyAdvantagesOptionVoiceCreditLabel, textViewMyAdvantagesOptionVoiceRemaining,
                textViewMyAdvantagesIntro, textViewMyAdvantagesOptionTerms, textViewMyAdvantagesPremiumOptionCGU));
        // The typeface is applied to the 23 text views in the list; clearing the list afterwards
        // touches only this local list, not the views.
        ViewUtils.updateTypeFace(listOfComponents);
        listOfComponents.clear();
    }

    private void setPriceText() {
        //- Set price to subscribe to advantage
        Configuration config = manager.getConfiguration();
        // With no configuration none of the price views are written and they keep their layout
        // content. For each of the four products the billing settings are looked up by a
        // subscription id taken from string resources, and the manager's price is used when not
        // empty, else a default price string.
        if (config != null) {
            //- textViewMyAdvantagesPremiumPackPrice
            setAdvantagePriceText(config.getBillingProductConf(getString(R.string.PACKPREMIUM_SUBSCRIPTION_ID)), (!TextUtils.isEmpty(manager.getPremiumPrice()) ? manager.getPremiumPrice() : getString(R.string.advantagePremiumDefaultPrice)),
                    textViewMyAdvantagesPremiumPackPrice, textViewMyAdvantagesPremiumPackFreePeriodPrice);

            //- textViewMyAdvantagesOptionVoicePrice
            setAdvantagePriceText(config.getBillingProductConf(getString(R.string.OPTIONVOICE_SUBSCRIPTION_ID)), (!TextUtils.isEmpty(manager.getVoicePrice()) ? manager.getVoicePrice() : getString(R.string.advantageVoiceDefaultPrice)),
                    textViewMyAdvantagesOptionVoicePrice, textViewMyAdvantagesOptionVoiceFreePeriodPrice);

            //- textViewMyAdvantagesOptionMessagePrice
            setAdvantagePriceText(config.getBillingProductConf(getString(R.string.OPTIONMSG_SUBSCRIPTION_ID)), (!TextUtils.isEmpty(manager.getMsgPrice()) ? manager.getMsgPrice() : getString(R.string.advantageMsgDefaultPrice)),
                    textViewMyAdvantagesOptionMessagePrice, textViewMyAdvantagesOptionMessageFreePeriodPrice);

            //- textViewMyAdvantagesOptionPubPrice
            setAdvantagePriceText(config.getBillingProductConf(getString(R.string.OPTIONPUB_SUBSCRIPTION_ID)), (!TextUtils.isEmpty(manager.getAdPrice()) ? manager.getAdPrice() : getString(R.string.advantagePubDefaultPrice)),
                    textViewMyAdvantagesOptionPubPrice, textViewMyAdvantagesOptionPubFreePeriodPrice);
        }
    }

    /**
     * Chooses between the two price views. With settings present and a free period running, the
     * plain view is hidden and the free-period template gets the number of free days and the
     * monthly price; otherwise, including when the settings are null, the plain view shows the
     * price, e.g. "2.99" becomes "2.99 " followed by the per-month string.
     */
    private void setAdvantagePriceText(BillingProductConf billingProductConf, String productPrice, TextView viewToUpdate, TextView viewToUpdateWithFreePeriod) {
        if (billingProductConf != null && billingProductConf.isCurrentFreePeriod()) {
            // INVISIBLE rather than GONE, so the plain price keeps its slot in the layout while
            // the free-period text is shown.
            viewToUpdate.setVisibility(View.INVISIBLE);

            viewToUpdateWithFreePeriod.setVisibility(View.VISIBLE);
            viewToUpdateWithFreePeriod.setText(String.format(ChatApplication.getInstance().getString(R.string.myAdvantagesFreePeriodPrice), billingProductConf.getNbDayFreePeriod(), productPrice + " " + getString(R.string.myAdvantagesPerMonth)));
        }
        else {
            // GONE collapses the free-period view so it takes no space when there is no free
            // period.
            viewToUpdateWithFreePeriod.setVisibility(View.GONE);

            viewToUpdate.setVisibility(View.VISIBLE);
            viewToUpdate.setText(productPrice + " " + getString(R.string.myAdvantagesPerMonth));
        }
    }

    /**
     * The first call creates the handler; a later call on the same instance only points the
     * existing handler at this fragment.
     */
    private void initHandler() {
        if (weakRefHandler == null)
            weakRefHandler = new WeakRefHandler(MyAdvantagesFragment.this);
        else
            weakRefHandler.setTarget(MyAdvantagesFragment.this);
    }

    /**
     * Reached from WeakRefHandler.handleMessage, already on the main thread, so runOnUiThread runs
     * each Runnable at once. Each case checks for an activity so a detached fragment does not
     * touch its views, and unknown arg1 values are ignored.
     */
    private void updateView(Message message) {
        if (message != null) {
            switch (message.arg1) {
                case MSG_TYPE_VOICE_CREDIT_FROM_PREMIUMPACK:
                    if (getActivity() !=null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressBarCredit(MSG_TYPE_VOICE_CREDIT_FROM_PREMIUMPACK);
                            }
                        });
                    break;
                case MSG_TYPE_VOICE_CREDIT_FROM_OPTIONVOICE:
                    if (getActivity() !=null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setProgressBarCredit(MSG_TYPE_VOICE_CREDIT_FROM_OPTIONVOICE);
                            }
                        });
                    break;
                // Sent by getVoiceCredit when fetching the account fails and the account is
                // flagged bad for voice; updateAdvantages then hides the credit section.
                case 100:
                    if (getActivity() !=null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAdvantages();
                            }
                        });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When the manager is null or the premium pack is unavailable nothing changes: prices stay as
     * setPriceText wrote them and the credit layouts keep their layout visibility.
     */
    private void updateAdvantages(){
        if(manager != null && manager.isPackPremiumAvailable()){
            updateAdvantagesView();
            updateCreditComponents();
        }

    }
    /**
     * Only subscribed advantages are changed: the plain view is forced visible with the subscribed
     * label and the free-period view is removed. Advantages not subscribed keep the text
     * setPriceText wrote when the view was created.
     */
    private void updateAdvantagesView(){
        if(manager.isOptionPremiumSubscribed()){
            textViewMyAdvantagesPremiumPackPrice.setVisibility(View.VISIBLE);
            textViewMyAdvantagesPremiumPackPrice.setText(ChatApplication.getInstance().getString(R.string.myAdvantagesSubscribed));
            textViewMyAdvantagesPremiumPackFreePeriodPrice.setVisibility(View.GONE);
        }

        if(manager.isOptionVoiceSubscribed()){
            textViewMyAdvantagesOptionVoicePrice.setVisibility(View.VISIBLE);
            textViewMyAdvantagesOptionVoicePrice.setText(ChatApplication.getInstance().getString(R.string.myAdvantagesSubscribed));
            textViewMyAdvantagesOptionVoiceFreePeriodPrice.setVisibility(View.GONE);
        }

        if(manager.isOptionMsgSubscribed()){
            textViewMyAdvantagesOptionMessagePrice.setVisibility(View.VISIBLE);
            textViewMyAdvantagesOptionMessagePrice.setText(ChatApplication.getInstance().getString(R.string.myAdvantagesSubscribed));
            textViewMyAdvantagesOptionMessageFreePeriodPrice.setVisibility(View.GONE);
        }

        if(manager.isOptionAdSubscribed()){
            textViewMyAdvantagesOptionPubPrice.setVisibility(View.VISIBLE);
            textViewMyAdvantagesOptionPubPrice.setText(ChatApplication.getInstance().getString(R.string.myAdvantagesSubscribed));
            textViewMyAdvantagesOptionPubFreePeriodPrice.setVisibility(View.GONE);
        }
    }

    /**
     * The premium pack takes precedence over the voice option, so at most one credit section is
     * visible. A section stays hidden when the account is flagged bad for voice, and credit is
     * fetched only when a section is visible.
     */
    private void updateCreditComponents(){
        LinearLayout linearLayoutMyAdvantagesPremiumPackCredit = (LinearLayout) rootView.findViewById(R.id.linearLayoutMyAdvantagesPremiumPackCredit);
        LinearLayout linearLayoutMyAdvantagesOptionVoiceCredit = (LinearLayout) rootView.findViewById(R.id.linearLayoutMyAdvantagesOptionVoiceCredit);

        if(manager.isOptionPremiumSubscribed()){
            linearLayoutMyAdvantagesOptionVoiceCredit.setVisibility(View.GONE);

            if(manager.isBadVipAccountForVoice()){
                linearLayoutMyAdvantagesPremiumPackCredit.setVisibility(View.GONE);
            }
            else{
                linearLayoutMyAdvantagesPremiumPackCredit.setVisibility(View.VISIBLE);

                getVoiceCredit(); //- update information about credit remaining
            }
        }
        else if(manager.isOptionVoiceSubscribed()){
            linearLayoutMyAdvantagesPremiumPackCredit.setVisibility(View.GONE);

            if(manager.isBadVipAccountForVoice()){
                linearLayoutMyAdvantagesOptionVoiceCredit.setVisibility(View.GONE);
            }
            else{
                linearLayoutMyAdvantagesOptionVoiceCredit.setVisibility(View.VISIBLE);

                getVoiceCredit(); //- update information about credit remaining
            }
        }
        else{
            linearLayoutMyAdvantagesPremiumPackCredit.setVisibility(View.GONE);
            linearLayoutMyAdvantagesOptionVoiceCredit.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the section with the same premium-first rule as updateCreditComponents, so the spinner
     * and later the bar appear in the visible section; the type is final so the thread's Runnable
     * can capture it.
     */
    private void getVoiceCredit() {
        final int msgType;

        if(manager.isOptionPremiumSubscribed()){
            msgType = MSG_TYPE_VOICE_CREDIT_FROM_PREMIUMPACK;

            progressBarMyAdvantagesPremiumPackCredit.setVisibility(View.GONE);
            progressBarWaitMyAdvantagesPremiumPackCredit.setVisibility(View.VISIBLE);
        }
        else{
            msgType = MSG_TYPE_VOICE_CREDIT_FROM_OPTIONVOICE;

            progressBarMyAdvantagesOptionVoiceCredit.setVisibility(View.GONE);
            progressBarWaitMyAdvantagesOptionVoiceCredit.setVisibility(View.VISIBLE);
        }

        // getSipUserInfo runs on a plain background thread, off the UI thread. If it throws for a
        // refused account, message 100 redraws the advantages, which hides the credit section;
        // otherwise the bar shows the last known credit.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.getSipUserInfo();

                    // A bare Message with only arg1 set; updateView reads nothing else.
                    Message message = new Message();
                    message.arg1 = msgType;
                    // Sent from the background thread; the handler queues it on the main looper,
                    // where updateView picks the section to redraw.
                    getHandler().sendMessage(message);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    // On failure a bad-voice account gets a full redraw that hides the section;
                    // any other failure still redraws the same bar from the credit values the
                    // manager holds.
                    message.arg1 = manager.isBadVipAccountForVoice() ? 100 : msgType;
                    getHandler().sendMessage(message);
                }
            }
        });
        th.start();
    }

    /**
     * Builds a rounded, colored clip drawable and fills the credit bar and text of the section
     * named by origin; an origin that matches neither section draws nothing.
     */
    private void setProgressBarCredit(int origin) {
        // 5 dp converted to pixels for the current screen density; the eight entries are the x and
        // y radii of the four corners.
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics());
        float[] cornerRadii = new float[] {cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius,
                cornerRadius};

        // With no inset and no inner radii the shape is a solid rounded rectangle.
        RoundRectShape roundRectShape = new RoundRectShape(cornerRadii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

        String color;
        int nbVoiceMinRemaining = manager.getVoiceCreditRemaining();
        int nbVoiceMinTotal = manager.getVoiceCreditTotal();

        //- Set credit color depend on percentage free minutes remaining
        if(nbVoiceMinRemaining >= ((60 * nbVoiceMinTotal) / 100)){ //- At least 60%
            color = "#4295CC"; //- Blue
        }
        else if(nbVoiceMinRemaining < ((25 * nbVoiceMinTotal) / 100)){ //- Lower than 25%
            color = "#F22613"; //- Red
        }
        else{
            color = "#E67E22"; //- Orange
        }

        shapeDrawable.getPaint().setColor(Color.parseColor(color));
        // Clipped horizontally from the start edge; ProgressBar sets the clip level from progress
        // over max, so the colored part grows from the start in proportion to the credit left.
        ClipDrawable progressDrawable = new ClipDrawable(shapeDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

        if(origin == MSG_TYPE_VOICE_CREDIT_FROM_PREMIUMPACK){
            progressBarMyAdvantagesPremiumPackCredit.setProgressDrawable(progressDrawable);
            progressBarMyAdvantagesPremiumPackCredit.setBackground(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.custom_progressbar, ChatApplication.getInstance().getTheme()));
            // Both values are divided by 60 with integer truncation before use: total 3600 and
            // remaining 1800 give max 60 and progress 30, and the text is filled with "30" and
            // "60"; a total of 3599 gives max 59.
            progressBarMyAdvantagesPremiumPackCredit.setProgress(0);
            progressBarMyAdvantagesPremiumPackCredit.setMax(nbVoiceMinTotal / 60);
            progressBarMyAdvantagesPremiumPackCredit.setProgress(nbVoiceMinRemaining / 60);

            textViewMyAdvantagesPremiumPackCreditRemaining.setText(String.format(ChatApplication.getInstance().getString(R.string.myAdvantagesVoiceCreditRemaining), String.valueOf(nbVoiceMinRemaining / 60), String.valueOf(nbVoiceMinTotal / 60)));

            // Reverses the swap done in getVoiceCredit: the spinner is hidden but keeps its space
            // and the filled bar becomes visible.
            progressBarWaitMyAdvantagesPremiumPackCredit.setVisibility(View.INVISIBLE);
            progressBarMyAdvantagesPremiumPackCredit.setVisibility(View.VISIBLE);
        }
        else if(origin == MSG_TYPE_VOICE_CREDIT_FROM_OPTIONVOICE){
            progressBarMyAdvantagesOptionVoiceCredit.setProgressDrawable(progressDrawable);
            progressBarMyAdvantagesOptionVoiceCredit.setBackground(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.custom_progressbar, ChatApplication.getInstance().getTheme()));
            progressBarMyAdvantagesOptionVoiceCredit.setProgress(0);
            progressBarMyAdvantagesOptionVoiceCredit.setMax(nbVoiceMinTotal / 60);
            progressBarMyAdvantagesOptionVoiceCredit.setProgress(nbVoiceMinRemaining / 60);

            textViewMyAdvantagesOptionVoiceRemaining.setText(String.format(ChatApplication.getInstance().getString(R.string.myAdvantagesVoiceCreditRemaining), String.valueOf(nbVoiceMinRemaining / 60), String.valueOf(nbVoiceMinTotal / 60)));

            progressBarWaitMyAdvantagesOptionVoiceCredit.setVisibility(View.INVISIBLE);
            progressBarMyAdvantagesOptionVoiceCredit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both views of each pair share one handler, so whichever one setAdvantagePriceText left
     * visible responds the same way.
     */
    private void onClickListener() {
        textViewMyAdvantagesPremiumPackPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPremiumPackPrice();
            }
        });

        textViewMyAdvantagesPremiumPackFreePeriodPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickPremiumPackPrice();
            }
        });

        textViewMyAdvantagesOptionVoicePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickVoiceAdvantagePrice();
            }
        });

        textViewMyAdvantagesOptionVoiceFreePeriodPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickVoiceAdvantagePrice();
            }
        });

        textViewMyAdvantagesOptionMessagePrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMsgAdvantagePrice();
            }
        });

        textViewMyAdvantagesOptionMessageFreePeriodPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMsgAdvantagePrice();
            }
        });

        textViewMyAdvantagesOptionPubPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAdAdvantagePrice();
            }
        });

        textViewMyAdvantagesOptionPubFreePeriodPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickAdAdvantagePrice();
            }
        });

        textViewMyAdvantagesPremiumOptionCGU.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The terms link from resources has its app-name placeholder replaced when not
                // empty, and is then opened with a VIEW intent.
                String cguLink = MyAdvantagesFragment.this.getString(R.string.cguLink);
                if(!TextUtils.isEmpty(cguLink))
                    cguLink = cguLink.replace("{app_name}", MyAdvantagesFragment.this.getString(R.string.app_name));
                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(cguLink));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Type 1 stands for the premium pack here and in the other click handlers. A subscriber gets
     * the unsubscribe dialog; anyone holding all options, or any single option, gets one of two
     * alerts instead of a purchase; only a user with no subscription reaches the purchase flow.
     */
    private void onClickPremiumPackPrice() {
        if (manager.isOptionPremiumSubscribed())
            goToUnsubscribeView(1);
        else if (manager.isAllOptionsSubscriber())
            ViewUtils.alert(ChatApplication.getInstance().getString(R.string.myAdvantagesAllAdvantagesAlreadySubscribedAndSubscribePremiumPack));
        else if (manager.isOptionVoiceSubscribed() || manager.isOptionMsgSubscribed() || manager.isOptionAdSubscribed())
            ViewUtils.alert(ChatApplication.getInstance().getString(R.string.myAdvantagesAdvantageAlreadySubscribedAndSubscribePremiumPack));
        else
            goToPurchase(1);
    }

    /**
     * Type 2 stands for the voice option: a subscriber gets the unsubscribe dialog, a premium pack
     * subscriber gets an alert, anyone else goes to the purchase flow.
     */
    private void onClickVoiceAdvantagePrice() {
        if (manager.isOptionVoiceSubscribed())
            goToUnsubscribeView(2);
        else if (manager.isOptionPremiumSubscribed())
            ViewUtils.alert(ChatApplication.getInstance().getString(R.string.myAdvantagesPremiumPackAlreadySubscribedAndSubscribeAdvantage));
        else
            goToPurchase(2);
    }

    /**
     * Type 3, the message option, follows the same rule as the voice option.
     */
    private void onClickMsgAdvantagePrice() {
        if (manager.isOptionMsgSubscribed())
            goToUnsubscribeView(3);
        else if (manager.isOptionPremiumSubscribed())
            ViewUtils.alert(ChatApplication.getInstance().getString(R.string.myAdvantagesPremiumPackAlreadySubscribedAndSubscribeAdvantage));
        else
            goToPurchase(3);
    }

    /**
     * Type 4, the ad option, follows the same rule as the voice option.
     */
    private void onClickAdAdvantagePrice() {
        if (manager.isOptionAdSubscribed())
            goToUnsubscribeView(4);
        else if (manager.isOptionPremiumSubscribed())
            ViewUtils.alert(ChatApplication.getInstance().getString(R.string.myAdvantagesPremiumPackAlreadySubscribedAndSubscribeAdvantage));
        else
            goToPurchase(4);
    }

    /**
     * Any exception from creating or showing the dialog is swallowed, so a failure leaves the
     * screen unchanged.
     */
    private void goToUnsubscribeView(int type) {
        if (getActivity() !=null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            try {
                MyAdvantagesUnsubscribeDialogFragment myAdvantagesUnsubscribeFragment = MyAdvantagesUnsubscribeDialogFragment.newInstance(type);
                myAdvantagesUnsubscribeFragment.show(fm, "fragment_pack_unsubscribe");
            } catch (Exception e) {
                //- ignore it
            }
        }
    }

    /**
     * Passes the fragment's handler, so any message the activity sends through it reaches
     * updateView, where arg1 100 redraws the advantages.
     */
    private void goToPurchase(int type){
        if (getActivity() !=null)
            ((MenuActivity)getActivity()).subscribePackPremium(getHandler(), type);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the activity's billing helper first and reaches super only when the
        // helper does not consume it; with no activity or no helper nothing is handled.
        if (getActivity() !=null && ((MenuActivity)getActivity()).getmHelper() != null) {
            // not handled by the billing helper, so handle it ourselves
            if (!((MenuActivity)getActivity()).getmHelper().handleActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Read by the background credit thread and by goToPurchase; it is null until initHandler has
     * run in onCreateView.
     */
    private Handler getHandler(){
        return weakRefHandler;
    }
}
