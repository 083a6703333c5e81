/*
 * Planner item tagged TYPE_HEADER that holds one title string, fixed at construction; toString
 * shows only that title.
 */
package com.caldalio.umabase.model.planner;

public class TitlePlannerItem extends AbstractPlannerItem {

    private final String title;

    public TitlePlannerItem(String title) {
        super(TYPE_HEADER);
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "TitlePlannerItem{" +
                "title='" + title + '\'' +
                '}';
    }
}
