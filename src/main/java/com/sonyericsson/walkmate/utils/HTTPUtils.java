/*
 * Sends GET requests through a new Apache DefaultHttpClient each time and adds the User-Agent
 * header once setUserAgent has stored one. The caller gets the raw response and must read or
 * discard its body.
 */
package com.sonyericsson.walkmate.utils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Plain HTTP requests with the application's User-Agent.
 */
public class HTTPUtils {

    private static String userAgent;

    public static void setUserAgent(String agent) {
        userAgent = agent;
    }

    /**
     * Sends a GET to the url.
     *
     * @return the server's response, its body not yet read.
     */
    public static HttpResponse executeGet(URL url) throws URISyntaxException, IOException {
        // toURI throws URISyntaxException for a url that is not a valid URI, before any request
        // goes out.
        HttpGet request = new HttpGet(url.toURI());
        // Until setUserAgent stores a value, no User-Agent header is set here.
        if (userAgent != null) {
            request.setHeader("User-Agent", userAgent);
        }
        return new DefaultHttpClient().execute(request);
    }
}
