package com.jalnetor.sunil.straightline.Model;

/**
 * A recent-post entry; the lists keep a list of them and read nothing from it.
 */
public class DataModel {
}
