package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Event backend stand-in, surveys: the survey definitions (GET v1/surveys/sync, with a data
 * version that grows with each change) and each attendee's answers (GET/POST v1/surveys/answers),
 * kept per Authorization token. Posted answers are stored as submitted and get answer ids; a survey
 * posted without a value for one of its required questions is refused (422) and nothing is stored.
 * The surveys start from stubs/backend/seed/surveys.json (read on first use).
 */
public class SurveyEndpoints implements EventBackend.Endpoints {

    private final Map<String, JSONObject> surveys = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> answers = new LinkedHashMap<>();
    private int surveysVersion = 0;
    private int answersVersion = 0;

    private boolean seeded;

    /** Reads the seed on first use, as DatabaseEndpoints does (a caller may point backend.seedDir at its own seed after the start). */
    private synchronized void seed() {
        if (seeded) return;
        seeded = true;
        try {
            File seed = new File(System.getProperty("backend.seedDir", "stubs/backend/seed"), "surveys.json");
            JSONArray list = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getJSONArray("surveys");
            for (int i = 0; i < list.length(); i++) putSurvey(list.getJSONObject(i));
        } catch (Exception e) {
            throw new IllegalStateException("survey seed", e);
        }
    }

    @Override
    public void register(EventBackend backend) {
        backend.route("GET", "/v1/surveys/sync", this::sync);
        backend.route("GET", "/v1/surveys/answers", this::getAnswers);
        backend.route("POST", "/v1/surveys/answers", this::postAnswers);
    }

    /** Adds or replaces a survey definition (the sync JSON form); the data version grows. */
    public synchronized void putSurvey(JSONObject survey) throws Exception {
        seed();
        surveys.put(survey.getString("id"), survey);
        surveysVersion++;
    }

    /** The answers stored for a user's token, by survey id and links. */
    public synchronized Map<String, JSONObject> answers(String token) throws Exception {
        return new LinkedHashMap<>(answers.getOrDefault(token, new LinkedHashMap<>()));
    }

    private synchronized EventBackend.Reply sync(EventBackend.Call call) throws Exception {
        seed();
        String version = String.valueOf(surveysVersion);
        // An app already at this version gets no surveys again.
        JSONArray list = version.equals(call.query.get("data_version")) ? new JSONArray() : new JSONArray(surveys.values());
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "ok")
                .put("data", new JSONObject().put("data_version", version).put("surveys", list)));
    }

    private static String token(EventBackend.Call call) throws Exception {
        String auth = call.header("Authorization");
        return auth == null ? "" : auth.replaceFirst("^Bearer ", "");
    }

    private EventBackend.Reply answersReply(String token) throws Exception {
        return EventBackend.Reply.json(200, new JSONObject().put("msg", "ok").put("data", new JSONObject()
                .put("data_version", String.valueOf(answersVersion))
                .put("surveys", new JSONArray(answers.getOrDefault(token, new LinkedHashMap<>()).values()))));
    }

    private synchronized EventBackend.Reply getAnswers(EventBackend.Call call) throws Exception {
        String token = token(call);
        if (token.isEmpty()) return EventBackend.Reply.json(401, new JSONObject().put("msg", "Not signed in").put("error_code", "401"));
        return answersReply(token);
    }

    private synchronized EventBackend.Reply postAnswers(EventBackend.Call call) throws Exception {
        String token = token(call);
        if (token.isEmpty()) return EventBackend.Reply.json(401, new JSONObject().put("msg", "Not signed in").put("error_code", "401"));
        seed();
        JSONArray sent = new JSONObject(call.bodyText()).getJSONArray("surveys");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject survey = sent.getJSONObject(i);
            if (!surveys.containsKey(survey.getString("id"))) {
                return EventBackend.Reply.json(404, new JSONObject().put("msg", "Unknown survey " + survey.getString("id")).put("error_code", "404"));
            }
            String missing = missingRequired(surveys.get(survey.getString("id")), survey.getJSONArray("questions"));
            if (missing != null) {
                return EventBackend.Reply.json(422, new JSONObject().put("msg", "Required question " + missing + " is not answered").put("error_code", "422"));
            }
        }
        Map<String, JSONObject> own = answers.computeIfAbsent(token, k -> new LinkedHashMap<>());
        for (int i = 0; i < sent.length(); i++) {
            JSONObject survey = sent.getJSONObject(i);
            JSONArray questions = survey.getJSONArray("questions");
            for (int q = 0; q < questions.length(); q++) {
                JSONObject answer = questions.getJSONObject(q).getJSONObject("answer");
                if (answer.isNull("id")) answer.put("id", UUID.randomUUID().toString());
            }
            own.put(survey.getString("id") + survey.getJSONArray("links"), survey.put("is_submitted", true));
        }
        answersVersion++;
        return answersReply(token);
    }

    /** The id of the first required question of the survey that the posted questions leave without a value, or null. */
    private static String missingRequired(JSONObject survey, JSONArray questions) throws Exception {
        JSONArray items = survey.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.optBoolean("is_required")) continue;
            boolean answered = false;
            for (int q = 0; q < questions.length() && !answered; q++) {
                JSONObject question = questions.getJSONObject(q);
                Object values = question.getJSONObject("answer").opt("values");
                answered = question.getString("id").equals(item.getString("id")) && values != null && values != JSONObject.NULL
                        && !values.toString().isEmpty() && !"[]".equals(values.toString());
            }
            if (!answered) return item.getString("id");
        }
        return null;
    }
}
