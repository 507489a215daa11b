/*
 * Stand-in for the fax service client's error type (the real client is not served by any
 * registry): a checked exception carrying the service's message.
 */
package com.phaxio.exception;

public class PhaxioException extends Exception {

    public PhaxioException(String message) {
        super(message);
    }
}
