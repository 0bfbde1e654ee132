/*
 * Second screen of a listing update: it shows three key-personnel contacts, each with name,
 * telephone, mobile and email, and passes them to UpdateListing3Fragment. Data moves from the
 * fragment arguments into the String fields, then into the EditTexts, and back out again when Next
 * is pressed. The edited values are written into the same Bundle that arrived as arguments, and
 * that Bundle becomes the next fragment's arguments. Keys this screen never touches therefore
 * reach the next step unchanged. onCreateView must find the views before reading the arguments,
 * because prefilling writes straight into the EditTexts.
 */
package com.obromex.dcci.fragments;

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

import com.obromex.dcci.R;
import com.obromex.dcci.supportclasses.Utils;

/**
 * Registers itself as the click listener for both buttons, so onClick tells them apart by
 * comparing view references.
 */
public class UpdateListing2Fragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private Bundle bundle;
    /**
     * These hold the last values read from the arguments or the form; a missing argument key makes
     * getString return null here.
     */
    private String namePerson1 = "", telephonePerson1 = "", mobilePerson1 = "", emailPerson1 = "";
    private String namePerson2 = "", telephonePerson2 = "", mobilePerson2 = "", emailPerson2 = "";
    private String namePerson3 = "", telephonePerson3 = "", mobilePerson3 = "", emailPerson3 = "";

    private EditText editTextNamePerson1, editTextTelephonePerson1, editTextMobilePerson1, editTextEmailPerson1;
    private EditText editTextNamePerson2, editTextTelephonePerson2, editTextMobilePerson2, editTextEmailPerson2;
    private EditText editTextNamePerson3, editTextTelephonePerson3, editTextMobilePerson3, editTextEmailPerson3;
    private Button buttonNext, buttonBack;
    private UpdateListing3Fragment fragment;
    private TextView tvTitle;
    private ImageView img_logo;
    /**
     * Copied from the arguments and put back before navigating; they stay null when the arguments
     * lack these keys or are absent.
     */
    private String groupNo, serNo;

    public UpdateListing2Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_update_listing2, container, false);
        // The second call replaces the first mode completely: the keyboard starts hidden and the
        // window resizes when it opens, so the lower fields stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Order matters: setViewsValues, called from getBundleValue, needs the EditTexts that
        // initViews finds.
        initViews();
        initListeners();
        getBundleValue();
        return rootView;
    }

    private void initViews() {
        editTextNamePerson1 = (EditText) rootView.findViewById(R.id.editTextNamePerson1);
        editTextTelephonePerson1 = (EditText) rootView.findViewById(R.id.editTextTelephonePerson1);
        editTextMobilePerson1 = (EditText) rootView.findViewById(R.id.editTextMobilePerson1);
        editTextEmailPerson1 = (EditText) rootView.findViewById(R.id.editTextEmailPerson1);

        editTextNamePerson2 = (EditText) rootView.findViewById(R.id.editTextNamePerson2);
        editTextTelephonePerson2 = (EditText) rootView.findViewById(R.id.editTextTelephonePerson2);
        editTextMobilePerson2 = (EditText) rootView.findViewById(R.id.editTextMobilePerson2);
        editTextEmailPerson2 = (EditText) rootView.findViewById(R.id.editTextEmailPerson2);

        editTextNamePerson3 = (EditText) rootView.findViewById(R.id.editTextNamePerson3);
        editTextTelephonePerson3 = (EditText) rootView.findViewById(R.id.editTextTelephonePerson3);
        editTextMobilePerson3 = (EditText) rootView.findViewById(R.id.editTextMobilePerson3);
        editTextEmailPerson3 = (EditText) rootView.findViewById(R.id.editTextEmailPerson3);

        buttonNext = (Button) rootView.findViewById(R.id.buttonNext1);
        buttonBack = (Button) rootView.findViewById(R.id.buttonBack);
        // Title and logo live in the host activity's layout, not in rootView, so they are found
        // through getActivity() and stay changed after this screen goes.
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText("Update Listing");
        img_logo.setVisibility(View.GONE);
    }

    private void initListeners() {
        buttonNext.setOnClickListener(this);
        buttonBack.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Arguments are optional; without them the form stays empty and bundle stays null.
     */
    private void getBundleValue() {
        bundle = this.getArguments();
        if (bundle != null) {
            setViewsValues();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == buttonNext) {
            sendValueNextFragment();
        }
        if (view == buttonBack) {
            // Back goes through the activity's back handling, which pops the back-stack entry that
            // led here.
            getActivity().onBackPressed();
        }

    }

    /**
     * The key key_personnel_name_0 alone decides whether to prefill; if it is present all twelve
     * values are read, and any other missing key gives null. Example: arguments holding only
     * groupno and serno leave the form empty, but groupNo and serNo are still kept.
     */
    private void setViewsValues() {

        groupNo = bundle.getString("groupno");
        serNo = bundle.getString("serno");

        if (bundle.containsKey("key_personnel_name_0")) {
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
            // The third email key ends with an extra underscore; the write below and
            // UpdateListing3Fragment use the same spelling, so all three must change together.
            emailPerson3 = bundle.getString("key_personnel_email_2_");


            editTextNamePerson1.setText(namePerson1);
            editTextTelephonePerson1.setText(telephonePerson1);
            editTextMobilePerson1.setText(mobilePerson1);
            editTextEmailPerson1.setText(emailPerson1);

            editTextNamePerson2.setText(namePerson2);
            editTextTelephonePerson2.setText(telephonePerson2);
            editTextMobilePerson2.setText(mobilePerson2);
            editTextEmailPerson2.setText(emailPerson2);

            editTextNamePerson3.setText(namePerson3);
            editTextTelephonePerson3.setText(telephonePerson3);
            editTextMobilePerson3.setText(mobilePerson3);
            editTextEmailPerson3.setText(emailPerson3);


        }

    }

    /**
     * Checks run in a fixed order and stop at the first failure with a single toast. Only contact
     * 1 is checked; contacts 2 and 3 go forward as typed, even if empty. Example: name "A" and an
     * empty telephone turn the telephone hint red, show "Please Enter Telephone No." and stay on
     * this screen.
     */
    private void sendValueNextFragment() {

        namePerson1 = editTextNamePerson1.getText().toString();
        telephonePerson1 = editTextTelephonePerson1.getText().toString();
        mobilePerson1 = editTextMobilePerson1.getText().toString();
        emailPerson1 = editTextEmailPerson1.getText().toString();

        namePerson2 = editTextNamePerson2.getText().toString();
        telephonePerson2 = editTextTelephonePerson2.getText().toString();
        mobilePerson2 = editTextMobilePerson2.getText().toString();
        emailPerson2 = editTextEmailPerson2.getText().toString();

        namePerson3 = editTextNamePerson3.getText().toString();
        telephonePerson3 = editTextTelephonePerson3.getText().toString();
        mobilePerson3 = editTextMobilePerson3.getText().toString();
        emailPerson3 = editTextEmailPerson3.getText().toString();


        if (namePerson1.length() == 0) {
            // The red hint shows because the field is empty at this point.
            editTextNamePerson1.setHintTextColor(Color.RED);
            editTextNamePerson1.setFocusable(true);
            Toast.makeText(getActivity(), "Please Enter Name.", Toast.LENGTH_SHORT).show();
        } else if (telephonePerson1.length() == 0) {
            editTextTelephonePerson1.setHintTextColor(Color.RED);
            editTextTelephonePerson1.setFocusable(true);
            Toast.makeText(getActivity(), "Please Enter Telephone No.", Toast.LENGTH_SHORT).show();
        } else if (mobilePerson1.length() == 0) {
            editTextMobilePerson1.setHintTextColor(Color.RED);
            editTextMobilePerson1.setFocusable(true);
            Toast.makeText(getActivity(), "Please Enter Mobile No.", Toast.LENGTH_SHORT).show();
        } else if (emailPerson1.length() == 0) {
            editTextEmailPerson1.setHintTextColor(Color.RED);
            editTextEmailPerson1.setFocusable(true);
            Toast.makeText(getActivity(), "Please Enter Email.", Toast.LENGTH_SHORT).show();
        } else if (!Utils.isValidEmail(emailPerson1)) {
            editTextEmailPerson1.setHintTextColor(Color.RED);
            editTextEmailPerson1.setFocusable(true);
            Toast.makeText(getActivity(), "Please Enter Valid Email Address.", Toast.LENGTH_SHORT).show();
        } else {

            // These writes go into this fragment's own arguments, so returning with Back runs
            // getBundleValue again and refills the form with what was typed.
            bundle.putString("key_personnel_name_0", namePerson1);
            bundle.putString("key_personnel_phone_0", telephonePerson1);
            bundle.putString("key_personnel_mobile_0", mobilePerson1);
            bundle.putString("key_personnel_email_0", emailPerson1);

            bundle.putString("key_personnel_name_1", namePerson2);
            bundle.putString("key_personnel_phone_1", telephonePerson2);
            bundle.putString("key_personnel_mobile_1", mobilePerson2);
            bundle.putString("key_personnel_email_1", emailPerson2);

            bundle.putString("key_personnel_name_2", namePerson3);
            bundle.putString("key_personnel_phone_2", telephonePerson3);
            bundle.putString("key_personnel_mobile_2", mobilePerson3);
            bundle.putString("key_personnel_email_2_", emailPerson3);

            // Written back so step 3 reads them under the same keys; a null here stays null there,
            // and step 3 turns it into "".
            bundle.putString("groupno", groupNo);
            bundle.putString("serno", serNo);

            fragment = new UpdateListing3Fragment();
            fragment.setArguments(bundle);

            // The transaction is added to the back stack under this class name, so Back from step
            // 3 returns here and not to an earlier screen.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(UpdateListing2Fragment.class.getName()).commit();

        }


    }
}
