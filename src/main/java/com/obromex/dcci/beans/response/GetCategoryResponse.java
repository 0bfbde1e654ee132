package com.obromex.dcci.beans.response;

import java.util.List;

/**
 * Gson bean for the category list page; field names are the service's JSON keys, including its
 * spelling "sucess".
 */
public class GetCategoryResponse {

    private boolean sucess;
    private List<DetailsBean> details;

    public boolean isSucess() {
        return sucess;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * One category of the list; a key missing from the JSON leaves its field null.
     */
    public static class DetailsBean {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
