// Stand-in for the company server the app syncs with: a small HTTP server on the loopback
// interface that answers the calls the app makes (sign-in, companies, module sync, per-object
// sync, file upload/download, the OpenID sign-in service) from a Store seeded at start, and keeps
// what the app uploads. Run alone: java -cp <classes>:<gson> stubserver.StubServer [port] [seed].
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    static final String REVOKED = "User token revoked. Please authorize again";
    private static final long TOKEN_LIFETIME_MS = 12 * 3600 * 1000L;

    /** Module calls answered with the id of a ZIP whose first entry is the module's JSON. */
    private static final Set<String> FILE_MODULES = new HashSet<>(Arrays.asList("settings/syncsettings", "groups/get",
            "dictionaries/get", "auditees/sync", "bulletins/get", "competences/sync", "obligations/sync"));

    /**
     * Per-object modules: list path, item path, table, the short model's id key, the item
     * request's id key, extra short-model columns, then the body spec (see Store.dto).
     */
    private static final String[][] OBJECT_MODULES = {
            {"audits/getavailableaudits", "audits/getbyid", "Audit", "AuditId", "Id", "",
                    "Audit=Audit", "AuditQSection=AuditQSection", "AuditQCategory=AuditQCategory",
                    "AuditQuestion=AuditQuestion", "AuditAnswer=AuditAnswer+TestSampleID",
                    "AuditQuestionAttachments=AuditQuestionAttachments", "AuditQuestionHyperlinks=AuditQuestionHyperlinks",
                    "AuditCustomField=AuditCustomField", "AuditLostTime=AuditLostTime", "TestSample=TestSample",
                    "AuditClassCategory=AuditClassCategory", "AuditWorkflowClassCategory=AuditWorkflowClassCategory",
                    "Reference=Reference:MainGuidID>AuditID",
                    "AttachmentPinpoint=AttachmentPinpoint:AuditAttachmentID>AuditQuestionAttachmentID",
                    "AuditPartyInvolved=AuditPartyInvolved", "AuditConfidentialUser=AuditConfidentialUser",
                    "AuditorQSectionAuditQSection=AuditorQSectionAuditQSection", "IncidentLossTypeRisk=IncidentLossTypeRisk"},
            {"actions/getavailableactions", "actions/getbyid", "Actions", "ActionId", "Id", "",
                    "Action=Actions", "Attachments=ActionAttachments", "Hyperlinks=ActionHyperlinks",
                    "CustomFields=ActionCustomFields", "Comments=ActionComments"},
            {"findings/getavailablefindings", "findings/getbyid", "Findings", "FindingId", "Id", "",
                    "Finding=Findings", "Attachments=FindingAttachments", "Hyperlinks=FindingHyperlinks",
                    "Comments=FindingComments", "CustomFields=FindingCustomFields:NonComplianceID>FindingID",
                    "FindingConfidentialUsers=FindingConfidentialUsers"},
            {"reduceriskcontrols/getavailablereduceriskcontrols", "reduceriskcontrols/getbyid", "ReduceRiskControl",
                    "ReduceRiskControlId", "Id", "",
                    "ReduceRiskControl=ReduceRiskControl", "Attachments=ReduceRiskControlAttachment",
                    "Hyperlinks=ReduceRiskControlHyperlink", "CustomFields=ReduceRiskControlCustomField"},
            {"qtemplates/getavailabletemplates", "qtemplates/getbyid", "QTemplate", "QTemplateID", "LongId",
                    "RevisionNumber RevisionState UniqueTemplateID UpdatedDateTime",
                    "QTemplate=QTemplate", "QSection=QSection", "Question=Question", "Answer=Answer",
                    "NonCompliance=NonCompliance", "DefaultAction=DefaultAction",
                    "QTemplate_QTemplateCategory=QTemplate_QTemplateCategory", "QuestionQCategory=QuestionQCategory",
                    "QSectionQTemplateCategory=QSectionQTemplateCategory",
                    "TemplateAuditFilterStatus=TemplateAuditFilterStatus:TemplateID>QTemplateID",
                    "QTemplateRolesPermissions=QTemplateRolesPermissions", "QTemplateUser=QTemplateUser",
                    "GroupQTemplate=GroupQTemplate", "QTemplate_QTemplateType=QTemplate_QTemplateType",
                    "FindingRecommendation=FindingRecommendation", "QTemplateProjection=QTemplateProjection",
                    "AuditeeTypeQTemplate=AuditeeTypeQTemplate", "AuditeeQTemplate=AuditeeQTemplate",
                    "QTemplateFindingCategory=QTemplateFindingCategory", "QTemplateActionCategory=QTemplateActionCategory",
                    "QTemplateResponsibleRolesToAction=QTemplateResponsibleRolesToAction",
                    "QuestionActionCategory=QuestionActionCategory", "QuestionFindingCategory=QuestionFindingCategory",
                    "QuestionAuditeeType=QuestionAuditeeType", "AnswerDefaultAction=AnswerDefaultAction",
                    "AnswerLeadingAnswer=AnswerLeadingAnswer", "AnswerDefaultFinding=AnswerDefaultFinding",
                    "AnswerClassCategory=AnswerClassCategory", "AnswerExcludedRole=AnswerExcludedRole",
                    "QuestionGroupClassCategory=QuestionGroupClassCategory", "QuestionDocument=QuestionDocument",
                    "QuestionComment=QuestionComments", "QuestionLeadingQuestion=QuestionLeadingQuestion",
                    "RoleSetItem=RoleSetItem", "EventTemplateStage_QTemplateProjection=EventTemplateStage_QTemplateProjection",
                    "QTemplateProjection_QSectionRestriction=QTemplateProjection_QSectionRestriction",
                    "QTemplateProjection_QuestionRestriction=QTemplateProjection_QuestionRestriction",
                    "QSectionQTemplateClass=QSectionQTemplateClass",
                    "EventTemplateZeroStage_QTemplateProjection=EventTemplateZeroStage_QTemplateProjection"},
            {"documents/getavailabledocuments", "documents/getdocumentbyid", "Document", "DocumentId", "LongId", "",
                    "Document=Document"},
            {"documents/getavailabledocumentfolders", "documents/getdocumentfolderbyid", "DocumentFolder",
                    "DocumentFolderId", "LongId", ""}};

    /** A token the server issued: who it is for and until when. */
    private static final class Session {
        final String login;
        final long company;
        final long userId;
        final long expires;

        Session(String login, long company, long userId) {
            this.login = login;
            this.company = company;
            this.userId = userId;
            this.expires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        }
    }

    /** What one request carries, read once. */
    private static final class Call {
        final HttpExchange exchange;
        final String path;
        final Map<String, String> query;
        final byte[] bytes;
        JsonObject body;
        Session session;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+$", "");
            this.query = form(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                this.bytes = out.toByteArray();
            }
            String text = new String(bytes, StandardCharsets.UTF_8).trim();
            JsonElement parsed = null;
            try {
                parsed = text.startsWith("{") || text.startsWith("[") ? JsonParser.parseString(text) : null;
            } catch (RuntimeException notJson) {
                // a form or a file, read elsewhere
            }
            this.body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    private final Store store;
    private final IdentityProvider identity;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Audits uploaded under each sync process key, for FinalizeEventSync. */
    private final Map<String, Set<String>> uploadedAudits = new ConcurrentHashMap<>();
    private volatile String loginType = "Forms";

    private StubServer(int port, String seed) throws IOException {
        store = new Store(Paths.get(seed));
        identity = new IdentityProvider(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0: any free port) with the default seed file. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, DEFAULT_SEED);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : DEFAULT_SEED);
        System.out.println("Stub company server running at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The login type GetAuthSettings announces: "OpenIdConnect", or anything else for a password login. */
    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /** Revokes every token issued so far; calls carrying one are answered as the app expects. */
    public void revokeTokens() {
        sessions.clear();
    }

    /** Changes one column of a stored row, as another user of the server would; the row is modified now. */
    public void edit(String table, String id, String column, String value) {
        store.set(table, Arrays.asList(id), column, Store.value(value));
        store.set(table, Arrays.asList(id), "ModifiedDateTime", Store.value(Store.now()));
    }

    /** The bytes of a stored file (seeded or uploaded), or null. */
    public byte[] file(String fileId) {
        Store.Content content = store.files.get(fileId);
        return content == null ? null : content.bytes;
    }

    /** The stored rows of a table, including what the app uploaded. */
    public List<JsonObject> rows(String table) {
        return store.rows(table);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            String path = call.path;
            if (path.startsWith(IdentityProvider.PATH)) {
                identity(call, path.substring(IdentityProvider.PATH.length()));
            } else if (path.equals("/api/openidconnect/getmobiletoken")) {
                mobileToken(call);
            } else if (!path.startsWith("/api/sync")) {
                error(call, 404, 3, "No such call: " + path);
            } else {
                sync(call, path.substring("/api/sync".length()).replaceFirst("^/", ""));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private void sync(Call call, String path) throws IOException {
        if (path.isEmpty()) {
            JsonObject version = new JsonObject();
            version.addProperty("SoftwareVersion", "stub server");
            version.addProperty("ApiVersion", "1");
            version.addProperty("Changeset", String.valueOf(store.revision()));
            version.addProperty("ServerDateTime", Store.now());
            json(call, 200, version);
            return;
        }
        if (path.equals("settings/getauthsettings")) {
            authSettings(call);
            return;
        }
        if (path.equals("authorize")) {
            authorize(call);
            return;
        }
        call.session = session(call.header("Token"));
        if (path.equals("companies/get")) {
            companies(call);
            return;
        }
        if (call.session == null) {
            error(call, 403, 4, REVOKED);
            return;
        }
        long company = call.session.company;
        JsonObject dto = Store.get(call.body, "ModuleDto") instanceof JsonObject
                ? (JsonObject) Store.get(call.body, "ModuleDto") : null;
        int stored = dto != null ? store.merge(dto, company) : 0;
        if (path.equals("audits/sync") && dto != null) {
            remember(call, dto);
        }
        if (FILE_MODULES.contains(path)) {
            moduleFile(call, path, dto);
        } else if (path.endsWith("/sync") || path.equals("qtemplates/get")) {
            json(call, 200, new JsonPrimitive(stored));
        } else if (path.equals("files/upload")) {
            upload(call);
        } else if (path.equals("files/download")) {
            download(call);
        } else if (path.equals("authorization/changeenvironment")) {
            JsonObject user = user(call.session.login, Store.str(call.body, "CompanyID"));
            if (user == null) {
                error(call, 403, 1, "You have no access to that company.");
            } else {
                json(call, 200, issue(user));
            }
        } else if (path.equals("qtemplates/gettemplateidbyquestionid")) {
            JsonObject question = store.find("Question", "QuestionID", call.query.get("questionid"));
            if (question == null) {
                error(call, 404, 3, "No question " + call.query.get("questionid"));
            } else {
                json(call, 200, Store.get(question, "QTemplateID"));
            }
        } else if (path.equals("audits/finalizeeventsync")) {
            Set<String> audits = uploadedAudits.remove(processKey(call));
            json(call, 200, new JsonPrimitive(audits == null ? 0
                    : store.set("Audit", audits, "SyncDate", Store.value(Store.now()))));
        } else if (path.equals("audits/setupsyncstatusonserver") || path.equals("audits/setupsyncstatusonmobile")) {
            List<String> ids = new ArrayList<>();
            JsonElement listed = Store.get(call.body, "Ids");
            for (JsonElement id : listed == null ? new JsonArray() : listed.getAsJsonArray()) {
                ids.add(id.getAsString());
            }
            // SyncStatusCode: 1 on the server, 2 on the phone
            json(call, 200, new JsonPrimitive(store.set("Audit", ids, "SyncStatusCode",
                    new JsonPrimitive(path.endsWith("onserver") ? 1 : 2))));
        } else if (path.equals("audits/getlastcompletedauditwithsimplestructure")) {
            lastCompletedAudit(call, company);
        } else if (path.equals("apicall/callapi")) {
            callApi(call);
        } else if (!objectModule(call, path, company)) {
            error(call, 404, 3, "No such call: /api/sync/" + path);
        }
    }

    /** The announced login type, and for OpenID where the sign-in service is. */
    private void authSettings(Call call) throws IOException {
        JsonObject settings = new JsonObject();
        String base = base(call);
        settings.addProperty("Authority", base + IdentityProvider.PATH);
        settings.addProperty("DiscoveryUri", base + IdentityProvider.PATH + "/.well-known/openid-configuration");
        settings.addProperty("ClientId", "compliance-mobile");
        settings.addProperty("AuthorizationScope", "openid profile email offline_access");
        settings.addProperty("RedirectUri", "com.quaritra.compliance.androidv17:/oauth2redirect");
        settings.addProperty("EndSessionRedirectUri", "com.quaritra.compliance.androidv17:/endsession");
        JsonObject answer = new JsonObject();
        answer.addProperty("Idp", loginType);
        answer.addProperty("Settings", settings.toString());
        json(call, 200, answer);
    }

    /**
     * Password sign-in. The app encrypts the password with a key it does not hold here, which
     * leaves it null, so a known login of the company is accepted when no password or its own
     * password arrives; companyID -2 means the login's first company.
     */
    private void authorize(Call call) throws IOException {
        String login = Store.str(call.body, "login");
        String password = Store.str(call.body, "password");
        JsonObject user = user(login, Store.str(call.body, "companyID"));
        JsonObject known = store.find("Logins", "LoginName", user == null ? null : Store.str(user, "LoginName"));
        if (user == null || known == null
                || password != null && !password.isEmpty() && !password.equals(Store.str(known, "Password"))) {
            error(call, 401, 1, "The login or password is incorrect.");
        } else {
            json(call, 200, issue(user));
        }
    }

    /** The companies where the login (of the token, else of the posted credentials) exists. */
    private void companies(Call call) throws IOException {
        String login = call.session != null ? call.session.login : Store.str(call.body, "login");
        JsonArray list = new JsonArray();
        for (JsonObject company : store.rows("Company")) {
            JsonObject user = user(login, Store.str(company, "CompanyID"));
            if (user != null) {
                JsonObject item = new JsonObject();
                item.add("CompanyID", company.get("CompanyID"));
                item.add("CompanyName", company.get("CompanyName"));
                item.add("UserID", user.get("UserID"));
                list.add(item);
            }
        }
        json(call, 200, list);
    }

    /** OpenID sign-in: the sign-in service's token names the login; the body may name the company. */
    private void mobileToken(Call call) throws IOException {
        String bearer = call.header("Authorization");
        String login = identity.subject(bearer == null ? null : bearer.replaceFirst("(?i)^Bearer\\s+", ""));
        JsonObject user = login == null ? null : user(login, Store.str(call.body, "CompanyID"));
        if (user == null) {
            error(call, 401, 1, "The sign-in was not accepted. Please sign in again.");
        } else {
            json(call, 200, issue(user));
        }
    }

    /** The Users row of a login in a company; with no company (or -2), its first company. */
    private JsonObject user(String login, String company) {
        for (JsonObject user : store.rows("Users")) {
            boolean anyCompany = company == null || !company.matches("\\d+") || Long.parseLong(company) <= 0;
            if (login != null && login.equalsIgnoreCase(Store.str(user, "LoginName"))
                    && (anyCompany || company.equals(Store.str(user, "CompanyID")))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject issue(JsonObject user) {
        Session session = new Session(Store.str(user, "LoginName"), user.get("CompanyID").getAsLong(),
                user.get("UserID").getAsLong());
        String token = UUID.randomUUID().toString();
        sessions.put(token, session);
        JsonObject claims = new JsonObject();
        claims.addProperty("Identity", Store.str(user, "Email"));
        claims.add("UserID", user.get("UserID"));
        claims.add("CompanyID", user.get("CompanyID"));
        JsonObject answer = new JsonObject();
        answer.addProperty("Token", token);
        answer.addProperty("ExpiredDate", "/Date(" + session.expires + ")/");
        answer.addProperty("Claims", claims.toString());
        return answer;
    }

    private Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return s;
    }

    private static String processKey(Call call) {
        JsonElement parameters = Store.get(call.body, "SyncParameters");
        return String.valueOf(parameters instanceof JsonObject ? Store.str((JsonObject) parameters, "SyncProcessKey") : null);
    }

    private void remember(Call call, JsonObject dto) {
        JsonElement audits = dto.get("Audit");
        for (JsonElement audit : audits == null ? new JsonArray() : audits.getAsJsonArray()) {
            uploadedAudits.computeIfAbsent(processKey(call), k -> ConcurrentHashMap.newKeySet())
                    .add(Store.str(audit.getAsJsonObject(), "AuditID"));
        }
    }

    /**
     * An old-style module: the answer is the id of a ZIP holding the module's tables (those the
     * upload names) as the company sees them, plus what the module's caller reads besides.
     */
    private void moduleFile(Call call, String path, JsonObject dto) throws IOException {
        long company = call.session.company;
        JsonObject data = new JsonObject();
        for (String table : dto == null ? new HashSet<String>() : dto.keySet()) {
            JsonArray rows = new JsonArray();
            store.rows(table, company).forEach(rows::add);
            data.add(table, rows);
        }
        JsonElement export = Store.get(call.body, "ExportModels");
        for (JsonElement model : export == null ? new JsonArray() : export.getAsJsonArray()) {
            data.addProperty(model.getAsString(), rowsText(model.getAsString(), company));
        }
        if (path.equals("settings/syncsettings")) {
            for (JsonObject settings : store.rows("MobileSettings", company)) {
                settings.remove("CompanyID");
                settings.entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
            }
        }
        if (path.equals("groups/get")) {
            data.addProperty("Groups", rowsText("Groups", company));
        }
        String name = path.substring(0, path.indexOf('/'));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(name + ".json"));
            out.write(data.toString().getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        String fileId = "module-" + UUID.randomUUID();
        store.files.put(fileId, new Store.Content(name + ".zip", zip.toByteArray()));
        json(call, 200, new JsonPrimitive(fileId));
    }

    private String rowsText(String table, long company) {
        JsonArray rows = new JsonArray();
        store.rows(table, company).forEach(rows::add);
        return rows.toString();
    }

    /** A per-object list or item call; false when the path is neither. */
    private boolean objectModule(Call call, String path, long company) throws IOException {
        for (String[] m : OBJECT_MODULES) {
            if (path.equals(m[0])) {
                json(call, 200, available(call, m, company));
                return true;
            }
            if (path.equals(m[1])) {
                String id = Store.str(call.body, m[4]);
                JsonObject item;
                if (m.length == 6) {
                    item = store.find(m[2], store.idColumn(m[2]), id);
                } else {
                    JsonElement questions = Store.get(call.body, "QuestionIds");
                    JsonElement full = Store.get(call.body, "NeedToSyncFullTemplate");
                    Set<String> only = null;
                    if (questions != null && full != null && !full.getAsBoolean()) {
                        only = new HashSet<>();
                        for (JsonElement q : questions.getAsJsonArray()) {
                            only.add(q.getAsString());
                        }
                    }
                    item = store.dto(Arrays.copyOfRange(m, 6, m.length), String.valueOf(id), company, only);
                }
                if (item == null) {
                    error(call, 404, 3, "No such item: " + id);
                } else {
                    json(call, 200, item);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The short models of a per-object module: id and ModifiedDateTime of each row the company
     * sees, leaving out deleted rows, completed audits, and rows of another group or auditee
     * when the request names one.
     */
    private JsonArray available(Call call, String[] m, long company) {
        String group = Store.str(call.body, "GroupID");
        String auditee = Store.str(call.body, "AuditeeID");
        JsonArray list = new JsonArray();
        for (JsonObject row : store.rows(m[2], company)) {
            JsonElement deleted = Store.get(row, "IsDeleted");
            boolean skip = deleted != null && deleted.getAsBoolean()
                    || m[2].equals("Audit") && Store.get(row, "CompletedDateTime") != null
                    || group != null && Store.str(row, "GroupID") != null && !group.equals(Store.str(row, "GroupID"))
                    || auditee != null && Store.str(row, "AuditeeID") != null && !auditee.equals(Store.str(row, "AuditeeID"));
            if (skip) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add(m[3], row.get(store.idColumn(m[2])));
            String modified = Store.str(row, "ModifiedDateTime");
            item.addProperty("ModifiedDateTime", modified != null ? modified : Store.now());
            for (String column : m[5].split(" ")) {
                if (!column.isEmpty()) {
                    item.add(column, row.get(column));
                }
            }
            list.add(item);
        }
        return list;
    }

    /** The answers of the latest completed audit of a template (and auditee or group, if named). */
    private void lastCompletedAudit(Call call, long company) throws IOException {
        JsonObject last = null;
        for (JsonObject audit : store.rows("Audit", company)) {
            String completed = Store.str(audit, "CompletedDateTime");
            boolean matches = completed != null
                    && String.valueOf(Store.str(audit, "QTemplateID")).equals(Store.str(call.body, "QTemplateId"))
                    && (Store.str(call.body, "AuditeeID") == null || Store.str(call.body, "AuditeeID").equals(Store.str(audit, "AuditeeID")))
                    && (Store.str(call.body, "GroupID") == null || Store.str(call.body, "GroupID").equals(Store.str(audit, "GroupID")));
            if (matches && (last == null || completed.compareTo(Store.str(last, "CompletedDateTime")) > 0)) {
                last = audit;
            }
        }
        JsonArray answers = new JsonArray();
        for (JsonObject answer : last == null ? new ArrayList<JsonObject>() : store.rows("AuditAnswer")) {
            if (Store.str(last, "AuditID").equals(Store.str(answer, "AuditID"))) {
                JsonObject item = new JsonObject();
                item.add("AuditID", answer.get("AuditID"));
                item.add("AnswerTypeCode", answer.get("AnswerTypeCode"));
                item.add("UniqueId", answer.get("UniqueID"));
                item.add("AnswerValue", answer.get("AnswerValue"));
                item.add("AnswerID", answer.get("AnswerID"));
                answers.add(item);
            }
        }
        JsonObject out = new JsonObject();
        out.add("AuditAnswers", answers);
        json(call, 200, out);
    }

    /**
     * An API-call answer: the call's result is taken to be the parameters the app sent, and each
     * response mapping of the answer's settings takes the parameter its Path names; a table answer
     * named by TableAnswerID gets the result as its one row.
     */
    private void callApi(Call call) throws IOException {
        JsonObject answer = store.find("Answer", "AnswerID", Store.str(call.body, "AnswerID"));
        String settings = answer == null ? null : Store.str(answer, "AdvancedSettings");
        if (settings == null) {
            JsonObject message = new JsonObject();
            message.addProperty("Message", "No API call is set up for answer " + Store.str(call.body, "AnswerID") + ".");
            json(call, 200, message);
            return;
        }
        Map<String, JsonElement> result = new LinkedHashMap<>();
        JsonElement parameters = Store.get(call.body, "Parameters");
        for (JsonElement p : parameters == null ? new JsonArray() : parameters.getAsJsonArray()) {
            result.put(Store.str(p.getAsJsonObject(), "Name"), Store.get(p.getAsJsonObject(), "Value"));
        }
        JsonObject values = new JsonObject();
        JsonObject parsed = JsonParser.parseString(settings).getAsJsonObject();
        JsonElement table = Store.get(parsed, "TableAnswerID");
        if (table != null) {
            JsonObject row = new JsonObject();
            result.forEach(row::add);
            JsonArray rows = new JsonArray();
            rows.add(row);
            values.addProperty(table.getAsString(), rows.toString());
        }
        JsonElement mappings = Store.get(parsed, "ResponseMappings");
        for (JsonElement mapping : mappings == null ? new JsonArray() : mappings.getAsJsonArray()) {
            JsonElement value = result.get(Store.str(mapping.getAsJsonObject(), "Path"));
            if (value != null) {
                values.add(Store.str(mapping.getAsJsonObject(), "AnswerID"), value);
            }
        }
        JsonObject record = new JsonObject();
        record.add("NewAnswerValues", values);
        record.add("ErrorMessages", new JsonArray());
        JsonArray records = new JsonArray();
        records.add(record);
        json(call, 200, records);
    }

    /** Keeps the multipart "attachment" part; the answer is its path on the server (a file id). */
    private void upload(Call call) throws IOException {
        String type = String.valueOf(call.header("Content-Type"));
        String boundary = "--" + type.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(call.bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            String headers = split < 0 ? "" : part.substring(0, split);
            if (headers.contains("name=\"attachment\"")) {
                String name = headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
                String content = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
                String fileId = "upload-" + UUID.randomUUID();
                store.files.put(fileId, new Store.Content(name, content.getBytes(StandardCharsets.ISO_8859_1)));
                json(call, 200, new JsonPrimitive(fileId));
                return;
            }
        }
        error(call, 400, 2, "No attachment in the upload.");
    }

    private void download(Call call) throws IOException {
        Store.Content file = store.files.get(String.valueOf(call.query.get("fileid")));
        if (file == null) {
            error(call, 404, 3, "No file " + call.query.get("fileid"));
            return;
        }
        String ext = file.name.substring(file.name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("pdf") ? "application/pdf" : ext.equals("png") ? "image/png"
                : ext.equals("txt") ? "text/plain" : ext.equals("zip") ? "application/zip" : "application/octet-stream";
        call.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.name + "\"");
        send(call, 200, type, file.bytes);
    }

    private void identity(Call call, String path) throws IOException {
        String base = base(call);
        if (path.equals("/.well-known/openid-configuration")) {
            json(call, 200, identity.discovery(base));
        } else if (path.equals("/connect/authorize")) {
            Map<String, String> params = call.exchange.getRequestMethod().equals("POST")
                    ? form(new String(call.bytes, StandardCharsets.UTF_8)) : call.query;
            if (!"code".equals(params.get("response_type")) || params.get("redirect_uri") == null
                    || params.get("client_id") == null) {
                send(call, 400, "text/plain", "response_type=code, client_id and redirect_uri are required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String redirect = params.containsKey("login") ? identity.authorize(params) : null;
            if (redirect != null) {
                call.exchange.getResponseHeaders().set("Location", redirect);
                send(call, 302, "text/plain", new byte[0]);
            } else {
                String error = params.containsKey("login") ? "The login or password is incorrect." : null;
                send(call, 200, "text/html; charset=utf-8", identity.form(params, error).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/connect/token")) {
            JsonObject token = identity.token(form(new String(call.bytes, StandardCharsets.UTF_8)), base);
            if (token == null) {
                JsonObject error = new JsonObject();
                error.addProperty("error", "invalid_grant");
                json(call, 400, error);
            } else {
                json(call, 200, token);
            }
        } else if (path.equals("/connect/endsession")) {
            identity.endSession(call.query.get("id_token_hint"));
            String back = call.query.get("post_logout_redirect_uri");
            if (back != null) {
                String state = call.query.get("state");
                call.exchange.getResponseHeaders().set("Location", back
                        + (state == null ? "" : (back.contains("?") ? "&" : "?") + "state=" + IdentityProvider.encode(state)));
                send(call, 302, "text/plain", new byte[0]);
            } else {
                send(call, 200, "text/html; charset=utf-8", "<html><body>Signed out.</body></html>".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            error(call, 404, 3, "No such call: " + IdentityProvider.PATH + path);
        }
    }

    private static String base(Call call) {
        String host = call.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1");
    }

    /** URL-encoded pairs, names in lower case. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (!pair.isEmpty()) {
                    out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8").toLowerCase(Locale.ROOT),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static void error(Call call, int status, int code, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("Code", code);
        error.addProperty("Message", message);
        json(call, status, error);
    }

    private static void json(Call call, int status, JsonElement body) throws IOException {
        send(call, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Call call, int status, String type, byte[] bytes) throws IOException {
        call.exchange.getResponseHeaders().set("Content-Type", type);
        call.exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = call.exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
