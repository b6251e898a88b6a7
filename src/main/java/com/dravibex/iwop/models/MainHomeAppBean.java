/*
 * Plain holder for a single URL string, with no logic of its own.
 */
package com.dravibex.iwop.models;

public class MainHomeAppBean {
    public String url;
}
