/*
 * Binds the messages of one chat dialog to list rows, splitting each row into a left bubble for
 * messages whose sender id matches the dialog's other user and a right side for every other
 * sender. getView recycles rows through a ViewHolder stored as the row tag and resets the shared
 * date and promo views. It then walks sender, auto-send flag, message id and first content type to
 * decide which bubble, table row, thumbnail or card to show. Binding a contact's unread message
 * while this dialog is the visible one also marks it read through Manager and asks MenuActivity to
 * refresh. Promotional rows carry a drawable resource id as their first content id, which the
 * helpers map to a frame, a color, an analytics event and a subscription id, and a tap on them
 * ends in subscribePackPremium. convertDate runs last, on whichever date view the branch picked.
 */
package com.m123.chat.android.library.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.Message;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.fragment.dialog.AdvantagesDialogFragment;
import com.m123.chat.android.library.fragment.dialog.AlbumDialogFragment;
import com.m123.chat.android.library.fragment.dialog.VoiceMessageDialogFragment;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.MobileUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;
import com.m123.chat.android.library.view.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is cast to MenuActivity in read marking, reporting and promo taps, and to
 * FragmentActivity in every dialog launch, so it must be both for those paths to work; the
 * MenuActivity casts sit outside any try.
 */
public class ChatMessagesAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The dialog whose message list backs every row; getCount, getItem and getView read that list
     * on each call and keep no copy of it.
     */
    private Dialog selectedDialog;
    private Activity activity;
    private Manager manager;
    /**
     * Position of this adapter's own dialog; read marking in getView happens only while it equals
     * visibleDialogPosition.
     */
    private int currentDialogPosition;
    /**
     * Position currently shown to the user, changed through updateVisibleDialogPosition; while it
     * differs from currentDialogPosition, binding a contact's unread message leaves it unread.
     */
    private int visibleDialogPosition;
    /**
     * Shared loader handed to PictureUtils and UserUtils for message thumbnails and profile
     * pictures.
     */
    private PictureLoader pictureLoader;

    /**
     * Stores its arguments as given; the inflater is built from the activity once here and reused
     * for every newly inflated row.
     */
    public ChatMessagesAdapter(Activity activity, Dialog selectedDialog, Manager manager, int currentDialogPosition, int visibleDialogPosition, PictureLoader pictureLoader) {
        this.inflater = LayoutInflater.from(activity);
        this.selectedDialog = selectedDialog;
        this.activity = activity;
        this.manager = manager;
        this.currentDialogPosition = currentDialogPosition;
        this.visibleDialogPosition = visibleDialogPosition;
        this.pictureLoader = pictureLoader;
    }

    @Override
    public int getCount() {
        // A null message list yields zero rows, so the list shows empty instead of failing.
        return selectedDialog.getMessages() != null ? selectedDialog.getMessages().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null check here; an AdapterView asks only for positions
        // below getCount, which is zero when the list is null.
        return selectedDialog.getMessages().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift whenever messages are inserted or
        // removed ahead of a row.
        return position;
    }

    /**
     * The new value only affects rows bound afterwards, because the read check runs inside
     * getView.
     */
    public void updateVisibleDialogPosition(int visibleDialogPosition) {
        this.visibleDialogPosition = visibleDialogPosition;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        TextView referenceDateTextView = null;
        // New row: inflate it and cache each child view once in a ViewHolder, so recycled rows
        // skip findViewById on every bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the inflater applies no layout params from the list
            // to the root of list_item_chat.
            convertView = inflater.inflate(R.layout.list_item_chat, null);

            viewHolder.buttonWarning = convertView.findViewById(R.id.buttonWarning);

            viewHolder.textViewMessageDateLeft = convertView.findViewById(R.id.textViewMessageDateLeft);
            viewHolder.relativeLayoutMessageLeft = convertView.findViewById(R.id.relativeLayoutMessageLeft);
            viewHolder.textViewMessageLeft = convertView.findViewById(R.id.textViewMessageLeft);
            viewHolder.imageViewMessageLeft = convertView.findViewById(R.id.imageViewMessageLeft);
            viewHolder.imageViewMessageLeftContentPlay = convertView.findViewById(R.id.imageViewMessageLeftContentPlay);
            viewHolder.tableLayoutMessageLeft = convertView.findViewById(R.id.tableLayoutMessageLeft);
            viewHolder.textViewTableRowMessageLeft = convertView.findViewById(R.id.textViewTableRowMessageLeft);
            viewHolder.imageViewPLayTableRowMessageLeft = convertView.findViewById(R.id.imageViewPLayTableRowMessageLeft);

            viewHolder.textViewMessageDateRight = convertView.findViewById(R.id.textViewMessageDateRight);
            viewHolder.relativeLayoutMessageRight = convertView.findViewById(R.id.relativeLayoutMessageRight);
            viewHolder.textViewMessageRight = convertView.findViewById(R.id.textViewMessageRight);
            viewHolder.imageViewMessageRight = convertView.findViewById(R.id.imageViewMessageRight);
            viewHolder.imageViewMessageRightContentPlay = convertView.findViewById(R.id.imageViewMessageRightContentPlay);
            viewHolder.imageViewMessageState = convertView.findViewById(R.id.imageViewMessageState);
            viewHolder.tableLayoutMessageRight = convertView.findViewById(R.id.tableLayoutMessageRight);
            viewHolder.textViewTableRowMessageRight = convertView.findViewById(R.id.textViewTableRowMessageRight);
            viewHolder.imageViewPLayTableRowMessageRight = convertView.findViewById(R.id.imageViewPLayTableRowMessageRight);
            viewHolder.imageViewMessageStateTableRowMessageRight = convertView.findViewById(R.id.imageViewMessageStateTableRowMessageRight);

            viewHolder.relativeLayoutMessagePromo = convertView.findViewById(R.id.relativeLayoutMessagePromo);
            viewHolder.linearLayoutMessagePromo = convertView.findViewById(R.id.linearLayoutMessagePromo);
            viewHolder.imageViewMessagePromo = convertView.findViewById(R.id.imageViewMessagePromo);
            viewHolder.textViewMessagePromo = convertView.findViewById(R.id.textViewMessagePromo);


            viewHolder.imageViewPhotoRight = convertView.findViewById(R.id.imageViewPhotoRight);
            viewHolder.imageViewPhotoLeft = convertView.findViewById(R.id.imageViewPhotoLeft);

            // The font is loaded from assets for each newly inflated row; any failure, such as a
            // missing asset, is swallowed and the layout's default typeface stays in place.
            try {
                Typeface customFont = Typeface.createFromAsset(ChatApplication.getInstance().getAssets(), "fonts/font.ttf");
                viewHolder.textViewMessageDateLeft.setTypeface(customFont);
                viewHolder.textViewMessageLeft.setTypeface(customFont);
                viewHolder.textViewMessageDateRight.setTypeface(customFont);
                viewHolder.textViewMessageRight.setTypeface(customFont);
                viewHolder.textViewMessagePromo.setTypeface(customFont);
            } catch (Exception e) {

            }
            // The holder rides on the row as its tag; the else branch relies on every recycled
            // convertView carrying one.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Default view management
        viewHolder.textViewMessageDateLeft.setVisibility(View.GONE);
        // Recycled rows keep whatever the previous message set, so the date views and promo card
        // are reset here, and each branch below sets the visibility of the other views it uses.
        viewHolder.textViewMessageDateRight.setVisibility(View.GONE);
        viewHolder.textViewMessageDateLeft.setText("");
        viewHolder.textViewMessageDateRight.setText("");
        viewHolder.relativeLayoutMessagePromo.setVisibility(View.GONE);

        final Message message = selectedDialog.getMessages().get(position);
        // A null entry, or a dialog partner without a persistent id, ends binding early with only
        // the resets above applied and no date shown.
        if(message == null) {
            return convertView;
        }
        String selectedUserPersistentIdentification = this.selectedDialog.getOtherUser().getPersistentId();
        final String messageSenderPersistentIdentification = message.getSenderPersistentIdentification();
        if (selectedUserPersistentIdentification == null) {
            return convertView;
        }
        // Message from the contact
        if (selectedUserPersistentIdentification.equals(messageSenderPersistentIdentification)) {
            // Left side: the right bubble is hidden, and the left date view becomes the target for
            // convertDate at the end of the method.
            viewHolder.relativeLayoutMessageRight.setVisibility(View.GONE);

            referenceDateTextView = viewHolder.textViewMessageDateLeft;
            // The local flag is set right after the manager call, so rebinding the same row does
            // not mark it a second time.
            if (!message.getIsRead() && this.currentDialogPosition == this.visibleDialogPosition) {
                this.manager.markMessageAsRead(message.getId());
                message.setIsRead(true);
                // Only a null activity is guarded here; the cast still assumes a MenuActivity.
                if (this.activity != null) {
                    ((MenuActivity) this.activity).forceUpdateNewMsgThread();
                }
            }

            // Auto-sent contact messages skip the bubble and render as an info card in the promo
            // views; the warning button is INVISIBLE, so it still takes up its space.
            if (message.getPropertyMessageSendAuto() != null && message.getPropertyMessageSendAuto()) {
                viewHolder.relativeLayoutMessageLeft.setVisibility(View.GONE);
                viewHolder.buttonWarning.setVisibility(View.INVISIBLE);

                if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {


                    viewHolder.relativeLayoutMessagePromo.setVisibility(View.VISIBLE);
                    // Background, click listener and inner color are cleared because the same
                    // promo views carry a styled, clickable card on the user's own promotional
                    // rows.
                    viewHolder.relativeLayoutMessagePromo.setBackground(null);
                    viewHolder.relativeLayoutMessagePromo.setOnClickListener(null);
                    viewHolder.linearLayoutMessagePromo.setBackgroundColor(0);
                    viewHolder.textViewMessagePromo.setVisibility(View.VISIBLE);
                    viewHolder.imageViewMessagePromo.setVisibility(View.VISIBLE);

                    // Each ( becomes < and each ) becomes > before HTML parsing, so (b)Hi(/b)
                    // turns into <b>Hi</b> and shows bold; any literal parenthesis in the text is
                    // converted as well.
                    String mTextToDisplay = message.getText().replaceAll("\\(", "<").replaceAll("\\)", ">");
                    viewHolder.textViewMessagePromo.setText(Html.fromHtml(mTextToDisplay));
                    viewHolder.imageViewMessagePromo.setImageDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), R.drawable.image_message_info_blocked, ChatApplication.getInstance().getTheme()));
                }else{
                    viewHolder.relativeLayoutMessagePromo.setVisibility(View.GONE);
                }
            }else{
                viewHolder.relativeLayoutMessagePromo.setVisibility(View.GONE);
                viewHolder.relativeLayoutMessageLeft.setVisibility(View.VISIBLE);
                viewHolder.textViewMessageLeft.setVisibility(View.VISIBLE);
                viewHolder.imageViewMessageLeft.setVisibility(View.VISIBLE);
                // Every non-automatic left bubble shows the contact's profile photo.
                this.displayProfilePicture(viewHolder.imageViewPhotoLeft, selectedDialog.getOtherUser());
                // Only the first content decides the layout; the album dialog still receives the
                // message's full content list.
                if (message.getContents() != null && message.getContents().size() > 0) {
                    Content firstMessageContent = message.getContents().get(0);
                    // Type 2 switches the bubble to the table row, whose play button opens
                    // VoiceMessageDialogFragment for this message; the text, thumbnail and overlay
                    // views are hidden.
                    if (firstMessageContent != null && firstMessageContent.getType() != null && firstMessageContent.getType().intValue() == 2) {
                        viewHolder.tableLayoutMessageLeft.setVisibility(View.VISIBLE);
                        viewHolder.textViewMessageLeft.setVisibility(View.GONE);
                        viewHolder.imageViewMessageLeft.setVisibility(View.GONE);
                        viewHolder.imageViewMessageLeftContentPlay.setVisibility(View.GONE);
                        viewHolder.imageViewPLayTableRowMessageLeft.setVisibility(View.VISIBLE);
                        viewHolder.imageViewPLayTableRowMessageLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                // A failure to show the dialog, for instance after the activity
                                // has saved its state, is swallowed, and the tap does nothing.
                                try{
                                    VoiceMessageDialogFragment.newInstance(message).show(fm, "fragment_voicemessage");
                                }catch (Exception ex){}
                            }
                        });
                        if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {

                            try {
                                // The text is first tried as a string resource name. getIdentifier
                                // returns 0 when no name matches, getString(0) then throws, and
                                // the catch falls back to the raw text. For example, text equal to
                                // an existing string key shows that string in the current
                                // language.
                                int stringResId = ChatApplication.getInstance().getResources().getIdentifier(message.getText(), "string", ChatApplication.getInstance().getPackageName());
                                if (!TextUtils.isEmpty(ChatApplication.getInstance().getResources().getString(stringResId))) {
                                    viewHolder.textViewTableRowMessageLeft.setText(this.activity.getResources().getString(stringResId));
                                } else {
                                    viewHolder.textViewTableRowMessageLeft.setText(message.getText());
                                }
                            } catch (Exception ex) {
                                viewHolder.textViewTableRowMessageLeft.setText(message.getText());
                            }

                            viewHolder.textViewTableRowMessageLeft.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.textViewTableRowMessageLeft.setVisibility(View.GONE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {

                            // For content of any other type, text that is not blank is shown as
                            // HTML with clickable links above a thumbnail.
                            viewHolder.textViewMessageLeft.setText(Html.fromHtml(message.getText()));
                            viewHolder.textViewMessageLeft.setMovementMethod(LinkMovementMethod.getInstance());
                            viewHolder.textViewMessageLeft.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.textViewMessageLeft.setVisibility(View.GONE);
                        }
                        viewHolder.tableLayoutMessageLeft.setVisibility(View.GONE);
                        viewHolder.imageViewMessageLeft.setVisibility(View.VISIBLE);
                        // A 50dp square converted to pixels for the current density; PictureUtils
                        // receives both the thumbnail view and its play overlay.
                        int height = PixelUtil.dpToPx(50);
                        int width = PixelUtil.dpToPx(50);
                        PictureUtils.displayContent(this.pictureLoader, firstMessageContent, height, width, viewHolder.imageViewMessageLeft, viewHolder.imageViewMessageLeftContentPlay);
                        viewHolder.imageViewMessageLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                try{
                                    // Opens the album with the contact and this message's content
                                    // list; a failing cast of the list or a failing show is
                                    // swallowed.
                                    AlbumDialogFragment.newInstance(selectedDialog.getOtherUser(), (ArrayList<Content>) message.getContents(), 0, 2).show(fm, "fragment_album");
                                }catch (Exception ex){}
                            }
                        });
                    }
                } else {
                    // No contents: the row is text only, with thumbnail, overlay and table row
                    // hidden, and blank text hides the text view too.
                    viewHolder.tableLayoutMessageLeft.setVisibility(View.GONE);
                    viewHolder.imageViewMessageLeft.setVisibility(View.GONE);
                    viewHolder.imageViewMessageLeftContentPlay.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {
                        viewHolder.textViewMessageLeft.setText(Html.fromHtml(message.getText()));
                        viewHolder.textViewMessageLeft.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.textViewMessageLeft.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.textViewMessageLeft.setVisibility(View.GONE);
                    }
                }


                // The id is known to be non-null from the check near the top; the match ignores
                // case, and only that one id loses the button.
                if(selectedDialog.getOtherUser().getPersistentId().equalsIgnoreCase("surveillance-reseau")){
                    // Hide incident reporting button for the system user
                    viewHolder.buttonWarning.setVisibility(View.GONE);
                }else {
                    // Manage incident reporting button
                    viewHolder.buttonWarning.setVisibility(View.VISIBLE);
                    viewHolder.buttonWarning.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MenuActivity) activity).recaptchaVerification(viewHolder.buttonWarning, null, false, false, true, message, selectedDialog.getOtherUser().getNickname());
                        }
                    });
                }

            }

        } else {
            // Right side: any sender other than the contact lands here, including a null sender
            // id, since equals(null) is false; the warning button never shows on these rows.
            viewHolder.relativeLayoutMessageLeft.setVisibility(View.GONE);
            viewHolder.buttonWarning.setVisibility(View.GONE);

            if (message.getPropertyMessageSendAuto() != null && message.getPropertyMessageSendAuto()) {
                viewHolder.relativeLayoutMessageRight.setVisibility(View.GONE);
                // Auto-sent own messages show no bubble and no date, because referenceDateTextView
                // stays null; the date is also cleared on the message object itself, which every
                // holder of that object will see.
                message.setDate(null);
            } else {

                viewHolder.relativeLayoutMessageRight.setVisibility(View.VISIBLE);

                referenceDateTextView = viewHolder.textViewMessageDateRight;

                // An own message without an id is drawn as a promotional card. Its first content
                // id holds a drawable resource id that picks the frame, the color, the image and
                // the tap action.
                if (message.getId() == null) {
                    viewHolder.relativeLayoutMessagePromo.setVisibility(View.VISIBLE);

                    // A missing or unmatched id gives a null frame and color 0, so the card shows
                    // without a background.
                    viewHolder.relativeLayoutMessagePromo.setBackground(getPromotionalMsgFrameBackground(message));
                    viewHolder.linearLayoutMessagePromo.setBackgroundColor(getPromotionalMsgDrawableBackground(message));
                    viewHolder.relativeLayoutMessageRight.setVisibility(View.GONE);
                    viewHolder.imageViewMessagePromo.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {

                        viewHolder.textViewMessagePromo.setText(Html.fromHtml(message.getText()));
                        viewHolder.textViewMessagePromo.setVisibility(View.VISIBLE);
                        if (message.getContents() != null && message.getContents().size() == 1 && message.getContents().get(0).getId() != null) {
                            // The content id is parsed as an int and loaded as a drawable, so it
                            // must be the numeric id of a drawable resource.
                            viewHolder.imageViewMessagePromo.setImageDrawable(ResourcesCompat.getDrawable(ChatApplication.getInstance().getResources(), Integer.parseInt(message.getContents().get(0).getId()), ChatApplication.getInstance().getTheme()));
                            viewHolder.imageViewMessagePromo.setVisibility(View.VISIBLE);

                        }
                    } else {
                        viewHolder.textViewMessagePromo.setVisibility(View.GONE);
                    }

                    viewHolder.relativeLayoutMessagePromo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String contentId = null;
                            // The tap rereads the first content id, so a card without contents, or
                            // with a non-positive id, does nothing when tapped.
                            if(message.getContents() != null && message.getContents().size()>0){
                                contentId = message.getContents().get(0).getId();
                            }
                            String subscribeId = null;
                            if (!TextUtils.isEmpty(contentId)) {
                                int promoMsgDrawableId = Integer.parseInt(contentId);
                                if (promoMsgDrawableId > 0) {
                                    // The FirebaseAnalytics instance comes from the hosting
                                    // MenuActivity.
                                    FirebaseAnalytics mFirebaseAnalytics = ((MenuActivity) activity).getFirebaseAnalytics();
                                    // Both priority variants and the plain tm drawable lead to
                                    // TM_SUBSCRIPTION_ID, voice leads to VOICE_SUBSCRIPTION_ID and
                                    // na to NA_SUBSCRIPTION_ID, each with its own analytics flag
                                    // set. Any other positive id leaves subscribeId null, and
                                    // subscribePackPremium then returns without acting.
                                    if(promoMsgDrawableId == R.drawable.tm_priority_promo_msg_en || promoMsgDrawableId == R.drawable.tm_priority_promo_msg_fr){
                                        // open priority offer Popup
                                        AnalyticsUtils.trackAdvantagesIncentive(mFirebaseAnalytics, false, true, false, false, false);
                                        subscribeId = ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID);
                                    }else if (promoMsgDrawableId == R.drawable.tm_promo_msg) {
                                        AnalyticsUtils.trackAdvantagesIncentive(mFirebaseAnalytics, false, false, true, false, false);
                                        subscribeId = ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID);
                                    } else if (promoMsgDrawableId == R.drawable.voice_promo_msg) {
                                        AnalyticsUtils.trackAdvantagesIncentive(mFirebaseAnalytics, true, false, false, false, false);
                                        subscribeId = ChatApplication.getInstance().getString(R.string.VOICE_SUBSCRIPTION_ID);
                                    } else if (promoMsgDrawableId == R.drawable.na_promo_msg) {
                                        AnalyticsUtils.trackAdvantagesIncentive(mFirebaseAnalytics, false, false, false, true, false);
                                        subscribeId = ChatApplication.getInstance().getString(R.string.NA_SUBSCRIPTION_ID);
                                    }
                                    subscribePackPremium(subscribeId);
                                }
                            }
                        }
                    });
                }
                else {
                    // Regular own message: it shows the current user's photo and follows the same
                    // first-content rules as the left side, but the album opens with the current
                    // user.
                    viewHolder.relativeLayoutMessageRight.setVisibility(View.VISIBLE);
                    viewHolder.textViewMessageRight.setVisibility(View.VISIBLE);
                    viewHolder.imageViewMessageRight.setVisibility(View.VISIBLE);
                    referenceDateTextView = viewHolder.textViewMessageDateRight;
                    this.displayProfilePicture(viewHolder.imageViewPhotoRight, this.manager.getUser());
                    if (message.getContents() != null && message.getContents().size() > 0) {
                        Content firstMessageContent = message.getContents().get(0);
                        if (firstMessageContent.getType() != null && firstMessageContent.getType().intValue() == 2) {
                            viewHolder.tableLayoutMessageRight.setVisibility(View.VISIBLE);
                            viewHolder.textViewMessageRight.setVisibility(View.GONE);
                            viewHolder.imageViewMessageRight.setVisibility(View.GONE);
                            viewHolder.imageViewMessageRightContentPlay.setVisibility(View.GONE);
                            viewHolder.imageViewPLayTableRowMessageRight.setVisibility(View.VISIBLE);
                            viewHolder.imageViewPLayTableRowMessageRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                    try{
                                        VoiceMessageDialogFragment.newInstance(message).show(fm, "fragment_voicemessage");
                                    }catch (Exception ex){}
                                }
                            });
                            if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {

                                try {
                                    // Same resource-name lookup as the left table row, falling
                                    // back to the raw text when no string matches.
                                    int stringResId = ChatApplication.getInstance().getResources().getIdentifier(message.getText(), "string", ChatApplication.getInstance().getPackageName());
                                    if (!TextUtils.isEmpty(ChatApplication.getInstance().getResources().getString(stringResId))) {
                                        viewHolder.textViewTableRowMessageRight.setText(this.activity.getResources().getString(stringResId));
                                    } else {
                                        viewHolder.textViewTableRowMessageRight.setText(message.getText());
                                    }
                                } catch (Exception ex) {
                                    viewHolder.textViewTableRowMessageRight.setText(message.getText());
                                }

                                viewHolder.textViewTableRowMessageRight.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.textViewTableRowMessageRight.setVisibility(View.GONE);
                            }
                        } else {
                            if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {

                                viewHolder.textViewMessageRight.setText(Html.fromHtml(message.getText()));
                                viewHolder.textViewMessageRight.setMovementMethod(LinkMovementMethod.getInstance());
                                viewHolder.textViewMessageRight.setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.textViewMessageRight.setVisibility(View.GONE);
                            }
                            viewHolder.tableLayoutMessageRight.setVisibility(View.GONE);
                            viewHolder.imageViewMessageRight.setVisibility(View.VISIBLE);
                            int height = PixelUtil.dpToPx(50);
                            int width = PixelUtil.dpToPx(50);
                            PictureUtils.displayContent(this.pictureLoader, firstMessageContent, height, width, viewHolder.imageViewMessageRight, viewHolder.imageViewMessageRightContentPlay);
                            viewHolder.imageViewMessageRight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                                    try{
                                        AlbumDialogFragment.newInstance(manager.getUser(), (ArrayList<Content>) message.getContents(), 0, 2).show(fm, "fragment_album");
                                    }catch (Exception ex){}
                                }
                            });
                        }
                    } else {
                        viewHolder.tableLayoutMessageRight.setVisibility(View.GONE);
                        viewHolder.imageViewMessageRight.setVisibility(View.GONE);
                        viewHolder.imageViewMessageRightContentPlay.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(message.getText()) && !TextUtils.isEmpty(message.getText().trim())) {

                            viewHolder.textViewMessageRight.setText(Html.fromHtml(message.getText()));
                            viewHolder.textViewMessageRight.setMovementMethod(LinkMovementMethod.getInstance());
                        } else {
                            viewHolder.textViewMessageRight.setVisibility(View.GONE);
                        }
                    }

                    // Read-state icons appear only for users holding either of the two
                    // subscriptions, and both are checked on every bind.
                    boolean pp = this.manager.isSubscribed(ChatApplication.getInstance().getString(R.string.PP_SUBSCRIPTION_ID));
                    boolean tm = this.manager.isSubscribed(ChatApplication.getInstance().getString(R.string.TM_SUBSCRIPTION_ID));

                    if (pp || tm) {
                        viewHolder.imageViewMessageState.setVisibility(View.VISIBLE);
                        // A null read flag counts as not read and gives the received icon.
                        if (message.getPropertyMessageStateRead() != null && message.getPropertyMessageStateRead()) {
                            // Every path that reaches this point has already set the table
                            // layout's visibility in this call. Type 2 content therefore uses the
                            // icon inside the table row, and any other content uses the standard
                            // icon.
                            if (viewHolder.tableLayoutMessageRight.getVisibility() == View.VISIBLE) {
                                viewHolder.imageViewMessageStateTableRowMessageRight.setVisibility(View.VISIBLE);
                                viewHolder.imageViewMessageState.setVisibility(View.GONE);
                                viewHolder.imageViewMessageStateTableRowMessageRight.setImageResource(R.drawable.msg_read);
                            } else {
                                viewHolder.imageViewMessageStateTableRowMessageRight.setVisibility(View.GONE);
                                viewHolder.imageViewMessageState.setVisibility(View.VISIBLE);
                                viewHolder.imageViewMessageState.setImageResource(R.drawable.msg_read);
                            }
                        } else {
                            if (viewHolder.tableLayoutMessageRight.getVisibility() == View.VISIBLE) {
                                viewHolder.imageViewMessageStateTableRowMessageRight.setVisibility(View.VISIBLE);
                                viewHolder.imageViewMessageState.setVisibility(View.GONE);
                                viewHolder.imageViewMessageStateTableRowMessageRight.setImageResource(R.drawable.msg_received);
                            } else {
                                viewHolder.imageViewMessageStateTableRowMessageRight.setVisibility(View.GONE);
                                viewHolder.imageViewMessageState.setVisibility(View.VISIBLE);
                                viewHolder.imageViewMessageState.setImageResource(R.drawable.msg_received);
                            }
                        }
                    } else {
                        // Without either subscription, the standard state icon is hidden.
                        viewHolder.imageViewMessageState.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Stays null only for own auto-sent messages; both date views were already hidden by the
        // reset at the top.
        if (referenceDateTextView != null) {
            convertDate(message.getDate(), referenceDateTextView);
        }

        return convertView;
    }

    /**
     * Does nothing for a null or empty id. An existing subscription shows an already-subscribed
     * alert; otherwise the advantages dialog opens for that id, and any failure to show it is
     * swallowed.
     */
    private void subscribePackPremium(String subscriptionId) {
        if (!TextUtils.isEmpty(subscriptionId)) {
            if (this.manager.isSubscribed(subscriptionId)) {
                ViewUtils.alert(this.activity.getResources().getString(R.string.adv_alreadysubscribed));
            } else {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                try{
                    AdvantagesDialogFragment.newInstance(subscriptionId).show(fm, "advantages_dialog");
                }catch (Exception ex){}

            }
        }
    }

    /**
     * Convert a message date in the correct time zone
     *
     * @param messageDate message date
     * @param dateTextView dateTextView to set
     */
    private void convertDate(Date messageDate, TextView dateTextView) {
        if (messageDate != null) {
            try {
                // The date is printed in the device's default zone, that wall-clock text is reread
                // as Paris time, and it is reprinted in the device zone, which shifts it by the
                // offset between the two. For example, 14:00 read as Paris time in winter (UTC+1)
                // becomes 08:00 on a device at UTC-5.
                SimpleDateFormat sourceDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = sourceDateFormat.format(messageDate);

                SimpleDateFormat fullSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                TimeZone tz = TimeZone.getTimeZone("Europe/Paris");
                TimeZone tzDevice = TimeZone.getDefault();
                fullSdf.setTimeZone(tz);
                Date parsedDate = fullSdf.parse(dateString);

                fullSdf.setTimeZone(tzDevice);
                String dateParse = fullSdf.format(parsedDate);

                Date currentDate = new Date();
                // Parsing in the default zone gives a Date whose instant matches the shifted wall
                // clock; it serves both the age check and the display.
                Date msgDate = sourceDateFormat.parse(dateParse);
                long difference = currentDate.getTime() - msgDate.getTime();
                // 1200000 ms is 20 minutes. A message younger than that, or one dated in the
                // future, which gives a negative difference, has its date hidden.
                long MaxDifference = 1200000;//20min
                if (difference >= MaxDifference) {
                    // We format the date in the US format if we are in the US language
                    SimpleDateFormat timeSdf;
                    SimpleDateFormat completeSdf;
                    // Locale.US.getLanguage() is "en", so any English language code picks the
                    // 12-hour patterns, such as 03:45 PM, while other languages get 15:45.
                    if (MobileUtils.getLanguage().equalsIgnoreCase(Locale.US.getLanguage())) {
                        timeSdf = new SimpleDateFormat("hh:mm a");
                        completeSdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                    } else {
                        timeSdf = new SimpleDateFormat("HH:mm");
                        completeSdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    }

                    // We keep only the time if the date is the same
                    Calendar currentDateCalendar = Calendar.getInstance();
                    Calendar messageDateCalendar = Calendar.getInstance();
                    messageDateCalendar.setTime(msgDate);
                    // Only the day of the year is compared. A different day shows the full
                    // pattern, such as MM/dd/yyyy hh:mm a for English, and the same day shows the
                    // time alone.
                    if (currentDateCalendar.get(Calendar.DAY_OF_YEAR) != messageDateCalendar.get(Calendar.DAY_OF_YEAR)) {
                        dateTextView.setText(completeSdf.format(msgDate));
                    } else {
                        dateTextView.setText(timeSdf.format(msgDate));
                    }
                    dateTextView.setVisibility(View.VISIBLE);
                } else {
                    dateTextView.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // Any parse or format failure hides the date.
                dateTextView.setVisibility(View.GONE);
            }
        } else {
            dateTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Display the circular photo of the user
     *
     * @param imageView ImageView to configure
     * @param user User to display the photo
     */
    private void displayProfilePicture(RoundedImageView imageView, User user) {
        // A null user leaves the view untouched. A user with a content gets a picture loaded at
        // 90dp, and a user without one gets an avatar unless they equal the manager's current
        // user, in which case the view keeps whatever it showed before.
        if (user != null) {
            if (user.getContent() != null) {
                int pictureSize = PixelUtil.dpToPx(90);
                UserUtils.updateProfilePictureImageView(user, pictureSize, this.pictureLoader, imageView);
            } else if(!user.equals(this.manager.getUser())) {
                UserUtils.updateProfileWithAvatarImageView(user, imageView);
            }
        }
    }

    /**
     * Parses the first content id as a drawable resource id and picks a frame: the three tm
     * drawables share one shape, while voice and na each have their own. A missing, non-positive
     * or unmatched id returns null, which clears the background when passed to setBackground; a
     * non-empty id must be numeric.
     */
    private Drawable getPromotionalMsgFrameBackground(Message msg) {
        String contentId = null;
        if(msg.getContents()!= null && msg.getContents().size()>0) {
            contentId = msg.getContents().get(0).getId();
        }

        if (!TextUtils.isEmpty(contentId)) {
            int promoMsgDrawableId = Integer.parseInt(contentId);
            if (promoMsgDrawableId > 0) {
                if (promoMsgDrawableId == R.drawable.tm_priority_promo_msg_en || promoMsgDrawableId == R.drawable.tm_priority_promo_msg_fr || promoMsgDrawableId == R.drawable.tm_promo_msg) {
                    return ChatApplication.getInstance().getDrawable(R.drawable.custom_shape_promotion_tm);
                } else if (promoMsgDrawableId == R.drawable.voice_promo_msg) {
                    return ChatApplication.getInstance().getDrawable(R.drawable.custom_shape_promotion_voice);
                } else if (promoMsgDrawableId == R.drawable.na_promo_msg) {
                    return ChatApplication.getInstance().getDrawable(R.drawable.custom_shape_promotion_na);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same id matching as getPromotionalMsgFrameBackground but returns a color int; it
     * returns 0 when nothing matches, which setBackgroundColor draws as fully transparent.
     */
    private int getPromotionalMsgDrawableBackground(Message message) {
        String contentId = null;
        if(message.getContents()!= null && message.getContents().size()>0) {
            contentId = message.getContents().get(0).getId();
        }
        if (!TextUtils.isEmpty(contentId)) {
            int promoMsgDrawableId = Integer.parseInt(contentId);
            if (promoMsgDrawableId > 0) {
                if (promoMsgDrawableId == R.drawable.tm_priority_promo_msg_en || promoMsgDrawableId == R.drawable.tm_priority_promo_msg_fr || promoMsgDrawableId == R.drawable.tm_promo_msg) {
                    return ChatApplication.getInstance().getResources().getColor(R.color.tm_price_background);
                } else if (promoMsgDrawableId == R.drawable.voice_promo_msg) {
                    return ChatApplication.getInstance().getResources().getColor(R.color.voice_price_background);
                } else if (promoMsgDrawableId == R.drawable.na_promo_msg) {
                    return ChatApplication.getInstance().getResources().getColor(R.color.na_price_background);
                }
            }
        }
        return 0;
    }

    /**
     * Holds the views of a chat list item
     */
    private static class ViewHolder {
        /**
         * Filled once per inflated row from the same-named ids in list_item_chat, then reused on
         * every rebind; the fields fall into left-bubble, promo and right-bubble groups.
         */
        RelativeLayout relativeLayoutMessageLeft;
        RelativeLayout relativeLayoutMessagePromo;
        LinearLayout linearLayoutMessagePromo;
        TextView textViewMessageLeft;
        TextView textViewMessagePromo;
        TextView textViewMessageDateLeft;
        TextView textViewMessageDateRight;
        /**
         * Shown only on non-automatic contact bubbles; it is INVISIBLE on contact info cards and
         * GONE on every right-side row.
         */
        Button buttonWarning;
        ImageView imageViewMessageLeft;
        ImageView imageViewMessageLeftContentPlay;
        ImageView imageViewMessagePromo;
        TableLayout tableLayoutMessageLeft;
        TextView textViewTableRowMessageLeft;
        ImageView imageViewPLayTableRowMessageLeft;
        RoundedImageView imageViewPhotoLeft;
        RelativeLayout relativeLayoutMessageRight;
        TextView textViewMessageRight;
        ImageView imageViewMessageRight;
        ImageView imageViewMessageRightContentPlay;
        /**
         * Standard read-state icon; imageViewMessageStateTableRowMessageRight takes its place
         * whenever the right table row is visible.
         */
        ImageView imageViewMessageState;
        TableLayout tableLayoutMessageRight;
        TextView textViewTableRowMessageRight;
        ImageView imageViewPLayTableRowMessageRight;
        ImageView imageViewMessageStateTableRowMessageRight;
        RoundedImageView imageViewPhotoRight;
    }
}
