// Stand-in for the Paytm PG SDK client-certificate type: not served by any registry here; only
// gives PaytmPGService.initialize a typed second parameter (the app passes null).
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
