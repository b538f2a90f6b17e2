/*
 * Holds account details as mutable strings plus one NetworkDevices value and two paging counters,
 * each read and written through a plain getter and setter pair. No field carries Gson annotations,
 * and nothing is checked or copied: a setter stores exactly the reference or number passed, null
 * included, and the getter returns it unchanged. Every string and the device stay null until set.
 */
package com.alrebex.hiopennet.model.account;

import com.alrebex.hiopennet.model.output.NetworkDevices;

public class AccountInfo {
    private String status;
    private String type;
    private String id;
    private String nickname;
    private String description;
    private String note;
    private String phone;
    private String address;
    private String city;
    private String email;
    private String zipCode;
    private String country;

    /**
     * Kept as a single NetworkDevices reference that setDevice replaces outright, so a caller
     * holding the same object sees any change made to it through either side.
     */
    private NetworkDevices device;

    /**
     * Paging state starts at index 0 with size 1; both setters accept any int, zero or negative
     * included, and neither adjusts the other value.
     */
    private int pageIndex = 0;
    private int pageSize = 1;

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public NetworkDevices getDevice() {
        return device;
    }

    public void setDevice(NetworkDevices device) {
        this.device = device;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
