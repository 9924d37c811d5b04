/*
 * Shared string constants: two preference keys and the name of one preferences store.
 */
package com.jalnetor.sunil.straightline.data.preference;

public class PrefKey {

    public static final String PREF_NAME = "name";
    public static final String PREF_EMAIL = "email";
    public static final String APP_PREF_NAME = "wpnews_app";

}
