/*
 * Callback that receives a web service call's response text or error string.
 */
package com.obromex.dcci.supportclasses;

public interface INetworkResponse {

    void onSuccess(String output);
    void onError(String error);
}
