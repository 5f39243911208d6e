/*
 * Declares an empty final class with no fields or methods.
 */
package com.draberen.common.sync;

public final class SyncUtil
{
}
