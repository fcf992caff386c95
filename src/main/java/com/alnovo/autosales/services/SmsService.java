/*
 * Turns a referral into an outgoing text. sendInvite shows a progress dialog, asks the server for
 * invite content with the stored customer token and, on the main thread, builds a send intent for
 * the friend's number. When the content names an image, Picasso downloads it, and it is saved as a
 * cached JPEG and attached through FileProvider before the intent starts; otherwise an sms: SENDTO
 * intent starts at once. popSmsAndSend ends each successful path, while failures show a toast and
 * skip the callback.
 */
package com.alnovo.autosales.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;

import com.alnovo.autosales.Constants;
import com.google.android.gms.tasks.TaskExecutors;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SmsService {

    // Picasso holds its targets only weakly, so the pending image target is kept here until it
    // loads; without it a garbage collection drops the invite.
    private static Target imageTarget;

    /**
     * A new dialog is created by each sendInvite call and dismissed and cleared on every exit
     * path.
     */
    ProgressDialog dialog;
    Activity ctx;
    /**
     * Receives handleMessage(null) only after the send intent starts, never after an error toast.
     */
    private final Handler.Callback callback;

    public SmsService(Activity ctx, Handler.Callback callback) {
        this.ctx = ctx;
        this.callback = callback;
    }

    public void sendInvite(final String referralNumber, final String referralName) {
        dialog = new ProgressDialog(ctx);
        dialog.setIndeterminate(true);
        dialog.setMessage("Opening your texting app");
        dialog.show();

        AlnoVoRestClient client = new AlnoVoRestClient();

        SharedPreferences prefs = ctx.getSharedPreferences(Constants.SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        String token = prefs.getString(Constants.CUSTOMER_TOKEN_KEY, "");

        // The continuation already runs on the main thread through TaskExecutors.MAIN_THREAD, so
        // runOnUiThread executes its body immediately.
        client.inviteFriend(referralNumber, referralName, token).continueWith(new Continuation<InviteReferralResultDto, Object>() {
            @Override
            public Object then(final Task<InviteReferralResultDto> task) throws Exception {
                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A faulted Task (network or parse exception) and a null result (status
                        // other than 200) both fall through to the generic toast.
                        if(task.isCompleted() && task.getError() == null && task.getResult() != null) {
                            final InviteReferralResultDto result = task.getResult();

                            if (result.error != null) {
                                Toast.makeText(ctx, result.error, Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                dialog = null;
                            } else {
                                // The extras are set before branching, so both the image intent
                                // and the text-only intent carry the subject, text and number.
                                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.putExtra("subject", result.referralTitle);
                                sendIntent.putExtra("sms_body", result.referralText);
                                sendIntent.putExtra("address", referralNumber);

                                // With an image, the intent becomes image/jpeg and waits for the
                                // download. Without one, it becomes a SENDTO whose sms: URI targets
                                // the number directly.
                                if (result.referralImage != null) {
                                    sendIntent.setType("image/jpeg");

                                    Picasso.get().load(result.referralImage).into(imageTarget = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            try {
                                                // A fixed name means each invite overwrites the
                                                // previous image in the cache directory.
                                                File file = new File(ctx.getCacheDir(), "ReferralImage.jpg");
                                                FileOutputStream out = new FileOutputStream(file);
                                                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                                                out.flush();
                                                out.close();

                                                // The authority passed to getUriForFile must match
                                                // the app's declared FileProvider, or it throws
                                                // IllegalArgumentException, which this catch does
                                                // not handle.
                                                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, "com.alnovo.autosales.fileprovider", file));
                                            } catch (IOException e) {
                                                // If writing fails, the intent still goes out, just
                                                // without EXTRA_STREAM.
                                                e.printStackTrace();
                                            }

                                            popSmsAndSend(sendIntent);
                                        }

                                        @Override
                                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                            // A failed download still sends the invite as text,
                                            // with the image/jpeg type left in place.
                                            popSmsAndSend(sendIntent);
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                                        }
                                    });
                                } else {
                                    // Switching to SENDTO with an sms: URI sends straight to that
                                    // recipient; for example, number 5551234 gives sms:5551234.
                                    sendIntent.setAction(Intent.ACTION_SENDTO);
                                    sendIntent.setData(Uri.parse("sms:" + referralNumber));

                                    popSmsAndSend(sendIntent);
                                }
                            }
                        } else {
                            Toast.makeText(ctx, "Unable to send invitation", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                            dialog = null;
                        }
                    }
                });
                return null;
            }
        }, TaskExecutors.MAIN_THREAD);
    }

    /**
     * Shared end of every successful send. It dereferences dialog, so it must run once per
     * sendInvite, and it clears imageTarget so the finished Picasso target can be collected.
     */
    private void popSmsAndSend(Intent sendIntent) {
        dialog.hide();
        dialog.dismiss();
        dialog = null;
        imageTarget = null;

        ctx.startActivity(sendIntent);
        callback.handleMessage(null);
    }
}
