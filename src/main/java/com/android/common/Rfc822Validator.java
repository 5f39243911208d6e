package com.android.common;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;

/**
 * Checks that a text is one RFC 822 e-mail address, bare or with a name ("Ann <ann@example.com>")
 * (android-common's Rfc822Validator). A bare name takes the domain given, if any.
 */
public class Rfc822Validator {
    private final String domain;

    public Rfc822Validator(String domain) {
        this.domain = domain;
    }

    public boolean isValid(CharSequence text) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        if (tokens.length != 1 || tokens[0].getAddress() == null) {
            return false;
        }
        String address = tokens[0].getAddress();
        if (domain != null && address.indexOf('@') < 0) {
            address = address + "@" + domain;
        }
        return Patterns.EMAIL_ADDRESS.matcher(address).matches();
    }
}
