/*
 * Lists the three kinds of database table a TAB file can sit on.
 */
package com.zalberio.midev.dp.tab.tab;

/**
 * The flavour of the database table behind a TAB file.
 */
public enum DBType {
    NATIVE,
    NATIVEX,
    DBF
}
