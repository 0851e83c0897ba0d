// Stand-in for Urban Airship's JsonPredicate (com.urbanairship:urbanairship-core, automation's
// trigger predicate), not served here. app.trigger.TriggerEntity only holds one; no member is called.
package com.urbanairship.json;

public class JsonPredicate {
}
