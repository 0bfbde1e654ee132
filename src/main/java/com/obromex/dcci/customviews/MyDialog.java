/*
 * Builds a full-screen translucent dialog from a fixed layout and reports which of its two buttons
 * was pressed to a callback supplied by the caller. The constructor inflates the layout and looks
 * up both buttons once, so the visibility setters act on the views at once and work before or
 * after showing. Title, message, button labels and the cancel flag are only stored in fields until
 * showMyCustomDialog copies them into the views and shows the dialog, so those setters must be
 * called before it.
 */
package com.obromex.dcci.customviews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obromex.dcci.R;

public class MyDialog {

    /**
     * Class for showing custom alert.
     *
     */

    private Dialog dialog;
    private Context context;
    private String title;
    private String message;
    private String title_ok_btn;
    private String title_cancel_btn;
    private Button button_ok;
    private Button button_cancel;
    private MyDialogcall myDialogcall;
    /**
     * Defaults to true, so the back key can close the dialog; that path dismisses it without
     * calling ok() or cancel().
     */
    private boolean iscancel=true;


    /**
     * Constructor
     *
     * @param context
     * @param myDialogcall
     */
    public MyDialog(Context context, MyDialogcall myDialogcall) {
        this.context = context;
        this.myDialogcall = myDialogcall;
        this.dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.dialog.setContentView(R.layout.my_custom_dialog);
        button_ok = (Button) dialog.findViewById(R.id.btn_ok);
        button_cancel=(Button) dialog.findViewById(R.id.btn_cancel);
    }

    /**
     * Setter for title dialog
     *
     * @param title
     */

    public void setTitle(String title) {
        this.title = title;
    }
/**
     * Setter for message of dialog
     *
     * @param message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Setter for OK button title
     *
     * @param title_ok_btn
     */

    public void setTitle_ok_btn(String title_ok_btn) {
        this.title_ok_btn = title_ok_btn;
    }

    /**
     * Setter for Cancel button title
     *
     * @param title_cancel_btn
     */

    public void setTitle_cancel_btn(String title_cancel_btn) {
        this.title_cancel_btn = title_cancel_btn;
    }

    /**
     * Only stored here; it takes effect at the next showMyCustomDialog call.
     */
    public void setIscancel(boolean iscancel) {
        this.iscancel = iscancel;
    }

    /**
     * Method to show customised dialog
     */

    public void showMyCustomDialog() {

        TextView title1 = (TextView) dialog.findViewById(R.id.textView_title);
        TextView message1 = (TextView) dialog.findViewById(R.id.textview_dialog_message);

        // Any of these fields never set is still null when passed to setText.
        title1.setText(title);

        message1.setText(message);
        button_ok.setText(title_ok_btn);
        button_cancel.setText(title_cancel_btn);

        // The callback runs before dismiss, so the dialog is still showing while ok() or cancel()
        // executes.
        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogcall.ok();
                dialog.dismiss();
            }
        });

        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialogcall.cancel();
                dialog.dismiss();
            }
        });
        // A false flag leaves the two buttons as the only way to close the dialog.
        dialog.setCancelable(iscancel);
        dialog.show();
    }

    /**
     * Declaration for visibility of ok button
     *
     * @param visible
     */
    public void setOkButtonVisibility(boolean visible){
        if(visible){
            button_ok.setVisibility(View.VISIBLE);

        }else {
            button_ok.setVisibility(View.GONE);
        }
    }

    /**
     * Declaration for visibility of cancel button
     *
     * @param visible
     */
    public void setCancelButtonVisibility(boolean visible){
        if(visible){
            button_cancel.setVisibility(View.VISIBLE);

        }else {
            button_cancel.setVisibility(View.GONE);
        }
    }

    /**
     * The caller's hooks for the two buttons; each one is followed by dismissal of the dialog.
     */
    public interface MyDialogcall {

        void ok();

        void cancel();
    }


}
