package badges;

/**
 * Bus event: the attendee's badges changed, so screens showing them refresh.
 */
public class BadgeEvent {
}
