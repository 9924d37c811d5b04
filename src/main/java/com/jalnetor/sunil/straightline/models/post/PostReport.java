package com.jalnetor.sunil.straightline.models.post;

/**
 * A report on a post; the details screen holds a reference to one and reads nothing from it.
 */
public class PostReport {
}
