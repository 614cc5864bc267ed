package com.m123.chat.android.library.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.adapter.ContactAdapter;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Dialog;
import com.m123.chat.android.library.bean.User;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.handler.SendMessageAutomaticHandler;
import com.m123.chat.android.library.listener.OnCustomItemClickListener;
import com.m123.chat.android.library.utils.AnalyticsUtils;
import com.m123.chat.android.library.utils.PictureUtils;
import com.m123.chat.android.library.utils.PixelUtil;
import com.m123.chat.android.library.utils.UserUtils;
import com.m123.chat.android.library.utils.ViewUtils;
import com.m123.chat.android.library.view.PictureLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fragment displaying the contact list for the current user (buddies or blocked users).
 * The type of contacts to display is set as a fragment param in
 * onCreate().
 */
public class ContactFragment extends Fragment implements OnCustomItemClickListener {
    private static final int MSG_TYPE_END_LOADING = 0;

    private WeakRefHandler weakRefHandler;

    private ContactAdapter contactAdapter;
    private ListView listViewContact;
    private TextView textViewNoContact;
    private ProgressBar progressBarWait;
    private ArrayList<User> listContact;
    private Manager manager;
    private PictureLoader pictureProfileLoader;
    private RelativeLayout relativeLayoutDelete;
    private LinearLayout linearLayoutItemSwipe;
    private Button buttonCancel;
    private Button buttonDelete;
    private TextView textViewCount;
    /**
     * -1 means no row is being swiped.
     */
    private int itemSwipePosition = -1;
    private int nbUserToDelete = 0;
    /**
     * Only one of long-click selection and swipe can be active at a time.
     */
    private enum Action {LONG_CLICK, SWIPE_ITEM, NO_ACTION}
    private Action actionInProgress = Action.NO_ACTION;
    private ReceiverMessage receiverMessage;
    private boolean isReceiverRegistered = false;

    /**
     * type of contact displayed by the fragment.
     * Buddies (0) / Blocked users (any other value).
     */
    private int typeContact;

    /**
     * Called to do initial creation of a fragment.
     * Set fragment arguments to get the type of contact to display (stored in local integer{@link #typeContact}).
     *
     * @param savedInstanceState Bundle containing a previous fragment state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = ChatApplication.getInstance().getManager();
        if (getArguments() != null)
            typeContact = getArguments().getInt("TYPE_CONTACT");
    }

    /**
     * Called to have the fragment instantiate its user interface view (find the right layout and call {@link #initComponents(ViewGroup)} and
     * {@link #initListView(ViewGroup)} for UI elements initialization).
     * Call {@link #loadContact()} to load all the contacts of the type specified (local field {@link #typeContact}).
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment.
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to. The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     *                           This value may be null.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     *                           This value will be null when the Fragment is first created.
     *
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false);
        initPictureLoader();
        initComponents(viewGroup);
        initListView(viewGroup);
        initHandler();
        onClickListener();
        loadContact();
        if (getActivity() != null) {
            ((MenuActivity) getActivity()).incrCounterAction();
        }
        return viewGroup;
    }

    /**
     * Creates an instance of the PictureLoader class , for profile pictures loading.
     */
    private void initPictureLoader() {
        if (getActivity() != null) {
            pictureProfileLoader = PictureLoader.getInstance(getActivity());
        }
    }

    /**
     * Initializes UI elements.
     *
     * @param viewGroup <code>ViewGroup</code> instance containing all UI elements for the activity.
     */
    private void initComponents(ViewGroup viewGroup) {
        relativeLayoutDelete = (RelativeLayout) viewGroup.findViewById(R.id.relativeLayoutDelete);
        buttonDelete = (Button) viewGroup.findViewById(R.id.buttonDelete);
        buttonCancel = (Button) viewGroup.findViewById(R.id.buttonCancel);
        textViewCount = (TextView) viewGroup.findViewById(R.id.textViewCount);
        textViewNoContact = (TextView) viewGroup.findViewById(R.id.textViewNoContact);
        progressBarWait = (ProgressBar) viewGroup.findViewById(R.id.progressBarWait);

        // Apply the type face
        ArrayList<TextView> listTextView = new ArrayList<>();
        listTextView.add(textViewNoContact);
        listTextView.add(textViewCount);
        ViewUtils.updateTypeFace(listTextView);
        listTextView.clear();
    }

