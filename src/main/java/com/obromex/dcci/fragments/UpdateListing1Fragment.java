/*
 * Collects the first page of a listing update: contact fields for a company whose name, group
 * number and serial number arrive in the fragment arguments. getBundleValue pre-fills the name.
 * Tapping Next runs sendValueNextFragment, which checks the fields one at a time. Once all pass,
 * it hands every value plus groupno and serno to UpdateListing2Fragment in a new Bundle.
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

public class UpdateListing1Fragment extends Fragment implements View.OnClickListener{
    private View rootView;
    private EditText editTextCompanyName;
    private EditText editTextPhone;
    private EditText editTextFax;
    private EditText editTextBox;
    private EditText editTextCity;
    private EditText editTextContactPerson;
    private EditText editTextEmailAddress;
    private EditText editTextWebsite;
    private Button buttonNext;
    /**
     * Holds the incoming arguments until Next succeeds, then is replaced by the bundle sent to the
     * next page.
     */
    private Bundle bundle;
    private String companyName;
    private String phone;
    private String fax;
    private String box;
    private String city;
    private String contactPerson;
    private String companyEmail;
    private String website;
    /**
     * Not shown on screen; carried unchanged from the arguments to the next page, and null when no
     * arguments were given.
     */
    private String groupNo;
    private String serNo;
    private Fragment fragment;
    private TextView tvTitle;
    private ImageView img_logo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_update_listing1, container, false);
        // The second setSoftInputMode call replaces the whole mode, so it sets both the
        // always-hidden state and adjust-resize.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
        initListeners();
        getBundleValue();
        return rootView;
    }

    private void initViews() {
        editTextCompanyName = (EditText) rootView.findViewById(R.id.editTextCompanyName);
        editTextPhone = (EditText) rootView.findViewById(R.id.editTextPhone);
        editTextFax = (EditText) rootView.findViewById(R.id.editTextFax);
        editTextBox = (EditText) rootView.findViewById(R.id.editTextBox);
        editTextCity = (EditText) rootView.findViewById(R.id.editTextCity);
        editTextContactPerson = (EditText) rootView.findViewById(R.id.editTextContactPerson);
        editTextEmailAddress = (EditText) rootView.findViewById(R.id.editTextEmailAddress);
        editTextWebsite = (EditText) rootView.findViewById(R.id.editTextWebsite);
        buttonNext = (Button) rootView.findViewById(R.id.buttonNext);
        // Switches the activity's shared title area to a text title, the reverse of what
        // HomeFragment sets, where the title is hidden and the logo shown.
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);img_logo = (ImageView) getActivity().findViewById(R.id.logo);
        tvTitle.setVisibility(View.VISIBLE);

        tvTitle.setText("Update Listing");
        img_logo.setVisibility(View.GONE);
    }
    private void initListeners() {
        buttonNext.setOnClickListener(this);
    }
    private void getBundleValue() {
        bundle = getArguments();
        // Without arguments every field starts empty, and groupNo and serNo stay null.
        if (bundle != null) {
            setViewValues();
        }
    }
    private void setViewValues() {
        companyName = bundle.getString("companyname");
        // A pre-filled name makes the field unfocusable so it cannot be edited; the arguments are
        // expected to carry "companyname", since its length is read directly.
        if (companyName.length() > 0) {
            editTextCompanyName.setFocusable(false);
        }
        groupNo =bundle.getString("groupno");
        serNo = bundle.getString("serno");
        editTextCompanyName.setText(companyName);
    }
    @Override
    public void onClick(View v) {
        if (v == buttonNext){
            sendValueNextFragment();
        }
    }
    /**
     * Reads all eight fields, then checks them in a fixed order and stops at the first failure:
     * that field's hint turns red, it becomes focusable again and a toast names it. Example: if
     * phone and city are both empty, only phone is flagged, and city is reported on the next tap.
     */
    private void sendValueNextFragment(){
        companyName = editTextCompanyName.getText().toString();
        phone = editTextPhone.getText().toString();
        fax = editTextFax.getText().toString();
        box = editTextBox.getText().toString();
        city = editTextCity.getText().toString();
        contactPerson = editTextContactPerson.getText().toString();
        companyEmail = editTextEmailAddress.getText().toString();
        website = editTextWebsite.getText().toString();

        if (companyName.length() == 0){
            editTextCompanyName.setHintTextColor(Color.RED);
            // Restores focus for a name field that setViewValues made unfocusable.
            editTextCompanyName.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter company name.",Toast.LENGTH_SHORT).show();
        }else if (phone.length() == 0){
            editTextPhone.setHintTextColor(Color.RED);
            editTextPhone.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter telephone number.",Toast.LENGTH_SHORT).show();
        }else if (fax.length() == 0){
            editTextFax.setHintTextColor(Color.RED);
            editTextFax.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter fax number.",Toast.LENGTH_SHORT).show();
        }else if (box.length() == 0){
            editTextBox.setHintTextColor(Color.RED);
            editTextBox.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter box number.",Toast.LENGTH_SHORT).show();
        }else if (city.length() == 0){
            editTextCity.setHintTextColor(Color.RED);
            editTextCity.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter city.",Toast.LENGTH_SHORT).show();
        }else if (contactPerson.length() == 0){
            editTextContactPerson.setHintTextColor(Color.RED);
            editTextContactPerson.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter contact person.",Toast.LENGTH_SHORT).show();
        }else if (companyEmail.length() == 0){
            editTextEmailAddress.setHintTextColor(Color.RED);
            editTextEmailAddress.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter email address.",Toast.LENGTH_SHORT).show();
        }else if (!Utils.isValidEmail(companyEmail)){
            // The invalid address is cleared because the red hint only shows while the field is
            // empty.
            editTextEmailAddress.setText("");
            editTextEmailAddress.setHintTextColor(Color.RED);
            editTextEmailAddress.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter valid email address.",Toast.LENGTH_SHORT).show();
        }else if (website.length() == 0){
            editTextWebsite.setHintTextColor(Color.RED);
            editTextWebsite.setFocusable(true);
            Toast.makeText(getActivity(),"Please enter website.",Toast.LENGTH_SHORT).show();
        }else {
            // A new Bundle is built instead of reusing the arguments, so only these ten keys reach
            // UpdateListing2Fragment.
            bundle = new Bundle();
            bundle.putString("companyname",companyName);
            bundle.putString("phone",phone);
            bundle.putString("fax", fax);
            bundle.putString("box", box);
            bundle.putString("city",city);
            bundle.putString("contactperson",contactPerson);
            bundle.putString("email",companyEmail);
            bundle.putString("website", website);
            bundle.putString("groupno", groupNo);
            bundle.putString("serno",serNo);
            fragment = new UpdateListing2Fragment();
            fragment.setArguments(bundle);

            // The back stack entry is named after this class, so Back from the second page returns
            // to this form.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).addToBackStack(UpdateListing1Fragment.class.getName()).commit();
        }
    }
}
