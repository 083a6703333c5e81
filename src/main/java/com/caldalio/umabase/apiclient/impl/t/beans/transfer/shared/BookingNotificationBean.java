/*
 * Holds a message and a color string. toString quotes both values, so a missing one shows as
 * 'null'.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.shared;

public class BookingNotificationBean {

  public String message;
  public String color;

  @Override
  public String toString() {
    return "BookingNotificationBean{" +
      "message='" + message + '\'' +
      ", color='" + color + '\'' +
      '}';
  }

}
