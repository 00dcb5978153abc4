package com.sonyericsson.walkmate.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sonyericsson.walkmate.activity.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * This class makes something like we can have between a "dialog" activity and
 * the androids "AlertDialog".
 */
public class PopUpDialog extends AlertDialog {
    @SuppressWarnings("javadoc")
    protected PopUpDialog(final Context context) {
        super(context);

    }

    @SuppressWarnings("javadoc")
    protected PopUpDialog(final Context context, final boolean cancelable,
            final OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressWarnings("javadoc")
    protected PopUpDialog(final Context context, final int theme) {
        super(context, theme);
    }

    /**
     * Handles the message loop for our buttons.
     */
    private static final class ButtonHandler extends Handler {
        public static final int MSG_DIALOG = 1;

        private static final int MSG_DISMISS_DIALOG = 2;

        /**
         * A weak reference, so queued messages do not keep the dialog alive; get() can return null
         * once the dialog is collected.
         */
        private final WeakReference<DialogInterface> mDialog;

        public ButtonHandler(final DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {

            case MSG_DIALOG:
                ((OnClickListener) msg.obj).onClick(mDialog.get(), msg.arg1);
                break;

            case MSG_DISMISS_DIALOG:
                ((DialogInterface) msg.obj).dismiss();
                break;
            default:
                // Only the two message codes above are posted by this class.
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * AlertDialogs builder class. Overrides some methods to allow a View to be
     * used.
     * 
     */
    public static class PopUpBuilder extends AlertDialog.Builder {

        /**
         * To listen for clicks on the buttons of the dialog.
         */
        private final ButtonClickListener mButtonClick;

        private final Context mContext;

        /**
         * Handles all the click messages.
         */
        private Handler mButtonHandler;

        /**
         * The OnClick listener from one of the buttons in the dialog.
         */
        private OnClickListener mOnClickListener;

        /**
         * The Message from one of the buttons in the dialog.
         */
        private Message mButtonMessage;

        /**
         * Message fields.
         */
        private TextView mMessage;

        /**
         * All the buttons contained in the view.
         */
        private List<Button> mButtonList;

        /**
         * Each dialog MUST only have one contentView which we will retrieve
         * when the user sets it by a layout id.
         */
        private View mView;

        public PopUpBuilder(final Context context) {
            super(context);
            mContext = context;
            mButtonClick = new ButtonClickListener();
        }

        /**
         * Creates the dialog and its window.
         */
        @Override
        public AlertDialog create() {
            // The click message is built here from the listener set at this moment, so setButton
            // calls made after create() do not change which listener runs.
            AlertDialog dialog = super.create();

            mButtonHandler = new ButtonHandler(dialog);
            mButtonClick.mDialogInterface = dialog;
            // A Handler constructed without a Looper binds to the thread calling create(), so
            // button callbacks run on that thread.
            mButtonMessage = mButtonHandler.obtainMessage(ButtonHandler.MSG_DIALOG, mOnClickListener);
            return dialog;
        }

        /**
         * Sets up all the buttons in the Alert Dialog view. You can have 1 up
         * to X buttons
         * 
         * @param buttonId
         *            The resource id of the button in the view.
         * @param textId
         *            The resource id of the text to display in the button.
         * @param listener
         *            The OnClickListener for the button.
         * @return This Builder object to allow for chaining of calls to set
         *         methods.
         */
        public AlertDialog.Builder setButton(final int buttonId, final int textId,
                final OnClickListener listener) {
            // Only one listener is kept, and the last setButton wins. It is shared by all buttons,
            // which are told apart by the view id passed as "which".
            mOnClickListener = listener;
            // Buttons are wired only after setView(int) has created the list; otherwise the
            // listener is stored but no button is hooked up.
            if (mButtonList != null) {
                Button button = (Button) mView.findViewById(buttonId);
                button.setText(textId);
                button.setOnClickListener(mButtonClick);
                mButtonList.add(button);
            }

            return this;
        }

        /**
         * Set the Message to display in the alert dialog window.
         * 
         * @param textId
         *            The resource id of the text to display in the TextView.
         * @return This builder object to allow for the chaining of calls to set
         *         methods.
         */
        @Override
        public AlertDialog.Builder setMessage(final int textId) {
            // Requires setView(int) first; mMessage is null until then, and this line throws.
            mMessage.setText(textId);
            return this;
        }

        /**
         * Set the Message to display in the alert dialog window.
         * 
         * @param message
         *            The text to display in the TextView.
         * @return This builder object to allow for the chaining of calls to set
         *         methods.
         */
        public AlertDialog.Builder setMessage(final String message) {
            mMessage.setText(message);
            return this;
        }

        /**
         * Set the view resource to use as the body of the dialog.
         * 
         * @param layoutResId
         *            The layout resource id of the view to use as the body of
         *            the dialog.
         * @return This builder object to allow for the chaining of calls to set
         *         methods.
         */
        @Override
        public AlertDialog.Builder setView(final int layoutResId) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's root layout parameters are not applied.
            mView = li.inflate(layoutResId, null);
            mMessage = (TextView) mView.findViewById(R.id.update_text);
            mButtonList = new ArrayList<Button>();
            // Passes the inflated view to the inherited setView(View) overload.
            return setView(mView);

        }

        /**
         * Returns the contentView defined in {@code mView}.
         *
         * @return the content view of the dialog.
         */
        public View getView() {
            return mView;
        }

        /**
         * Listens for clicks on the buttons of the dialog.
         */
        private class ButtonClickListener implements android.view.View.OnClickListener {

            public DialogInterface mDialogInterface;

            @Override
            public void onClick(final View v) {
                Message m = null;

                // Only buttons added through setButton send a click message, but the dismiss below
                // is posted for any click.
                if (mButtonList.contains(v) && (mButtonMessage != null)) {
                    // A copy is taken because a Message can be sent only once, and the template is
                    // reused for every click.
                    m = Message.obtain(mButtonMessage);
                    // The button's view id reaches the listener as its "which" argument.
                    m.arg1 = v.getId();
                }

                /*
                 * Post a message so we dismiss the dialog and display the
                 * message
                 */
                if (m != null) {
                    // The click is queued ahead of the dismiss on the same handler, so the
                    // listener runs before the dialog closes.
                    m.sendToTarget();
                }
                // Dismiss the dialog
                mButtonHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, mDialogInterface)
                        .sendToTarget();

            }
        }
    }
}
