/*
 * Screen started with a group name through getIntent(context, group). onCreate titles the toolbar
 * with that group, fetches every contact item with the stored customer token, and keeps only the
 * items whose group equals it. mItems and the row titles are filled in the same loop, so a row's
 * position indexes the same item in mItems, which the click handler relies on to choose what
 * open() acts on. open() turns a link into a view intent, a phone into a dial intent, an SMS into
 * a sendto intent, and a custom item into the email screen.
 */
package com.alnovo.autosales.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.alnovo.autosales.services.AlnoVoRestClient;
import com.alnovo.autosales.services.ContactItemDto;
import com.alnovo.autosales.widgets.FontCache;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the dealership's contact items of one group. A tap acts by the item's type.
 */
public class ContactItemsView extends AppCompatActivity {
    /**
     * Extra key written by getIntent and read in onCreate; both go through this constant.
     */
    private static final String GROUP_KEY = "GROUP_KEY";
    private TextView txtTitle;
    private Toolbar toolbar;
    private ListView lsContactItems;

    /**
     * Filtered items in list order, so positions match the adapter built from the titles.
     */
    private final List<ContactItemDto> mItems = new ArrayList<>();

    public static Intent getIntent(Context context, String group) {
        Intent i = new Intent(context, ContactItemsView.class);
        i.putExtra(GROUP_KEY, group);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_items_view);

        // Null if the screen was started without the extra; then no item matches, since equals
        // against null returns false.
        final String group = getIntent().getStringExtra(GROUP_KEY);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTypeface(FontCache.getTypeface(Constants.FONT_LITHOS, this));
        txtTitle.setText(group);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_fill);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lsContactItems = findViewById(R.id.lsContactItems);
        // Rows exist only once the adapter is set after the fetch, so a click always finds an
        // mItems entry at that position.
        lsContactItems.setOnItemClickListener((parent, view, position, id) -> open(mItems.get(position)));

        String token = getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(Constants.CUSTOMER_TOKEN_KEY, "");
        new AlnoVoRestClient().getContactItems(token).continueWith(new Continuation<ContactItemDto[], Object>() {
            @Override
            public Object then(Task<ContactItemDto[]> task) throws Exception {
                // A fault, an unfinished task or a null array each end with a toast and an empty
                // list; nothing is retried.
                if (!task.isCompleted() || task.getError() != null || task.getResult() == null) {
                    Toast.makeText(ContactItemsView.this, "Unable to fetch contact items", Toast.LENGTH_SHORT).show();
                    return null;
                }

                List<String> titles = new ArrayList<>();
                for (ContactItemDto item : task.getResult()) {
                    // Items with no group are skipped before equals is called on them.
                    if (item.group != null && item.group.equals(group)) {
                        mItems.add(item);
                        titles.add(item.title);
                    }
                }
                lsContactItems.setAdapter(new ArrayAdapter<>(ContactItemsView.this, android.R.layout.simple_list_item_1, titles));
                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }

    private void open(ContactItemDto item) {
        // A type matching none of the four cases falls out of the switch, and the tap opens
        // nothing.
        switch (item.type) {
            case ContactItemDto.LINK:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.link)));
                break;
            case ContactItemDto.PHONE:
                // ACTION_DIAL only fills in the dialer; the user still places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + item.phone)));
                break;
            case ContactItemDto.SMS:
                // The smsto: scheme opens a messaging app addressed to the number.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item.phone)));
                break;
            case ContactItemDto.CUSTOM:
                // The item's title becomes the email topic; ContactItemsTest checks that it
                // arrives as the TOPIC extra.
                startActivity(EmailUsView.getIntent(this, item.title));
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves like Back, returning to the screen that started this one.
        onBackPressed();
        return true;
    }
}
