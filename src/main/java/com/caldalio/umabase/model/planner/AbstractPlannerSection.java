package com.caldalio.umabase.model.planner;

/**
 * Base of the planner result sections (transfer, transit, parking, mobility): each has a title
 * and an optional notification shown above its items.
 */
public abstract class AbstractPlannerSection {

    protected String title;
    protected PlannerNotification notification;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public PlannerNotification getNotification() {
        return notification;
    }

    public void setNotification(PlannerNotification notification) {
        this.notification = notification;
    }
}
