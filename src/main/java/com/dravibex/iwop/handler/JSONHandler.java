/*
 * Declares JSONHandler, an empty class with no fields or methods.
 */
package com.dravibex.iwop.handler;

public class JSONHandler {
}
