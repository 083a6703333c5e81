/*
 * Pairs a reason value with its description. toString wraps both in single quotes, so a missing
 * one prints as 'null' rather than throwing.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.transfer.responses;

@SuppressWarnings("WeakerAccess")
public class BookingCancellationReasonBean {

  public String value;
  public String description;

  @Override
  public String toString() {
    return "BookingCancellationReasonBean{" +
        "value='" + value + '\'' +
        ", description='" + description + '\'' +
        '}';
  }

}
