/*
 * Text shown when the phone-call permission must be granted in App Settings.
 */
package com.obromex.dcci.utils;

public class HelperMessage {

    public static final String MESSAGE_CALL_PHONE_REQUEST = "Phone Call permission needed. Please allow in App Settings for additional functionality.";
}
