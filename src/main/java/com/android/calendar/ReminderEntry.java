/*
 * Value object for a reminder, a lead time in minutes plus a method number, with equality and
 * hashing on both fields and an ordering exposed through Comparable.
 */
package com.android.calendar;

import java.io.Serializable;

public class ReminderEntry implements Serializable, Comparable {
    public int minutes;
    public int method;

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a ReminderEntry.
        return compare((ReminderEntry) o);
    }

    public static ReminderEntry create(int minutes, int method) {
        return new ReminderEntry(minutes, method);
    }

    /**
     * The method defaults to 1 when only minutes are given.
     */
    public static ReminderEntry create(int minutes) {
        return create(minutes, 1);
    }

    public ReminderEntry(int minutes, int method) {
        this.minutes = minutes;
        this.method = method;
    }

    @Override
    public int hashCode() {
        // Equal entries give equal hashes, but distinct pairs can collide: (1, 10) and (2, 0) both
        // give 20.
        return (this.minutes * 10) + this.method;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = true;
        if (this != obj) {
            if (!(obj instanceof ReminderEntry)) {
                return false;
            }
            ReminderEntry re = (ReminderEntry) obj;
            if (re.method != this.method || re.minutes != this.minutes) {
                equal = false;
            }
        }
        return equal;
    }

    @Override
    public String toString() {
        return "ReminderEntry min=" + this.minutes + " meth=" + this.method;
    }

    /**
     * Orders by minutes descending, then by method ascending: 30 minutes sorts before 10, and at
     * equal minutes method 1 before method 2. Plain subtraction assumes values far from the int
     * limits.
     */
    public int compare(ReminderEntry re) {
        if (re.minutes != this.minutes) {
            return re.minutes - this.minutes;
        }
        if (re.method != this.method) {
            return this.method - re.method;
        }
        return 0;
    }

    public int getMinutes() {
        return this.minutes;
    }

    public int getMethod() {
        return this.method;
    }
}
