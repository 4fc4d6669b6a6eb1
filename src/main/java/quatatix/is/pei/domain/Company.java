/*
 * Holds one merchant as a Serializable bean: a row id, a company id, name, ssn, the parent
 * company's ssn and name, email, phone, profession and a list of Address objects. Each field is a
 * plain getter/setter pair with no validation. Address and ArrayList are Serializable too, so a
 * Company can be serialized together with its addresses.
 */
package quatatix.is.pei.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A merchant with its contact details and addresses.
 */
public class Company implements Serializable {

    private int id;
    private String companyID;
    private String name;
    private String ssn;
    private String parentCompanySSN;
    private String parentCompanyName;
    private String email;
    private String phone;
    private String profession;
    /**
     * Starts as an empty ArrayList, so getAddressList on a fresh object never returns null.
     * setAddressList replaces it with the caller's list as given, and a null passed there is kept.
     */
    private List<Address> addressList = new ArrayList<Address>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getParentCompanySSN() {
        return parentCompanySSN;
    }

    public void setParentCompanySSN(String parentCompanySSN) {
        this.parentCompanySSN = parentCompanySSN;
    }

    public String getParentCompanyName() {
        return parentCompanyName;
    }

    public void setParentCompanyName(String parentCompanyName) {
        this.parentCompanyName = parentCompanyName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    /**
     * Returns the live list, not a copy, so adding to or removing from it changes this company's
     * addresses directly.
     */
    public List<Address> getAddressList() {
        return addressList;
    }

    public void setAddressList(List<Address> addressList) {
        this.addressList = addressList;
    }
}
