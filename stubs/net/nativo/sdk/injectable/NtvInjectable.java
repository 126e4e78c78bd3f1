// Stand-in for the Nativo SDK's NtvInjectable (the SDK is not served here): a view class that shows a Nativo ad.
package net.nativo.sdk.injectable;

public interface NtvInjectable {
}
