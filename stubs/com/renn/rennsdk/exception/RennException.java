// Stands in for the Renren SDK's RennException (not served).
package com.renn.rennsdk.exception;

public class RennException extends Exception {
}
