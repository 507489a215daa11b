/*
 * Stand-in for the fax service client's settings: h is the API mode the app chooses,
 * 1 or 2 for the "new" route. The replacement service in a_2 serves both the same way.
 */
package com.phaxio;

public class c {

    public static int h = 1;
}
