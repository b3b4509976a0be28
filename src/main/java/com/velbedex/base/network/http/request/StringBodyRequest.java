/*
 * Adds a string body to ObjectHttpRequest; getBody replaces a null body with an empty string and
 * keeps it.
 */
package com.velbedex.base.network.http.request;

public class StringBodyRequest extends ObjectHttpRequest {
    private String body;

    public String getBody() {
        if (body == null) {
            body = "";
        }

        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
