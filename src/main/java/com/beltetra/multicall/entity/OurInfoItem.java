/*
 * Plain holder for one seller's title, country, phone, website and email, filled and read only
 * through its setters and getters; nothing is validated, and every field stays null until it is
 * set.
 */
package com.beltetra.multicall.entity;

/**
 * One seller shown on the contact-us screen.
 */
public class OurInfoItem {
    private String title;
    private String country;
    private String phone;
    private String website;
    private String email;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
