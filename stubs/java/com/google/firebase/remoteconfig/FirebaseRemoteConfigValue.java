package com.google.firebase.remoteconfig;

/**
 * Stand-in for Firebase Remote Config's value type (see FirebaseRemoteConfig): one config value.
 */
public interface FirebaseRemoteConfigValue {
    String asString();
}
