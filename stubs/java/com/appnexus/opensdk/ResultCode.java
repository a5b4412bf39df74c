/* Stand-in for the AppNexus ad SDK's request results (ad service, not served by any registry). */
package com.appnexus.opensdk;

public enum ResultCode {
    SUCCESS,
    INVALID_REQUEST
}
