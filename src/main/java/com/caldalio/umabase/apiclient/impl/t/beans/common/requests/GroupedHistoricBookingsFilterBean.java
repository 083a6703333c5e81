/*
 * Each nullable Long id carries @JsonInclude with its default setting, so Jackson writes the field
 * even when it is null.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.common.requests;

import com.fasterxml.jackson.annotation.JsonInclude;

public class GroupedHistoricBookingsFilterBean
{
    @JsonInclude
    public Long carHailingLastId;

    @JsonInclude
    public Long transportLastId;

    @JsonInclude
    public Long parkingLastId;

    @JsonInclude
    public Long mobilityLastId;
}
