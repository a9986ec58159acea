// Stand-ins for the WebView provider's boundary interfaces; the provider (the host) implements
// the factory and hands back an InvocationHandler for each object.
package org.chromium.support_lib_boundary

import android.webkit.WebView
import java.lang.reflect.InvocationHandler

/**
 * Firebase's real interface also has getServiceWorkerController and getTracingController.
 */
interface WebViewProviderFactoryBoundaryInterface {
    fun createWebView(webView: WebView?): InvocationHandler?
    val statics: InvocationHandler?
    val webkitToCompatConverter: InvocationHandler?
    val supportedFeatures: Array<String>
}

interface WebViewProviderBoundaryInterface

interface StaticsBoundaryInterface

interface WebkitToCompatConverterBoundaryInterface
