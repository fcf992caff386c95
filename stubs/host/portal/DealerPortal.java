/*
 * One portal instance serves the whole JVM: start() creates it on the first call, binds an
 * OS-chosen loopback port and publishes that address in the autosales.baseUrl property, and every
 * call rereads the seed file and clears the recorded emails. Each request has its POST body parsed
 * as JSON, and its reply is then computed while holding the same lock that seed() and customer()
 * take; any exception in that step becomes a 500 carrying the exception text. Only v2/getInfo and
 * v2/signUp need no token; signUp stores the customer under the digits of their phone, adds an
 * invited referral to the referrer unless that number is already listed, and returns a new token.
 * Rewards count every referral whose status is not invited as sold, and pick the highest level
 * reached and the lowest one still ahead.
 */
package portal;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the dealer portal, the REST server at Constants.BASE_URL, which can't be had here.
 * It listens on 127.0.0.1 only, serves each path that AlnoVoRestClient calls, keeps its state in
 * memory seeded from stubs/portal-data.json, and computes every reply from that state and the
 * request. Calls with a bearer token it never issued are refused with 401.
 */
public final class DealerPortal {
    public static final String BASE_URL_PROPERTY = "autosales.baseUrl";
    private static final File STUBS = new File("stubs");
    private static DealerPortal running;

    private final ObjectMapper mapper = new ObjectMapper();
    private final HttpServer server;
    /** orgs, signupCodes, customers (by phone) and tokens (token to phone), as seeded and changed since. */
    public ObjectNode state;
    /** The email-us queries received, each with the sender's phone, topic and body. */
    public final List<JsonNode> emails = new ArrayList<>();

    private record Reply(int status, String type, byte[] body) {
    }

    /** Starts the portal once, points the app at it through the system property, and reseeds it. */
    public static synchronized DealerPortal start() throws IOException {
        if (running == null) {
            running = new DealerPortal();
            System.setProperty(BASE_URL_PROPERTY, "http://127.0.0.1:" + running.server.getAddress().getPort());
        }
        running.seed();
        return running;
    }

    private DealerPortal() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void seed() throws IOException {
        state = (ObjectNode) mapper.readTree(new File(STUBS, "portal-data.json"));
        emails.clear();
    }

