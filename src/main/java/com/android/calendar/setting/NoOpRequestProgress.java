/*
 * Implements RequestProgress with no methods of its own and backs RequestProgress.NO_OP.
 */
package com.android.calendar.setting;

final class NoOpRequestProgress implements RequestProgress {
}
