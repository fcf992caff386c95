/*
 * Shows a customer's dealership and referral-rewards summary, and switches between that summary
 * pane and a contact pane whose icons open department contact screens. In the summary pane each
 * resume chains two requests: the dealership info loads first and, only on success, the reward
 * details load. Their results fill the text views and decide whether the review button appears.
 * The showHome flag picks the visible pane and is kept in the saved state bundle, while firstLoad
 * decides whether the loading dialogs appear. Referring someone goes either through the contact
 * picker, whose result sends an SMS invite, or through a separate referral form.
 */
package com.alnovo.autosales.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.Constants;
import com.alnovo.autosales.R;
import com.alnovo.autosales.services.DealerShipDto;
import com.alnovo.autosales.services.AlnoVoRestClient;
import com.alnovo.autosales.services.RewardDetailsDto;
import com.alnovo.autosales.services.SmsService;
import com.alnovo.autosales.widgets.FontCache;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.material.snackbar.Snackbar;
import com.pushwoosh.Pushwoosh;

/**
 * The hosting activity must implement SettingsSliderListener for the settings button to work, and
 * the retained instance keeps the loaded DTOs and both flags when the activity is recreated.
 */
public class RefererDetailsView extends Fragment {
    /**
     * Request code that marks the contact-picker result handled in onActivityResult.
     */
    private static final int SELECT_PHONE_NUMBER = 0x65;
    private static final int CALL_PERMISSION_REQUEST_CODE = 0x67;

    private View vwRefererDetails;
    private View btnGoHomeView;
    private View vwContactUsBtn;
    private SwipeRefreshLayout vwRefresher;
    private View vwContact;

    private Button btnLeaveReview;
    private Button btnOpenSettings;
    private Button btnReferSomeone;
    private Button btnViewInventory;

    private ImageView btnCallBillingAccounting;
    private ImageView btnCallContactSupport;
    private ImageView btnCallServiceDepartment;

    private Button btnShowContactView;
    private Button btnShowHomeView;
    private Button btnMakeCarPayment;

    private TextView txtDealershipName;
    private TextView txtReferrerName;
    private TextView txtNoOfRewardableReferrals;
    private TextView txtNeededRewardsCount;
    private TextView txtNextRewardTitle;

    private ProgressDialog dialog;

    /**
     * Null until the first successful dealership fetch; the inventory button and the referral form
     * read it.
     */
    private DealerShipDto mDealerShipInfo;
    /**
     * Null until the first successful rewards fetch; the refer and review actions read it, and the
     * refer button returns early while it is null.
     */
    private RewardDetailsDto mRewardDetails;
    /**
     * True while the referrer summary pane is shown and false for the contact pane; set by the two
     * show methods and by onViewStateRestored, and read by onResume to decide whether to fetch.
     */
    private boolean showHome;
    private String phone;
    /**
     * True until the first rewards response arrives, whether it succeeds or fails; while true the
     * fetches show blocking progress dialogs, and its saved value stops a recreated fragment from
     * showing them again.
     */
    private boolean firstLoad;

    public RefererDetailsView() {
    }

