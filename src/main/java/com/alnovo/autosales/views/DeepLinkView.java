package com.alnovo.autosales.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.alnovo.autosales.services.AlnoVoRestClient;
import com.google.android.gms.tasks.TaskExecutors;

/**
 * Launcher, also opened by the sign-up link texted to customers. A still valid token goes home, a
 * link with a phone_code goes to sign-up, and anything else asks for the texted link.
 */
public class DeepLinkView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String token = getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(Constants.CUSTOMER_TOKEN_KEY, null);
        if (TextUtils.isEmpty(token)) {
            route(false);
            return;
        }

        // A refused token, or a failed check, counts as no token.
        new AlnoVoRestClient().validateToken(token).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) throws Exception {
                route(task.getResult() != null);
                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }

    private void route(boolean signedIn) {
        Uri link = getIntent().getData();
        String code = link == null ? null : link.getQueryParameter("phone_code");

        if (signedIn) {
            startActivity(new Intent(this, HomeView.class));
        } else if (!TextUtils.isEmpty(code)) {
            startActivity(new Intent(this, LoginView.class).putExtra("phone_code", code));
        } else {
            setContentView(R.layout.deep_link_view);
            return;
        }
        finish();
    }
}
