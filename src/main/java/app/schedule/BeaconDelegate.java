/*
 * Exposes the icons for four link kinds plus the snack bar action icon. The constant names differ
 * from the drawable names, such as ticketLink for ic_action_ticket.
 */
package app.schedule;

/**
 * Drawable resource ids of the schedule's link actions (their icons) and of the snack bar action.
 */
public final class BeaconDelegate {
  public static final int documentLink = R.drawable.ic_document_link;
  public static final int ticketLink = R.drawable.ic_action_ticket;
  public static final int urlLink = R.drawable.ic_action_web;
  public static final int watchLive = R.drawable.ic_play_circle;
  public static final int snackBarIcon = R.drawable.ic_snackbar_action;

  private BeaconDelegate() {}
}