    /**
     * Only binds views and click handlers; no data is fetched here, because onResume starts the
     * requests after onViewStateRestored has set showHome.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("X", "onCreateView");

        // Keeps this fragment instance, and so its fields, when the activity is recreated on a
        // configuration change.
        setRetainInstance(true);

        View v = inflater.inflate(R.layout.refer_details_view, container, false);

        btnLeaveReview = v.findViewById(R.id.btnLeaveReview);
        btnOpenSettings = v.findViewById(R.id.btnOpenSettings);
        btnReferSomeone = v.findViewById(R.id.btnReferSomeone);
        btnMakeCarPayment = v.findViewById(R.id.btnMakeCarPayment);
        btnViewInventory = v.findViewById(R.id.btnViewInventory);
        btnShowContactView = v.findViewById(R.id.btnContactUs);
        btnShowHomeView = v.findViewById(R.id.btnGoHome);

        txtDealershipName = v.findViewById(R.id.txtDealershipName);
        txtReferrerName = v.findViewById(R.id.txtReferrerName);
        txtNoOfRewardableReferrals = v.findViewById(R.id.txtNoOfRewardableReferrals);
        txtNeededRewardsCount = v.findViewById(R.id.txtNeededRewardsCount);
        txtNextRewardTitle = v.findViewById(R.id.txtNextRewardTitle);

        btnGoHomeView = v.findViewById(R.id.btnGoHomeView);
        vwContactUsBtn = v.findViewById(R.id.vwContactUs);

        btnCallBillingAccounting = v.findViewById(R.id.btnCallBillingAccounting);
        btnCallContactSupport = v.findViewById(R.id.btnCallContactSupport);
        btnCallServiceDepartment = v.findViewById(R.id.btnCallServiceDepartment);

        vwContact = v.findViewById(R.id.vwContact);
        vwRefererDetails = v.findViewById(R.id.vwRefererDetails);

        // One cached typeface is shared by the two main buttons and the referral count.
        Typeface lithosTypeface = FontCache.getTypeface(Constants.FONT_LITHOS, getActivity().getApplicationContext());
        btnLeaveReview.setTypeface(lithosTypeface);
        btnReferSomeone.setTypeface(lithosTypeface);

        txtNoOfRewardableReferrals.setTypeface(lithosTypeface);

        vwRefresher = v.findViewById(R.id.vwRefresher);
        vwRefresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes only the rewards, not the dealership info, and without the dialog; the
                // spinner is stopped at once rather than when the response arrives.
                fetchRewards(false);
                vwRefresher.setRefreshing(false);
            }
        });
        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast throws ClassCastException if the hosting activity does not implement
                // SettingsSliderListener; the null check covers a fragment that is no longer
                // attached.
                SettingsSliderListener context = (SettingsSliderListener) getActivity();
                if (context != null)
                    context.toggle();
            }
        });

        // Stays hidden until a rewards response with a non-null lotReviewLink shows it, so
        // mRewardDetails is already set whenever the button can be tapped.
        btnLeaveReview.setVisibility(View.GONE);
        btnLeaveReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(mRewardDetails.lotReviewLink));
                startActivity(intent);
            }
        });

        btnReferSomeone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the rewards have loaded, since the No choice passes the
                // referrer name taken from them.
                if (mRewardDetails == null)
                    return;

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes opens the contact picker, whose chosen phone row comes back through
                        // onActivityResult; No opens the manual referral form with the referrer
                        // and dealership names.
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Intent.ACTION_PICK);
                                // Limiting the picker to phone rows makes the returned URI point
                                // at a row that has the display name and number columns read in
                                // onActivityResult.
                                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                                startActivityForResult(intent, SELECT_PHONE_NUMBER);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                startActivity(ReferSomeoneView.getIntent(getActivity(), mRewardDetails.referrerName, mDealerShipInfo.dealershipName));
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Do you want to select from your contacts?").setPositiveButton("Yes", dialogClickListener)
                        .setNegativeButton("No", dialogClickListener);
                AlertDialog dialog = builder.show();
                // Colors are set after show() because getButton only returns the buttons once the
                // dialog has been created.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(RefererDetailsView.this.getResources().getColor(R.color.colorPrimary));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(RefererDetailsView.this.getResources().getColor(R.color.colorPrimary));
            }
        });
        btnMakeCarPayment.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View view) {
                // Car payment opens the same Account contact list as the billing icon below.
                Intent intent = ContactItemsView.getIntent(getActivity(), "Account");
                startActivity(intent);
            }
        });
        btnShowContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes a tap a no-op when the contact pane is already shown.
                if (showHome)
                    showContactView();
            }
        });
        btnViewInventory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the dealership info has loaded, since the URL comes from it.
                if (mDealerShipInfo == null)
                    return;

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mDealerShipInfo.inventoryUrl));
                startActivity(i);
            }
        });
        btnShowHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the summary pane without refetching; the views keep the last loaded
                // values.
                if (!showHome)
                    showReferrerView();
            }
        });
        // Each of the three department icons opens the contact list for one category key: Account,
        // Support or Service.
        btnCallBillingAccounting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ContactItemsView.getIntent(getActivity(), "Account");
                startActivity(intent);
            }
        });
        btnCallContactSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ContactItemsView.getIntent(getActivity(), "Support");
                startActivity(intent);
            }
        });
        btnCallServiceDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ContactItemsView.getIntent(getActivity(), "Service");
                startActivity(intent);
            }
        });
        txtNoOfRewardableReferrals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A toast replaces navigation only when rewards are loaded and report no
                // referrers. For example, totalReferrersCount 0 shows the toast, while details
                // that are still null open the referrals screen, which fetches its own list.
                if (mRewardDetails != null && mRewardDetails.totalReferrersCount <= 0) {
                    Toast.makeText(getContext(), "You currently have no referrals", Toast.LENGTH_SHORT).show();
                    return;
                }

                startActivity(ReferralsView.getIntent(getActivity()));
            }
        });

        // A fresh start (null bundle) or a bundle without the key gives true; a bundle saved after
        // the first rewards response gives false, so the restored fragment loads without dialogs.
        firstLoad = savedInstanceState == null || savedInstanceState.getBoolean("FIRST_LOAD", true);

        return v;
    }

    /**
     * Acts only on a successful contact pick; other request codes and cancelled picks reach just
     * the superclass call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELECT_PHONE_NUMBER && resultCode == Activity.RESULT_OK) {
            Uri contactUri = data.getData();
            // A null projection returns every column of the picked phone row.
            Cursor cursor =  getContext().getContentResolver().query(contactUri, null, null, null, null);
            // moveToFirst fails on an empty result, and then no invite is sent, but the cursor is
            // still closed below.
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                String name = cursor.getString(nameIndex);
                String number = cursor.getString(phoneIndex);

                // The callback returns false for any message and does nothing else, so this
                // fragment shows no outcome of the invite.
                SmsService smsService = new SmsService(getActivity(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        return false;
                    }
                });
                smsService.sendInvite(number, name);
            }
            // Closed whether or not a row was read.
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Stores both flags so that a recreated fragment gets back its pane in onViewStateRestored and
     * its dialog choice in onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d("X", "onSaveInstanceState");

        outState.putBoolean("FIRST_LOAD", firstLoad);
        outState.putBoolean("SHOW_HOME", showHome);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A null bundle, as on first creation, selects the summary pane; otherwise the saved
        // SHOW_HOME value is used, with true as the default.
        showHome = savedInstanceState == null || savedInstanceState.getBoolean("SHOW_HOME", true);

        Log.d("X", "onViewStateRestored");
    }

    /**
     * Runs after onViewStateRestored, so showHome already holds the restored pane. The summary
     * pane refetches dealership info and rewards on every resume, while the contact pane is only
     * shown, with no request.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (showHome)
            fetchContactInfo(firstLoad);
        else
            showContactView();
    }

    private void dial(String phone) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_REQUEST_CODE);
        }
        else
            call(phone);
    }

    private void call(String phone) {
        if (phone == null || phone.isEmpty())
            return;

        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(String.format("tel:%s", phone)));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CALL_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            call(phone);
    }

    /**
     * Requests the reward details with the stored customer ID and token, then fills the reward
     * views on the main thread. showDialog decides only whether the blocking progress dialog
     * appears, and the dialog is dismissed when the response arrives either way. A failure shows
     * an indefinite snackbar whose Retry calls this method again with the dialog.
     */
    private void fetchRewards(boolean showDialog) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage("Loading rewards");

