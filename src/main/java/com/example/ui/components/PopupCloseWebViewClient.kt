/*
 * Client for a throwaway popup window: any navigation attempt or page start posts closePopupWindow
 * to the main handler.
 */
package com.example.ui.components

import android.graphics.Bitmap
import android.os.Handler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal class PopupCloseWebViewClient(
    private val mainHandler: Handler,
    private val closePopupWindow: () -> Unit
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        mainHandler.post(closePopupWindow)
        // Returning true means the popup WebView never loads the requested URL itself.
        return true
    }

    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        mainHandler.post(closePopupWindow)
    }
}
