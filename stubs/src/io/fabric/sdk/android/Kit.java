// Stand-in for io.fabric.sdk.android.Kit (Fabric 1.x): a library that Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Empty here; Fabric's Kit declares getIdentifier and getVersion.
 */
public abstract class Kit {
}