        if (showDialog)
            dialog.show();

        AlnoVoRestClient alnoVoRestClient = new AlnoVoRestClient();
        // Missing ID or token values are sent as empty strings.
        SharedPreferences settings = getActivity().getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        final Task<RewardDetailsDto> task = alnoVoRestClient.getRewardDetails(settings.getString(Constants.CUSTOMER_KEY, ""), settings.getString(Constants.CUSTOMER_TOKEN_KEY, ""));

        task.continueWith(new Continuation<RewardDetailsDto, Object>() {
            @Override
            public Object then(final Task<RewardDetailsDto> task) throws Exception {
                // The continuation already runs on the main thread through
                // TaskExecutors.MAIN_THREAD, so runOnUiThread runs the Runnable immediately.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        // Cleared on failure too, so once the first response has arrived, later
                        // resumes fetch without dialogs.
                        firstLoad = false;

                        // getResult is null for a failed task, and the check below treats that the
                        // same as an error. A failure keeps the rewards loaded earlier.
                        if (!task.isCompleted() || task.getError() != null || task.getResult() == null) {
                            // Anchored to a view in this layout, the snackbar stays until it is
                            // dismissed or its Retry is tapped.
                            Snackbar bar = Snackbar.make(btnShowContactView, "Unable to fetch rewards.", Snackbar.LENGTH_INDEFINITE);
                            bar.setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fetchRewards(true);
                                }
                            });
                            bar.show();
                            return;
                        }
                        mRewardDetails = task.getResult();

