// Stand-in for the Nativo SDK's NtvInjectableType (the SDK is not served here): the kind of ad at a list position.
package net.nativo.sdk.injectable;

public enum NtvInjectableType {
    NATIVE,
    VIDEO
}
