/*
 * Generic holder, parameterized by Lsnr, that declares an empty nested interface Lam with the same
 * type parameter.
 */
package com.braralor.smartmesh.utils;

public class BaseListenerList<Lsnr> {
    public interface Lam<Lsnr> {
    }
}
