/*
 * Checked exception carrying a form validation error message for display.
 */
package com.daldavik.carlo_customer.masters;

public class InvalidInputException extends Exception {

    public InvalidInputException(String message) {
        super(message);
    }
}
