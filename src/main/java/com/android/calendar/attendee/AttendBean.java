package com.android.calendar.attendee;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Attendee keyed by email address. equals and hashCode look only at email, so two beans with the
 * same address are equal whatever their name, status or role; this lets indexOf spot duplicate
 * addresses. A parcel carries only name and email inside a Bundle, so status, role, hidden and
 * contactName are lost across parcelling.
 */
public class AttendBean implements Parcelable, Serializable {
    public static final Parcelable.Creator CREATOR = new AttendBeanCreator();
    private String email;
    String name;
    public int status;
    private boolean hidden = false;
    private int role = 0;
    /** The name the contacts give the address (event/AttendeesView); null when none does. */
    private String contactName;

    public AttendBean() {
    }

    public AttendBean(String email, String name) {
        this.email = email;
        this.name = name;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        Bundle map = new Bundle();
        map.putString("key_name", this.name);
        map.putString("key_email", this.email);
        dest.writeBundle(map);
    }

    public int getRole() {
        return this.role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        // An empty or null name is ignored, so a name once set cannot be cleared through this
        // method.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        this.name = name;
    }

    public String getContactName() {
        return this.contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getName() {
        // Never returns null: a missing name comes back as "".
        return TextUtils.isEmpty(this.name) ? "" : this.name;
    }

    /**
     * Uses the same single field as equals. A null email hashes to 31 and a non-null one to its
     * string hash plus 31.
     */
    public int hashCode() {
        return (this.email == null ? 0 : this.email.hashCode()) + 31;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AttendBean other = (AttendBean) obj;
        return this.email == null ? other.email == null : this.email.equals(other.email);
    }
}
