/*
 * A plain holder for one trigger: its type, goal and current progress, a JSON predicate, a
 * cancellation flag and its parent schedule id, with toString for logging.
 */
package app.trigger;

import com.urbanairship.json.JsonPredicate;

public class TriggerEntity {

    /**
     * Unlike the other fields this is package-private; toString prints it as "id".
     */
    int triggerId;
    public int triggerType;
    public double goal;
    public JsonPredicate jsonPredicate;
    public boolean cancellation;
    public double progress;
    public String parentScheduleId;

    @Override
    public String toString() {
        return "TriggerEntity{" +
                "id=" + triggerId +
                ", triggerType=" + triggerType +
                ", goal=" + goal +
                ", jsonPredicate=" + jsonPredicate +
                ", isCancellation=" + cancellation +
                ", progress=" + progress +
                ", parentScheduleId='" + parentScheduleId + '\'' +
                '}';
    }
}
