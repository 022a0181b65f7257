package com.mivorio.dev616791.app946650.ads;

/**
 * Where on a screen an ad is placed.
 */
public enum AdPlacement {
    CONTENT
}
