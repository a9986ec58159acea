// Stand-in for the play-services connection-failure listener that this library plays.
package com.google.android.gms.common.internal

import connectivity.ConnectionReport

interface c_2 {
    fun onConnectionFailed(connectionResult: ConnectionReport)
}
