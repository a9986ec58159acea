// Stand-in for the reCAPTCHA client library (a remote service): the action to verify and the
// client interface that runs it. The client itself is handed in by the caller's task.
package com.google.android.recaptcha

import com.google.android.gms.tasks.Task

class RecaptchaAction(val action: String)

interface RecaptchaTasksClient {
    fun executeTask(action: RecaptchaAction): Task<String>
}
