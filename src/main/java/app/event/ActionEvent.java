/*
 * Carries an event type, stored in the Action field inherited from BaseEvent, and has public
 * actionType and payload fields for receivers.
 */
package app.event;

import cn.velverio.component.event.BaseEvent;

public final class ActionEvent extends BaseEvent {
    public int actionType;
    public String payload;

    public ActionEvent(int type) {
        Action = type;
    }
}
