/*
 * Receives reward success from Sdk4Unity's listener instead of Unity.
 */
package com.norvofen;

public interface HtmlCallback {

    void onSuccess();
}
