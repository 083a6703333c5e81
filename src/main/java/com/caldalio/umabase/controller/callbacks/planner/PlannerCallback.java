/*
 * Success gives items for a year, month and requestCode, errors give year and month, and a third
 * method marks a requestCode obsolete.
 */
package com.caldalio.umabase.controller.callbacks.planner;

import com.caldalio.umabase.model.planner.PlannerItemsByType;

public interface PlannerCallback {
    void onPlannerOK(PlannerItemsByType items, int year, int month, int requestCode);
    void onPlannerError(String errorMessage, int year, int month);
    void onPlannerObsoleteRequestResult(int requestCode);
}
