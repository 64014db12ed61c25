/*
 * Client for the player WebView that mirrors page loading into a Compose flag and filters
 * navigation. A page start sets isLoading, and a finish clears it and calls a page-side video scan
 * hook if the page defines one. Link loads are decided by shouldBlockPlayerNavigation against
 * allowedPrimaryHost.
 */
package com.example.ui.components

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

internal class PlayerWebViewClient(
    private val isLoading: MutableState<Boolean>,
    private val allowedPrimaryHost: String
) : WebViewClient() {
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        super.onPageStarted(view, url, favicon)
        isLoading.value = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        isLoading.value = false
        // The script checks that the hook exists, so pages without it are unaffected, and its
        // result is ignored.
        view?.evaluateJavascript("if (window.__cinehubScanVideo) window.__cinehubScanVideo();", null)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A request without a URL is always blocked.
        val targetUrl = request?.url?.toString() ?: return true
        // A true result cancels the load in this WebView.
        return shouldBlockPlayerNavigation(
            targetUrl,
            request.isForMainFrame,
            allowedPrimaryHost
        )
    }
}