    public synchronized JsonNode customer(String phone) {
        return state.path("customers").path(digits(phone));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            JsonNode body = "POST".equals(exchange.getRequestMethod()) ? mapper.readTree(exchange.getRequestBody()) : null;
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = answer(path, auth, body);
            }
        } catch (Exception e) {
            reply = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply answer(String path, String auth, JsonNode body) throws IOException {
        if (path.startsWith("/images/")) {
            File image = new File(STUBS, path.substring("/images/".length()));
            return image.isFile() ? new Reply(200, "image/jpeg", Files.readAllBytes(image.toPath())) : text(404, "");
        }
        path = path.replaceFirst("^/api/mobile/", "");
        if (path.equals("v2/getInfo"))
            return getInfo(body);
        if (path.equals("v2/signUp"))
            return signUp(body);

        String phone = auth == null ? null : state.path("tokens").path(auth.replaceFirst("^Bearer ", "")).asText(null);
        if (phone == null)
            return text(401, "");
        ObjectNode customer = (ObjectNode) state.path("customers").path(phone);
        JsonNode org = state.path("orgs").path(customer.path("orgId").asText());

        switch (path) {
            case "validateToken":
                return text(200, phone);
            case "dealer-ship":
                return json(org.path("dealership"));
            case "contact-items":
                return json(org.path("contactItems"));
            case "getRewards/":
                return json(rewards(customer, org));
            case "referrals/":
                ArrayNode referrals = mapper.createArrayNode();
                for (JsonNode referral : customer.path("referrals"))
                    referrals.add(referral(referral, org));
                return json(referrals);
            case "inviteReferralV2":
                return json(invite(customer, org, body));
            case "email-us":
                ObjectNode email = body.deepCopy();
                email.put("phone", phone);
                emails.add(email);
                return text(200, "");
            default:
                return text(404, "");
        }
    }

    private Reply getInfo(JsonNode body) {
        JsonNode code = state.path("signupCodes").path(body.path("phoneNumber").asText());
        if (code.isMissingNode() || code.path("orgId").asInt() != body.path("orgId").asInt())
            return text(404, "Unknown sign-up code");
        ObjectNode info = code.deepCopy();
        info.remove("orgId");
        info.set("salespeople", state.path("orgs").path(code.path("orgId").asText()).get("salespeople"));
        return json(info);
    }

    private Reply signUp(JsonNode body) {
        String phone = digits(body.path("phoneNumber").asText());
        if (phone.isEmpty() || body.path("name").asText().isEmpty() || state.path("orgs").path(body.path("orgId").asText()).isMissingNode())
            return text(400, "");
        ObjectNode customer = body.deepCopy();
        customer.put("id", UUID.randomUUID().toString());
        customer.putArray("referrals");
        ((ObjectNode) state.path("customers")).set(phone, customer);

        JsonNode referrer = state.path("customers").path(digits(body.path("referrerNumber").asText()));
        if (referrer.isObject() && findReferral(referrer, phone) == null)
            addReferral(referrer, body.path("name").asText(), phone);

        String token = UUID.randomUUID().toString();
        ((ObjectNode) state.path("tokens")).put(token, phone);
        return text(200, token);
    }

    private ObjectNode invite(ObjectNode customer, JsonNode org, JsonNode body) {
        String name = body.path("referralName").asText();
        String number = digits(body.path("referralNumber").asText());
        ObjectNode reply = mapper.createObjectNode();
        JsonNode known = findReferral(customer, number);
        if (known != null) {
            reply.put("error", String.format("%s has already been referred.", known.path("name").asText()));
            return reply;
        }
        String dealership = org.path("dealership").path("dealershipName").asText();
        reply.put("id", addReferral(customer, name, number).path("id").asText());
        reply.put("referralTitle", String.format("%s invite", dealership));
        reply.put("referralText", String.format("Hi %s, %s thinks you'll love %s. Come see us!", name, customer.path("name").asText(), dealership));
        if (org.hasNonNull("inviteImage"))
            reply.put("referralImage", String.format("%s/images/%s", System.getProperty(BASE_URL_PROPERTY), org.path("inviteImage").asText()));
        return reply;
    }

    private ObjectNode rewards(JsonNode customer, JsonNode org) {
        int sold = 0;
        ArrayNode applied = mapper.createArrayNode();
        for (JsonNode referral : customer.path("referrals")) {
            if (!referral.path("status").asText().equals("invited"))
                sold++;
            if (referral.path("status").asText().equals("applied"))
                applied.addAll((ArrayNode) referral(referral, org).path("rewards"));
        }
        JsonNode current = null, next = null;
        for (JsonNode level : org.path("rewardLevels")) {
            int needed = level.path("referralsLevel").asInt();
            if (needed <= sold && (current == null || needed > current.path("referralsLevel").asInt()))
                current = level;
            if (needed > sold && (next == null || needed < next.path("referralsLevel").asInt()))
                next = level;
        }
        ObjectNode reply = mapper.createObjectNode();
        reply.put("referrerName", customer.path("name").asText());
        reply.put("referrerId", customer.path("id").asText());
        reply.set("lotReviewLink", org.get("reviewLink"));
        reply.put("referrersByMeCount", sold);
        reply.put("totalReferrersCount", customer.path("referrals").size());
        reply.set("currentReward", current);
        reply.set("nextReward", next);
        reply.set("appliedRewards", applied);
        return reply;
    }

    private ObjectNode referral(JsonNode referral, JsonNode org) {
        String status = referral.path("status").asText();
        boolean sold = !status.equals("invited");
        ObjectNode reply = mapper.createObjectNode();
        reply.set("id", referral.get("id"));
        reply.set("name", referral.get("name"));
        reply.set("referredOn", referral.get("referredOn"));
        reply.set("appliedOn", referral.get("appliedOn"));
        reply.put("isReached", sold);
        reply.put("isReferrer", sold);
        reply.put("isRewardLabel", sold);
        reply.put("isApplied", status.equals("applied"));
        reply.put("canApplyRewards", status.equals("sold"));
        ArrayNode rewards = reply.putArray("rewards");
        for (JsonNode id : referral.path("rewards"))
            for (JsonNode level : org.path("rewardLevels"))
                if (level.path("id").asLong() == id.asLong())
                    rewards.add(((ObjectNode) level.deepCopy()).set("appliedOn", referral.get("appliedOn")));
        return reply;
    }

    private JsonNode findReferral(JsonNode customer, String number) {
        for (JsonNode referral : customer.path("referrals"))
            if (referral.path("number").asText().equals(number))
                return referral;
        return null;
    }

    private JsonNode addReferral(JsonNode customer, String name, String number) {
        ObjectNode referral = ((ArrayNode) customer.path("referrals")).addObject();
        referral.put("id", UUID.randomUUID().toString());
        referral.put("name", name);
        referral.put("number", number);
        referral.put("status", "invited");
        referral.put("referredOn", System.currentTimeMillis());
        return referral;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^\\d]", "");
    }

    private Reply json(JsonNode node) {
        try {
            return new Reply(200, "application/json", mapper.writeValueAsBytes(node));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }
}
