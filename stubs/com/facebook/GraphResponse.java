// Stand-in for com.facebook.GraphResponse (Facebook SDK, a sign-in service not rebuilt here): the
// app reads the answer's JSON object that comes with it.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
