package com.obromex.dcci.projectionclasses;

/**
 * One search suggestion, filled by Utils.getSearchedComapny from "id", "value", "key1" and "type";
 * a key missing from the response leaves its field null. Type is "company", "classification" or
 * "keyword", and Key1 is the key the picked screen is opened with.
 */
public class SearchedCompany {
    /**
     * Id is set but has no getter; Key1, not Id, opens the picked screen.
     */
    private String Id;
    private String Value;
    private String Key1;
    private String Type;

    public void setId(String id) {
        Id = id;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getKey1() {
        return Key1;
    }

    public void setKey1(String key1) {
        Key1 = key1;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
