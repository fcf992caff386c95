/*
 * Collects a referrer's name and phone number and hands them, with the values passed in the
 * launching intent, to the inherited login routine. The intent must carry a non-empty phone
 * number, or the activity finishes. The keyboard opens on the name field, the editor action moves
 * focus to the number field, and that field's editor action closes the keyboard. The send button
 * then submits both typed values.
 */
package com.alnovo.autosales.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnovo.autosales.R;

public class ReferrerLoginActivity extends BaseLoginViews {
    private String       _phoneNumber;
    private String       _name;
    private String       _salespersonId;
    private int          _businessId;
    private EditText     txtReferrerName;
    private EditText     txtReferrerNumber;
    private Button       btnSend;
    private LinearLayout layoutReferrer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrer_login);

        txtReferrerName = findViewById(R.id.txtReferrerName);
        txtReferrerNumber = findViewById(R.id.txtReferrerNumber);
        layoutReferrer = findViewById(R.id.layoutReferrer);
        btnSend = findViewById(R.id.btnSend);

        // These extras come from the launching intent and are passed through unchanged at submit
        // time; a missing organisation id reads as 0.
        _phoneNumber = getIntent().getStringExtra("phoneNumber");
        _name = getIntent().getStringExtra("name");
        _businessId = getIntent().getIntExtra("orgId", 0);
        _salespersonId = getIntent().getStringExtra("salespersonId");

        if (TextUtils.isEmpty(_phoneNumber))
            finish();

        txtReferrerName.requestFocus();

        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        txtReferrerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The next-style action on the name field moves focus to the number field.
                // Returning false leaves the key event to the default handling as well.
                txtReferrerNumber.requestFocus();
                return false;
            }
        });

        txtReferrerNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                // The number field is the last input, so its editor action closes the keyboard
                // instead of moving focus.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitData();
            }
        });
    }

    /**
     * Sends the intent extras plus the current text of both fields. Fields left blank pass empty
     * strings, because getText().toString() is used without any check.
     */
    private void submitData() {
        super.getTokenAndLogIn(_phoneNumber, _name, _salespersonId, _businessId,
                txtReferrerName.getText().toString(), txtReferrerNumber.getText().toString());
    }
}
