package com.jalnetor.sunil.straightline.data.sqlite;

public class DbConstants {

    /**
     * SQLite's null column hack: no column is named, as every insert carries values.
     */
    public static final String COLUMN_NAME_NULLABLE = null;
}
