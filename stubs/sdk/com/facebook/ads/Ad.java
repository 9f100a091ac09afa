// Stand-in for the Facebook audience network SDK (not served): an ad.
package com.facebook.ads;

public interface Ad {
}
