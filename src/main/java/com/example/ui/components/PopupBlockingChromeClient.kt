/*
 * Chrome client for the player page that absorbs popup windows and JavaScript dialogs.
 * onCreateWindow hands the page a fresh WebView, which is destroyed when it tries to navigate,
 * starts a page, asks to close, or after 150 ms, whichever comes first. The shared
 * closePopupWindow runs at most once. lastPopupWindowMs is a holder the caller shares across
 * calls, and it limits accepted popups to one per 300 ms.
 */
package com.example.ui.components

import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.util.concurrent.atomic.AtomicLong

internal class PopupBlockingChromeClient(
    private val lastPopupWindowMs: AtomicLong,
    private val mainHandler: Handler
) : WebChromeClient() {

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // Without a transport or a context there is no window to hand back, so returning false
        // reports that none was created.
        val transport = resultMsg?.obj as? WebView.WebViewTransport ?: return false
        val parent = view?.context ?: return false

        val now = SystemClock.elapsedRealtime()
        // Example: a popup accepted at 1000 ms and another at 1200 ms; the second is refused
        // because 200 < 300, and the timestamp stays at 1000.
        if (now - lastPopupWindowMs.get() < 300) return false
        lastPopupWindowMs.set(now)

        // The page gets a throwaway window that is torn down as soon as it loads or shortly after.
        val abandonedWindow = WebView(parent)
        // Shared flag so that stopping and destroying happen once, however many of the four
        // triggers fire.
        var popupClosed = false

        val closePopupWindow: () -> Unit = {
            if (!popupClosed) {
                popupClosed = true
                // Any exception from stopping or destroying the window is swallowed.
                runCatching {
                    abandonedWindow.stopLoading()
                    abandonedWindow.destroy()
                }
            }
        }

        abandonedWindow.webViewClient = PopupCloseWebViewClient(
            mainHandler = mainHandler,
            closePopupWindow = closePopupWindow
        )
        abandonedWindow.webChromeClient = PopupCloseChromeClient(
            mainHandler = mainHandler,
            closePopupWindow = closePopupWindow
        )

        // The transport must hold the new WebView before the message is sent, because sending it
        // delivers that view to the opener.
        transport.webView = abandonedWindow
        resultMsg?.sendToTarget()

        // Fallback close for a popup that never navigates or starts a page.
        mainHandler.postDelayed({ closePopupWindow() }, 150)
        return true
    }

    override fun onJsAlert(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // Cancelling resolves the alert as dismissed, and returning true means no dialog is shown.
        result?.cancel()
        return true
    }

    override fun onJsConfirm(
        view: WebView?,
        url: String?,
        message: String?,
        result: JsResult?
    ): Boolean {
        // A cancelled confirm resolves as false in the page.
        result?.cancel()
        return true
    }

    override fun onJsPrompt(
        view: WebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        result: JsPromptResult?
    ): Boolean {
        // A cancelled prompt yields null in the page.
        result?.cancel()
        return true
    }
}
