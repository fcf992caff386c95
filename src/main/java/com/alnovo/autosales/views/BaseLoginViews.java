/*
 * Base activity for the sign-up screens, providing getTokenAndLogIn, which is protected so
 * subclasses call it with the fields they have gathered. It shows a blocking progress dialog and
 * asks AlnoVoRestClient.getTokenV2 for a customer token. On the main thread it then either toasts
 * a failure or stores the token and phone number in private shared preferences and opens HomeView.
 */
package com.alnovo.autosales.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.services.AlnoVoRestClient;
import com.google.android.gms.tasks.TaskExecutors;

/**
 * Base of the sign-up screens. getTokenAndLogIn signs the customer up, keeps the token and phone
 * number and opens HomeView as a new task.
 */
public class BaseLoginViews extends AppCompatActivity {

    protected void getTokenAndLogIn(final String phoneNumber, String name, String salespersonId, int orgId,
                                    String referrerName, String referrerNumber) {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Signing you up");
        // Not cancelable, so the user can't back out while the request is in flight; only the
        // continuation dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        // The continuation runs on TaskExecutors.MAIN_THREAD, which the dialog, toast and
        // startActivity calls below need.
        new AlnoVoRestClient().getTokenV2(phoneNumber, name, salespersonId, orgId, referrerName, referrerNumber).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                // Dismissed before the result is checked, so the dialog closes on both the failure
                // and the success path.
                dialog.dismiss();
                String token = task.getResult();
                // A fault or an empty reply keeps the user on this screen.
                if (task.getError() != null || TextUtils.isEmpty(token)) {
                    Toast.makeText(BaseLoginViews.this, "Unable to sign you up", Toast.LENGTH_SHORT).show();
                    return null;
                }

                // commit() writes synchronously, so both values are stored before HomeView is
                // started.
                getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                        .putString(Constants.CUSTOMER_TOKEN_KEY, token)
                        .putString(Constants.CUSTOMER_KEY, phoneNumber)
                        .commit();

                Intent intent = new Intent(BaseLoginViews.this, HomeView.class);
                // NEW_TASK together with CLEAR_TASK drops the sign-up screens from the back stack,
                // so Back from HomeView does not return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }
}
