/*
 * Last screen of the listing update: it collects the submitter's name, designation, mobile and
 * email, and sends them with the company and key-personnel values carried in the arguments.
 * getBundleValue copies the arguments into fields, submitValue validates the form, setJsonObject
 * builds one JSON object, and sendUpdateList posts it with WebServiceCall. Only a response whose
 * "error" flag is false clears the back stack and shows HomeFragment. An error flag, a bad
 * response or a network failure shows a toast and leaves the user on this screen. The arguments
 * must be set before the view is created.
 */
package com.obromex.dcci.fragments;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.obromex.dcci.R;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateListing3Fragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Button buttonSubmit, buttonBack;
    private Bundle bundle;
    /**
     * Company values come only from the arguments and are passed through without any editing here.
     */
    private String companyName, phone, fax, box, city, contactPerson, companyEmail, website;
    private String namePerson1, telephonePerson1, mobilePerson1, emailPerson1;
    private String namePerson2, telephonePerson2, mobilePerson2, emailPerson2;
    private String namePerson3, telephonePerson3, mobilePerson3, emailPerson3;
    /**
     * Submitter values are read from the form each time Submit is pressed.
     */
    private String name, designation, mobile, email;
    private EditText editTextName, editTextDesignation, editTextMobile, editTextEmail;
    private TextView tvTitle;
    private ImageView img_logo;
    /**
     * Unlike the other fields, these two never hold null, so the JSON body always contains groupno
     * and serno.
     */
    private String groupNo = "", serNo = "";

    public UpdateListing3Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_update_listing3, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        initViews();
        initListeners();
        getBundleValue();
        return rootView;
    }

    private void initViews() {

        editTextName = (EditText) rootView.findViewById(R.id.editTextName);
        editTextDesignation = (EditText) rootView.findViewById(R.id.editTextDesignation);
        editTextMobile = (EditText) rootView.findViewById(R.id.editTextMobile);
        editTextEmail = (EditText) rootView.findViewById(R.id.editTextEmail);

        buttonBack = (Button) rootView.findViewById(R.id.buttonSubmittedBack);
        buttonSubmit = (Button) rootView.findViewById(R.id.buttonSubmit);
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        tvTitle.setText("Update Listing");
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);
        tvTitle.setVisibility(View.VISIBLE);
        img_logo.setVisibility(View.GONE);
    }

    private void initListeners() {
        buttonBack.setOnClickListener(this);
        buttonSubmit.setOnClickListener(this);
    }

    /**
     * bundle is used without a null check, so this fragment relies on setArguments having been
     * called; a missing key simply gives null.
     */
    private void getBundleValue() {
        bundle = this.getArguments();

        companyName = bundle.getString("companyname");
        phone = bundle.getString("phone");
        fax = bundle.getString("fax");
        box = bundle.getString("box");
        city = bundle.getString("city");
        contactPerson = bundle.getString("contactperson");
        companyEmail = bundle.getString("email");
        website = bundle.getString("website");

        namePerson1 = bundle.getString("key_personnel_name_0");
        telephonePerson1 = bundle.getString("key_personnel_phone_0");
        mobilePerson1 = bundle.getString("key_personnel_mobile_0");
        emailPerson1 = bundle.getString("key_personnel_email_0");

        namePerson2 = bundle.getString("key_personnel_name_1");
        telephonePerson2 = bundle.getString("key_personnel_phone_1");
        mobilePerson2 = bundle.getString("key_personnel_mobile_1");
        emailPerson2 = bundle.getString("key_personnel_email_1");

        namePerson3 = bundle.getString("key_personnel_name_2");
        telephonePerson3 = bundle.getString("key_personnel_phone_2");
        mobilePerson3 = bundle.getString("key_personnel_mobile_2");
        emailPerson3 = bundle.getString("key_personnel_email_2_");

        // Example: arguments without "serno" give serNo "", which is still sent as "serno": "".
        if (bundle.getString("groupno") != null) {
            groupNo = bundle.getString("groupno");
        } else {
            groupNo = "";
        }

        if (bundle.getString("serno") != null) {
            serNo = bundle.getString("serno");
        } else {
            serNo = "";
        }

    }

    @Override
    public void onClick(View view) {
        if (buttonSubmit == view) {
            submitValue();
        }
        if (view == buttonBack) {
            getActivity().onBackPressed();
        }
    }

    /**
     * All four submitter fields are required and checked in order; the first failure shows one
     * toast and nothing is sent.
     */
    private void submitValue() {

        name = editTextName.getText().toString();
        designation = editTextDesignation.getText().toString();
        mobile = editTextMobile.getText().toString();
        email = editTextEmail.getText().toString();

        if (name.length() == 0) {
            editTextName.setHintTextColor(Color.RED);
            editTextName.setFocusable(true);
            Toast.makeText(getActivity(), "Please enter name.", Toast.LENGTH_SHORT).show();
        } else if (designation.length() == 0) {
            editTextDesignation.setHintTextColor(Color.RED);
            editTextDesignation.setFocusable(true);
            Toast.makeText(getActivity(), "Please enter designation.", Toast.LENGTH_SHORT).show();
        } else if (mobile.length() == 0) {
            editTextMobile.setHintTextColor(Color.RED);
            editTextMobile.setFocusable(true);
            Toast.makeText(getActivity(), "Please enter mobile number.", Toast.LENGTH_SHORT).show();
        } else if (email.length() == 0) {
            editTextEmail.setHintTextColor(Color.RED);
            editTextEmail.setFocusable(true);
            Toast.makeText(getActivity(), "Please enter email.", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidEmail(email)) {
            // The invalid text is cleared so that the red hint is actually visible, which the
            // empty-field checks above get for free.
            editTextEmail.setText("");
            editTextEmail.setHintTextColor(Color.RED);
            editTextEmail.setFocusable(true);
            Toast.makeText(getActivity(), "Please enter valid email address.", Toast.LENGTH_SHORT).show();
        } else {

            // This is the only route to a network request.
            setJsonObject();
        }
    }

    /**
     * Some keys differ from the argument keys: contactperson is sent as contactname, and the
     * company email goes under email while the submitter's goes under submitter_email. For
     * org.json, putting a null value removes the key, so any value missing from the arguments is
     * left out of the body rather than sent as null. A JSONException only prints a stack trace and
     * sends nothing.
     */
    private void setJsonObject() {
        JSONObject myObject = new JSONObject();
        try {
            myObject.put("companyname", companyName);
            myObject.put("phone", phone);
            myObject.put("fax", fax);
            myObject.put("box", box);
            myObject.put("city", city);
            myObject.put("contactname", contactPerson);
            myObject.put("email", companyEmail);
            myObject.put("website", website);

            myObject.put("key_personnel_name_0", namePerson1);
            myObject.put("key_personnel_phone_0", telephonePerson1);
            myObject.put("key_personnel_mobile_0", mobilePerson1);
            myObject.put("key_personnel_email_0", emailPerson1);

            myObject.put("key_personnel_name_1", namePerson2);
            myObject.put("key_personnel_phone_1", telephonePerson2);
            myObject.put("key_personnel_mobile_1", mobilePerson2);
            myObject.put("key_personnel_email_1", emailPerson2);

            myObject.put("key_personnel_name_2", namePerson3);
            myObject.put("key_personnel_phone_2", telephonePerson3);
            myObject.put("key_personnel_mobile_2", mobilePerson3);
            myObject.put("key_personnel_email_2_", emailPerson3);

            myObject.put("submitter_email", email);
            myObject.put("submitter_name", name);
            myObject.put("submitter_desig", designation);
            // This key is spelled with two underscores and is sent exactly that way.
            myObject.put("submitter__mobile", mobile);

            myObject.put("groupno", groupNo);
            myObject.put("serno", serNo);

            sendUpdateList(myObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void sendUpdateList(JSONObject myObject) {
        // The dialog is already visible when the request starts; because it is cancelable the user
        // can close it early, which is why the callbacks check isShowing before dismissing.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", "Updating...");
        dialog.setCancelable(true);
        // WebServiceCall gets the activity and this callback, and the result comes back through
        // onSuccess or onError.
        new WebServiceCall(getActivity(), new INetworkResponse() {
            @Override
            public void onSuccess(String s) {
                // Once the fragment is detached, for example after the user left the screen, there
                // is no screen left to update.
                if (getActivity() == null) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    // The body must be JSON with a boolean "error"; if it is not parseable or the
                    // flag is missing, a JSONException closes the dialog with no toast.
                    jsonObject = new JSONObject(s);
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        // popBackStack only queues a pop, so the count does not drop inside the
                        // loop and one pop is queued per entry, clearing the whole flow.
                        // HomeFragment then replaces the container without a back-stack entry, so
                        // Back from home cannot return to the form.
                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        for (int i = 0; i < fm.getBackStackEntryCount();
                             i++) {
                            fm.popBackStack();
                        }
                        // The success text is read from "message", while the error branch reads
                        // "msg".
                        Toast.makeText(getActivity(), "Message: " + jsonObject.get("message"), Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new HomeFragment()).commit();

                    } else {
                        Toast.makeText(getActivity(), "Error: " + jsonObject.get("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both the success and the error-flag branches, so the dialog
                    // closes after either toast.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {
                dialog.dismiss();
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                // Unlike onSuccess, this path still closes the dialog when detached and only skips
                // the toast.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                }

            }

        }).execute(myObject, "https://listings.example/webservices/updatelisting.php");
        dialog.show();
    }
}