    /**
     * Initializes the listview for the contact list, and sets its touch, long click
     * and click listeners.
     *
     * @param viewGroup <code>ViewGroup</code> instance containing all UI elements for the activity.
     */
    private void initListView(ViewGroup viewGroup) {
        listViewContact = (ListView) viewGroup.findViewById(R.id.listViewContact);

        final SwipeDetector swipeDetector = new SwipeDetector();
        listViewContact.setOnTouchListener(swipeDetector);

        listViewContact.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Returning false when a swipe was detected leaves the event unconsumed, so the
                // swipe is not turned into a selection.
                if (swipeDetector.swipeNotDetected()) {
                    // Start the long click selection and update the view
                    startLongClickAction();
                    updateSelectedItem(position);
                } else {
                    return false;
                }

                return true;
            }
        });

        listViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {

                ArrayList<Dialog> listDialog = new ArrayList<Dialog>();
                Dialog dialog;
                for (User user : listContact)
                {
                    dialog = manager.getDialog(user);
                    if (dialog != null)
                        listDialog.add(dialog);
                }

                ChatPagerFragment chatPagerFragment = ChatPagerFragment.newInstance(listDialog, position, 10, "PROFILE");

                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    if (!chatPagerFragment.isAdded()) { // make sure the fragment is not already added
                        // commit throws IllegalStateException once the activity state is saved.
                        // The fallback commits allowing state loss and adds the pager without
                        // hiding this fragment.
                        try {
                            fragmentManager.beginTransaction().hide(ContactFragment.this).add(R.id.content_frame, chatPagerFragment).addToBackStack(null).commit();
                        } catch (IllegalStateException exception) {
                            fragmentManager.beginTransaction().add(R.id.content_frame, chatPagerFragment).addToBackStack(null).commitAllowingStateLoss();
                        }
                        if (getActivity() != null) {
                            ((MenuActivity) getActivity()).incrCounterAction();
                        }

                    }
                }
            }
        });
    }

    /**
     * Create an instance of the static class WeakRefHandler,
     * to get the result of contact loading back to the fragment UI thread.
     */
    private void initHandler() {
        // The handler survives a recreated view. It is only retargeted to this fragment instead of
        // being replaced.
        if (weakRefHandler == null)
            weakRefHandler = new WeakRefHandler(this);
        else {
            weakRefHandler.setTarget(this);
        }
    }

    /**
     * Load all the contacts of the type specified (local field {@link #typeContact}).
     * Goes through the list of contacts, and only adds non-null users with a nickname in the new list for the adapter (in the view, {@link #listViewContact}).
     * Send a message to the {@link #weakRefHandler} with message type {@link #MSG_TYPE_END_LOADING} to notify
     * the view that the user loading is complete.
     */
    private void loadContact() {
        // Launch the thread
        ViewUtils.activeProgressBar(progressBarWait, true);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                ArrayList<User> listLoaded = new ArrayList<User>();
                try {
                    // This runs on a background thread. A new list is filled here (empty when no
                    // results exist) and updateView puts it in listContact on the UI thread. Users
                    // with a null nickname are skipped. Connected users are inserted at index 0, so
                    // they come first in reverse source order: [A on, B off, C on] gives [C, A, B].
                    ArrayList<User> listTmp = manager.getContacts(ContactFragment.this.typeContact);
                    if (listTmp != null && listTmp.size() > 0) {
                        for (User u : listTmp) {
                            if (u != null && u.getNickname() != null) {
                                // Connected users are put first, each user is cloned
                                if (u.getConnected())
                                    listLoaded.add(0, (User) u.clone());
                                else
                                    listLoaded.add((User) u.clone());
                            }
                        }
                        // Load user's avatar in memory
                        PictureUtils.preLoadProfilePicture(pictureProfileLoader, listLoaded, PixelUtil.dpToPx(90));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.arg1 = MSG_TYPE_END_LOADING;
                msg.obj = listLoaded;
                // The message is posted to the main-looper handler, so updateView touches the
                // views on the UI thread.
                weakRefHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Called when the message passed to the handler's thread contains a removed user
     * or when the results of contact loading are ready.
     * Checks {@link Message#what} to update the list of contact in
     * the adapter depending on the returned user.
     *
     * @param msg The message to parse (never null).
     */
    private void updateView(Message msg) {
        // Removal replies carry what = 999011 for the buddy list or 999012 for the blocked list,
        // the codes this fragment passes to manager.removeContact. Any other what value skips
        // straight to the end-of-loading check below.
        if ((msg.what > 0) && (msg.what == 999011 || msg.what == 999012))
        {
            User userToRemove = (User)msg.obj;
            // Entries are matched with equals, so every entry equal to the removed user is
            // dropped, not just the first. An exception from the iterator ends the scan, as the
            // iterator cannot move on after it.
            Iterator<User> it = listContact.iterator();
            while (it.hasNext()) {
                try {
                    User u = it.next();
                    if (u != null && u.equals(userToRemove)) {
                        it.remove();
                    }
                } catch (Exception e) {
                    break;
                }
            }
            if (contactAdapter != null)
                contactAdapter.notifyDataSetChanged();

            // Send a message to the removed user if it has been blocked
            if (msg.what == 999012 && userToRemove != null) {
                SendMessageAutomaticHandler sendMessageAutomaticHandler = new SendMessageAutomaticHandler(manager);
                String textToSend = ChatApplication.getInstance().getResources().getString(R.string.messageChatRemovedBlocked).replace("{pseudo}", UserUtils.getPseudoToDisplay(manager.getUser().getNickname())).replace("{app_name}", ChatApplication.getInstance().getString(R.string.app_name));
                manager.sendMessage(sendMessageAutomaticHandler, textToSend, userToRemove);
            }

            // In long-click mode each reply counts down nbUserToDelete, which stopLongClickAction
            // sets before sending requests. Only the reply that arrives at a count of 1 or less
            // hides the delete bar, leaves the mode and reloads. With 3 selected, the first two
            // replies bring the count to 2 and then 1, and the third reloads.
            if(actionInProgress == Action.LONG_CLICK) {
                if (nbUserToDelete > 1) {
                    nbUserToDelete--;
                } else {
                    relativeLayoutDelete.setVisibility(View.GONE);
                    actionInProgress = Action.NO_ACTION;
                    nbUserToDelete = 0;
                    loadContact();
                }
            }
            else
            {
               // Outside long-click mode the list is reloaded only once no row is still marked for
               // swipe deletion. A reload therefore waits until every open swipe on the list has
               // been resolved.
               boolean noSwipePending = true;
               for(User user : listContact) {
                   if (user != null && user.isSelectedForDeletionBySwipe()) {
                       noSwipePending = false;
                       break;
                   }
               }
                if (noSwipePending) {
                    loadContact();
                }
            }

            ViewUtils.activeProgressBar(progressBarWait, false);
        }
        // MSG_TYPE_END_LOADING is 0, the value the loader thread puts in arg1.
        if (msg.arg1 == MSG_TYPE_END_LOADING) {
            // Only the loader's message carries a list (a removal reply carries the user).
            if (msg.obj instanceof ArrayList)
                listContact = (ArrayList<User>) msg.obj;
            ViewUtils.activeProgressBar(progressBarWait, false);
            if (listContact == null || listContact.size() == 0) {
                textViewNoContact.setText(typeContact == 0 ? ChatApplication.getInstance().getString(R.string.contactNoBuddy) : ChatApplication.getInstance().getString(R.string.contactNoBlocked));
                textViewNoContact.setVisibility(View.VISIBLE);
                listViewContact.setVisibility(View.GONE);
            } else {
                // A new observer and a new adapter are made for each end-of-loading message.
                // initializeAdapter runs at once and again on ON_CREATE, which the lifecycle
                // replays when the observer is added. The started flag keeps it to a single
                // adapter per observer.
                AddAdapterListener addAdapterListener = new AddAdapterListener();
                addAdapterListener.initializeAdapter();
                 getLifecycle().addObserver(addAdapterListener);
            }
        }

    }

    /**
     * Manage on delete and on cancel long click.
     * <li>delete contact and update the View,</li>
     * <li>cancel long click without delete contact, and update the View.</li>
     */
    private void onClickListener () {
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopLongClickAction(true);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                stopLongClickAction(false);
            }
        });
    }

    /**
     * Delete a contact selected by a swipe.
     * @param view The clicked view.
     * @param position The view position of the contact to delete.
     */
    @Override
    public void OnDeleteItemClick(View view, int position) {
        // Only a row marked by swipe can be deleted from its own button. The reply code depends on
        // typeContact, as in the long-click path.
        if (listContact.get(position) != null && listContact.get(position).isSelectedForDeletionBySwipe()) {
            ViewUtils.activeProgressBar(progressBarWait, true);
            manager.removeContact(typeContact, listContact.get(position), weakRefHandler, typeContact == 0 ? 999011 : 999012);
            if (getActivity() != null) {
                ((MenuActivity) getActivity()).incrCounterAction();
            }
        }

    }

    /**
     * Tracks the screen view, refreshes the manager, registers the broadcast receiver
     * and lets the activity display its rating dialog and interstitial.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            AnalyticsUtils.trackScreenView(((MenuActivity)getActivity()).getFirebaseAnalytics(), "Contacts", getClass().getSimpleName());
        // The manager is fetched again on every resume, not only in onCreate.
        manager = ChatApplication.getInstance().getManager();
        registerReceiver();
        if (getActivity() != null) {
            ((MenuActivity)getActivity()).isRatingDialogReady();
            ((MenuActivity)getActivity()).displayInterstitial();
        }
    }

    /**
     * Unregisters the broadcast receiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    /**
     * Register the broadcast receiver for contact adding and removing events
     */
    private void registerReceiver() {
        // The flag keeps a second resume from registering twice. One receiver serves both filters,
        // and a single unregister call removes both.
        if (getActivity() != null && !isReceiverRegistered) {
            receiverMessage = new ContactFragment.ReceiverMessage();
            getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.AddContactEvent"));
            getActivity().registerReceiver(receiverMessage, new IntentFilter("com.m123.chat.android.library.RemoveContactEvent"));
            isReceiverRegistered = true;
        }
    }

    /**
     * Unregister the broadcast receiver
     */
    private void unregisterReceiver() {
        // The flag is cleared only when unregistering succeeds. IllegalArgumentException, raised
        // when the receiver is not registered, is only logged.
        if (isReceiverRegistered && receiverMessage != null && getActivity() != null) {
            try {
                getActivity().unregisterReceiver(receiverMessage);
                isReceiverRegistered = false;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Representing receiver class for AddContactEvent and RemoveContactEvent
     */
    public class ReceiverMessage extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                boolean update = false;
                // Both the add and the remove event trigger a full reload of the list.
                if (intent.getAction().equals("com.m123.chat.android.library.AddContactEvent") || intent.getAction().equals("com.m123.chat.android.library.RemoveContactEvent")) {
                    update = true;
                }
                if (update) {
                   loadContact();
                }
            }
        }
    }

    /**
     *  Updates the number of selected users.
     * @param position The view position of the contact to update.
     */
    private void updateSelectedItem(int position) {
        // Update the selected positions state when the rows are clicked
        if (listContact != null && position < listContact.size() && listContact.get(position) != null) {
            listContact.get(position).setSelectedForDeletionByLongClick(true);
        }
        countNbUserToDelete();
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Counts the number of selected users.
     */
    private void countNbUserToDelete() {
        int count = 0;
        for(User user : listContact) {
            if (user != null && user.isSelectedForDeletionByLongClick()) {
                count++;
            }
        }
        textViewCount.setText(ChatApplication.getInstance().getResources().getString(R.string.selected,count));
    }

    /**
     * Actions to be performed after long click and before exiting the long click action.
     */
    private void startLongClickAction() {
        // Long-click mode starts only from NO_ACTION, which keeps it and a swipe from running at
        // the same time.
        if (actionInProgress == Action.NO_ACTION) {
            actionInProgress = Action.LONG_CLICK;
            // Display relativeLayoutDelete
            relativeLayoutDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Actions to be performed after exiting the long click action.
     * @param confirm If true delete contact, cancel long click if false.
     */
    private void stopLongClickAction(Boolean confirm) {
        // User must be in long click action to be stopped
        if(actionInProgress == Action.LONG_CLICK) {

            if (confirm) {
                // Delete user from listContact
                ViewUtils.activeProgressBar(progressBarWait, true);
                // The selected users are collected first so that the full count is known before
                // any removal request goes out.
                ArrayList<User> list = new ArrayList<>();
                for(User user : listContact) {
                    if (user != null && user.isSelectedForDeletionByLongClick()) {
                        list.add(user);
                    }
                }

                // The countdown in updateView relies on this count. With nothing selected no
                // request is sent, and the mode and the delete bar stay as they are.
                nbUserToDelete = list.size();

                for (User user : list) {
                    manager.removeContact(typeContact, user, weakRefHandler, typeContact == 0 ? 999011 : 999012);
                    if (getActivity() != null)
                        ((MenuActivity) getActivity()).incrCounterAction();
                }
            } else {
                // Cancel clears every long-click mark, refreshes the rows and leaves long-click
                // mode.
                for (User user : listContact) {
                    if (user != null) {
                     user.setSelectedForDeletionByLongClick(false);
                    }
                }
                // Updates the view
                if (contactAdapter != null)
                    contactAdapter.notifyDataSetChanged();
                relativeLayoutDelete.setVisibility(View.GONE);
                actionInProgress = Action.NO_ACTION;
            }
        }
    }

    /**
     * Actions to be performed after swipe item and before exiting the swipe.
     * @param position The view position of the contact selected.
     * @param linearLayout The view of the contact selected on ListView.
     */
    private void startSwipeAction(int position, LinearLayout linearLayout) {

        if (actionInProgress == Action.NO_ACTION) {
            actionInProgress = Action.SWIPE_ITEM;
            itemSwipePosition = position;
            linearLayoutItemSwipe = linearLayout;
        }
    }

    /**
     * Actions to be performed after exiting the swipe action.
     */
    private void stopSwipeAction() {
        if(actionInProgress == Action.SWIPE_ITEM) {
            actionInProgress = Action.NO_ACTION;
            itemSwipePosition = -1;
            linearLayoutItemSwipe = null;
        }
    }

    /**
     * Enum used for detecting swipe direction.
     */
    public enum  SwipeAction {
        /**
         * Swipe to the right.
         */
        LR,
        /**
         * Swipe to the left.
         */
        RL,
        /**
         * No swipe detected.
         */
        None
    }

    /**
     * Use for swipe detection.
     */
    public class SwipeDetector implements View.OnTouchListener {

        /**
         * Swipe distance, computed from the screen width.
         */
        private int MAX_SWIPE = 0;

        /**
         * Stores the last swipe action.
         */
        private SwipeAction mSwipeDetected = SwipeAction.None;
        float deltaX = 0;
        float deltaY = 0;
        private float downX, downY;

        /**
         * Returns if there is or not a swipe.
         * @return if there is or not a swipe
         */
        boolean swipeNotDetected(){
            // The long-click listener refuses a long press while a swipe has been seen since the
            // last down event.
            return mSwipeDetected == SwipeAction.None;
        }

        /**
         * Change x position.
         * @param view The view to transform.
         * @param value The new x position.
         */
        private void swipe(View view, int value) {
            // Change the margin of the view
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // The left and right margins get opposite values so the row shifts sideways without
            // changing its width.
            layoutParams.rightMargin = -value;
            layoutParams.leftMargin = value;
            view.setLayoutParams(layoutParams);
        }

        /**
         * Performs a animation.
         * @param item The view to animate.
         * @param width The target left margin of the item.
         */
        private void swipeAnimation(View item, int width) {

            if (item != null) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();

                // Animate the layout margins of the item to the target value
                ValueAnimator valueAnimator = ValueAnimator.ofInt(params.rightMargin, -width);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.rightMargin = (int) animation.getAnimatedValue();
                        item.requestLayout();
                    }
                });
                valueAnimator.setDuration(300);

                ValueAnimator valueAnimator2 = ValueAnimator.ofInt(params.leftMargin, width);
                valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        params.leftMargin = (int) animation.getAnimatedValue();
                        item.requestLayout();
                    }
                });
                valueAnimator2.setDuration(300);
                AnimatorSet set = new AnimatorSet();
                // Both margins animate together over 300 ms. The adapter is refreshed at the end
                // so the rows redraw with their new state.
                set.play(valueAnimator).with(valueAnimator2);
                set.start();
                set.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Updates the view
                        contactAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        }

        public boolean onTouch(View v, MotionEvent event) {

            // Determining the view size if the MAX_SWIPE has not been calculated yet
            if (MAX_SWIPE == 0 && getActivity() != null) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    Display display = wm.getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    MAX_SWIPE = size.x > 0 ? size.x : 1500;
                }
            }

            // Getting the view under the pointer
            int position = listViewContact.pointToPosition((int) event.getX(), (int) event.getY());
            // ListView only holds children for visible rows, so the child index is the adapter
            // position minus the first visible position. Out-of-range indexes give a null child,
            // which the next check handles.
            View view = listViewContact.getChildAt(position -
                    listViewContact.getFirstVisiblePosition());

            // Return if the view on which the event was triggered is null
            if (view == null || position >= listContact.size()) {
                return false;
            }
            User user = listContact.get(position);

            // Return if the user has been selected for deletion by long click
            // or by swipe action
            if (user == null || user.getNickname() == null || user.isSelectedForDeletionByLongClick() || user.isSelectedForDeletionBySwipe()) {
                return false;
            }

            switch (event.getAction()) {

                // Temporary save gesture pointer to detect swipe left or right
                case MotionEvent.ACTION_DOWN: {
                    // The down point is remembered and the swipe state reset. Returning false lets
                    // the ListView still detect clicks and long clicks.
                    downX = event.getX();
                    downY = event.getY();
                    mSwipeDetected = SwipeAction.None;
                    return false;
                }
                case MotionEvent.ACTION_UP: {

                    float upX = event.getX();
                    deltaX = downX - upX;

                    // If action detects swipe, change layout
                    if (actionInProgress == Action.SWIPE_ITEM) {

                        // Minimum swipe distance to change layout
                        if (Math.abs(deltaX) >= 200) {
                            listContact.get(position).setSelectedForDeletionBySwipe(true);

                            // Given the 200 px check, this holds for any right swipe and for a
                            // left swipe while the fragment is attached.
                            if (deltaX < 0 || (deltaX > 0 && getActivity() != null) ) {
                                mSwipeDetected = deltaX < 0 ? SwipeAction.LR : SwipeAction.RL;

                                // Moving the item out of the screen on one side
                                int width = deltaX < 0 ? MAX_SWIPE : -MAX_SWIPE;

                                swipeAnimation(linearLayoutItemSwipe, width);
                                // stopSwipeAction nulls linearLayoutItemSwipe, so it must come
                                // after swipeAnimation has been handed the view. In the reverse
                                // order swipeAnimation gets null and does nothing.
                                stopSwipeAction();

                                Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

                                // Display Cancel
                                Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
                                buttonCancel.setAnimation(alphaAnimation);
                                buttonCancel.setVisibility(View.VISIBLE);

                                // Display Delete
                                Button buttonDelete = (Button) view.findViewById(R.id.buttonDelete);
                                buttonDelete.setAnimation(alphaAnimation);
                                buttonDelete.setVisibility(View.VISIBLE);

                                return true;
                            }
                        }

                        // Cancel the swipe action
                        swipeAnimation(linearLayoutItemSwipe, 0);
                        stopSwipeAction();

                        Animation alphaAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);

                        // Cancel button
                        Button buttonCancel = (Button) view.findViewById(R.id.buttonCancel);
                        buttonCancel.setAnimation(alphaAnimation);
                        buttonCancel.setVisibility(View.GONE);

                        // Delete button
                        Button buttonDelete = (Button) view.findViewById(R.id.buttonDelete);
                        buttonDelete.setAnimation(alphaAnimation);
                        buttonDelete.setVisibility(View.GONE);

                        return true;
                    }

                    return false;
                }

                // Detect swipe movement
                case MotionEvent.ACTION_MOVE: {

                    float upX = event.getX();
                    float upY = event.getY();

                    deltaX = downX - upX;
                    deltaY = downY - upY;

                    // Long click in progress or swipe value not sufficient
                    if ((actionInProgress == Action.LONG_CLICK) || Math.abs(deltaX) < 30 || Math.abs(deltaY) >= 30) {
                        return false;
                    }

                    // Perform swipe action
                    LinearLayout lyItem = (LinearLayout) view.findViewById(R.id.linearLayoutItem);
                    // startSwipeAction takes effect only from NO_ACTION, so the first row to pass
                    // the thresholds owns the swipe. Moves over other rows do not shift any
                    // layout.
                    startSwipeAction(position, lyItem);

                    if (deltaX > 0 || deltaX < 0) {
                        mSwipeDetected = deltaX < 0 ? SwipeAction.LR : SwipeAction.RL;

                        // Change layout if swipe is detected
                        if (actionInProgress == Action.SWIPE_ITEM && itemSwipePosition == position) {
                            // deltaX is down minus current x, so dragging right by 50 px gives
                            // deltaX -50 and a left margin of +50.
                            swipe(linearLayoutItemSwipe, -(int)deltaX);
                        }
                        return true;
                    }

                    return false;
                }
            }
            return false;
        }

    }

    class AddAdapterListener implements LifecycleObserver {

        private boolean started = false;

        @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
        void onCreate() {
            initializeAdapter();
        }

        void initializeAdapter() {

            // The adapter is created only once per observer, and only when the fragment is at
            // least CREATED.
            if (!started && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                started = true;

                textViewNoContact.setVisibility(View.GONE);
                listViewContact.setVisibility(View.VISIBLE);
                contactAdapter = new ContactAdapter(listContact, getActivity(), manager, pictureProfileLoader, ContactFragment.this);
                listViewContact.setAdapter(contactAdapter);
                if (contactAdapter != null)
                    contactAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Handler used to get the result of contact loading back to the fragment UI thread.
     * As the handler keeps a reference to the fragment in the constructor, a memory leak will
     * occur as long as the message queue has pending messages. Using a static class and encapsulating the {@link Handler} with a weak reference will
     * prevent memory leak.
     */
    private static class WeakRefHandler extends Handler {

        private WeakReference<ContactFragment> weakReference;

        /**
         * Create a new handler using {@link Looper#getMainLooper()}.
         *
         * @param contactFragment <code>ContactFragment</code> instance.
         */
        private WeakRefHandler(ContactFragment contactFragment) {
            // Bound to the main looper so that messages sent from the loader thread are handled on
            // the UI thread.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(contactFragment);
        }

        /**
         * The old reference is cleared before the new one is set, so messages always reach the
         * most recent target.
         */
        private void setTarget(ContactFragment contactFragment) {
            weakReference.clear();
            weakReference = new WeakReference<>(contactFragment);
        }

        /**
         * The given handler {@link Message} is delivered to the fragment view.
         *
         * @param msg the message to send to the fragment UI thread.
         */
        @Override
        public void handleMessage(Message msg) {
            ContactFragment contactFragment = weakReference.get();
            if (contactFragment != null)
                contactFragment.updateView(msg);
        }
    }
}
