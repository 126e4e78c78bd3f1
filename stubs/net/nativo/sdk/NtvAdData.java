// Stand-in for the Nativo SDK's NtvAdData (the SDK is not served here): the data of one Nativo ad.
package net.nativo.sdk;

public class NtvAdData {
}
