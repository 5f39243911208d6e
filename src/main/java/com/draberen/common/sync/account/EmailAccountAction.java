/*
 * Declares five fixed action constants; their order sets each ordinal.
 */
package com.draberen.common.sync.account;

public enum EmailAccountAction {
	PREVIOUS,
	IGNORE,
	PROMPT,
	UNACTIVATE_EMAIL,
    NA,
}
