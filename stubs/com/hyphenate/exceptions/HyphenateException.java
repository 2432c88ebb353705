// Stand-in for the chat SDK's error type (the chat and sign-in service can't be had here).
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
