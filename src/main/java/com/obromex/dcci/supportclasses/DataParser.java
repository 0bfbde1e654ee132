/*
 * Turns org.json arrays and objects from the web services into lists of beans: categories,
 * companies, keywords, branches, adverts and integer ids. Each parse method loops over its input,
 * reads fields by key and appends one bean per element. The category and company parsers append to
 * lists held in fields, so a second call on the same instance returns both results together; the
 * others build a new list per call. The strict parsers let a missing key throw JSONException,
 * while the advert parsers catch it and return what they built.
 */
package com.obromex.dcci.supportclasses;

import com.obromex.dcci.projectionclasses.Add;
import com.obromex.dcci.projectionclasses.Branch;
import com.obromex.dcci.projectionclasses.Categories;
import com.obromex.dcci.projectionclasses.Company;
import com.obromex.dcci.projectionclasses.Keywords;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {


    /**
     * parseCategoriesListData and parseCompanyListData return these fields themselves, so the
     * caller's list and any later parse on this instance share one object.
     */
    ArrayList<Categories> categoriesArrayList=new ArrayList<>();
    ArrayList<Company> companyArrayList=new ArrayList<>();

    public  DataParser(){

    }

    /**
     * Both id and name are required; a missing key throws JSONException partway through, and the
     * elements already parsed stay in categoriesArrayList. Only the name is trimmed, so " Cars "
     * becomes "Cars", while the id is kept as sent.
     */
    public ArrayList<Categories>parseCategoriesListData(JSONArray array) throws JSONException{
        for(int i=0; i<array.length();i++){
            JSONObject jsonObject=array.getJSONObject(i);
            Categories categories=new Categories();
            categories.setId(jsonObject.getString("id"));
            categories.setName(jsonObject.getString("name").trim());

            categoriesArrayList.add(categories);
        }
        return categoriesArrayList;
    }

    /**
     * Every key is optional: an absent key just skips its setter, so an element holding only id
     * and name still yields a bean. An element that is not a JSON object throws.
     */
    public ArrayList<Company>parseCompanyListData(JSONArray array) throws JSONException{
        for (int i=0; i<array.length();i++){
            JSONObject jsonObject=array.getJSONObject(i);
            Company company=new Company();

            if (jsonObject.has("id")){
                company.setId(jsonObject.getString("id"));
            }
            if (jsonObject.has("key1")){
                company.setKey1(jsonObject.getString("key1"));
            }
            if (jsonObject.has("website")){
                company.setWebsite(jsonObject.getString("website"));
            }
            if (jsonObject.has("cat_title")){
                company.setCat_title(jsonObject.getString("cat_title"));
            }
            if (jsonObject.has("name")){
                company.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("web_status")){
                company.setWeb_status(jsonObject.getString("web_status"));
            }
            if (jsonObject.has("groupno")){
                company.setGroupno(jsonObject.getString("groupno"));
            }
            if (jsonObject.has("serno")){
                company.setSerno(jsonObject.getString("serno"));
            }
            if (jsonObject.has("phone_code")){
                company.setPhone_code(jsonObject.getString("phone_code"));
            }
            if (jsonObject.has("phone")){
                company.setPhone(jsonObject.getString("phone"));
            }
            if (jsonObject.has("fax_code")){
                company.setFax_code(jsonObject.getString("fax_code"));
            }
            if (jsonObject.has("fax")){
                company.setFax(jsonObject.getString("fax"));
            }
            if (jsonObject.has("email")){
                company.setEmail(jsonObject.getString("email"));
            }
            if (jsonObject.has("boxno")){
                company.setBoxno(jsonObject.getString("boxno"));
            }
            if (jsonObject.has("boxcity")){
                company.setBoxcity(jsonObject.getString("boxcity"));
            }
            if (jsonObject.has("location")){
                company.setLocation(jsonObject.getString("location"));
            }
            if (jsonObject.has("lat")){
                company.setLat(jsonObject.getString("lat"));
            }
            if (jsonObject.has("lng")){
                company.setLng(jsonObject.getString("lng"));
            }
            if (jsonObject.has("cityname")){
                company.setCityname(jsonObject.getString("cityname"));
            }
            if (jsonObject.has("dial_code")){
                company.setDial_code(jsonObject.getString("dial_code"));
            }
            if (jsonObject.has("areaname")){
                company.setAreaname(jsonObject.getString("areaname"));
            }

            companyArrayList.add(company);
        }
        return companyArrayList;
    }


    /**
     * Each element goes through its string form, so 7 and "7" both become 7, while 7.5 or "abc"
     * throws NumberFormatException, which is not a JSONException. Inserting at index i appends,
     * since the list grows by one on each pass.
     */
    public ArrayList<Integer> parseEventMember(JSONArray jsonArrayList) throws JSONException {
        ArrayList<Integer> arrayList = new ArrayList();
        for(int i=0; i<jsonArrayList.length(); i++)
            arrayList.add(i,Integer.valueOf(jsonArrayList.get(i).toString()));
        return arrayList;
    }

    /**
     * Builds a fresh list on each call; id and name are both required and, unlike category names,
     * are not trimmed.
     */
    public ArrayList<Keywords>parseKeyWordsListData(JSONArray jsonArray) throws JSONException {
        ArrayList<Keywords>arrayList=new ArrayList<>();
        for (int i=0; i<jsonArray.length();i++){
            JSONObject jsonObject=jsonArray.getJSONObject(i);
            Keywords keywords=new Keywords();
            keywords.setId(jsonObject.getString("id"));
            keywords.setName(jsonObject.getString("name"));

            arrayList.add(keywords);
        }
        return arrayList;
    }


    /**
     * Every key read here is required, so one missing field throws JSONException and the partly
     * built list is lost.
     */
    public ArrayList<Branch>parseBranchListData(JSONArray array) throws JSONException {
        ArrayList<Branch>arrayList=new ArrayList<>();
        for (int i=0; i<array.length();i++){
            JSONObject jsonObject=array.getJSONObject(i);
            Branch branch=new Branch();

            branch.setSERNO(jsonObject.getString("SERNO"));
            branch.setPhone_code(jsonObject.getString("phone_code"));
            branch.setPhone(jsonObject.getString("phone"));
            branch.setLat(jsonObject.getString("lat"));
            branch.setLng(jsonObject.getString("lng"));
            branch.setCityname(jsonObject.getString("cityname"));
            branch.setAreaname(jsonObject.getString("areaname"));
            branch.setEmirate_name(jsonObject.getString("emirate_name"));
            branch.setBranch_mst_id(jsonObject.getString("branch_mst_id"));


            // Strips one leading zero: "04" becomes "4", "004" becomes "04", and "4" stays as it
            // is.
            String code=jsonObject.getString("dial_code");
            if (code.startsWith("0")){
                branch.setDial_code(code.substring(1,code.length()));
            }else {
                branch.setDial_code(code);
            }
            arrayList.add(branch);
        }
        return arrayList;
    }



    /**
     * Each element has its own try, so an element with a missing key is logged and skipped while
     * the rest are kept.
     */
    public ArrayList<Add> parseAddData(JSONArray jsonArray) {
        ArrayList<Add> addArrayList=new ArrayList<>();
        for (int i=0; i<jsonArray.length();i++){
            try {
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                Add add=new Add();
                add.setCategoryId(jsonObject.getString("category_id"));
                // The path is joined to IMAGE_URL with no separator, so it has to carry its own
                // leading slash, e.g. /ads/1.png.
                add.setImageUrl(ServiceUrls.IMAGE_URL + jsonObject.getString("image_url"));
                add.setSiteUrl(jsonObject.getString("site_url"));
                add.setImageId(jsonObject.getString("image_id"));
                // A count that is not an integer throws NumberFormatException, which the
                // JSONException catch below does not cover.
                add.setImageCount(Integer.parseInt(jsonObject.getString("count")));

                addArrayList.add(add);

            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return addArrayList;
    }


    /**
     * Returns a list of at most one advert; if image_url or site_url is missing, the exception is
     * logged and the list is empty. Here image_url is stored as sent, without the IMAGE_URL prefix
     * that parseAddData adds.
     */
    public ArrayList<Add>parseAddsData(JSONObject jsonObject){
        ArrayList<Add> addArrayList=new ArrayList<>();
        try {
            Add add=new Add();
            add.setImageUrl(jsonObject.getString("image_url"));
            if (jsonObject.getString("site_url").contains("http://") || jsonObject.getString("site_url").contains("https://")){
                add.setSiteUrl(jsonObject.getString("site_url"));
            }else if (!jsonObject.getString("site_url").isEmpty()){
                add.setSiteUrl("http://" + jsonObject.getString("site_url"));
            }

            addArrayList.add(add);

        }catch (JSONException e){
            e.printStackTrace();
        }

        return addArrayList;
    }

}
