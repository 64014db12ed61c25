/*
 * Chrome client for a throwaway popup that posts the close callback to the main handler when the
 * page closes the window.
 */
package com.example.ui.components

import android.os.Handler
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class PopupCloseChromeClient(
    private val mainHandler: Handler,
    private val closePopupWindow: () -> Unit
) : WebChromeClient() {
    override fun onCloseWindow(window: WebView?) {
        mainHandler.post(closePopupWindow)
    }
}
