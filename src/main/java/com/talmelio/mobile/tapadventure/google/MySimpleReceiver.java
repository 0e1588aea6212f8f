/*
 * Declares an empty class with no members.
 */
package com.talmelio.mobile.tapadventure.google;

public class MySimpleReceiver {
}
