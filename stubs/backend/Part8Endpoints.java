package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Event backend stand-in, part 8 (surveys): the survey definitions (GET v1/surveys/sync, with a data
 * version that grows with each change) and each attendee's answers (GET/POST v1/surveys/answers),
 * kept per Authorization token. Posted answers are stored as submitted and get answer ids; a survey
 * posted without a value for one of its required questions is refused (422) and nothing is stored.
 * It starts with one demo survey holding one question of each type (the text question required).
 */
public class Part8Endpoints implements EventBackend.Endpoints {

    private final Map<String, JSONObject> surveys = new LinkedHashMap<>();
    private final Map<String, Map<String, JSONObject>> answers = new LinkedHashMap<>();
    private int surveysVersion = 0;
    private int answersVersion = 0;

    @Override
    public void register(EventBackend backend) {
        try {
            JSONObject yesNo = new JSONObject().put("min", new JSONObject().put("text", "Poor").put("value", 1))
                    .put("max", new JSONObject().put("text", "Great").put("value", 5)).put("default", 3).put("increment", 1);
            putSurvey(new JSONObject().put("id", "demo-survey").put("name", "Event feedback").put("type", "event")
                    .put("link_type", "all").put("is_deleted", false).put("is_visible", true).put("links", new JSONArray())
                    .put("items", new JSONArray()
                            .put(question("q-text", "What did you like most?", "text", null, null).put("is_required", true))
                            .put(question("q-single", "Which day did you attend?", "single_select", options("Day 1", "Day 2"), null))
                            .put(question("q-multi", "Which tracks did you follow?", "multi_select", options("Mobile", "Web", "Data"), null))
                            .put(question("q-rating", "How was the event?", "rating", null, yesNo))
                            .put(question("q-bool", "Would you come again?", "boolean", options("Yes", "No"), null))));
            backend.route("GET", "/v1/surveys/sync", this::sync);
            backend.route("GET", "/v1/surveys/answers", this::getAnswers);
            backend.route("POST", "/v1/surveys/answers", this::postAnswers);
        } catch (Exception e) {
            throw new IllegalStateException("part 8 endpoints", e);
        }
    }

    private static JSONObject question(String id, String text, String type, JSONArray options, JSONObject parameters) throws Exception {
        return new JSONObject().put("id", id).put("text", text).put("type", "question").put("question_type", type)
                .put("is_required", false).put("is_deleted", false).put("options", options == null ? JSONObject.NULL : options)
                .put("parameters", parameters == null ? JSONObject.NULL : parameters);
    }

    private static JSONArray options(String... texts) throws Exception {
        JSONArray options = new JSONArray();
        for (int i = 0; i < texts.length; i++) {
            options.put(new JSONObject().put("id", "o" + (i + 1)).put("text", texts[i]).put("value", texts[i]));
        }
        return options;
    }

    /** Adds or replaces a survey definition (the sync JSON form); the data version grows. */
    public synchronized void putSurvey(JSONObject survey) throws Exception {
        surveys.put(survey.getString("id"), survey);
        surveysVersion++;
    }

    /** The answers stored for a user's token, by survey id and links. */
    public synchronized Map<String, JSONObject> answers(String token) throws Exception {
        return new LinkedHashMap<>(answers.getOrDefault(token, new LinkedHashMap<>()));
    }

    private synchronized EventBackend.Reply sync(EventBackend.Call call) throws Exception {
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
