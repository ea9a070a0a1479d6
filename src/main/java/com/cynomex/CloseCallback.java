/*
 * One-method hook run when a dialog or screen closes.
 */
package com.cynomex;

interface CloseCallback {
    void onClose();
}
