/*
 * Stand-in for the Google Mobile Ads SDK's initialisation status (play-services-ads, not served).
 */
package com.google.android.gms.ads.initialization;

/**
 * Declares no methods, unlike the SDK's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
