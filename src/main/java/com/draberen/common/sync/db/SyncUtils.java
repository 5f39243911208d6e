/*
 * Empty final class with no members or behavior.
 */
package com.draberen.common.sync.db;

public final class SyncUtils {

}
