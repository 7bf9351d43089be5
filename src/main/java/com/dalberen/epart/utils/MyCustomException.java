package com.dalberen.epart.utils;

/**
 * The app's own exception type, told apart from other failures when a request is logged.
 */
public class MyCustomException extends Exception {
}
