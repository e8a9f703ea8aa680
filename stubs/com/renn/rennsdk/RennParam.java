// Stands in for the Renren SDK's RennParam (not served): the base of request parameters.
package com.renn.rennsdk;

public abstract class RennParam {
}
