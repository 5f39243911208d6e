/*
 * Empty package-private class with no fields or methods.
 */
package com.android.calendar.provider;

class ProviderStub {

}
