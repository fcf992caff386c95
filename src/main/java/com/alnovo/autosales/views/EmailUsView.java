/*
 * Collects a free-text query under a topic chosen by the caller, sends it through the REST client,
 * and closes the screen once the send succeeds. getIntent builds the launching intent with the
 * topic stored under "TOPIC", and onCreate reads it back into the topic label. The send button
 * rejects an empty body and otherwise calls send. send shows a progress dialog, reads the stored
 * customer token, and handles the async result on the main thread, where it dismisses the dialog
 * and either reports failure or finishes.
 */
package com.alnovo.autosales.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.alnovo.autosales.services.ContactItemDto;
import com.alnovo.autosales.services.AlnoVoRestClient;
import com.alnovo.autosales.widgets.FontCache;
import com.google.android.gms.tasks.TaskExecutors;

public class EmailUsView extends AppCompatActivity {

    private TextView txtTitle;
    private TextView txtTopic;
    private EditText txtBody;
    private Button btnSend;
    private Toolbar toolbar;

    /**
     * onCreate reads the topic back with the same "TOPIC" key, so the two must change together.
     */
    public static Intent getIntent(Context context, String topic) {
        Intent i = new Intent(context, EmailUsView.class);
        i.putExtra("TOPIC", topic);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_us_view);

        txtTitle = findViewById(R.id.txtTitle);
        txtTopic = findViewById(R.id.txtTopic);
        txtBody = findViewById(R.id.txtBody);
        btnSend = findViewById(R.id.btnSend);
        Typeface myTypeFace = FontCache.getTypeface(Constants.FONT_LITHOS, this);
        txtTitle.setTypeface(myTypeFace);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar only returns the toolbar because setSupportActionBar ran just above;
        // reversing the order would make this call fail.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_fill);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtTopic.setText(getIntent().getStringExtra("TOPIC"));

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String query = txtBody.getText().toString();
                // Only a zero-length body is rejected; a body of spaces has a nonzero length and
                // is sent.
                if (query.isEmpty()) {
                    Toast.makeText(getBaseContext(), "Please enter your query", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The topic sent is the label's text, which came from the launching intent.
                    send(txtTopic.getText().toString(), query);
                }
            }
        });
    }

    private void send(String title, String msg) {
        // The dialog is final so the continuation below can dismiss it whichever way the request
        // ends.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setIndeterminate(true);
        dialog.setMessage("Sending email");
        dialog.show();

        AlnoVoRestClient restClient = new AlnoVoRestClient();
        SharedPreferences prefs = getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // With no saved token this falls back to an empty string, and the request still goes out
        // with it.
        String token = prefs.getString(Constants.CUSTOMER_TOKEN_KEY, "");
        Task<ContactItemDto[]> task = restClient.emailUs(token, title, msg);
        // The main-thread executor lets the continuation dismiss the dialog, show toasts and
        // finish the activity.
        task.continueWith(new Continuation<ContactItemDto[], Object>() {
            @Override
            public Object then(Task<ContactItemDto[]> task) throws Exception {
                dialog.dismiss();
                // An unfinished task, an error or a null result all count as failure; an empty
                // array still counts as sent.
                if (!task.isCompleted() || task.getError() != null || task.getResult() == null) {
                    Toast.makeText(getBaseContext(), "Unable to send your query", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getBaseContext(), "Sent", Toast.LENGTH_SHORT).show();
                    // The screen finishes only on success, so after a failure the typed query
                    // stays and can be sent again.
                    finish();
                }
                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }

    /**
     * The toolbar's up arrow acts like the back button.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
