/*
 * Planner item tagged TYPE_NOTIFICATION that wraps one PlannerNotification, set once in the
 * constructor.
 */
package com.caldalio.umabase.model.planner;

public class NotificationPlannerItem extends AbstractPlannerItem {

    private final PlannerNotification notification;

    public NotificationPlannerItem(PlannerNotification notification) {
        super(TYPE_NOTIFICATION);
        this.notification = notification;
    }

    public PlannerNotification getNotification() {
        return notification;
    }
}
