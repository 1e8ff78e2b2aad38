/*
 * A class with no members, whose private constructor prevents outside instantiation.
 */
package com.galrero.pbmobile.trade.fingerprint;

public class PbHDFingerprintManager {

    private PbHDFingerprintManager() {
    }
}
