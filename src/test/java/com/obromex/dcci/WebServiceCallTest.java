package com.obromex.dcci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.obromex.dcci.supportclasses.INetworkResponse;
import com.obromex.dcci.supportclasses.WebServiceCall;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.DirectoryService;

@RunWith(RobolectricTestRunner.class)
public class WebServiceCallTest {

    @BeforeClass
    public static void startService() throws Exception {
        // start() also restarts a server that is already running and clears whatever earlier runs
        // recorded.
        DirectoryService.start();
    }

    @Test
    public void goodAnswersGoToOnSuccessAndFailuresToOnErrorOnTheMainThread() throws Exception {
        // This is a concurrent map because a callback could run on a thread other than the test's.
        Map<String, String> answers = new ConcurrentHashMap<>();
        post("found", new JSONObject().put("search_term", "Gulf Star"),
                "https://directory.example/webservices/search.php", answers);
        post("missing", new JSONObject(), "https://directory.example/webservices/nothing.php", answers);
        // The .invalid top-level domain is reserved and never resolves, so this request fails
        // before any HTTP status exists.
        post("unknown host", new JSONObject(), "https://nowhere.invalid/webservices/search.php", answers);

        // Answers delivered to the main thread only run while the app is idled, so the test idles
        // through AppRun until all three names have an answer, rather than sleeping.
        AppRun.idleUntil(() -> answers.size() == 3);

        // The answer is passed as the failure message, so a failing run shows what actually came
        // back.
        assertTrue(answers.get("found"), answers.get("found").startsWith("success: {"));
        assertTrue(answers.get("found"), answers.get("found").contains("Gulf Star Trading LLC"));
        // Comparing the whole string also proves that the "off the main thread" prefix is absent.
        assertEquals("error: Server error 404. Try Again.", answers.get("missing"));
        assertEquals("error: Network Problem. Try Again.", answers.get("unknown host"));
    }

    private static void post(String name, JSONObject body, String url, Map<String, String> answers) {
        // Each call gets a new WebServiceCall, and execute takes the JSON body first and the URL
        // second.
        new WebServiceCall(RuntimeEnvironment.getApplication(), new INetworkResponse() {
            @Override
            public void onSuccess(String output) {
                answers.put(name, onMain() + "success: " + output);
            }

            @Override
            public void onError(String error) {
                answers.put(name, onMain() + "error: " + error);
            }
        }).execute(body, url);
    }

    private static String onMain() {
        // On the main looper the prefix is empty, so the expected strings match only when the
        // callback ran there.
        return Looper.myLooper() == Looper.getMainLooper() ? "" : "off the main thread, ";
    }
}