                        // The review button follows the latest response and is shown only when
                        // that response carries a review link.
                        if (mRewardDetails.lotReviewLink != null)
                            btnLeaveReview.setVisibility(View.VISIBLE);
                        else
                            btnLeaveReview.setVisibility(View.GONE);

                        if (mRewardDetails.nextReward != null) {
                            txtNextRewardTitle.setText(mRewardDetails.nextReward.title);
                            // Shows how many more referrals reach the next reward: with a level of
                            // 5 and 3 referrals made, 5 - 3 gives 2.
                            txtNeededRewardsCount.setText(String.valueOf(mRewardDetails.nextReward.referralsLevel - mRewardDetails.referrersByMeCount));
                        } else {
                            // With no next reward, the title reads N/A and the count reads 0.
                            txtNextRewardTitle.setText("N/A");
                            txtNeededRewardsCount.setText("0");
                        }

                        // A null or empty name falls back to the generic welcome string.
                        if (mRewardDetails.referrerName == null || mRewardDetails.referrerName.isEmpty())
                            txtReferrerName.setText(R.string.welcome_referrer);
                        else
                            txtReferrerName.setText(mRewardDetails.referrerName);

                        // Sets the referrer ID as the Pushwoosh user ID, skipped when the ID is
                        // null or empty.
                        if (mRewardDetails.referrerId != null && !mRewardDetails.referrerId.isEmpty())
                            Pushwoosh.getInstance().setUserId(mRewardDetails.referrerId);

                        // Reveals the summary pane only if the user has not switched to the
                        // contact pane while the request was running.
                        if (showHome)
                            showReferrerView();
                    }
                });
                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }

    /**
     * Loads the dealership info with the stored token and, only after that succeeds, chains
     * fetchRewards with the same firstLoad value, so rewards are not requested on this path when
     * the dealership request fails. The parameter shadows the field, so Retry reuses the value
     * passed to the first call.
     */
    private void fetchContactInfo(final boolean firstLoad) {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setIndeterminate(true);
        dialog.setMessage("Loading dealership info");

        // The dialog appears only on a first load; on later resumes the request runs without it.
        if (firstLoad)
            dialog.show();

        final Task<DealerShipDto> task = new AlnoVoRestClient().getDealerShipInfo(getActivity().getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE).getString(Constants.CUSTOMER_TOKEN_KEY, ""));

        task.continueWith(new Continuation<DealerShipDto, Object>() {
            @Override
            public Object then(final Task<DealerShipDto> task) throws Exception {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();

                        // A failure keeps the dealership info loaded earlier.
                        if (!task.isCompleted() || task.getError() != null || task.getResult() == null) {
                            Snackbar bar = Snackbar.make(btnShowContactView, "Unable to fetch contact info.", Snackbar.LENGTH_INDEFINITE);
                            bar.setAction("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fetchContactInfo(firstLoad);
                                }
                            });
                            bar.show();
                            return;
                        }
                        mDealerShipInfo = task.getResult();

                        txtDealershipName.setText(mDealerShipInfo.dealershipName);

                        fetchRewards(firstLoad);
                    }
                });
                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }

    /**
     * Shows the contact pane and the go-home button and hides the summary and its contact-us
     * button; showReferrerView does the exact reverse.
     */
    private void showContactView() {
        showHome = false;
        vwContact.setVisibility(View.VISIBLE);
        btnGoHomeView.setVisibility(View.VISIBLE);
        vwRefererDetails.setVisibility(View.GONE);
        vwContactUsBtn.setVisibility(View.GONE);
    }

    private void showReferrerView() {
        showHome = true;
        vwContact.setVisibility(View.GONE);
        btnGoHomeView.setVisibility(View.GONE);
        vwRefererDetails.setVisibility(View.VISIBLE);
        vwContactUsBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Callback the hosting activity must implement; the settings button calls toggle on it.
     */
    public interface SettingsSliderListener {
        void toggle();
    }
}
