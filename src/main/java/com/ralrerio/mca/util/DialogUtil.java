/*
 * Builds and shows modal dialogs for the app's alerts and confirmations and reports button clicks
 * to a DialogListener. showDialog maps one of the KEY_ constants to a preset title, message and
 * button labels from resources, while showCustomDialog takes those texts from the caller. Both
 * fill the same custom layout and hide any part whose text is empty. showSimpleDialog uses the
 * support AlertDialog builder instead. Each method returns the dialog it showed so the caller can
 * close it later.
 */
package com.ralrerio.mca.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.ralrerio.mca.R;
import com.ralrerio.mca.listener.DialogListener;

public class DialogUtil {

    /**
     * Keys accepted by showDialog; 1 and 2 have no case in its switch.
     */
    public static final int KEY_DIALOG_ERROR_NETWORK = 0;
    public static final int KEY_DIALOG_ERROR_NETWORK_LOGOUT = 1;
    public static final int KEY_DIALOG_ERROR_NETWORK_REQUEST = 2;
    public static final int KEY_DIALOG_WRONG_LOGIC = 3;
    public static final int KEY_DIALOG_CONFIRM_EXIT_APP = 4;
    public static final int KEY_DIALOG_CONFIRM_ACTIVE_SERVICE = 5;
    public static final int KEY_DIALOG_CONFIRM_DE_ACTIVE_SERVICE = 6;
    public static final int KEY_DIALOG_CONFIRM_LOGOUT = 7;
    public static final int KEY_DIALOG_SENT_ACTIVE_MESSAGE_SUCCESS_CHARGE = 8;
    public static final int KEY_DIALOG_SENT_ACTIVE_MESSAGE_SUCCESS_NOT_CHARGE = 9;
    public static final int KEY_DIALOG_SENT_ACTIVE_MESSAGE_NUMBER_EXIST = 10;
    public static final int KEY_DIALOG_SENT_ACTIVE_MESSAGE_NOT_ENOUGH_MONEY = 11;
    public static final int KEY_DIALOG_SENT_ACTIVE_MESSAGE_FAILED = 12;
    public static final int KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_SUCCESS = 13;
    public static final int KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_FAILED = 14;
    public static final int KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_NUMBER_NOT_EXIST = 15;
    public static final int KEY_DIALOG_SUGGEST_ACTIVE_SERVICE = 16;
    public static final int KEY_DIALOG_CONFIRM_DELETE_HISTORY = 17;

    /**
     * Builds a new dialog on each call, so showing the same key twice stacks two dialogs; the
     * caller keeps the returned reference to close it.
     */
    public static Dialog showDialog(Context context, int key, String message, boolean isShowPositiveButton,
                                    final DialogListener dialogListener) {
        // requestWindowFeature must be called before setContentView, which is why the title bar is
        // removed first.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_custom);
        // Neither an outside touch nor the back key closes this dialog, so when at least one
        // button is visible, the buttons are the only way out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Full screen width, with the height following the content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // These IDs must exist in layout_dialog_custom; otherwise findViewById returns null and
        // the setText and setVisibility calls below throw.
        TextView textTitle = dialog.findViewById(R.id.text_dialog_custom_title);
        TextView textMessage = dialog.findViewById(R.id.text_dialog_custom_message);
        TextView textButtonPositive = dialog.findViewById(R.id.text_button_dialog_custom_positive);
        TextView textButtonNegative = dialog.findViewById(R.id.text_button_dialog_custom_negative);
        MaterialRippleLayout buttonNegative = dialog.findViewById(R.id.button_dialog_custom_negative);
        MaterialRippleLayout buttonPositive = dialog.findViewById(R.id.button_dialog_custom_positive);

        // An empty string means the part stays hidden. A key with no matching case, such as
        // KEY_DIALOG_ERROR_NETWORK_LOGOUT, leaves all four empty, so there is no title and no
        // button, only a non-null message is shown, and the caller must dismiss the returned
        // dialog.
        String title = "";
        String showMessage = "";
        String buttonPositiveValue = "";
        String buttonNegativeValue = "";

        switch (key) {
            // Two-button network alert whose positive label is the settings text; what that button
            // does is up to the listener.
            case KEY_DIALOG_ERROR_NETWORK:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_error_network);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_setting);
                buttonNegativeValue = context.getResources().getString(R.string.dialog_button_cancel);
                break;

