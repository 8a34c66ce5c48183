// Stand-in for the ad service's ad request (old AdMob SDK API); it carries nothing.
package com.google.ads;

public class AdRequest {
}
