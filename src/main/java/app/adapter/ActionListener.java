/*
 * Callback contract with a no-argument action and an action carrying an Event and long id.
 */
package app.adapter;

import app.content.Event;

public interface ActionListener {
    void onAction();

    void onItemAction(Event s, long id);
}
