package com.jalnetor.sunil.straightline.models.comment;

/**
 * A comment on a post; the details screen keeps a list of them and reads nothing from it.
 */
public class Comments {
}
