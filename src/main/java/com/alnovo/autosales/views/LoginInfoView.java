/*
 * Second step of sign-up: collects the user's name and, when the server offers any, a salesperson,
 * then chooses how to log in based on referral. onCreate needs a "code" extra and finishes without
 * it, takes "org_id", and calls getInfo. getInfo fetches sign-up info for that org and code and
 * fills the salesperson spinner behind a "Select one" placeholder. submitData validates the form
 * and asks about a referrer: confirming one, or having none, goes to the base class login, while
 * saying someone else referred them opens the referrer screen in a fresh task. _data and
 * _phoneNumber come from getInfo's response, so submitData relies on that fetch having finished.
 */
package com.alnovo.autosales.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.R;
import com.alnovo.autosales.services.AlnoVoRestClient;
import com.alnovo.autosales.services.SalespersonDto;
import com.alnovo.autosales.services.SignupInfoResponse;

public class LoginInfoView extends BaseLoginViews {

    private EditText txtName;
    private Button btnSend;
    private Spinner optSalesperson;
    private LinearLayout layoutSalesperson;
    /**
     * Holds the response from getInfo and is null until it arrives; answering "No" to the referrer
     * question clears its referrer fields in place.
     */
    private SignupInfoResponse _data;
    private ArrayAdapter<SalespersonDto> salespersonAdapter;
    /**
     * Falls back to 0 when the launching intent has no "org_id".
     */
    private int orgId;
    /**
     * The code passed in by the caller and sent to getMoreInfo; it is separate from _phoneNumber,
     * which the server returns.
     */
    private String _phone;
    private String _phoneNumber;
    /**
     * Set by submitData just before the referral dialogs, and null when no salesperson is
     * selected.
     */
    private String _salespersonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_info_view);


        // get the intent passed in.
        Intent intent = getIntent();
        orgId = intent.getIntExtra("org_id", 0);
        _phone = intent.getStringExtra("code");
        if (_phone == null) {
            finish();
            return;
        }

        // assign the views.
        btnSend = findViewById(R.id.btnSend);
        txtName = findViewById(R.id.txtName);
        optSalesperson = findViewById(R.id.optSalesperson);
        layoutSalesperson = findViewById(R.id.layoutSalesperson);

        txtName.requestFocus();
        InputMethodManager softKeyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open so the name can be typed at once; the focus listener below
        // hides it when the field loses focus.
        softKeyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        txtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitData();
            }
        });
        // The fetch starts only after the views are bound, because its continuation writes to
        // optSalesperson.
        getInfo();
    }

    private void getInfo() {
        final ProgressDialog progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled, so the form is blocked until the response comes back.
        progressDialog.setCancelable(false);
        progressDialog.show();
        AlnoVoRestClient restClient = new AlnoVoRestClient();
        Task<SignupInfoResponse> task = restClient.getMoreInfo(orgId, _phone);
        // No executor is passed to continueWith, so the adapter change below is posted through
        // runOnUiThread to reach the UI thread.
        task.continueWith(new Continuation<SignupInfoResponse, Object>() {

            @Override
            public Object then(Task<SignupInfoResponse> task) throws Exception {
                progressDialog.dismiss();
                if (task.isFaulted()) {
                    finish();
                }
                SignupInfoResponse response = task.getResult();
                _phoneNumber = response.phoneNumber;
                _data = response;
                SalespersonDto[] salespeople = response.salespeople;
                if (salespeople != null && salespeople.length > 0) {
                    // Example: two salespeople from the server give three items, with the
                    // placeholder at index 0 (no id) and the originals at 1 and 2. With no
                    // salespeople the spinner never gets an adapter.
                    final SalespersonDto[] items = new SalespersonDto[salespeople.length + 1];

                    items[0] = new SalespersonDto();
                    items[0].name = "Select one";
                    System.arraycopy(salespeople, 0, items, 1, salespeople.length);

                    // make sure task is completed.
                    if (task.isCompleted() && !task.isFaulted()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                salespersonAdapter = new SalespersonAdapter(LoginInfoView.this, items);
                                optSalesperson.setAdapter(salespersonAdapter);
                            }
                        });
                    } else {
                        // task is not completed, rethrow its error.
                        throw task.getError();
                    }
                }
                return null;
            }
        });
    }

    private void submitData() {
        // check all the fields.
        boolean hasError = false;
        // isEmpty checks only length, so a name made of spaces passes.
        if (TextUtils.isEmpty(txtName.getText())) {
            txtName.setError("Name is required");
            hasError = true;
        }

        // The placeholder has no id, so leaving "Select one" selected fails this check. Without a
        // salesperson list there is nothing to select, and the sign-up goes on without one.
        if (optSalesperson.getSelectedItem() != null && TextUtils.isEmpty(((SalespersonDto)optSalesperson.getSelectedItem()).id)) {
            Toast.makeText(this, "Salesperson is required", Toast.LENGTH_SHORT).show();
            hasError = true;
        }

        // Both checks run before this return, so the name error and the salesperson toast can show
        // together.
        if (hasError) {
            return;
        }

        SalespersonDto salesperson = (SalespersonDto)optSalesperson.getSelectedItem();
        // Reset on every submit so an id from an earlier attempt cannot carry over.
        _salespersonId = null;
        if (salesperson != null) {
            _salespersonId = salesperson.id;
        }

        final SignupInfoResponse data = _data;
        // When the server already names a referrer the user is asked to confirm it; otherwise the
        // user is asked whether anyone referred them.
        if (!TextUtils.isEmpty(data.referrerName)) {
            new AlertDialog.Builder(LoginInfoView.this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Auto City")
                .setMessage(String.format("Our records show that you were referred by %s. Is that correct?", data.referrerName))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getTokenAndLogIn();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // remove the name and number of referrer.
                        _data.referrerName = null;
                        _data.referrerNumber = null;
                        getTokenAndLogIn();
                    }
                }).show();
        }
        else {
            new AlertDialog.Builder(LoginInfoView.this, android.R.style.Theme_DeviceDefault_Dialog_Alert)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Auto City")
                .setMessage(String.format(" Were you referred by anyone?"))
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(LoginInfoView.this, ReferrerLoginActivity.class);
                        // Clearing the task makes the referrer screen replace this whole stack, so
                        // back does not return here. The typed name, the server's phone number,
                        // the org and the salesperson travel as extras.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("phoneNumber", _phoneNumber);
                        intent.putExtra("name", txtName.getText().toString());
                        intent.putExtra("orgId", orgId);
                        intent.putExtra("salespersonId", _salespersonId);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getTokenAndLogIn();
                    }
                }).show();
        }
    }

    /**
     * Sends the server-returned phone number rather than the incoming code, along with the typed
     * name, the chosen salesperson, the org, and whatever referrer fields _data still holds, which
     * are null after a "No".
     */
    protected void getTokenAndLogIn() {
        super.getTokenAndLogIn(_phoneNumber, txtName.getText().toString(), _salespersonId, orgId, _data.referrerName, _data.referrerNumber);
    }
}
