/*
 * Plain holder for one company's fields, written by DataParser.parseCompanyListData and read by
 * CompanyDescriptionFragment. Each of the twenty-one fields is a String with a matching getter and
 * setter; setters store values unchanged and getters return exactly what was set, null included.
 * Numbers, codes and coordinates stay text, so any parsing falls to the reader.
 */
package com.obromex.dcci.projectionclasses;

/**
 * One company as DataParser.parseCompanyListData fills it, one field per JSON key of the same
 * name; a key the service leaves out keeps its field null.
 */
public class Company {
    /**
     * CompanyDescriptionFragment parses this with Integer.parseInt for its tracking data, so it
     * only counts there when it is numeric.
     */
    private String Id;
    private String Key1;
    private String Website;
    private String Cat_title;
    private String Name;
    private String Web_status;
    private String Groupno;
    private String Serno;
    /**
     * The fragment joins Phone_code, Phone and Dial_code into one number, e.g. "04", "5550123" and
     * "971" give "+971-4-5550123".
     */
    private String Phone_code;
    private String Phone;
    private String Fax_code;
    /**
     * The fragment treats "0" as no fax and formats a fax with Fax_code and Dial_code the way it
     * formats the phone.
     */
    private String Fax;
    private String Email;
    /**
     * The fragment treats "0", "" or the text "null" as no box number.
     */
    private String Boxno;
    private String Boxcity;
    private String Location;
    /**
     * Lat and Lng stay text; the fragment hands them to ShowLocation through the intent, and it is
     * ShowLocation that parses them into numbers.
     */
    private String Lat;
    private String Lng;
    private String Cityname;
    /**
     * The fragment drops the trunk zero of Phone_code and Fax_code only when this value is
     * present.
     */
    private String Dial_code;
    /**
     * Values may also be "" or the text "null", which the fragment's isPresent treats as missing.
     */
    private String Areaname;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getKey1() {
        return Key1;
    }

    public void setKey1(String key1) {
        Key1 = key1;
    }

    public String getWebsite() {
        return Website;
    }

    public void setWebsite(String website) {
        Website = website;
    }

    public String getCat_title() {
        return Cat_title;
    }

    public void setCat_title(String cat_title) {
        Cat_title = cat_title;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getWeb_status() {
        return Web_status;
    }

    public void setWeb_status(String web_status) {
        Web_status = web_status;
    }

    public String getGroupno() {
        return Groupno;
    }

    public void setGroupno(String groupno) {
        Groupno = groupno;
    }

    public String getSerno() {
        return Serno;
    }

    public void setSerno(String serno) {
        Serno = serno;
    }

    public String getPhone_code() {
        return Phone_code;
    }

    public void setPhone_code(String phone_code) {
        Phone_code = phone_code;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getFax_code() {
        return Fax_code;
    }

    public void setFax_code(String fax_code) {
        Fax_code = fax_code;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String fax) {
        Fax = fax;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getBoxno() {
        return Boxno;
    }

    public void setBoxno(String boxno) {
        Boxno = boxno;
    }

    public String getBoxcity() {
        return Boxcity;
    }

    public void setBoxcity(String boxcity) {
        Boxcity = boxcity;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getLng() {
        return Lng;
    }

    public void setLng(String lng) {
        Lng = lng;
    }

    public String getCityname() {
        return Cityname;
    }

    public void setCityname(String cityname) {
        Cityname = cityname;
    }

    public String getDial_code() {
        return Dial_code;
    }

    public void setDial_code(String dial_code) {
        Dial_code = dial_code;
    }

    public String getAreaname() {
        return Areaname;
    }

    public void setAreaname(String areaname) {
        Areaname = areaname;
    }
}
