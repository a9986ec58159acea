// Stand-in for the play-services connection-failure listener that failures are forwarded to.
package com.google.android.gms.common.api.internal

import connectivity.ConnectionReport

interface o_2 {
    fun onConnectionFailed(connectionResult: ConnectionReport)
}
