// Stand-in for the company server's OpenID Connect sign-in service, served by StubServer under
// /identity: discovery document, authorize (a sign-in form), token and end-session endpoints,
// enough for AppAuth's authorization-code flow with PKCE. Users sign in with the seeded logins.
// ID tokens are unsigned ("alg": "none"); AppAuth reads their claims without checking a signature.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class IdentityProvider {

    static final String PATH = "/identity";

    private final Store store;
    /** Authorization codes not yet exchanged, each with the parameters of its request and the login. */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    /** Access, ID and refresh tokens issued, each with the login it was issued to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    IdentityProvider(Store store) {
        this.store = store;
    }

    /** The login an access or ID token was issued to, or null. */
    String subject(String token) {
        return token == null ? null : tokens.get(token);
    }

    JsonObject discovery(String base) {
        String issuer = base + PATH;
        JsonObject doc = new JsonObject();
        doc.addProperty("issuer", issuer);
        doc.addProperty("authorization_endpoint", issuer + "/connect/authorize");
        doc.addProperty("token_endpoint", issuer + "/connect/token");
        doc.addProperty("end_session_endpoint", issuer + "/connect/endsession");
        doc.addProperty("jwks_uri", issuer + "/.well-known/jwks");
        doc.add("response_types_supported", array("code"));
        doc.add("subject_types_supported", array("public"));
        doc.add("id_token_signing_alg_values_supported", array("none"));
        doc.add("scopes_supported", array("openid", "profile", "email", "offline_access"));
        doc.add("grant_types_supported", array("authorization_code", "refresh_token"));
        doc.add("code_challenge_methods_supported", array("S256", "plain"));
        doc.add("token_endpoint_auth_methods_supported", array("none"));
        return doc;
    }

    /** The sign-in page; it posts the request's own parameters back with the login and password. */
    String form(Map<String, String> params, String error) {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>Sign in</title></head><body>"
                + "<h1>Sign in</h1><form method=\"post\">");
        if (error != null) {
            html.append("<p id=\"error\">").append(escape(error)).append("</p>");
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("login") && !e.getKey().equals("password")) {
                html.append("<input type=\"hidden\" name=\"").append(escape(e.getKey())).append("\" value=\"")
                        .append(escape(e.getValue())).append("\">");
            }
        }
        return html.append("<label>Login <input name=\"login\"></label>")
                .append("<label>Password <input name=\"password\" type=\"password\"></label>")
                .append("<button type=\"submit\">Sign in</button></form></body></html>").toString();
    }

    /**
     * Checks the submitted login and answers the redirect URI with a code and the state, or null
     * when the login or password is wrong.
     */
    String authorize(Map<String, String> params) {
        JsonObject login = store.find("Logins", "LoginName", params.get("login"));
        if (login == null || !Store.str(login, "Password").equals(params.get("password"))) {
            return null;
        }
        String code = UUID.randomUUID().toString();
        params.put("login", Store.str(login, "LoginName"));
        codes.put(code, params);
        String redirect = params.get("redirect_uri");
        return redirect + (redirect.contains("?") ? "&" : "?") + "code=" + encode(code)
                + (params.containsKey("state") ? "&state=" + encode(params.get("state")) : "");
    }

    /** The token endpoint's answer, or null for a grant it does not accept. */
    JsonObject token(Map<String, String> form, String base) {
        String login;
        Map<String, String> grant = null;
        if ("refresh_token".equals(form.get("grant_type"))) {
            login = tokens.get("refresh:" + form.get("refresh_token"));
        } else if ("authorization_code".equals(form.get("grant_type"))) {
            grant = codes.remove(String.valueOf(form.get("code")));
            boolean ok = grant != null && grant.get("redirect_uri").equals(form.get("redirect_uri"))
                    && grant.get("client_id").equals(form.get("client_id")) && verifies(grant, form.get("code_verifier"));
            login = ok ? grant.get("login") : null;
        } else {
            login = null;
        }
        if (login == null) {
            return null;
        }
        JsonObject answer = new JsonObject();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(access, login);
        tokens.put("refresh:" + refresh, login);
        answer.addProperty("access_token", access);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3600);
        answer.addProperty("refresh_token", refresh);
        if (grant != null) {
            String idToken = idToken(base, login, grant);
            tokens.put(idToken, login);
            answer.addProperty("id_token", idToken);
            answer.addProperty("scope", grant.get("scope"));
        }
        return answer;
    }

    /** Ends the session named by the ID token: every token issued to that login stops working. */
    void endSession(String idTokenHint) {
        String login = tokens.get(String.valueOf(idTokenHint));
        tokens.values().removeIf(v -> v.equals(login));
    }

    private static boolean verifies(Map<String, String> grant, String verifier) {
        String challenge = grant.get("code_challenge");
        if (challenge == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        if (!"S256".equals(grant.get("code_challenge_method"))) {
            return challenge.equals(verifier);
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String idToken(String base, String login, Map<String, String> grant) {
        JsonObject user = store.find("Users", "LoginName", login);
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", base + PATH);
        claims.addProperty("sub", login);
        claims.addProperty("aud", grant.get("client_id"));
        claims.addProperty("exp", now + 3600);
        claims.addProperty("iat", now);
        if (grant.containsKey("nonce")) {
            claims.addProperty("nonce", grant.get("nonce"));
        }
        if (user != null) {
            claims.addProperty("email", Store.str(user, "Email"));
            claims.addProperty("name", Store.str(user, "FirstName") + " " + Store.str(user, "LastName"));
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        return array;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
