package com.obromex.dcci.beans.response;

import java.util.List;

/**
 * Gson bean for the company list page; field names are the service's JSON keys, including its
 * spelling "sucess".
 */
public class GetCompanyListResponse {

    private boolean sucess;
    private List<DetailsBean> details;

    public boolean isSucess() {
        return sucess;
    }

    public List<DetailsBean> getDetails() {
        return details;
    }

    /**
     * One company of the list; a key missing from the JSON leaves its field null. Every field
     * except lat and lng is read as a String.
     */
    public static class DetailsBean {
        private String key1;
        private String name;
        private String phone_code;
        private String phone;
        private String dial_code;
        private String website;
        private String groupno;
        private String serno;
        /**
         * Kept as Object: Gson gives a String, a Double or null depending on what the service
         * sends, and the caller only appends it to a string.
         */
        private Object lat;
        /**
         * Typed like lat: a String, a Double or null.
         */
        private Object lng;

        public String getKey1() {
            return key1;
        }

        public String getName() {
            return name;
        }

        public String getPhone_code() {
            return phone_code;
        }

        public String getPhone() {
            return phone;
        }

        public String getDial_code() {
            return dial_code;
        }

        public String getWebsite() {
            return website;
        }

        public String getGroupno() {
            return groupno;
        }

        public String getSerno() {
            return serno;
        }

        public Object getLat() {
            return lat;
        }

        public Object getLng() {
            return lng;
        }
    }
}
