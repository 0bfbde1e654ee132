/*
 * Declares the Retrofit calls that POST a Gson JsonObject as the body to the category and company
 * list paths, each returning a Call typed to its response bean for the caller to run.
 */
package com.obromex.dcci.retrofit;

import com.google.gson.JsonObject;
import com.obromex.dcci.beans.response.GetCategoryResponse;
import com.obromex.dcci.beans.response.GetCompanyListResponse;
import com.obromex.dcci.supportclasses.ServiceUrls;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ApiService {

    @POST(ServiceUrls.GET_ALL_CATEGORIES)
    Call<GetCategoryResponse>getCategoryList(@Body JsonObject body);

    @POST(ServiceUrls.GET_ALL_COMPANY)
    Call<GetCompanyListResponse>getCompanyList(@Body JsonObject body);
}
