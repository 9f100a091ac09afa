// Stand-in for the Facebook audience network SDK: an ad error.
package com.facebook.ads;

public class AdError {
}
