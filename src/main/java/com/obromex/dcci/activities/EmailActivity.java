/*
 * Collects a name, email and message addressed to a company whose details arrive in the intent
 * extras, checks the input, and posts it as JSON to a mail web service. onCreate binds the views,
 * reads the extras and shows the company name. Tapping the send button runs submitValue, which
 * builds the JSON only when every check passes and then calls sendEmail. sendEmail shows a
 * progress dialog and hands the payload to WebServiceCall with a callback. On a reply whose error
 * flag is false, the callback sends a tracking event and closes the screen.
 */
package com.obromex.dcci.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.obromex.dcci.R;
import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.Utils;
import com.obromex.dcci.supportclasses.WebServiceCall;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick tells views apart by comparing the clicked
 * view with the stored button fields.
 */
public class EmailActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView textViewEmailTo;
    private EditText editTextName,editTextEmail,editTextMessage;
    private Button buttonSend;
    private Bundle bundle;
    /**
     * Filled only by getBundleValue; all three stay null when the activity starts without extras,
     * and they are then sent in the payload as they are.
     */
    private String companyId,companyName,companyEmail;
    /**
     * Hold the form text read by the latest submitValue call.
     */
    private String name,email,message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order of the calls below matters: views must be bound before a listener is set or
        // text is shown, and the extras must be read before setValue shows companyName.
        setContentView(R.layout.activity_email);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#167093")));
        // The up arrow shown here is handled by the android.R.id.home branch in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // initialize the views with view id;
        initViews();

        //set listener to views;
        initListeners();

        //get the value from the bundle if any;
        getBundleValue();

        // set the value to views;
        setValue();
    }

    /*initialize the views*/
    private void initViews() {
        textViewEmailTo = (TextView)findViewById( R.id.textViewEmailTo );
        editTextName = (EditText)findViewById( R.id.editTextName );
        editTextEmail = (EditText)findViewById( R.id.editTextEmail );
        editTextMessage = (EditText)findViewById( R.id.editTextMessage );
        buttonSend = (Button)findViewById( R.id.buttonSend );
    }

    /*set the listener to views*/
    private void initListeners() {
        buttonSend.setOnClickListener( this );
    }

    /*method for get the company details from the intent extras*/
    private void getBundleValue() {
        // getExtras returns null when the intent carries no extras, so the company fields are left
        // untouched.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            companyName = bundle.getString( "companyname" );
            companyId = bundle.getString( "companyID" );
            companyEmail = bundle.getString( "email" );
        }
    }

    /*set the value to the views*/
    private void setValue() {
        textViewEmailTo.setText( companyName );
    }

    /*click listener for views*/
    @Override
    public void onClick(View v) {
        // Only buttonSend is registered, and it is matched by identity.
        if(v == buttonSend){
            submitValue();
        }
    }

    /*method for submit the value*/
    private void submitValue() {
        // getting the value from the view
        companyName = textViewEmailTo.getText().toString();
        // companyName was re-read from the label just above, so it equals the value setValue put
        // there.
        name = editTextName.getText().toString();
        email = editTextEmail.getText().toString();
        message = editTextMessage.getText().toString();

        // check the validation
        if(name.length() == 0){
            // Checks run in the order name, email, message, then email format, and only the first
            // failure is reported. A field holding three spaces has length 3, so it passes the
            // empty check.
            editTextName.setHintTextColor( Color.RED );
            editTextName.setFocusable( true );
            Toast.makeText( getApplicationContext(),"Please enter the name.", Toast.LENGTH_SHORT ).show();
        }else if(email.length() == 0){
            editTextEmail.setHintTextColor( Color.RED );
            editTextEmail.setFocusable( true );
            Toast.makeText( getApplicationContext(),"Please enter the email.", Toast.LENGTH_SHORT ).show();
        }else if(message.length() == 0){
            editTextMessage.setHintTextColor( Color.RED );
            editTextMessage.setFocusable( true );
            Toast.makeText( getApplicationContext(),"Please enter the message.", Toast.LENGTH_SHORT ).show();
        }else if(!Utils.isValidEmail(email)){
            // The rejected address is cleared so the red hint becomes visible.
            editTextEmail.setText( "" );
            editTextEmail.setHintTextColor( Color.RED );
            editTextEmail.setFocusable( true );
            Toast.makeText( getApplicationContext(),"Please enter the valid email address.", Toast.LENGTH_SHORT ).show();
        }else{
            JSONObject jsonObject = new JSONObject(  );
            try {
                jsonObject.put( "compnay_name",companyName );
                jsonObject.put( "name",name );
                jsonObject.put( "email",email );
                jsonObject.put( "message",message );
                jsonObject.put( "company_id",companyId);
                jsonObject.put( "compnay_email",companyEmail );

                // calling the webservice;
                sendEmail(jsonObject);
            } catch (JSONException e) {
                // On failure nothing is sent and the user sees no message.
                e.printStackTrace();
            }

        }
    }

    /*option menu to items*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_email, menu);
        // Returning true makes the inflated menu display.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The home arrow acts like back, then the call still reaches super.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /*method for call the network call*/
    private void sendEmail(JSONObject jsonObject){
        final ProgressDialog progressDialog = ProgressDialog.show( this, "", "Sending Email..." );
        // Cancelable means the user can dismiss the dialog with back while the request keeps
        // running, and the callbacks still fire later.
        progressDialog.setCancelable( true );
        INetworkResponse iNetworkResponse = new INetworkResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a boolean "error" key throws JSONException and is handled
                    // below as a failed send.
                    boolean responseError = jsonObject.getBoolean( "error" );
                    if(!responseError){
                        JSONObject jsonObject1 = new JSONObject(  );
                        // A null or non-numeric companyId can't be reported, so the mail is then
                        // confirmed without tracking.
                        try {
                            jsonObject1.put( "type_id",Integer.parseInt( companyId ) );
                            jsonObject1.put( "type_name",companyName );
                            jsonObject1.put( "type","company" );
                            jsonObject1.put( "app_type","android" );
                            jsonObject1.put( "rule","email_sent" );
                            Utils.callTrackingService(EmailActivity.this,jsonObject1);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // Concatenating with an empty string lets any JSON value type be shown;
                        // finish then closes this screen.
                        Toast.makeText( getApplicationContext(), ""+jsonObject.get( "message" ),Toast.LENGTH_SHORT ).show();
                        EmailActivity.this.finish();
                    }else{
                        Toast.makeText( EmailActivity.this,"Email is not sent.. ",Toast.LENGTH_SHORT ).show();
                    }
                } catch (JSONException e) {
                    // The dialog is dismissed here and checked again below; the isShowing test
                    // keeps the second dismiss from running on a closed dialog.
                    if(progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    Toast.makeText( EmailActivity.this,"Email is not sent.. ",Toast.LENGTH_SHORT ).show();
                    e.printStackTrace();
                }

                // Reached on every path through onSuccess, including after finish has been called.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(String responseError) {
                // Unlike onSuccess, this dismisses without checking and shows the service's error
                // text as it is.
                progressDialog.dismiss();
                Toast.makeText( EmailActivity.this,responseError,Toast.LENGTH_SHORT ).show();
            }
        };
        // The callback above receives the server reply; execute is given the JSON payload and the
        // mail endpoint.
        WebServiceCall webServiceCall = new WebServiceCall( EmailActivity.this,iNetworkResponse );
        webServiceCall.execute( jsonObject,"https://directory.example/webservices/mail.php" );
        progressDialog.show();

    }
}
