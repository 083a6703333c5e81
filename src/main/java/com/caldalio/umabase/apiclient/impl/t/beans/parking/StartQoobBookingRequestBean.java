/*
 * Public-field request data for starting a Qoob booking, carrying user, payment profile, parking,
 * QR content, entry channel, vehicle and position values; toString renders all of them on one
 * line.
 */
package com.caldalio.umabase.apiclient.impl.t.beans.parking;

public class StartQoobBookingRequestBean {
    public long idUser;
    public long idUserPaymentProfile;
    public String parkingName;
    public String qrContent;
    public int entryChannel;
    public long idTravelProgram;
    public int voltageVehicle;
    public String typeVehicle;
    public long idVehicle;
    /**
     * Longitude is declared before latitude here, and toString prints them in that same order.
     */
    public double parkingLon;
    public double parkingLat;

    @Override
    public String toString() {
        return "StartQoobBookingRequestBean{" + "idUser=" + idUser
                + ", idUserPaymentProfile=" + idUserPaymentProfile
                + ", parkingName='" + parkingName + '\''
                + ", qrContent='" + qrContent + '\''
                + ", entryChannel=" + entryChannel
                + ", idTravelProgram=" + idTravelProgram
                + ", voltageVehicle=" + voltageVehicle
                + ", typeVehicle='" + typeVehicle + '\''
                + ", idVehicle=" + idVehicle + ", parkingLon=" + parkingLon + ", parkingLat=" + parkingLat + '}';
    }
}
