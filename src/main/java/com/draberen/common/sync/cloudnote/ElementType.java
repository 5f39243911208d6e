/*
 * Kinds of segment that parseDetail splits a note's detail into.
 */
package com.draberen.common.sync.cloudnote;

public enum ElementType {
    IMAGE, TEXT
}
