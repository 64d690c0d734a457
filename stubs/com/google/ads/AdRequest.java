// Stand-in for the AdMob ad kit's ad request.
package com.google.ads;

public final class AdRequest {
}
