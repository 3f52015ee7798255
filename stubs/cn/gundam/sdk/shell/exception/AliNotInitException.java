package cn.gundam.sdk.shell.exception;

/**
 * Stand-in for the UC game SDK's error for a call before initSdk succeeded.
 */
public class AliNotInitException extends Exception {
}
