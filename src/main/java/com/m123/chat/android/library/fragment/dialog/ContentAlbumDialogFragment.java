/*
 * Shows a three-option dialog for one album item, read from the fragment arguments: set it as the
 * profile picture (offered only for type 0), move it to the other album status, or delete it after
 * a confirmation. Each chosen action disables the option rows, shows the progress bar and runs its
 * Manager call on a new thread. That thread posts a Message, whose arg1 names the outcome, to a
 * handler bound to the main looper. The handler holds the fragment only weakly and passes the
 * Message to updateView. updateView re-enables the rows, then either broadcasts an event,
 * dismisses and bumps the host MenuActivity's counter, or shows an error alert.
 */
package com.m123.chat.android.library.fragment.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;
import com.m123.chat.android.library.application.ChatApplication;
import com.m123.chat.android.library.bean.Content;
import com.m123.chat.android.library.business.Manager;
import com.m123.chat.android.library.utils.DialogUtils;
import com.m123.chat.android.library.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class ContentAlbumDialogFragment extends DialogFragment {

    /**
     * Taken from the application in onCreate and called only from the worker threads started by
     * the three actions.
     */
    private Manager manager;
    /**
     * Created once per fragment instance by initHandler and kept when the view is rebuilt, so
     * messages already posted still reach the fragment.
     */
    private WeakRefHandler weakRefHandler;
    /**
     * Both values come from the arguments written by newInstance; the broadcasts in updateView
     * send them back out under the same keys.
     */
    private Content content;
    private int contentStatus;

    /**
     * Outcome codes carried in Message.arg1. Codes 1 to 3 are successes with no payload; code 4
     * carries its alert text in Message.obj.
     */
    private static final int MSG_TYPE_DECLARE_CONTENT_AS_PICTURE_PROFILE = 1;
    private static final int MSG_TYPE_MOVE_CONTENT_IN_OTHER_ALBUM = 2;
    private static final int MSG_TYPE_DELETE_CONTENT_ALBUM = 3;
    private static final int MSG_TYPE_TOAST_ERROR = 4;

    /**
     * These four views are assigned in initComponents and toggled together by
     * setVisibilityAndEnableView while a call is running.
     */
    private ProgressBar progressBarWait;
    private RelativeLayout relativeLayoutContentAlbumDialog1;
    private RelativeLayout relativeLayoutContentAlbumDialog2;
    private RelativeLayout relativeLayoutContentAlbumDialog3;

    public ContentAlbumDialogFragment() {
    }

    /**
     * The bundle keys here must match those read in onCreate. Without these arguments content
     * stays null, and initComponents would then stop at content.getType().
     */
    public static ContentAlbumDialogFragment newInstance(Content content,
                                                         int contentStatus) {
        ContentAlbumDialogFragment fragment = new ContentAlbumDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("BUNDLE_DATA_ALBUM_CONTENT", content);
        args.putInt("BUNDLE_DATA_ALBUM_CONTENT_STATUS", contentStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.content = getArguments().getParcelable(
                    "BUNDLE_DATA_ALBUM_CONTENT");
            this.contentStatus = getArguments().getInt(
                    "BUNDLE_DATA_ALBUM_CONTENT_STATUS");
        }
        // The manager is fetched here rather than in the constructor because the application
        // instance is only needed once the fragment is created.
        manager = ChatApplication.getInstance().getManager();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        try {
            // The no-title feature has to be requested before the dialog's content is set, which
            // is why this runs before the layout is inflated and returned.
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().requestFeature(
                        Window.FEATURE_NO_TITLE);
            }
        } catch (NullPointerException e) {
            // nothing in this case
        }
        View v = inflater.inflate(
                R.layout.dialog_fragment_content_album,
                container);
        // Order matters here. initComponents assigns the row fields that onClickListener then
        // uses, and initHandler must run before any click can start a worker that posts to
        // getHandler().
        initComponents(v);
        initHandler();
        onClickListener();
        return v;
    }

    private void initComponents(View v) {

        TextView textViewContentAlbumDialogTitle = (TextView) v
                .findViewById(R.id.textViewContentAlbumDialogTitle);
        TextView textViewContentAlbumDialog1 = (TextView) v
                .findViewById(R.id.textViewContentAlbumDialog1);
        TextView textViewContentAlbumDialog2 = (TextView) v
                .findViewById(R.id.textViewContentAlbumDialog2);
        TextView textViewContentAlbumDialog3 = (TextView) v
                .findViewById(R.id.textViewContentAlbumDialog3);

        relativeLayoutContentAlbumDialog1 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutContentAlbumDialog1);
        relativeLayoutContentAlbumDialog2 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutContentAlbumDialog2);
        relativeLayoutContentAlbumDialog3 = (RelativeLayout) v
                .findViewById(R.id.relativeLayoutContentAlbumDialog3);

        View viewContentAlbumDialog1 = v
                .findViewById(R.id.viewContentAlbumDialog1);

        progressBarWait = v.findViewById(R.id.progressBarWait);

        // Only type 0 offers the profile-picture option. For any other type, both that row and its
        // divider are hidden.
        //Photo or video ?
        if (content.getType() == 0) {
            textViewContentAlbumDialogTitle.setText(Html.fromHtml(ChatApplication
                    .getInstance().getString(
                            R.string.textViewContentPhotoAlbumTitle)));
            textViewContentAlbumDialog1.setText(ChatApplication.getInstance()
                    .getString(R.string.textViewMoveContentPhotoAsPictureProfile));
            relativeLayoutContentAlbumDialog1.setVisibility(View.VISIBLE);
            viewContentAlbumDialog1.setVisibility(View.VISIBLE);
        } else {
            textViewContentAlbumDialogTitle.setText(Html.fromHtml(ChatApplication
                    .getInstance().getString(
                            R.string.textViewContentVideoAlbumTitle)));
            relativeLayoutContentAlbumDialog1.setVisibility(View.GONE);
            viewContentAlbumDialog1.setVisibility(View.GONE);
        }

        //private or public album ?
        if (this.contentStatus == 2) {
            textViewContentAlbumDialog2.setText(ChatApplication.getInstance()
                    .getString(R.string.textViewMoveContentInPrivateAlbum));
        } else {
            textViewContentAlbumDialog2.setText(ChatApplication.getInstance()
                    .getString(R.string.textViewMoveContentInPublicAlbum));
        }

        textViewContentAlbumDialog3.setText(ChatApplication.getInstance()
                .getString(R.string.textViewContentAlbumDelete));

        // The list exists only so that ViewUtils.updateTypeFace can style the four texts in one
        // call; it is cleared right afterwards.
        ArrayList<TextView> textViews = new ArrayList<>(Arrays.asList(
                textViewContentAlbumDialogTitle, textViewContentAlbumDialog1,
                textViewContentAlbumDialog2, textViewContentAlbumDialog3));
        ViewUtils.updateTypeFace(textViews);
        textViews.clear();
    }

    private void onClickListener() {

        // This listener is set even when row 1 is GONE for non-zero types, but a hidden row cannot
        // be clicked.
        relativeLayoutContentAlbumDialog1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declareContentToPictureProfile();
            }
        });

        relativeLayoutContentAlbumDialog2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveContentInOtherAlbum();
            }
        });

        // Unlike the other two rows, delete does not start work at once; it only opens a
        // confirmation dialog.
        relativeLayoutContentAlbumDialog3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogDeleteContentAlbum();
            }
        });
    }

    private void showDialogDeleteContentAlbum() {
        String title = getString(R.string.textViewContentAlbumDelete);
        String message;
        // The confirmation text follows the same type test as initComponents: type 0 gets the
        // photo text, and every other type gets the video text.
        if (content.getType() == 0)
            message = getString(R.string.textViewContentPhotoAlbumDeleteConfirm);
        else
            message = getString(R.string.textViewContentVideoAlbumDeleteConfirm);
        String negativeButtonText = getString(R.string.dialogDeletePictureProfileNo);
        String positiveButtonText = getString(R.string.dialogDeletePictureProfileYes);

        DialogInterface.OnClickListener dialogNoListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling does nothing else, so the option rows stay enabled and no call is
                // made.
                dialog.cancel();
            }
        };

        DialogInterface.OnClickListener dialogYesListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // deleteContentAlbum only starts a thread and returns. The confirmation closes at
                // once while the progress bar runs in this fragment.
                deleteContentAlbum();
                dialog.cancel();
            }
        };
        // Without an attached activity no confirmation is shown. Since nothing has started yet,
        // the rows stay enabled.
        if (getActivity() == null)
            return;
        AlertDialog alertDialog = DialogUtils.createStandardAlertDialog(getActivity(), title, message, positiveButtonText, dialogYesListener, negativeButtonText, dialogNoListener, false);
        if (alertDialog != null)
            alertDialog.show();
    }

    /**
     * Passing true disables all three rows and activates the progress bar; passing false reverses
     * both. Every branch of updateView calls it with false, so each started action unlocks the
     * rows once a message arrives.
     */
    private void setVisibilityAndEnableView(boolean work) {

        ArrayList<RelativeLayout> relativeLayouts = new ArrayList<>(Arrays.asList(relativeLayoutContentAlbumDialog1, relativeLayoutContentAlbumDialog2, relativeLayoutContentAlbumDialog3));
        ViewUtils.setEnabled(relativeLayouts, !work);

        ViewUtils.activeProgressBar(progressBarWait, work);
    }

    private void deleteContentAlbum() {
        // The rows are disabled before the thread starts, so a second tap cannot launch a parallel
        // call on the same content.
        setVisibilityAndEnableView(true);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Runs off the UI thread. An exception is printed and shown as a failure.
                    manager.removeContentAlbum(content);
                    Message msg = new Message();
                    msg.arg1 = MSG_TYPE_DELETE_CONTENT_ALBUM;
                    // getHandler() is null only if initHandler has not run. In that case the
                    // message is dropped and the rows stay disabled.
                    if (getHandler() != null)
                        getHandler().sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure();
                }
            }
        }).start();
    }

    private void declareContentToPictureProfile() {
        setVisibilityAndEnableView(true);

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The Manager call blocks, which is why it runs off the UI thread. Its integer
                    // result selects the outcome in the switch below.
                    int result = manager.declareContentToPictureProfile(content);
                    String message = "";
                    // The result is mapped to a message text. For example, 0 leaves message empty,
                    // which means success; 4003 gives the uploadPictureAlreadyModeration text; any
                    // other value, such as 1, gives the httpFailure text.
                    switch (result) {
                        case 0:
                            break;
                        case 4003:
                            message = ChatApplication.getInstance().getString(R.string.uploadPictureAlreadyModeration);
                            break;
                        default:
                            message = ChatApplication.getInstance().getString(R.string.httpFailure);
                            break;
                    }

                    Message msg = new Message();
                    // An empty message is the only success signal. A non-empty one is sent as an
                    // alert instead of the success code.
                    if (!TextUtils.isEmpty(message)) {
                        msg.obj = message;
                        msg.arg1 = MSG_TYPE_TOAST_ERROR;
                    } else {
                        msg.arg1 = MSG_TYPE_DECLARE_CONTENT_AS_PICTURE_PROFILE;
                    }

                    if (getHandler() != null)
                        getHandler().sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure();
                }
            }
        }).start();
    }

    private void moveContentInOtherAlbum() {
        setVisibilityAndEnableView(true);

        final int newContentStatus;
        //Change content status from private status to public status or vice versa
        if (contentStatus == 1)
            newContentStatus = 2;
        else
            newContentStatus = 1;

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // newContentStatus is final so the anonymous Runnable can capture it. The
                    // field contentStatus itself is never changed.
                    manager.moveContentAlbum(content, newContentStatus);
                    Message msg = new Message();
                    msg.arg1 = MSG_TYPE_MOVE_CONTENT_IN_OTHER_ALBUM;
                    if (getHandler() != null)
                        getHandler().sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                    sendFailure();
                }
            }
        }).start();
    }

    /**
     * Sent from a worker thread whose call failed: the options unlock and the failure is shown.
     */
    private void sendFailure() {
        // Shared by the catch blocks of all three workers. It sends the same httpFailure text as
        // an unknown result code, so updateView re-enables the rows and shows the alert.
        Message msg = new Message();
        msg.obj = ChatApplication.getInstance().getString(R.string.httpFailure);
        msg.arg1 = MSG_TYPE_TOAST_ERROR;
        if (getHandler() != null)
            getHandler().sendMessage(msg);
    }

    /**
     * onCreateView can run again on the same fragment instance. Re-pointing the existing handler
     * keeps messages posted by a still-running worker deliverable to this fragment.
     */
    private void initHandler() {
        if (weakRefHandler == null)
            weakRefHandler = new WeakRefHandler(this);
        else
            weakRefHandler.setTarget(this);
    }

    /**
     * This method runs on the main thread, because WeakRefHandler is bound to the main looper, so
     * it may touch views. A msg.arg1 matching no code is ignored.
     */
    private void updateView(Message msg) {
        if (msg != null) {
            Intent intentBroadcast;
            switch (msg.arg1) {
                case MSG_TYPE_DECLARE_CONTENT_AS_PICTURE_PROFILE:
                    setVisibilityAndEnableView(false);
                    intentBroadcast = new Intent(
                            "com.m123.chat.android.library.PictureProfileUploadEvent");
                    // The profile event is sent with no extras, while the move and delete events
                    // below carry the content and its status.
                    if (getActivity() != null)
                        getActivity().sendBroadcast(intentBroadcast);

                    try {
                        // Any exception from dismiss is ignored, so the counter step below still
                        // runs.
                        dismiss();
                    } catch (Exception e) {
                    }

                    // The cast requires the host activity to be a MenuActivity. The counter is
                    // bumped only after a successful action, never after an error.
                    if (getActivity() != null)
                        ((MenuActivity) getActivity()).incrCounterAction();

                    break;
                case MSG_TYPE_MOVE_CONTENT_IN_OTHER_ALBUM:
                    setVisibilityAndEnableView(false);
                    intentBroadcast = new Intent(
                            "com.m123.chat.android.library.ContentAlbumMoveEvent");

                    Bundle moveExtras = new Bundle();
                    moveExtras.putParcelable("BUNDLE_DATA_ALBUM_CONTENT",
                            content);
                    // This is the status the dialog opened with, not the newContentStatus that was
                    // sent to the manager.
                    moveExtras.putInt(
                            "BUNDLE_DATA_ALBUM_CONTENT_STATUS",
                            contentStatus);

                    intentBroadcast.putExtras(moveExtras);
                    if (getActivity() != null)
                        getActivity().sendBroadcast(intentBroadcast);

                    try {
                        dismiss();
                    } catch (Exception e) {
                    }

                    if (getActivity() != null)
                        ((MenuActivity) getActivity()).incrCounterAction();
                    break;
                case MSG_TYPE_DELETE_CONTENT_ALBUM:
                    setVisibilityAndEnableView(false);
                    intentBroadcast = new Intent(
                            "com.m123.chat.android.library.ContentAlbumDeleteEvent");

                    Bundle deleteExtras = new Bundle();
                    deleteExtras.putParcelable("BUNDLE_DATA_ALBUM_CONTENT",
                            content);
                    deleteExtras.putInt(
                            "BUNDLE_DATA_ALBUM_CONTENT_STATUS",
                            contentStatus);

                    intentBroadcast.putExtras(deleteExtras);
                    if (getActivity() != null)
                        getActivity().sendBroadcast(intentBroadcast);

                    try {
                        dismiss();
                    } catch (Exception e) {
                    }

                    if (getActivity() != null)
                        ((MenuActivity) getActivity()).incrCounterAction();
                    break;
                case MSG_TYPE_TOAST_ERROR:
                    setVisibilityAndEnableView(false);
                    // msg.obj is always a String here, set either by sendFailure or by the
                    // non-empty message branch in declareContentToPictureProfile.
                    ViewUtils.alert((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * The field is returned with its Handler type, so the workers can only send messages to it and
     * cannot call setTarget.
     */
    private Handler getHandler() {
        return weakRefHandler;
    }

    /**
     * The handler is a static nested class, so it has no implicit reference to the fragment. A
     * worker thread that is still queued or running therefore does not keep a closed dialog in
     * memory.
     */
    private static class WeakRefHandler extends Handler {

        private WeakReference<ContentAlbumDialogFragment> weakReference;

        private WeakRefHandler(ContentAlbumDialogFragment fragment) {
            // Binding to the main looper makes handleMessage run on the UI thread, whichever
            // worker thread called sendMessage.
            super(Looper.getMainLooper());
            this.weakReference = new WeakReference<>(fragment);
        }

        private void setTarget(ContentAlbumDialogFragment fragment) {
            // The old reference is cleared before it is replaced, so only the current fragment
            // instance can receive updates.
            this.weakReference.clear();
            this.weakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may be gone once the dialog is closed
            ContentAlbumDialogFragment fragment = weakReference.get();
            // A null result means the fragment has been collected. The message is then dropped
            // without any view update.
            if (fragment != null)
                fragment.updateView(msg);
        }
    }
}
