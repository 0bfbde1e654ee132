package com.obromex.dcci.projectionclasses;

/**
 * One category of a company, filled by DataParser from "id" and "name".
 */
public class Categories {
    /**
     * Both stay null until DataParser sets them.
     */
    private String Id;
    private String Name;

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
}
