/*
 * Holds one company branch as text fields filled by a parser through the setters, which store
 * values unchanged. Only phone code, phone, city name, area name and dial code have getters;
 * serial number, coordinates, emirate name and master id are stored but cannot be read back by
 * other classes.
 */
package com.obromex.dcci.projectionclasses;

/**
 * One branch of a company, filled by DataParser.parseBranchListData; Dial_code arrives with one
 * leading "0" already dropped.
 */
public class Branch {
    private String SERNO;
    private String Phone_code;
    private String Phone;
    private String Lat;
    private String Lng;
    private String Cityname;
    private String Areaname;
    private String Emirate_name;
    private String Branch_mst_id;
    /**
     * Unlike Company's Dial_code, this value has had one leading zero dropped before it is stored.
     */
    private String Dial_code;

    public void setSERNO(String serno) {
        SERNO = serno;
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

    public void setLat(String lat) {
        Lat = lat;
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

    public String getAreaname() {
        return Areaname;
    }

    public void setAreaname(String areaname) {
        Areaname = areaname;
    }

    public void setEmirate_name(String emirate_name) {
        Emirate_name = emirate_name;
    }

    public void setBranch_mst_id(String branch_mst_id) {
        Branch_mst_id = branch_mst_id;
    }

    /**
     * Returned as stored, so it may be null when the parser had no value.
     */
    public String getDial_code() {
        return Dial_code;
    }

    public void setDial_code(String dial_code) {
        Dial_code = dial_code;
    }
}
