/*
 * Holds one company address as a Serializable bean. It stores a row id, the owning company's id,
 * an address id, a status, a postal code, a location, a street address and a latitude/longitude
 * pair. Values are stored exactly as given, with no checks or conversion.
 */
package quatatix.is.pei.domain;

import java.io.Serializable;

/**
 * One address of a company.
 */
public class Address implements Serializable {

    private int id;
    /**
     * The owning company is kept as an int here, while Company keeps its own companyID as a
     * String.
     */
    private int companyID;
    private String addressID;
    private String status;
    private String postalCode;
    private String location;
    private String streetAddress;
    /**
     * Latitude and longitude are plain doubles that read 0.0 until set. No range is checked, so
     * any value passed in is kept.
     */
    private double latitude;
    private double longitude;

    public void setId(int id) {
        this.id = id;
    }

    public int getCompanyID() {
        return companyID;
    }

    public void setCompanyID(int companyID) {
        this.companyID = companyID;
    }

    public String getAddressID() {
        return addressID;
    }

    public void setAddressID(String addressID) {
        this.addressID = addressID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
