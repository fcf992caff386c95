/*
 * Wraps the dealer server's mobile API: each public method builds its own OkHttp client and
 * request against Constants.BASE_URL and runs the blocking call through Bolts
 * Task.callInBackground, so callers receive a Task and carry on with continueWith. Most calls send
 * the customer token as a Bearer Authorization header; getMoreInfo and getTokenV2 send none.
 * Response bodies are parsed with Jackson through buildObjectMapper or read as raw text.
 * Exceptions thrown inside call() surface as a faulted Task, while unwanted statuses become null,
 * an empty array or an empty object depending on the method. The class keeps no instance state.
 */
package com.alnovo.autosales.services;

import bolts.Task;

import com.alnovo.autosales.Constants;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AlnoVoRestClient {
    /**
     * Content type for every JSON request body here; OkHttp encodes the string as UTF-8.
     */
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Posts the referral name and number and returns the server's invite content. The body is
     * parsed before the status is checked, so an error response that is valid JSON still yields
     * null, while one that is not JSON faults the Task.
     */
    public Task<InviteReferralResultDto> inviteFriend(String referralNumber, String referralName, String token) {

        return Task.callInBackground(new Callable<InviteReferralResultDto>() {
            @Override
            public InviteReferralResultDto call() throws Exception {
                // Only this call sets a 30-second connect timeout; the others use the OkHttp
                // defaults.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build();

                InviteFriendDto endpointDto = new InviteFriendDto();
                endpointDto.referralName = referralName;
                endpointDto.referralNumber = referralNumber;

                // Jackson writes every public field of InviteFriendDto by name.
                String json = buildObjectMapper().writer().writeValueAsString(endpointDto);
                RequestBody body = RequestBody.create(JSON, json);

                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/inviteReferralV2", Constants.BASE_URL))
                        .header("Authorization", String.format("Bearer %s", token))
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();

                JsonFactory jsonFactory = new JsonFactory();
                JsonParser jp = jsonFactory.createParser(response.body().charStream());

                InviteReferralResultDto result;
                try {
                    result = buildObjectMapper().readValue(jp, InviteReferralResultDto.class);
                } finally {
                    // Closing in finally releases the connection even when readValue throws.
                    response.body().close();
                }
                // isSuccessful accepts any 2xx, so together the checks demand exactly 200: a 201
                // or 204 returns null.
                if(response.isSuccessful() && response.code() == 200)
                    return result;

                return null;
            }
        });
    }

    /**
     * Fetches the reward summary with the Bearer token and returns null unless the status is
     * exactly 200.
     */
    public Task<RewardDetailsDto> getRewardDetails(String phoneNumber, String token){
        return Task.callInBackground(new Callable<RewardDetailsDto>() {
            @Override
            public RewardDetailsDto call() throws Exception {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/getRewards/", Constants.BASE_URL))
                        .header("Authorization", String.format("Bearer %s", token))
                        .build();
                Response response = client.newCall(request).execute();
                RewardDetailsDto result = null;
                // Parsing runs only on 200, so error bodies are never handed to Jackson.
                if(response.isSuccessful() && response.code() == 200){
                    JsonFactory jsonFactory = new JsonFactory();
                    JsonParser jp = jsonFactory.createParser(response.body().charStream());

                    result = buildObjectMapper().readValue(jp, RewardDetailsDto.class);
                }
                response.body().close();

                return result;
            }
        });
    }
    /**
     * Fetches dealership contact details and links, with the same null-unless-200 pattern as
     * getRewardDetails.
     */
    public Task<DealerShipDto> getDealerShipInfo(String token){
        return Task.callInBackground(new Callable<DealerShipDto>() {
            @Override
            public DealerShipDto call() throws Exception {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/dealer-ship", Constants.BASE_URL))
                        .header("Authorization", String.format("Bearer %s", token))
                        .build();
                Response response = client.newCall(request).execute();
                DealerShipDto result = null;
                if(response.isSuccessful() && response.code() == 200){
                    JsonFactory jsonFactory = new JsonFactory();
                    JsonParser jp = jsonFactory.createParser(response.body().charStream());

                    result = buildObjectMapper().readValue(jp, DealerShipDto.class);
                }
                response.body().close();

                return result;
            }
        });
    }

    /**
     * Fetches the contact list; ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone JSON object come back as
     * a one-element array.
     */
    public Task<ContactItemDto[]> getContactItems(String token) {
        return Task.callInBackground(new Callable<ContactItemDto[]>() {
            @Override
            public ContactItemDto[] call() throws Exception {
                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/contact-items", Constants.BASE_URL))
                        .addHeader("Authorization", String.format("Bearer %s", token))
                        .build();

                Response response = new OkHttpClient().newCall(request).execute();
                // Starts as an empty array so callers can iterate without a null check when the
                // status is not 200.
                ContactItemDto[] result = new ContactItemDto[0];
                if(response.isSuccessful() && response.code() == 200){
                    JsonFactory jsonFactory = new JsonFactory();
                    JsonParser jp = jsonFactory.createParser(response.body().charStream());

                    result = buildObjectMapper().readValue(jp, ContactItemDto[].class);
                }
                response.body().close();

                return result;

            }
        });
    }

    /**
     * Returns the raw response text on status 200 and null otherwise; the body is never parsed.
     */
    public Task<String> validateToken(String token) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/validateToken", Constants.BASE_URL))
                        .addHeader("Authorization", String.format("Bearer %s", token))
                        .build();

                Response response = new OkHttpClient().newCall(request).execute();
                ResponseBody responseBody = response.body();
                // The body is read and closed before the status check because string() consumes
                // it, so an error body is read and dropped.
                String result = responseBody.string();
                responseBody.close();

                if(response.isSuccessful() && response.code() == 200){
                    return result;
                }
                return null;
            }
        });
    }

    /**
     * Fetches the customer's referrals; like getContactItems it yields an empty array rather than
     * null on any status other than 200.
     */
    public Task<ReferralDto[]> getReferrals(String token) {
        return Task.callInBackground(new Callable<ReferralDto[]>() {
            @Override
            public ReferralDto[] call() throws Exception {
                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/referrals/", Constants.BASE_URL))
                        .addHeader("Authorization", String.format("Bearer %s", token))
                        .build();

                Response response = new OkHttpClient().newCall(request).execute();
                ReferralDto[] result = new ReferralDto[0];
                if(response.isSuccessful() && response.code() == 200){
                    JsonFactory jsonFactory = new JsonFactory();
                    JsonParser jp = jsonFactory.createParser(response.body().charStream());

                    result = buildObjectMapper().readValue(jp, ReferralDto[].class);
                }
                response.body().close();

                return result;
            }
        });
    }

    /**
     * Request body for inviteFriend; Jackson serializes its public fields by name.
     */
    private class InviteFriendDto {
        public String referrerId;
        public String referralName;
        public String referralNumber;
    }

    /**
     * Builds a fresh mapper on each use, so no configuration is shared between calls.
     */
    private ObjectMapper buildObjectMapper() {
        ObjectMapper objectMapper = new ObjectMapper();
        // A single object where an array type is expected, as with ContactItemDto[].class, becomes
        // a one-element array.
        objectMapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
        // Fields the server adds that the DTOs lack are ignored instead of failing the parse.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        return objectMapper;
    }

    /**
     * Looks up signup details for a phone number within an organisation, without any Authorization
     * header.
     */
    public Task<SignupInfoResponse> getMoreInfo(final int orgId, final String phoneNumber){
        return Task.callInBackground(new Callable<SignupInfoResponse>() {
            @Override
            public SignupInfoResponse call() throws Exception {
                OkHttpClient client = new OkHttpClient();

                org.json.JSONObject jsonObject = new org.json.JSONObject();
                // With org.json, putting a null value removes the key, so a null phoneNumber is
                // left out of the body rather than sent as null.
                jsonObject.put("phoneNumber", phoneNumber);
                jsonObject.put("orgId", orgId);

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/v2/getInfo", Constants.BASE_URL))
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                // Starts as an empty response whose fields are all null, so a non-2xx status
                // returns that object rather than null.
                SignupInfoResponse result = new SignupInfoResponse();
                // Unlike the token-bearing calls, any 2xx status is accepted here, not only 200.
                if(response.isSuccessful()) {
                    JsonFactory jsonFactory = new JsonFactory();
                    JsonParser jp = jsonFactory.createParser(response.body().charStream());

                    result = buildObjectMapper().readValue(jp, SignupInfoResponse.class);
                }
                response.body().close();
                return result;
            }
        });

    }

    /**
     * Posts a topic and message; the Task's result is "SUCCESS" on status 200 and null otherwise,
     * and the raw Task type lets callers ignore it.
     */
    public Task emailUs(final String token, final String topic, final String body) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                OkHttpClient client = new OkHttpClient();
                EmailUsDto endpointDto = new EmailUsDto();
                endpointDto.topic = topic;
                endpointDto.body = body;

                String json = buildObjectMapper().writer().writeValueAsString(endpointDto);
                RequestBody requestBody = RequestBody.create(JSON, json);

                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/email-us", Constants.BASE_URL))
                        .header("Authorization", String.format("Bearer %s", token))
                        .post(requestBody)
                        .build();
                Response response = client.newCall(request).execute();
                // Closing first is enough because the body is never read; the status code stays
                // available on the closed response.
                response.close();

                if(response.isSuccessful() && response.code() == 200)
                    return "SUCCESS";

                return null;
            }
        });
    }

    /**
     * Registers the customer with the signup fields and returns the raw response text on any 2xx
     * status and null otherwise; no Authorization header is sent.
     */
    public Task<String> getTokenV2(final String phone, final String name, final String salespersonId, final int orgId,
                                   final String referrerName, final String referrerNumber) {
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                OkHttpClient client = new OkHttpClient();

                org.json.JSONObject jsonObject = new org.json.JSONObject();
                jsonObject.put("phoneNumber", phone);
                jsonObject.put("name", name);
                // As in getMoreInfo, a null salespersonId, referrerName or referrerNumber is
                // omitted from the body instead of sent as null.
                jsonObject.put("salespersonId", salespersonId);
                jsonObject.put("orgId", orgId);
                jsonObject.put("referrerName", referrerName);
                jsonObject.put("referrerNumber", referrerNumber);

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(String.format("%s/api/mobile/v2/signUp", Constants.BASE_URL))
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                String result = null;
                // The body is read only on success; close() then releases it on both paths.
                if(response.isSuccessful())
                    result = response.body().string();
                response.close();
                return result;
            }
        });
    }
}
