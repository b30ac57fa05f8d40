/*
 * An empty final class: it declares no fields, methods or constructors.
 */
package com.telvanix.android;

public final class AppConstants {
}
