// Stand-in for the Firebase sign-in service: one instance per app, its language code (i) and an
// API client (e) that keeps each send-code request instead of calling the server.
package com.google.firebase.auth

import auth.CodeSettings
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor(@JvmField val a: Any) {
    @JvmField var i: String? = null
    @JvmField val e = ApiClient()

    class ApiClient {
        val requests = ArrayList<Triple<Any, CodeSettings?, String?>>()

        fun zza(app: Any, settings: CodeSettings?, token: String?): Task<Void> {
            requests.add(Triple(app, settings, token))
            return Tasks.forResult(null)
        }
    }

    companion object {
        private val instances = HashMap<Any, FirebaseAuth>()

        @JvmStatic
        @Synchronized
        fun getInstance(app: Any): FirebaseAuth = instances.getOrPut(app) { FirebaseAuth(app) }
    }
}
