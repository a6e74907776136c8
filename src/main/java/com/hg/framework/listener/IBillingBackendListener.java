/*
 * An empty marker interface; implementing it requires no methods.
 */
package com.hg.framework.listener;

public interface IBillingBackendListener {
}
