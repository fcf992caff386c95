/*
 * Lets a referrer invite a friend by text message. It shows the referrer and dealership names
 * taken from the launching intent, checks for a friend name and a 10-digit phone number, and
 * passes them to SmsService. The SmsService callback closes the screen. getIntent builds the
 * launch intent with both names under this class's private keys.
 */
package com.alnovo.autosales.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.alnovo.autosales.services.SmsService;
import com.alnovo.autosales.widgets.FontCache;
import com.google.android.material.snackbar.Snackbar;

public class ReferSomeoneView extends AppCompatActivity {
    /**
     * The keys are private, so callers have to launch this screen through getIntent for the names
     * to arrive.
     */
    private static final String REFERRAL_NAME_KEY = "REFERRAL_NAME_KEY";
    private static final String DEALERSHIP_NAME_KEY = "DEALERSHIP_NAME_KEY";
    private EditText txtFriendName;
    private EditText txtFriendPhone;
    private TextView txtReferrerName;
    private Button btnSend;
    private Button btnBack;
    private TextView txtDealershipName;
    private TextView txtTitle;

    public static Intent getIntent(Context context, String referrerName, String dealershipName) {
        Intent i = new Intent(context, ReferSomeoneView.class);
        i.putExtra(REFERRAL_NAME_KEY, referrerName);
        i.putExtra(DEALERSHIP_NAME_KEY, dealershipName);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.refer_someone_view);

        btnBack = findViewById(R.id.btnBack);
        btnSend = findViewById(R.id.btnSend);

        txtFriendName = findViewById(R.id.txtFriendName);
        txtFriendPhone = findViewById(R.id.txtFriendPhone);
        txtReferrerName = findViewById(R.id.txtReferrerName);
        txtDealershipName = findViewById(R.id.txtDealershipName);
        txtTitle = findViewById(R.id.txtTitle);
        Typeface myTypeFace = FontCache.getTypeface(Constants.FONT_LITHOS, this);
        txtTitle.setTypeface(myTypeFace);
        // Needs the extras that getIntent adds; an intent with no extras makes getExtras() return
        // null.
        txtReferrerName.setText(getIntent().getExtras().getString(REFERRAL_NAME_KEY));
        txtDealershipName.setText(getIntent().getExtras().getString(DEALERSHIP_NAME_KEY));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the screen without sending anything.
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = txtFriendName.getText().toString();
                // Strips every non-digit before the length check: "(555) 010-0199" becomes
                // "5550100199", which has 10 digits and passes, while an 11-digit form with a
                // country prefix fails.
                String phone = txtFriendPhone.getText().toString().replaceAll("[^\\d]", "");
                // The name only needs to be non-empty, even if it is all spaces, while the phone
                // must have exactly 10 digits after stripping.
                if (name.length() == 0 || phone.length() != 10) {
                    Snackbar.make(btnSend, "Please enter your friend name and a valid phone number.", Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The callback ignores the message contents and closes the screen on any message,
                // returning true to mark it handled.
                SmsService smsService = new SmsService(ReferSomeoneView.this, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // close the invite screen.
                        finish();
                        return true;
                    }
                });
                // sendInvite gets the text as typed, formatting included; the stripped digits were
                // used only for the check above.
                smsService.sendInvite(txtFriendPhone.getText().toString(), txtFriendName.getText().toString());
            }
        });
        // focus the friend name field.
        txtFriendName.requestFocus();
    }
}
