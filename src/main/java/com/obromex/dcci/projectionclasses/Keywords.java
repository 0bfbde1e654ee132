/*
 * Plain holder for one keyword's id and name, which DataParser.parseKeyWordsListData fills from
 * each JSON array element.
 */
package com.obromex.dcci.projectionclasses;

public class Keywords {
    private String Id;
    private String Name;

    public String getId() {
        return Id;
    }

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
