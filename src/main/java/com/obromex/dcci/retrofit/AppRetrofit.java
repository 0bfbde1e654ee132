/*
 * Builds the Retrofit client the first time getAppRetrofitInstance is called, then reuses it for
 * the rest of the process.
 */
package com.obromex.dcci.retrofit;

import com.obromex.dcci.supportclasses.ServiceUrls;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Holds the one Retrofit instance, built against ServiceUrls.BASE_URL with Gson conversion, and
 * the ApiService made from it.
 */
public class AppRetrofit {

    private static AppRetrofit appRetrofit;
    private ApiService apiService;

    private AppRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServiceUrls.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized so that two threads calling for the first time cannot each build their own
     * client.
     */
    public static synchronized AppRetrofit getAppRetrofitInstance() {
        if (appRetrofit == null) {
            appRetrofit = new AppRetrofit();
        }
        return appRetrofit;
    }

    public ApiService getApiServices() {
        return apiService;
    }
}
