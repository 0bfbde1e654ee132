/*
 * Shows one company's page inside the host activity. onCreateView reads the arguments, binds the
 * views, wires the click handlers and then posts {key1: companyID, term_type: type} through
 * WebServiceCall. When the reply arrives, the first parsed company goes into the company field,
 * setValue fills the texts and fills in missing coordinates from that company, and each
 * categories, keywords or branches array in the reply is shown through setList. onClick reads the
 * shared company, phone, latitude and longitude fields, so it does nothing until a reply has set
 * company. While the page is open, the activity's title text shows the company name and its logo
 * is hidden.
 */
package com.obromex.dcci.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obromex.dcci.R;
import com.obromex.dcci.activities.EmailActivity;
import com.obromex.dcci.activities.ShowLocation;
import com.obromex.dcci.adapters.BranchAdapter;
import com.obromex.dcci.adapters.CompanyDetailsCategoryAdapter;
import com.obromex.dcci.adapters.KeywordsAdapter;
import com.obromex.dcci.projectionclasses.Company;
import com.obromex.dcci.supportclasses.DataParser;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page of one company: its contact details, categories, keywords and branches, loaded from the
 * search-result service with the companyID and type passed in the arguments.
 */
public class CompanyDescriptionFragment extends Fragment implements View.OnClickListener {
    /**
     * Inflated once in onCreateView and searched by initViews for every view of the page except
     * the title and logo.
     */
    private View rootView;
    private TextView tvTitle;
    private ImageView img_logo;
    private TextView textViewCompanyName, textViewPhoneNo, textViewFax, textViewBox, textViewCity,
            textViewArea, textViewEmail, textViewWebsite, textViewLocation;
    private TextView textViewCategoriesLabel, textViewKeywordsLabel, textViewBranchesLabel;
    private LinearLayout linearLayoutPhone, linearLayoutEmail, linearLayoutWebsite, linearLayoutLocation;
    private ListView listViewCategories, listViewKeywords, listViewBranches;
    /**
     * companyName starts from the arguments and is replaced in setValue when the service sends a
     * name; latitude and longitude come from the arguments or, failing that, from the loaded
     * company.
     */
    private String companyName, companyID, type, latitude, longitude;
    /**
     * The formatted number set in setValue, both shown in textViewPhoneNo and passed to the call
     * dialog; "" when the company has no phone.
     */
    private String phone;
    /**
     * Null until a successful reply; onClick checks it before any action.
     */
    private Company company;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_company_description, container, false);
        // The order matters: initViews writes companyName, so the arguments come first;
        // initListeners needs the layouts found by initViews; the request goes last because its
        // callback writes into those views.
        getBundleValue();
        initViews();
        initListeners();
        getCompanyDetails();
        return rootView;
    }

    /**
     * @descpriton -> Getting Bundle Arguments Data in this method.
     */
    private void getBundleValue() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            companyName = bundle.getString("companyname");
            companyID = bundle.getString("companyID");
            type = bundle.getString("type");
            // Only the company lists pass coordinates; the search boxes do not.
            latitude = bundle.getString("latitude");
            longitude = bundle.getString("longitude");
        }
    }

    /**
     * @descpriton -> initializing all UI Widgets in this method.
     */
    private void initViews() {
        // Title and logo belong to the activity's layout, not rootView, so they are looked up
        // through getActivity().
        tvTitle = (TextView) getActivity().findViewById(R.id.txt_title);
        img_logo = (ImageView) getActivity().findViewById(R.id.logo);
        tvTitle.setVisibility(View.VISIBLE);
        img_logo.setVisibility(View.GONE);
        // Shows the name from the arguments until setValue replaces it with the loaded one.
        tvTitle.setText(companyName);

        textViewCompanyName = (TextView) rootView.findViewById(R.id.textViewCompanyName);
        textViewPhoneNo = (TextView) rootView.findViewById(R.id.textViewPhoneNo);
        textViewFax = (TextView) rootView.findViewById(R.id.textViewFax);
        textViewBox = (TextView) rootView.findViewById(R.id.textViewBox);
        textViewCity = (TextView) rootView.findViewById(R.id.textViewCity);
        textViewArea = (TextView) rootView.findViewById(R.id.textViewArea);
        textViewEmail = (TextView) rootView.findViewById(R.id.textViewEmail);
        textViewWebsite = (TextView) rootView.findViewById(R.id.textViewWebsite);
        textViewLocation = (TextView) rootView.findViewById(R.id.textViewLocation);
        linearLayoutPhone = (LinearLayout) rootView.findViewById(R.id.linearLayoutPhone);
        linearLayoutEmail = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmail);
        linearLayoutWebsite = (LinearLayout) rootView.findViewById(R.id.linearLayoutWebsite);
        linearLayoutLocation = (LinearLayout) rootView.findViewById(R.id.linearLayoutLocation);
        textViewCategoriesLabel = (TextView) rootView.findViewById(R.id.textViewCategoriesLabel);
        textViewKeywordsLabel = (TextView) rootView.findViewById(R.id.textViewKeywordsLabel);
        textViewBranchesLabel = (TextView) rootView.findViewById(R.id.textViewBranchesLabel);
        listViewCategories = (ListView) rootView.findViewById(R.id.listViewCategories);
        listViewKeywords = (ListView) rootView.findViewById(R.id.listViewKeywords);
        listViewBranches = (ListView) rootView.findViewById(R.id.listViewBranches);
        textViewCompanyName.setText(companyName);
    }

    /**
     * @descpriton -> Initializing all UI Widgets Listener in this method.
     */
    private void initListeners() {
        linearLayoutPhone.setOnClickListener(this);
        linearLayoutEmail.setOnClickListener(this);
        linearLayoutWebsite.setOnClickListener(this);
        linearLayoutLocation.setOnClickListener(this);
    }

    /**
     * @descpriton -> Preparing input params and calling web service in this method.
     */
    private void getCompanyDetails() {
        // Cancelable, so back closes the dialog while the request keeps running; both callbacks
        // check isShowing before dismissing.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "Getting company details...");
        progressDialog.setCancelable(true);
        WebServiceCall webServiceCall = new WebServiceCall(getActivity(),
                new INetworkResponse() {
                    @Override
                    public void onSuccess(String response) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        // The user may have left the page while the request was running.
                        if (getActivity() == null)
                            return;
                        // A reply that is not a JSON object throws here; the catch only logs it,
                        // so the page keeps just the name from the arguments.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            DataParser dataParser = new DataParser();
                            ArrayList<Company> companyArrayList = null;
                            JSONArray details = jsonObject.optJSONArray("details");
                            // optBoolean gives false when "success" is missing or not a boolean,
                            // so such replies, and replies without a "details" array, lead to the
                            // message toast.
                            if (jsonObject.optBoolean("success") && details != null)
                                companyArrayList = dataParser.parseCompanyListData(details);
                            if (companyArrayList == null || companyArrayList.size() == 0) {
                                // The default text is used only when the reply has no "message"
                                // key.
                                Toast.makeText(getActivity(), jsonObject.optString("message", "No details found."), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Only the first company is shown even if the array holds more.
                            company = companyArrayList.get(0);
                            // Runs before the lists because BranchAdapter below is given
                            // companyName, which setValue may have replaced.
                            setValue();

                            // Each list is optional in the response; a missing one stays hidden.
                            JSONArray categories = jsonObject.optJSONArray("categories");
                            if (categories != null)
                                setList(listViewCategories, textViewCategoriesLabel,
                                        new CompanyDetailsCategoryAdapter(getActivity(), dataParser.parseCategoriesListData(categories)));
                            JSONArray keywords = jsonObject.optJSONArray("keywords");
                            if (keywords != null)
                                setList(listViewKeywords, textViewKeywordsLabel,
                                        new KeywordsAdapter(getActivity(), dataParser.parseKeyWordsListData(keywords)));
                            JSONArray branches = jsonObject.optJSONArray("branches");
                            if (branches != null)
                                setList(listViewBranches, textViewBranchesLabel,
                                        new BranchAdapter(getActivity(), dataParser.parseBranchListData(branches), companyName));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        if (progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
        // JSONObject.put with a null value removes the key, so a missing companyID or type is left
        // out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key1", companyID);
            jsonObject.put("term_type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // WebServiceCall takes the body first and the URL second as its two parameters.
        webServiceCall.execute(jsonObject, "https://directory.example/webservices/search-result.php");
    }

    /*set the loaded company to the views*/
    private void setValue() {
        // An empty or "null" name from the service keeps the name from the arguments.
        if (isPresent(company.getName()))
            companyName = company.getName();
        tvTitle.setText(companyName);
        textViewCompanyName.setText(companyName);

        // The same string is shown and dialled, e.g. dial 971, code 04, phone 5550123 gives
        // "+971-4-5550123".
        phone = formatNumber(company.getPhone(), company.getPhone_code(), company.getDial_code());
        textViewPhoneNo.setText(phone);
        // A fax or box of "0" means there is none.
        if (!"0".equals(company.getFax()))
            textViewFax.setText(formatNumber(company.getFax(), company.getFax_code(), company.getDial_code()));
        // Shown as box and city, e.g. box "1234" and city "Dubai" give "1234, Dubai"; a missing or
        // "0" box leaves the view as it was.
        if (isPresent(company.getBoxno()) && !company.getBoxno().equals("0"))
            textViewBox.setText(company.getBoxno() + (isPresent(company.getBoxcity()) ? ", " + company.getBoxcity() : ""));
        // "" replaces any text in the layout when the value is missing.
        textViewCity.setText(isPresent(company.getCityname()) ? company.getCityname() : "");
        textViewArea.setText(isPresent(company.getAreaname()) ? company.getAreaname() : "");
        textViewEmail.setText(isPresent(company.getEmail()) ? company.getEmail() : "");
        textViewWebsite.setText(isPresent(company.getWebsite()) ? company.getWebsite() : "");
        textViewLocation.setText(isPresent(company.getLocation()) ? company.getLocation() : "");

        // Coordinates from the arguments win; if either one is missing, both come from the company
        // and may still be null, in which case a location tap does nothing.
        if (!isPresent(latitude) || !isPresent(longitude)) {
            latitude = company.getLat();
            longitude = company.getLng();
        }
    }

    /* "+dial-code-number", leaving out the parts that are missing */
    private String formatNumber(String number, String code, String dialCode) {
        // A missing number gives "" even when the codes are present, so the phone row then shows
        // nothing.
        if (!isPresent(number))
            return "";
        // Example: code "4" with no dial code gives "4-5550123"; code "0" on its own is kept
        // because its length is 1, giving "+971-0-5550123" with dial code 971.
        if (isPresent(code)) {
            // The trunk zero is dropped after an international prefix.
            if (isPresent(dialCode) && code.length() > 1 && code.startsWith("0"))
                code = code.substring(1);
            number = code + "-" + number;
        }
        // A missing dial code leaves the number without "+", e.g. "04-5550123" when only the code
        // "04" is present.
        if (isPresent(dialCode))
            number = "+" + dialCode + "-" + number;
        return number;
    }

    /* the service and the lists send missing values as null, "" or the text "null" */
    private boolean isPresent(String value) {
        // The "null" test is case-sensitive, and blank text such as "  " counts as missing because
        // of the trim.
        return value != null && value.trim().length() > 0 && !value.equals("null");
    }

    /* shows a list with its label, sized to its rows since it sits in the page's ScrollView */
    private void setList(ListView listView, TextView label, BaseAdapter adapter) {
        // An empty list stays hidden; getListViewSize would give it a negative height.
        if (adapter.getCount() == 0)
            return;
        // Label and list are made visible only here, so they appear only when their array has
        // rows.
        label.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        // The ListView is sized to all its rows so the page's ScrollView scrolls it as a whole.
        Utils.getListViewSize(listView);
    }

    /* tracking data for this company with the given rule */
    private JSONObject getTrackingData(String rule) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Integer.parseInt throws NumberFormatException on a null or non-numeric id, which
            // skips every put after this one and returns an empty object.
            jsonObject.put("type_id", Integer.parseInt(company.getId()));
            jsonObject.put("type_name", companyName);
            jsonObject.put("type", "company");
            jsonObject.put("app_type", "android");
            jsonObject.put("rule", rule);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public void onClick(View view) {
        // Nothing can be done before the company has loaded.
        if (company == null)
            return;
        // phone is "" when the company has no number, so the tap is ignored.
        if (view == linearLayoutPhone && isPresent(phone)) {
            Utils.showCallDialog(getActivity(), phone, getTrackingData("phone_dialled"));
        }
        if (view == linearLayoutEmail && isPresent(company.getEmail())) {
            // The email screen gets the company name, its id and the address to write to.
            Bundle bundle = new Bundle();
            bundle.putString("companyname", companyName);
            bundle.putString("companyID", company.getId());
            bundle.putString("email", company.getEmail());
            Intent intent = new Intent(getActivity(), EmailActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (view == linearLayoutWebsite && isPresent(company.getWebsite())) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + company.getWebsite()));
            startActivity(browserIntent);
            // Tracking is sent after the browser is started, with rule "website_visited".
            Utils.callTrackingService(getActivity(), getTrackingData("website_visited"));
        }
        if (view == linearLayoutLocation && isPresent(latitude) && isPresent(longitude)) {
            Bundle bundle = new Bundle();
            // These keys must match the ones ShowLocation reads: "Latitude", "Longitude" and
            // "companyname".
            bundle.putString("Latitude", latitude);
            bundle.putString("Longitude", longitude);
            bundle.putString("companyname", companyName);
            Intent intent = new Intent(getActivity(), ShowLocation.class);
            intent.putExtras(bundle);
            startActivity(intent);
            Utils.callTrackingService(getActivity(), getTrackingData("map_viewed"));
        }
    }
}