            // No preset message here, so callers of this key supply the text through message, or
            // the message line is hidden.
            case KEY_DIALOG_CONFIRM_ACTIVE_SERVICE:
                title = context.getResources().getString(R.string.dialog_title_alert);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_register);
                buttonNegativeValue = context.getResources().getString(R.string.dialog_button_close);
                break;

            // The exit, deactivation and logout confirmations use two buttons, with the action
            // label on the positive side.
            case KEY_DIALOG_CONFIRM_EXIT_APP:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_confirm_exit_app);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_exit);
                buttonNegativeValue = context.getResources().getString(R.string.dialog_button_cancel);
                break;

            case KEY_DIALOG_CONFIRM_DE_ACTIVE_SERVICE:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_confirm_de_active_service);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_agree);
                buttonNegativeValue = context.getResources().getString(R.string.dialog_button_close);
                break;
            case KEY_DIALOG_CONFIRM_LOGOUT:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_confirm_log_out);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_log_out);
                buttonNegativeValue = context.getResources().getString(R.string.dialog_button_close);
                break;
            // From here through KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_NUMBER_NOT_EXIST each result has
            // a single positive button; the explicit empty negative label hides the other.
            case KEY_DIALOG_WRONG_LOGIC:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_lost_info);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_agree);
                buttonNegativeValue = "";
                break;
            case KEY_DIALOG_SENT_ACTIVE_MESSAGE_SUCCESS_CHARGE:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_active_success);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;
            case KEY_DIALOG_SENT_ACTIVE_MESSAGE_SUCCESS_NOT_CHARGE:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_active_success_not_charge);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;
            case KEY_DIALOG_SENT_ACTIVE_MESSAGE_NUMBER_EXIST:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_active_success_number_exist);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;
            case KEY_DIALOG_SENT_ACTIVE_MESSAGE_NOT_ENOUGH_MONEY:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_active_not_enough_money);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;
            case KEY_DIALOG_SENT_ACTIVE_MESSAGE_FAILED:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_active_failed);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;

            case KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_SUCCESS:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_de_active_success);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;
            case KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_FAILED:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_de_active_failed);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;
            case KEY_DIALOG_SENT_DE_ACTIVE_MESSAGE_NUMBER_NOT_EXIST:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_send_message_de_active_number_not_exist);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_close);
                buttonNegativeValue = "";
                break;
            // The suggest and delete-history prompts go back to two buttons, with the negative one
            // labelled close.
            case KEY_DIALOG_SUGGEST_ACTIVE_SERVICE:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_suggest_active_service);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_register);
                buttonNegativeValue = context.getResources().getString(R.string.dialog_button_close);
                break;
            case KEY_DIALOG_CONFIRM_DELETE_HISTORY:
                title = context.getResources().getString(R.string.dialog_title_alert);
                showMessage = context.getResources().getString(R.string.dialog_info_confirm_delete_history);
                buttonPositiveValue = context.getResources().getString(R.string.dialog_button_delete);
                buttonNegativeValue = context.getResources().getString(R.string.dialog_button_close);
                break;
        }

        // Any non-null message replaces the preset one for every key. Even an empty string
        // replaces it, which hides the message line; pass null to keep the preset text.
        if (message != null)
            showMessage = message;

        // Every handled key sets the alert title, so the title is hidden only for unmatched keys
        // or an empty resource string.
        if (title.length() != 0)
            textTitle.setText(title);
        else
            textTitle.setVisibility(View.GONE);

        if (showMessage.length() != 0)
            textMessage.setText(showMessage);
        else
            textMessage.setVisibility(View.GONE);

        // dialogListener is called only from a visible button, so null is accepted when both
        // labels are empty; otherwise it throws a NullPointerException at click time.
        if (buttonNegativeValue.length() == 0)
            buttonNegative.setVisibility(View.GONE);
        else {
            textButtonNegative.setText(buttonNegativeValue);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closed.
                    dialog.dismiss();
                    dialogListener.onClickNegativeButton();
                }
            };
            buttonNegative.setOnClickListener(listener);
        }
        if (buttonPositiveValue.length() == 0)
            buttonPositive.setVisibility(View.GONE);
        else {
            textButtonPositive.setText(buttonPositiveValue);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialogListener.onClickPositiveButton();
                }
            };
            buttonPositive.setOnClickListener(listener);
        }

        // Any exception from show is printed and swallowed, and the dialog is still returned even
        // if it was never shown.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    /**
     * Same layout and click handling as showDialog, but all four texts come from the caller; none
     * may be null because length() is called on each.
     */
    public static Dialog showCustomDialog(Context context, String title, String message, String positiveButton,
                                          String negativeButton, final DialogListener dialogListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_custom);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView textTitle = dialog.findViewById(R.id.text_dialog_custom_title);
        TextView textMessage = dialog.findViewById(R.id.text_dialog_custom_message);
        TextView textButtonPositive = dialog.findViewById(R.id.text_button_dialog_custom_positive);
        TextView textButtonNegative = dialog.findViewById(R.id.text_button_dialog_custom_negative);
        MaterialRippleLayout buttonNegative = dialog.findViewById(R.id.button_dialog_custom_negative);
        MaterialRippleLayout buttonPositive = dialog.findViewById(R.id.button_dialog_custom_positive);


        // An empty title falls back to the alert title, so the hiding branch below runs only if
        // that resource string is empty too.
        if (title.length() == 0)
            title = context.getResources().getString(R.string.dialog_title_alert);

        if (title.length() != 0)
            textTitle.setText(title);
        else
            textTitle.setVisibility(View.GONE);

        // An empty message, negative label or positive label hides that part; for example,
        // positiveButton "OK" with negativeButton "" gives a single-button dialog.
        if (message.length() != 0)
            textMessage.setText(message);
        else
            textMessage.setVisibility(View.GONE);

        if (negativeButton.length() == 0)
            buttonNegative.setVisibility(View.GONE);
        else {
            textButtonNegative.setText(negativeButton);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialogListener.onClickNegativeButton();
                }
            };
            buttonNegative.setOnClickListener(listener);
        }
        if (positiveButton.length() == 0)
            buttonPositive.setVisibility(View.GONE);
        else {
            textButtonPositive.setText(positiveButton);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialogListener.onClickPositiveButton();
                }
            };
            buttonPositive.setOnClickListener(listener);
        }
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }
    /**
     * Uses the stock support AlertDialog instead of the custom layout and leaves it cancelable, so
     * the back key closes it without calling either listener method.
     */
    public static AlertDialog showSimpleDialog(Context context, String title, String message, String success, String failed, final DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here the listener runs before dismiss, the reverse of the order in the
                        // custom dialogs.
                        listener.onClickPositiveButton();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(failed, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickNegativeButton();
                        dialog.dismiss();
                    }
                });
        // builder.show() creates the dialog, shows it and returns it in one step.
        return builder.show();
    }
}
