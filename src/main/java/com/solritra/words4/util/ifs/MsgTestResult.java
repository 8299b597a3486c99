/*
 * Empty interface that declares no methods.
 */
package com.solritra.words4.util.ifs;

public interface MsgTestResult {
}
