/*
 * Stand-in for the MSA (MIIT) OAID device service's IIdentifierListener: the callback that
 * receives the ids. Only the member the SDK implements.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
