/*
 * A WebView provider factory as the compat layer sees it: a provider for each WebView, the statics
 * and converter interfaces, and the names of the features the provider supports.
 */
package webcompat

import android.webkit.WebView
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

interface WebViewFactoryAdapter {
    fun createWebView(webView: WebView?): WebViewProviderBoundaryInterface

    fun getStatics(): StaticsBoundaryInterface

    fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface

    fun getSupportedFeatures(): Array<String>
}
