/*
 * A person record whose six text fields start out as empty strings. The constructor fills the name
 * and type, and setters fill the rest; hasData reports whether anything was entered.
 */
package dk.veldetec.bilen_privat.util.model;

import java.io.Serializable;

/**
 * A counterpart (type 1) or a witness (type 2) of a reported damage.
 */
public class Person implements Serializable {

    private int type;
    /**
     * An empty string is the "not filled in" value, and hasData treats it the same as null.
     */
    private String name = "", address = "", phoneNumber = "", email = "", regNumber = "", insuranceCompany = "";

    /**
     * The type is stored as given, without any check against the two documented values.
     */
    public Person(String name, int type) {
        this.name = name;
        this.type = type;
    }

    /** True when any of the person's fields is filled in. */
    public boolean hasData() {
        // Checks the six fields in turn and stops at the first one that is neither null nor empty.
        // For example, a Person created with name "" that has only an email set returns true; one
        // whose fields are all empty or null returns false.
        for (String field : new String[]{name, address, phoneNumber, email, regNumber, insuranceCompany})
            if (field != null && field.length() > 0)
                return true;
        return false;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    /** The company's name stands for its id, as for the user's own company. */
    public String getInsuranceCompanyId() {
        return insuranceCompany;
    }

    public void setInsuranceCompany(String insuranceCompany) {
        this.insuranceCompany = insuranceCompany;
    }
}
