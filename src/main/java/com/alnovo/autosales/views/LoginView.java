/*
 * Starts the login flow. It requires a non-empty "phone_code" extra, passes it to LoginInfoView as
 * "code" with a fixed org id of 3, and then finishes. Because it finishes, backing out of
 * LoginInfoView does not return here. The business spinner helpers below build a list with a
 * "Select one" placeholder and reject the placeholder by its id of 0.
 */
package com.alnovo.autosales.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.alnovo.autosales.services.BusinessDto;

public class LoginView extends BaseLoginViews {

    private String code;
    private Spinner optBusiness;
    private Button btnSend;
    private BusinessAdapter businessAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        code = getIntent().getStringExtra("phone_code");
        // isEmpty covers both a missing extra and an empty string, and either one closes the
        // screen without going on.
        if (TextUtils.isEmpty(code)) {
            finish();
            return;
        }
        Intent mainIntent = new Intent(this, LoginInfoView.class);
        mainIntent.putExtra("code", code);
        // Passed as an int under "org_id", the key and type LoginInfoView reads with getIntExtra.
        mainIntent.putExtra("org_id", 3);
        startActivity(mainIntent);
        // Finishing right after the start removes this screen from the back stack.
        finish();
    }

    private void getInfo() {
        final BusinessDto[] businesses = new BusinessDto[1];
            businesses[0] = new BusinessDto();
            businesses[0].id = 3;
            businesses[0].name = "Auto City";
            // Example: one business gives two items, with "Select one" at index 0 and the business
            // with id 3 at index 1.
            final BusinessDto[] items = new BusinessDto[businesses.length + 1];
            items[0] = new BusinessDto();
            items[0].name = "Select one";
            System.arraycopy(businesses, 0, items, 1, businesses.length);
            businessAdapter = new BusinessAdapter(LoginView.this, items);
            optBusiness.setAdapter(businessAdapter);
    }

    private void submitData() {
        boolean hasError = false;
        // An id of 0 marks the placeholder, so leaving "Select one" selected fails here.
        if (((BusinessDto)optBusiness.getSelectedItem()).id == 0) {
            Toast.makeText(LoginView.this, "Business is required", Toast.LENGTH_SHORT).show();
            hasError = true;
        }

        if (hasError) {
            return;
        }


        BusinessDto item = (BusinessDto)optBusiness.getSelectedItem();
        Intent mainIntent = new Intent(LoginView.this, LoginInfoView.class);
        mainIntent.putExtra("code", code);
        // The chosen business's id is sent in place of the fixed 3 that onCreate uses.
        mainIntent.putExtra("org_id", item.id);
        startActivity(mainIntent);
    }
}
