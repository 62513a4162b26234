/*
 * Stand-in for the MSA (MIIT) OAID device service's IdSupplier: the ids the service hands back.
 * Only the member the SDK calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
