// Stand-in for the older Google AdMob SDK's AdListener (com.google.ads): no events are delivered.
package com.google.ads;

public interface AdListener {
}
