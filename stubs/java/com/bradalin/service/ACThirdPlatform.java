package com.bradalin.service;

/**
 * Stand-in for the cloud SDK's third-party sign-in platforms.
 */
public enum ACThirdPlatform {
    FACEBOOK
}
